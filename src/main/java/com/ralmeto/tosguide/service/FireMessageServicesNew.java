/*
 * Receives Firebase Cloud Messaging pushes and turns their data payload into system notifications.
 * onMessageReceived picks one of three kinds from which payload keys are present: a new-version
 * notice, a promotion, or otherwise a level notice. It then initializes PreferenceUtil and
 * ApiManager with the application context and dispatches to the matching notify method. Version
 * and promo notices are posted at once under NOTIFICATION_ID, so each replaces the other. The
 * level notice is posted later by ImgurObserver, after ApiManager's picture request, under
 * TYPE_BIG_PICTURE.
 */
package com.ralmeto.tosguide.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralmeto.tosguide.MainActivity;
import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.manager.ApiManager;
import com.ralmeto.tosguide.utils.LogUtils;
import com.ralmeto.tosguide.utils.PreferenceUtil;
import com.ralmeto.tosguide.utils.PromoUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;

/**
 * <p/>
 * 收到Cloud Messageing的切入點
 */
public class FireMessageServicesNew extends FirebaseMessagingService
{
	/**
	 * Keys read from the message's data map; each notify method reads only the keys it needs.
	 */
	private final static String KEY_NOTIFY_TITLE = "notify_title";
	private final static String KEY_NOTIFY_CONTENT = "notify_content";
	private final static String KEY_NOTIFY_NAME_BIGIMG = "name_bigimg";

	private final static String KEY_NOTIFY_NEW_VERSION = "notify_new_version";

	private final static String KEY_NOTIFY_VERSION_NUMBER = "notify_new_version_number";

	private final static String KEY_NOTIFY_NEW_URL = "notify_new_url";

	private final static String KEY_PROMO_APP = "promo_packagename";

	private final static String KEY_PROMO_FORCE = "promo_force";

	private final static String KEY_TARGET_APP_NAME = "target_app_packagename";

	/**
	 * Internal kind codes stored in msgType; they are compared only inside onMessageReceived.
	 */
	private final static String TYPE_LEVEL = "00";

	private final static String TYPE_NEW_VERSION = "01";

	private final static String TYPE_PROMO = "02";
	
	public static final int NOTIFICATION_ID = 1;
	
	/**
	 * Used as the notification id for level notices, so a level notice never replaces a version or
	 * promo notice.
	 */
	public static final int TYPE_BIG_PICTURE = 5;

	/**
	 * Overwritten on every message; no other method reads it.
	 */
	private String msgType = null;


	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		super.onMessageReceived(remoteMessage);

		if (remoteMessage == null)
		{
			return;
		}

		Log.i( "log", "messageType " + remoteMessage.getMessageType() +",messageId:"+ remoteMessage.getMessageId());

		RemoteMessage.Notification noti = remoteMessage.getNotification();
		// Messages without a notification block are dropped, even though the shown text comes from
		// the data map.
		if (noti == null)
		{
			return;
		}

		Map<String, String> data = remoteMessage.getData();
		if (data == null)
		{
			return;
		}

		// Only key presence matters, and the version key wins. A payload carrying both
		// notify_new_version and promo_packagename becomes TYPE_NEW_VERSION.
		String newVersionStr = data.get(KEY_NOTIFY_NEW_VERSION);
		if (newVersionStr != null)
		{
			msgType = TYPE_NEW_VERSION;
		}
		else
		{
			String promoApp = data.get(KEY_PROMO_APP);
			if (promoApp != null)
			{
				msgType = TYPE_PROMO;
			}
			else
			{
				msgType = TYPE_LEVEL;
			}
		}

		Log.i( "log", "msgType:" + msgType + ",data:" + data);

		Context targetContext = getApplicationContext();
		if (targetContext == null)
		{
			return;
		}
		// Must run before the notify methods, which call PreferenceUtil.getBoolean and
		// ApiManager.getInstance.
		PreferenceUtil.init(targetContext);
		ApiManager.init(targetContext);

