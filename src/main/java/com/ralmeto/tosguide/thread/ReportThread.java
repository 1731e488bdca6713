/*
 * Sends one error report over HTTP on its own thread; the constructor reads the report panel and
 * saves the e-mail, and run() builds and posts the form.
 */
package com.ralmeto.tosguide.thread;

import android.app.Activity;
import android.widget.TextView;

import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.utils.LogUtils;
import com.ralmeto.tosguide.utils.PreferenceUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 送出資料錯誤回報.
 * The report panel's title and e-mail are read when the thread is made (on the UI thread), the
 * e-mail is kept for the next report, and run() posts title, e-mail and message as a form to the
 * report address (R.string.report_url). Failures are only logged.
 */
public class ReportThread extends Thread {
    private final String reportUrl;
    private final String title;
    private final String email;
    private final String message;

    /**
     * The e-mail is saved here, before run() starts, so it is kept even if sending later fails.
     */
    public ReportThread(Activity activity, String message) {
        this.reportUrl = activity.getString(R.string.report_url);
        this.title = ((TextView) activity.findViewById(R.id.tv_report_title)).getText().toString();
        this.email = ((TextView) activity.findViewById(R.id.et_email)).getText().toString();
        this.message = message;

        // 記住email,下次回報時帶入
        PreferenceUtil.saveString("email", email);
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // Each value is URL-encoded so characters such as & or = in the text cannot split the
            // fields; "a&b" is sent as "a%26b".
            final String body = String.format("title=%1$s&email=%2$s&message=%3$s",
                    URLEncoder.encode(title, "UTF-8"),
                    URLEncoder.encode(email, "UTF-8"),
                    URLEncoder.encode(message, "UTF-8"));

            connection = (HttpURLConnection) new URL(reportUrl).openConnection();
            connection.setRequestMethod("POST");
            // Needed to write a request body, so the form goes in the body rather than the
            // address.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            final OutputStream out = connection.getOutputStream();
            // The bytes are UTF-8, matching the charset named in the Content-Type header.
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Reading the response code waits for the server's answer; the code is only logged,
            // never checked.
            LogUtils.d(this, "report response:%1$s", connection.getResponseCode());
        } catch (Exception e) {
            LogUtils.d(this, "report error:%1$s", e);
        } finally {
            if (connection != null) {
                // Releases the connection in every case, including after an exception.
                connection.disconnect();
            }
        }
    }
}
