/*
 * Callback reporting the position of a tapped meeting time entry.
 */
package com.zalnevik.gradsgate.library.listener;

public interface MeetingTimesListAdapterListener {
    void onItemClicked(int position);
}
