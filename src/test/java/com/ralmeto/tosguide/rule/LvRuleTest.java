/*
 * Checks LvRule.getBHW, which gives a card's health, attack and recovery at a level between 1 and
 * the card's maximum. Cards are written through TeamTestCards after the helpers are cleared, then
 * read back through CardDBHelper. The six stats are the level-1 values followed by the
 * maximum-level values, as the out-of-range test shows. The maximum level here is 50.
 */
package com.ralmeto.tosguide.rule;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.ralmeto.tosguide.TeamTestCards;
import com.ralmeto.tosguide.db.Rows;
import com.ralmeto.tosguide.db.CardDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LvRuleTest {
    private CardDBHelper cards;

    @Before
    public void cards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Rows.resetHelpers();
        // In {300, 100, 80, 1000, 400, 250}, level 1 has 300 health and the maximum level has 1000
        // health.
        TeamTestCards.card(app, 103, "木人", "木", "人類", 8, 50, new int[]{300, 100, 80, 1000, 400, 250}, null, 0);
        TeamTestCards.card(app, 104, "光神", "光", "神族", 15, 50, new int[]{600, 200, 50, 2000, 700, 150}, null, 0);
        TeamTestCards.card(app, 105, "暗獸", "暗", "獸類", 5, 50, new int[]{400, 150, 40, 1800, 800, 100}, null, 0);
        cards = CardDBHelper.getInstance(app);
    }

    @Test
    public void straightLineForOtherRaces() {
        // 300 + 700 / 49 * 9, and so on
        assertArrayEquals(new int[]{429, 155, 111}, LvRule.getBHW(cards.queryCardByNum(103), 10));
    }

    @Test
    public void lateCurveForGodsAndEarlyCurveForBeasts() {
        // At level 10 a straight line would give the god 857 health, and it gets 722. A straight
        // line would give the beast 657, and it gets 806. Gods fall behind the line early and
        // beasts get ahead of it.
        assertArrayEquals(new int[]{722, 244, 59}, LvRule.getBHW(cards.queryCardByNum(104), 10));
        assertArrayEquals(new int[]{806, 339, 57}, LvRule.getBHW(cards.queryCardByNum(105), 10));
    }

    @Test
    public void levelsOutsideOneToMaxGiveTheEndStats() {
        // Level 0 gives the level-1 values, and level 99 is above the maximum of 50, so it gives
        // the maximum-level values.
        assertArrayEquals(new int[]{300, 100, 80}, LvRule.getBHW(cards.queryCardByNum(103), 0));
        assertArrayEquals(new int[]{2000, 700, 150}, LvRule.getBHW(cards.queryCardByNum(104), 99));
    }
}
