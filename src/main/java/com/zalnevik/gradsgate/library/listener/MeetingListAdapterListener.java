/*
 * Callback reporting the position of a tapped meeting list item.
 */
package com.zalnevik.gradsgate.library.listener;

public interface MeetingListAdapterListener {
    void onItemClicked(int position);
}
