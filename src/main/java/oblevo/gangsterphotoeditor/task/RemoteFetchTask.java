/*
 * Runs doInBackground on a worker thread with the app name as its first argument. onPostExecute
 * then runs on the main thread with the first line of the reply, or with null if the request
 * failed.
 */
package oblevo.gangsterphotoeditor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import oblevo.gangsterphotoeditor.data.AppConstants;

/**
 * Tells the maker's server (AppConstants.serverUrl) of a first launch: an HTTP GET with the app
 * name as the "app" parameter. The reply is logged; a failed request is logged, not thrown.
 */
public class RemoteFetchTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "RemoteFetchTask";

    /** The request needs nothing of the caller's context. */
    public RemoteFetchTask(Context context) {
    }

    @Override
    protected String doInBackground(String... appNames) {
        try {
            // Only the first argument is used, so the task must be run with at least one name.
            // Encoding makes it a valid query value; for example, spaces become plus signs.
            URL url = new URL(AppConstants.serverUrl + "?app=" + URLEncoder.encode(appNames[0], "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // getInputStream sends the request and throws an IOException for an error status,
            // which ends up in the catch below.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                // Only the first line is kept; readLine gives null for an empty body.
                return reader.readLine();
            } finally {
                // Runs after the reader has closed, whether or not the read succeeded.
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e(TAG, "request failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String reply) {
        Log.d(TAG, "reply: " + reply);
    }
}
