/*
 * Checks StringUtils helpers: turning the agreement string into text whose clickable links pass
 * their target tags to a listener, comparing version strings, and validating phone numbers by
 * country code, e-mail addresses and Bluetooth MAC addresses.
 */
package com.renmeza.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.View;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void agreementTextLinksHandTheirTargetsToTheListener() {
        Context context = AppHost.start();
        // The same R value under the application id's R class.
        assertEquals(R.string.firststart_dialoginfo, com.hyst.umidigi.R.string.firststart_dialoginfo);
        final List<Object> tags = new ArrayList<>();
        // Each span's click calls the listener with a view whose tag names that link's target.
        SpannableStringBuilder text = StringUtils.setTextLinkOpenByWebView(context,
                context.getString(R.string.firststart_dialoginfo), v -> tags.add(v.getTag()));
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        View view = new View(context);
        for (ClickableSpan link : links) {
            link.onClick(view);
        }
        // The tags come in the order that getSpans returned the spans.
        assertEquals(List.of("fwtk", "yszc", "mob"), tags);
        assertFalse(text.toString().contains("<a"));
    }

    @Test
    public void versionComparisonFavoursTheSecondArgument() {
        // Parts compare as numbers, so 10 beats 2; the result is true only when the second version
        // is newer.
        assertTrue(StringUtils.isAppNewVersion("1.2.3", "1.10.0"));
        assertFalse(StringUtils.isAppNewVersion("1.10.0", "1.2.3"));
        assertFalse(StringUtils.isAppNewVersion("0.2.0.3", "0.2.0.3"));
        // A part that is not a number gives false.
        assertFalse(StringUtils.isAppNewVersion("1.x", "1.2"));
        assertFalse(StringUtils.isAppNewVersion("1.2.3", "1.2"));
        // 1.2 is not taken as older than 1.2.0.
        assertFalse(StringUtils.isAppNewVersion("1.2", "1.2.0"));
    }

    @Test
    public void phoneAndMailChecks() {
        // For code 86, eleven digits pass and ten fail; for code 49, seven digits pass but a dash
        // fails.
        assertTrue(StringUtils.isPhoneNumberGlobal(86, "13800138000"));
        assertFalse(StringUtils.isPhoneNumberGlobal(86, "1380013800"));
        assertTrue(StringUtils.isPhoneNumberGlobal(49, "1701234"));
        assertFalse(StringUtils.isPhoneNumberGlobal(49, "170-1234"));
        assertTrue(StringUtils.isEmail("a.b@example.com"));
        assertFalse(StringUtils.isEmail("a.b@example"));
        // Hex digits of either case pass; five groups fail.
        assertTrue(StringUtils.isBleMac("AA:bb:01:23:45:67"));
        assertFalse(StringUtils.isBleMac("AA:bb:01:23:45"));
    }
}
