/*
 * Sets up the app process at start. It sets the Glide tag id, theme, preferences, common utils and
 * analytics, then opens the two database helpers. Next it makes three database files match the raw
 * resources bundled with the app. Last, it sets the temporary ad-removal preference from the flag
 * stored under the current date.
 */
package com.ralmeto.tosguide;

import android.content.res.Resources;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.request.target.ViewTarget;
import com.ralmeto.tosguide.db.CardDBHelper;
import com.ralmeto.tosguide.db.DBHelper;
import com.ralmeto.tosguide.utils.AnalyticsUtils;
import com.ralmeto.tosguide.utils.CommonUtils;
import com.ralmeto.tosguide.utils.DBUtils;
import com.ralmeto.tosguide.utils.FileUtils;
import com.ralmeto.tosguide.utils.LogUtils;
import com.ralmeto.tosguide.utils.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first because Glide rejects a tag id change once a ViewTarget has used the tag.
        initGlide();
        initTools();
        initDBHelper();
        adCheckFlow();
    }

    private void initGlide() {
        ViewTarget.setTagId(R.id.glide_tag);
    }

    private void initTools() {
        setTheme(R.style.AppTheme);

        PreferenceUtil.init(this);
        new CommonUtils().init(getResources(), getPackageName(), ".tosguide", "icon_img", "bigimg");
        AnalyticsUtils.startGoogleAnalytics(this);
    }

    private void initDBHelper() {
        int sdkVersion = Build.VERSION.SDK_INT;
        LogUtils.d(this, "sdkVersion:%1$s", sdkVersion);

        // GINGERBREAD_MR1 is API 10, so API 11 and above use the getInstance overload with the
        // extra true argument.
        if (sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {
            DBHelper.getInstance(this, true);
            CardDBHelper.getInstance(this, true);

        } else {
            DBHelper.getInstance(this);
            CardDBHelper.getInstance(this);
        }

        // 比較db,不一樣就copy
        final String dbFullPath = getDatabasePath(DBHelper.DBNAME).getPath();
        // The main database takes its file name from DBHelper.DBNAME and is checked against
        // R.raw.tos_new; the story and card databases use fixed file names.
        copyDB2App(dbFullPath, R.raw.tos_new);

        final String dbFullPath_Story = getDatabasePath("tosstory.db").getPath();
        copyDB2App(dbFullPath_Story, R.raw.tosstory);

        final String dbFullPath_Card = getDatabasePath("card.db").getPath();
        copyDB2App(dbFullPath_Card, R.raw.card);

    }

    /**
     * Runs on the calling thread, so the files are in place before onCreate returns and the first
     * screen opens them.
     */
    private void copyDB2App(final String dbFullPath, final int dbRawId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Resources resources = getResources();
                    final File dbFile = new File(dbFullPath);
                    // On a fresh install the databases directory may not exist yet, so the parent
                    // directories are created before the copy.
                    if (!dbFile.exists()) {
                        dbFile.getParentFile().mkdirs();
                        LogUtils.d(this, "%1$s db檔不存在,將raw的db copy過去!", dbFullPath);
                        DBUtils.updateDBFromAPP(resources, dbRawId, dbFullPath);
                    } else {
                        final InputStream inputStream = getResources().openRawResource(dbRawId);
                        // A cheap size check comes first: the file length is compared with what
                        // available() reports for the raw stream. If one is 2048 and the other
                        // 4096, the file is replaced; if both are 4096, the bytes are compared.
                        if (dbFile.length() != inputStream.available()) {
                            LogUtils.d(this, "%1$s 檔案有存在,大小不一樣,更新吧!", dbFullPath);
                            DBUtils.updateDBFromAPP(resources, dbRawId, dbFullPath);
                        } else {
                            boolean isSame;
                            // Only when the sizes match are both streams compared byte by byte
                            // through FileUtils.isSame, and the file is copied over only if they
                            // differ.
                            final FileInputStream fileInputStream = new FileInputStream(dbFullPath);
                            isSame = FileUtils.isSame(inputStream, fileInputStream);
                            LogUtils.d(this, "card 比對檔案內容是否一樣:%1$s", isSame);
                            if (!isSame) {
                                DBUtils.updateDBFromAPP(resources, dbRawId, dbFullPath);
                            }
                            fileInputStream.close();
                        }
                        inputStream.close();
                    }
                } catch (Exception e) {
                    // Any failure is only logged, and the database file is left as it was.
                    LogUtils.d(this, "ex:%1$s", e.getMessage());
                }
            }
        }).run();
    }

    private void adCheckFlow() {
        // the flag stored under today's date decides the temporary ad removal flag
        final String todayImpression = "remove_ads_tmp";
        // The key is the local date in yyyy-MM-dd form, so a different stored flag is read on each
        // calendar day.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        final String today = formatter.format(new Date());
        final boolean isValid = PreferenceUtil.getBoolean(today);
        if (isValid) {
            PreferenceUtil.saveBoolean(todayImpression);
        } else {
            // Writing false explicitly clears a removal flag left from an earlier day when today's
            // flag is not set.
            PreferenceUtil.saveBoolean(todayImpression, false);
        }
    }
}
