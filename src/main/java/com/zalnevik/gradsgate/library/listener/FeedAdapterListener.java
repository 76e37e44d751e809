/*
 * Callbacks a feed adapter raises so its host can navigate, like, comment, remove and page
 * content; items are addressed by list position, comment calls pass the post position and then the
 * comment position, and the profile, likes and email calls pass strings instead.
 */
package com.zalnevik.gradsgate.library.listener;

public interface FeedAdapterListener {
    void openPostDetails(int position);
    void openOtherUserProfile(String userId);
    void openEventDetails(int position);
    void moreComments(int position);
    void addComment(int position);
    void changeLikePostStatus(boolean like, int position);
    void changeLikeCommentStatus(boolean like, int postPosition, int position);
    void morePosts();
    void removePost(int position);
    void removeComment(int postPosition, int position);
    void hideKeyboard();
    void openLikes(String objectId);
    void sendEmail(String email);
}
