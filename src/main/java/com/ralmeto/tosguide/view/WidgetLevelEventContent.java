/*
 * Fills and shows a level panel inside a floating widget from a LevelSummary object the caller has
 * already loaded. showLevel stores the summary, registers the click listeners and calls
 * settingLevel. settingLevel first starts the help-image flow, then builds the title, the boss
 * icon, the level description and one inflated row per TosLevelEvent, with a sub-row per monster.
 * The help image comes from a file path saved in preferences when offline, or from a background
 * BitmapAsyncTask when online. The stored summary lets the reload button repeat the online load,
 * and closing taps notify the widget handler and hide the panel.
 */
package com.ralmeto.tosguide.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.bean.Card;
import com.ralmeto.tosguide.bean.LevelSummary;
import com.ralmeto.tosguide.bean.TosLevelEvent;
import com.ralmeto.tosguide.db.CardDBHelper;
import com.ralmeto.tosguide.service.FloatingWidgetService;
import com.ralmeto.tosguide.task.BitmapAsyncTask;
import com.ralmeto.tosguide.utils.CommonUtils;
import com.ralmeto.tosguide.utils.DeviceUtils;
import com.ralmeto.tosguide.utils.LogUtils;
import com.ralmeto.tosguide.utils.NetworkUtils;
import com.ralmeto.tosguide.utils.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class WidgetLevelEventContent implements View.OnClickListener {
    private static final String KEY_SHARE_DESC_ID = "keyShareDescId";
    private static final String KEY_SHARE_ICON_ID = "keyShareIconId";
    private static final String PACKAGENAME_LINE = "jp.naver.line.android";
    private final Context context;
    private final CardDBHelper dbHelper;
    private final DeviceUtils deviceUtils;
    private final LayoutInflater inflater;
    private final View levelContent;
    private FloatingWidgetService.WidgetHandler handler;
    /**
     * The last summary passed to showLevel; reloadHelpImgFlow needs it and does nothing while it
     * is still null.
     */
    private LevelSummary levelSummary;

    public WidgetLevelEventContent(Context context, CardDBHelper dbHelper, View viewContent, FloatingWidgetService.WidgetHandler handler) {
        this.context = context;
        this.dbHelper = dbHelper;
        this.deviceUtils = new DeviceUtils(context);
        this.levelContent = viewContent;
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    /**
     * setting click listener event
     */
    private void settingEvent() {
        levelContent.findViewById(R.id.rl_widget_level_event_detail).setOnClickListener(this);
        levelContent.findViewById(R.id.rl_level_info_summary).setOnClickListener(this);
        levelContent.findViewById(R.id.b_reload_img).setOnClickListener(this);
    }

    /**
     * Assign the events for the items clicked on the page
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // A tap on the detail area or on the summary area sends message 2 to the widget handler
        // and then hides the panel; the reload button retries the online help image.
        if (id == R.id.rl_widget_level_event_detail) {
            handler.sendEmptyMessage(2);
            hideLevel();
        } else if (id == R.id.rl_level_info_summary) {
            handler.sendEmptyMessage(2);
            hideLevel();
        } else if (id == R.id.b_reload_img) {
            reloadHelpImgFlow();
        }
    }

    /**
     * 收起顯示關卡的view
     */
    public void hideLevel() {
        levelContent.setVisibility(View.GONE);
    }

    /**
     * Shows the panel again without rebuilding it, so it keeps the content from the last showLevel
     * call.
     */
    public void showLevelUI() {
        levelContent.setVisibility(View.VISIBLE);
    }


    /**
     * 顯示關卡的view
     *
     * @param levelSummary
     */
    public void showLevel(LevelSummary levelSummary) {
        // Stored before settingLevel so that a later reload tap works on this summary.
        this.levelSummary = levelSummary;
        settingEvent();
        settingLevel(levelSummary);
        ((ScrollView) levelContent.findViewById(R.id.sv_info_scroll)).scrollTo(0, 0);
        levelContent.setVisibility(View.VISIBLE);
    }

    /**
     * 窗口是否可視
     *
     * @return 是否可視
     */
    public boolean isVisible() {
        return levelContent.getVisibility() == View.VISIBLE;
    }


    /**
     * 處理說明圖的flow
     *
     * @param levelSummary
     */
    private void helpImgFlow(LevelSummary levelSummary) {
        ImageView helpImgView = (ImageView) levelContent.findViewById(R.id.iv_help_img);
        helpImgView.setVisibility(View.GONE);
        // The view resizes its bounds to keep the image's aspect ratio only on Lollipop and above,
        // as DeviceUtils reports.
        if (deviceUtils.isLollipopAbove()) {
            helpImgView.setAdjustViewBounds(true);
        } else {
            helpImgView.setAdjustViewBounds(false);
        }
        Button reload_b = (Button) levelContent.findViewById(R.id.b_reload_img);
        final String helpImgURL = levelSummary.getHelpImgUrl();
        LogUtils.d(this, "helpImgURL:%1$s", helpImgURL);
        // The reload button is shown only when the normal help URL is present; null, an empty
        // string and the literal text "null" all count as absent. The high-resolution URL is not
        // checked here.
        if (helpImgURL == null
                || helpImgURL.length() == 0
                || helpImgURL.equals("null")) {
            reload_b.setVisibility(View.INVISIBLE);
        } else {
            reload_b.setVisibility(View.VISIBLE);
        }

        // Offline, the copy saved on the device is used; online, the image is fetched again.
        if (!NetworkUtils.getInstance().isNetworkEnable(context)) {
            loadImgFromLocal(levelSummary);
        } else {
            loadImgFromInternet(levelSummary);
        }
    }

    /**
     * 從本地端檔案 取出關卡說明圖片
     *
     * @param levelSummary
     */
    private void loadImgFromLocal(LevelSummary levelSummary) {
        LogUtils.d(this, "從本地端載入說明圖片");
        ImageView helpImgView = (ImageView) levelContent.findViewById(R.id.iv_help_img);
        // The local path is stored in preferences under the level name, and an empty string means
        // nothing was saved. The result must not be null, since length() is called on it.
        String helpImagePath = PreferenceUtil.getString(levelSummary.getLevelName());
        LogUtils.d(this, "本地端圖片路徑:%1$s", helpImagePath);
        if (helpImagePath.length() != 0) {
            final File imageFile = new File(helpImagePath);
            if (imageFile.exists()) {
                LogUtils.d(this, "本地端圖檔存在!!");
                Bitmap bitmap = null;
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(imageFile);
                    // RGB_565 stores two bytes per pixel instead of four, which halves the memory
                    // of the decoded bitmap and drops alpha.
                    BitmapFactory.Options optFile = new BitmapFactory.Options();
                    optFile.inPreferredConfig = Bitmap.Config.RGB_565;
                    optFile.inPurgeable = true;
                    optFile.inInputShareable = true;
                    bitmap = BitmapFactory.decodeStream(fis, null, optFile);
                } catch (FileNotFoundException e) {
                    // bitmap stays null, the image gets hidden below
                } finally {
                    // The stream is closed whether or not decoding succeeded.
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                        helpImgView.setVisibility(View.GONE);
                    }
                }

                // A missing file, a failed open or a file that will not decode all end with the
                // image hidden.
                if (bitmap != null) {
                    helpImgView.setImageBitmap(bitmap);
                    helpImgView.setVisibility(View.VISIBLE);
                } else {
                    helpImgView.setVisibility(View.GONE);
                }
            } else {
                LogUtils.d(this, "本地端圖檔不存在!!");
                helpImgView.setVisibility(View.GONE);
            }
        } else {
            LogUtils.d(this, "從本地端沒有說明圖片,隱藏成就圖");
            helpImgView.setVisibility(View.GONE);
        }
    }

    /**
     * 從網路端取得關卡說明圖片
     *
     * @param levelSummary
     */
    private void loadImgFromInternet(LevelSummary levelSummary) {
        final ImageView helpImgView = (ImageView) levelContent.findViewById(R.id.iv_help_img);
        final String helpImgURL;
        final DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);

        // The screen width in pixels picks the resolution: only a width above 800 selects the
        // high-resolution URL, so 1080 uses it while 720 or exactly 800 use the normal one.
        final int screenWidth = dm.widthPixels;
        LogUtils.d(this, "screen width:%1$s", screenWidth);
        if (screenWidth > 800) {
            helpImgURL = levelSummary.getHelpHighImgUrl();
        } else {
            helpImgURL = levelSummary.getHelpImgUrl();
        }

        LogUtils.d(this, "img helper url:%1$s", helpImgURL);
        // An empty string or the literal text "null" means the summary has no image at this
        // resolution, so the view is hidden.
        if ("null".equals(helpImgURL) || "".equals(helpImgURL)) {
            helpImgView.setVisibility(View.GONE);
        } else {
            try {
                BitmapAsyncTask bmpTask = new BitmapAsyncTask(helpImgView);
                String levelName = levelSummary.getLevelName();
                // The task runs on the shared thread pool so it can run alongside other AsyncTasks
                // instead of waiting in the default serial queue. It receives the URL and the
                // level name, and fills the image view it was given.
                bmpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, helpImgURL, levelName);
            } catch (Exception e) {
                LogUtils.d(this, "load img exception:%1$s", e);
                helpImgView.setVisibility(View.GONE);
                loadImgFromLocal(levelSummary);
            }
        }
    }

    /**
     * 設定關卡內容
     *
     * @param levelSummary
     */
    private void settingLevel(LevelSummary levelSummary) {
        //處理說明圖
        helpImgFlow(levelSummary);
        //處理Boss icon
        final ImageView ivTitleIcon = (ImageView) levelContent.findViewById(R.id.iv_title_icon);
        // The boss card stays null when the lookup throws, and the null leads to the placeholder
        // below.
        Card card = null;
        int bossNum = levelSummary.getBossNum();
        String levelListName = levelSummary.getLevelListName();
        //HACK!重臨的韶光問題解決
        if (levelListName.equals("重臨的韶光")) {
            bossNum = 501;
        }

        try {
            card = dbHelper.queryCardByNum(bossNum);
        } catch (Exception e) {

        }

        // With no card, the placeholder thumbnail is shown instead of a Glide load.
        if (card == null) {
            ivTitleIcon.setImageResource(R.drawable.thumb_0000);
        } else {
            final String imgName = card.getIconName();
            final String path = CommonUtils.getUriIconImg();
            CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, path);
            Glide.with(context).
                    load(CommonUtils.name2ResId(imgName)).into(ivTitleIcon);
        }

        final boolean isXlargeScreen = deviceUtils.isXlargeScreen();

        final TextView titleTextView = (TextView) levelContent.findViewById(R.id.tv_title);
        titleTextView.setText(levelSummary.getLevelName());
        if (isXlargeScreen == true) {
            titleTextView.setTextSize(28f);
        }

        final TextView levelDescTextView = (TextView) levelContent.findViewById(R.id.tv_level_desc);
        // Unlike the activity panel, this panel fills in and shows the summary's level
        // description.
        levelDescTextView.setText(levelSummary.getLevelDesc());
        levelDescTextView.setVisibility(View.VISIBLE);

        if (isXlargeScreen == true) {
            levelDescTextView.setTextSize(26f);
        }

        final LinearLayout llLevelEventContent = (LinearLayout) levelContent.findViewById(R.id.ll_level_event_content);
        llLevelEventContent.removeAllViews();
        // Descriptions shown so far in this build; an event that repeats one hides its header, so
        // each description appears once.
        Set<String> showedDescs = new HashSet<String>();
        for (TosLevelEvent tosLevelEvent : levelSummary.getTosLevelEvents()) {
            View tempView = inflater.inflate(R.layout.level_event_detail_item, null);
            TextView lvDescTextView = (TextView) tempView.findViewById(R.id.tv_level_lv_desc);
            String lvDesc = tosLevelEvent.getLevelLvDesc();
            if (showedDescs.contains(lvDesc)) {
                lvDescTextView.setVisibility(View.GONE);
            } else {
                showedDescs.add(lvDesc);
                lvDescTextView.setText(lvDesc);
                lvDescTextView.setVisibility(View.VISIBLE);
                if (isXlargeScreen == true) {
                    lvDescTextView.setTextSize(24f);
                }
            }
            TextView eventTitleTextView = (TextView) tempView.findViewById(R.id.tv_levelevent_title);
            eventTitleTextView.setText(tosLevelEvent.getRoundName() + tosLevelEvent.getRoundExtraDesc());
            if (isXlargeScreen == true) {
                eventTitleTextView.setTextSize(22f);
            }

            LinearLayout llLevelDetail = (LinearLayout) tempView.findViewById(R.id.ll_level_detail);
            llLevelDetail.removeAllViews();
            // Numbers and descriptions are parallel arrays, so the description array needs at
            // least as many entries as the number array.
            String[] monsterNums = tosLevelEvent.getMonsterNums();
            String[] monsterDescs = tosLevelEvent.getMonsterDescs();
            for (int i = 0, len = monsterNums.length; i < len; i++) {
                View monsterView = inflater.inflate(R.layout.level_event_detail_sub_item, null);
                String monsterIdxStr = monsterNums[i];
                //HACK!重臨的韶光問題解決
                if (levelListName.equals("重臨的韶光") && monsterIdxStr.equals("426")) {
                    monsterIdxStr = "501";
                }
                // The number is parsed outside any try, so each monster number must be numeric.
                final int monsterIdx = Integer.valueOf(monsterIdxStr);

                try {
                    card = dbHelper.queryCardByNum(monsterIdx);
                } catch (Exception e) {

                }
                ImageView ivMonsterIcon = null;
                // Any failure here, such as a null card, puts the placeholder thumbnail in the
                // icon, provided the icon view was found before the failure.
                try {
                    final Resources resources = context.getResources();
                    final BitmapFactory.Options optFile = new BitmapFactory.Options();
                    optFile.inPreferredConfig = Bitmap.Config.RGB_565;
                    optFile.inPurgeable = true;
                    optFile.inInputShareable = true;

                    ivMonsterIcon = (ImageView) monsterView.findViewById(R.id.iv_monster_icon);
                    String imgName = card.getIconName();
                    final String path = CommonUtils.getUriIconImg();
                    CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, path);
                    Glide.with(context).
                            load(CommonUtils.name2ResId(imgName)).into(ivMonsterIcon);
                } catch (Exception e) {
                    LogUtils.d(this, "levelevent error:%1$s", e);
                    if (ivMonsterIcon != null) {
                        ivMonsterIcon.setImageResource(R.drawable.thumb_0000);
                    }
                }

                String monsterDesc = monsterDescs[i];
                TextView descTextView = (TextView) monsterView.findViewById(R.id.tv_monster_desc);
                // Monster descriptions are parsed as HTML, so markup in them is rendered as styled
                // text.
                descTextView.setText(Html.fromHtml(monsterDesc));
                if (isXlargeScreen == true) {
                    descTextView.setTextSize(20f);
                }
                llLevelDetail.addView(monsterView);
            }

            llLevelEventContent.addView(tempView);
        }
    }

    /**
     * 重新讀取關卡說明圖
     */
    private void reloadHelpImgFlow() {
        // Reloading needs the network; without it a centred toast is shown and nothing is loaded.
        if (!NetworkUtils.getInstance().isNetworkEnable(context)) {
            Toast toast = Toast.makeText(context, "請連接上網路,再重新載入成就", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        if (levelSummary == null) {
            return;
        }

        loadImgFromInternet(levelSummary);
    }
}
