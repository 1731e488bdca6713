/*
 * Checks TeamRule, which scales a card's maximum-level health, attack and recovery by the team's
 * leader and vice skills. draftRule stores the leader and vice numbers and skill names in static
 * state, so it must be called before each getValue. value() reads the card from the database and
 * passes its name, attribute, race, stats and slot, so the expected arrays follow from the stats
 * written in setUp.
 */
package com.ralmeto.tosguide.rule;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.ralmeto.tosguide.TeamTestCards;
import com.ralmeto.tosguide.db.Rows;
import com.ralmeto.tosguide.bean.Card;
import com.ralmeto.tosguide.db.CardDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeamRuleTest {
    private Application app;

    @Before
    public void cards() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Rows.resetHelpers();
        TeamTestCards.card(app, 101, "水龍", "水", "龍類", 10, 50, new int[]{500, 200, 100, 1500, 600, 300}, null, 0);
        TeamTestCards.card(app, 102, "火龍", "火", "龍類", 12, 50, new int[]{400, 150, 80, 1200, 500, 200}, null, 0);
        TeamTestCards.card(app, 103, "木人", "木", "人類", 8, 50, new int[]{300, 100, 80, 1000, 400, 250}, null, 0);
        TeamTestCards.card(app, 288, "日狼", "光", "獸類", 10, 50, new int[]{300, 100, 80, 1000, 333, 250}, null, 0);
        TeamTestCards.card(app, 510, "碑紋騎士 - 奧丁", "火", "神族", 10, 50, new int[]{300, 100, 80, 1000, 400, 250}, null, 0);
    }

    private int[] value(int number, int slot) {
        Card card = CardDBHelper.getInstance(app).queryCardByNum(number);
        int[] stats = {card.getLvMaxHP(), card.getLvMaxAttack(), card.getLvMaxResilience()};
        // Slot is the team position. In the tests slot 0 is the leader and slots up to 5 are used.
        return TeamRule.getValue(card.getName(), card.getProperty(), card.getEthnicity(), stats, slot);
    }

    @Test
    public void leaderThenViceRateApplyByAttributeOrRace() {
        TeamRule.draftRule(101, "海之力", 102, "龍之怒");
        // water dragon: leader's water x1.5, then vice's dragon x2
        assertArrayEquals(new int[]{1500, 1800, 300}, value(101, 0));
        // fire dragon: only the vice's dragon x2
        assertArrayEquals(new int[]{1200, 1000, 200}, value(102, 5));
        // wood human: neither
        assertArrayEquals(new int[]{1000, 400, 250}, value(103, 1));
    }

    @Test
    public void extraAttackValueRaisesAttackNotHp() {
        // Card number 0 and a null skill leave the vice with no effect.
        TeamRule.draftRule(0, "真龍嘯天", 0, null);
        // (500 + 200) x 2.5
        assertArrayEquals(new int[]{1200, 1750, 200}, value(102, 2));
    }

    @Test
    public void earthHegemonyDoublesWoodRestore() {
        TeamRule.draftRule(0, "大地之霸權", 0, null);
        // The wood human's attack goes from 400 to 1000 and its recovery from 250 to 500. Health
        // stays at 1000.
        assertArrayEquals(new int[]{1000, 1000, 500}, value(103, 1));
    }

    @Test
    public void sunMoonPairRaisesAttackHalfInEitherOrder() {
        // Card 289 is never written to the database. Only its number in a team slot matters.
        // Attack 333 x 1.5 = 499.5, which rounds to 500.
        TeamRule.draftRule(288, null, 289, null);
        assertArrayEquals(new int[]{1000, 500, 250}, value(288, 0));
        TeamRule.draftRule(289, null, 288, null);
        assertArrayEquals(new int[]{1000, 500, 250}, value(288, 3));
        // Without 289 in the vice slot, the attack stays at 333.
        TeamRule.draftRule(288, null, 0, null);
        assertArrayEquals(new int[]{1000, 333, 250}, value(288, 0));
    }

    @Test
    public void odinTakesTheLeadersAttributeInMemberSlotsOnly() {
        // The leader's water x1.5 applies to fire Odin in slot 2, giving 400 x 1.5 = 600. In slot
        // 0 it does not apply.
        TeamRule.draftRule(506, "海之力", 0, null);
        assertArrayEquals(new int[]{1000, 600, 250}, value(510, 2));
        assertArrayEquals(new int[]{1000, 400, 250}, value(510, 0));
    }
}
