/*
 * Computes a unit's final HP, attack and restore after team leader and vice-leader bonuses, for a
 * team set up by an earlier call. draftRule stores the two leader numbers in static fields and
 * parses each leader's rule name into one of two shared RuleObj instances. Each RuleObj holds the
 * properties and ethnicities it applies to, three multipliers and two flat additions. getValue
 * reads the unit's base stats from the passed array and may swap in a different property or add a
 * flat bonus for a few named units. It then applies the leader rule and the vice-leader rule to a
 * unit that matches them, applies one extra attack multiplier for a single leader-number pair, and
 * writes the results back into the same array. All state is static, so every getValue call sees
 * the rules from the latest draftRule call, and a getValue call before any draftRule call finds
 * empty rule lists and gives no leader bonus.
 */
package com.ralmeto.tosguide.rule;

import com.ralmeto.tosguide.tab.TabTos;
import com.ralmeto.tosguide.utils.LogUtils;

import java.util.ArrayList;

/**
 * Holds only static members, so only one team configuration exists at a time and each draftRule
 * call replaces it for every caller.
 */
public class TeamRule {
    /**
     * These public values are what getValue compares its ethnicity argument against, through
     * ArrayList.contains and so String.equals, so a caller's value must match one of them
     * character for character to qualify for an ethnicity-based rule.
     */
    public static final String ETHNICITY_DRAGON="龍類";
    public static final String ETHNICITY_MONSTER="獸類";
    public static final String ETHNICITY_SPIRIT="妖精類";
    public static final String ETHNICITY_HUMAN="人類";
    public static final String ETHNICITY_EVIL="魔族";
    public static final String ETHNICITY_GOD="神族";

    /**
     * Property values that rules list; getValue compares them by equals with the unit's property,
     * after getProperty may have replaced it.
     */
    private static final String PROPERTY_WOOD="木";
    private static final String PROPERTY_FIRE="火";
    private static final String PROPERTY_WATER="水";
    private static final String PROPERTY_LIGHT="光";
    private static final String PROPERTY_DARK="暗";
    /**
     * Wildcard marker: a rule whose property list contains it makes every unit eligible, whatever
     * its property or ethnicity.
     */
    private static final String PROPERTY_ALL="全體";
    /**
     * The two rule objects are created once and reused; draftRule resets and refills them in place
     * rather than replacing them.
     */
    private static RuleObj leaderRule=new RuleObj();
    private static RuleObj viceLeaderRule=new RuleObj();
    /**
     * Leader numbers from the last draftRule call. getProperty reads them to override a unit's
     * property, and getValue checks them for the pair that adds an extra attack multiplier. Both
     * start at 0, which matches none of the numbers the code tests.
     */
    private static int leaderNum=0;
    private static int viceLeaderNum=0;

    /**
     * The reset before each rule() call is required because rule() only appends to the lists and
     * sets the rates its branch names. Without it, values from the previous team would persist: an
     * earlier hpRate of 2 would survive a new rule that sets only attackRate. A null or
     * unrecognized name leaves that rule empty, so it boosts no unit. The numbers drive only the
     * special cases in getProperty and getValue, and the names drive the multipliers.
     */
    public static void draftRule(int leaderNum, String leaderRuleName, int viceLeaderNum, String viceLeaderRuleName) {
        LogUtils.d("log","隊長編號:%1$s,副隊長編號:%2$s", TeamRule.leaderNum,TeamRule.viceLeaderNum);
        // rule() does not read these fields, so storing the numbers before or after parsing gives
        // the same rules; only getProperty and the pair check in getValue depend on them.
        TeamRule.leaderNum=leaderNum;
        TeamRule.viceLeaderNum=viceLeaderNum;
        leaderRule.reset();
        rule(leaderRuleName,leaderRule);
        viceLeaderRule.reset();
        rule(viceLeaderRuleName,viceLeaderRule);
    }

