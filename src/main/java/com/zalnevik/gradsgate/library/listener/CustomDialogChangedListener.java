/*
 * Callback telling the dialog's opener that its object changed or was removed.
 */
package com.zalnevik.gradsgate.library.listener;

public interface CustomDialogChangedListener<T> {
    void onObjectChanged(T object);
    void onObjectRemoved();
}
