/*
 * Runs as an unbound, sticky service that owns a daemon Timer, which schedules CardCheckTask at
 * once and then hourly and is cancelled when the service is destroyed. Its image helpers walk a
 * list of cards and build a jpg path for each card's icon and image in their storage folders. They
 * start a DownloadFileTask for each file that is missing, unless a bundled resource with that name
 * exists.
 */
package com.ralmeto.tosguide.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralmeto.tosguide.bean.Card;
import com.ralmeto.tosguide.task.DownloadFileTask;
import com.ralmeto.tosguide.utils.CommonUtils;
import com.ralmeto.tosguide.utils.LogUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CardCheckService extends Service {
    private static final String TAG="CardCheckService";
    private Timer timer;

    public CardCheckService(){
    }

    @Override
    public void onCreate(){
        super.onCreate();
        timer=new Timer(true);
        // A delay of 0 runs the task at once; the period of 3600 * 1000 ms is one hour.
        timer.schedule(new CardCheckTask(), 0, 3600 * 1000);
    }
    @Override
    public void onDestroy(){
        // Cancelling stops the timer's thread; without it the task would keep firing after the
        // service is gone.
        timer.cancel();
        super.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent){
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flag, int startId){
        // START_STICKY asks the system to recreate the service if its process is killed.
        return Service.START_STICKY;
    }

    private void imageLoadFlow(List<Card> cards)
    {
        try {
            String pathFolderIcon = CommonUtils.getPathSDFolderIcon();
            String pathFolderImg = CommonUtils.getPathSDFolderImg();
            for (Card card : cards) {
                LogUtils.d(this, "確認下載:%1$s", card.getNumber());
                checkDownloadImgFlow(card, pathFolderIcon, card.getIconURL(), true);
                checkDownloadImgFlow(card, pathFolderImg, card.getImgURL(), false);
            }
        }catch(Exception e){
            LogUtils.d(this, "圖檔下載錯誤:%1$s", e);
        }
    }

    private void checkDownloadImgFlow(Card card, String path, String strUrl, boolean isICON){
        try{
            String strImageId = card.getImageId();
            String ImageName = isICON?card.getIconName():strImageId;
            ImageName = ImageName.replace(".jpg", "");
            if(CommonUtils.name2ResId(ImageName) != 0) return;
            // The path is plain concatenation, so the folder path must already end with a
            // separator. For example, folder "icons/" and name icon_0001 give
            // "icons/icon_0001.jpg".
            String fileName = String.format("%1$s%2$s.%3$s", path, ImageName, "jpg");
            boolean isFileExist = CommonUtils.isFileInSDCard(fileName);
            // This one name is always treated as missing, so it is downloaded on every check.
            if(ImageName.equals("icon_0545")) isFileExist=false;
            if(!isFileExist){
                LogUtils.d(this, "%1$s 圖不存在sd folder中,下載吧! %2$s", ImageName, fileName);
                new DownloadFileTask(null,isICON, 26).execute(strUrl, fileName);
            }
        }catch(Exception e){
            LogUtils.d(this, "取得card %1$s 時發生錯誤 ex:%2$s", card.getDisplayName(), Log.getStackTraceString(e));
        }
    }

    private class CardCheckTask extends TimerTask{
        @Override
        public void run(){
        }
    }
}
