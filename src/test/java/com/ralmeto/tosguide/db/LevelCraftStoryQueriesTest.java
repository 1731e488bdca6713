/*
 * Runs the level, craft and story queries against rows inserted into the schema-only shipped
 * databases, so each expected result follows from the rows listed in the test. The main DBHelper
 * is built once per test after the singletons are cleared. StoryDBHelper is a separate database
 * with its own singleton.
 */
package com.ralmeto.tosguide.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ralmeto.tosguide.bean.Craft;
import com.ralmeto.tosguide.bean.LevelInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LevelCraftStoryQueriesTest {

    private Application app;
    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        Rows.resetHelpers();
        app = RuntimeEnvironment.getApplication();
        db = DBHelper.getInstance(app);
    }

    /**
     * Reduces crafts to their icon numbers so that both membership and order can be compared as a
     * list.
     */
    private static List<Integer> numbers(List<Craft> crafts) {
        List<Integer> numbers = new ArrayList<>();
        for (Craft craft : crafts) {
            numbers.add(craft.getIconNumber());
        }
        return numbers;
    }

    @Test
    public void craftsFilterSortAndSkipThoseWithoutIcon() {
        // Row 1 has property_limit 1, row 2 has ethnicity_limit 3, and row 3's icon_name is
        // "craft_9999". From the assertions, the first three query arguments filter
        // property_limit, ethnicity_limit and craft_type, and -1 matches any value. Row 3 is left
        // out of every filtered query, but queryAllCraft returns it.
        Rows.insert(db, "craft", "icon_name", "craft_0001.jpg", "number", 1, "star_count", 3,
                "craft_type", 0, "property_limit", 1, "ethnicity_limit", 0);
        Rows.insert(db, "craft", "icon_name", "craft_0001", "number", 2, "star_count", 5,
                "craft_type", 0, "property_limit", 2, "ethnicity_limit", 3);
        Rows.insert(db, "craft", "icon_name", "craft_9999", "number", 3, "star_count", 4,
                "craft_type", 0, "property_limit", 1, "ethnicity_limit", 0);

        // Sorting by star_count desc puts row 2 (5 stars) before row 1 (3 stars).
        assertEquals(Arrays.asList(2, 1), numbers(db.queryCraft(-1, -1, 0, "star_count desc")));
        assertEquals(Arrays.asList(1), numbers(db.queryCraft(1, -1, -1, null)));
        assertEquals(Arrays.asList(2), numbers(db.queryCraft(-1, 3, 0, null)));
        assertEquals(Arrays.asList(1, 2, 3), numbers(db.queryAllCraft()));
    }

    @Test
    public void levelRoundsByNameAndByPrefix() {
        // Two rows share "A-1", so the exact query returns them in insertion order. "A-2" also
        // starts with "A", so the prefix query returns three rows and leaves out "B-1".
        String[][] rows = {{"A-1", "r1"}, {"A-1", "r2"}, {"A-2", "r1"}, {"B-1", "r1"}};
        for (String[] row : rows) {
            Rows.insert(db, "level_liberation", "levelName", row[0], "bossNum", "10,11",
                    "roundName", row[1], "monsterNum", "1", "monsterDesc", "m");
        }
        List<LevelInfo> rounds = db.queryLevelInfo("level_liberation", "A-1");
        assertEquals(2, rounds.size());
        assertEquals("r2", rounds.get(1).getRoundName());
        assertEquals("10,11", rounds.get(0).getBossNum());
        assertEquals(3, db.queryLevelInfoByLike("level_liberation", "A").size());
    }

    @Test
    public void storyIndexAndText() {
        StoryDBHelper story = StoryDBHelper.getInstance(app);
        Rows.insert(story, "story_wiki", "number", 5, "name", "c5", "name_story", "T",
                "name_sub1", "T1");
        Rows.insert(story, "story", "number", 5, "name", "c5", "story_title", "T",
                "story_content", "text");

        assertEquals("T1", story.queryCardByNum(5).getNameSub1());
        // An absent number returns null rather than an empty object.
        assertNull(story.queryCardByNum(6));
        // The index row's name_story "T" is the key that finds the story row through its
        // story_title "T".
        assertEquals("text", story.queryStoryByName(story.queryCardByNum(5).getNameStory()).getStoryContent());
    }
}
