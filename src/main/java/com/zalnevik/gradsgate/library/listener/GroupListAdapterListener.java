/*
 * Adapter callbacks for tapping an item by position and requesting more entries.
 */
package com.zalnevik.gradsgate.library.listener;

public interface GroupListAdapterListener {
    void onItemClicked(int position);
    void morePosts();
}
