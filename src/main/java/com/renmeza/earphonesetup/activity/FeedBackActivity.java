package com.renmeza.earphonesetup.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.BuildConfig;
import com.renmeza.earphonesetup.R;
import com.renmeza.manager.ToastManager;

/**
 * Feedback form. The server API has no feedback call, so the text goes out as an e-mail to the
 * support address through the user's mail app.
 */
public class FeedBackActivity extends BaseActivity {
    private EditText contentEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentEdit = findViewById(R.id.feedback_edit);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_feedback;
    }

    public void submitAction(View view) {
        String content = contentEdit.getText().toString().trim();
        if (content.isEmpty()) {
            ToastManager.show(this, R.string.feedback_empty);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, getString(R.string.app_name)));
        // The app version and the phone model help to reproduce the report.
        intent.putExtra(Intent.EXTRA_TEXT, content + "\n\n" + BuildConfig.VERSION_NAME + " / "
                + Build.MANUFACTURER + " " + Build.MODEL + " / Android " + Build.VERSION.RELEASE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastManager.show(this, R.string.feedback_nomail);
            return;
        }
        startActivity(intent);
        finish();
    }
}
