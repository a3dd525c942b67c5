/*
 * Plays one video URL full screen in landscape with ExoPlayer, fetched through the proxy URL from
 * MyApplication, starting at the millisecond position passed in the "Current" extra. The first
 * READY state performs a one-time seek and starts a Handler poll (message 6) that redraws the seek
 * bar and time text every 100 ms. The poll is stopped by pause, dragging, errors and the end of
 * the video, and restarted by seeks and the play button. Audio focus is requested in onResume and
 * abandoned in onPause, and a permanent focus loss pauses playback. Back returns the current
 * position with result 200, and the end of the video returns result 201.
 */
package com.renmeza.earphonesetup.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.renmeza.base.BaseActivity;
import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.AnimationManager;

import java.io.IOException;

public class FullVideoActivity extends BaseActivity implements SurfaceHolder.Callback {
    @Override
    public int getLayoutID() {
        // Orientation and fullscreen window flags are applied here, before the layout ID is
        // returned.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_fullvideo;
    }

    private ConstraintLayout titlelayout;
    private ConstraintLayout bottomLayout;
    private SeekBar videoSeek;
    private TextView timeText;
    private TextView titleTextView;
    private ImageView playBtnImage;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mVideoSurfaceView;
    private ProgressBar mLoading;
    private SimpleExoPlayer player;
    private String mVideoUrl;
    private AudioManager mAudioMgr;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = null;
    /**
     * Start position in milliseconds taken from the launching intent; it is read once, at the
     * first READY state.
     */
    private long mCurrentPos;
    private String title;
    private AnimationManager animationManager;
    /**
     * Stays true until the first READY state has done its seek, so that seek runs once per
     * activity.
     */
    private boolean mFirstReady = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBottomUIMenu();
        mVideoUrl=getIntent().getStringExtra("URL");
        // The default 0L means that, without the extra, playback starts at the beginning.
        mCurrentPos=getIntent().getLongExtra("Current",0l);
        title=getIntent().getStringExtra("Title");
        animationManager=new AnimationManager(this);
        initView();
        initializePlayer();
        initAudioFocus();
    }

    /**
     * 初始化各种音频焦点监听事件
     */
    private void initAudioFocus() {
        // The listener is built only above API 7; on older levels it stays null and the request
        // and abandon methods return early.
        if (Build.VERSION.SDK_INT > 7) {
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Only a permanent loss pauses playback; transient losses are ignored, and
                    // regaining focus does not resume playback.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        if ((player != null) && player.getPlayWhenReady())
                            player.setPlayWhenReady(false);
                    }
                }
            };
        }
    }

    /**
     * 获得音频资源管理器，并请求音频焦点
     */
    private void requestAudioFocus() {
        if (Build.VERSION.SDK_INT <= 7) {
            return;
        }
        // The manager is fetched again whenever it is null, because abandonAudioFocus clears it on
        // every pause.
        if (mAudioMgr == null) {
            //创建AudioManager对象
            mAudioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        if (null != mAudioMgr) {
            //请求音频焦点
            mAudioMgr.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * 放弃音频焦点
     */
    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT <= 7) {
            return;
        }
        if (null != mAudioMgr) {
            mAudioMgr.abandonAudioFocus(mAudioFocusChangeListener);
            mAudioMgr = null;
        }
    }

    /**
     * 初始化播放源
     */
    private void initializePlayer() {
        // An existing player is reused, so a repeat call only prepares the media source again.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(
                    new DefaultRenderersFactory(this), new DefaultTrackSelector(),
                    new DefaultLoadControl());
            player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    if (isLoading){
                        mLoading.setVisibility(View.VISIBLE);
                    }else{
                        mLoading.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    if (playbackState == Player.STATE_READY) {        //视频加载完成
                        // On the first READY state this test fails because mFirstReady is still
                        // true, so control reaches the else branch even though playWhenReady is
                        // true.
                        if (playWhenReady && !mFirstReady) {        //准备播放就播放
                            mLoading.setVisibility(View.GONE);
                            playBtnImage.setVisibility(View.GONE);
                        } else {
                            // Only the first ready state is the first-load case; later ones make
                            // no seek.
                            if(!mFirstReady){
                                return;
                            }
                            if(player!=null){
                                mFirstReady=false;
                                timeText.setText("--/"+secondToString(player.getDuration()/1000));
                                // Example: if the caller passes 120000 ms and the duration is
                                // 90000 ms, the seek goes to 0 and the video restarts instead of
                                // landing on its end.
                                if(mCurrentPos>=player.getDuration()){
                                    player.seekTo(0);
                                }else{
                                    player.seekTo(mCurrentPos);
                                }
                                //seek完成后回调方法onSeekProcessed
                                player.setPlayWhenReady(true);
                                mLoading.setVisibility(View.GONE);
                                playBtnImage.setVisibility(View.GONE);
                                // Starts the position poll 100 ms after the initial seek is
                                // issued.
                                mHandler.sendEmptyMessageDelayed(6,100);
                            }
                        }
                    } else if (playbackState == Player.STATE_ENDED) {  //播放完毕

                        // Stops the poll before finishing; result 201 carries no position extra.
                        mHandler.removeMessages(6);
                        setResult(201);
                        finish();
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
                    // Polling stops on error; the spinner is hidden and the position is returned.
                    mHandler.removeMessages(6);
                    mLoading.setVisibility(View.GONE);
                    onBackPressed();
                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {
                    // Each processed seek, including the one made when a drag ends, restarts the
                    // poll after 200 ms.
                    mHandler.sendEmptyMessageDelayed(6,200);
                }
            });
            // The player is set to start playing as soon as it is ready; the first-ready branch
            // relies on this.
            player.setPlayWhenReady(true);
        }


        String proxyUrl = MyApplication.getProxy(this).getProxyUrl(mVideoUrl);
        MediaSource firstSource = buildNetworkMediaSource(proxyUrl);
        // resetPosition is true and resetState is false; the start offset is applied later by the
        // first-ready seek, not here.
        player.prepare(firstSource, true, false);
    }

    /**
     * 关闭释放资源
     */
    private void releasePlayer() {
        //释放玩，清空
        if (player != null) {
            player.release();
            // Clearing the field lets the surface callbacks and initializePlayer see that no
            // player exists.
            player = null;
        }
    }

    private MediaSource buildNetworkMediaSource(String uri) {
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Multimedia"));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The Handler belongs to the calling thread and carries the source's events; this
        // load-error listener does nothing.
        return new ExtractorMediaSource(Uri.parse(uri), defaultDataSourceFactory, extractorsFactory, new Handler(),
                new ExtractorMediaSource.EventListener() {
                    @Override
                    public void onLoadError(IOException error) {

                    }
                });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending poll messages are removed before release so that no tick reaches a released
        // player.
        mHandler.removeMessages(6);
        releasePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestAudioFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        abandonAudioFocus();
        // Pausing stops the poll; onPlayBtnClick or a seek restarts it.
        mHandler.removeMessages(6);
        if(player.getPlayWhenReady()){
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onBackPressed() {
        Intent i=new Intent();
        // The position, in milliseconds, goes back under the same "Current" key this activity
        // reads at start.
        i.putExtra("Current",player.getCurrentPosition());
        setResult(200,i);
        finish();
    }

    @Override
    public void handlerManager(Message msg) {
        super.handlerManager(msg);
        if(msg.what==6){
            long currentPos=player.getCurrentPosition();
            // The views are updated only while playback is requested and the position is past 0,
            // but the loop keeps running either way.
            if(player.getPlayWhenReady()&&currentPos>0){
                long duration=player.getDuration();
                // Progress is in thousandths of the duration. Example: 30000 ms of 120000 ms gives
                // progress 250 and the text "00:30/02:00".
                videoSeek.setProgress((int)(currentPos*1000/duration));
                timeText.setText(secondToString(currentPos/1000)+"/"+secondToString(duration/1000));
            }

            // The message always reschedules itself, so the loop runs until something calls
            // removeMessages(6).
            mHandler.sendEmptyMessageDelayed(6,100);
        }
    }

    private void initView(){
        mVideoSurfaceView=(SurfaceView)findViewById(R.id.surface);
        mVideoSurfaceView.getHolder().addCallback(this);
        mLoading=(ProgressBar)findViewById(R.id.loading);
        mVideoSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is set before the overlay appears: pause while playing, play while
                // paused.
                if(player!=null){
                    if(player.getPlayWhenReady()){
                        playBtnImage.setImageResource(R.drawable.vector_drawable_pause);
                    }else{
                        playBtnImage.setImageResource(R.drawable.vector_drawable_play);
                    }
                }
                // The title bar's visibility decides whether the tap shows or hides the whole
                // overlay.
                if(titlelayout.getVisibility()!=View.VISIBLE){
                    playBtnImage.setVisibility(View.VISIBLE);
                    animationManager.faceIn(playBtnImage,null);

                    titlelayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    animationManager.fullTopShow(titlelayout,null);
                    animationManager.fullToolShow(bottomLayout,null);
                }else{
                    playBtnImage.setVisibility(View.VISIBLE);
                    // On hide, animationFinishListener sets each view to GONE when its own
                    // animation finishes.
                    animationManager.faceout(playBtnImage,animationFinishListener);

                    animationManager.fullTopHide(titlelayout,animationFinishListener);
                    animationManager.fullToolHide(bottomLayout,animationFinishListener);
                }
            }
        });
        playBtnImage=(ImageView)findViewById(R.id.play_video_button);
        videoSeek=(SeekBar)findViewById(R.id.video_seek);
        timeText=(TextView)findViewById(R.id.playtime_text) ;
        videoSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Duration in ms times thousandths, divided by 1000000, gives seconds. Example:
                // 120000 and 500 give 60, shown as "01:00/02:00".
                timeText.setText(secondToString(player.getDuration()*progress/1000000)+"/"+secondToString(player.getDuration()/1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The poll is stopped while the thumb is dragged so that it does not overwrite the
                // thumb's position.
                mHandler.removeMessages(6);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks to progress/1000 of the duration; onSeekProcessed then restarts the poll.
                player.seekTo(player.getDuration()*seekBar.getProgress()/1000);
                if(!player.getPlayWhenReady()){
                    player.setPlayWhenReady(true);
                }
            }
        });
        titlelayout=(ConstraintLayout)findViewById(R.id.title_bar) ;
        bottomLayout=(ConstraintLayout)findViewById(R.id.bottom_layout)  ;
        titleTextView=(TextView)findViewById(R.id.title_text);
        if(title!=null&&!title.isEmpty()){
            titleTextView.setText(title);
        }
    }

    private AnimationManager.AnimationFinishListener animationFinishListener=new AnimationManager.AnimationFinishListener() {
        @Override
        public void onAnimationFinish(View target) {
            target.setVisibility(View.GONE);
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the surface when both it and the player exist; the player is created in
        // onCreate, before this callback.
        if (null != player)
            player.setVideoSurfaceHolder(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the destroyed surface so that the player does not keep rendering to it.
        if (null != player)
            player.setVideoSurfaceHolder(null);
    }

    /**
     * Example: 3725 gives "01:02:05" and 125 gives "02:05"; the hour field appears only when the
     * value is nonzero.
     */
    private String secondToString(long seconds) {
        int hour = (int) (seconds / 3600);
        int minute = (int) ((seconds % 3600) / 60);
        int second = (int) (seconds % 60);
        return (hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second) : String.format("%02d:%02d", minute, second)) ;
    }

    public void backClick(View view) {
        onBackPressed();
    }

    public void onPlayBtnClick(View view) {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                playBtnImage.setImageResource(R.drawable.vector_drawable_play);
                player.setPlayWhenReady(false);
                mHandler.removeMessages(6);
            } else {
                playBtnImage.setImageResource(R.drawable.vector_drawable_pause);
                player.setPlayWhenReady(true);
                // Sends an immediate tick instead of waiting for the 100 ms delay.
                mHandler.sendEmptyMessage(6);
            }
        }
    }
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            //隐藏状态栏
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            //隐藏底部的导航栏
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            //设置显示在底部的时候不会像最初的手机那样底部还预留黑色框
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

}
