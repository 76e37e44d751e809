package com.zalnevik.gradsgate.library.listener;

/**
 * Callback receiving an object after it has been updated.
 */
public interface UpdateObjectListener<T> {
    void done(T object);
}