		if (TYPE_LEVEL.equals(msgType))
		{
			boolean showMsg = PreferenceUtil.getBoolean("notify_level", true);
			if (showMsg)
			{
				notifyShow(data);
			}
		}
		else if (TYPE_NEW_VERSION.equals(msgType))
		{
			boolean showNewMsg = PreferenceUtil.getBoolean("notify_version", true);
			if (showNewMsg)
			{
				notifyNewVersion(data);
			}
		}
		else if (TYPE_PROMO.equals(msgType))
		{
			// Promotions are not gated by any user preference.
			notifyPromo(data);
		}

	}

	private void notifyShow(Map<String, String> data)
	{

		String titleMsg = data.get(KEY_NOTIFY_TITLE);
		String msgBody = data.get(KEY_NOTIFY_CONTENT);

		Log.i( "log", "title:" + titleMsg + ",msg:" + msgBody);

		// Both title and content are required; if either is missing, nothing is shown and no
		// picture is requested.
		if (titleMsg == null || msgBody == null)
		{
			return;
		}

		// What type of message do we want to show up in the notification bar
		// 接下来所做的就是将Activity通过Intent来在通知栏发起通知，这一切从下面
		// 这行代码开始：
		// 设置通知的各种属性
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		mBuilder.setSmallIcon(R.drawable.icon_notify); // 小圖像

		// 設定large Icon
		Resources res = getResources();
		if (res != null)
		{
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(res,
					R.drawable.icon));
		}

		mBuilder.setContentTitle(titleMsg); // 可下拉出的標題
		mBuilder.setContentText(msgBody); // 內容

		mBuilder.setAutoCancel(true); // 可消除

		Log.d( "log", "contentIntent service:");
		// Tapping opens MainActivity with the openLevelEvent extra set to true.
		Intent resIntent = new Intent(this, MainActivity.class);
		resIntent.putExtra("openLevelEvent", true);

		mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, resIntent,
				0)); // 处理点击事件


		// This is null when the key is absent, and it is passed on unchecked.
		String bigImageName = data.get(KEY_NOTIFY_NAME_BIGIMG);


        // The level notification is posted from ImgurObserver: with the picture in onNext, or
        // without it in onError.
        ApiManager.getInstance().getImgurPic(new ImgurObserver(mBuilder,titleMsg,msgBody),bigImageName);

	}

	private void notifyNewVersion(Map<String, String> data)
	{
		String titleMsg = data.get(KEY_NOTIFY_NEW_VERSION);
		String versionNumber = data.get(KEY_NOTIFY_VERSION_NUMBER);
		try
		{
			// A missing or non-numeric version throws here, and the catch below drops the message;
			// for example, "abc" shows nothing.
			int newVersionNumber = Integer.valueOf(versionNumber);

			PackageInfo myInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);

			int myVerNumber = myInfo.versionCode;

			// A zero on either side is treated as unknown, so no notice is posted.
			if (titleMsg == null || newVersionNumber == 0 || myVerNumber == 0)
			{
				return;
			}

			// A notice is posted only for a newer build. With installed 12 and pushed 13 it shows;
			// with pushed 12 it does not.
			if (myVerNumber >= newVersionNumber)
			{
				return;
			}
		}
		catch (Exception e)
		{
			return;
		}

		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		mBuilder.setSmallIcon(R.drawable.icon_notify); // 小圖像

		// 設定large Icon
		Resources res = getResources();
		if (res != null)
		{
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(res,
					R.drawable.icon));
		}

		mBuilder.setContentTitle(titleMsg); // 可下拉出的標題
		// The title is the notify_new_version value itself, so the body is left empty.
		mBuilder.setContentText(""); // 內容

		mBuilder.setAutoCancel(true); // 可消除

		String newPlayUrl = data.get(KEY_NOTIFY_NEW_URL);
		// A missing address opens this app's own store page.
		if (newPlayUrl == null)
		{
			newPlayUrl = "market://details?id=" + getPackageName();
		}
		Intent resIntent = new Intent();
		resIntent.setData(Uri.parse(newPlayUrl));
		resIntent.setAction(Intent.ACTION_VIEW);

		mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, resIntent,
				0)); // 处理点击事件


		mNM.notify(NOTIFICATION_ID, mBuilder.build());
	}

	private void notifyPromo(Map<String, String> data)
	{
		String titleMsg = data.get(KEY_NOTIFY_TITLE);
		String forceStr = data.get(KEY_PROMO_FORCE);
		String msgBody = data.get(KEY_NOTIFY_CONTENT);

		// any force value shows the promotion regardless of installed apps
		boolean isForce = (forceStr != null);
		// target app
		String targetAppPkgName = data.get(KEY_TARGET_APP_NAME);
		// promo app
		String promoAppPkgName = data.get(KEY_PROMO_APP);
		String promoPlayUrl = "market://details?id=" + promoAppPkgName;

		// A forced promotion skips both install checks below.
		if (isForce)
		{
			showPromo(titleMsg, promoPlayUrl, msgBody);
		}
		else
		{
			PackageManager pm = getPackageManager();

			// Without force, the promotion shows only when the target app is installed and the
			// promoted app is not.
			boolean hasTargetApp = PromoUtils.haveThisApp(pm, targetAppPkgName);

			if (!hasTargetApp)
			{
				return;
			}

			boolean promoAppExist = PromoUtils.haveThisApp(pm, promoAppPkgName);

			if (promoAppExist)
			{
				return;
			}

			showPromo(titleMsg, promoPlayUrl, msgBody);

		}

	}

	private void showPromo(String titleMsg, String playUrl, String msgBody)
	{
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		mBuilder.setSmallIcon(R.drawable.icon_notify); // 小圖像

		// 設定large Icon
		Resources res = getResources();
		if (res != null)
		{
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(res,
					R.drawable.icon));
		}

		mBuilder.setContentTitle(titleMsg); // 可下拉出的標題
		// A null body becomes empty text, while the title is passed as received.
		if (msgBody == null)
		{
			msgBody = "";
		}
		mBuilder.setContentText(msgBody); // 內容

		mBuilder.setAutoCancel(true); // 可消除

		Intent resIntent = new Intent();
		resIntent.setData(Uri.parse(playUrl));
		resIntent.setAction(Intent.ACTION_VIEW);

		mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, resIntent,
				0)); // 处理点击事件


		mNM.notify(NOTIFICATION_ID, mBuilder.build());
	}


	/**
	 * Receives the result of the level notice's picture request and finishes the builder that
	 * notifyShow prepared. It posts from either onNext or onError.
	 */
	private class ImgurObserver implements Observer {
		private NotificationCompat.Builder mBuilder;
		/**
		 * This is resolved when notifyShow constructs the observer, not when the result arrives.
		 */
		private NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		private String title;
		private String msg;

		public ImgurObserver(NotificationCompat.Builder builder,String title,String msg) {
			this.mBuilder = builder;
			this.title = title;
			this.msg = msg;
		}


		@Override
		public void onSubscribe(Disposable d) {
			LogUtils.d(this,"onSubscribe");
		}

		@Override
		public void onNext(Object picture) {

			LogUtils.d(this,"onNext:%1$s",(picture instanceof Bitmap));
			Resources res = getResources();
			// The expanded view repeats the title and content as big title and summary, with the
			// app icon in place of the large icon.
			NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
			notiStyle.setBigContentTitle(title);
			notiStyle.setSummaryText(msg);
			notiStyle.bigLargeIcon(BitmapFactory.decodeResource(res,R.drawable.icon));
			notiStyle.bigPicture((Bitmap) picture);
			mBuilder.setStyle(notiStyle);
			// Each onNext posts under the same id, so any later value replaces the earlier level
			// notice.
			mNotificationManager.notify(TYPE_BIG_PICTURE, mBuilder.build());

		}

		@Override
		public void onError(Throwable e) {
			LogUtils.d(this,"onError:%1$s",e);
			// On failure, the notice is still posted with the plain title and text from
			// notifyShow, without a picture.
			mNotificationManager.notify(TYPE_BIG_PICTURE, mBuilder.build());
		}

		@Override
		public void onComplete() {
			// Posts nothing; posting happens only in onNext or onError.
			LogUtils.d(this,"onComplete");
		}
	}
}
