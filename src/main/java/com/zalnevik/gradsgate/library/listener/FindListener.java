/*
 * Asynchronous query callback delivering a result list together with any error.
 */
package com.zalnevik.gradsgate.library.listener;

import java.util.List;

public interface FindListener<T> {
    void done(List<T> objects, Exception e);
}
