package com.zalnevik.gradsgate.library.listener;

/**
 * Save completion callback; the exception argument carries any failure.
 */
public interface SaveObjectListener {
    void done(Exception e);
}
