/*
 * Formats a millisecond timestamp as zero-padded hour and minute in the device time zone, adding
 * the localized tomorrow label only when it falls on the next calendar day.
 */
package com.renmeza.utils;

import android.util.Log;

import com.hyst.umidigi.R;
import com.renmeza.base.MyApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Timeutils {
    /**
     * Formats a timestamp as "HH:mm", marked as tomorrow when it falls on the next day.
     * @param datetime timestamp in milliseconds
     * @return the formatted time
     */
    public static String getFriendTime(long datetime) {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        Calendar target = Calendar.getInstance();
        target.setTime(new Date(datetime));

        int tarDay = target.get(Calendar.DAY_OF_MONTH);
        int nowDay = now.get(Calendar.DAY_OF_MONTH);
        // The day-of-month values feed only this log line; the tomorrow test below compares year
        // and day of year instead.
        Log.e("Timeutils", "tarDay = " + tarDay + "; nowDay = " + nowDay);
        // Cloning keeps now unchanged, and adding by day of year rolls over months and years, so
        // Dec 31 yields Jan 1 of the next year.
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Matching year as well stops the same day of year in another year from counting as
        // tomorrow.
        if (target.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)
                && target.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR)) {// tomorrow
            // Chinese-language locales put the label before the time with no space, others after
            // it with a space.
            if (Locale.getDefault().getLanguage().contains("zh"))
                return String.format("%s%02d:%02d", MyApplication.getContext().getResources().getString(R.string.common_tomorrow), target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE));
            else
                return String.format("%02d:%02d %s", target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE), MyApplication.getContext().getResources().getString(R.string.common_tomorrow));
        } else {
            // Today, past days and days beyond tomorrow all get the bare time with no date, so a
            // time two days ahead shows like 09:30.
            return String.format("%02d:%02d", target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE));
        }
    }
}
