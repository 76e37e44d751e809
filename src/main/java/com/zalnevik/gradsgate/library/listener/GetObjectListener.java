/*
 * Asynchronous fetch callback delivering one object together with any error.
 */
package com.zalnevik.gradsgate.library.listener;

public interface GetObjectListener<T> {
    void done(T object, Exception e);
}
