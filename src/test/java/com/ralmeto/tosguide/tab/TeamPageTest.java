/*
 * Exercises the team builder page of MainActivity through its views, as a player would. Cards set
 * up through TeamTestCards before each launch fill the picker. Picking cards and tapping controls
 * update the slot rows and the team totals. The chosen cards and bonus markers are kept in
 * preferences (teamId1 to teamId6, and team_sublimation keys) and read back on a new launch.
 * Saving and sharing are checked through a test MediaStore provider, Robolectric's toast record
 * and the started-activity log.
 */
package com.ralmeto.tosguide.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralmeto.tosguide.MainActivity;
import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.TeamTestCards;
import com.ralmeto.tosguide.db.Rows;
import com.ralmeto.tosguide.adapter.GuideAdapter;
import com.ralmeto.tosguide.bean.Card;
import com.ralmeto.tosguide.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The team page of the main screen, used as a player does. */
@RunWith(RobolectricTestRunner.class)
public class TeamPageTest {
    private Application app;
    private MainActivity activity;
    private View team;

    @Before
    public void cards() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Rows.resetHelpers();
        // Arguments as used below: number, name, attribute, race, team space, max level, then
        // level-1 HP, attack and restore and max-level HP, attack and restore, a leader skill name
        // or null, and a sublimation id (0 for none).
        TeamTestCards.card(app, 101, "水龍", "水", "龍類", 10, 50, new int[]{500, 200, 100, 1500, 600, 300}, "龍之狂怒", 0);
        TeamTestCards.card(app, 102, "火龍", "火", "龍類", 12, 50, new int[]{400, 150, 80, 1200, 500, 200}, null, 0);
        TeamTestCards.card(app, 103, "木人", "木", "人類", 8, 50, new int[]{300, 100, 80, 1000, 400, 250}, null, 0);
        TeamTestCards.card(app, 104, "光神", "光", "神族", 15, 50, new int[]{600, 200, 50, 2000, 700, 150}, null, 7);
        TeamTestCards.card(app, 105, "暗獸", "暗", "獸類", 5, 50, new int[]{400, 150, 40, 1800, 800, 100}, null, 0);
        TeamTestCards.card(app, 106, "水妖", "水", "妖精類", 20, 50, new int[]{400, 150, 40, 900, 300, 400}, "真龍嘯天", 0);
        TeamTestCards.card(app, 288, "日狼", "光", "獸類", 10, 50, new int[]{300, 100, 80, 1000, 333, 250}, null, 0);
        TeamTestCards.card(app, 289, "月狼", "暗", "獸類", 10, 50, new int[]{300, 100, 80, 1000, 444, 250}, null, 0);
        // Sublimation 7 is the one that card 104 carries. It adds 100 HP, 50 attack and 20
        // restore, so 2000/700/150 become 2100/750/170 in the bonus tests.
        TeamTestCards.sublimation(app, 7, 100, 50, 20);
    }

    private void launch() {
        // setup() takes the activity through create, start and resume; the idle call then runs the
        // main-looper work queued by those steps before any view is read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        team = activity.findViewById(R.id.rl_team_screenshot);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) team.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        assertTrue(team.findViewById(id).performClick());
        idle();
    }

    private List<Card> pickerCards() {
        // The picker adapter's list in display order, after the current filter and sort.
        return ((GuideAdapter) ((GridView) team.findViewById(R.id.gv_guide_team)).getAdapter()).getData();
    }

    /** Taps a slot's icon, then the card in the picker. */
    private void pick(int iconId, int number) {
        click(iconId);
        assertEquals(View.VISIBLE, team.findViewById(R.id.ll_team_guide).getVisibility());
        GridView grid = team.findViewById(R.id.gv_guide_team);
        List<Card> shown = pickerCards();
        // A linear search for the card; a number that is not in the picker runs past the end and
        // fails with an index error.
        int position = 0;
        while (shown.get(position).getNumber() != number) {
            position++;
        }
        // GridView only has child views for visible rows, so the child index is offset by the
        // first visible position; a card scrolled out of view gives null here.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertNotNull(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        idle();
        assertEquals(View.GONE, team.findViewById(R.id.ll_team_guide).getVisibility());
    }

    private String space() {
        // Whitespace is collapsed so that spacing and line breaks in the label do not affect the
        // comparison.
        return text(R.id.tv_team_space).replaceAll("\\s+", " ").trim();
    }

    @Test
    public void choosesACardForEachSlotFromTheFilteredSortedPicker() {
        launch();
        click(R.id.iv_member1_icon);
        // The attribute filter is a toggle: water leaves 101 and 106, and the second tap clears
        // the filter.
        click(R.id.rl_water_team);
        assertEquals(2, pickerCards().size());
        click(R.id.rl_water_team);
        // The race filter for dragons leaves 101 and 102.
        click(R.id.rl_dragon_team);
        assertEquals(2, pickerCards().size());
        click(R.id.rl_dragon_team);
        // The HP sort puts the highest max HP first: 104 (2000), then 105 (1800).
        click(R.id.rl_hp_team);
        assertEquals(104, pickerCards().get(0).getNumber());
        assertEquals(105, pickerCards().get(1).getNumber());
        // Reset brings back ascending number order with 101 first; the order toggle that follows
        // puts the highest number, 289, first.
        click(R.id.rl_reset_team);
        assertEquals(101, pickerCards().get(0).getNumber());
        click(R.id.rl_order_team);
        assertEquals(289, pickerCards().get(0).getNumber());
        // Tapping the totals area closes the picker.
        click(R.id.tl_team_total);
        assertEquals(View.GONE, team.findViewById(R.id.ll_team_guide).getVisibility());

        int[] icons = {R.id.iv_captain_icon, R.id.iv_member1_icon, R.id.iv_member2_icon, R.id.iv_member3_icon,
                R.id.iv_member4_icon, R.id.iv_vice_captain_icon};
        int[] names = {R.id.tv_captain_name, R.id.tv_member1_name, R.id.tv_member2_name, R.id.tv_member3_name,
                R.id.tv_member4_name, R.id.tv_vice_captain_name};
        // Slots run captain = 1, members = 2 to 5 and vice captain = 6, which matches the teamId
        // keys checked below.
        int[] numbers = {103, 102, 104, 105, 288, 289};
        String[] expected = {"木人(空間 8)", "火龍(空間 12)", "光神(空間 15)", "暗獸(空間 5)", "日狼(空間 10)", "月狼(空間 10)"};
        for (int i = 0; i < 6; i++) {
            pick(icons[i], numbers[i]);
            assertEquals(expected[i], text(names[i]));
            assertEquals(numbers[i], PreferenceUtil.getInt("teamId" + (i + 1)));
        }
        // With no level set, a slot shows its card at max level 50, so member1 (card 102) shows
        // its max attack of 500.
        assertEquals("500", text(R.id.tv_member1_attack_value));
        assertEquals("50", text(R.id.tv_member1_lv_value));
    }

    @Test
    public void totalsFollowTheCaptainsAndViceCaptainsLeaderSkills() {
        launch();
        pick(R.id.iv_captain_icon, 101);
        pick(R.id.iv_member1_icon, 102);
        pick(R.id.iv_member2_icon, 103);
        pick(R.id.iv_vice_captain_icon, 106);
        // dragons: x2.5 by the captain, then (+200) x2.5 by the vice captain; the others unchanged
        assertEquals(4250 + 3625 + 400 + 300, Integer.parseInt(text(R.id.tv_total_attack).trim()));
        // The total attack is set as styled Spanned text, so the number is read from its trimmed
        // plain string.
        assertTrue(((TextView) team.findViewById(R.id.tv_total_attack)).getText() instanceof Spanned);
        // Leader skills leave HP and restore unchanged here: 1500 + 1200 + 1000 + 900 = 4600, and
        // 300 + 200 + 250 + 400 = 1150.
        assertEquals("4600", text(R.id.tv_total_hp));
        assertEquals("1150", text(R.id.tv_total_resilience));
    }

    @Test
    public void teamSpaceAndMinimumLevelLeaveOutTheViceCaptain() {
        launch();
        pick(R.id.iv_captain_icon, 101);
        pick(R.id.iv_member1_icon, 102);
        pick(R.id.iv_member2_icon, 103);
        pick(R.id.iv_member3_icon, 105);
        pick(R.id.iv_member4_icon, 104);
        pick(R.id.iv_vice_captain_icon, 106);
        // Space is 10 + 12 + 8 + 5 + 15 = 50; adding the vice captain's 20 would make it 70.
        assertEquals("隊伍空間 50 所需最低等級 80", space());
    }

    @Test
    public void setsASlotsLevelThroughTheCheckedPrompt() {
        launch();
        pick(R.id.iv_member2_icon, 103);
        click(R.id.tv_member2_lv_value);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(prompt).getView();
        input.setText("10");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("10", text(R.id.tv_member2_lv_value));
        // Level 10 lies linearly between level 1 and max level 50. HP is 300 + 700 x 9/49 = 428.6,
        // rounded to 429. Attack is 100 + 300 x 9/49 = 155.1, rounded to 155. Restore is 80 + 170
        // x 9/49 = 111.2, rounded to 111.
        assertEquals("429", text(R.id.tv_member2_hp_value));
        assertEquals("155", text(R.id.tv_member2_attack_value));
        assertEquals("111", text(R.id.tv_member2_restore_value));
        // 103 is the only card on the team, so the total follows its new level.
        assertEquals("429", text(R.id.tv_total_hp));

        // The level label opens the same prompt as the level value does.
        click(R.id.tv_member2_lv_prompt);
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        input = (EditText) shadowOf(prompt).getView();
        input.setText("999");
        // The input takes at most two digits, so 999 is cut to 99. The level is then capped at the
        // card's max of 50, which puts HP back at 1000.
        assertEquals("99", input.getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("50", text(R.id.tv_member2_lv_value));
        assertEquals("1000", text(R.id.tv_member2_hp_value));

        // an empty slot has no level to set
        click(R.id.tv_member3_lv_value);
        // No new dialog was made, so the latest dialog is still the earlier prompt.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sublimationMarkerAddsTheBonus() {
        launch();
        pick(R.id.iv_member3_icon, 104);
        // The marker only shows for cards that have a sublimation; 103 has none, so the marker in
        // slot 5 below is INVISIBLE.
        assertEquals(View.VISIBLE, team.findViewById(R.id.ll_member3_sublimation).getVisibility());
        click(R.id.ll_member3_sublimation);
        assertEquals("2100", text(R.id.tv_member3_hp_value));
        assertEquals("750", text(R.id.tv_member3_attack_value));
        assertEquals("170", text(R.id.tv_member3_restore_value));
        assertEquals("2100", text(R.id.tv_total_hp));
        // Slot 4 is member3, so the bonus flag is stored under Id4.
        assertTrue(PreferenceUtil.getBoolean("team_sublimation_Id4"));
        pick(R.id.iv_member4_icon, 103);
        assertEquals(View.INVISIBLE, team.findViewById(R.id.ll_member4_sublimation).getVisibility());
    }

    @Test
    public void aCardPickedIntoASlotHasNoBonusThereAfterARestart() {
        launch();
        pick(R.id.iv_member1_icon, 104);
        click(R.id.ll_member1_sublimation);
        // Picking a card into the slot again, even the same card, drops the bonus, and the
        // relaunch shows that the bonus was not kept either.
        pick(R.id.iv_member1_icon, 104);
        assertEquals("2000", text(R.id.tv_member1_hp_value));

        launch();
        assertEquals("2000", text(R.id.tv_member1_hp_value));
    }

    @Test
    public void clearsASlotOrAllOfThem() {
        launch();
        pick(R.id.iv_captain_icon, 288);
        pick(R.id.iv_member1_icon, 103);
        pick(R.id.iv_vice_captain_icon, 289);
        // the sun-moon pair as captain and vice captain: every slot's attack x1.5
        assertEquals(500 + 600 + 666, Integer.parseInt(text(R.id.tv_total_attack).trim()));

        click(R.id.ll_captain_reset);
        // A cleared slot falls back to the default name, zero stats and a blank number and
        // attribute, and its teamId becomes 0.
        assertEquals(app.getString(R.string.team_default_name), text(R.id.tv_captain_name));
        assertEquals("0", text(R.id.tv_captain_attack_value));
        assertEquals("", text(R.id.tv_captain_num));
        assertEquals("", text(R.id.tv_captain_property));
        assertEquals(0, PreferenceUtil.getInt("teamId1"));
        // without the captain the sun-moon pair bonus is gone
        assertEquals("844", text(R.id.tv_total_attack));

        // Clearing all slots empties every one, so the totals, space and minimum level all drop to
        // 0.
        click(R.id.ll_all_reset);
        assertEquals(app.getString(R.string.team_default_name), text(R.id.tv_vice_captain_name));
        assertEquals("0", text(R.id.tv_total_attack));
        assertEquals("隊伍空間 0 所需最低等級 0", space());
        assertEquals(0, PreferenceUtil.getInt("teamId6"));
    }

    @Test
    public void keepsTheTeamAcrossLaunches() {
        launch();
        pick(R.id.iv_captain_icon, 104);
        // The captain's bonus is tapped and kept. Member1's bonus is tapped, then its slot is
        // cleared before 104 is put back.
        click(R.id.ll_captain_sublimation);
        pick(R.id.iv_member1_icon, 104);
        click(R.id.ll_member1_sublimation);
        click(R.id.ll_member1_reset);
        pick(R.id.iv_member1_icon, 104);
        pick(R.id.iv_member2_icon, 103);

        launch();
        assertEquals("光神(空間 15)", text(R.id.tv_captain_name));
        assertEquals("2100", text(R.id.tv_captain_hp_value));
        // the card put back after the reset has no bonus that was never tapped
        assertEquals("2000", text(R.id.tv_member1_hp_value));
        assertEquals("木人(空間 8)", text(R.id.tv_member2_name));
        // HP is 2100 (the captain with its bonus) + 2000 + 1000; space is 15 + 15 + 8 = 38.
        assertEquals(String.valueOf(2100 + 2000 + 1000), text(R.id.tv_total_hp));
        assertEquals("隊伍空間 38 所需最低等級 56", space());
    }

    /**
     * MediaStore as the app's target (SDK 25, storage before scoped storage) has it: a file is
     * registered by its path. Robolectric's own media provider refuses the path column.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Inserted rows in insertion order; the returned id is the row count, so the first insert
         * gets id 1.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void savesTheTeamPictureToTheGallery() {
        // Registered under the MediaStore authority so that the app's insert reaches this provider
        // and not Robolectric's.
        LegacyMediaStore gallery = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        launch();
        pick(R.id.iv_captain_icon, 101);
        click(R.id.iv_share);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // With no chat app installed, the share menu offers only the save item.
        assertEquals(1, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(0);
        idle();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "神魔助手").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        // The gallery row's path column must name exactly the file that was written.
        assertEquals(saved[0].getAbsolutePath(), gallery.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
        // Exactly one toast is shown: the success message alone.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("存檔成功 圖片存在:" + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The captain's reset control must be visible after the save.
        assertEquals(View.VISIBLE, team.findViewById(R.id.ll_captain_reset).getVisibility());
    }

    @Test
    public void aRefusedSaveShowsOnlyTheFailure() {
        // Without LegacyMediaStore, the insert goes to Robolectric's own provider, which refuses
        // the path column, so the save fails.
        launch();
        click(R.id.iv_share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("存檔失敗", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, team.findViewById(R.id.ll_captain_reset).getVisibility());
    }

    @Test
    public void sendsThePictureToTheChatAppWhereInstalled() throws Exception {
        PackageInfo chat = new PackageInfo();
        chat.packageName = "jp.naver.line.android";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        // Installing this package makes the share menu offer a second item that sends the picture
        // to it.
        shadowOf(app.getPackageManager()).installPackage(chat);
        launch();
        pick(R.id.iv_captain_icon, 101);
        click(R.id.iv_share);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(1);

        Intent sent = null;
        // The started intent is polled for up to 100 x 50 ms of real time, running the looper
        // after each pause, because the test cannot tell on which turn the intent is sent.
        for (int i = 0; i < 100 && sent == null; i++) {
            Thread.sleep(50);
            idle();
            sent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("jp.naver.line.android", sent.getComponent().getPackageName());
        assertEquals("image/jpeg", sent.getType());
        // The picture is passed as a stream extra.
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        idle();
        assertEquals(View.VISIBLE, team.findViewById(R.id.ll_captain_reset).getVisibility());
    }
}
