package com.zalnevik.gradsgate.library.listener;

/**
 * Row actions from a settings comment list; positions are adapter positions.
 */
public interface SettingsAdapterListener {
    void openOtherUserProfile(String step1Id);
    void removeComment(int position);
    void commentLikeStatusChanged(int position);
}
