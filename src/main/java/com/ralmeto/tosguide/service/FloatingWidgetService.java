/*
 * Runs a floating overlay window, added through WindowManager, with a draggable icon that opens a
 * panel of level events and their details, plus an exit dialog that can hold an ad. onCreate
 * builds the overlay, wires listeners, loads level data and prepares the ad in that order, because
 * each later step reads views that setView looks up. Level data comes either from a cached JSON
 * string in preferences or from a background HTTP request. Both paths store the array in
 * levelEventAry and send message 1 to WidgetHandler, which rebuilds the RecyclerView adapter. Two
 * separate fields drive the UI: state decides whether the icon can be dragged, and stateLevel
 * decides what the level button does next.
 */
package com.ralmeto.tosguide.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.adapter.LevelEventRecycleAdapter;
import com.ralmeto.tosguide.bean.LevelSummary;
import com.ralmeto.tosguide.db.CardDBHelper;
import com.ralmeto.tosguide.utils.CommonUtils;
import com.ralmeto.tosguide.utils.HttpUtils;
import com.ralmeto.tosguide.utils.LogUtils;
import com.ralmeto.tosguide.utils.NetworkUtils;
import com.ralmeto.tosguide.utils.PreferenceUtil;
import com.ralmeto.tosguide.view.WidgetLevelEventContent;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class FloatingWidgetService extends Service {

    /**
     * These are the steps of the level button cycle. Their values 100 and 101 overlap the move
     * states below, but the two sets live in separate fields and are never compared with each
     * other.
     */
    private static final int STATE_LEVEL_LIST_SHOW = 100;
    private static final int STATE_LEVEL_LIST_HIDE = 101;
    private static final int STATE_LEVEL_DETAIL_SHOW = 102;
    private static final int STATE_LEVEL_DETAIL_HIDE = 103;

    private WindowManager wmMng;
    private View widget;
    private WidgetHandler handler;
    /**
     * Starts hidden, so the first press of the level button shows the list.
     */
    private int stateLevel = STATE_LEVEL_LIST_HIDE;
    private LinearLayout functionView;
    /**
     * Written by loadLevelData or by the loader thread, and read by WidgetHandler when message 1
     * arrives. It stays null until a load succeeds, and until then the handler returns early.
     */
    private JSONArray levelEventAry;
    private View levelParentView;
    private ImageView levelBtnView;
    private ImageView closeBtnView;
    private WidgetLevelEventContent widgetLevelEventContent;
    /**
     * Holds STATE_MOVE_OPEN while the icon can be dragged, and STATE_MOVE_STOP while the function
     * panel is open.
     */
    private int state;
    private CardDBHelper dbHelper;
    /**
     * Kept as a field so hideFunction can read the last dragged position back from it.
     */
    private WidgetTouchListener touchListener;

    private static final int STATE_MOVE_OPEN = 100;
    private static final int STATE_MOVE_STOP = 101;
    private AdView backAdView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            wmMng = (WindowManager) getSystemService(WINDOW_SERVICE);
            LogUtils.d(this, "create widget!");

            // The order matters: setView adds the overlay and finds the views and handler that
            // setEvent, loadLevelData and loadAd all use.
            initTool();
            setView();
            setEvent();
            loadLevelData();
            loadAd();
        } catch (WindowManager.BadTokenException e) {
            LogUtils.d(this, "BadTokenException exception:%1$s", e);
        } catch (SecurityException e) {
            LogUtils.d(this, "SecurityException exception:%1$s", e);
        }
    }

    private void initTool() {
        String packageName = getPackageName();
        new CommonUtils().init(getApplicationContext().getResources(), packageName,
                ".tosguide", "icon_img", "bigimg");
    }

    private void setView() {
        state = STATE_MOVE_OPEN;
        // The no-argument Handler binds to the looper of the thread that creates it. onCreate runs
        // on the main thread, so messages sent from the loader thread are handled on the UI
        // thread.
        handler = new WidgetHandler();
        Context context = getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        widget = inflater.inflate(R.layout.floating_widget, null);
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath and lets touches outside the
        // widget pass through to it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                PixelFormat.TRANSLUCENT
        );
        params.x = 0;
        params.y = 0;
        // Top-left gravity makes x and y offsets from the screen's top-left corner, which the drag
        // math and showFunction's reset to 0,0 both depend on.
        params.gravity = Gravity.TOP | Gravity.LEFT;

        wmMng.addView(widget, params);

        functionView = widget.findViewById(R.id.ll_widget_function);
        levelBtnView = widget.findViewById(R.id.iv_widget_level);
        closeBtnView = widget.findViewById(R.id.iv_widget_close);
        levelParentView = widget.findViewById(R.id.rl_widget_level_event);

        dbHelper = CardDBHelper.getInstance(this);

        View levelDetailLayout = widget.findViewById(R.id.rl_widget_level_event_detail);
        // The detail content gets the handler, so it can post messages that WidgetHandler handles.
        widgetLevelEventContent = new WidgetLevelEventContent(context, dbHelper,
                levelDetailLayout, handler);

        RecyclerView rcEventLevel = levelParentView.findViewById(R.id.rc_event_level);

        // App removed ads.
        if (PreferenceUtil.getBoolean("remove_ads") == true) {
            return;
        }

        // Create an ad.
        AdView adView = new AdView(context);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad.
        adView.loadAd(adRequest);
    }

    private void setEvent() {
        if (widget == null) {
            return;
        }
        View iconView = widget.findViewById(R.id.iv_widget_icon);
        WidgetClickListener widgetClickListener = new WidgetClickListener();

        touchListener = new WidgetTouchListener();
        // The icon has both a touch and a click listener. onTouch always returns false, so the
        // view's own click detection still runs after it.
        iconView.setOnTouchListener(touchListener);
        iconView.setOnClickListener(widgetClickListener);
        levelBtnView.setOnClickListener(widgetClickListener);
        closeBtnView.setOnClickListener(widgetClickListener);

        // These are the two exit-dialog buttons and the forced-refresh button.
        widget.findViewById(R.id.btn_ad_cancel).setOnClickListener(widgetClickListener);
        widget.findViewById(R.id.btn_ad_ok).setOnClickListener(widgetClickListener);
        widget.findViewById(R.id.fat_refresh_level).setOnClickListener(widgetClickListener);
    }

    //define how to hand event
    private class WidgetTouchListener implements View.OnTouchListener {
        private WindowManager.LayoutParams params;

        /**
         * x and y hold the window position at the press, touchX and touchY the raw finger position
         * at the press, and lastX and lastY the last position written during a move.
         */
        private double x;
        private double y;
        private double touchX;
        private double touchY;
        private double lastX;
        private double lastY;

        public WidgetTouchListener() {
            params = (WindowManager.LayoutParams) widget.getLayoutParams();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // While the panel is open, moves are ignored, and the click on the icon still goes
            // through so the panel can be closed.
            if (state == STATE_MOVE_STOP) {
                return false;
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN://按下
                    x = params.x;
                    y = params.y;
                    //按下時的x, y座標
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE://移動

                    // For example, a window at x=100 pressed at rawX=300 and dragged to rawX=350
                    // moves to x=150.
                    params.x = (int) (x + (event.getRawX() - touchX));
                    params.y = (int) (y + (event.getRawY() - touchY));
                    // These are updated only on moves, so if the icon was never dragged,
                    // hideFunction restores the window to 0,0.
                    lastX = params.x;
                    lastY = params.y;
                    wmMng.updateViewLayout(widget, params);
                    break;
                case MotionEvent.ACTION_UP:
                    // A release after a drag ends the press as cancelled, so it is not a click.
                    if (Math.hypot(event.getRawX() - touchX, event.getRawY() - touchY)
                            > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    break;
            }
            // Returning false passes the event on to the view, which then sees the ACTION_CANCEL
            // set above.
            return false;
        }

        public double getLastX() {
            return lastX;
        }

        public double getLastY() {
            return lastY;
        }
    }

    private class WidgetClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_widget_icon:
                    // Closing the panel also resets stateLevel and deselects the level button, so
                    // the next opening starts from a hidden list.
                    if (functionView.getVisibility() == View.VISIBLE) {
                        hideFunction();
                        stateLevel = STATE_LEVEL_LIST_HIDE;
                        levelBtnView.setSelected(false);
                    } else
                        showFunction();
                    break;
                case R.id.iv_widget_level:
                    LogUtils.d(this, "stateLevel:%1$s", stateLevel);
                    // The button is marked selected exactly when the transition below shows
                    // something.
                    if(stateLevel == STATE_LEVEL_LIST_SHOW){
                        view.setSelected(false);
                    }else if(stateLevel == STATE_LEVEL_LIST_HIDE){
                        view.setSelected(true);
                    }else if(stateLevel == STATE_LEVEL_DETAIL_SHOW){
                        view.setSelected(false);
                    }else if(stateLevel == STATE_LEVEL_DETAIL_HIDE){
                        view.setSelected(true);
                    }
                    // The list alternates between LIST_HIDE and LIST_SHOW. After an item click,
                    // DETAIL_SHOW goes to DETAIL_HIDE, which hides both list and detail, and
                    // DETAIL_HIDE returns to DETAIL_SHOW with only the detail visible.
                    if (stateLevel == STATE_LEVEL_LIST_HIDE) {
                        showLevelList();
                        stateLevel = STATE_LEVEL_LIST_SHOW;
                    } else if (stateLevel == STATE_LEVEL_LIST_SHOW) {
                        hideLevelList();
                        stateLevel = STATE_LEVEL_LIST_HIDE;
                    } else if(stateLevel == STATE_LEVEL_DETAIL_SHOW){
                        hideLevelList();
                        hideLevelDetail();
                        stateLevel = STATE_LEVEL_DETAIL_HIDE;
                    }else if(stateLevel == STATE_LEVEL_DETAIL_HIDE){
                        showLevelDetail();
                        stateLevel = STATE_LEVEL_DETAIL_SHOW;
                    }
                    break;
                case R.id.iv_widget_close:
                    closeFlow();
                    break;
                case R.id.btn_ad_cancel:
                    // Cancel only hides the exit dialog and leaves the widget running.
                    View adview = widget.findViewById(R.id.rl_backdialog_ad);
                    adview.setVisibility(View.GONE);
                    break;
                case R.id.btn_ad_ok:
                    // Setting widget to null makes onDestroy skip a second removeView after
                    // stopSelf.
                    if (widget != null) {
                        wmMng.removeView(widget);
                        widget = null;
                        stopSelf();
                    }
                    break;
                case R.id.fat_refresh_level:
                    LogUtils.d(this, "強制refresh level");
                    // Reloads right away, skipping the 30-minute check in loadLevelData.
                    loadEventDataFromServer();
                    break;
            }
        }

        /**
         * Undoes showFunction: it re-enables dragging, hides the list, detail, panel and dialog,
         * and returns the window to its last dragged spot at content width.
         */
        private void hideFunction() {
            state = STATE_MOVE_OPEN;
            hideLevelList();
            widgetLevelEventContent.hideLevel();
            functionView.setVisibility(View.GONE);
            widget.findViewById(R.id.rl_backdialog_ad).setVisibility(View.GONE);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) widget.getLayoutParams();
            params.x = (int) touchListener.getLastX();
            params.y = (int) touchListener.getLastY();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmMng.updateViewLayout(widget, params);
        }

        private void showLevelDetail(){
            widgetLevelEventContent.showLevelUI();
        }

        private void hideLevelDetail(){
            widgetLevelEventContent.hideLevel();
        }

        /**
         * Closes the innermost layer first: the detail if it is visible, otherwise the list.
         */
        private void backFlow() {
            if (widgetLevelEventContent.isVisible()) {
                widgetLevelEventContent.hideLevel();
            } else if (levelParentView.getVisibility() == View.VISIBLE) {
                hideLevelList();
                levelBtnView.setSelected(false);
            }
        }

        /**
         * Each press of the close button flips the exit dialog between shown and hidden.
         */
        private void closeFlow() {
            //Show ad dialog
            View adLayout = widget.findViewById(R.id.rl_backdialog_ad);
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            } else {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public class WidgetHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 2 shows the list and marks it shown, so the level button's next press
                // hides it.
                case 2://show level event
                    stateLevel = STATE_LEVEL_LIST_SHOW;
                    showLevelList();
                    break;
                case 1://update level event
                    LogUtils.d(this, "update level event");
                    Context context = getApplicationContext();

                    // Until any data has loaded, an update message leaves the current list as it
                    // is.
                    if (levelEventAry == null) {
                        return;
                    }
                    List<LevelSummary> levelSummary = LevelEventRecycleAdapter.parserLevelEvent(levelEventAry);
                    // The loader thread can still deliver this message after the exit button has
                    // removed the overlay.
                    if (widget == null) {
                        return;
                    }
                    if (widget.findViewById(R.id.rc_event_level) == null) {
                        return;
                    }
                    RecyclerView rcEventLevel = widget.findViewById(R.id.rc_event_level);

                    // A new adapter replaces the old one on each update. The click listener gets
                    // the same list, so the positions it receives index that list.
                    LevelEventRecycleAdapter reAdapter = new LevelEventRecycleAdapter(context,
                            levelSummary, dbHelper);
                    rcEventLevel.setAdapter(reAdapter);
                    rcEventLevel.setLayoutManager(new LinearLayoutManager(context));
                    reAdapter.setOnItemClickListener(new LevelEventItemClickListener(levelSummary));
                    //每次重新載入內容, 紀錄時間
                    PreferenceUtil.saveLong("levelEventTime", new Date().getTime());
                    break;
            }
        }
    }

    private class LevelEventItemClickListener implements LevelEventRecycleAdapter.OnRecyclerViewItemClickListener {
        private final List<LevelSummary> levelSummary;

        public LevelEventItemClickListener(List<LevelSummary> levelSummary){
            this.levelSummary = levelSummary;
        }

        @Override
        public void onItemClick(View view, int position) {
            // Marking the detail as shown makes the next level button press hide both the list and
            // the detail.
            stateLevel = STATE_LEVEL_DETAIL_SHOW;
            LevelSummary levelSumm = levelSummary.get(position);
            widgetLevelEventContent.showLevel(levelSumm);
        }
    }

    private void loadLevelData() {
        long lastLoadTime = PreferenceUtil.getLong("levelEventTime");
        long time = (new Date().getTime() - lastLoadTime);
        // 1000*60*30 is 1,800,000 ms. If the last load was 20 minutes ago, time is 1,200,000, so
        // the cached string is used. At 31 minutes, the data is fetched from the server.
        if (time > (1000 * 60 * 30)) //30分鐘
        {
            LogUtils.d(this, "離上次載入關卡時間超過30分,從server載入吧");
            loadEventDataFromServer();
        } else {
            LogUtils.d(this, "在30分內又載入,啟動離線預覽方式");
            String levelEventStr = PreferenceUtil.getString("levelEvent");
            // An empty cached string falls back to a server load.
            if (levelEventStr.length() != 0) {
                levelEventAry = HttpUtils.getJSONArray(levelEventStr);
                handler.sendEmptyMessage(1);
            }else{
                LogUtils.d(this, "啟動離線預覽方式也失敗,只好重load 資料 from server");
                loadEventDataFromServer();
            }
        }
    }

    private void loadAd() {
        RelativeLayout adRootLayout = widget.findViewById(R.id.rl_back_ad);
        TextView tvNoAdForLeave = widget.findViewById(R.id.tv_noad_leave);
        // App removed ads.
        if (PreferenceUtil.getBoolean("remove_ads") == true) {
            adRootLayout.setVisibility(View.GONE);
            tvNoAdForLeave.setVisibility(View.VISIBLE);
            return;
        }

        adRootLayout.setVisibility(View.VISIBLE);
        tvNoAdForLeave.setVisibility(View.GONE);

        // Create an ad.
        backAdView = new AdView(this);
        backAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        String strAdUnitId = getApplicationContext().getString(R.string.ad_id_backdialog);
        backAdView.setAdUnitId(strAdUnitId);
        // Clearing the container first leaves this ad as its only child.
        adRootLayout.removeAllViews();
        adRootLayout.addView(backAdView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad.
        backAdView.loadAd(adRequest);
    }

    private void showFunction() {
        // Dragging is frozen while the panel fills the top of the screen, and hideFunction later
        // restores the saved position.
        state = STATE_MOVE_STOP;
        //move to the top-left corner and fill the screen width
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) widget.getLayoutParams();
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmMng.updateViewLayout(widget, params);
        functionView.setVisibility(View.VISIBLE);
    }

    private void loadEventDataFromServer() {
        new Thread(new Runnable() {//建立執行緒
            @Override
            public void run() {
                // Gives this worker thread a looper. The quitSafely and loop calls below drain
                // that looper's queue and let the thread end.
                Looper.prepare();
                Context context = getApplicationContext();
                if (context == null) {
                    return;
                }
                // Without a context or network, the thread returns early, leaving levelEventAry
                // and the cache untouched and sending no message.
                if (!NetworkUtils.getInstance().isNetworkEnable(context)) {
                    return;
                }
                String url = String.format("http://levels.example:9000/%1$s", "levelEventQuery");
                String result = HttpUtils.getData(url);
                // Written on the worker thread. WidgetHandler reads it on the main thread once
                // message 1 arrives.
                levelEventAry = HttpUtils.getJSONArray(result);
                // The raw response is cached under levelEvent for the offline path in
                // loadLevelData.
                PreferenceUtil.saveString("levelEvent", result);
                handler.sendEmptyMessage(1);
                if (Looper.myQueue() != null) {
                    // Nothing waits on this queue, so the loop ends once it is empty.
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        try {
            // widget is null once the exit button has removed it. The catch covers removeView
            // failing, for example when addView never succeeded.
            if (wmMng != null && widget != null) {
                wmMng.removeView(widget);
            }
        } catch (Exception e) {
            LogUtils.d(this, "permission exception:%1$s", e);
        }
        super.onDestroy();
    }

    /**
     * Both helpers only change visibility, and their callers update stateLevel.
     */
    private void showLevelList() {
        levelParentView.setVisibility(View.VISIBLE);
    }

    private void hideLevelList() {
        levelParentView.setVisibility(View.GONE);
    }
}
