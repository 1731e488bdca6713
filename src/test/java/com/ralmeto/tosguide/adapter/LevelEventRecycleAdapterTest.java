/*
 * Checks LevelEventRecycleAdapter in two ways: its static parserLevelEvent on a hand-built JSON
 * array, and the time line a bound row shows for start and end times set around the current clock.
 * The times are formatted by time, then passed to timeLine, which builds a one-row adapter,
 * creates and binds a holder and reads the text back.
 */
package com.ralmeto.tosguide.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.bean.LevelSummary;
import com.ralmeto.tosguide.bean.TosLevelEvent;
import com.ralmeto.tosguide.db.CardDBHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LevelEventRecycleAdapterTest {
    /**
     * Millisecond units for placing start and end times relative to now.
     */
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    @Test
    public void parserReadsLevelsUntilTheFirstBadOne() throws Exception {
        String good = "{\"levelListName\":\"火之試煉\",\"bossNum\":\"12\",\"levelName\":\"火關\",\"levelDesc\":\"說明\","
                + "\"eventStartTime\":\"s\",\"eventEndTime\":\"e\",\"helpImgUrl\":\"h\",\"helpHighImgUrl\":\"hh\","
                + "\"tosLevelEvents\":[{\"levelLvDesc\":\"地獄級\",\"roundName\":\"第1回合\",\"roundExtraDesc\":\"\","
                + "\"monsterNum\":\"20,21\",\"monsterDesc\":\"小怪(x2),大怪\",\"monsterExtraNum\":null},"
                + "{\"levelLvDesc\":\"地獄級\",\"roundName\":\"第2回合\",\"roundExtraDesc\":\"\","
                + "\"monsterNum\":\"22\",\"monsterDesc\":\"頭目\",\"monsterExtraNum\":\"5,6\"}]}";
        // The bad entry differs only in a bossNum that is not a number.
        String bad = good.replace("\"bossNum\":\"12\"", "\"bossNum\":\"x\"");

        // The array is good, bad, good, yet only one level comes back: parsing stops at the bad
        // entry and drops the good one after it.
        List<LevelSummary> levels = LevelEventRecycleAdapter.parserLevelEvent(new JSONArray("[" + good + "," + bad + "," + good + "]"));

        assertEquals(1, levels.size());
        LevelSummary level = levels.get(0);
        assertEquals("火之試煉", level.getLevelListName());
        assertEquals(12, level.getBossNum());
        assertEquals("火關", level.getLevelName());
        assertEquals("hh", level.getHelpHighImgUrl());
        TosLevelEvent first = level.getTosLevelEvents().get(0);
        assertArrayEquals(new String[]{"20", "21"}, first.getMonsterNums());
        // Each comma-separated monster description becomes one entry, and a count in parentheses
        // such as (x2) moves to a new line inside yellow font markup.
        assertArrayEquals(new String[]{"小怪<br/><font color=\"#ffff00\">x2</font>", "大怪"}, first.getMonsterDescs());
        // A JSON null monsterExtraNum gives a null array, while 5,6 splits into two entries.
        assertNull(first.getMonsterExtraNums());
        assertArrayEquals(new String[]{"5", "6"}, level.getTosLevelEvents().get(1).getMonsterExtraNums());
    }

    @Test
    public void rowShowsTitleAndTimeLeft() {
        long now = System.currentTimeMillis();
        // A start two days ahead is shown as its opening time in MM-dd HH:mm form.
        String start = time(now + 2 * DAY);
        assertEquals("預計 " + new SimpleDateFormat("MM-dd HH:mm").format(new Date(now + 2 * DAY)) + " 開啟",
                timeLine(start, time(now + 3 * DAY)));
        // Each end time gets a margin (an hour, ten minutes, thirty seconds) so the milliseconds
        // spent before binding cannot drop the count below 3 days, 5 hours or 30 minutes.
        assertEquals("尚餘 3 日", timeLine(time(now - DAY), time(now + 3 * DAY + HOUR)));
        assertEquals("尚餘 5 小時", timeLine(time(now - DAY), time(now + 5 * HOUR + 10 * MINUTE)));
        assertEquals("剩下 30 分鐘", timeLine(time(now - DAY), time(now + 30 * MINUTE + 30000)));
        // An end in the past shows the ended text.
        assertEquals("限時關卡已結束", timeLine(time(now - DAY), time(now - MINUTE)));
        // A start that does not match the full pattern leaves the line hidden, which timeLine
        // reports as an empty string.
        assertEquals("", timeLine("2020-01-01", time(now + DAY)));
    }

    private static String time(long ms) {
        // Formats a millisecond time as the full date, time and tenths pattern used for every
        // event time in these tests.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date(ms));
    }

    /** Binds one row; gives its time line, or "" when that is hidden. */
    private static String timeLine(String start, String end) {
        Context app = RuntimeEnvironment.getApplication();
        LevelSummary level = new LevelSummary();
        level.setLevelListName("火之試煉");
        level.setEventStartTime(start);
        level.setEventEndTime(end);
        List<LevelSummary> data = new ArrayList<>();
        data.add(level);
        LevelEventRecycleAdapter adapter = new LevelEventRecycleAdapter(app, data, CardDBHelper.getInstance(app));
        // The FrameLayout only serves as the parent for inflation, and view type 0 is passed.
        LevelEventRecycleAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        // Every call also asserts that the level list name is shown as the row title.
        assertEquals("火之試煉", ((TextView) holder.itemView.findViewById(R.id.tv_levelevent_text)).getText().toString());
        TextView line = holder.itemView.findViewById(R.id.tv_levelevent_time_desc);
        return line.getVisibility() == View.VISIBLE ? line.getText().toString() : "";
    }
}
