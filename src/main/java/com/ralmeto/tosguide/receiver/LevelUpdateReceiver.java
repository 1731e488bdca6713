/*
 * Reacts to any broadcast by starting a worker thread that, when a network is active, downloads a
 * JSON object from a fixed URL and compares its updateDate with the time stored under
 * levelEventTime. Newer data takes two runs to surface: the first run only calls saveBoolean on
 * the secondLevelUpdate key, and a later run that reads that key as true starts a second fetch
 * into the levelEvent preference, stores the current time and posts a notification opening
 * MainActivity. Any failure ends in a single log line.
 */
package com.ralmeto.tosguide.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.ralmeto.tosguide.MainActivity;
import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.utils.HttpUtils;
import com.ralmeto.tosguide.utils.NetworkUtils;
import com.ralmeto.tosguide.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class LevelUpdateReceiver extends BroadcastReceiver {

	private static final String JSON_KEY_LEVEL_TITLE = "levelTitle";
	private static final String JSON_KEY_LEVEL_UPDATE_TIME = "updateDate";
	/**
	 * Posting again with the same id replaces the earlier notification rather than adding a second
	 * one.
	 */
	public static final int NOTIFICATION_ID = 1;

	/**
	 * Network I/O is not allowed on the main thread, so the work runs on a new thread; onReceive
	 * returns at once and nothing waits for that thread.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {		
		Thread t = new Thread(new LevelUpdateRunnable(context));
		t.start();
	}

	private class LevelUpdateRunnable implements Runnable {

		private final Context context;

		public LevelUpdateRunnable(Context context) {
			super();
			this.context = context;
		}

		@Override
		public void run() {		
			
			try {
				
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);		
			NetworkInfo info = cm.getActiveNetworkInfo();
			NetworkUtils.getInstance().init(info);
			boolean isNetworkEnable = NetworkUtils.getInstance().isNetworkEnable();
			if(isNetworkEnable) {				
				PreferenceUtil.init(context);
				String levelUpdateData = HttpUtils.getData("http://s3.amazonaws.com/bucket_tos/levelupdate");		
				JSONObject updateDataObj = HttpUtils.getJSONObject(levelUpdateData);
				
				// 檢查資料是否是新的 ?
				boolean haveNewData = haveNewData(updateDataObj);
				
				if ( haveNewData ) {
					boolean secondLevelUpdate = PreferenceUtil.getBoolean("secondLevelUpdate");
					// The first run that sees new data posts nothing and leaves levelEventTime
					// unchanged, so the next run still finds the same data new and takes the else
					// branch.
					if(!secondLevelUpdate) {
						// 這次為新資料開關關閉
						PreferenceUtil.saveBoolean("secondLevelUpdate");
					} else {
						// 顯示新資料通知
						loadEventDataFromServer();			
						// This stores the device's current time, not the server's updateDate, so a
						// later server update counts only if its parsed time is after this moment.
						PreferenceUtil.saveLong("levelEventTime", new Date().getTime());		
						
						// getString throws if levelTitle is missing. levelEventTime has already
						// been saved by then, so no notification appears and the data no longer
						// counts as new.
						String levelName = updateDataObj.getString(JSON_KEY_LEVEL_TITLE);
						
						// show notification
						notifyShow(levelName);
					}
				} 				
			}
			
			} catch (Exception ex ){
				// Parse, JSON and network errors from every step above land here and are only
				// logged; the run ends without a retry.
				Log.i("log", "levelUpdateReceiver error:" + ex.getMessage());
			}					
		}

		/**
		 * 檢查資料是否為新的?
		 * @param updateDataObj
		 * @return
		 * @throws Exception
		 */
		private boolean haveNewData(JSONObject updateDataObj) throws Exception {
			// The check is strict: a stored time equal to the parsed server millis gives false,
			// and so does any later stored time.
			boolean haveNewData = false;
			
			String serverUpdateTimeStr = updateDataObj.getString(JSON_KEY_LEVEL_UPDATE_TIME);
			
			// The text is parsed in the device's default time zone and turned into epoch millis.
			// Text that does not match the pattern throws ParseException, which run() logs.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date updateDate = sdf.parse(serverUpdateTimeStr);
			long serverUpdatetime = updateDate.getTime();			
			long localUpdateTime = PreferenceUtil.getLong("levelEventTime");
			
			if(serverUpdatetime > localUpdateTime) {
				haveNewData = true;
			}
			
			return haveNewData;
		}

		/**
		 * 限時關卡有NEW資料通知
		 * @param levelName
		 */
		private void notifyShow(String levelName) {

	
			String title = "神魔助手";
			String msg = String.format("限時關卡(%1$s)有新資訊唷!", levelName);
			
			NotificationManager mNotificationManager = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setSmallIcon(R.drawable.icon_notify);
			Resources res = context.getResources();
			if (res != null) {
				Bitmap iconBitmap = BitmapFactory.decodeResource(res,
						R.drawable.icon);
				mBuilder.setLargeIcon(iconBitmap);
			}
			mBuilder.setContentTitle(title);
			mBuilder.setContentText(msg);
			mBuilder.setAutoCancel(true);

			Intent notifyIntent = new Intent(context, MainActivity.class);
			notifyIntent.putExtra("openLevelEvent", true);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notifyIntent, 0);

			mBuilder.setContentIntent(contentIntent);

			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());			
		}

		/**
		 * Starts its own thread and returns immediately, so the notification can be posted before
		 * levelEvent is saved; the string from getData is stored as it is.
		 */
		private void loadEventDataFromServer() {			
			
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
										
					final String EVENT_QUERY_NAME = "levelEventQuery";
					String url = String.format("http://www.levels.example:9000/%1$s", EVENT_QUERY_NAME);
					String data = HttpUtils.getData(url);
					
					PreferenceUtil.saveString("levelEvent", data);
				}				
			});
			t.start();
		}
	}
}
