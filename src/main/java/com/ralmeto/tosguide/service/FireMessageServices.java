/*
 * Turns incoming Firebase messages into notifications. onMessageReceived drops any message without
 * a notification payload, then classifies the data map: a new-version key makes it a version
 * message, otherwise a promo package key makes it a promo, and otherwise it is a level notice.
 * Level and version notices are shown only when the matching saved preference is on, while promos
 * are checked against the installed apps instead. All three builders post under NOTIFICATION_ID,
 * so a newer notification replaces the one already shown.
 */
package com.ralmeto.tosguide.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.utils.PreferenceUtil;
import com.ralmeto.tosguide.utils.PromoUtils;

import java.util.Map;

/**
 * Firebase Service
 */
public class FireMessageServices extends FirebaseMessagingService {
    private static final String KEY_NOTIFY_TITLE = "notify_title";
    private static final String KEY_NOTIFY_CONTENT = "notify_content";
    private static final String KEY_NOTIFY_NEW_VERSION = "notify_new_version";
    private static final String KEY_NOTIFY_NEW_URL = "notify_new_url";
    private static final String KEY_NOTIFY_VERSION_NUMBER = "notify_new_version_number";
    private static final String KEY_PROMO_APP = "promo_packagename";
    private static final String KEY_PROMO_FORCE = "promo_force";
    private static final String KEY_TARGET_APP_NAME = "target_app_packagename";

    /**
     * Every notification this class posts uses this ID, so each new one replaces the previous one
     * instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;


    private static final String TYPE_LEVEL = "00";
    private static final String TYPE_NEW_VERSION = "01";
    private static final String TYPE_PROMO = "02";

    /**
     * Held as a field, but it is set afresh for every message and read only within that same call.
     */
    private String msgType = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if(remoteMessage==null) return;
        Log.i("log", "messageType "+remoteMessage.getMessageType() + ",messageId:"+remoteMessage.getMessageId());

        RemoteMessage.Notification n = remoteMessage.getNotification();
        // The data map is read only after a notification payload is found, so data-only messages
        // produce nothing.
        if(n==null) return;
        Map<String,String> data = remoteMessage.getData();
        if(data==null) return;

        String msgVersion = data.get(KEY_NOTIFY_NEW_VERSION);
        String msgPromo = data.get(KEY_PROMO_APP);
        // The checks run in order, so a message carrying both keys is treated as a version
        // message.
        if(msgVersion !=null){
            msgType = TYPE_NEW_VERSION;
        }else if(msgPromo !=null){
            msgType = TYPE_PROMO;
        }else{
            msgType = TYPE_LEVEL;
        }
        Log.i("log", "msgType:"+msgType + ",data:"+data);

        // 是否能夠顯示
        Context context = getApplicationContext();
        if(context==null) return;
        // PreferenceUtil is initialised with the application context before its flags are read.
        PreferenceUtil.init(context);

