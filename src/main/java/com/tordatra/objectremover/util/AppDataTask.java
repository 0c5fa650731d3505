/*
 * Form-encodes the given data together with the package name and posts it to app_data/<appId> on
 * AsyncTask's background thread, discarding whatever comes back.
 */
package com.tordatra.objectremover.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.tordatra.objectremover.Subfile.SharedState;

/**
 * Posts the application data, with this package's name, to the promo API once, in the background.
 * The answer is ignored: the caller marks the data sent as soon as the task starts.
 */
public class AppDataTask extends AsyncTask<String, Void, Void> {
    /**
     * Read once in the constructor, so the background thread needs no Context.
     */
    private final String packageName;

    public AppDataTask(Context context) {
        packageName = context.getPackageName();
    }

    @Override
    protected Void doInBackground(String... applicationData) {
        // Only the first argument is sent. Uri.Builder percent-encodes it, so, as PromoTest
        // expects, the name "Photo Editor" becomes
        // application_data=Photo%20Editor&package_name=com.tordatra.objectremover.
        String params = new Uri.Builder()
                .appendQueryParameter("application_data", applicationData[0])
                .appendQueryParameter("package_name", packageName)
                .build().getEncodedQuery();
        ApiClient.request(params, "app_data/" + SharedState.appId, true, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
            }

            @Override
            public void onFailure(int statusCode, String response) {
            }
        });
        return null;
    }
}
