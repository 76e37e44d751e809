/*
 * Completion callback for a deletion; the exception argument carries any failure.
 */
package com.zalnevik.gradsgate.library.listener;

public interface DeleteListener {
    void done(Exception e);
}
