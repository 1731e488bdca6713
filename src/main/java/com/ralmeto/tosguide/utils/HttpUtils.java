/*
 * Fetches URLs over HttpURLConnection. getData returns the body as a UTF-8 string and save2File
 * writes it to a file, both through open and copy; the JSON helpers parse text such as getData's
 * result. getData and the JSON helpers turn every failure into null, so callers must check for
 * null, while save2File passes IOExceptions on.
 */
package com.ralmeto.tosguide.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET through HttpURLConnection, so the JVM's proxy settings apply.
 */
public class HttpUtils {

    private static InputStream open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are 15000 ms; without them a stalled server could block the calling thread
        // with no limit.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        return conn.getInputStream();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * The response body, or null on any failure.
     */
    public static String getData(String url) {
        try (InputStream in = open(url)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // Decoding happens only after the whole body is buffered, so a multi-byte UTF-8
            // character split across two 8 KB reads stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.d("log", "getData %1$s error:%2$s", url, e);
            return null;
        }
    }

    public static JSONArray getJSONArray(String data) {
        try {
            // Malformed text, or text of the other JSON type, makes the constructor throw, and the
            // caller gets null.
            return new JSONArray(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject getJSONObject(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Downloads url into dir/fileName; an existing file is kept unless overwrite is true.
     */
    public static void save2File(String url, File dir, String fileName, boolean overwrite) throws IOException {
        dir.mkdirs();
        File file = new File(dir, fileName);
        // The existence check comes before any download, so with overwrite false an existing file
        // costs no request; mkdirs returning false because the folder already exists is ignored.
        if (file.exists() && !overwrite) {
            return;
        }
        try (InputStream in = open(url); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
    }
}
