/*
 * Runs one HTTP download as an AsyncTask. onPreExecute puts up a horizontal progress dialog,
 * doInBackground streams the response into the file on a worker thread while publishing
 * percentages, onProgressUpdate moves the bar, and onPostExecute dismisses the dialog and toasts
 * the outcome. The dialog field is set first and read by the two later UI callbacks, so the code
 * depends on AsyncTask calling them in that order. The Boolean result is all the worker hands
 * back.
 */
package com.talrilio.lib.async;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.talrilio.lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into absolutePath with a progress dialog, then says in a toast where it was saved.
 */
public class DownloadAsync extends AsyncTask<Void, Integer, Boolean> {

    private AppCompatActivity activity;
    private String url;
    private String absolutePath;
    private ProgressDialog progressDialog;

    public DownloadAsync(AppCompatActivity activity, String url, String absolutePath) {
        this.activity = activity;
        this.url = url;
        this.absolutePath = absolutePath;
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setMessage(this.activity.getString(R.string.download_progress));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File file = new File(this.absolutePath);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
            // Any status other than 200 ends as a failure before the file is opened, so nothing is
            // written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no length; no progress is then published and the
            // bar stays at 0.
            int length = connection.getContentLength();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int total = 0;
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    total += read;
                    if (length > 0) {
                        // Multiplying in long keeps total*100 from overflowing int past about 21
                        // MB; 4096 of 8192 bytes gives 50.
                        publishProgress((int) (total * 100L / length));
                    }
                }
            }
            return true;
        } catch (IOException ex) {
            // A failed read or write removes the partial file, so no truncated image stays behind.
            file.delete();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        this.progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        this.progressDialog.dismiss();
        String message = saved ? this.activity.getString(R.string.download_saved, this.absolutePath) : this.activity.getString(R.string.download_failed);
        Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
    }
}
