/*
 * Login result callback delivering a User together with any error.
 */
package com.zalnevik.gradsgate.library.listener;

import com.zalnevik.gradsgate.library.model.User;

public interface LoginListener {
    void done(User user, Exception e);
}
