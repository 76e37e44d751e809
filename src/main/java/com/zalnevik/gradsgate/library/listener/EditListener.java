/*
 * Callback reporting the list position whose edit control was tapped.
 */
package com.zalnevik.gradsgate.library.listener;

public interface EditListener {
    void onEditClicked(int position);
}