        if(TYPE_LEVEL.equals(msgType)){
            boolean canShowNotification = PreferenceUtil.getBoolean("notify_level");
            if(canShowNotification) {
                notifyShow(data);
            }
        }else if(TYPE_NEW_VERSION.equals(msgType)) {
            boolean canShowNotification = PreferenceUtil.getBoolean("notify_version");
            if(canShowNotification) {
                notifyNewVersion(data);
            }
        }else if(TYPE_PROMO.equals(msgType)){
            // Promos skip the preference check; notifyPromo decides based on the installed apps.
            notifyPromo(data);
        }
    }

    private void notifyShow(Map<String,String> data){

        String msgTitle, msgContent;
        msgTitle = data.get(KEY_NOTIFY_TITLE);
        msgContent = data.get(KEY_NOTIFY_CONTENT);
        Log.i("log", "title:"+msgTitle + ",msg:"+msgContent);
        // Both the title and the content are required; if either is missing, nothing is posted.
        if(msgTitle==null || msgContent==null) return;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.icon_notify);
        Resources r = getResources();
        if(r!=null) builder.setLargeIcon(BitmapFactory.decodeResource(r, R.drawable.icon));
        builder.setContentTitle(msgTitle);
        builder.setContentText(msgContent);
        builder.setAutoCancel(true);
        // Tapping the notice starts FloatingWidgetService rather than opening an activity.
        Intent intent = new Intent(this, FloatingWidgetService.class);
        PendingIntent contentIntent = PendingIntent.getService(this, 0, intent, 0);
        Log.d("log", "contentIntent service:");
        builder.setContentIntent(contentIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private void notifyNewVersion(Map<String,String> data){

        String msgTitle, strNewVersion;
        // The value under the version key doubles as the notification title.
        msgTitle = data.get(KEY_NOTIFY_NEW_VERSION);
        strNewVersion = data.get(KEY_NOTIFY_VERSION_NUMBER);
        int intVersionNumber=0, newVersion=0;
        try{
            // A missing or non-numeric version number throws here, as does a failed package
            // lookup, and the catch ends the method without posting anything.
            newVersion = Integer.valueOf(strNewVersion);
            intVersionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // Zero stands for a value that was never set, so such messages are dropped. Example:
            // installed 12 with 13 announced shows the notice; installed 13 or higher returns.
            if(msgTitle==null || newVersion==0 || intVersionNumber==0) return;
            if(intVersionNumber >= newVersion) return;
        }catch(Exception e){
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.icon_notify);
        Resources r = getResources();
        if(r!=null) builder.setLargeIcon(BitmapFactory.decodeResource(r, R.drawable.icon));
        builder.setContentTitle(msgTitle);
        builder.setContentText("");
        builder.setAutoCancel(true);
        String intentURI = data.get(KEY_NOTIFY_NEW_URL);
        // A missing address opens this app's own store page.
        if(intentURI==null) intentURI = "market://details?id="+getPackageName();
        Intent intent = new Intent();
        intent.setData(Uri.parse(intentURI));
        intent.setAction(Intent.ACTION_VIEW);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        builder.setContentIntent(contentIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private void notifyPromo(Map<String,String> data){

        String msgTitle, strForce, strContent;
        msgTitle = data.get(KEY_NOTIFY_TITLE);
        strForce = data.get(KEY_PROMO_FORCE);
        strContent = data.get(KEY_NOTIFY_CONTENT);
        // Any value under the force key, even "false", counts as forced.
        boolean isForce = strForce!=null;
        String targetAPPName = data.get(KEY_TARGET_APP_NAME);
        String promoAppPackageName = data.get(KEY_PROMO_APP);
        // The promo type is chosen only when this key is present, so the id part is not null here.
        String strMarketUrl = "market://details?id="+promoAppPackageName;
        // Forced promos skip the installed-app checks and are always shown.
        if(isForce){
            showPromo(msgTitle,strMarketUrl,strContent);
        }else{
            PackageManager pm = getPackageManager();
            // Otherwise the notice is shown only if the target app is installed and the promoted
            // app is not.
            boolean isTargetThisAppExist = PromoUtils.haveThisApp(pm, targetAPPName);
            if(!isTargetThisAppExist) return;
            boolean isPromoThisAppExist = PromoUtils.haveThisApp(pm, promoAppPackageName);
            if(!isPromoThisAppExist) showPromo(msgTitle,strMarketUrl,strContent);
        }
    }

    private void showPromo(String msgTitle, String intentURI, String strContent){
        // A null body becomes an empty string; the title is passed through as given.
        if(strContent==null) strContent="";
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.icon_notify);
        Resources r = getResources();
        if(r!=null) builder.setLargeIcon(BitmapFactory.decodeResource(r, R.drawable.icon));
        builder.setContentTitle(msgTitle);
        builder.setContentText(strContent);
        builder.setAutoCancel(true);
        Intent intent = new Intent();
        intent.setData(Uri.parse(intentURI));
        intent.setAction(Intent.ACTION_VIEW);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        builder.setContentIntent(contentIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
