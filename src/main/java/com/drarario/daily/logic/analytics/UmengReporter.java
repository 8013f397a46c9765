/*
 * Static wrapper over MobclickAgent. Each report method first logs the event or error under TAG
 * through Logger.debug, then forwards it together with the context from AppContextHolder. It also
 * keeps three process-wide static slots, for read source, read type and subscribe source, which
 * one caller sets for a later caller to read.
 */
package com.drarario.daily.logic.analytics;

import android.text.TextUtils;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengReporter {

    private static final String TAG = "UmengMobclick";

    public static void onEvent(String eventId) {
        Logger.debug(TAG, "onEvent -> " + eventId);
        MobclickAgent.onEvent(AppContextHolder.getContext(), eventId);
    }

    public static void onEventWithParams(String eventId, HashMap<String, String> hashMap) {
        Logger.debug(TAG, "onEvent -> " + eventId + " - " + hashMap);
        MobclickAgent.onEvent(AppContextHolder.getContext(), eventId, hashMap);
    }

    public static void reportError(String error) {
        Logger.debug(TAG, "reportError -> " + error);
        MobclickAgent.reportError(AppContextHolder.getContext(), error);
    }

    public static void reportThrowable(Throwable e) {
        // Only the Throwable's toString goes to the debug log, while the Throwable itself is
        // passed to MobclickAgent.
        Logger.debug(TAG, "reportError -> " + e.toString());
        MobclickAgent.reportError(AppContextHolder.getContext(), e);
    }

    /**
     * 阅读来源
     */
    private static String readFrom = null;

    public static final void setReadFrom(String page) {
        // The value stays until the next call overwrites it. Passing null or an empty string
        // clears it, and the log line reports that case as a clear.
        readFrom = page;
        Logger.debug(TAG, "setReadFrom -> " + (TextUtils.isEmpty(page) ? "【清空】" : "设置: " + page));
    }

    public static final String getReadFrom() {
        return readFrom;
    }

    /**
     * 阅读类型
     */
    private static String readType = null;

    public static final void setReadType(String type) {
        // Same last-write-wins rule as setReadFrom; getReadType returns null until the first set.
        readType = type;
        Logger.debug(TAG, "setReadType -> " + (TextUtils.isEmpty(type) ? "【清空】" : "设置: " + type));
    }

    public static final String getReadType() {
        return readType;
    }

    /**
     * 订阅来源
     */
    private static String subscribeFrom = null;

    public static final void setSubscribeFrom(String source) {
        // Same rule as the other setters; getSubscribeFrom returns whatever was stored last, null
        // included.
        subscribeFrom = source;
        Logger.debug(TAG, "setSubscribeFrom -> " + (TextUtils.isEmpty(source) ? "【清空】" : "设置: " + source));
    }

    public static final String getSubscribeFrom() {
        return subscribeFrom;
    }
}
