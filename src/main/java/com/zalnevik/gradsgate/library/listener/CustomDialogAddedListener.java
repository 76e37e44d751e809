/*
 * Callback receiving the object a custom dialog produces when done.
 */
package com.zalnevik.gradsgate.library.listener;

public interface CustomDialogAddedListener<T> {
    void done(T object);
}
