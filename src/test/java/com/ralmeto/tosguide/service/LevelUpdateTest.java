/*
 * Tests the level update flow under Robolectric. The receiver reads a JSON update file from the
 * local test server and records its first run in the default preferences. Only on a later run does
 * it post the notice and store the fetched level list. An unlock broadcast on its own must start
 * the check, and the notice service posts a notice of its own.
 */
package com.ralmeto.tosguide.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralmeto.tosguide.MainActivity;
import com.ralmeto.tosguide.receiver.LevelUpdateReceiver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The level update check (receiver) and the level notice service. */
@RunWith(RobolectricTestRunner.class)
public class LevelUpdateTest {
    /**
     * Each test gets a fresh rule: every URL the app requests is answered from files put through
     * it, and any path not put gets 404.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private Context app;
    private ShadowNotificationManager notices;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void newerLevelUpdateIsNoticedFromTheSecondCheckOnAndFetchesTheLevelList() throws Exception {
        // This is the text layout the update file uses, for a moment 3600000 ms (one hour) before
        // now.
        String hourAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000));
        server.put("s3.amazonaws.com/bucket_tos/levelupdate", "{\"updateDate\":\"" + hourAgo + "\",\"levelTitle\":\"火之試煉\"}");
        server.put("www.levels.example/levelEventQuery", "[{\"levelListName\":\"火之試煉\"}]");

        new LevelUpdateReceiver().onReceive(app, new Intent());
        // The first check posts nothing; it only sets secondLevelUpdate once its background fetch
        // finishes.
        ServerRule.await(() -> prefs.getBoolean("secondLevelUpdate", false));
        // A short real-time pause, so that a notice posted just after the flag was set would still
        // be caught by the next assert.
        Thread.sleep(200);
        assertNull(notices.getNotification(LevelUpdateReceiver.NOTIFICATION_ID));

        new LevelUpdateReceiver().onReceive(app, new Intent());
        ServerRule.await(() -> notices.getNotification(LevelUpdateReceiver.NOTIFICATION_ID) != null);
        Notification n = notices.getNotification(LevelUpdateReceiver.NOTIFICATION_ID);
        assertEquals("限時關卡(火之試煉)有新資訊唷!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap intent saved in the notice's PendingIntent must open MainActivity with the level
        // event flag set.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("openLevelEvent", false));
        ServerRule.await(() -> "[{\"levelListName\":\"火之試煉\"}]".equals(prefs.getString("levelEvent", "")));
        // The list must have been stored within the last minute, that is, by this run and not by
        // an earlier one.
        assertTrue(prefs.getLong("levelEventTime", 0) > System.currentTimeMillis() - 60000);
    }

    @Test
    public void unlockingTheScreenRunsTheLevelUpdateCheck() throws Exception {
        // A date long past still sets the flag, so the only thing this test shows is that the
        // broadcast reached the check.
        server.put("s3.amazonaws.com/bucket_tos/levelupdate", "{\"updateDate\":\"2020-01-01 00:00:00\",\"levelTitle\":\"火之試煉\"}");
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ServerRule.await(() -> prefs.getBoolean("secondLevelUpdate", false));
    }

    @Test
    public void levelUpdateServicePostsTheLevelNotice() throws Exception {
        Robolectric.buildService(LevelUpdateService.class, new Intent(app, LevelUpdateService.class))
                .create().startCommand(0, 1);
        ServerRule.await(() -> notices.getNotification(LevelUpdateService.NOTIFICATION_ID) != null);
        Notification n = notices.getNotification(LevelUpdateService.NOTIFICATION_ID);
        assertEquals("限時關卡有新資訊唷!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("openLevelEvent", false));
    }
}
