/*
 * Plays a looping alarm sound for finding a connected Bluetooth earphone and stops it on demand or
 * when audio conditions change. The button toggles between playAlarm and stopAlarm, and isSpeek is
 * the state they share with the broadcast receiver, the focus listener and a pool thread that
 * raises the volume every two seconds. playAlarm takes transient audio focus, registers for
 * Bluetooth state changes and audio becoming noisy, saves the current volume and starts playback.
 * stopAlarm undoes these steps and restores the saved volume. The host must forward onCreate,
 * onPause and onDestroy, which handle EventBus registration, stopping and releasing the player.
 */
package com.renmeza.earphonesetup.view.controlpan;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.inuker.bluetooth.library.BluetoothClient;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.ClassisBluetoothManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.utils.ClassicBtUtil;
import com.renmeza.earphonesetup.utils.DialogUtils;
import com.renmeza.earphonesetup.view.AnimatorImageView;
import com.renmeza.manager.ThreadPoolManager;
import com.renmeza.utils.SPManager;
import com.renmeza.earphonesetup.utils.SettingUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindEarphoneView extends ConstraintLayout {

    private Context mContext;
    private ConstraintLayout findBtn;
    private TextView findText;
    private AnimatorImageView speakImage;
    private TextView titleTextView;
    /**
     * Created in initAudioFocus only above API level 7, because audio focus does not exist on
     * older platforms.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = null;
    /**
     * Fetched when focus is requested and cleared when it is abandoned, so each alarm starts with
     * a fresh lookup.
     */
    private AudioManager mAudioMgr;
    private ScrollView scrollView;

    public FindEarphoneView(Context context) {
        super(context);
        initView(context);
    }

    public FindEarphoneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FindEarphoneView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context){
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_findearphone,this);
        titleTextView = (TextView) findViewById(R.id.local_title);
        findText = (TextView) findViewById(R.id.find_text);
        speakImage = (AnimatorImageView) findViewById(R.id.speak_img);
        findBtn = (ConstraintLayout) findViewById(R.id.find_btn);
        findBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second press while the alarm plays stops it.
                if (isSpeek){
                    stopAlarm();
                }else{
                    // Playback starts only when classic Bluetooth reports a connected device;
                    // otherwise a dialog explains that no earphone is connected.
                    if (ClassicBtUtil.getConnectedBT(ClassisBluetoothManager.getInstance().getmBluetoothAdapter()) != null) {
                        playAlarm();
                    }else {
                        DialogUtils.createCommonDialog(mContext,mContext.getResources().getString(R.string.common_tip), mContext.getResources().getString(R.string.dialog_noearphoneconnected), null).show();
                    }
                }


            }
        });
        initAudioFocus();

    }
    private void initAudioFocus() {
        if (android.os.Build.VERSION.SDK_INT > 7) {
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            break;
                        // Only a permanent loss of focus stops the alarm; transient losses and
                        // regaining focus leave it playing.
                        case AudioManager.AUDIOFOCUS_LOSS:
                            stopAlarm();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            break;
                    }
                }
            };
        }
    }
    private void requestAudioFocus() {
        if (android.os.Build.VERSION.SDK_INT <= 7) {
            return;
        }
        if (mAudioMgr == null) {
            mAudioMgr = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE));
        }
        if (mAudioMgr != null) {
            mAudioMgr.requestAudioFocus(mAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }
    private void abandonAudioFocus() {
        if (android.os.Build.VERSION.SDK_INT <= 7) {
            return;
        }
        if (mAudioMgr != null) {
            mAudioMgr.abandonAudioFocus(mAudioFocusChangeListener);
            mAudioMgr = null;
        }
    }
    private void registerNoisy(){
        IntentFilter filter = new IntentFilter();
        // Either action stops the alarm: a change in the Bluetooth adapter state, or audio
        // becoming noisy when output is about to leave the headphones.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction (android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);//拔出耳机
        mContext.registerReceiver(noisyReceiver,filter);
    }
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                stopAlarm();
            }else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                stopAlarm();
            }
        }
    };
    MediaPlayer mediaPlayer;
    private int curVol;
    private int maxVal;
    /**
     * Volatile because the pool thread's loop reads it while the UI thread clears it in stopAlarm.
     */
    private volatile boolean isSpeek;
    private void playAlarm() {
        requestAudioFocus();
        isSpeek = true;
        registerNoisy();
        // The volume is saved before any change so stopAlarm can restore it.
        curVol = SettingUtils.getCurVolume(mContext);
        maxVal = SettingUtils.getMaxVolume(mContext);
        findText.setText(R.string.findearphone_stop);
        speakImage.setVisibility(VISIBLE);
        // Playback starts at half the maximum, using integer division: a maximum of 15 gives 7,
        // and the ramp then adds 1 every two seconds, reaching 15 after about 16 seconds.
        SettingUtils.setVolume(mContext,maxVal/2);
        // Releases any earlier player before a new one replaces the reference.
        if (mediaPlayer != null)mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(mContext,R.raw.didi2);
        mediaPlayer.start();
        mediaPlayer.setVolume(3,3);
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(mp.isLooping()) {
                    mp.start();
                    mediaPlayer.setLooping(true);
                }else {
                    mp.stop();
                }
            }
        });
        // Raise the volume step by step while the alarm is playing
        ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                // The loop ends within about two seconds of isSpeek being cleared, and the second
                // check skips a volume step if the alarm stopped during the sleep.
                while (isSpeek) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (isSpeek && SettingUtils.getCurVolume(mContext) < maxVal){
                        SettingUtils.adjustVolume(mContext,1);
                    }
                }
            }
        });
    }

    private void stopAlarm() {
        abandonAudioFocus();
        findText.setText(R.string.findearphone_find);
        speakImage.setVisibility(GONE);
        // Focus and the UI are reset on every call, but the receiver, player and volume are
        // touched only while playing, so repeated calls from onPause, onDestroy, the receiver and
        // events do nothing more.
        if (isSpeek){
            try{
                // An exception here, such as the receiver not being registered, is swallowed so
                // the remaining cleanup still runs.
                mContext.unregisterReceiver(noisyReceiver);
            }catch (Exception e){

            }
            isSpeek = false;
            mediaPlayer.stop();
            SettingUtils.setVolume(mContext,curVol);
        }

    }

    public void setTitle(String title){
        titleTextView.setText(title);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroy; onCreate must come before any disconnect
        // event is expected.
        EventBus.getDefault().register(this);
        showMark();
    }
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopAlarm();
        // The player is released only after stopAlarm has stopped it and restored the volume.
        if (mediaPlayer != null)mediaPlayer.release();
    }
    public void onPause() {
        stopAlarm();

    }

    public void onResume() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(EventBusMessage eventBusMessage){
        // 6: classic Bluetooth status changed
        if (eventBusMessage.getCode() == EventBusMessage.EVENT_BLUETOOTH_DISCONNECTED){
            // A disconnect stops the alarm only if it is playing.
            if (isSpeek){
                stopAlarm();
            }
        }

    }
    public void onSaveInstanceState(Bundle outState) {

    }
    double longitude;
    double latitude;
    /**
     * Reads the stored coordinates: empty text gives 0, and any other text goes through
     * Double.parseDouble, which throws on non-numeric text.
     */
    public void showMark() {
        String longitudeText = SPManager.getInstance().getStringValueFromSP("longitude");
        String latitudeText = SPManager.getInstance().getStringValueFromSP("latitude");
        if (longitudeText.isEmpty()){
            longitude = 0d;
        }else {
            longitude = Double.parseDouble(longitudeText);
        }
        if (latitudeText.isEmpty()){
            latitude = 0d;
        }else {
            latitude = Double.parseDouble(latitudeText);
        }
        configMapView();
        setMark();
    }
    private void configMapView(){
    }
    private void setMark() {
    }

    public void setEarphone(BluetoothClient bluetoothClient, BluetoothAdapter mBluetoothAdapter, Devicebind earphone) {
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }
}
