/*
 * Polls the server for message statistics at a fixed interval and sends the results to registered
 * listeners. startFixRateMessage runs a CountDownTimer for up to two days. On each tick, if any
 * listener is registered, it reports the time left, requests the stat with the logged-in user's
 * token and calls MessageNotifier.notifyUpdate(). Stopping the timer also drops the listeners.
 * fetchMessages is a separate pass-through for the message-list request.
 */
package com.drarario.daily.logic.message;

import android.os.CountDownTimer;
import android.util.Log;

import com.android.volley.VolleyError;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.MessageStat;
import com.drarario.daily.api.model.MessageStatResult;
import com.drarario.daily.api.model.MessagesResult;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.notification.MessageNotifier;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;

import java.util.ArrayList;

/**
 * 消息轮询接口
 * 
 *
 */
public class FixRateMessageManager {
    private static final String TAG = FixRateMessageManager.class.getSimpleName();

    /**
     * This is 172,800,000 ms. At 60 s intervals the timer ticks about 2880 times before it
     * finishes, and about 5760 times at the 30 s debug interval.
     */
    private static final long TWO_DAYS_MILLIS = 2 * 24 * 60 * 60 * 1000;
    private static final long intervalMillis = AppConfig.DEBUG ? 30 * 1000 : 60 * 1000;

    private static FixRateMessageManager instance;

    /**
     * A plain ArrayList that both tick and stat callbacks iterate; addListener keeps it free of
     * duplicates by equals().
     */
    private ArrayList<FixRateListener> listeners = new ArrayList<FixRateListener>();

    private CountDownTimer timer;

    /**
     * Creates the instance lazily on the first call, checking again inside the class lock.
     */
    public static FixRateMessageManager getInstance() {
        if (instance == null) {
            synchronized (FixRateMessageManager.class) {
                if (instance == null) {
                    instance = new FixRateMessageManager();
                }
            }
        }
        return instance;
    }

    private FixRateMessageManager() {
        Log.d(TAG, "FIXRATE MESSAGE INTERVAL IS " + intervalMillis);
    }

    /**
     * 刷新
     */
    public void refresh() {
        refreshMessageStat();
    }

    /**
     * 刷新Stat
     */
    private void refreshMessageStat() {
        // A logged-out user gets no request, and listeners hear nothing on that tick.
        if (UserManager.getInstance().isLoggedIn()) {
            requestMessageStat(new ApiCallback<MessageStatResult>() {
                @Override
                public void onSuccess(MessageStatResult response) {
                    if (response != null) {
                        for (FixRateListener listener : listeners) {
                            // A missing extra counts as no profit and no extra. Each listener gets
                            // onStatUpdate before onExtraUpdate.
                            boolean hasProfit = response.extra == null ? false : response.extra.hasProfit();
                            listener.onStatUpdate(response.stat, hasProfit);
                            listener.onExtraUpdate(response.extra == null ? false : response.extra.hasExtra());
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                }
            });
        }
    }

    public void startFixRateMessage() {
        Logger.debug(TAG, "startMessageAtFixRate");
        timer = new CountDownTimer(TWO_DAYS_MILLIS, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With no listeners the tick does nothing at all: no stat request and no notifier
                // update.
                if (timer == null || listeners == null || listeners.isEmpty()) {
                    return;
                }

                notifyTick(millisUntilFinished);

                refreshMessageStat();

                MessageNotifier.notifyUpdate();
            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();
    }

    public void stopFixRateMessage() {
        Logger.debug(TAG, "stopFixRateMessage");

        // Listeners are cleared only when a timer was running, so callers must add them again
        // after the next start.
        if (timer != null) {
            timer.cancel();
            timer = null;

            if (!listeners.isEmpty()) {
                listeners.clear();
            }
        }
    }

    /**
     * 请求Stat
     * 
     * @param callback
     */
    private void requestMessageStat(final ApiCallback<MessageStatResult> callback) {
        String token = UserManager.getInstance().getToken();
        // Without a token no request is made and the callback is never called.
        if (!StringUtils.isEmpty(token)) {
            DailyApi.getMessageStat(token, new ApiCallback<MessageStatResult>() {
                @Override
                public void onSuccess(MessageStatResult response) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            });
        }
    }

    /**
     * 请求消息列表
     * 
     * @param cursor
     * @param callback
     */
    public void fetchMessages(String cursor, long limit, final ApiCallback<MessagesResult> callback) {
        // Not tied to the timer or to login state; a null callback simply discards the result.
        DailyApi.getMessages(cursor, limit, new ApiCallback<MessagesResult>() {

            @Override
            public void onSuccess(MessagesResult response) {
                // A response without data.messages is passed on too; the caller checks for it.
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    // ----------------------------- NOTIFY -----------------------------

    private void notifyTick(long time) {
        for (FixRateListener listener : listeners) {
            listener.onTick(time);
        }
    }

    public void addListener(FixRateListener listener) {
        if (listener != null) {
            // A listener already present by equals() is not added again, so it is notified once
            // per tick.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(FixRateListener listener) {
        if (listener != null) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public interface FixRateListener {
        /**
         * Receives the milliseconds left in the two-day countdown.
         */
        public void onTick(long millisUntilFinished);

        public void onStatUpdate(MessageStat stat, boolean hasProfit);

        public void onExtraUpdate(boolean hasExtra);
    }

}
