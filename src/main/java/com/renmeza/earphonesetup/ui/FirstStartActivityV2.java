/*
 * Shows the first-launch agreement screen, or skips it once the user has already agreed. When
 * SPManager holds "secondRun" as true, the dialog is hidden and MainControlActivityNoShop opens
 * after one second. Otherwise the agreement text is shown with clickable links, and the screen
 * waits for onAgreeAction or onDisAgreeAction. Agreeing stores "secondRun" and moves on to
 * BackgroundSettingActivityV2, so later launches take the fast path.
 */
package com.renmeza.earphonesetup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.BackgroundSettingActivityV2;
import com.renmeza.earphonesetup.utils.SettingUtils;
import com.renmeza.utils.SPManager;
import com.renmeza.utils.StringUtils;

public class FirstStartActivityV2 extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_start_v2);
        // windowNoShow is a BaseActivity flag. It is set again in onResume and onPause, so any
        // reset between those callbacks is overwritten.
        windowNoShow = true;
        TextView infoV = findViewById(R.id.info);
        // Only onAgreeAction writes "secondRun". The default of false means a fresh install always
        // shows the dialog.
        if (SPManager.getInstance().getBooleanValueFromSP("secondRun", false)) {
            // The 1000 ms delay keeps this layout on screen for about a second. Calling finish
            // afterwards drops this screen, so Back from the main screen does not return here.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(FirstStartActivityV2.this.mContext, MainControlActivityNoShop.class);
                    startActivity(intent);
                    finish();
                }
            }, 1000);

            LinearLayout dialogLayout = findViewById(R.id.dialog_layout);
            dialogLayout.setVisibility(View.GONE);
        } else {
            infoV.setMovementMethod(LinkMovementMethod.getInstance());
            // The listener below reads the tag that the clicked link puts on the view to decide
            // which page to open.
            infoV.setText(StringUtils.setTextLinkOpenByWebView(this,
                    mContext.getResources().getString(R.string.firststart_dialoginfo),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("aaaa", "dianji le " + view.getTag());
                            // A null tag, or a tag matching none of the three strings, is ignored.
                            if (view.getTag() != null) {
                                String tag = (String) view.getTag();
                                if (tag.equals("fwtk")) {
                                    SettingUtils.openUserArgument(mContext);
                                } else if (tag.equals("yszc")) {
                                    SettingUtils.openUserPrivacy(mContext);
                                } else if (tag.equals("mob")) {
                                    SettingUtils.openMobUserPrivacy(mContext);
                                }
                            }
                        }
                    }
            ));
        }

        getWindow().setNavigationBarColor(getColor(R.color.colorAccent));

    }

    @Override
    protected void onResume() {
        super.onResume();
        windowNoShow = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        windowNoShow = true;
    }

    public void onAgreeAction(View view) {
        // The flag is saved before leaving, so the next launch skips the dialog even if the
        // following screen is closed early.
        SPManager.getInstance().setBooleanValueToSP("secondRun", true);


        Intent intent = new Intent(this, BackgroundSettingActivityV2.class);
        intent.putExtra("StartType", 1);
        startActivity(intent);
        finish();
    }

    public void onDisAgreeAction(View view) {
        // Declining saves nothing, so the dialog appears again on the next launch.
        finish();
    }
}
