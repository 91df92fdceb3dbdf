/*
 * Fetches one URL on a background thread and hands the body back to whichever caller built it:
 * MainActivity gets a success flag and the text, and ServiceManager gets the text only. The
 * constructor that was used sets type, and onPostExecute branches on it on the UI thread. A
 * connection error, a timeout or an unsuccessful status all yield an empty string.
 */
package com.fenrotor.bahnambani;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebServiceManager extends AsyncTask<String, Void, String> {
    String TAG = "WebServiceManager";

    MainActivity mainActivity;
    ServiceManager service;
    final int ACTIVITY = 1, SERVICE = 2;
    int type = 0;

    public WebServiceManager(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        type = ACTIVITY;
    }

    public WebServiceManager(ServiceManager service) {
        this.service = service;
        type = SERVICE;
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first URL passed to execute is fetched.
        return sendHttpRequest(params[0]);
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        if (type == ACTIVITY)
            mainActivity.getActivityResult(hasResponse(response), response);
        else
            service.refreshView(response);
    }

    private String sendHttpRequest(String url) {
        String responseData = "";
        try {
            // A new client is built per request, with ten-second connect, read and write limits.
            OkHttpClient client = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true).connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .readTimeout(10000, TimeUnit.MILLISECONDS)
                    .writeTimeout(10000, TimeUnit.MILLISECONDS)
                    .build();

            Request request = new Request.Builder().url(url).addHeader("Connection", "close").build();
            Response response = client.newCall(request).execute();

            if (!response.isSuccessful()) {
                response.close();
                // Caught just below, so an unsuccessful status also ends as an empty string.
                throw new IOException("Unexpected code " + response);
            }
            responseData = response.body().string();

        } catch (Exception e) {
            e.getMessage();
        }
        return responseData;
    }

    /**
     * True for any non-empty body; the empty string that every failure returns gives false.
     */
    private boolean hasResponse(String response) {
        boolean result = false;
        try {
            result = !response.equals("");
        } catch (Exception ex) {
            ex.getMessage();
        }
        return result;
    }
}
