package com.zalnevik.gradsgate.library.listener;

import com.zalnevik.gradsgate.library.model.User;

/**
 * Sign-up result callback delivering a User together with any error.
 */
public interface SignUpListener {
    void done(User user, Exception e);
}