    /**
     * Overwrites the HP, attack and restore slots of statusArr, indexed by TabTos.PROPERTY
     * ordinals, and returns that same array, so the caller's array is changed in place. The order
     * is fixed: the property override and the per-name flat bonuses act on the base values first,
     * then the leader rule, then the vice-leader rule, each multiplying the previous result.
     * Example with HP 1000, leader hpRate 2 and vice-leader hpRate 2.5 on a matching unit: 1000
     * becomes 2000, then 5000. The array must be long enough for all three ordinals.
     */
    public static int[] getValue(String charaName, String property, String ethnicity, int[] statusArr, int drafterIndex) {
        // The replaced property is used only for the property matches below; it is not written to
        // statusArr or returned.
        property=getProperty(charaName,property,drafterIndex);
        // The three readers take the base values from statusArr. Only attack and restore can gain
        // a flat addition here, before any rate is applied.
        int hp=getHPValue(charaName,statusArr,drafterIndex);
        int attack=getAttackValue(charaName,statusArr,drafterIndex);
        int restore=getRestoreValue(charaName,statusArr,drafterIndex);
        LogUtils.d("log","計算加成前 hp:%1$s,attack:%2$s,restore:%3$s",hp,attack,restore);
        //隊長加成
        LogUtils.d("log","property:%1$s,ethnicity:%2$s",property,ethnicity);
        // These getters return the rule's own lists, not copies, so anything done to them here
        // would change the stored rule for later calls; this method only reads them.
        ArrayList<String> propertyList = leaderRule.getPropertyList();
        ArrayList<String> ethnicityList = leaderRule.getEthnicityList();
        LogUtils.d("log","propertyList:%1$s,ethnicityList:%2$s",propertyList.toString(),ethnicityList.toString());
        // A single flag, so a unit that matches both a property and an ethnicity of the rule still
        // receives the rule once. Example: with a rule listing PROPERTY_DARK and ETHNICITY_EVIL at
        // attack rate 5, a unit matching both gets its attack multiplied by 5, not by 25.
        boolean isLeaderRule=false;
        //屬性加成
        if(propertyList.contains(PROPERTY_ALL)){
            isLeaderRule=true;
            LogUtils.d("log","隊長屬性是 all,他有隊長加成資格");
        }else if(propertyList.contains(property)){
            isLeaderRule=true;
            LogUtils.d("log","隊長屬性是 %1$s,他有隊長加成資格",property);
        }
        //種族加成
        if(ethnicityList.contains(ethnicity)){
            isLeaderRule=true;
            LogUtils.d("log","隊長種族是 %1$s,他有隊長加成資格",ethnicity);
        }
        //加成執行
        if(isLeaderRule){
            LogUtils.d("log","leader hpRate:%1$s,attackRate:%2$s,restoreRate:%3$s",leaderRule.getHpRate(),leaderRule.getAttackRate(),leaderRule.getRestoreRate());
            // Rates a rule leaves unset are 1 and its flat additions 0, so only the stats the rule
            // names change. The product is a float, though, and ints above 16,777,216 are not all
            // representable as float, so large values may shift slightly even at rate 1. A product
            // beyond the int range is clamped to Integer.MAX_VALUE by the cast.
            hp = (int) (leaderRule.getHpRate() * hp);
            // The extra attack value is added before the rate. The cast truncates toward zero and
            // does not round. Example: 333 * 1.5 = 499.5, stored as 499.
            attack = (int) (leaderRule.getAttackRate() * (attack + leaderRule.getExAttackValue()));
            // Same order as attack: the flat addition, then the rate, then truncation. Example
            // with a rule that sets only exRestoreValue 120: restore 300 becomes (300 + 120) * 1 =
            // 420.
            restore = (int) (leaderRule.getRestoreRate() * (restore + leaderRule.getExRestoreValue()));
            LogUtils.d("log","隊長加成後 hp:%1$s,attack:%2$s,restore:%3$s",hp,attack,restore);
        }
        //副隊長加成
        propertyList=viceLeaderRule.getPropertyList();
        ethnicityList=viceLeaderRule.getEthnicityList();
        boolean isViceLeaderRule=false;
        //屬性加成
        if(propertyList.contains(PROPERTY_ALL)){
            isViceLeaderRule=true;
            LogUtils.d("log","副隊長屬性是 all,他有副隊長加成資格");
        }else if(propertyList.contains(property) ){
            isViceLeaderRule=true;
            LogUtils.d("log","副隊長種族是 %1$s,他有副隊長加成資格",ethnicity);
        }
        //種族加成
        if(ethnicityList.contains(ethnicity)){
            isViceLeaderRule=true;
            LogUtils.d("log","副隊長種族是 %1$s,他有副隊長加成資格",ethnicity);
        }
        //加成執行
        if(isViceLeaderRule){

            LogUtils.d("log","viceleader hpRate:%1$s,attackRate:%2$s,restoreRate:%3$s",viceLeaderRule.getHpRate(),viceLeaderRule.getAttackRate(),viceLeaderRule.getRestoreRate());

            // Truncation happens after each rule on its own, so a unit matched by both rules can
            // lose a fraction twice rather than once.
            hp = (int) (viceLeaderRule.getHpRate() * hp);
            attack = (int) (viceLeaderRule.getAttackRate() * (attack + viceLeaderRule.getExAttackValue()));
            restore = (int) (viceLeaderRule.getRestoreRate() * (restore + viceLeaderRule.getExRestoreValue()));
            LogUtils.d("log","副隊長加成後 hp:%1$s,attack:%2$s,restore:%3$s",hp,attack,restore);
        }

        //開始特殊隊長組合的加成
        LogUtils.d("log","計算加成後 hp:%1$s,attack:%2$s,restore:%3$s",hp,attack,restore);
        // HP is stored before the leader-pair check because that check changes only attack; attack
        // and restore are stored after it.
        statusArr[TabTos.PROPERTY.HP.ordinal()]=hp;
        // The pair is tested in both orders, so swapping leader and vice-leader gives the same
        // result. Any other pair of numbers, including the initial 0s, skips the extra multiplier.
        if((leaderNum== 288 && viceLeaderNum==289)||(leaderNum== 289 && viceLeaderNum==288)){
            //日月狼隊
            LogUtils.d("log","日月狼隊");
            // Unlike the rule multipliers, this step rounds to the nearest int with
            // Math.round(float): 4875 * 1.5 = 7312.5 becomes 7313, where a cast would give 7312.
            attack=Math.round(attack*1.5F);
        }
        statusArr[TabTos.PROPERTY.ATTACK.ordinal()]=attack;
        statusArr[TabTos.PROPERTY.RESTORE.ordinal()]=restore;
        // The returned reference is statusArr itself, so a caller holding the array sees the new
        // values even if it ignores the return value.
        return statusArr;
    }

