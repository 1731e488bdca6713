/*
 * Exercises CardDBHelper's query methods against a fixed set of rows. setUp resets the helpers,
 * inserts four wiki cards and one sublimation row, and each test compares the returned card
 * numbers with an expected list. Card 6001 is the extra card, and card 2 is the only card linked
 * to sublimation row 5.
 */
package com.ralmeto.tosguide.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralmeto.tosguide.bean.Card;
import com.ralmeto.tosguide.bean.Sublimation;
import com.ralmeto.tosguide.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardQueriesTest {

    private CardDBHelper db;

    @Before
    public void setUp() throws Exception {
        // resetHelpers runs before getInstance, so db is the helper obtained after the reset.
        Rows.resetHelpers();
        db = CardDBHelper.getInstance(RuntimeEnvironment.getApplication());
        // The rows vary property, ethnicity, series, max HP, skill and leader skill names and
        // sublimation number, so each query picks out a different subset.
        card(1, "水", "神族", "S1", 100, "X", "L", 0);
        card(2, "火", "神族", "S1", 300, "X", "M", 5);
        card(3, "水", "魔族", "S2", 200, "Y", "L", 0);
        card(6001, "水", "神族", "S3", 900, "X", "L", 0);
        // Sublimation row 5 matches card 2's sublimation_num, so queryCardByNum(2) can attach it.
        Rows.insert(db, "sublimation", "sublimation_num", 5, "sublimation1", "s1", "hp", 10,
                "attack", 20, "restore", 30);
    }

    private void card(int number, String property, String ethnicity, String series, int hp,
                      String skill, String leader, int sublimationNum) {
        Rows.insert(db, "wiki", "number", number, "name", "c" + number, "property", property,
                "ethnicity", ethnicity, "series", series, "levelMaxHP", hp,
                "skillActivityName", skill, "skillLeaderName", leader,
                "sublimation_num", sublimationNum);
    }

    private static List<Integer> numbers(List<Card> cards) {
        List<Integer> numbers = new ArrayList<>();
        for (Card card : cards) {
            numbers.add(card.getNumber());
        }
        return numbers;
    }

    @Test
    public void guideFiltersAndSorts() {
        // queryCard takes properties, ethnicities, a sort label and a raw where clause, each of
        // which may be null. 水 sorted by 生命力 gives 3 (200) before 1 (100), leaving out 6001; 水 or
        // 火 among 神族 gives 1 and 2; the raw clause keeps only card 2.
        assertEquals(Arrays.asList(3, 1), numbers(db.queryCard(new String[]{"水"}, null, "生命力", null)));
        assertEquals(Arrays.asList(1, 2),
                numbers(db.queryCard(new String[]{"水", "火"}, new String[]{"神族"}, null, null)));
        assertEquals(Arrays.asList(2),
                numbers(db.queryCard(null, null, null, " sublimation_num !='0'")));
    }

    @Test
    public void extraCardsShowOnlyWhenSwitchedOn() {
        // 6001 joins queryAllCard only once showExtraCard is saved as true.
        assertEquals(Arrays.asList(1, 2, 3), numbers(db.queryAllCard()));
        PreferenceUtil.saveBoolean("showExtraCard", true);
        assertEquals(Arrays.asList(1, 2, 3, 6001), numbers(db.queryAllCard()));
    }

    @Test
    public void pagesFollowOneAnother() {
        // Two pages of two, from offsets 0 and 2, are sorted before comparing, so only their union
        // is checked: together they cover all four rows, 6001 included.
        List<Integer> pages = numbers(db.queryCardLimit(0, 2));
        pages.addAll(numbers(db.queryCardLimit(2, 2)));
        Collections.sort(pages);
        assertEquals(Arrays.asList(1, 2, 3, 6001), pages);
    }

    @Test
    public void byNumberCarriesSeriesAndSublimation() {
        Card card = db.queryCardByNum(2);
        assertEquals("S1", card.getSeries());
        Sublimation sub = card.getSublimation();
        assertEquals("s1", sub.getSublimation1());
        assertEquals(Arrays.asList(10, 20, 30), Arrays.asList(sub.getHp(), sub.getAttack(), sub.getRestore()));
        // A sublimation_num of 0 gives a null sublimation, and an unknown number gives a null
        // card.
        assertNull(db.queryCardByNum(1).getSublimation());
        assertNull(db.queryCardByNum(99));
    }

    @Test
    public void bySkillLeaderSkillAndSeries() {
        // Skill X matches 1, 2 and 6001, so these lookups include the extra card although this
        // test never switches showExtraCard on.
        assertEquals(Arrays.asList(1, 2, 6001), numbers(db.queryCardBySkill("X")));
        assertEquals(Arrays.asList(2), numbers(db.queryCardByLeaderSkill("M")));
        assertEquals(Arrays.asList(1, 2), numbers(db.getCardByCategory("S1")));
    }
}
