// Stand-in for EasyVideoPlayer (com.afollestad:easyvideoplayer), which no registry serves; written for this app's calls.
package com.afollestad.easyvideoplayer;

import android.net.Uri;

/**
 * Player events. onRetry and onSubmit belong to the real player's retry/submit buttons, which this
 * player does not have, so they are never called.
 */
public interface EasyVideoCallback {
    void onStarted(EasyVideoPlayer player);

    void onPaused(EasyVideoPlayer player);

    void onPreparing(EasyVideoPlayer player);

    void onPrepared(EasyVideoPlayer player);

    void onBuffering(int percent);

    void onError(EasyVideoPlayer player, Exception e);

    void onCompletion(EasyVideoPlayer player);

    void onRetry(EasyVideoPlayer player, Uri source);

    void onSubmit(EasyVideoPlayer player, Uri source);

    void onClickVideoFrame(EasyVideoPlayer player);
}