    /**
     * Returns the given property unchanged unless drafterIndex is 1 to 4 and charaName equals one
     * of two exact names. In that case the leader number alone (first switch) or an equal leader
     * and vice-leader number (second switch) selects one of five property strings. The two
     * switches test disjoint leader numbers, so at most one of them changes the property. Calling
     * equals on the literal means a null charaName fails the test. Index 0, 5 or any other value
     * never changes the property.
     */
    private static String getProperty(String charaName, String property, int drafterIndex) {
        switch(drafterIndex){
            case 1:
            case 2:
            case 3:
            case 4:
                if("碑紋騎士 - 奧丁".equals(charaName)||"永恆之槍．主神奧丁".equals(charaName)){
                    //奧丁的屬性依隊長編號決定
                    final int leaderNum = TeamRule.leaderNum;
                    // Example: with leader number 507 the unit's property becomes the same string
                    // as PROPERTY_FIRE, so a rule listing PROPERTY_FIRE applies to it whatever
                    // property it was passed with. The literals assigned here must stay equal to
                    // the PROPERTY_ constants for the match in getValue to succeed.
                    if(leaderNum==506){
                        property="水";
                        LogUtils.d("log","奧丁 水");
                    }else if(leaderNum ==507){
                        property="火";
                        LogUtils.d("log", "奧丁 火");
                    }else if(leaderNum ==508){
                        property="木";
                        LogUtils.d("log", "奧丁 木");
                    }else if(leaderNum ==509){
                        property="光";
                        LogUtils.d("log", "奧丁 光");
                    }else if(leaderNum ==510){
                        property="暗";
                        LogUtils.d("log", "奧丁 暗");
                    }
                }
                break;
        }
        // Runs after the first switch on the original or already replaced value. Because its
        // leader numbers differ from those in the first switch, it only assigns when the first
        // switch did not.
        switch(drafterIndex){
            case 1:
            case 2:
            case 3:
            case 4:
                if("碑紋騎士 - 奧丁".equals(charaName)||"永恆之槍．主神奧丁".equals(charaName)){
                    //奧丁的屬性依隊長與副隊長編號決定
                    final int leaderNum = TeamRule.leaderNum;
                    // Both numbers must equal the same value. With leader 202 and vice-leader 204
                    // no branch matches, and the unit keeps the property it was given.
                    if(leaderNum==202 && viceLeaderNum==202){
                        property="水";
                        LogUtils.d("log","奧丁 水");
                    }else if(leaderNum ==204 && viceLeaderNum==204){
                        property="火";
                        LogUtils.d("log", "奧丁 火");
                    }else if(leaderNum ==206 && viceLeaderNum==206){
                        property="木";
                        LogUtils.d("log", "奧丁 木");
                    }else if(leaderNum ==208 && viceLeaderNum==208){
                        property="光";
                        LogUtils.d("log", "奧丁 光");
                    }else if(leaderNum ==210 && viceLeaderNum==210){
                        property="暗";
                        LogUtils.d("log", "奧丁 暗");
                    }
                }
                break;
        }
        return property;
    }

    /**
     * Returns the stored HP directly and does not use the name or index, so no unit gains a flat
     * HP addition before the rates.
     */
    private static int getHPValue(String charaName, int[] statusArr, int drafterIndex) {
        return statusArr[TabTos.PROPERTY.HP.ordinal()];
    }

