/*
 * Plays a video from the "URL" intent extra in an endless loop on a SurfaceView, starting at the
 * "Current" position, with the "Title" and "Info" extras shown as text. onCreate reads the extras,
 * registers the surface callback and builds a paused player. The first READY state does a one-time
 * seek and starts playback if the screen is resumed; otherwise onResume starts it. Message 6 is a
 * tick on mHandler that reposts itself every 100 ms; end, error, pause and destroy remove it, and
 * seeks and resumes schedule it again. The player lives from onCreate until onDestroy releases it.
 */
package com.renmeza.earphonesetup.ui.help;

import android.arch.lifecycle.Lifecycle;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.databinding.ActivityVideoBinding;
import com.renmeza.earphonesetup.manager.AnimationManager;

import java.io.IOException;

public class CommonVideoActivity extends BaseActivity implements SurfaceHolder.Callback {

    private ActivityVideoBinding mBinding;

    private SimpleExoPlayer player;
    /**
     * Start offset in milliseconds from the intent, default 0, used only for the first seek.
     */
    private long mCurrentPos;
    private String mVideoUrl;
    private SurfaceHolder mSurfaceHolder;
    private int startType;
    private String title, info;
    /**
     * Set once, when the first READY state performs the start seek; onResume resumes playback only
     * after that.
     */
    private boolean mStartSeekDone;

    /**
     * Hides the animated view once its animation finishes.
     */
    private AnimationManager.AnimationFinishListener animationFinishListener = new AnimationManager.AnimationFinishListener(){

        @Override
        public void onAnimationFinish(View v) {
            v.setVisibility(View.GONE);
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = ActivityVideoBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        startType = getIntent().getIntExtra("StartType", 0);
        mVideoUrl = getIntent().getStringExtra("URL");
        mCurrentPos = getIntent().getLongExtra("Current", 0);
        title = getIntent().getStringExtra("Title");
        info = getIntent().getStringExtra("Info");
        // Missing extras become empty strings, so the text views get empty text instead of null.
        if (title == null) title = "";
        if (info == null) info = "";

        initView();
        initializePlayer();
    }

    private void initializePlayer() {
        if (player == null) {
            // Built only when no player exists, so the listener and scaling setup are applied
            // once.
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), new DefaultTrackSelector(), new DefaultLoadControl());
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // STATE_ENDED cancels pending ticks; READY is handled only for the first start
                    // seek, and other states are ignored.
                    switch (playbackState) {
                        case Player.STATE_ENDED: {
                            mHandler.removeMessages(6);
                            break;
                        }
                        case Player.STATE_READY: {
                            // At the first ready state the player seeks to the saved position,
                            // or to 0 if that position is at or past the end. For example, Current
                            // 90000 on a 60000 ms clip seeks to 0. It then resumes and starts the
                            // 100 ms tick.
                            if (!playWhenReady && !mStartSeekDone) {
                                if (player != null) {
                                    mStartSeekDone = true;
                                    if (mCurrentPos >= player.getDuration()) {
                                        player.seekTo(0);
                                    } else {
                                        player.seekTo(mCurrentPos);
                                    }
                                    // A screen left before this point starts from onResume.
                                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                        player.setPlayWhenReady(true);
                                        mHandler.sendEmptyMessageDelayed(6, 100);
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    mHandler.removeMessages(6);
                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {
                    // Every completed seek, including the start seek, schedules a tick 200 ms
                    // later.
                    mHandler.sendEmptyMessageDelayed(6, 200);
                }
            });
            // Created paused so the first READY arrives with playWhenReady false, which is the
            // condition the start seek waits for.
            player.setPlayWhenReady(false);

        }
        // LoopingMediaSource restarts the clip at its end; prepare resets the position, so the
        // saved offset is applied later by the READY seek.
        MediaSource mediaSource = buildNetworkMediaSource(mVideoUrl);
        LoopingMediaSource loopingSource = new LoopingMediaSource(mediaSource);
        player.prepare(loopingSource, true, false);
    }

    /**
     * Clears the field after release, so the null checks in the surface callbacks and the listener
     * find no player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Builds a progressive-media source that reads the URI through a default data source with a
     * user agent built from "Multimedia" and picks a container extractor by content; its events go
     * to a Handler on the calling thread.
     */
    private MediaSource buildNetworkMediaSource(String uriStr) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Multimedia"));
        DefaultExtractorsFactory  defaultExtractorsFactory = new DefaultExtractorsFactory();
        return new ExtractorMediaSource(Uri.parse(uriStr), dataSourceFactory, defaultExtractorsFactory, new Handler(),
                new ExtractorMediaSource.EventListener() {
                    @Override
                    public void onLoadError(IOException error) {

                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are cancelled before release, since every tick reads player.
        mHandler.removeMessages(6);
        releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeMessages(6);
        // player is set from onCreate until onDestroy, so it is non-null here.
        if (player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void handlerManager(Message msg) {
        super.handlerManager(msg);
        switch (msg.what) {
            case 6: {
                // Each tick reads the position and schedules the next one 100 ms later, so the
                // loop keeps running until removeMessages(6) is called.
                long cur = player.getCurrentPosition();
                if (player.getPlayWhenReady() && cur > 0) {
                    player.getDuration();
                }
                mHandler.sendEmptyMessageDelayed(6, 100);
                break;
            }
        }
    }


    private void initView() {
        mBinding.surface.getHolder().addCallback(this);
        mBinding.titleText.setText(title);
        mBinding.infoText.setText(info);
    }

    /**
     * The surface can appear before or after player setup; the holder is attached only while a
     * player exists.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setVideoSurfaceHolder(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Detaching stops the player from drawing on a surface that is going away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setVideoSurfaceHolder(null);
        }
    }


    public void backClick(View view) {
        onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Before the start seek, starting is left to the READY handler, which checks for the
        // RESUMED state itself.
        if (player != null && mStartSeekDone) {
            player.setPlayWhenReady(true);
            mHandler.sendEmptyMessageDelayed(6, 100);
        }
    }

}
