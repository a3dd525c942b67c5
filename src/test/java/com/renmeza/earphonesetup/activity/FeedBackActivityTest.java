/*
 * Drives the feedback screen under Robolectric. Blank input must show a toast and leave the screen
 * open. Real text must start a mail compose intent to the support address that carries the text,
 * and then close the screen. Each test builds a new activity after AppHost.start, and the queue of
 * started activities is emptied first so later checks see only what submitAction starts.
 */
package com.renmeza.earphonesetup.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.renmeza.earphonesetup.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private FeedBackActivity feedback;

    @Before
    public void setUp() {
        AppHost.start();
        feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Pops each intent queued while the activity was being created; without this, a later
        // getNextStartedActivity could return one of those instead of null or the mail intent.
        while (shadowOf(feedback).getNextStartedActivity() != null) {
            // what the start itself opened
        }
    }

    @Test
    public void emptyTextIsRefused() {
        // Three spaces and nothing else, so the screen must trim the text before calling it empty.
        type(feedback, R.id.feedback_edit, "   ");
        // submitAction is called directly with a null view, not through a button click.
        feedback.submitAction(null);
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void textGoesToTheSupportAddressByMail() {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedback.getString(R.string.feedback_email)));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "org.example.mail.Compose";
        // Registers a mail app for exactly this mailto intent so that it resolves in the shadow
        // package manager; the expected URI is built from the same string resource the screen
        // uses.
        shadowOf(feedback.getPackageManager()).addResolveInfoForIntent(mail, mailApp);

        type(feedback, R.id.feedback_edit, "The left earbud drops out");
        feedback.submitAction(null);
        Intent sent = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals(mail.getData(), sent.getData());
        // startsWith, not equals: the body may carry more after the typed text.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("The left earbud drops out"));
        assertTrue(feedback.isFinishing());
    }
}
