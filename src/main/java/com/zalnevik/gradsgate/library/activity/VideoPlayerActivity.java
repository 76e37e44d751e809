/*
 * Plays the video whose address arrives in the "videoUrl" extra, using an EasyVideoPlayer view
 * with this activity as its callback. The callback methods have empty bodies, so beyond setting
 * the source the activity only pauses playback in onPause.
 */
package com.zalnevik.gradsgate.library.activity;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.zalnevik.gradsgate.library.R;

public class VideoPlayerActivity extends AppCompatActivity implements EasyVideoCallback {
    /**
     * Kept in a field so onPause can reach the player set up in onCreate.
     */
    private EasyVideoPlayer player;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        player = (EasyVideoPlayer) findViewById(R.id.player);
        player.setCallback(this);
        String videoUrl = getIntent().getStringExtra("videoUrl");
        // The extra's string is parsed into a Uri and given to the player as its source.
        Uri myVideoUri= Uri.parse(videoUrl);
        player.setSource(myVideoUri);
    }


    /**
     * This and the following callbacks are required by EasyVideoCallback. With empty bodies, none
     * of the player's events change anything in the activity.
     */
    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onStarted(EasyVideoPlayer player) {

    }

    @Override
    public void onPaused(EasyVideoPlayer player) {

    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {

    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {

    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {

    }

    @Override
    public void onClickVideoFrame(EasyVideoPlayer player) {

    }

    /**
     * Pauses the player whenever the activity leaves the foreground, so playback does not go on
     * behind other screens.
     */
    @Override
    public void onPause() {
        super.onPause();
        player.pause();
    }
}
