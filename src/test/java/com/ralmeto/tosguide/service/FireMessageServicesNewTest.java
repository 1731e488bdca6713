/*
 * Checks the push-message service by building a RemoteMessage from a Bundle and calling
 * onMessageReceived directly, then reading the notifications posted through Robolectric's
 * notification shadow. The data keys choose the kind of notice: a level notice with a big picture
 * fetched from the test server, a new-version notice, or a promotion. Preferences and the
 * installed version can suppress a notice. The picture is fetched off the test thread, so that
 * notice is polled for with ServerRule.await, while the other notices are posted before receive
 * returns.
 */
package com.ralmeto.tosguide.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.ralmeto.tosguide.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Push messages as the messaging library hands them to the registered service. */
@RunWith(RobolectricTestRunner.class)
public class FireMessageServicesNewTest {
    @Rule
    public ServerRule server = new ServerRule();

    private Context app;
    private ShadowNotificationManager notices;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a fresh install: notify_level and notify_version are unset
        notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void levelNoticeShowsTheFetchedPictureAndOpensTheLevelEvents() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x20 image lets the test check that this exact picture reaches the notification.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // The message carries only the name "pic1". The service builds this address from that
        // name.
        server.put("pic.example/pic1.jpg", png.toByteArray());

        receive(true, "notify_title", "新關卡", "notify_content", "火之試煉開放", "name_bigimg", "pic1");

        ServerRule.await(() -> notices.getNotification(FireMessageServicesNew.TYPE_BIG_PICTURE) != null);
        Notification n = notices.getNotification(FireMessageServicesNew.TYPE_BIG_PICTURE);
        assertEquals("新關卡", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("火之試煉開放", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(40, picture.getWidth());
        assertEquals(20, picture.getHeight());
        // The notification holds a PendingIntent. The shadow returns the Intent it wraps.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("openLevelEvent", false));
    }

    @Test
    public void newVersionNoticeOpensTheStorePage() {
        // Version 2 is newer than the installed versionCode 1, so the notice is shown.
        receive(true, "notify_new_version", "新版本 2.0", "notify_new_version_number", "2",
                "notify_new_url", "market://details?id=com.ralmeto.tosguide");

        // No await is needed because this notice is posted before receive returns.
        Notification n = notices.getNotification(FireMessageServicesNew.NOTIFICATION_ID);
        assertEquals("新版本 2.0", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("market://details?id=com.ralmeto.tosguide", tap.getDataString());
    }

    @Test
    public void noticesShowWithoutTheirPictureOrAddress() throws Exception {
        // the picture is not on the server
        receive(true, "notify_title", "新關卡", "notify_content", "火之試煉開放", "name_bigimg", "pic2");
        ServerRule.await(() -> notices.getNotification(FireMessageServicesNew.TYPE_BIG_PICTURE) != null);
        assertEquals("新關卡", notices.getNotification(FireMessageServicesNew.TYPE_BIG_PICTURE)
                .extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Without notify_new_url, the tap opens the store page of this app's own package.
        receive(true, "notify_new_version", "新版本 2.0", "notify_new_version_number", "2");
        Notification n = notices.getNotification(FireMessageServicesNew.NOTIFICATION_ID);
        assertEquals("market://details?id=com.ralmeto.tosguide",
                shadowOf(n.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void promoNoticeOpensThePromotedAppsStorePage() {
        // promo_force "1" shows the promotion without checking whether any target app is
        // installed.
        receive(true, "promo_packagename", "com.example.other", "promo_force", "1",
                "notify_title", "好遊戲", "notify_content", "快來玩");

        Notification n = notices.getNotification(FireMessageServicesNew.NOTIFICATION_ID);
        assertEquals("好遊戲", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("快來玩", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("market://details?id=com.example.other",
                shadowOf(n.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void noticeKindFollowsTheDataKeysAndPreferences() {
        // the version key wins over the promo key
        receive(true, "notify_new_version", "新版本", "notify_new_version_number", "2", "notify_new_url",
                "market://details?id=com.ralmeto.tosguide", "promo_packagename", "com.example.other", "promo_force", "1");
        // Clearing all notices here means the final count covers only the four messages that
        // follow.
        assertEquals("新版本", notices.getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // no newer version than the installed one (versionCode 1)
        receive(true, "notify_new_version", "舊版本", "notify_new_version_number", "1", "notify_new_url", "market://x");
        // a promo, not forced, whose target app is not installed
        receive(true, "promo_packagename", "com.example.other", "target_app_packagename", "com.example.target",
                "notify_title", "好遊戲");
        // a message without a notification payload
        receive(false, "promo_packagename", "com.example.other", "promo_force", "1", "notify_title", "好遊戲");
        // version notices switched off
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notify_version", false).commit();
        receive(true, "notify_new_version", "新版本", "notify_new_version_number", "2", "notify_new_url", "market://x");
        // None of the four messages posts a notice: the version is not newer, the promotion is not
        // forced and its target is missing, there is no notification payload, and version notices
        // are switched off.
        assertEquals(0, notices.size());
    }

    private void receive(boolean withNotification, String... keysAndValues) {
        Bundle bundle = new Bundle();
        if (withNotification) {
            // These two keys give the message a notification payload. The withNotification=false
            // case leaves them out to test a message without one.
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", "title");
        }
        // Each key is followed by its value. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        // A new service is created for each message and its onCreate runs before the message is
        // delivered.
        FireMessageServicesNew service = Robolectric.buildService(FireMessageServicesNew.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
    }
}
