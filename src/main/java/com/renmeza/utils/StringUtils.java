/*
 * Validates input strings against fixed regular expressions and compares dotted version strings
 * segment by segment. It also turns HTML links into clickable spans that hand their URL to a
 * listener supplied by the caller. Each validator goes through isMatch, which rejects null or
 * empty input and requires the whole string to match.
 */
package com.renmeza.utils;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import java.util.regex.Pattern;

/**
 * 对字符串的一些基础处理
 *
 */
public class StringUtils {

    /**
     * 检测输入字符串是否为合法手机号
     */
    public static boolean isPhoneNumber(String str) {
        // Accepts exactly 11 characters, all digits: "12345678901" passes, and "1234567890" fails
        // on length.
        return !(str==null || str.length()!=11) && isMatch("[0-9]+", str);
    }


    public static boolean isBleMac(String str) {
        // Accepts six two-digit hex pairs joined by colons in either letter case, such as
        // "0a:1B:2c:3D:4e:5F". The length check rejects other sizes before the regex runs.
        return !(str ==null || str.length()!=17) && isMatch("([0-9A-Fa-f][0-9A-Fa-f]:){5}[0-9A-Fa-f][0-9A-Fa-f]", str);
    }
    /**
     * 检测输入字符串是否为合法手机号(兼容国际版)
     */
    public static boolean isPhoneNumberGlobal(int code, String str) {
        // With code 86 the 11-digit rule applies; any other code accepts a digit string of any
        // nonzero length.
        return code == 86 ? isPhoneNumber(str) : isMatch("[0-9]+", str);
    }

    /**
     * 检测输入字符串是否为合法邮箱
     */
    public static boolean isEmail(String str) {
        /*
        \w表示字母或者数字，*：表示0-无穷
        \. 匹配点本身
         */
        String regex = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        return isMatch(regex, str);
    }

    public static boolean isIDCarNumber(String str) {
        // Matches 18 characters in this order: a digit 1-9 and five digits, a four-digit field
        // starting 1-9, a month 01-12, a two-character day field, three digits, and a final digit
        // or X/x.
        String regex = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9Xx])$";
        return isMatch(regex, str);
    }

    /**
     * Checks whether the whole char sequence matches the regular expression.
     * A null or empty char sequence never matches.
     */
    private static boolean isMatch(String pattern, CharSequence charSequence) {
        // 参数校验
        if (charSequence==null || charSequence.length() <= 0 ) {
            return false;
        }
        return Pattern.matches(pattern, charSequence);
    }

    /**
     * 判断deviceVersion是否比appVeriosn更新
     * */
    public static boolean isAppNewVersion(String appVeriosn, String deviceVersion){
        // This returns true when deviceVersion is higher at the first differing segment. For app
        // "1.2.3" against device "1.10.0", 10 > 2 gives true.
        if (appVeriosn.equals(deviceVersion))return false;
        // The escaped dot splits on literal dots, so "1.2.3" becomes "1", "2" and "3".
        String app[] = appVeriosn.split("\\.") ;
        String device[] = deviceVersion.split("\\.");
        // The common segments are compared first. If all of them are equal, true is given only when
        // deviceVersion has a further segment above 0, e.g. app "1.2" against device "1.2.1", not
        // "1.2.0". A non-numeric segment gives false.
        int length = device.length < app.length ? device.length : app.length;
        for(int i = 0 ; i < length ; i++ ){
            try{
                int p1 = Integer.parseInt(device[i]);
                int p2 = Integer.parseInt(app[i]);
                if(p1> p2){
                    return true;
                } else {
                    if(p1 < p2){
                        return false;
                    } else {
                        continue ;
                    }
                }
            } catch (Exception e){
                return false;
            }
        }
        // Only the extra segments of deviceVersion are checked. Extra segments on the app side
        // never make the result true: app "1.2.1" against device "1.2" gives false.
        for(int i = length ; i < device.length ; i++ ){
            try{
                if(Integer.parseInt(device[i]) > 0){
                    return true;
                }
            } catch (Exception e){
                return false;
            }
        }
        return false;
    }


    public static SpannableStringBuilder setTextLinkOpenByWebView(final Context context, final String showString,
                                                                  final View.OnClickListener listener){
        SpannableStringBuilder span;
        if (!TextUtils.isEmpty(showString)) {
            Spanned html = Html.fromHtml(showString);
            // If fromHtml does not return a SpannableStringBuilder, the raw string, tags included,
            // is used and no links are replaced.
            if (html instanceof SpannableStringBuilder) {
                span = (SpannableStringBuilder) html;
                int length = span.length();
                // getSpans returns an array, so removing and adding spans inside the loop does not
                // change what is iterated.
                Object[] objSpans = span.getSpans(0, length, URLSpan.class);
                if (objSpans != null && objSpans.length != 0) {
                    for (Object objSpan : objSpans) {
                        int mStart = span.getSpanStart(objSpan);
                        int mEnd = span.getSpanEnd(objSpan);
                        if (objSpan instanceof URLSpan) {
                            final String url = ((URLSpan) objSpan).getURL();
                            // Each URLSpan is swapped for a ClickableSpan over the same range, so
                            // a tap no longer opens the URL by itself but passes it to listener.
                            span.removeSpan(objSpan);
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View v) {
                                    // The URL travels on the clicked view's tag, so listener reads
                                    // it with v.getTag(). listener must be non-null by the time a
                                    // link is tapped.
                                    v.setTag(url);
                                    listener.onClick(v);
                                }
                            };
                            // INCLUSIVE_EXCLUSIVE lets text inserted at the span's start join the
                            // span, while text inserted at its end does not.
                            span.setSpan(clickableSpan, mStart, mEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            } else {
                span = new SpannableStringBuilder(showString);
            }
        } else {
            // Empty input is returned as a plain builder with no spans.
            span = new SpannableStringBuilder(showString);
        }
        return span;
    }
    public static String getuniqueId() {
        String uniqueId="";
        return uniqueId;
    }


}
