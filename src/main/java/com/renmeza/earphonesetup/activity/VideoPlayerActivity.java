/*
 * Plays one video with ExoPlayer on a SurfaceView, with a seek bar, elapsed/total time text, a
 * play/replay overlay and a chapter list read from a JSON asset. The launching Intent supplies the
 * stream URL, a title and a JSON string whose "detail" key names that asset. A self-reposting
 * handler message polls the player every 100 ms to move the seek bar, the time text and the
 * highlighted chapter. Player state callbacks, taps and seeks start and stop that polling loop.
 * Full screen hands the current position to FullVideoActivity and resumes from its result, and
 * audio focus is requested on resume and given up on destroy.
 */
package com.renmeza.earphonesetup.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;
import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.adapter.VideoItemAdapter;
import com.renmeza.earphonesetup.manager.AnimationManager;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.utils.FileUtils;
import com.renmeza.utils.QCYLog;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SurfaceHolder.Callback so the player draws on the SurfaceView's surface only while
 * that surface exists.
 */
public class VideoPlayerActivity extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * Handler id for the progress poll; each handled message reposts itself, so removeMessages
	 * with this id is what ends the loop.
	 */
	private static final int MESSAGE_WHAT_VIDEO_PLAY = 6;

	/**
	 * From the Intent extra "URL"; null, empty or the text "null" makes onCreate show a dialog
	 * whose OK button finishes the activity.
	 */
	private String mVideoUrl;
	private String title;
	/**
	 * Set to null once released, which is why most callbacks check it before use.
	 */
	private SimpleExoPlayer player;
	private SurfaceView mVideoSurfaceView;
	private ProgressBar mLoading;
	private TextView noVideoText;
	private TextView titleTextView;
	private SurfaceHolder mSurfaceHolder;

	private AnimationManager animationManager;

	private ImageView playBtnImage;
	private ImageView fullBtn;
	private SeekBar videoSeek;
	private TextView timeText;

	private ListView listView;
	private VideoItemAdapter adapter;

	private QCYLog log;

	/**
	 * Chapter entries from the asset; each "duration" is used as the chapter's start offset in
	 * seconds, and the poll expects the entries in ascending order.
	 */
	private JSONArray mVideoData;
	private JSONObject videoJson;

	/**
	 * Set when playback reaches the end; the next tap then rewinds before playing, a drag clears
	 * the overlays, and full screen is opened at position 0.
	 */
	private boolean videoFinish;

	/**
	 * Index the user last picked in the list, or -1; while it is ahead of the chapter the poll
	 * computes, the poll leaves the highlight on the picked item instead of moving it back.
	 */
	private int itemSelect = -1;

	private AudioFocusRequest audioFocusRequest;
	private AudioManager mAudioMgr;

	/**
	 * Created in initAudioFocus at the end of onCreate, so it exists before the first onResume
	 * passes it to requestAudioFocus.
	 */
	private OnAudioFocusChangeListener mAudioFocusChangeListener = null;

	/**
	 * Only a change of -1, which is AudioManager.AUDIOFOCUS_LOSS, pauses the player; transient
	 * losses and focus gains are left alone.
	 */
	private void initAudioFocus() {
		if (Build.VERSION.SDK_INT > 7) {

			// 监听音频焦点的变化
			mAudioFocusChangeListener = new OnAudioFocusChangeListener() {
				public void onAudioFocusChange(int focusChange) {
					if (focusChange == -1) {
						// 焦点已经丢了
						if (player != null && player.getPlayWhenReady()) {
							player.setPlayWhenReady(false);
						}
					}
				}
			};

		}
	}

	/**
	 * Asks for transient focus for movie playback; from Android O the request object is kept in a
	 * field so abandonAudioFocus can release that same request, older versions use the
	 * listener-based call.
	 */
	private void requestAudioFocus() {
		if (Build.VERSION.SDK_INT > 7) {
			if(mAudioMgr==null){
				mAudioMgr = (AudioManager) mContext
						.getSystemService(Context.AUDIO_SERVICE);
			}

			if (mAudioMgr != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
							.setAudioAttributes(
									new AudioAttributes.Builder()
											.setUsage(AudioAttributes.USAGE_MEDIA)
											.setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
											.build()
							)
							.setAcceptsDelayedFocusGain(true)
							.setOnAudioFocusChangeListener(mAudioFocusChangeListener)
							.build();

					mAudioMgr.requestAudioFocus(audioFocusRequest);
				}else {
					mAudioMgr
							.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
									AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				}
			}
		}
	}


	/**
	 * Releases focus with the same object used to request it, then clears the manager so the next
	 * requestAudioFocus fetches the service again.
	 */
	private void abandonAudioFocus() {
		if (mAudioMgr != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				mAudioMgr.abandonAudioFocusRequest(audioFocusRequest);
			} else {
				mAudioMgr.abandonAudioFocus(mAudioFocusChangeListener);
			}
			mAudioMgr = null;
		}
	}

	@Override
	public int getLayoutID() {
		return R.layout.activity_videoplayer;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log = new QCYLog("VideoPlayerActivity",true);
		mVideoUrl = getIntent().getStringExtra("URL");
		title = getIntent().getStringExtra("Title");
		try {
			videoJson = new JSONObject(getIntent().getStringExtra("Json"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		animationManager = new AnimationManager(this);
		// initView must run before initializePlayer and refreshVideo, since the player listener
		// and refreshVideo use the views and the adapter it creates.
		initView();
		initializePlayer();
		refreshVideo();
		// The player has already been prepared with this value at this point, and the dialog only
		// offers a way out.
		if (mVideoUrl == null || mVideoUrl.isEmpty() || mVideoUrl.equalsIgnoreCase("null")){
			DialogUtilsV2.createMessageDialog(this, getString(R.string.common_tip),
					getString(R.string.video_open_error),
					getString(R.string.button_ok), "", new DialogUtilsV2.CommonDialogListener() {
						@Override
						public boolean onOk() {
							finish();
							return true;
						}

						@Override
						public boolean onCancel() {
							return true;
						}
					}).show();
		}

		initAudioFocus();

	}

	/**
	 * Runs after onCreate too, so this is also where the first playback is switched on.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		requestAudioFocus();

		Log.e("生命周期", "activity onResume");
		if (!player.getPlayWhenReady()){
			player.setPlayWhenReady(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		abandonAudioFocus();

		Log.e("生命周期", "activity onDestroy");

		if (player!=null && player.getPlayWhenReady()){
			player.setPlayWhenReady(false);
			playBtnImage.setVisibility(View.VISIBLE);
			playBtnImage.setImageResource(R.drawable.vector_drawable_play);
		}
		// Stops playback, frees the player and drops the pending poll, whose handler reads the
		// player without a null check.
		releasePlayer();
		if (player!=null)
			player.release();
		player = null;
		mHandler.removeMessages(MESSAGE_WHAT_VIDEO_PLAY);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("生命周期", "activity pause");
		if (player!=null && player.getPlayWhenReady()){
			player.setPlayWhenReady(false);
		}
	}

	@Override
	public void onBackPressed() {
		// Does the same teardown as onDestroy, so playback and polling stop as soon as back is
		// pressed.
		super.onBackPressed();
		if (player!=null && player.getPlayWhenReady()){
			player.setPlayWhenReady(false);
			playBtnImage.setVisibility(View.VISIBLE);
			playBtnImage.setImageResource(R.drawable.vector_drawable_play);
		}
		releasePlayer();
		if (player!=null)
			player.release();
		player = null;
		mHandler.removeMessages(MESSAGE_WHAT_VIDEO_PLAY);
	}

	/**
	 * The seek bar is used as a 0–1000 scale: at 65,400 ms of 200,000 ms the progress is
	 * 65400*1000/200000 = 327 and the text reads "01:05/03:20".
	 */
	@Override
	public void handlerManager(Message msg) {
		super.handlerManager(msg);
		switch (msg.what){
			case MESSAGE_WHAT_VIDEO_PLAY:{
				long pos = player.getCurrentPosition();
				// At position 0 the bar and text keep their previous values until playback
				// advances.
				if (pos > 0){
					long total = player.getDuration();
					videoSeek.setProgress((int) (pos*1000/total));
					timeText.setText(secondToString(pos/1000) + "/" + secondToString(total/1000));
				}
				// Reposted before the chapter scan so the early return inside the loop does not
				// end the polling.
				mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_VIDEO_PLAY,100);

				if (mVideoData != null) {
					Log.e("VideoPlayerActivi","MESSAGE_WHAT_VIDEO_PLAY222");
					try {
						// Finds the first chapter whose start lies after the position; the one
						// before it is current. With starts [0, 30, 90] and pos 45,000, index 2 is
						// the first with 45000 < 90000, so item 1 is highlighted.
						for (int i = 0 ; i < mVideoData.length(); i++){
							JSONObject item = mVideoData.getJSONObject(i);
							int time = item.getInt("duration");
							Log.e("VideoPlayerActivity","---------"+pos +"; + " + time);
							if (pos < time * 1000){
								Log.e("VideoPlayerActivity","MESSAGE_WHAT_VIDEO_PLAY "+pos +"; + " + time + "; " + itemSelect);
								// With no user pick the highlight follows playback; with a pick,
								// the pick is cleared once playback has reached or passed its
								// chapter, and the highlight updates on a later tick.
								if (adapter.getCurSelect() != i - 1) {
									if(itemSelect < 0){
										adapter.setCurSelect(i-1);
									}else if(itemSelect <= i-1){
										itemSelect = -1;
									}
								}
								return;
							}
						}
						// 已超过最后一段的起始时间，选中最后一项
						itemSelect = -1;
						if (adapter.getCurSelect() != mVideoData.length()-1){
							adapter.setCurSelect(mVideoData.length()-1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}


				Log.e("VideoPlayerActivi","MESSAGE_WHAT_VIDEO_PLAY");
			}break;
		}
	}

	/**
	 * Builds and configures the player only on the first call, but always prepares the URL,
	 * resetting the position while keeping the player's state.
	 */
	private void initializePlayer() {
		if (player == null) {
			DefaultTrackSelector trackSelector = new DefaultTrackSelector();

			// using a DefaultLoadControl
			DefaultLoadControl loadControl = new DefaultLoadControl();

			player = ExoPlayerFactory.newSimpleInstance( new DefaultRenderersFactory(this), trackSelector,
					loadControl);

			player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

			player.addListener(new Player.EventListener() {
				@Override
				public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
					// The position read here is stored in a local and not used further.
					long curTime = player.getCurrentPosition();
					Log.e("PlayerManager", "onTimelineChanged " + reason);
				}

				@Override
				public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
					Log.e("PlayerManager", "onTracksChanged ");
				}

				@Override
				public void onLoadingChanged(boolean isLoading) {
					// The spinner follows loading; when loading stops the error text is hidden
					// too.
					if(isLoading){
						mLoading.setVisibility(View.VISIBLE);
					}else{
						mLoading.setVisibility(View.GONE);
						noVideoText.setVisibility(View.GONE);
					}
					Log.e("PlayerManager", "onLoadingChanged ");
				}

				@Override
				public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
					// Ready but paused with the overlay hidden (for example after onPause or loss
					// of focus) shows "--" for elapsed time, restarts the poll and restores the
					// controls.
					if (playbackState == Player.STATE_READY) {
						if (!playWhenReady){
							if(playBtnImage.getVisibility() == View.VISIBLE){
								return;
							}
							if (player!=null){
								timeText.setText("--/" + secondToString(player.getDuration()/1000));
								Log.e("aaaaaaaaaaaaaaa","true13");
								videoFinish = false;
								mHandler.sendEmptyMessage(MESSAGE_WHAT_VIDEO_PLAY);
								setVideoPlayMode();
							}
						}else {
							// Removing before sending keeps a single message chain; without it
							// each ready-and-playing event would add another polling loop.
							mHandler.removeMessages(MESSAGE_WHAT_VIDEO_PLAY);
							mHandler.sendEmptyMessage(MESSAGE_WHAT_VIDEO_PLAY);
							setVideoPlayMode();
						}
					}else if(playbackState == Player.STATE_ENDED){
						mHandler.removeMessages(MESSAGE_WHAT_VIDEO_PLAY);
						// After an error the end state is ignored so the replay icon does not
						// cover the error text.
						if(noVideoText.getVisibility() == View.VISIBLE)
							return;
						videoFinish = true;
						if (player!=null) {
							// Rewinds and pauses at once; the replay icon fades in and
							// playWhenReady is switched off again when the animation ends.
							player.seekTo(0);
							Log.e("aaaaaaaaaaaaaaa","true12");
							player.setPlayWhenReady(false);
						}
						playBtnImage.setVisibility(View.VISIBLE);
						playBtnImage.setImageResource(R.drawable.vector_drawable_replay);
						animationManager.faceIn(playBtnImage, new AnimationManager.AnimationFinishListener() {
							@Override
							public void onAnimationFinish(View view) {
								Log.e("aaaaaaaaaaaaaaa","true11");
								player.setPlayWhenReady(false);
							}
						});
					}
					Log.e("PlayerManager", "onPlayerStateChanged " + playWhenReady + ", " + playbackState);
				}

				@Override
				public void onRepeatModeChanged(int repeatMode) {
					Log.e("PlayerManager", "onRepeatModeChanged ");
				}

				@Override
				public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
					Log.e("PlayerManager", "onShuffleModeEnabledChanged ");
				}

				@Override
				public void onPlayerError(ExoPlaybackException error) {
					// While the error text shows, surface taps and list clicks return without
					// acting.
					noVideoText.setVisibility(View.VISIBLE);
					mHandler.removeMessages(MESSAGE_WHAT_VIDEO_PLAY);
					mLoading.setVisibility(View.GONE);
					Log.e("PlayerManager", "onPlayerError ");
				}

				@Override
				public void onPositionDiscontinuity(int reason) {
					Log.e("PlayerManager", "onPositionDiscontinuity " + reason);
				}

				@Override
				public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
					Log.e("PlayerManager", "onPlaybackParametersChanged ");
				}

				@Override
				public void onSeekProcessed() {
					// Restarts the poll after a seek; a drag stops the poll when the touch begins.
					mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_VIDEO_PLAY,200);

					Log.e("PlayerManager", "onSeekProcessed ");
				}
			});


			Log.e("aaaaaaaaaaaaaaa","true10");
			// Set once at creation, so preparing starts playback as soon as the media is ready.
			player.setPlayWhenReady(true);
		}

		MediaSource videoSource;

		// A null URL is mapped to an empty string before parsing.
		videoSource = buildNetworkMediaSource(mVideoUrl == null ? "" : mVideoUrl);

		player.prepare(videoSource, true, false);
	}

	private void releasePlayer() {
		// Nulling the field lets later null checks tell that the player is gone.
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * The default data source factory chooses how to read the URI from its scheme, and the
	 * extractors factory picks the container parser; the load-error listener does nothing.
	 */
	private MediaSource buildNetworkMediaSource(String dataSource) {
		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Multimedia"));
		// 视频容器的解析器
		DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
		return new ExtractorMediaSource(Uri.parse(dataSource),
				dataSourceFactory, extractorsFactory,
				new Handler(), new ExtractorMediaSource.EventListener() {
			@Override
			public void onLoadError(IOException error) {

			}
		});
	}

	/**
	 * Opens the file right away and hands that same opened instance to every createDataSource
	 * call; the media source takes its URI from the opened source.
	 */
	private MediaSource buildLocalMediaSource(Uri uri) {
		// 用于读取本地文件的 DataSource
		DataSpec dataSpec = new DataSpec(uri);
		final FileDataSource fileDataSource = new FileDataSource();
		try {
			fileDataSource.open(dataSpec);
		} catch (FileDataSource.FileDataSourceException e) {
			e.printStackTrace();
		}
		DataSource.Factory factory = new DataSource.Factory() {
			@Override
			public DataSource createDataSource() {
				return fileDataSource;
			}
		};
		// 视频容器的解析器
		DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
		MediaSource audioSource = new ExtractorMediaSource(fileDataSource.getUri(),
				factory, extractorsFactory,
				null, null);
		return audioSource;
	}

	private void initView(){
		mVideoSurfaceView = (SurfaceView) findViewById(R.id.playerview);
		// Registering this callback is what lets surfaceCreated attach the player to the surface.
		mVideoSurfaceView.getHolder().addCallback(this);

		mLoading = findViewById(R.id.loading);
		titleTextView = (TextView) findViewById(R.id.title_text);

		if ( title != null && !title.isEmpty()){
			titleTextView.setText(title);
		}

		noVideoText = (TextView) findViewById(R.id.error_text);

		fullBtn = (ImageView) findViewById(R.id.full_btn);

		// A tap toggles playback: playing pauses, stops the poll and fades the play icon in;
		// paused resumes, rewinding first and clearing the list pick if the video had finished.
		mVideoSurfaceView.setOnClickListener(view -> {
			if(noVideoText.getVisibility() == View.VISIBLE ){
				return;
			}
			if (player!=null){
				if (player.getPlayWhenReady()){
					mHandler.removeMessages(MESSAGE_WHAT_VIDEO_PLAY);
					playBtnImage.setVisibility(View.VISIBLE);
					playBtnImage.setImageResource(R.drawable.vector_drawable_play);
					Log.e("aaaaaaaaaaaaaaa","true9");
					player.setPlayWhenReady(false);
					animationManager.faceIn(playBtnImage,null);
				}else {
					if (videoFinish) {
						videoFinish = false;
						mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_VIDEO_PLAY,100);
						player.seekTo(0);
						Log.e("aaaaaaaaaaaaaaa","true8");
						player.setPlayWhenReady(true);
						itemSelect = -1;
					}else{
						mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_VIDEO_PLAY,100);
						Log.e("aaaaaaaaaaaaaaa","true7");
						player.setPlayWhenReady(true);
					}
					setVideoPlayMode();
					// setVideoPlayMode just hid the icon, so it is shown again to let faceout
					// animate it away before it is set GONE.
					playBtnImage.setVisibility(View.VISIBLE);
					playBtnImage.setImageResource(R.drawable.vector_drawable_play);
					animationManager.faceout(playBtnImage, new AnimationManager.AnimationFinishListener() {
						@Override
						public void onAnimationFinish(View view) {
							view.setVisibility(View.GONE);
						}
					});
				}
			}
		});

		playBtnImage = (ImageView) findViewById(R.id.play_video_button);
		videoSeek = (SeekBar) findViewById(R.id.video_seek);
		timeText = (TextView) findViewById(R.id.playtime_text);
		videoSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
				// Shows the time at the bar's position: duration 200,000 ms and progress 327 give
				// 200000*327/1000000 = 65 s, "01:05/03:20". It also fires for the poll's own
				// updates.
				timeText.setText(secondToString(player.getDuration()*i/1000000) + "/" + secondToString(player.getDuration()/1000));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the poll so it does not move the bar while the finger drags it.
				mHandler.removeMessages(MESSAGE_WHAT_VIDEO_PLAY);

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress 327 of duration 200,000 ms seeks to 65,400 ms; onSeekProcessed then
				// restarts the poll.
				player.seekTo((player.getDuration()*seekBar.getProgress()/1000));
				if (!player.getPlayWhenReady()){
					Log.e("aaaaaaaaaaaaaaa","true6");
					player.setPlayWhenReady(true);
					if(videoFinish){
						playBtnImage.setVisibility(View.GONE);
						mLoading.setVisibility(View.GONE);
						noVideoText.setVisibility(View.GONE);
						videoFinish = false;
					}
				}
			}
		});

		listView = (ListView) findViewById(R.id.video_list);
		adapter = new VideoItemAdapter(this);
		listView.setAdapter(adapter);

		// Clicking an item seeks 500 ms past that chapter's start, plays and records the pick: a
		// start of 30 seeks to 30,500 ms, which the poll places in chapter 1 for starts [0, 30,
		// 90].
		adapter.setListener(item -> {
			if(noVideoText.getVisibility() == View.VISIBLE ){
				return;
			}
			if(mVideoData != null){
				try{
					int curTime = mVideoData.getJSONObject(item).getInt("duration");
					long total = player.getDuration();
					int seekPos = (curTime)*1000 + 500;
					Log.e("VideoPlayer", "curTime " + curTime + ", total=" + total + ", seekPos=" + seekPos);
					if(player!=null){
						player.seekTo(seekPos);
						Log.e("aaaaaaaaaaaaaaa","true5");
						player.setPlayWhenReady(true);
						setVideoPlayMode();
					}
					adapter.setCurSelect(item);
					itemSelect = item;
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}

	private void refreshVideo(){
		// Reads the asset at "json/" plus the intent JSON's "detail" string and takes its "detail"
		// array; optJSONArray gives null when the key is missing, and chapter handling is then
		// skipped.
		mVideoData = FileUtils.INSTANCE.readJsonFromAsset("json/" + videoJson.optString("detail")).optJSONArray("detail");
		adapter.setArrayData(mVideoData);
	}

	private void setVideoPlayMode(){
		// Shows the playback controls and hides the spinner, the error text and the play overlay.
		fullBtn.setVisibility(View.VISIBLE);
		timeText.setVisibility(View.VISIBLE);
		videoSeek.setVisibility(View.VISIBLE);
		noVideoText.setVisibility(View.GONE);
		mLoading.setVisibility(View.GONE);
		playBtnImage.setVisibility(View.GONE);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder)
	{
		if (player!=null) {
			// The player renders onto the surface only after this attaches it.
			player.setVideoSurfaceHolder(surfaceHolder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
	{
		if (player!=null) {
			// Detaches before the surface goes away so the player stops drawing to it.
			player.setVideoSurfaceHolder(null);
		}
	}

	/**
	 * 将秒转换为时间格式
	 */
	private String secondToString(long total){
		String timeString = "";
		// Splits whole seconds: 3725 gives 1 hour, 3725 % 3600 / 60 = 2 minutes and 5 seconds,
		// "01:02:05"; under an hour the hours are dropped, so 65 gives "01:05".
		int seconds = (int) (total % 3600 % 60);
		int minutes = (int) (total % 3600 / 60);
		int hours = (int) (total / 3600);
		if (hours > 0){
			timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		}else{
			timeString = String.format("%02d:%02d", minutes, seconds);
		}
		return timeString;
	}

	/**
	 * Passes the URL, the position (0 once finished) and the title to the full-screen screen with
	 * request code 10, then pauses here and stops the poll.
	 */
	public void onFullScreenClick(View view){
		Intent fullIntent = new Intent(this,FullVideoActivity.class);
		fullIntent.putExtra("URL", mVideoUrl);
		if (videoFinish){
			fullIntent.putExtra("Current", 0);
		}else{
			fullIntent.putExtra("Current", player.getCurrentPosition());
		}

		if ( title != null && !title.isEmpty()){
			fullIntent.putExtra("Title", title);
		}

		startActivityForResult(fullIntent,10);
		if (player.getPlayWhenReady()){
			Log.e("aaaaaaaaaaaaaaa","false4");
			player.setPlayWhenReady(false);
			playBtnImage.setVisibility(View.VISIBLE);
			playBtnImage.setImageResource(R.drawable.vector_drawable_play);
		}
		mHandler.removeMessages(MESSAGE_WHAT_VIDEO_PLAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 10){
			if(resultCode == 200) {
				// Result 200 resumes from the position returned in "Current", seeking before play
				// so playback starts there.
				long position = data.getLongExtra("Current", 0);
				if (player != null) {
					playBtnImage.setVisibility(View.GONE);
					player.seekTo(position);
					if (!player.getPlayWhenReady()) {
						Log.e("aaaaaaaaaaaaaaa","true3");
						player.setPlayWhenReady(true);
						setVideoPlayMode();
					}
				}
			}
			else if(resultCode == 201){
				if (player != null)  {
					// Result 201 rewinds to 0 and shows the replay icon; play is switched on and
					// then off again when the fade-in ends, leaving the player paused at the
					// start.
					player.seekTo(0);
					if (!player.getPlayWhenReady())  {
						Log.e("aaaaaaaaaaaaaaa","true2");
						player.setPlayWhenReady(true);
						playBtnImage.setVisibility(View.VISIBLE);
						playBtnImage.setImageResource(R.drawable.vector_drawable_replay);
						animationManager.faceIn(playBtnImage, new AnimationManager.AnimationFinishListener() {
							@Override
							public void onAnimationFinish(View view) {
								Log.e("aaaaaaaaaaaaaaa","flase1");
								player.setPlayWhenReady(false);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Runs the same teardown as the back key.
	 */
	public void backClick(View view){
		onBackPressed();
	}
}
