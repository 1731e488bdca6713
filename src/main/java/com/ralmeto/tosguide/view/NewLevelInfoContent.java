/*
 * Fills and shows a panel inside the activity that describes one level, or a group of levels, read
 * from the level database, and handles its report and back buttons. showLevel and showLevelByEight
 * set the mode, register the click listeners, query LevelInfo rows and pass them to settingLevel.
 * settingLevel rebuilds the title, the boss icon and one inflated row per LevelInfo, with a
 * sub-row per monster. The mode field is state shared between these methods: settingLevel reads it
 * to choose which row feeds the title and boss icon, and whether each row header gets a name
 * prefix. Report and close requests go to the caller's handler as messages.
 */
package com.ralmeto.tosguide.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.bean.Card;
import com.ralmeto.tosguide.bean.LevelInfo;
import com.ralmeto.tosguide.db.CardDBHelper;
import com.ralmeto.tosguide.db.DBHelper;
import com.ralmeto.tosguide.utils.CommonUtils;
import com.ralmeto.tosguide.utils.DeviceUtils;
import com.ralmeto.tosguide.utils.LogUtils;
import com.ralmeto.tosguide.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NewLevelInfoContent implements View.OnClickListener {

    /**
     * Modes read by settingLevel: STATE_NORMAL shows one level queried by exact name, and
     * STATE_EIGHT shows a group queried by a name match and titled with the group name.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_EIGHT = 1;
    private final Activity activity;
    private final CardDBHelper cardDBHelper;
    private final DBHelper dbHelper;
    private final Handler handler;
    private final DeviceUtils deviceUtils;
    private final LayoutInflater inflater;
    private final View levelContent;
    /**
     * Level descriptions already shown during the current settingLevel pass; it is cleared at the
     * start of each rebuild so that a repeated description gets only one header.
     */
    private final Set<String> levelDetailDescs;
    private final BitmapFactory.Options iconOpt;
    private final View reportView;
    /**
     * Set by each show call before settingLevel runs, because settingLevel branches on it.
     */
    private int state;
    /**
     * Group name from the last showLevelByEight call; it is used as the title and as the prefix
     * cut from each row's level name.
     */
    private String eightLevelName;


    public NewLevelInfoContent(Activity activity, Handler handler, View levelContent, View reportView) {
        this.activity = activity;
        this.cardDBHelper = CardDBHelper.getInstance(activity);
        this.dbHelper = DBHelper.getInstance(activity);
        this.handler = handler;
        this.deviceUtils = new DeviceUtils(activity);
        this.levelContent = levelContent;
        this.reportView = reportView;
        this.inflater = LayoutInflater.from(activity);
        this.levelDetailDescs = new HashSet<>();

        iconOpt = new BitmapFactory.Options();
        iconOpt.inPreferredConfig = Bitmap.Config.RGB_565;
        iconOpt.inPurgeable = true;
        iconOpt.inInputShareable = true;
    }


    /**
     * setting click listener event
     */
    private void settingEvent() {
        // Calling this on every show is harmless, because setOnClickListener replaces the listener
        // already set on each view.
        levelContent.findViewById(R.id.rl_level_info_summary).setOnClickListener(this);
        levelContent.findViewById(R.id.b_report).setOnClickListener(this);
        levelContent.findViewById(R.id.b_back).setOnClickListener(this);
    }

    /**
     * Assign the events for the items clicked on the page
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Back and a tap on the summary area both go through hideLevel, which closes an open
        // report before it closes the panel.
        if (id == R.id.b_report) {
            reportFlow();
        } else if (id == R.id.b_back) {
            hideLevel();
        } else if (id == R.id.rl_level_info_summary) {
            hideLevel();
        }
    }

    /**
     * 點回報按鈕的flow
     */
    private void reportFlow() {
        LogUtils.d(this, "click report");
        // Reporting needs a network connection; without one a centred toast is shown and no
        // message is sent.
        if (!NetworkUtils.getInstance().isNetworkEnable(activity)) {
            Toast toast = Toast.makeText(activity, "請連接上網路,再進行回報", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        // The title set by settingLevel (the level name, or the group name in group mode) is
        // passed on as the report title.
        String levelName = (String) ((TextView) levelContent.findViewById(R.id.tv_title)).getText();
        data.putString("reportTitle", levelName);
        // open the report content
        msg.what = 16;
        msg.setData(data);
        handler.sendMessage(msg);
    }


    /**
     * 收起顯示關卡的view
     */
    public void hideLevel() {
        // While the report view is visible, closing asks the handler to close the report and
        // leaves this panel open, so a second close is needed to hide the panel.
        final int reportState = reportView.getVisibility();

        if (reportState == View.VISIBLE) {
            // close the report content
            handler.sendEmptyMessage(17);
        } else {
            levelContent.setVisibility(View.GONE);
        }
    }

    /**
     * 顯示關卡的view
     *
     * @param listName
     * @param levelName
     */
    public void showLevel(String listName, String levelName) {
        // The mode must be set before settingLevel, which reads it to choose the title and the
        // boss row.
        state = STATE_NORMAL;
        settingEvent();
        ArrayList<LevelInfo> levelInfos = dbHelper.queryLevelInfo(listName, levelName);
        settingLevel(levelInfos);
        ((NestedScrollView) levelContent.findViewById(R.id.sv_info_scroll)).scrollTo(0, 0);
        levelContent.setVisibility(View.VISIBLE);
    }

    /**
     * 顯示八傑集
     *
     * @param listName
     * @param eightLevelName
     */
    public void showLevelByEight(String listName, String eightLevelName) {
        state = STATE_EIGHT;
        this.eightLevelName = eightLevelName;
        settingEvent();
        // Rows are matched by a name pattern rather than an exact name, so one call can return
        // several levels belonging to the group.
        ArrayList<LevelInfo> levelInfos = dbHelper.queryLevelInfoByLike(listName, eightLevelName);
        settingLevel(levelInfos);
        ((NestedScrollView) levelContent.findViewById(R.id.sv_info_scroll)).scrollTo(0, 0);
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
     * 設定詳細關卡內容
     *
     * @param levelInfos
     */
    private void settingLevel(ArrayList<LevelInfo> levelInfos) {
        // The help image and its reload button are hidden on every rebuild; this panel never fills
        // them.
        final ImageView imageView = (ImageView) levelContent.findViewById(R.id.iv_help_img);
        imageView.setVisibility(View.GONE);

        final Button b_reload = (Button) levelContent.findViewById(R.id.b_reload_img);
        b_reload.setVisibility(View.GONE);

        final ImageView ivTitleIcon = (ImageView) levelContent.findViewById(R.id.iv_title_icon);

        // On a null or empty result the method returns before clearing anything, so the title,
        // icon and rows of the level shown before stay in the views.
        if (levelInfos == null || levelInfos.size() == 0) {
            return;
        }

        LevelInfo levelInfo = levelInfos.get(0);

        // Group mode takes the boss and title source from the last row; normal mode takes them
        // from the first row.
        if (state == STATE_EIGHT) {
            levelInfo = levelInfos.get(levelInfos.size() - 1);
        }

        // Boss numbers are comma separated and only the first is used for the title icon, e.g.
        // "123,456" gives "123".
        String bossNum = levelInfo.getBossNum().split(",")[0];
        String bossNumAll = levelInfo.getBossNum();
        LogUtils.d(this, "bossNum:%1$s,bossNumAll:%2$s", bossNum, bossNumAll);

        // A non-numeric boss number, or any failure in the card lookup or image load, is only
        // logged; the title icon then keeps what it showed before.
        try {
            final int bossIdx = Integer.valueOf(bossNum);
            final Card bossCard = cardDBHelper.queryCardByNum(bossIdx);
            final String imgName = bossCard.getIconName();
            final String path = CommonUtils.getUriIconImg();
            CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, path);
            Glide.with(activity.getBaseContext()).
                    load(CommonUtils.name2ResId(imgName)).into(ivTitleIcon);
        } catch (Exception e) {
            LogUtils.d(this, "顯示關卡資訊 設定boss icon error:%1$s", e);
        }

        final boolean isXlargeScreen = deviceUtils.isXlargeScreen();

        final TextView titleTextView = (TextView) levelContent.findViewById(R.id.tv_title);
        String title = levelInfo.getLevelName();
        if (state == STATE_EIGHT) {
            title = eightLevelName;
        }
        titleTextView.setText(title);
        if (isXlargeScreen == true) {
            titleTextView.setTextSize(28f);
        }

        final TextView levelDescTextView = (TextView) levelContent.findViewById(R.id.tv_level_desc);
        // INVISIBLE rather than GONE keeps the layout space of the level description, which this
        // panel does not fill.
        levelDescTextView.setVisibility(View.INVISIBLE);

        final LinearLayout llLevelEventContent = (LinearLayout) levelContent.findViewById(R.id.ll_level_event_content);
        llLevelEventContent.removeAllViews();
        // The row container and the seen-description set are reset together, so duplicates are
        // judged only within this rebuild.
        levelDetailDescs.clear();

        for (LevelInfo tempLevelInfo : levelInfos) {
            final View tempView = inflater.inflate(R.layout.level_event_detail_item, null);
            final TextView lvDescTextView = (TextView) tempView.findViewById(R.id.tv_level_lv_desc);

            String levelDetailDesc = tempLevelInfo.getLevelDesc();


            // In group mode each row's header is the part of its level name after the group name
            // and one separator character, up to the first '(' if there is one, then a line break
            // and the row's description. E.g. group "ABC" with level name "ABC DEF(2)" gives
            // startIndex 4, endIndex 7 and header "DEF". Each level name must be at least the
            // group name's length plus one long.
            if (state == STATE_EIGHT) {
                String levelTempName = tempLevelInfo.getLevelName();
                int startIndex = eightLevelName.length() + 1;
                int endIndex = tempLevelInfo.getLevelName().indexOf("(");
                // indexOf gives -1 when there is no '(', and the rest of the name is used; a '('
                // at index 0 is handled the same way.
                if (endIndex > 0) {
                    levelDetailDesc = String.format("%1$s\n%2$s", levelTempName.substring(startIndex, endIndex), levelDetailDesc);
                } else {
                    levelDetailDesc = String.format("%1$s\n%2$s", levelTempName.substring(startIndex, levelTempName.length()), levelDetailDesc);
                }
            }

            LogUtils.d("log", "levelDetailDesc:" + levelDetailDesc);

            // Only the first row with a given description shows it; later rows with the same text
            // hide their header, so several rounds of one level read as one block.
            if (levelDetailDescs.contains(levelDetailDesc)) {
                lvDescTextView.setVisibility(View.GONE);
            } else {
                levelDetailDescs.add(levelDetailDesc);
                lvDescTextView.setText(levelDetailDesc);
                lvDescTextView.setVisibility(View.VISIBLE);
                if (isXlargeScreen == true) {
                    lvDescTextView.setTextSize(24f);
                }
            }

            final TextView eventTitleTextView = (TextView) tempView.findViewById(R.id.tv_levelevent_title);
            final String roundName = tempLevelInfo.getRoundName();
            final String roundExtraDesc = tempLevelInfo.getRoundExtraDesc();
            LogUtils.d("log", "extraTtitle:%1$s", roundName + roundExtraDesc);

            // The round name and the extra description are joined without a separator.
            eventTitleTextView.setText(roundName + roundExtraDesc);
            if (isXlargeScreen == true) {
                eventTitleTextView.setTextSize(22f);
            }

            LinearLayout llLevelDetail = (LinearLayout) tempView.findViewById(R.id.ll_level_detail);
            llLevelDetail.removeAllViews();
            // Monster numbers and descriptions are parallel comma-separated lists, so the i-th
            // description belongs to the i-th number. The description list needs at least as many
            // entries as the number list, because it is indexed outside the try.
            String[] monsterNums = tempLevelInfo.getMonsterNum().split(",");
            String[] monsterDescs = tempLevelInfo.getMonsterDesc().split(",");

            for (int i = 0, len = monsterNums.length; i < len; i++) {
                View monsterView = inflater.inflate(R.layout.level_event_detail_sub_item, null);
                final String monsterIdxStr = monsterNums[i];
                // A non-numeric number, a card lookup that returns null (getIconName then throws)
                // or a failed image load each fall back to the placeholder thumbnail, for this
                // monster only.
                try {
                    final int monsterIdx = Integer.valueOf(monsterIdxStr);
                    final Card card = cardDBHelper.queryCardByNum(monsterIdx);
                    if (card != null) {
                        int cardId = card.getIconId();
                    }
                    final Resources resources = activity.getResources();
                    ImageView iconView = (ImageView) monsterView.findViewById(R.id.iv_monster_icon);
                    final String imgName = card.getIconName();
                    final String path = CommonUtils.getUriIconImg();
                    CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, path);
                    Glide.with(activity.getBaseContext()).
                            load(CommonUtils.name2ResId(imgName)).into(iconView);
                } catch (Exception e) {
                    LogUtils.d(this, "levelevent error:%1$s", e);
                    ImageView iconView = (ImageView) monsterView.findViewById(R.id.iv_monster_icon);
                    iconView.setImageResource(R.drawable.thumb_0000);
                }

                String desc = monsterDescs[i];
                TextView descTextView = (TextView) monsterView.findViewById(R.id.tv_monster_desc);
                descTextView.setText(desc);
                if (isXlargeScreen == true) {
                    descTextView.setTextSize(20f);
                }
                llLevelDetail.addView(monsterView);
            }

            llLevelEventContent.addView(tempView);
        }
    }
}
