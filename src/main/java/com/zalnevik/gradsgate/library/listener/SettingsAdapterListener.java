package com.zalnevik.gradsgate.library.listener;

/**
 * Adapter callbacks for opening a profile by id and acting on comments by position.
 */
public interface SettingsAdapterListener {
    void openOtherUserProfile(String userId);
    void removeComment(int position);
    void commentLikeStatusChanged(int position);
}
