/*
 * Shows the voice-prompt packages an earphone can switch to, plays a preview of each prompt, and
 * starts the firmware update that installs the chosen one. onCreate finds the earphone from the
 * "deviceMac" extra. loadListData then fetches the prompt list for the earphone's vendor id and
 * version, and afterwards asks the earphone over BLE which prompt it uses now. That answer comes
 * back through onMessageReceive, which highlights the row whose promptSign matches. The adapter's
 * item callback plays a row's promptAudio through one shared ExoPlayer, and tapping the row itself
 * confirms the choice and opens VoiceOTAActivity. allLanuage, the adapter's current-play index and
 * curSelect are the state these paths share.
 */
package com.renmeza.earphonesetup.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.inuker.bluetooth.library.BluetoothClient;
import com.renmeza.base.BaseActivity;
import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.adapter.VoiceTypeAdapter;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.ota.VoiceOTAActivity;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.earphonesetup.utils.HTTPApi;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceTypeActivity extends BaseActivity {


    private ListView voiceListView;
    private BluetoothClient bluetoothClient;
    private SimpleExoPlayer player;
    private VoiceTypeAdapter adapter;
    /**
     * promptSign the earphone last reported. It stays empty until the first report, so the
     * highlight pass in loadListData can only match a row whose promptSign is empty or missing.
     */
    private String curlanuage="";
    /**
     * Server prompt list, one JSONObject per row, from which prompt, promptId, promptSign,
     * promptAudio and firmwareUrl are read. It is null until loadListData's response arrives, and
     * is never null after that.
     */
    private JSONArray allLanuage;
    private Devicebind earphone;
    /**
     * Row the user last confirmed for switching, -1 until a row is tapped. The adapter only gets
     * it when EVENT_CHANGE_VOICE_SUCCESS arrives.
     */
    private int curSelect=-1;
    public void backClick(View view)
    {
        onBackPressed();
    }
    @Override
    protected  void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        voiceListView = (ListView)findViewById(R.id.lanuage_list);
        adapter=new VoiceTypeAdapter(this);
        adapter.setListener(new VoiceTypeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int postion) {
                // A second tap on the row that is playing stops it and clears the highlight. Any
                // other tap switches playback to the tapped row.
                if(player.getPlayWhenReady()&&adapter.getCurPlayVoice()==postion)
                {
                    adapter.setCurPlayVoice(-1);
                    player.setPlayWhenReady(false);
                }else {
                    // Ignores taps that come before the list arrives or that point past its end.
                    if(allLanuage!=null&&allLanuage.length()>postion) {
                        try {
                            JSONObject obj = allLanuage.getJSONObject(postion);
                            adapter.setCurPlayVoice(postion);
                            // playVoice only prepares the source. Playback actually begins in the
                            // READY branch of the player listener, and only while curPlayVoice is
                            // not -1.
                            playVoice(obj.optString("promptAudio"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
        voiceListView.setAdapter(adapter);
        String macAddr = getIntent().getStringExtra("deviceMac");
         earphone = EarphoneListManager.getInstance().getDeviceItemFromBleMac(macAddr);
        bluetoothClient = new BluetoothClient(this);

        // The fetch starts before the player exists, but its callback touches only the list and
        // the adapter, never the player.
        loadListData();
        voiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // A device with the "VirtualMAC" address only gets an information dialog and never
                // reaches the switch confirmation.
                if(earphone.getBleMac().equals("VirtualMAC"))
                {
                    DialogUtilsV2.createMessageDialog(mContext, getResources().getString(R.string.common_tip), mContext.getString(R.string.virtual_ota_noenter), mContext.getString(R.string.button_ok), "", new DialogUtilsV2.CommonDialogListener() {
                        @Override
                        public boolean onOk() {
                            return true;
                        }
                        @Override
                        public boolean onCancel() {
                            return true;
                        }
                    }).show();
                    return;
                }
                // The row is stored before the dialog opens, so it stays recorded even if the user
                // cancels.
                curSelect=position;
                DialogUtilsV2.createMessageDialog(mContext, 
                        getString( R.string.dialog_voicechange),
                        getString( R.string.dialog_voicechange_tip), 
                        getString( R.string.button_ok), 
                        getString( R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
                            @Override
                            public boolean onOk() {
                                Intent otaActivity = new Intent( mContext, VoiceOTAActivity.class );
                                // the upper nibble of the vendor id selects the OTA type
                                switch( earphone.getVendorIdInt() & 0xF0 ) {
                                    // Worked example: vendor id 0x35 masks to 0x30, which is 48
                                    // and gives OTAType 1. A value such as 0x05 masks to 0,
                                    // matches no case and adds no OTAType extra at all.
                                    case 16: {
                                        otaActivity.putExtra( "OTAType", 5 );
                                        break;
                                    }
                                    case 32:
                                    case 48: {
                                        otaActivity.putExtra( "OTAType", 1 );
                                        break;
                                    }
                                    case 112: {
                                        otaActivity.putExtra( "OTAType", 2 );
                                        break;
                                    }
                                    case 128: {
                                        otaActivity.putExtra( "OTAType", 1 );
                                        break;
                                    }
                                    case 160: {
                                        otaActivity.putExtra( "OTAType", 3 );
                                        break;
                                    }
                                    case 192: {
                                        otaActivity.putExtra( "OTAType", 4 );
                                        break;
                                    }
                                }
                                otaActivity.putExtra( "Devicebind", earphone);
                                // Passes the row's display name, id and firmware address to
                                // VoiceOTAActivity. A JSONException only arises if the entry at
                                // that position is not an object.
                                try {
                                    otaActivity.putExtra("title",allLanuage.optJSONObject(position).optString("prompt") );
                                    otaActivity.putExtra("ID",allLanuage.optJSONObject(position).optInt("promptId") );
                                    otaActivity.putExtra("url",allLanuage.getJSONObject(position).optString("firmwareUrl") );
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                mContext.startActivity( otaActivity );
                        return true;
                    }

                    @Override
                    public boolean onCancel() {
                        return true;
                    }


                }).show();


            }
        });
        // The player is created last, after both click listeners that use it are installed.
        initializePlayer();

    }
    private void initializePlayer(){
        // The null check makes a repeat call keep the existing player instead of building a second
        // one.
        if(player==null){
            // 1.Create a default TrackSelector
            DefaultTrackSelector  trackSelector = new DefaultTrackSelector();
            // 2.Create the player
            player = ExoPlayerFactory.newSimpleInstance(
                    new DefaultRenderersFactory(this), trackSelector, new DefaultLoadControl());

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
                    Log.e("VoiceTypeAdapter", "播放状态 " + playWhenReady+", "+playbackState);
                    // ExoPlayer state 4 is ENDED. The code clears the highlight, rewinds and
                    // pauses, so the next tap starts from the beginning.
                    if(playbackState ==4 ) {
                        adapter.setCurPlayVoice(-1);
                        player.seekTo(0L);
                        player.setPlayWhenReady(false);
                    }else if(playbackState==3)
                    {
                        // State 3 is READY. If no row is marked as playing, for example after
                        // onPause, the prepared source stays paused.
                        if(adapter.getCurPlayVoice()==-1)
                        return;
                        if(player!=null) {
                            // Rewinds before playing, so a freshly prepared prompt starts at its
                            // first sample.
                            player.seekTo(0L);
                            player.setPlayWhenReady(true);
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
                    // Any playback error only clears the highlight; the player is left as it is.
                    adapter.setCurPlayVoice(-1);
                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }
            });
            // This is set before any source exists, and playVoice resets it to false before each
            // prepare, so on its own it starts nothing.
            player.setPlayWhenReady(true); //run file/link when ready to play.

        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the preview and clears the highlight, so returning does not
        // resume it.
        if(player!=null) {
            player.setPlayWhenReady(false);
            adapter.setCurPlayVoice(-1);
        }
        windowNoShow=true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(player!=null) {
            player.setPlayWhenReady(false);
            player.release();
        }
        // Nulling the field lets the null checks in onPause and initializePlayer treat the
        // released player as gone.
        player=null;
        windowNoShow=true;
    }
    private void playVoice(String voiceUrl){
        // Pausing first stops the old prompt from playing on while the new one loads. prepare with
        // resetPosition true starts the new source at position 0.
        player.setPlayWhenReady(false);
        // The prompt address is rewritten through the application's proxy before ExoPlayer loads
        // it.
        MediaSource mediaSource = buildNetworkMediaSource(MyApplication.getProxy(this).getProxyUrl(voiceUrl));
        player.prepare(mediaSource, true, false);

    }
    private MediaSource buildNetworkMediaSource(String uri) {
        // Builds a progressive-download source with default extractors, so the stream's container
        // format is detected from its content.
        DefaultDataSourceFactory factory= new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Multimedia"));
        DefaultExtractorsFactory extractorsFactory=new DefaultExtractorsFactory();
        return new ExtractorMediaSource(Uri.parse(uri),factory,extractorsFactory, new Handler(), new ExtractorMediaSource.EventListener() {
            @Override
            public void onLoadError(IOException error) {

            }
        });
    }

    /**
     * Requests the prompt list for the earphone's vendor id and version info. A failure is only
     * logged, which leaves allLanuage null and the list empty.
     */
    private void loadListData(){

        HTTPApi.getAllLanuage(earphone.getVendorIdInt(),earphone.getVarsionInfo(), new HTTPApi.JsonCallback() {
            @Override
            public void onFailure(Call call, int error_code, String info) {

                Log.e("Service", info);

            }

            @Override
            public void onResponse(Call call, final JSONObject jsonObject) throws IOException {
                // The response arrives off the UI thread, so the field and adapter updates are
                // posted back to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        allLanuage=jsonObject.optJSONArray("data");
                        if(allLanuage==null)
                            allLanuage=new JSONArray();
                        adapter.setArrayData(allLanuage);
                        // The loop never breaks, so every match calls setCurSelect and with
                        // duplicates the last matching row wins.
                        for(int i=0;i<allLanuage.length();i++)
                        {
                            if(allLanuage.optJSONObject(i).optString("promptSign").equalsIgnoreCase(curlanuage))
                            {
                                adapter.setCurSelect(i);
                            }
                        }
                        // The device's current prompt is requested only once the rows are in
                        // place, so the reply handled in onMessageReceive has something to match.
                        QCYConnectManager.getInstance(mContext).readLanuage(earphone.getBleMac());
                    }
                });
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        windowNoShow=true;  }
    @Override
    protected void onMessageReceive(EventBusMessage event) {
        super.onMessageReceive(event);

        // Applies the row confirmed in the switch dialog once the change is reported successful.
        if (event.getCode() == EventBusMessage.EVENT_CHANGE_VOICE_SUCCESS) {
            adapter.setCurSelect(curSelect);
        }else  if (event.getCode() == EventBusMessage.EVENT_BLE_LANUAGE_CHANGE) {
                String obj= (String)event.getObj();
                // Only reports for this earphone's MAC that carry a non-empty payload are used.
                if(event.getMessage().equalsIgnoreCase(earphone.getBleMac())&&!obj.isEmpty())
                {
                    // The payload is comma-separated with the promptSign first, so "en,2" gives
                    // curlanuage "en". A payload of only commas splits to an empty array, which
                    // the length check skips.
                    String[] infoString=obj.split(",");
                    if(infoString.length>0)
                    {
                        curlanuage= infoString[0];
                        // Stops at the first match, unlike the pass in loadListData.
                        for(int i=0;i<allLanuage.length();i++)
                        {
                            if(allLanuage.optJSONObject(i).optString("promptSign").equalsIgnoreCase(curlanuage))
                            {
                                adapter.setCurSelect(i);
                                break;
                            }
                        }
                    }
                }
    }else if (event.getCode() == EventBusMessage.EVENT_BLE_DISCONNECTED) {
            // A BLE disconnect closes the screen, since neither previewing nor switching is useful
            // without the earphone.
            finish();
        }
    }
    @Override
    public int getLayoutID() {
        return R.layout.activity_voicetype;
    }
}
