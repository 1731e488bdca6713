/*
 * Runs as an IntentService whose handler starts one more thread for each intent, and that thread
 * posts a fixed notification opening MainActivity with the openLevelEvent extra. Nothing is
 * fetched or checked, so every intent produces a notification. Because the id is 1, the same value
 * the receiver uses, each post replaces any earlier one from either class.
 */
package com.ralmeto.tosguide.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.core.app.NotificationCompat;

import com.google.analytics.tracking.android.Log;
import com.ralmeto.tosguide.MainActivity;
import com.ralmeto.tosguide.R;

public class LevelUpdateService extends IntentService {

	public final static int NOTIFICATION_ID = 1;

	public LevelUpdateService() {
		super("LevelUpdateService");

		Log.i("LevelUpdateService 測試中");
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("LevelUpdateService 測試中 thread");
        
        // onHandleIntent already runs on the service's worker thread; the extra thread lets it
        // return before the notification is posted.
        Thread t = new Thread(new LevelUpdateRunnable());
        t.start();
        
        Log.i("LevelUpdateService 測試中 thread end");
    }

	private class LevelUpdateRunnable implements Runnable {

		@Override
		public void run() {
			Log.i("通知測試中!!");

			String title = "神魔助手";
			String msg ="限時關卡有新資訊唷!";
			
			// The application context is used for the system service and the intent, not the
			// service instance.
			Context context = getApplicationContext();
			NotificationManager mNotificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);           
	        
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);            
            mBuilder.setSmallIcon(R.drawable.icon_notify);

            mBuilder.setContentTitle(title);
            
        	Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            mBuilder.setLargeIcon(iconBitmap);

            mBuilder.setContentText(msg);
            mBuilder.setAutoCancel(true);


    		Intent notifyIntent = new Intent(context, MainActivity.class);
    		notifyIntent.putExtra("openLevelEvent", true);
    		
    		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
    		    		
            mBuilder.setContentIntent(contentIntent);
            
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
	}
}
