/*
 * Runs the download and decode on a background thread and updates the view on the UI thread
 * afterwards; the file name comes from the level name, so each level keeps one image file.
 */
package com.ralmeto.tosguide.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.ralmeto.tosguide.utils.HttpUtils;
import com.ralmeto.tosguide.utils.LogUtils;
import com.ralmeto.tosguide.utils.PreferenceUtil;

import java.io.File;

/**
 * Downloads a level's help image (params: url, level name) into the app's files, stores the
 * file's path under the level name for offline use, and shows the image in the view (hidden on
 * failure).
 */
public class BitmapAsyncTask extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;

    public BitmapAsyncTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Both parameters are required; too few throw here, outside the try, so they are not
        // caught below.
        String url = params[0];
        String levelName = params[1];
        try {
            File dir = new File(imageView.getContext().getFilesDir(), "help_img");
            // The hash keeps the name's own characters out of the file name; a hash of -42, for
            // example, gives "-42.jpg".
            String fileName = levelName.hashCode() + ".jpg";
            HttpUtils.save2File(url, dir, fileName, true);
            File file = new File(dir, fileName);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // The path is stored only when the file decodes, so a failed download is never
            // recorded for offline use.
            if (bitmap != null) {
                PreferenceUtil.saveString(levelName, file.getAbsolutePath());
            }
            return bitmap;
        } catch (Exception e) {
            // Any failure ends as null, which onPostExecute turns into a hidden view.
            LogUtils.d(this, "download help img error:%1$s", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
