/*
 * Logs each hostname being checked, then returns whatever the platform's default HTTPS hostname
 * verifier decides for that hostname and session, so acceptance follows the default rules.
 */
package com.drarario.daily.ui.videoplayer;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AcceptAllHostnameVerifier implements HostnameVerifier {

    private static final String TAG = AcceptAllHostnameVerifier.class.getSimpleName();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        Log.d(TAG, "Verify certificate for " + hostname);
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

}
