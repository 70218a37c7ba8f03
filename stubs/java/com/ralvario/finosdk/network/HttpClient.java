// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (MAtmTransactionStatusTask, SendClientResponseTask, the OTP tasks).
package com.ralvario.finosdk.network;

import com.dortalio.neo.util.AppUtils;
import com.ralvario.finosdk.helpers.LogUtil;

/**
 * Synchronous HTTP for the SDK. Call it off the UI thread.
 *
 * The posts go through the app's AppUtils.postHTPPRequest, so the SDK's hard-coded hosts (and
 * the merchant's client-response URL) are sent to the app's server_url setting like every other
 * service URL of the app.
 */
public final class HttpClient {

    private HttpClient() {
    }

    /**
     * POSTs the body (UTF-8 JSON) to the URL and returns the reply body, or null when the URL is
     * missing or the post fails.
     */
    public static String post(String url, byte[] body) {
        if (url == null || url.length() == 0) {
            LogUtil.log("HttpClient: no URL to post to");
            return null;
        }
        try {
            String json = body != null ? new String(body, "UTF-8") : "";
            return AppUtils.postHTPPRequest(url, json);
        } catch (Exception e) {
            LogUtil.log("HttpClient: " + e);
            return null;
        }
    }
}
