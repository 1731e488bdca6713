/*
 * Checks the floating widget service, which adds one view to the WindowManager. The view has a
 * draggable icon, a function panel, a level-events list with a detail panel, and a close dialog
 * with an ad. The level list comes from the server's levelEventQuery or from the "levelEvent"
 * preference when "levelEventTime" is recent, and a fetched list is stored back there. Help images
 * are fetched into files whose paths are saved under each level's name, so they show later without
 * a network. Loading runs off the main thread, so tests poll through ServerRule.await and lay out
 * the widget themselves.
 */
package com.ralmeto.tosguide.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.ViewTarget;
import com.google.android.gms.ads.AdView;
import com.ralmeto.tosguide.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The floating level-events widget, as a level notice's tap starts it. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetServiceTest {
    /**
     * Two levels: the fire level has a help image and two rounds, and the water level's help
     * address is the text "null". The first round lists two monsters and has the extra note
     * "(限時)".
     */
    static final String LEVELS = "[" + level("火之試煉", "http://help.example/fire.png",
            event("地獄級", "第1回合", "(限時)", "20,21", "小怪(x2),大怪")
                    + "," + event("地獄級", "第2回合", "", "22", "頭目"))
            + "," + level("水之試煉", "null", event("地獄級", "第1回合", "", "30", "水怪")) + "]";

    @Rule
    public ServerRule server = new ServerRule();

    private Context app;
    private SharedPreferences prefs;
    /**
     * Kept so the close test can check that the service stopped itself.
     */
    private ServiceController<FloatingWidgetService> controller;
    private View widget;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() throws Exception {
        // Glide remembers per process that a view tag was used, and the next test's MyApplication
        // sets the tag id again
        Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        // The field is reset after every test, whether it passed or failed.
        used.setAccessible(true);
        used.set(null, false);
    }

    @Test
    public void levelButtonShowsTheLevelListLoadedFromTheServer() throws Exception {
        server.put("levels.example/levelEventQuery", LEVELS);
        open();
        assertTrue(shown(R.id.ll_widget_function));
        assertTrue(shown(R.id.rl_widget_level_event));
        // The level button shows as selected while its panel is open.
        assertTrue(widget.findViewById(R.id.iv_widget_level).isSelected());

        awaitRows(2);
        assertEquals("火之試煉", rowText(0, R.id.tv_levelevent_text));
        assertEquals("水之試煉", rowText(1, R.id.tv_levelevent_text));
        // The fetched JSON is stored unchanged as the cache.
        assertEquals(LEVELS, prefs.getString("levelEvent", ""));
        // the load's thread ends
        ServerRule.await(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(FloatingWidgetService.class.getName() + "$")));

        // A second tap on the level button hides the panel again.
        click(R.id.iv_widget_level);
        assertFalse(shown(R.id.rl_widget_level_event));
    }

    @Test
    public void aRecentLoadIsShownFromTheCache() throws Exception {
        // A current timestamp and no server entry mean the rows can only come from the cache.
        prefs.edit().putLong("levelEventTime", System.currentTimeMillis()).putString("levelEvent", LEVELS).commit();
        open();
        awaitRows(2);
        assertEquals("水之試煉", rowText(1, R.id.tv_levelevent_text));
    }

    @Test
    public void refreshReloadsTheListFromTheServer() throws Exception {
        prefs.edit().putLong("levelEventTime", System.currentTimeMillis()).putString("levelEvent", LEVELS).commit();
        server.put("levels.example/levelEventQuery", "[" + level("木之試煉", "null", event("a", "b", "", "1", "c")) + "]");
        open();
        awaitRows(2);
        // Refresh skips the fresh cache: the list goes from two cached rows to the server's one.
        click(R.id.fat_refresh_level);
        awaitRows(1);
        assertEquals("木之試煉", rowText(0, R.id.tv_levelevent_text));
    }

    @Test
    public void aLevelShowsItsRoundsMonstersAndHelpImageAlsoOffline() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        server.put("help.example/fire.png", png.toByteArray());
        prefs.edit().putLong("levelEventTime", System.currentTimeMillis()).putString("levelEvent", LEVELS).commit();
        open();
        awaitRows(2);
        row(0).performClick();

        View detail = widget.findViewById(R.id.rl_widget_level_event_detail);
        assertTrue(detail.getVisibility() == View.VISIBLE);
        // The title comes from levelName, which the builder sets to the name plus "關", and the
        // description comes from levelDesc.
        assertEquals("火之試煉關", text(detail, R.id.tv_title));
        assertEquals("火之試煉說明", text(detail, R.id.tv_level_desc));
        ViewGroup rounds = detail.findViewById(R.id.ll_level_event_content);
        assertEquals(2, rounds.getChildCount());
        assertEquals("地獄級", text(rounds.getChildAt(0), R.id.tv_level_lv_desc));
        // Both rounds have "地獄級", and only the first shows the label.
        assertEquals(View.GONE, rounds.getChildAt(1).findViewById(R.id.tv_level_lv_desc).getVisibility());
        // The round name is joined with its extra note.
        assertEquals("第1回合(限時)", text(rounds.getChildAt(0), R.id.tv_levelevent_title));
        ViewGroup monsters = rounds.getChildAt(0).findViewById(R.id.ll_level_detail);
        // monsterNum "20,21" gives two monster views. "小怪(x2)" shows its note in parentheses on
        // its own line.
        assertEquals(2, monsters.getChildCount());
        assertEquals("小怪\nx2", text(monsters.getChildAt(0), R.id.tv_monster_desc));
        // the monster text and its yellow note both read on the row
        int row = ((ColorDrawable) monsters.getChildAt(0).getBackground()).getColor();
        TextView desc = monsters.getChildAt(0).findViewById(R.id.tv_monster_desc);
        int note = ((Spanned) desc.getText()).getSpans(0, desc.length(), ForegroundColorSpan.class)[0].getForegroundColor();
        // 4.5:1 is the WCAG contrast minimum for normal text, and it is checked for both the text
        // and the note span against the row's background.
        assertTrue(ColorUtils.calculateContrast(desc.getCurrentTextColor(), row) >= 4.5);
        assertTrue(ColorUtils.calculateContrast(note, row) >= 4.5);

        ImageView help = detail.findViewById(R.id.iv_help_img);
        ServerRule.await(() -> help.getVisibility() == View.VISIBLE);
        assertEquals(40, ((BitmapDrawable) help.getDrawable()).getBitmap().getWidth());
        // The image's file path is saved under the level's title key "火之試煉關".
        assertTrue(new File(prefs.getString("火之試煉關", "")).isFile());

        // a tap on the panel goes back to the list; offline, the level's image comes from its file
        detail.performClick();
        assertFalse(detail.getVisibility() == View.VISIBLE);
        assertTrue(shown(R.id.rl_widget_level_event));
        // With no active network and the drawable cleared, the image shown next can only come from
        // the saved file.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        help.setImageDrawable(null);
        row(0).performClick();
        assertTrue(help.getVisibility() == View.VISIBLE);
        assertEquals(20, ((BitmapDrawable) help.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void draggingTheIconMovesTheWidgetAndATapOpensThePanel() {
        // The widget is started without open(), so the panel is still closed when the drag begins.
        controller = Robolectric.buildService(FloatingWidgetService.class).create();
        List<View> views = windowViews();
        widget = views.get(views.size() - 1);
        // Runs the work posted to the main looper before the first touch.
        shadowOf(Looper.getMainLooper()).idle();
        View icon = widget.findViewById(R.id.iv_widget_icon);
        touch(icon, MotionEvent.ACTION_DOWN, 0);
        touch(icon, MotionEvent.ACTION_MOVE, 100);
        touch(icon, MotionEvent.ACTION_UP, 100);
        // The window's x moves by the 100 pixels the finger travelled. A drag does not open the
        // panel.
        assertEquals(100, ((WindowManager.LayoutParams) widget.getLayoutParams()).x);
        assertFalse(shown(R.id.ll_widget_function));

        touch(icon, MotionEvent.ACTION_DOWN, 0);
        touch(icon, MotionEvent.ACTION_UP, 0);
        assertTrue(shown(R.id.ll_widget_function));
    }

    /** The icon moves with the finger: the same point on it, {@code travel} further on the screen. */
    private static void touch(View icon, int action, float travel) {
        // Both the raw and the local point start at 10 + travel. Shifting only the local point
        // back keeps it at (10, 10) on the icon, while the raw point has moved by travel.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10 + travel, 10 + travel, 0);
        event.offsetLocation(-travel, -travel);
        icon.dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closeAsksWithAnAdAndOkLeaves() throws Exception {
        prefs.edit().putLong("levelEventTime", System.currentTimeMillis()).putString("levelEvent", LEVELS).commit();
        open();
        click(R.id.iv_widget_close);
        assertTrue(shown(R.id.rl_backdialog_ad));
        // The close dialog holds an AdView as the first child of its ad container.
        assertTrue(((ViewGroup) widget.findViewById(R.id.rl_back_ad)).getChildAt(0) instanceof AdView);
        click(R.id.btn_ad_cancel);
        assertFalse(shown(R.id.rl_backdialog_ad));

        click(R.id.iv_widget_close);
        click(R.id.btn_ad_ok);
        // OK removes the widget's view from the WindowManager and the service stops itself.
        assertFalse(windowViews().contains(widget));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    /**
     * Builds one level's JSON by joining strings without escaping, so arguments must not contain
     * quotes. The event window runs from 2020 to 2099, which keeps the level current. helpUrl
     * fills both help-image fields, and passing "null" gives the quoted text "null", not JSON
     * null.
     */
    static String level(String name, String helpUrl, String events) {
        return "{\"levelListName\":\"" + name + "\",\"bossNum\":\"12\",\"levelName\":\"" + name + "關\","
                + "\"levelDesc\":\"" + name + "說明\",\"eventStartTime\":\"2020-01-01 00:00:00.0\","
                + "\"eventEndTime\":\"2099-01-01 00:00:00.0\",\"helpImgUrl\":\"" + helpUrl + "\","
                + "\"helpHighImgUrl\":\"" + helpUrl + "\",\"tosLevelEvents\":[" + events + "]}";
    }

    static String event(String lvDesc, String round, String extra, String monsters, String descs) {
        // monsterDesc lists one entry for each number in monsterNum, separated by commas.
        // monsterExtraNum is always JSON null.
        return "{\"levelLvDesc\":\"" + lvDesc + "\",\"roundName\":\"" + round + "\",\"roundExtraDesc\":\"" + extra
                + "\",\"monsterNum\":\"" + monsters + "\",\"monsterDesc\":\"" + descs + "\",\"monsterExtraNum\":null}";
    }

    /** Starts the widget, then taps its icon and the level button. */
    private void open() {
        controller = Robolectric.buildService(FloatingWidgetService.class).create();
        // The widget is the last view added to the WindowManager.
        List<View> views = windowViews();
        widget = views.get(views.size() - 1);
        click(R.id.iv_widget_icon);
        click(R.id.iv_widget_level);
    }

    private List<View> windowViews() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private void awaitRows(int count) throws Exception {
        RecyclerView list = widget.findViewById(R.id.rc_event_level);
        ServerRule.await(() -> {
            // Measures at 320 pixels wide and lays out again on every poll, because the
            // RecyclerView creates its row views only during layout. The 2000-pixel height limit
            // lets every row fit.
            widget.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            widget.layout(0, 0, 320, widget.getMeasuredHeight());
            // Both the adapter count and the laid-out child count must match, so rows exist as
            // views before they are read or tapped.
            return list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count;
        });
    }

    private View row(int position) {
        // The child index equals the adapter position only because the list never scrolls in these
        // tests.
        return ((RecyclerView) widget.findViewById(R.id.rc_event_level)).getChildAt(position);
    }

    private String rowText(int position, int id) {
        return text(row(position), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        widget.findViewById(id).performClick();
    }

    private boolean shown(int id) {
        return widget.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
