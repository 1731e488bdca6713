/*
 * Shows a list of timed level events as RecyclerView rows and builds that list from JSON.
 * parserLevelEvent turns a JSON array into LevelSummary objects, each holding its TosLevelEvent
 * rounds. The adapter is built over such a list plus a CardDBHelper. onBindViewHolder fills each
 * row with the title, a countdown or start-time line, and a boss icon looked up by card number.
 * Each row's root view is tagged with its position and clicks on it go to this adapter, which
 * forwards them to the listener set through setOnItemClickListener.
 */
package com.ralmeto.tosguide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.bean.LevelSummary;
import com.ralmeto.tosguide.bean.TosLevelEvent;
import com.ralmeto.tosguide.db.CardDBHelper;
import com.ralmeto.tosguide.utils.CommonUtils;
import com.ralmeto.tosguide.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class LevelEventRecycleAdapter extends RecyclerView.Adapter<LevelEventRecycleAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * JSON keys read by parserLevelEvent; this one names the nested array of rounds inside each
     * event object, while the rest name string fields of event or round objects.
     */
    public static final String JSON_LEVEL_EVENTS = "tosLevelEvents";
    public static final String JSON_LEVEL_LIST_NAME = "levelListName";
    public static final String JSON_BOSS_NUM = "bossNum";
    public static final String JSON_LEVEL_NAME = "levelName";
    public static final String JSON_LEVEL_DESC = "levelDesc";
    public static final String JSON_LEVEL_EVENT_START_TIME = "eventStartTime";
    public static final String JSON_LEVEL_EVENT_END_TIME = "eventEndTime";
    public static final String JSON_HELP_IMG_URL = "helpImgUrl";
    public static final String JSON_HELP_HIGH_IMG_URL = "helpHighImgUrl";
    public static final String JSON_LEVEL_LVDESC = "levelLvDesc";
    public static final String JSON_ROUND_NAME = "roundName";
    public static final String JSON_ROUND_EXTRA_DESC = "roundExtraDesc";
    public static final String JSON_MONSTER_NUM = "monsterNum";
    public static final String JSON_MONSTER_EXTRA_NUM = "monsterExtraNum";
    public static final String JSON_MONSTER_DESC = "monsterDesc";

    /**
     * 定義回收列表項目點擊事件接口 (defined a to recycleView list2adapter data-click event interface)
     */
    public interface OnRecyclerViewItemClickListener {
        /**
         * Callback item event
         * @param view clicked item view
         * @param position clicked position in list
         */
        void onItemClick(View view , int position);
    }

    /**
     * Rows are read straight from this list at bind time, so its size and order are what the
     * RecyclerView shows.
     */
    private final List<LevelSummary> data;
    private final LayoutInflater inflater;
    private Context context;
    /**
     * Maps a boss card number to its icon name in onBindViewHolder.
     */
    private CardDBHelper dbHelper;
    /**
     * Stays null until setOnItemClickListener is called; while null, row clicks are ignored.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;


    public LevelEventRecycleAdapter(Context context, List<LevelSummary> data, CardDBHelper cardDBHelper) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.dbHelper = cardDBHelper;
    }

    /**
     * 建立ViewHolder物件 (fill onClick listener)
     * @param parent parent container
     * @param viewType default item view
     * @return ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.level_event_item, parent, false);
        // The adapter itself receives clicks on every row root, and onClick relies on the position
        // tag set during binding.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    /**
     * bind表格view顯示文字綁定 (data bind to view what view will show)
     * @param holder current View holder
     * @param position position of the item being bound
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Stored so onClick can recover the row index from the clicked view; it is refreshed on
        // every rebind, so a recycled view carries its current position.
        holder.itemView.setTag(position);
        LevelSummary row = this.data.get(position);
        String title = row.getLevelListName();
        holder.levelTitle.setText(title);

        try {
            Date now = new Date();
            long nowMs = now.getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
            // A missing or unparsable start time throws and lands in the catch below, which hides
            // the time line.
            Date startTime = simpleDateFormat.parse(row.getEventStartTime());
            // 事件未開始
            if (nowMs - startTime.getTime() < 0) {
                SimpleDateFormat outputFormat = new SimpleDateFormat("MM-dd HH:mm");
                String startTimestr = outputFormat.format(startTime);
                String futureTitle = String.format("預計 %1$s 開啟", startTimestr);
                holder.eventEndTime.setText(futureTitle);
            } else { // 事件進行中
                Date endTime = simpleDateFormat.parse(row.getEventEndTime());
                // Remaining time until the end. Each unit is truncated, so 47 hours gives days 1
                // and the row shows one day. 90 minutes (5,400,000 ms) gives days 0 and hours 1,
                // so it shows one hour.
                long diffMs = endTime.getTime() - nowMs;
                long days = TimeUnit.MILLISECONDS.toDays(diffMs);
                long hours = TimeUnit.MILLISECONDS.toHours(diffMs);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(diffMs);
                // The largest nonzero unit wins. When diffMs is negative or under one minute, all
                // three are at most 0 and the ended text is shown.
                if (days > 0) {
                    String endTitle = String.format("尚餘 %1$s 日", days);
                    holder.eventEndTime.setText(endTitle);
                } else if (hours > 0) {
                    String endTitle = String.format("尚餘 %1$s 小時", hours);
                    holder.eventEndTime.setText(endTitle);
                } else if (minutes > 0) {
                    String endTitle = String.format("剩下 %1$s 分鐘", minutes);
                    holder.eventEndTime.setText(endTitle);
                } else {
                    holder.eventEndTime.setText("限時關卡已結束");
                }
            }
            holder.eventEndTime.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // INVISIBLE rather than GONE keeps the row height the same whether or not a time is
            // shown.
            holder.eventEndTime.setVisibility(View.INVISIBLE);
        }

        int iconCardNum = row.getBossNum();
        // For this one fixed list title, the icon comes from card 501 instead of the row's boss
        // number.
        if ("重臨的韶光".equals(title)) {
            iconCardNum = 501;
        }

        try {
            // A missing card, a null icon name or any failure in the steps below falls to the
            // catch, which shows the thumb_0000 placeholder.
            String iconResName = dbHelper.queryCardByNum(iconCardNum).getIconName();
            String sdCardPath = CommonUtils.getUriIconImg();
            CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), iconResName, sdCardPath);
            // Loads by the resource id that name2ResId derives from the icon name. The SD-card
            // path prepared just above is not passed to Glide.
            Glide.with(context)
                    .load(CommonUtils.name2ResId(iconResName))
                    .into(holder.titleIcon);
            holder.titleIcon.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holder.titleIcon.setImageResource(R.drawable.thumb_0000);
            holder.titleIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 取得回收列表所有資料筆數 (get total data size stored in this recycle-view list)
     * @return total list size
     */
    @Override
    public int getItemCount() {
        // Equals the backing list size, so every list entry is one row.
        return this.data.size();
    }

    /**
     * 設定回收列表項目點擊事件 (assign item click event)
     * @param listener assigning listener
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    /**
     * 單項項目點選事件註冊並使用預設實作自定義事件 <br>
     * (register to single item of row click event then forward it to the custom listener)
     * @param view clicked item view
     */
    @Override
    public void onClick(View view) {
        if (this.mOnItemClickListener != null) {
            // view tag = position -> setTag函式設定 (from setTag func)
            int position = (Integer) view.getTag();
            this.mOnItemClickListener.onItemClick(view, position);
        }
    }

    /**
     * 綁定資料迴圈物件 (data-bind object, list object used to bind to view for showing data)
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder in the constructor so binding does not repeat findViewById.
         */
        protected TextView levelTitle;
        protected ImageView titleIcon;
        protected TextView eventEndTime;

        ViewHolder(View view) {
            super(view);
            this.levelTitle = view.findViewById(R.id.tv_levelevent_text);
            this.titleIcon = view.findViewById(R.id.iv_levelevent_icon);
            this.eventEndTime = view.findViewById(R.id.tv_levelevent_time_desc);
        }
    }

    /**
     * Builds one LevelSummary per array element, each with its list of TosLevelEvent rounds. One
     * try wraps the whole loop. A missing key, non-numeric bossNum or malformed element stops
     * parsing there, logs the message, and returns only the summaries completed before it. An
     * empty array returns an empty list.
     */
    public static List<LevelSummary> parserLevelEvent(JSONArray jsonArray) {
        int size = jsonArray.length();
        List<LevelSummary> eventSummaryList = new ArrayList<>();
        try {
            for (int i=0; i<size; i++) {
                JSONObject eventItem = jsonArray.getJSONObject(i);
                LevelSummary eventSummaryItem = new LevelSummary();
                eventSummaryItem.setLevelListName(eventItem.getString(JSON_LEVEL_LIST_NAME));
                // The boss number arrives as a string and must hold an integer; otherwise
                // Integer.valueOf throws and parsing stops.
                eventSummaryItem.setBossNum(Integer.valueOf(eventItem.getString(JSON_BOSS_NUM)));
                eventSummaryItem.setLevelName(eventItem.getString(JSON_LEVEL_NAME));
                eventSummaryItem.setLevelDesc(eventItem.getString(JSON_LEVEL_DESC));
                eventSummaryItem.setEventStartTime(eventItem.getString(JSON_LEVEL_EVENT_START_TIME));
                eventSummaryItem.setEventEndTime(eventItem.getString(JSON_LEVEL_EVENT_END_TIME));
                eventSummaryItem.setHelpImgUrl(eventItem.getString(JSON_HELP_IMG_URL));
                eventSummaryItem.setHelpHighImgUrl(eventItem.getString(JSON_HELP_HIGH_IMG_URL));
                JSONArray levelEventsArray = eventItem.getJSONArray(JSON_LEVEL_EVENTS);
                List<TosLevelEvent> levelEventList = new ArrayList<>();
                // Each round's monster numbers and descriptions are comma-separated strings split
                // into arrays.
                int levelEventsSize = levelEventsArray.length();
                for (int j=0; j<levelEventsSize; j++) {
                    JSONObject levelEventItem = levelEventsArray.getJSONObject(j);
                    TosLevelEvent tosLevelEventItem = new TosLevelEvent();
                    tosLevelEventItem.setLevelLvDesc(levelEventItem.getString(JSON_LEVEL_LVDESC));
                    tosLevelEventItem.setRoundName(levelEventItem.getString(JSON_ROUND_NAME));
                    tosLevelEventItem.setRoundExtraDesc(levelEventItem.getString(JSON_ROUND_EXTRA_DESC));
                    tosLevelEventItem.setMonsterNums(levelEventItem.getString(JSON_MONSTER_NUM).split(","));
                    String[] monsterDescs = levelEventItem.getString(JSON_MONSTER_DESC).split(",");
                    // ("monsterExtraNum":null > json null -> skipped)
                    if (!levelEventItem.isNull(JSON_MONSTER_EXTRA_NUM)) {
                        tosLevelEventItem.setMonsterExtraNums(levelEventItem.getString(JSON_MONSTER_EXTRA_NUM).split(","));
                    }
                    int monsterDescsLength = monsterDescs.length;
                    String[] formattedDescs = new String[monsterDescsLength];
                    for (int k=0; k<monsterDescsLength; k++) {
                        String monsterDesc = monsterDescs[k];
                        try {
                            // Only the first "(" and first ")" are rewritten, turning the
                            // bracketed part into a yellow line below the name. For example
                            // "Boss(x2)" becomes "Boss<br/><font color=\"#ffff00\">x2</font>". A
                            // description without brackets passes through unchanged.
                            monsterDesc = monsterDesc.replaceFirst("\\(", "<br/><font color=\"#ffff00\">");
                            monsterDesc = monsterDesc.replaceFirst("\\)", "</font>");
                        } catch (Exception ignore) {
                        }
                        // formattedDescs has the same length and order as the split descriptions,
                        // so index k still matches the k-th monster description.
                        formattedDescs[k] = monsterDesc;
                    }
                    tosLevelEventItem.setMonsterDescs(formattedDescs);
                    levelEventList.add(tosLevelEventItem);
                }
                eventSummaryItem.setTosLevelEvents(levelEventList);
                eventSummaryList.add(eventSummaryItem);
            }
        } catch (Exception e) {
            LogUtils.d("log", "parser error:%1$s", e.getMessage());
        }
        return eventSummaryList;
    }
}
