/*
 * Robolectric tests of CardActivity. setUp inserts card, stage and story rows through Rows, and
 * each test opens the activity for one card number, taps views and checks texts and visibility
 * after idling the main looper. Tests that need the network start a local HTTP server and point
 * HttpURLConnection at it as a proxy, so requested URLs map to files under a temporary folder.
 * tearDown resets Glide's static tag flag and the proxy properties, so the next test starts clean.
 */
package com.ralmeto.tosguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.target.ViewTarget;
import com.ralmeto.tosguide.db.CardDBHelper;
import com.ralmeto.tosguide.db.DBHelper;
import com.ralmeto.tosguide.db.Rows;
import com.ralmeto.tosguide.db.StoryDBHelper;
import com.ralmeto.tosguide.manager.CardContentManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import standin.ServerStandIn;

/**
 * The card detail screen, started as the main screen starts it: an Intent carrying the Card
 * under "card". Rows are inserted into the shipped schema-only databases.
 */
@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {

    private Context app;
    private CardActivity activity;
    /**
     * Set only by startServer; tearDown stops it and clears the proxy properties only when it is
     * non-null.
     */
    private HttpServer server;
    /**
     * Folder the server serves and records into, laid out as host then path of each request URL.
     */
    private Path serverDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Rows.resetHelpers();
        CardDBHelper cards = CardDBHelper.getInstance(app);
        DBHelper levels = DBHelper.getInstance(app);
        StoryDBHelper stories = StoryDBHelper.getInstance(app);

        // Card 12 is the fully filled card most tests open: max level 99, two active skills, a
        // leader skill, predecessor 11, successor 13, materials 20 and 21, a drop place,
        // sublimation number 1 and a stage name for each of the five stage buttons.
        card(12, "火神", "starCount", 5, "ethnicity", "神族", "property", "火", "spacing", 10,
                "levelMaxExperience", 1234567, "levelInit", 1, "levelInitHP", 100, "levelInitAttack", 50,
                "levelInitResilience", 20, "levelMax", 99, "levelMaxHP", 1000, "levelMaxAttack", 500,
                "levelMaxResilience", 200, "allMaxHP", 1500, "allMaxAttack", 600, "allMaxResilience", 250,
                "allMaxTotal", 2350, "skillActivityName", "烈焰", "skillActivityDesc", "火屬性攻擊",
                "cdMin", "5", "cdMax", "10", "skillActivityName2", "爆炎", "cdMin2", "3", "cdMax2", "8",
                "skillLeaderName", "火之力", "skillLeaderDesc", "火屬性攻擊力2倍",
                "beforeNumber", 11, "afterNumber", 13, "evolution1", 20, "evolution2", 21,
                "cardFall", "火之試煉", "img_url", "http://img.example/big/12.jpg", "sublimation_num", 1,
                "sublimation_name", "昇華關", "liberation_name", "釋放關", "hell_name", "交錯關",
                "reincarnation_name", "轉生關", "over_limit_name", "極限關");
        // 11 and 13 complete the chain around 12; 13 has no materials, which the evolution test
        // relies on.
        card(11, "火童", "afterNumber", 12);
        card(13, "火帝", "beforeNumber", 12);
        // 20 has no skills or drop place, and 21 names a sublimation stage that has no level row,
        // so it drives the not-open dialog test.
        card(20, "素材甲");
        card(21, "素材乙", "sublimation_name", "未開放關");
        // 30 shares only 12's active skill name and 31 both the active and leader names, so they
        // appear in 12's skill strips.
        card(30, "火兵", "skillActivityName", "烈焰");
        card(31, "火將", "skillActivityName", "烈焰", "skillLeaderName", "火之力");
        // The sublimation row is keyed by sublimation_num 1, matching card 12.
        Rows.insert(cards, "sublimation", "sublimation_num", 1, "sublimation1", "HP+100", "sublimation2", "攻擊+50",
                "sublimation3", "回復+30", "sublimation4", "CD-1");

        // Four stage names go to level_liberation and the hell stage to level_dynamic, so the
        // stage-button test covers both tables.
        for (String name : new String[]{"昇華關", "釋放關", "轉生關", "極限關"}) level(levels, "level_liberation", name);
        level(levels, "level_dynamic", "交錯關");

        // story_wiki links card 12 to its main story and one sub-story title; only name_sub1 is
        // set, which is why the menu shows the first sub-story button but not the second.
        Rows.insert(stories, "story_wiki", "number", 12, "name", "火神", "name_story", "火神傳", "name_sub1", "火神昇華一");
        Rows.insert(stories, "story", "number", 12, "name", "火神", "story_title", "火神傳", "story_content", "<b>從前</b>有火神");
        // Lines of the form {number}name：text become speaker rows and other lines plain rows, so
        // this content gives the three rows the story test counts.
        Rows.insert(stories, "story", "number", 12, "name", "火神·昇華", "story_title", "火神昇華一",
                "story_content", "開場白\n{12}火神：我來了\n結語");
    }

    @After
    public void tearDown() throws Exception {
        // Glide remembers per process that a view tag was used, and the next test's MyApplication
        // sets the tag id again
        Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        used.setAccessible(true);
        // The flag is private and static, so it is set by reflection with null as the target.
        used.set(null, false);
        if (server != null) {
            server.stop(0);
            // Proxy properties are global to the JVM; left set, they would route later tests' HTTP
            // to a stopped server.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void showsNumberStarsNameAttributeRaceSpaceExperienceAndStats() {
        open(12);
        // The number is padded to four digits: 12 becomes 0012.
        assertEquals("0012", text(R.id.tv_number));
        // The star row holds one view per star plus a label, so 5 stars give 6 children.
        assertEquals(6, ((ViewGroup) view(R.id.ll_star)).getChildCount()); // five stars and "(5 星)"
        assertEquals("火神", text(R.id.tv_name));
        assertEquals("屬性: 火", text(R.id.tv_property));
        assertEquals("種族: 神族", text(R.id.tv_ethnicity));
        assertEquals("空間: 10", text(R.id.tv_spacing));
        // 1234567 experience is shown in units of ten thousand, truncated: 123.
        assertEquals("滿級經驗值: 123 萬", text(R.id.tv_experience));
        assertEquals("100", text(R.id.tv_init_hp));
        // Initial total is HP + attack + resilience: 100 + 50 + 20 = 170.
        assertEquals("170", text(R.id.tv_init_total));
        assertEquals("99", text(R.id.tv_max_lv));
        // Max total is summed the same way: 1000 + 500 + 200 = 1700.
        assertEquals("1700", text(R.id.tv_max_total));
        // The all-max total is the stored allMaxTotal, 2350, not a sum computed on screen.
        assertEquals("2350", text(R.id.all_max_total));
        assertTrue(shown(R.id.tr_row6));
        // the pager's tabs: the content, then the messages
        PagerAdapter pages = ((ViewPager) view(R.id.vp_cardcontent)).getAdapter();
        assertEquals(2, pages.getCount());
        assertEquals("留言", pages.getPageTitle(1).toString());
    }

    @Test
    public void showsSkillsAndTheirStripsReshowTheTappedCard() {
        open(12);
        assertEquals("烈焰", text(R.id.tv_skill_active));
        // Initial CD shows cdMax 10 and the max-skill CD shows cdMin 5.
        assertEquals("初始CD: 10", text(R.id.tv_init_cd_value));
        assertEquals("滿技CD: 5", text(R.id.tv_max_cd_value));
        // Both skill levels read 6, which matches cdMax - cdMin + 1 for each skill: 10 - 5 + 1 and
        // 8 - 3 + 1.
        assertEquals("Lv.6", text(R.id.tv_skill_lv));
        assertTrue(shown(R.id.tl_skill2));
        assertEquals("Lv.6", text(R.id.tv_skill_lv2));
        assertEquals("火之力\n 火屬性攻擊力2倍", text(R.id.tv_skill_leader));

        // The strips hold icons of other cards sharing a skill name, tagged with their numbers;
        // tapping one reloads the screen with that card.
        click(withTag(view(R.id.ll_leader_skill_ref), 31));
        assertEquals("0031", text(R.id.tv_number));
        click(withTag(view(R.id.ll_skill_ref), 30));
        assertEquals("0030", text(R.id.tv_number));
        // Card 30 has no second active skill, so the second skill table hides after the reload.
        assertFalse(shown(R.id.tl_skill2));
    }

    @Test
    public void aCardWithoutSkillsShowsNoSkillStrips() {
        open(12);
        // Material 20 has no skills, so reloading on it must empty both strips rather than keep
        // 12's icons.
        click(R.id.iv_card_evolution1);
        assertEquals("0020", text(R.id.tv_number));
        assertEquals(0, ((ViewGroup) view(R.id.ll_skill_ref)).getChildCount());
        assertEquals(0, ((ViewGroup) view(R.id.ll_leader_skill_ref)).getChildCount());
    }

    @Test
    public void showsEvolutionChainAndMaterialsAndATapReshowsThatCard() {
        open(12);
        // Each evolution image is tagged with its card number; only two materials exist, so the
        // third slot hides.
        assertEquals(11, view(R.id.iv_card_before).getTag());
        assertEquals(12, view(R.id.iv_card_now).getTag());
        assertEquals(13, view(R.id.iv_card_after).getTag());
        assertEquals(20, view(R.id.iv_card_evolution1).getTag());
        assertEquals(21, view(R.id.iv_card_evolution2).getTag());
        assertFalse(shown(R.id.iv_card_evolution3));
        assertEquals(13, view(R.id.iv_card_after_evolution).getTag());

        click(R.id.iv_card_after);
        assertEquals("0013", text(R.id.tv_number));
        // Card 13 has no materials, so its evolution section hides.
        assertFalse(shown(R.id.ll_card_evolution));
        click(R.id.iv_card_before);
        assertEquals("0012", text(R.id.tv_number));
        click(R.id.iv_card_evolution2);
        assertEquals("0021", text(R.id.tv_number));
    }

    @Test
    public void showsWhereTheCardDrops() {
        open(12);
        assertTrue(shown(R.id.tl_card_fall));
        assertEquals("火之試煉", text(R.id.tv_card_fall));
        click(R.id.iv_card_evolution1);
        // Card 20 has no drop place, so the drop row hides after reloading on it.
        assertFalse(shown(R.id.tl_card_fall));
    }

    @Test
    public void sublimationButtonOpensTheSublimationPanel() {
        open(12);
        click(R.id.b_sublimation);
        assertTrue(shown(R.id.rl_sublimation));
        // The panel shows the four descriptions of sublimation row 1, checked here at the first
        // and last.
        assertEquals("HP+100", text(R.id.tv_sublimation_1_desc));
        assertEquals("CD-1", text(R.id.tv_sublimation_4_desc));
    }

    @Test
    public void eachStageButtonOpensItsStageGuideAndBackClosesIt() {
        open(12);
        // Buttons and expected stage names are paired by index.
        int[] buttons = {R.id.b_sublimation_name, R.id.b_liberation_name, R.id.b_hell_name,
                R.id.b_reincarnation_name, R.id.b_over_limit};
        String[] names = {"昇華關", "釋放關", "交錯關", "轉生關", "極限關"};
        View panel = view(R.id.ll_card_level_event_detail);
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertTrue(names[i], panel.getVisibility() == View.VISIBLE);
            assertEquals(names[i], ((TextView) panel.findViewById(R.id.tv_title)).getText().toString());
            ViewGroup rounds = panel.findViewById(R.id.ll_level_event_content);
            // Each stage row from level gives one round titled with the stage name plus the round
            // suffix.
            assertEquals(names[i] + " 第1回合", ((TextView) rounds.findViewById(R.id.tv_levelevent_title)).getText().toString());
            // Two monster entries, one per number in the comma-separated monsterNum "20,21".
            assertEquals(2, ((ViewGroup) rounds.findViewById(R.id.ll_level_detail)).getChildCount());
            // The back button belongs to the panel, so it is found there rather than in the whole
            // activity.
            click(panel.findViewById(R.id.b_back));
            assertFalse(panel.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void sublimationStageWithoutDataSaysItIsNotOpenYet() {
        // Card 21's sublimation stage has no level row, so a dialog appears and the stage panel
        // stays hidden.
        open(21);
        click(R.id.b_sublimation_name);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("昇華系統尚在更新,待資料更新完成便會開放,請再等等", shadowOf(dialog).getMessage().toString());
        assertFalse(shown(R.id.ll_card_level_event_detail));
    }

    @Test
    public void storyMenuOpensTheMainStoryAndTheSubStories() {
        open(12);
        click(R.id.b_story);
        assertTrue(shown(R.id.rl_prompt_story));
        assertEquals("火神", text(R.id.tv_card_name));
        assertTrue(shown(R.id.b_card_sub1));
        assertFalse(shown(R.id.b_card_sub2));
        assertFalse(shown(R.id.b_card_liberation));

        click(R.id.b_card_story);
        assertTrue(shown(R.id.rl_story));
        // The story content is rendered as HTML, so the bold tags do not appear in the text.
        assertEquals("從前有火神", text(R.id.tv_story_content));
        click(R.id.iv_story_close);
        assertFalse(shown(R.id.rl_story));

        click(R.id.b_card_sub1);
        assertTrue(shown(R.id.rl_sublimation_ui));
        // The sub-story screen takes its title from the story row's name, not from the card name.
        assertEquals("火神·昇華", text(R.id.tv_sublimation_name));
        ViewGroup rows = view(R.id.rl_sublimation_story);
        assertEquals(3, rows.getChildCount());
        // The first line has no speaker prefix, so it becomes a plain text row.
        assertEquals("開場白", ((TextView) rows.getChildAt(0)).getText().toString());
        View line = rows.getChildAt(1);
        // The speaker row shows the name with the braced number removed, and the text after the
        // full-width colon.
        assertEquals("火神", ((TextView) line.findViewById(R.id.tv_sublimation_name)).getText().toString());
        assertEquals("我來了", ((TextView) line.findViewById(R.id.tv_sublimation_content)).getText().toString());

        click(R.id.rl_prompt_story); // one layer per tap
        assertFalse(shown(R.id.rl_sublimation_ui));
        assertTrue(shown(R.id.rl_prompt_story));
        click(R.id.rl_prompt_story);
        assertFalse(shown(R.id.rl_prompt_story));
    }

    @Test
    public void reportsADataErrorOfACardAndOfAStage() throws Exception {
        // The server must be up before sending, since the report request goes through the proxy to
        // it.
        startServer();
        open(12);
        click(R.id.b_report);
        assertTrue(shown(R.id.rl_card_report_message));
        assertEquals("0012-火神", text(R.id.tv_report_title));
        ((TextView) view(R.id.et_email)).setText("me@example.org");
        ((TextView) view(R.id.et_message)).setText("攻擊力不對");
        click(R.id.b_report_send);
        assertEquals("回報成功,我們將會盡快修正!", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.rl_card_report_message));
        // awaitReports decodes each recorded body, so the form fields can be matched as plain
        // text.
        String body = awaitReports(1)[0];
        assertTrue(body, body.contains("title=0012-火神") && body.contains("email=me@example.org")
                && body.contains("message=攻擊力不對"));

        click(R.id.b_liberation_name);
        click(view(R.id.ll_card_level_event_detail).findViewById(R.id.b_report));
        // The stage panel's report button titles the form with the stage name instead of the card
        // number and name.
        assertEquals("釋放關", text(R.id.tv_report_title));
        assertEquals("me@example.org", text(R.id.et_email)); // kept from the last report
        ((TextView) view(R.id.et_message)).setText("第1回合少一隻");
        click(R.id.b_report_send);
        // awaitReports waits until two bodies exist and returns them sorted by file name; the
        // second is checked as the stage report.
        String[] bodies = awaitReports(2);
        assertTrue(bodies[1], bodies[1].contains("title=釋放關") && bodies[1].contains("message=第1回合少一隻"));
    }

    @Test
    public void reportRefusesAnEmptyMessageAndOneOver100Characters() {
        open(12);
        click(R.id.b_report);
        ((TextView) view(R.id.et_message)).setText("");
        click(R.id.b_report_send);
        assertEquals("要填入回報訊息唷!", ShadowToast.getTextOfLatestToast());
        ((TextView) view(R.id.et_message)).setText(new String(new char[101]).replace('\0', '字'));
        click(R.id.b_report_send);
        assertEquals("訊息要在100字以內唷!", ShadowToast.getTextOfLatestToast());
        // A refused send leaves the form open.
        assertTrue(shown(R.id.rl_card_report_message));
    }

    @Test
    public void reloadingTheBigImageShowsTheDownloadedPicture() throws Exception {
        startServer();
        // The image lies under the host and path of card 12's img_url, where the server serves it.
        File image = serverDir.resolve("img.example/big/12.jpg").toFile();
        image.getParentFile().mkdirs();
        // 40 by 20 pixels, wider than tall, so orientation alone tells the download apart from the
        // portrait placeholder.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", image); // landscape
        open(12);
        ImageView big = view(R.id.iv_big_img);
        assertTrue(big.getDrawable().getIntrinsicHeight() > big.getDrawable().getIntrinsicWidth()); // empty_card

        click(R.id.b_reload_img);
        // The reload finishes asynchronously, so await polls while idling until the success toast
        // and then the landscape drawable appear.
        await(() -> app.getString(R.string.reload_img_success).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> {
            Drawable d = big.getDrawable();
            return d != null && d.getIntrinsicWidth() > d.getIntrinsicHeight();
        });
    }

    @Test
    public void backClosesOnePanelPerPressThenReturnsToTheMainScreen() {
        open(12);
        click(R.id.b_sublimation);
        click(R.id.b_hell_name);
        click(view(R.id.ll_card_level_event_detail).findViewById(R.id.b_report));
        click(R.id.b_story);
        click(R.id.b_card_story);
        click(R.id.b_card_sub1);
        // Panels in the order back must close them, topmost first: story, sub-story, story menu,
        // report form, sublimation panel, stage detail.
        int[] order = {R.id.rl_story, R.id.rl_sublimation_ui, R.id.rl_prompt_story,
                R.id.rl_card_report_message, R.id.rl_sublimation, R.id.ll_card_level_event_detail};
        for (int i = 0; i < order.length; i++) {
            // Before press i every panel from i on must still be open, so each press closes
            // exactly one.
            for (int j = i; j < order.length; j++) assertTrue(j + " open before press " + i, shown(order[j]));
            activity.onBackPressed();
            idle();
            assertFalse(shown(order[i]));
        }
        // No activity starts while panels are closing; only the press with none left open goes to
        // MainActivity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    // --- helpers

    private void open(int number) {
        // The Card row is read back from the database, so the activity gets it with the columns
        // setUp inserted.
        Intent intent = new Intent(app, CardActivity.class)
                .putExtra(CardContentManager.BUNDLE_KEY_CARD, CardDBHelper.getInstance(app).queryCardByNum(number));
        // setup runs create, start and resume, and the idle that follows runs work posted during
        // them.
        activity = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
        idle();
    }

    private void startServer() throws Exception {
        serverDir = Files.createTempDirectory("server");
        // Port 0 lets the system pick a free port, which is read back for the proxy property.
        server = ServerStandIn.start(0, serverDir);
        // HttpURLConnection reads these properties, so every plain http request goes to the local
        // server whatever its host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private String[] awaitReports(int count) throws Exception {
        Path dir = serverDir.resolve("report.example/report");
        // list is only called once isDirectory holds, so it does not return null there.
        await(() -> dir.toFile().isDirectory() && dir.toFile().list().length >= count);
        try (Stream<Path> files = Files.list(dir)) {
            return files.sorted().map(p -> {
                try {
                    // Each file holds one request body, URL-decoded as UTF-8.
                    return URLDecoder.decode(new String(Files.readAllBytes(p), "UTF-8"), "UTF-8");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).toArray(String[]::new);
        }
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 200 times, 25 ms apart, about five seconds, idling the main looper each time
        // so posted callbacks run; the final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.call());
    }

    private void card(int number, String name, Object... more) {
        // Every card gets number, name, a shared icon name and an imageId equal to its number; the
        // extra column and value pairs are appended after these.
        Object[] base = {"number", number, "name", name, "icon_name", "thumb_0000", "imageId", number};
        Object[] all = new Object[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        Rows.insert(CardDBHelper.getInstance(app), "wiki", all);
    }

    private static void level(SQLiteOpenHelper levels, String table, String name) {
        // Each stage has boss 12, one round named after the stage, and monsters 20 and 21 with one
        // description each.
        Rows.insert(levels, table, "levelName", name, "bossNum", "12", "levelDesc", "第一層", "roundName", name + " 第1回合",
                "roundExtraDesc", "", "monsterNum", "20,21", "monsterDesc", "小怪,大怪");
    }


    private static View withTag(ViewGroup strip, int number) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            // equals is called on the boxed number, so children with a null tag are skipped
            // without error.
            if (Integer.valueOf(number).equals(strip.getChildAt(i).getTag())) return strip.getChildAt(i);
        }
        throw new AssertionError("no icon for card " + number);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shown(int id) {
        // Only the view's own visibility is checked, not whether a parent hides it.
        return view(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        click(view(id));
    }

    private static void click(View v) {
        // Every click idles the main looper, so posted UI updates land before the next assertion.
        v.performClick();
        idle();
    }

    private static void idle() {
        // idle runs only tasks due now and does not move the clock forward, unlike idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