    /**
     * Adds a flat 200 to the base attack of one named unit, and only when drafterIndex is 0 or 5;
     * any other name or index returns the stored value. Example: stored attack 1000 at index 5 for
     * that name gives 1200, which a leader rate of 2 then turns into 2400 rather than 2000 + 200.
     */
    private static int getAttackValue(String charaName, int[] statusArr, int drafterIndex) {
        int attack=statusArr[TabTos.PROPERTY.ATTACK.ordinal()];
        // A zero attack returns at once, so the named unit never gets 200 added to a zero value.
        // Past this point the String switch below needs a non-null charaName when drafterIndex is
        // 0 or 5, because Java throws NullPointerException when a switch is given a null String.
        if(attack==0) return attack;
        LogUtils.d("log","getAttackValue:%1$s,name:%2$s",attack,charaName);
        switch(drafterIndex){
            case 0:
            case 5:
                // A String switch matches with equals on the exact text, including the spacing and
                // the separator character in the name.
                switch(charaName){
                    case "乾坎天帝 ‧ 青龍":
                        attack=statusArr[TabTos.PROPERTY.ATTACK.ordinal()]+200;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return attack;
    }

    /**
     * Same structure as getAttackValue, applied to restore: two named units gain a flat 200 at
     * index 0 or 5, others keep the stored value, and a zero restore returns early with nothing
     * added. Example: restore 450 becomes 650 before the rules, so a restore rate of 2 then gives
     * 1300.
     */
    private static int getRestoreValue(String charaName, int[] statusArr, int drafterIndex) {
        int restore=statusArr[TabTos.PROPERTY.RESTORE.ordinal()];
        if(restore==0) return restore;
        // The same non-null charaName requirement as in getAttackValue holds here whenever restore
        // is non-zero and the index is 0 or 5.
        switch(drafterIndex){
            case 0:
            case 5:
                switch(charaName){
                    case "捕芒之聖主‧圖爾茲查":
                        restore=statusArr[TabTos.PROPERTY.RESTORE.ordinal()]+200;
                        break;
                    case "怖慄飼食者‧法格恩":
                        restore=statusArr[TabTos.PROPERTY.RESTORE.ordinal()]+200;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return restore;
    }

    /**
     * Maps one rule name to the fields of ruleObj through an else-if chain of exact equals tests,
     * where the first matching name wins. Each branch only appends to the lists and sets the rates
     * or flat values it names, so it relies on draftRule having reset the object first; a rate it
     * leaves alone stays 1 and a flat value stays 0. Some names have empty branches, and those
     * leave the reset object as it is, so they give no bonus, just like a name that matches
     * nothing.
     */
    private static void rule(final String text, RuleObj ruleObj) {
        // Null is handled before the chain because calling equals on a null text would throw.
        if(text==null){
            ruleObj.reset();
            return;
        }
        // Names must match character for character, including spaces and separator dots, and a
        // name spelled any other way falls to the final else, which resets the object and gives no
        // bonus. Example: this branch sets only the water property and attack rate 1.5, so a water
        // unit with attack 400 gets 600 while its HP and restore stay unchanged.
        if(text.equals("海之力")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("海之怒")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(2.0f);
        }else if(text.equals("炎之力")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("炎之怒")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(2.0f);
        }else if(text.equals("森之力")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("森之怒")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(2.0f);
        }else if(text.equals("聖之力")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("聖之怒")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(2.0f);
        }else if(text.equals("邪之力")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("邪之怒")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(2.0f);
        }else if(text.equals("龍之怒")){
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(2.0f);
        }else if(text.equals("龍之狂怒")){
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("野獸之復甦")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setRestoreRate(2.0f);
        }else if(text.equals("野獸之再生")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setRestoreRate(2.5f);
        }else if(text.equals("野獸之血")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setHpRate(2.0f);
        }else if(text.equals("野獸之意志")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setHpRate(2.5f);
        }else if(text.equals("野獸之怒")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setAttackRate(2.0f);
        }else if(text.equals("野獸之狂怒")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("妖精之力")){
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("龍之力")){
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("人類之力")){
            ruleObj.addEthnicity(ETHNICITY_HUMAN);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("野獸之力")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("狐仙軍神")){
            // A branch may set several rates, and each of them applies to every eligible unit:
            // here attack 400 and restore 200 become 600 and 300.
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(1.5f);
            ruleObj.setRestoreRate(1.5f);
        }else if(text.equals("矢無虛發")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(2.0f);
        }else if(text.equals("百步穿楊")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("人之血脈")){
            ruleObj.addEthnicity(ETHNICITY_HUMAN);
            ruleObj.setHpRate(2f);
        }else if(text.equals("人類之意志")){
            ruleObj.addEthnicity(ETHNICITY_HUMAN);
            ruleObj.setHpRate(2.5f);
        }else if(text.equals("亡命攻擊")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("木馬屠城計")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(3f);
        }else if(text.equals("海龍王之怒")){
            // Two ethnicities in one rule widen eligibility, so a unit of either ethnicity
            // qualifies for the same attack rate.
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.addEthnicity(ETHNICITY_GOD);
            ruleObj.setAttackRate(2.0f);
        }else if(text.equals("牛魔王之怒")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("暴擊")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(5f);
        }else if(text.equals("致命暴擊")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(6f);
        }else if(text.equals("妖精之舞")){
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setAttackRate(2f);
            ruleObj.setRestoreRate(2f);
        }else if(text.equals("一念之間")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("歃血之盟")){
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(3f);
            ruleObj.setHpRate(2f);
        }else if(text.equals("妖精之歌")){
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setRestoreRate(1.5f);
        }else if(text.equals("妖精領域")){
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setRestoreRate(2f);
        }else if(text.equals("妖精之怒")){
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("妖精之心")){
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setHpRate(1.5f);
        }else if(text.equals("妖精之血")){
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setHpRate(2f);
        }else if(text.equals("龍之氣息")){
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(1.5f);
            // Sets a flat restore addition without changing the restore rate, so restore rises by
            // exactly 120 at rate 1 while attack is multiplied by 1.5.
            ruleObj.setExRestoreValue(120);
        }else if(text.equals("真龍之淚")){
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(1.5f);
            ruleObj.setExRestoreValue(150);
        }else if(text.equals("大地之主義")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(1.5f);
            ruleObj.setRestoreRate(1.5f);
        }else if(text.equals("大地之強權")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(2.0f);
            ruleObj.setRestoreRate(1.5f);
        }else if(text.equals("魔之復甦")){
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setRestoreRate(2.0f);
        }else if(text.equals("魔之怒")){
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setAttackRate(2.0f);
        }else if(text.equals("魔之怒火")){
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setAttackRate(1.5f);
            ruleObj.setHpRate(1.5f);
        }else if(text.equals("魔之戰鼓")){
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setAttackRate(1.5f);
            ruleObj.setRestoreRate(1.5f);
        }else if(text.equals("煉獄之主義")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(1.5f);
            ruleObj.setRestoreRate(1.5f);
        }else if(text.equals("煉獄之強權")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(2.0f);
            ruleObj.setRestoreRate(1.5f);
        }else if(text.equals("護甲之賦 ‧ 火")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("火木堅甲之賦")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("越戰越強")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("越戰越強 ‧ 改")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(3f);
        }else if(text.equals("神之力")){
            ruleObj.addEthnicity(ETHNICITY_GOD);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("神之怒")){
            ruleObj.addEthnicity(ETHNICITY_GOD);
            ruleObj.setAttackRate(2.0f);
        }else if(text.equals("護甲之賦 ‧ 光")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("光水堅甲之賦")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("神聖之主義")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(1.5f);
            ruleObj.setRestoreRate(1.5f);
        }else if(text.equals("神聖之強權")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(2.0f);
            ruleObj.setRestoreRate(1.5f);
        }else if(text.equals("明鏡止水")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("護甲之賦 ‧ 木")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("木水堅甲之賦")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("大海之強權")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(2.0f);
            ruleObj.setRestoreRate(1.5f);
        }else if(text.equals("護甲之賦 ‧ 水")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("水火堅甲之賦")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("暗之精神")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setHpRate(1.5f);
        }else if(text.equals("魔之力")){
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("魔之狂怒")){
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("魔之本性")){
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setHpRate(2.0f);
            ruleObj.setRestoreRate(1.5f);
        }else if(text.equals("魔之血怒")){
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setAttackRate(2.0f);
            ruleObj.setHpRate(1.5f);
        }else if(text.equals("攻守同存 ‧ 光")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("魔之軍勢")){
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setAttackRate(2f);
            ruleObj.setRestoreRate(1.5f);
        }else if(text.equals("暗黑之主義")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(1.5f);
            ruleObj.setRestoreRate(1.5f);
        }else if(text.equals("噬血龍族")){
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("噬血龍王")){
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("幻龍利牙")){
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(3f);
        }else if(text.equals("幻龍利爪")){
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(3f);
        }else if(text.equals("妖精之狂怒")){
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("猛獸之強權")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setAttackRate(2.5f);
            ruleObj.setRestoreRate(1.5f);
        }else if(text.equals("神魔法則")){
            //無加成
        }else if(text.equals("戾氣盈溢 ‧ 水")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(3f);
        }else if(text.equals("戾氣盈溢 ‧ 火")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(3f);
        }else if(text.equals("戾氣盈溢 ‧ 木")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(3f);
        }else if(text.equals("破斧沉舟")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(3f);
        }else if(text.equals("靈思之力")){
            ruleObj.addEthnicity(ETHNICITY_HUMAN);
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("人類之狂怒")){
            ruleObj.addEthnicity(ETHNICITY_HUMAN);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("靈獸之力")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("符靈聚擊 ‧ 光")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("水之狂怒")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("火之狂怒")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("木之狂怒")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("光之狂怒")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("暗之狂怒")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("真龍嘯天")){
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(2.5f);
            // The flat attack addition comes before this rule's 2.5 rate: attack 600 becomes (600
            // + 200) * 2.5 = 2000, not 600 * 2.5 + 200 = 1700.
            ruleObj.setExAttackValue(200);
        }else if(text.equals("野獸之覺醒")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setRestoreRate(3f);
        }else if(text.equals("野獸之血晶")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setHpRate(3f);
        }else if(text.equals("野獸之嗔怒")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setAttackRate(3f);
        }else if(text.equals("銳兵列陣")){
            // Two property entries make units of either property eligible, at the same rate for
            // both.
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(3.75f);
        }else if(text.equals("凝神之力")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(3f);
        }else if(text.equals("魅幻神力")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("絕命暴擊")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(7f);
        }else if(text.equals("龍攻代守")){
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("真龍之脈")){
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(2.5f);
            ruleObj.setExRestoreValue(200);
        }else if(text.equals("元素凝匯")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(3.5f);
        }else if(text.equals("捨守為攻")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("眾神之狂怒")){
            ruleObj.addEthnicity(ETHNICITY_GOD);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("真龍王震怒")){
            //無加成
        }else if(text.equals("霸王震怒")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setAttackRate(3f);
        }else if(text.equals("龍魂輔主")){
            //無加成
        }else if(text.equals("幻獸輔主")){
            //無加成
        }else if(text.equals("妖魔輔主")){
            //無加成
        }else if(text.equals("神靈輔主")){
            //無加成
        }else if(text.equals("人類之歌")){
            ruleObj.addEthnicity(ETHNICITY_HUMAN);
            ruleObj.setRestoreRate(1.5f);
        }else if(text.equals("攻守同源 ‧ 水波")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("攻守同源 ‧ 火燄")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("攻守同源 ‧ 藤木")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(2f);

        }else if(text.equals("攻守同源 ‧ 光明")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("攻守同源 ‧ 幽暗")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("人類之怒")){
            ruleObj.addEthnicity(ETHNICITY_HUMAN);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("全神貫注")){
            ruleObj.addEthnicity(ETHNICITY_GOD);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("孤注一擲")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(3f);
            ruleObj.setRestoreRate(2.5f);
        }else if(text.equals("水影世界 ‧ 獸")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("燄影世界 ‧ 獸")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("森影世界 ‧ 獸")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("光影世界 ‧ 獸")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("魅影世界 ‧ 獸")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("屠殺契機")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(5f);
        }else if(text.equals("妖精之約會")){
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setAttackRate(1.5f);
            ruleObj.setRestoreRate(1.5f);
        }else if(text.equals("妖精之舞步")){
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setAttackRate(2.5f);
            ruleObj.setRestoreRate(2.5f);
        }else if(text.equals("火舞傳人")){
            //無加成
        }else if(text.equals("百箭穿楊")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(3f);
        }else if(text.equals("人之祈願")){
            ruleObj.addEthnicity(ETHNICITY_HUMAN);
            ruleObj.setHpRate(3f);
        }else if(text.equals("越戰越強 ‧ 超")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(3.5f);
        }else if(text.equals("妖之靈力")){
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setAttackRate(1.5f);
            ruleObj.setHpRate(2.5f);
        }else if(text.equals("念之強勢 ‧ 光")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(3f);
        }else if(text.equals("念之強勢 ‧ 暗")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(3f);
        }else if(text.equals("俠盜之力")){
            ruleObj.addEthnicity(ETHNICITY_HUMAN);
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("戾氣蔽日 ‧ 水")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(3.5f);
        }else if(text.equals("戾氣蔽日 ‧ 火")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(3.5f);
        }else if(text.equals("戾氣蔽日 ‧ 木")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(3.5f);
        }else if(text.equals("魔之本性 ‧ 攻")){
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setHpRate(2f);
            ruleObj.setRestoreRate(1.5f);
        }else if(text.equals("魔魅之靈泉")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("攻守同道 ‧ 光明")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("元素凝護 ‧ 獸")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setAttackRate(3.5f);
        }else if(text.equals("莫逆相伴 ‧ 人")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(3.5f);
        }else if(text.equals("劍緣陣法")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(4.5f);
        }else if(text.equals("喋血狂屠")){
            ruleObj.addEthnicity(ETHNICITY_HUMAN);
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setAttackRate(3.5f);
        }else if(text.equals("焚天煉日")){
            //無加成
        }else if(text.equals("陰陽煞陣")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(3f);
        }else if(text.equals("魔之嗔怒")){
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setAttackRate(3f);
        }else if(text.equals("人魔之怒")){
            ruleObj.addEthnicity(ETHNICITY_HUMAN);
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("燄影堅甲之術")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(1.5f);
        }else if(text.equals("水浪之護守")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("燄火之護守")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("藤木之護守")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("神龍呼嘯 ‧ 水")){
            ruleObj.addEthnicity(ETHNICITY_GOD);
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(5f);
        }else if(text.equals("魔龍狂號 ‧ 火")){
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(4.5f);
        }else if(text.equals("神龍呼嘯 ‧ 木")){
            ruleObj.addEthnicity(ETHNICITY_GOD);
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(5f);
        }else if(text.equals("元素之念 ‧ 水")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("穹蒼之賜 ‧ 水")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("元素之念 ‧ 火")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("穹蒼之賜 ‧ 火")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("元素之念 ‧ 木")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("穹蒼之賜 ‧ 木")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("元素之念 ‧ 光")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("穹蒼之賜 ‧ 光")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("元素之念 ‧ 暗")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("穹蒼之賜 ‧ 暗")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("煉獄之霸權")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(2.5f);
            ruleObj.setRestoreRate(2f);
        }else if(text.equals("火木堅甲之賦 ‧ 突破")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("愈戰愈強 ‧ 爆擊")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(4.5f);
        }else if(text.equals("光水堅甲之賦 ‧ 突破")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("神聖之霸權")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(2.5f);
            ruleObj.setRestoreRate(2f);
        }else if(text.equals("虛靜恬淡")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("百步穿楊 ‧ 神弩")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(4f);
        }else if(text.equals("木水堅甲之賦 ‧ 突破")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("大海之霸權")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(2.5f);
            ruleObj.setRestoreRate(2f);
        }else if(text.equals("水火堅甲之賦 ‧ 突破")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("靈力充沛")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("元素逼力")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(4f);
        }else if(text.equals("夾腳拖")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(2.5f);
        }else if(text.equals("生命之泉 ‧ 水")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(2f);
            ruleObj.setHpRate(1.5f);
        }else if(text.equals("暗黑之強權")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(2f);
            ruleObj.setHpRate(1.5f);
        }else if(text.equals("富饒之約")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("陰陽之怒")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(2f);
        }else if(text.equals("歃血之盟誓")){
                ruleObj.addEthnicity(ETHNICITY_DRAGON);
                ruleObj.setAttackRate(3.5f);
                ruleObj.setHpRate(2f);
        }else if(text.equals("水之怒嘯 ‧ 獸")){
            //無加成
        }else if(text.equals("火之怒嘯 ‧ 獸")){
            //無加成
        }else if(text.equals("木之怒嘯 ‧ 獸")){
            //無加成
        }else if(text.equals("光之怒嘯 ‧ 獸")){
            //無加成
        }else if(text.equals("暗之怒嘯 ‧ 獸")){
            //無加成
        }else if(text.equals("妖精之輕步")){
                    ruleObj.addEthnicity(ETHNICITY_SPIRIT);
                    ruleObj.setAttackRate(2f);
                    ruleObj.setRestoreRate(1.5F);
        }else if(text.equals("連環陷阱")){
                    ruleObj.addProperty(PROPERTY_ALL);
                    ruleObj.setAttackRate(4.5F);
        }else if(text.equals("童趣約定．水")){
                    // These names use a full-width dot with no spaces, while later names with the
                    // same stem use a spaced separator. Each name is matched exactly as written,
                    // so the two spellings select different branches with different rates: 3.5
                    // here and 5 further down.
                    ruleObj.addProperty(PROPERTY_WATER);
                    ruleObj.setAttackRate(3.5F);
        }else if(text.equals("童趣約定．火")){
                    ruleObj.addProperty(PROPERTY_FIRE);
                    ruleObj.setAttackRate(3.5F);
        }else if(text.equals("童趣約定．木")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(3.5F);
        }else if(text.equals("童趣約定．光")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(3.5F);
        }else if(text.equals("童趣約定．暗")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(3.5F);
        }else if(text.equals("水波瀲影")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(3.5F);
        }else if(text.equals("火燄舞影")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(3.5F);
        }else if(text.equals("劍緣列陣")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(4.5F);
        }else if(text.equals("藤蔓碧影")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(3.5F);
        }else if(text.equals("劍走偏鋒")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(6f);
        }else if(text.equals("大海之主義")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(1.5F);
            ruleObj.setRestoreRate(1.5F);
        }else if(text.equals("神界聯盟")){
            ruleObj.addEthnicity(ETHNICITY_GOD);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("靈念 ‧ 水")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(2F);
        }else if(text.equals("全神貫注 ‧ 強")){
            ruleObj.addEthnicity(ETHNICITY_GOD);
            ruleObj.setAttackRate(4.5F);
        }else if(text.equals("大海之集權")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(2.5F);
            ruleObj.setRestoreRate(1.5F);
        }else if(text.equals("煉獄之集權")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(2.5F);
            ruleObj.setRestoreRate(1.5F);
        }else if(text.equals("大地之集權")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(2.5F);
            ruleObj.setRestoreRate(1.5F);
        }else if(text.equals("神聖之集權")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(2.5F);
            ruleObj.setRestoreRate(1.5F);
        }else if(text.equals("暗黑之集權")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(2.5F);
            ruleObj.setRestoreRate(1.5F);
        }else if(text.equals("元素契約")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(4.5F);
        }else if(text.equals("水之震怒")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("火之震怒")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("木之震怒")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("光之震怒")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("暗之震怒")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("百獸同心")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setAttackRate(3.5F);
        }else if(text.equals("百獸同盟")){
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.setAttackRate(4.5F);
        }else if(text.equals("銳兵列陣 ‧ 強")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(7F);
        }else if(text.equals("愈戰愈強 ‧ 聚擊")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(4.5F);
        }else if(text.equals("大地之霸權")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(2.5F);
            ruleObj.setRestoreRate(2F);
        }else if(text.equals("噬血龍王 ‧ 強")){
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(2.5F);
        }else if(text.equals("神之強權")){
            ruleObj.addEthnicity(ETHNICITY_GOD);
            ruleObj.setAttackRate(2F);
            ruleObj.setRestoreRate(1.5F);
        }else if(text.equals("元素凝滙 ‧ 強")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(4F);
        }else if(text.equals("霸王震怒 ‧ 癒術")){
            // Returning here leaves the object as draftRule's reset left it, so this name gives no
            // bonus, the same result as the empty branches and an unrecognized name.
            return;
        }else if(text.equals("護甲金尊")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setRestoreRate(1.5F);
        }else if(text.equals("莫逆相伴 ‧ 妖")){ 
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setAttackRate(3.5F);
        }else if(text.equals("靈力迫人")){ 
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("穹蒼之賜 ‧ 護心")){ 
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(2.5F);
        }else if(text.equals("無影幻像 ‧ 水")){ 
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(2.8F);
        }else if(text.equals("無影幻像 ‧ 浪濤")){ 
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(4.2F);
        }else if(text.equals("無影幻像 ‧ 火")){ 
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(2.8F);
        }else if(text.equals("無影幻像 ‧ 熾燄")){ 
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(4.2F);
        }else if(text.equals("無影幻像 ‧ 木")){ 
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(2.8F);
        }else if(text.equals("無影幻像 ‧ 藤木")){ 
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(4.2F);
        }else if(text.equals("流螢結陣 ‧ 初")){ 
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("流螢結陣 ‧ 繼")){ 
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(4.5F);
        }else if(text.equals("幽冥結陣 ‧ 初")){ 
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("幽冥結陣 ‧ 繼")){ 
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(4.5F);
        }else if(text.equals("魔怒嘯天 ‧ 冥極")){ 
            // A rule can list a property and an ethnicity together, and a unit matching either one
            // gets the rate once.
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setAttackRate(5F);
        }else if(text.equals("熾燄萬鈞之怒")){ 
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(4F);
        }else if(text.equals("藤木萬鈞之怒")){ 
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(4F);
        }else if(text.equals("五念凝匯 ‧ 極")){ 
            ruleObj.addProperty(PROPERTY_ALL);
            // A fractional rate is truncated after the multiply: attack 401 gives 902.25, stored
            // as 902.
            ruleObj.setAttackRate(2.25F);
        }else if(text.equals("水之治療")){ 
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setRestoreRate(1.5F);
        }else if(text.equals("火之治療")){ 
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setRestoreRate(1.5F);
        }else if(text.equals("木之治療")){ 
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setRestoreRate(1.5F);
        }else if(text.equals("光之治療")){ 
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setRestoreRate(1.5F);
        }else if(text.equals("暗之治療")){ 
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setRestoreRate(1.5F);
        }else if(text.equals("幽闇魅影")){ 
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(3.5F);
        }else if(text.equals("富饒之約 ‧ 光")){ 
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(2F);
        }else if(text.equals("人之精神")){ 
            ruleObj.addEthnicity(ETHNICITY_HUMAN);
            ruleObj.setHpRate(1.5F);
        }else if(text.equals("神魔法則 ‧ 強")){ 
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("浪濤萬鈞之怒 ‧ 強")){ 
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(4.5F);
        }else if(text.equals("熾燄萬鈞之怒 ‧ 強")){ 
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(4.5F);
        }else if(text.equals("富饒之約 ‧ 浪濤")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("黑隱法")){
            ruleObj.addEthnicity(ETHNICITY_HUMAN);
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("車行道 ‧ 木")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(5F);
        }else if(text.equals("嬌媚殺機")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(4.75F);
        }else if(text.equals("顯靈")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("藤木怒嘯")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(3.5F);
        }else if(text.equals("邃矚之力")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("人類之嗔怒")){
            ruleObj.addEthnicity(ETHNICITY_HUMAN);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("龍之嗔怒")){
            ruleObj.addEthnicity(ETHNICITY_DRAGON);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("速戰速決")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(4F);
        }else if(text.equals("魔魅結聚 ‧ 木")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.addEthnicity(ETHNICITY_MONSTER);
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("妖精之意志")){
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setHpRate(2.5F);
        }else if(text.equals("窮竭之力")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(5F);
        }else if(text.equals("妖精萬鈞之怒")){
            ruleObj.addEthnicity(ETHNICITY_SPIRIT);
            ruleObj.setAttackRate(4F);
        }else if(text.equals("浪濤殺機")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(3.75F);
        }else if(text.equals("透幻之燄")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(3.2F);
        }else if(text.equals("元素調勻 ‧ 光")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(2F);
            ruleObj.setHpRate(2F);
            // All three rates are set, so a light unit with HP 1000, attack 500 and restore 300
            // gets 2000, 1000 and 600.
            ruleObj.setRestoreRate(2F);
        }else if(text.equals("魔魅斷魂劍")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(3.5F);
        }else if(text.equals("童趣約定 ‧ 浪濤")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(5F);
        }else if(text.equals("童趣約定 ‧ 熾燄")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(5F);
        }else if(text.equals("童趣約定 ‧ 藤木")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(5F);
        }else if(text.equals("童趣約定 ‧ 玄光")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(5F);
        }else if(text.equals("童趣約定 ‧ 幽冥")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(5F);
        }else if(text.equals("結義之力")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("殘妒之火")){
            // With PROPERTY_ALL in the list every unit already passes the property test, so the
            // ethnicity entry does not narrow eligibility. All units get attack 4.8, HP 1.35 and
            // restore 1.35; HP 1000 becomes 1350.
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setAttackRate(4.8F);
            ruleObj.setHpRate(1.35F);
            ruleObj.setRestoreRate(1.35F);
        }else if(text.equals("水靈附攻 ‧ 藤木")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(2F);
        }else if(text.equals("暗靈附攻 ‧ 光明")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(2F);
        }else if(text.equals("木靈附攻 ‧ 火燄")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(2F);
        }else if(text.equals("魔之本性 ‧ 強攻")){
            ruleObj.addEthnicity(ETHNICITY_EVIL);
            ruleObj.setAttackRate(3F);
            ruleObj.setHpRate(1.5F);
            ruleObj.setRestoreRate(1.5F);
        }else if(text.equals("虓虎之勇 ‧ 暗")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(7.7F);
        }else if(text.equals("靈魂契約 ‧ 強")){
            ruleObj.addProperty(PROPERTY_ALL);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("眾神之嗔怒")){
            ruleObj.addEthnicity(ETHNICITY_GOD);
            ruleObj.setAttackRate(3F);
        }else if(text.equals("人類萬鈞之怒")){
            ruleObj.addEthnicity(ETHNICITY_HUMAN);
            // The int literal 4 is widened to float, so it behaves the same as 4F.
            ruleObj.setAttackRate(4);
        }else if(text.equals("玄光怒嘯")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            ruleObj.setAttackRate(3.5F);
        }else if(text.equals("元素調勻 ‧ 暗")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(2F);
            ruleObj.setHpRate(2F);
            ruleObj.setRestoreRate(2F);
        }else if(text.equals("藤木之靈")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(4);
        }else if(text.equals("魅之花海")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(4);
        }else if(text.equals("浪濤怒嘯")){
            ruleObj.addProperty(PROPERTY_WATER);
            ruleObj.setAttackRate(3.5F);
        }else if(text.equals("熾燄怒嘯")){
            ruleObj.addProperty(PROPERTY_FIRE);
            ruleObj.setAttackRate(3.5F);
        }else if(text.equals("木之怒嘯 ‧ 獵魔")){
            ruleObj.addProperty(PROPERTY_WOOD);
            ruleObj.setAttackRate(3.5F);
        }else if(text.equals("幽冥怒嘯")){
            ruleObj.addProperty(PROPERTY_DARK);
            ruleObj.setAttackRate(3.5F);
        }else if(text.equals("光之再生")){
            ruleObj.addProperty(PROPERTY_LIGHT);
            // The last recognized name; any text not matched by the chain reaches the final else
            // and resets the object.
            ruleObj.setRestoreRate(2.5F);
        }else{
            //無法辨識的規則
            ruleObj.reset();
        }
    }

    /**
     * Mutable holder of one parsed rule: the properties and ethnicities that make a unit eligible,
     * three multipliers and two flat additions. The lists are final and only ever cleared, so a
     * list reference taken from a getter stays tied to this object and empties when reset runs.
     */
    private static class RuleObj{
        /**
         * Duplicates are allowed. Eligibility only asks whether an entry is present, so a
         * duplicate would not change any result.
         */
        private final ArrayList<String> propertyList = new ArrayList<>();
        private final ArrayList<String> ethnicityList = new ArrayList<>();
        /**
         * Multipliers default to 1, so a rule that omits one leaves that stat as it was, apart
         * from the float conversion in getValue.
         */
        private float hpRate=1;
        private float attackRate=1;
        private float restoreRate =1;
        /**
         * Flat additions default to 0. getValue adds them to the attack or restore value before
         * multiplying by the matching rate, and it never adds one to HP.
         */
        private int exAttackValue =0;
        private int exRestoreValue =0;

        public RuleObj() {
            super();
        }

        /**
         * Appends without checking for duplicates or null; draftRule's reset is what keeps entries
         * from one team out of the next.
         */
        public void addProperty(String property){
            propertyList.add(property);
        }

        public void addEthnicity(String ethnicity){
            ethnicityList.add(ethnicity);
        }


        public float getHpRate() {
            return hpRate;
        }

        public void setHpRate(float hpRate) {
            this.hpRate = hpRate;
        }

        public float getAttackRate() {
            return attackRate;
        }

        public void setAttackRate(float attackRate) {
            this.attackRate = attackRate;
        }

        public int getExAttackValue() {
            return exAttackValue;
        }

        public void setExAttackValue(int exAttackValue) {
            this.exAttackValue = exAttackValue;
        }

        public float getRestoreRate() {
            return restoreRate;
        }

        public void setRestoreRate(float restoreRate) {
            this.restoreRate = restoreRate;
        }

        public int getExRestoreValue() {
            return exRestoreValue;
        }

        public void setExRestoreValue(int exRestoreValue) {
            this.exRestoreValue = exRestoreValue;
        }

        /**
         * Returns the live list, not a copy; getValue only reads it through contains.
         */
        public ArrayList<String> getPropertyList() {
            return propertyList;
        }

        public ArrayList<String> getEthnicityList() {
            return ethnicityList;
        }
        
        /**
         * Restores the values the field initializers set, so a reset object behaves like a new
         * one: its empty lists match no unit and its rates leave values unchanged.
         */
        public void reset(){
            propertyList.clear();
            ethnicityList.clear();
            hpRate=1;
            attackRate = 1;
            restoreRate =1;
            exAttackValue =0;
            exRestoreValue =0;
        }
    }
}
