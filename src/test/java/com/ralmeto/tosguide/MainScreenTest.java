/*
 * Drives MainActivity through Robolectric the way a user would. Each test inserts wiki or craft
 * rows through the card and craft helpers, calls start to build and resume the activity, then
 * clicks, drags or sends touch events. It reads the outcome from the grids, dialogs, started
 * intents and stored preferences. Every UI step ends with idle, which advances the main looper one
 * second so posted and delayed work settles before an assertion. Most clicks by id are looked up
 * inside the guide page found by start, so start must run before any click or read.
 */
package com.ralmeto.tosguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralmeto.tosguide.bean.Card;
import com.ralmeto.tosguide.bean.Craft;
import com.ralmeto.tosguide.db.CardDBHelper;
import com.ralmeto.tosguide.db.DBHelper;
import com.ralmeto.tosguide.db.Rows;
import com.ralmeto.tosguide.manager.AdManager;
import com.ralmeto.tosguide.service.FloatingWidgetService;
import com.ralmeto.tosguide.utils.MathUtils;
import com.ralmeto.tosguide.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The main screen, started as a launcher tap starts it, on the shipped (schema-only) databases
 * with rows inserted here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The Robolectric application, used to reach databases, string resources and started services.
     */
    private Application app;
    /**
     * Helper for the card database; card() writes wiki rows through it.
     */
    private CardDBHelper cards;
    /**
     * Helper for the craft database; craft() writes craft rows through it.
     */
    private DBHelper crafts;
    /**
     * Replaced on every start(), so after a restart the assertions read the new activity and its
     * views.
     */
    private MainActivity activity;
    /**
     * Parent of rv_guide, set by start(); click(int) and cell() search only inside it, so buttons
     * on other pages are clicked as views.
     */
    private View guide;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The reset runs before getInstance, so both fields hold the helpers obtained after it.
        Rows.resetHelpers();
        cards = CardDBHelper.getInstance(app);
        crafts = DBHelper.getInstance(app);
    }

    // ---- the jobs ----

    @Test
    public void browseTheCardsAndOpenOne() {
        // Rows go in out of number order (2, 1, 3), so a grid showing [1, 2, 3] shows it orders by
        // number rather than by insertion.
        card(2, "name", "乙");
        card(1, "name", "甲");
        card(3, "name", "丙");
        start();
        assertEquals("[1, 2, 3]", shown().toString());

        // After that ordering position 1 is card 2, so the CardActivity intent must carry the Card
        // named 乙 as its card extra.
        click(cell(1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("乙", ((Card) intent.getParcelableExtra("card")).getName());
    }

    @Test
    public void guideFiltersByAttributeAndRaceSortsFlipsOrderAndResets() {
        // The four cards differ in property, ethnicity and max HP so each step changes the list: 水
        // or 火 keeps 1, 2, 3; adding 神族 keeps only 1; sorting by HP (400, 300, 100) gives [2, 1,
        // 3].
        card(1, "property", "水", "ethnicity", "神族", "levelMaxHP", 300);
        card(2, "property", "火", "ethnicity", "魔族", "levelMaxHP", 400);
        card(3, "property", "水", "ethnicity", "人類", "levelMaxHP", 100);
        card(4, "property", "木", "ethnicity", "神族", "levelMaxHP", 200);
        start();

        click(R.id.rl_water);
        click(R.id.rl_fire);
        assertEquals("[1, 2, 3]", shown().toString());
        click(R.id.rl_god);
        assertEquals("[1]", shown().toString());
        // A second click turns the race button off again, so the HP sort runs on the three 水 or 火
        // cards.
        click(R.id.rl_god);
        click(R.id.rl_hp);
        assertEquals("[2, 1, 3]", shown().toString());
        // The order button reverses the HP result to [3, 2, 1] and, as asserted, leaves the HP
        // button unselected.
        click(R.id.rl_order);
        assertFalse(guide.findViewById(R.id.rl_hp).isSelected());
        assertEquals("[3, 2, 1]", shown().toString());

        // Reset clears both the filters and their selected state, bringing card 4 (木) back.
        click(R.id.rl_reset);
        assertEquals("[1, 2, 3, 4]", shown().toString());
        assertFalse(guide.findViewById(R.id.rl_water).isSelected());
    }

    @Test
    public void numberButtonJumpsDownTheGuide() {
        // Four hundred rows go in one transaction; each needs only number and icon_name.
        ContentValues values = new ContentValues();
        cards.getWritableDatabase().beginTransaction();
        for (int number = 1; number <= 400; number++) {
            values.put("number", number);
            values.put("icon_name", "thumb_0000");
            cards.getWritableDatabase().insertOrThrow("wiki", null, values);
        }
        cards.getWritableDatabase().setTransactionSuccessful();
        cards.getWritableDatabase().endTransaction();
        start();
        // cell returns null for positions the RecyclerView has not laid out, so position 300
        // starts off screen.
        assertNull(cell(300));

        // After the jump button the guide has scrolled far enough for position 300 to have a view
        // holder.
        click(R.id.rl_no_300);
        assertNotNull(cell(300));
    }

    @Test
    public void extraCardsShowOnRequest() {
        card(1);
        // Card 6001 must stay hidden until the extra-card button is pressed, which also saves
        // showExtraCard as true.
        card(6001);
        start();
        assertEquals("[1]", shown().toString());

        click(R.id.rl_no_other);
        assertEquals("[1, 6001]", shown().toString());
        assertTrue(guide.findViewById(R.id.rl_no_other).isSelected());
        assertTrue(PreferenceUtil.getBoolean("showExtraCard"));
    }

    @Test
    public void extraCardsButtonShowsTheStoredChoiceAfterARestart() {
        card(1);
        card(6001);
        start();
        click(R.id.rl_no_other);
        // The first activity is not finished; the new one must read the stored showExtraCard
        // choice and show its button selected.
        start();
        assertEquals("[1, 6001]", shown().toString());
        assertTrue(guide.findViewById(R.id.rl_no_other).isSelected());

        // Clicking again turns the choice off, hiding 6001 and deselecting the button.
        click(R.id.rl_no_other);
        assertEquals("[1]", shown().toString());
        assertFalse(guide.findViewById(R.id.rl_no_other).isSelected());
    }

    @Test
    public void seriesPageListsTheSeriesAndItsDialogOpensACard() {
        // Three cards in two series: the list holds each series once, 甲系列 before 乙系列, and the 甲系列
        // dialog holds cards 1 and 3.
        card(1, "series", "甲系列");
        card(2, "series", "乙系列", "name", "乙一");
        card(3, "series", "甲系列", "name", "甲三");
        start();
        AdapterView<?> list = activity.findViewById(R.id.lv_category);
        assertEquals(2, list.getCount());
        assertEquals("甲系列", list.getItemAtPosition(0));
        assertEquals("乙系列", list.getItemAtPosition(1));

        // The dialog is a DialogFragment added under the tag category, and idle lets the fragment
        // transaction run before it is looked up.
        list.performItemClick(null, 0, 0);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("category");
        View view = dialog.getView();
        assertEquals("甲系列", ((TextView) view.findViewById(R.id.tv_category_title)).getText().toString());
        RecyclerView grid = view.findViewById(R.id.rv_card_list);
        assertEquals(2, grid.getAdapter().getItemCount());

        // Adapter position 1 in the dialog grid is card 3 (甲三), the second card of 甲系列.
        click(grid.findViewHolderForAdapterPosition(1).itemView);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("甲三", ((Card) intent.getParcelableExtra("card")).getName());
        // The OK button removes the fragment, so isAdded turns false.
        click(view.findViewById(R.id.b_card_ok));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void craftPageFiltersSortsByStarsAndResets() {
        // Arguments are number, name, stars, property_limit, ethnicity_limit. The water filter
        // keeps property_limit 1, giving [1, 3], and sorting those by stars (4, then 3) gives [3,
        // 1].
        craft(1, "水刻", 3, 1, 2);
        craft(2, "火刻", 5, 2, 1);
        craft(3, "水刻二", 4, 1, 3);
        start();
        // The craft page is the parent of gv_guide; its buttons lie outside guide, so they are
        // clicked as views.
        View page = (View) activity.findViewById(R.id.gv_guide).getParent();
        assertEquals("[1, 2, 3]", crafts(page).toString());

        click(page.findViewById(R.id.rl_craft_water));
        assertEquals("[1, 3]", crafts(page).toString());
        click(page.findViewById(R.id.rl_craft_star));
        assertEquals("[3, 1]", crafts(page).toString());
        click(page.findViewById(R.id.rl_craft_reset));
        assertEquals("[1, 2, 3]", crafts(page).toString());
        assertFalse(page.findViewById(R.id.rl_craft_water).isSelected());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void craftFilterLabelsShowWholeOnAPhone() {
        // Native graphics mode and the 360dp by 640dp configuration make text measure for real, so
        // getLineCount reports actual wrapping; the pager moves to page 2 to reach the craft
        // filter panel.
        start();
        ((ViewPager) activity.findViewById(R.id.vp_guide)).setCurrentItem(2, false);
        idle();
        ViewGroup panel = activity.findViewById(R.id.rl_filter_craft);
        // Clicking opens the panel; each child row holds TextView buttons, and every label must
        // fit on one line, with its text as the failure message.
        click(panel);
        for (int row = 0; row < panel.getChildCount(); row++) {
            ViewGroup buttons = (ViewGroup) panel.getChildAt(row);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                TextView label = (TextView) buttons.getChildAt(i);
                assertEquals(label.getText().toString(), 1, label.getLineCount());
            }
        }
    }

    @Test
    public void tappingACraftShowsItsDetails() {
        // Craft 7, with property_limit 2 and ethnicity_limit 4, must be described as 火 and 獸類 in
        // the dialog message, along with its number and star count.
        craft(7, "火刻", 5, 2, 4);
        start();
        GridView grid = activity.findViewById(R.id.gv_guide);
        // The first laid-out child serves as the view for position 0.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("火刻", shadowOf(dialog).getTitle().toString());
        String details = shadowOf(dialog).getMessage().toString();
        assertTrue(details, details.contains("編號：7") && details.contains("星數：5")
                && details.contains("限定屬性：火") && details.contains("限定種族：獸類"));
    }

    @Test
    public void longPressOnACraftShowsItsDetailsOnce() {
        craft(7, "火刻", 5, 2, 4);
        start();
        GridView grid = activity.findViewById(R.id.gv_guide);
        View cell = grid.getChildAt(0);
        // The touch lands in the centre of the first cell, in grid coordinates.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        // The number of dialogs shown so far is taken first, so only dialogs from this press are
        // counted.
        int dialogs = ShadowDialog.getShownDialogs().size();
        long time = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // One idle second between ACTION_DOWN and ACTION_UP lets the long-press timeout pass;
        // exactly one new dialog shows that the release does not also fire a click showing a
        // second one.
        idle();
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("火刻", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void removeAdsForTodayByWatchingTheRewardedAd() {
        start();
        View banner = activity.findViewById(R.id.fl_main_ad);
        View removeAds = guide.findViewById(R.id.iv_remove_ads);
        assertTrue(banner.isShown());
        assertTrue(removeAds.isShown());

        click(removeAds);
        // The positive button of the confirm dialog starts the rewarded ad, which appears as the
        // latest dialog.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowDialog.getLatestDialog().dismiss(); // the ad, watched to its end
        idle();
        // The reward is stored as a boolean preference keyed by today's date in yyyy-MM-dd form,
        // which is what keeps ads off after a restart the same day.
        assertTrue(PreferenceUtil.getBoolean(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertFalse(removeAds.isShown());
        assertFalse(banner.isShown());

        // and the rest of the day
        start();
        assertFalse(activity.findViewById(R.id.fl_main_ad).isShown());
        assertFalse(guide.findViewById(R.id.iv_remove_ads).isShown());
    }

    @Test
    public void bannerHidesWhileTheGuideIsDragged() {
        // A hundred cards make the grid long enough to scroll.
        for (int number = 1; number <= 100; number++) {
            card(number);
        }
        start();
        View banner = activity.findViewById(R.id.fl_main_ad);
        RecyclerView grid = guide.findViewById(R.id.rv_guide);
        long time = SystemClock.uptimeMillis();
        // The finger goes down at y 250 and moves up to 50, a drag that scrolls the grid; the
        // banner and filter panel must hide while the touch is still down.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 250, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 100, 50, 0));
        idle();
        assertFalse(banner.isShown());
        assertFalse(guide.findViewById(R.id.rl_filter).isShown());

        // After ACTION_UP the looper advances five seconds before both are expected back, so their
        // return may lag behind the end of the drag.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 5000, MotionEvent.ACTION_UP, 100, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(banner.isShown());
        assertTrue(guide.findViewById(R.id.rl_filter).isShown());
    }

    @Test
    public void levelNoticeOpensTheLevelWidgetOnceOverlaysAreAllowed() {
        // Overlays are denied first, so the openLevelEvent extra must lead to the explanation
        // dialog and start no service yet.
        ShadowSettings.setCanDrawOverlays(false);
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("openLevelEvent", true)).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_desc_system_alert_window), shadowOf(ask).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedService());

        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button must open the overlay settings screen for a result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // Permission is granted before the result returns, and the result code is 0, the value of
        // RESULT_CANCELED, so the service must start from the overlay check alone.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings, 0, null);
        assertEquals(FloatingWidgetService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startAsksForTheMissingPermissions() {
        start();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // On a plain start the permission dialog's message must include the storage description,
        // and its positive button must request WRITE_EXTERNAL_STORAGE among the permissions.
        assertTrue(shadowOf(ask).getMessage().toString().contains(app.getString(R.string.permission_desc_storage)));
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    // ---- the rules they rest on ----

    @Test
    public void eachSortButtonsTagSortsByItsStatDescending() {
        // Every stat equals the card number, so each descending sort must give [3, 2, 1].
        for (int number = 1; number <= 3; number++) {
            card(number, "levelMaxHP", number, "levelMaxAttack", number, "levelMaxResilience", number,
                    "starCount", number, "spacing", number, "levelMaxExperience", number, "levelMaxTotal", number);
        }
        start();
        for (int id : new int[]{R.id.rl_hp, R.id.rl_attack, R.id.rl_resilience, R.id.rl_adv_starcount,
                R.id.rl_adv_space, R.id.rl_adv_exp, R.id.rl_adv_total}) {
            // Reset runs before each button so only one sort is active; the button's tag labels
            // the failure.
            click(R.id.rl_reset);
            click(id);
            assertEquals(guide.findViewById(id).getTag().toString(), "[3, 2, 1]", shown().toString());
        }
    }

    @Test
    public void sublimationFilterFollowsItsButtonAndReset() {
        card(1, "sublimation_num", 0);
        card(2, "sublimation_num", 5);
        start();
        // The sublimation button toggles: on keeps only cards with a sublimation_num other than 0,
        // off restores both, and reset also turns it off.
        click(R.id.rl_adv_sublimation);
        assertEquals("[2]", shown().toString());
        click(R.id.rl_adv_sublimation);
        assertEquals("[1, 2]", shown().toString());
        click(R.id.rl_adv_sublimation);
        click(R.id.rl_reset);
        assertEquals("[1, 2]", shown().toString());
    }

    @Test
    public void filterPanelSlidesUpAndBackAndCardsOpenOnlyWhileItIsDown() {
        card(1);
        start();
        View panel = guide.findViewById(R.id.rl_filter);
        // The closed top is read first so the slide is measured as a difference: 280dp up on this
        // default screen, with a 5dp bottom margin.
        int closedTop = panel.getTop();

        click(panel);
        assertEquals(MathUtils.dp2px(5, activity), ((RelativeLayout.LayoutParams) panel.getLayoutParams()).bottomMargin);
        assertEquals(MathUtils.dp2px(280, activity), closedTop - panel.getTop());
        assertTrue(guide.findViewById(R.id.v_filter_bg).isShown());
        assertTrue(guide.findViewById(R.id.rl_reset).isShown());
        // While the panel is up a tap on a card starts nothing.
        click(cell(0));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Tapping the background closes the panel to its starting top and hides the background and
        // the reset button.
        click(guide.findViewById(R.id.v_filter_bg));
        assertEquals(closedTop, panel.getTop());
        assertFalse(guide.findViewById(R.id.v_filter_bg).isShown());
        assertFalse(guide.findViewById(R.id.rl_reset).isShown());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void filterPanelMovesOnTabletsToo() {
        // On an xlarge screen the same panel moves 230dp, and a second tap on the panel itself
        // closes it.
        start();
        View panel = guide.findViewById(R.id.rl_filter);
        int closedTop = panel.getTop();
        click(panel);
        assertEquals(MathUtils.dp2px(230, activity), closedTop - panel.getTop());
        click(panel);
        assertEquals(closedTop, panel.getTop());
    }

    @Test
    public void noAdShowsWhileAdsAreRemoved() {
        // remove_ads is saved before start, so the activity begins with ads removed.
        PreferenceUtil.saveBoolean("remove_ads");
        start();
        // Even after handler message 29 is handled, the banner frame and remove-ads button must
        // stay hidden.
        activity.getHandler().sendEmptyMessage(29);
        idle();
        assertFalse(activity.findViewById(R.id.fl_main_ad).isShown());
        assertFalse(guide.findViewById(R.id.iv_remove_ads).isShown());

        AdManager ads = AdManager.getInstance(activity);
        ads.cardAdFlow();
        idle();
        // The latest dialog is noted after cardAdFlow, so the assertSame shows displayHellAd adds
        // no dialog of its own.
        Dialog shown = ShadowDialog.getLatestDialog();
        ads.displayHellAd();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    // ---- helpers ----

    private void start() {
        // setup takes the activity through create, start, resume and visible; idle then lets
        // posted startup work finish before guide is looked up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        guide = (View) activity.findViewById(R.id.rv_guide).getParent();
    }

    private static void idle() {
        // Moves the main looper clock on one second, running every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        // Searches under guide only.
        click(guide.findViewById(id));
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private View cell(int position) {
        // Null stands both for positions not laid out and for positions past the end, which is how
        // shown finds its stopping point.
        RecyclerView.ViewHolder holder = ((RecyclerView) guide.findViewById(R.id.rv_guide)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The card numbers the guide grid shows, in order. */
    private List<Integer> shown() {
        List<Integer> numbers = new ArrayList<>();
        // Stops at the first position with no view holder, so it lists only the cards laid out
        // from position 0 onward, not the whole adapter.
        for (int position = 0; cell(position) != null; position++) {
            numbers.add(Integer.valueOf(((TextView) cell(position).findViewById(R.id.tv_guide_num)).getText().toString()));
        }
        return numbers;
    }

    /** The numbers of the crafts the craft grid holds, in order. */
    private static List<Integer> crafts(View page) {
        List<Integer> numbers = new ArrayList<>();
        GridView grid = page.findViewById(R.id.gv_guide);
        for (int i = 0; i < grid.getCount(); i++) {
            // Reads adapter items rather than views, so off-screen crafts count too; all crafts
            // share one icon_name, so getIconNumber follows the number column here.
            numbers.add(((Craft) grid.getItemAtPosition(i)).getIconNumber());
        }
        return numbers;
    }

    private void card(int number, Object... pairs) {
        // Number and a fixed icon_name come first, then the caller's column and value pairs; for
        // example card(2, "name", "乙") inserts number 2, icon_name thumb_0000 and name 乙.
        Object[] row = new Object[pairs.length + 4];
        row[0] = "number";
        row[1] = number;
        row[2] = "icon_name";
        row[3] = "thumb_0000";
        System.arraycopy(pairs, 0, row, 4, pairs.length);
        Rows.insert(cards, "wiki", row);
    }

    private void craft(int number, String name, int stars, int property, int ethnicity) {
        // Every craft gets the same icon_name and craft_type 0; only number, name, stars and the
        // two limits vary.
        Rows.insert(crafts, "craft", "icon_name", "craft_0001.jpg", "number", number, "name", name, "star_count", stars,
                "craft_type", 0, "property_limit", property, "ethnicity_limit", ethnicity);
    }
}
