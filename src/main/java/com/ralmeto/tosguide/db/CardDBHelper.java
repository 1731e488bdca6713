/*
 * Keeps card records in the SQLite file card.db, in the tables wiki and sublimation, and answers
 * filter, sort, paging, skill, series and number lookups over them. Every public query first
 * checks the static realTimeCards list. If it holds cards, the query is answered from the static
 * in-memory lists. Otherwise it runs against the wiki table, and dataToCardBean maps each row to a
 * Card. Apart from getCategories and queryCardByNum, results come back in per-instance lists that
 * the next call of the same query clears and refills. In-memory sorting uses OrderComparator,
 * keyed by the same Chinese sort tags that getSQLOrderBy turns into columns.
 */
package com.ralmeto.tosguide.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.bean.Card;
import com.ralmeto.tosguide.bean.Sublimation;
import com.ralmeto.tosguide.db.table.TableSublimation;
import com.ralmeto.tosguide.db.table.TableWiki;
import com.ralmeto.tosguide.utils.DBUtils;
import com.ralmeto.tosguide.utils.LogUtils;
import com.ralmeto.tosguide.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Obtained through getInstance, so one helper and one set of static card lists serve the app.
 * onCreate and onUpgrade do nothing, so both tables must already exist in card.db.
 */
public class CardDBHelper extends SQLiteOpenHelper {

    private static final String DBNAME = "card.db";
    private static final int DB_VERSION = 1;
    public static final String DB_FULL_PATH = "/data/data/com.ralmeto.tosguide/databases/card.db";

    /**
     * Sort tags passed in as order. getSQLOrderBy maps each tag to a wiki column and getOrderType
     * maps it to an OrderComparator type, so a new tag must be added in both places.
     */
    private static final String TAG_HP = "生命力";
    private static final String TAG_ATTACK = "攻擊力";
    private static final String TAG_RESILIENCE = "回復力";
    private static final String TAG_STAR = "星數";
    private static final String TAG_SPACE = "空間";

    private static final String TAG_EXP = "滿等經驗";

    private static final String TAG_TOTAL = "三圍加總";

    /**
     * Every recognised column sort is descending; ascending order by number comes only from
     * OrderComparator's normal type.
     */
    private static final String SQL_ORDERBY = " %1$s desc ";
    /**
     * Filled with a comma list of double-quoted values, for example property in ("A","B").
     */
    private static final String SQL_PROPERTY = " property in (%1$s) ";
    private static final String SQL_AND = " and ";
    private static final String SQL_ETHNICITY = " ethnicity in (%1$s) ";
    /**
     * SQLite compares number as text here. The pattern '6_%_%_%' matches a 6 followed by at least
     * three more characters, so 6001 and 61234 are excluded while 600 is kept. Leading 7, 8 and 9
     * work the same way.
     */
    private static final String SQL_NOT_SHOW_EXTRA = " number not like '6_%_%_%' and number not like '7_%_%_%' and number not like '8_%_%_%' and number not like '9_%_%_%'";

    /**
     * Each list belongs to one public query and is reused: that query clears and refills it, so a
     * caller must copy it before calling the same query again.
     */
    private ArrayList<Card> cardResourceList;
    private ArrayList<Card> refCardSkillList;
    private ArrayList<Card> refCardLeaderSkillList;
    private ArrayList<Card> cardList;
    private ArrayList<Card> cardCategoryList;
    private ArrayList<Card> cardNumbersList;

    /**
     * Static, so every helper instance shares it. The in-memory paths read it, and init replaces
     * it with an empty list whenever a helper is constructed.
     */
    private static ArrayList<Card> allCardList;

    private static ArrayList<Card> allCardListByParse;

    /**
     * A non-empty realTimeCards switches every query to the in-memory path; when it is empty, the
     * wiki table is queried instead.
     */
    private static ArrayList<Card> realTimeCards;
    /**
     * When true, filterCard and newQueryCardByNumber consult the database first, even on the
     * in-memory path.
     */
    private static boolean isAllCardExecute = true;

    /**
     * Returns the static list itself, so changes a caller makes are seen by every query that reads
     * it.
     */
    public ArrayList<Card> getAllCardList() {
        return allCardList;
    }

    private Context context;


    private static CardDBHelper instance;

    /**
     * Installs no error handler. Because init resets the shared static lists, constructing another
     * helper empties allCardList for every holder of the old one.
     */
    public CardDBHelper(Context context) {
        super(context, DBNAME, null, DB_VERSION);
        this.context = context;
        init();
    }

    /**
     * This overload installs DBErrorHandler, which replaces card.db when SQLite reports
     * corruption.
     */
    public CardDBHelper(Context context, boolean checkDB) {
        super(context, DBNAME, null, DB_VERSION, new DBErrorHandler(context));
        this.context = context;
        init();
    }

    /**
     * Only the first call creates the helper, and later calls return it unchanged whichever
     * overload they use. So the error handler is present only if the very first call was the
     * checkDB overload.
     */
    public static synchronized CardDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CardDBHelper(context);
        }

        return instance;
    }

    public static synchronized CardDBHelper getInstance(Context context, boolean checkDB) {
        if (instance == null) {
            instance = new CardDBHelper(context, checkDB);
        }

        return instance;
    }

    /**
     * Replaces the static lists as well as the instance ones, so all shared card data starts empty
     * again.
     */
    private void init() {
        cardResourceList = new ArrayList<Card>();
        refCardSkillList = new ArrayList<Card>();
        refCardLeaderSkillList = new ArrayList<Card>();
        cardList = new ArrayList<Card>();
        allCardList = new ArrayList<Card>();
        allCardListByParse = new ArrayList<Card>();
        cardCategoryList = new ArrayList<Card>();
        cardNumbersList = new ArrayList<Card>();
        realTimeCards = new ArrayList<>();

    }

    // Doubles double quotes so the value stays inside a quoted SQL literal
    private static String escapeSqlValue(String value) {
        // For example, a"b becomes a""b. A null passes through as null, which String.format then
        // writes as the text null.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /**
     * getSQLSelection and getSQLOrderBy build the where and order clauses from the filters, then
     * getQueryCards either filters in memory or runs those clauses against wiki. Null or empty
     * arrays add no clause.
     */
    public ArrayList<Card> queryCard(String[] properties, String[] ethnicities,
                                     String order, String sublimationFilter) {
        String sqlSelection = getSQLSelection(properties, ethnicities, sublimationFilter);
        String sqlOrderBy = getSQLOrderBy(order);
        LogUtils.d(this, "sqlOrderBy:%1$s", sqlOrderBy);
        LogUtils.d(this, "sqlSelection:%1$s", sqlSelection);
        String sql = String.format("select * from wiki %1$s %2$s",
                ((sqlSelection == null) || (sqlSelection.length() == 0)) ? "" :
                "where " + sqlSelection, sqlOrderBy);

        // The clause strings drive the database path, while the raw arrays and order tag drive the
        // in-memory path, so both forms must describe the same filter.
        getQueryCards(
                cardResourceList,
                sqlSelection, sqlOrderBy,
                properties, ethnicities,
                order, sublimationFilter);
        return cardResourceList;
    }

    /**
     * Passes "number" as both the ORDER BY column and the order tag. Since it matches no tag, the
     * in-memory sort uses the normal type, and the final sort leaves every result in ascending
     * number order on either path.
     */
    public synchronized ArrayList<Card> queryAllCard() {
        cardList.clear();
        // getBoolean returns a Boolean here. When showExtraCard is false, cards whose numbers have
        // four or more digits starting with 6 to 9 are excluded.
        String sqlWhere = !PreferenceUtil.getBoolean("showExtraCard").booleanValue() ?
                SQL_NOT_SHOW_EXTRA : null;
        getQueryCards(cardList, sqlWhere, "number", null, null, "number", null);
        Collections.sort(cardList, new OrderComparator(OrderComparator.ORDER_TYPE_NORMAL));
        return cardList;
    }

    /**
     * On the in-memory path, offset + rows must not exceed the size of allCardList or get throws
     * IndexOutOfBoundsException. The database path passes "offset,rows" as LIMIT.
     */
    public synchronized ArrayList<Card> queryCardLimit(int offset, int rows) {
        if (realTimeCards != null && !realTimeCards.isEmpty()) {
            cardList.clear();
            LogUtils.d(this, "新query路線");
            // Copies positions offset through offset+rows-1 of allCardList; for example, offset 20
            // and rows 10 copy items 20 to 29.
            for (int i = offset, j = offset + rows; i < j; i++) {
                Card card = allCardList.get(i);
                cardList.add(card);
            }

        } else {
            LogUtils.d(this, "舊db路線");
            // SQLite reads "20,10" as skip 20 rows and return 10. Those rows arrive ordered by
            // icon_name and are re-sorted by number below.
            String limit = offset + "," + rows;
            oldQueryCards(cardList, null, "icon_name", limit);
        }

        // Both paths end in ascending number order, so the icon_name ordering only decides which
        // rows fall inside the page.
        Collections.sort(cardList, new OrderComparator(OrderComparator.ORDER_TYPE_NORMAL));
        return cardList;
    }

    /**
     * Activate 技能查詢
     *
     * @param skillName 技能名稱
     * @return 牌卡清單
     */
    public ArrayList<Card> queryCardBySkill(String skillName) {
        refCardSkillList.clear();
        // The value is escaped and wrapped in double quotes, so a"b gives skillActivityName =
        // "a""b".
        String sqlWhere = String.format(" skillActivityName = \"%1$s\"",
                escapeSqlValue(skillName));

        // On the in-memory path, skillName must not be null because equals is called on it.
        // Matching compares each card's first activity skill name exactly.
        getQueryCardsByActivity(refCardSkillList, sqlWhere, skillName);
        return refCardSkillList;
    }

    /**
     * LEADER SKILL 技能查詢
     *
     * @param leaderName 隊長名稱
     * @return 當前隊長的 Card
     */
    public ArrayList<Card> queryCardByLeaderSkill(String leaderName) {

        LogUtils.d(this, "queryCardByLeaderSkill:%1$s", leaderName);
        refCardLeaderSkillList.clear();

        // Same quoting as the skill query, applied to skillLeaderName.
        String sqlWhere = String.format(" skillLeaderName = \"%1$s\"",
                escapeSqlValue(leaderName));

        LogUtils.d(this, "queryCardByLeaderSkill sql:%1$s", sqlWhere);

        // In memory, cards whose leader skill name equals leaderName are appended in realTimeCards
        // order; leaderName must not be null there.
        getQueryCardsByLeader(refCardLeaderSkillList, sqlWhere, leaderName);
        return refCardLeaderSkillList;

    }

    /**
     * Looks up one card by number and returns null when none has it. If the card's sublimationNum
     * is non-zero, the first matching sublimation row is attached, and the attached value stays
     * null when no such row exists.
     */
    public Card queryCardByNum(int cardNum) {
        String sqlWhere = String.format("number = %1$s",
                cardNum);

        Card card = getQueryCard(sqlWhere, cardNum);
        if (card == null) {
            return null;
        }

        int sublimationNum = card.getSublimationNum();
        if (sublimationNum == 0) {
            return card;

        } else {
            // For example, sublimationNum 12 gives sublimation_num = 12.
            sqlWhere = String.format("sublimation_num = %1$s", sublimationNum);
            Sublimation sub = getSublimation(sqlWhere);

            card.setSublimation(sub);
        }

        return card;
    }

    /**
     * Same recovery as DBErrorHandler.onCorruption: copies the raw card database over card.db and
     * only logs a failure.
     */
    private void sqlDBMalformedFlow() {
        try {
            Resources res = context.getResources();
            // A null Resources skips the copy without logging.
            if (res != null) {
                DBUtils.updateDBFromAPP(res, R.raw.card, context.getDatabasePath(DBNAME).getPath());
            }
        } catch (Exception ex) {
            LogUtils.d(this, "db損毀流程處理失敗,ex:%1$s", ex.getMessage());

        }
    }

    /**
     * Joins up to four conditions with " and ", in this order: property, ethnicity, the raw
     * sublimationFilter, then the extra-card exclusion. For properties {"A"}, no ethnicities, no
     * filter and showExtraCard false, the result is ' property in ("A")  and   number not like
     * ...'. An empty string means no filter.
     */
    private String getSQLSelection(String[] properties, String[] ethnicities, String sublimationFilter) {
        StringBuffer sbProperties = new StringBuffer();
        if (properties != null) {
            for (int i = 0; i < properties.length; i++) {
                sbProperties.append("\"" + properties[i] + "\",");
            }
        }
        String sqlProperty = null;
        if (sbProperties.length() != 0) {
            // Drops the trailing comma the loop leaves after the last value.
            sbProperties.setLength(sbProperties.length() - 1);
            // PROPERTY : 水屬性, 火屬性...etc
            sqlProperty = String.format(SQL_PROPERTY, sbProperties);
        }

        StringBuffer sbEthnicity = new StringBuffer();
        if (ethnicities != null) {
            for (int i = 0; i < ethnicities.length; i++) {
                sbEthnicity.append("\"" + ethnicities[i] + "\",");

            }
        }

        String sqlEthnicity = null;
        if (sbEthnicity.length() != 0) {
            sbEthnicity.setLength(sbEthnicity.length() - 1);
            sqlEthnicity = String.format(SQL_ETHNICITY, sbEthnicity);
        }

        StringBuffer sbAll = new StringBuffer();

        if (sqlProperty == null) {
            if (sqlEthnicity != null) {
                sbAll.append(sqlEthnicity);
            }

        } else {
            if (sqlEthnicity == null) {
                sbAll.append(sqlProperty);

            } else {
                sbAll.append(sqlProperty + SQL_AND + sqlEthnicity);
            }
        }

        // sublimationFilter is inserted as raw SQL text. The in-memory path ignores its content
        // and uses only the fact that it is non-null.
        if (sublimationFilter != null) {
            if (sbAll.length() != 0) {
                sbAll.append(SQL_AND + sublimationFilter);

            } else {
                sbAll.append(sublimationFilter);
            }
        }

        // Read on every call, so a changed preference takes effect on the next query.
        boolean isShowExtraCard = PreferenceUtil.getBoolean("showExtraCard");

        if (!isShowExtraCard) {

            if (sbAll.length() != 0) {
                sbAll.append(SQL_AND + " " + SQL_NOT_SHOW_EXTRA);
            } else {
                sbAll.append(SQL_NOT_SHOW_EXTRA);
            }
        }

        return sbAll.toString();
    }

    /**
     * A null order gives an empty string, meaning no ordering. A recognised tag such as 生命力 gives
     * ' levelMaxHP desc '. A non-null tag that matches nothing leaves the key empty and formats '
     * desc '.
     */
    private String getSQLOrderBy(String order) {
        String orderByKey = "";
        String orderBy = "";
        if (order != null) {
            if (TAG_HP.equals(order)) {
                orderByKey = "levelMaxHP";

            } else if (TAG_ATTACK.equals(order)) {
                orderByKey = "levelMaxAttack";

            } else if (TAG_RESILIENCE.equals(order)) {
                orderByKey = "levelMaxResilience";

            } else if (TAG_STAR.equals(order)) {
                orderByKey = "starCount";

            } else if (TAG_SPACE.equals(order)) {
                orderByKey = "spacing";

            } else if (TAG_EXP.equals(order)) {
                orderByKey = "levelMaxExperience";

            } else if (TAG_TOTAL.equals(order)) {
                orderByKey = "levelMaxTotal";
            }

            orderBy = String.format(SQL_ORDERBY, orderByKey);
        }

        return orderBy;
    }

    /**
     * Reads columns by position, not by name. Each TableWiki.CARD ordinal must equal that column's
     * index in wiki, because every query selects all columns; reordering the enum or the table
     * shifts every field.
     */
    private Card dataToCardBean(Cursor cursor) {
        Card card = new Card();

        card.setDisplayName(cursor.getString(TableWiki.CARD.IDX_DISPLAY_NANE.ordinal()));
        card.setIconName(cursor.getString(TableWiki.CARD.IDX_ICON_NAME.ordinal()));
        card.setIconURL(cursor.getString(TableWiki.CARD.IDX_ICON_URL.ordinal()));
        card.setImageId(cursor.getString(TableWiki.CARD.IDX_IMAGE_ID.ordinal()));
        card.setImgURL(cursor.getString(TableWiki.CARD.IDX_IMG_URL.ordinal()));
        card.setNumber(cursor.getInt(TableWiki.CARD.IDX_NUMBER.ordinal()));

        //靈基狀態
        card.setSublimationNum(cursor.getInt(TableWiki.CARD.IDX_SUBLIMATION_NUM.ordinal()));

        card.setStarCount(cursor.getInt(TableWiki.CARD.IDX_STAR_COUNT.ordinal()));
        card.setName(cursor.getString(TableWiki.CARD.IDX_NAME.ordinal()));
        card.setEthnicity(cursor.getString(TableWiki.CARD.IDX_ETHNICITY.ordinal()));
        card.setSeries(cursor.getString(TableWiki.CARD.IDX_SERIES.ordinal()));
        card.setProperty(cursor.getString(TableWiki.CARD.IDX_PROPERTY.ordinal()));
        card.setSpacing(cursor.getInt(TableWiki.CARD.IDX_SPACING.ordinal()));
        card.setLvMaxExperience(cursor.getInt(TableWiki.CARD.IDX_LEVEL_MAX_EXPERIENCE.ordinal()));
        card.setFeedExperience(cursor.getInt(TableWiki.CARD.IDX_FEED_EXPERIENCE.ordinal()));
        card.setLvInit(cursor.getInt(TableWiki.CARD.IDX_LEVEL_INIT.ordinal()));
        card.setLvInitHP(cursor.getInt(TableWiki.CARD.IDX_LEVEL_INIT_HP.ordinal()));
        card.setLvInitAttack(cursor.getInt(TableWiki.CARD.IDX_LEVEL_INIT_ATTACK.ordinal()));
        card.setLvInitResilience(cursor.getInt(TableWiki.CARD.IDX_LEVEL_INIT_RESILIENCE.ordinal()));
        card.setLvInitTotal(cursor.getInt(TableWiki.CARD.IDX_LEVEL_INIT_TOTAL.ordinal()));
        card.setLvMax(cursor.getInt(TableWiki.CARD.IDX_LEVEL_MAX.ordinal()));
        card.setLvMaxHP(cursor.getInt(TableWiki.CARD.IDX_LEVEL_MAX_HP.ordinal()));
        card.setLvMaxAttack(cursor.getInt(TableWiki.CARD.IDX_LEVEL_MAX_ATTACK.ordinal()));
        card.setLvMaxResilience(cursor.getInt(TableWiki.CARD.IDX_LEVEL_MAX_RESILIENCE.ordinal()));
        card.setLvMaxTotal(cursor.getInt(TableWiki.CARD.IDX_LEVEL_MAX_TOTAL.ordinal()));
        card.setAllMaxHP(cursor.getInt(TableWiki.CARD.IDX_ALL_MAX_HP.ordinal()));
        card.setAllMaxAttack(cursor.getInt(TableWiki.CARD.IDX_ALL_MAX_ATTACK.ordinal()));
        card.setAllMaxResilience(cursor.getInt(TableWiki.CARD.IDX_ALL_MAX_RESILIENCE.ordinal()));
        card.setAllMaxTotal(cursor.getInt(TableWiki.CARD.IDX_ALL_MAX_TOTAL.ordinal()));
        card.setSkillActivityName(cursor.getString(TableWiki.CARD.IDX_SKILL_ACTIVITY_NAME.ordinal()));
        card.setSkillActivityDesc(cursor.getString(TableWiki.CARD.IDX_SKILL_ACTIVITY_DESC.ordinal()));
        card.setSkillActivityName2(cursor.getString(TableWiki.CARD.IDX_SKILL_ACTIVITY_NAME2.ordinal()));
        card.setSkillActivityDesc2(cursor.getString(TableWiki.CARD.IDX_SKILL_ACTIVITY_DESC2.ordinal()));
        card.setSkillLeaderName(cursor.getString(TableWiki.CARD.IDX_SKILL_LEADER_NAME.ordinal()));
        card.setSkillLeaderDesc(cursor.getString(TableWiki.CARD.IDX_SKILL_LEADER_DESC.ordinal()));
        card.setCdMin(cursor.getString(TableWiki.CARD.IDX_CD_MIN.ordinal()));
        card.setCdMax(cursor.getString(TableWiki.CARD.IDX_CD_MAX.ordinal()));
        card.setCdMin2(cursor.getString(TableWiki.CARD.IDX_CD_MIN2.ordinal()));
        card.setCdMax2(cursor.getString(TableWiki.CARD.IDX_CD_MAX2.ordinal()));
        card.setBeforeNumber(cursor.getInt(TableWiki.CARD.IDX_BEFORE_NUMBER.ordinal()));
        card.setAfterNumber(cursor.getInt(TableWiki.CARD.IDX_AFTER_NUMBER.ordinal()));
        card.setEvolution1(cursor.getInt(TableWiki.CARD.IDX_EVOLUTION1.ordinal()));
        card.setEvolution2(cursor.getInt(TableWiki.CARD.IDX_EVOLUTION2.ordinal()));
        card.setEvolution3(cursor.getInt(TableWiki.CARD.IDX_EVOLUTION3.ordinal()));
        card.setEvolution4(cursor.getInt(TableWiki.CARD.IDX_EVOLUTION4.ordinal()));
        card.setEvolution5(cursor.getInt(TableWiki.CARD.IDX_EVOLUTION5.ordinal()));

        card.setCardFall(cursor.getString(TableWiki.CARD.IDX_CARD_FALL.ordinal()));

        card.setSublimationName(cursor.getString(TableWiki.CARD.IDX_SUBLIMATION_NAME.ordinal()));

        card.setLiberationName(cursor.getString(TableWiki.CARD.IDX_LIBERATION_NAME.ordinal()));

        card.setHellName(cursor.getString(TableWiki.CARD.IDX_HELL_NAME.ordinal()));


        card.setReincarnationName(cursor.getString(TableWiki.CARD.IDX_REINCARNATION_NAME.ordinal()));

        card.setOverLimit(cursor.getString(TableWiki.CARD.IDX_OVER_LIMIT_NAME.ordinal()));

        return card;
    }

    /**
     * Follows the same positional rule: TableSublimation's int indexes must match the column order
     * of the sublimation table.
     */
    private Sublimation dataToSublimation(Cursor cursor) {
        Sublimation sub = new Sublimation();

        sub.setSublimationNum(cursor.getInt(TableSublimation.IDX_SUBLIMATION_NUM));
        sub.setSublimation1(cursor.getString(TableSublimation.IDX_SUBLIMATION1));
        sub.setSublimation2(cursor.getString(TableSublimation.IDX_SUBLIMATION2));
        sub.setSublimation3(cursor.getString(TableSublimation.IDX_SUBLIMATION3));
        sub.setSublimation4(cursor.getString(TableSublimation.IDX_SUBLIMATION4));

        sub.setHp(cursor.getInt(TableSublimation.IDX_HP));
        sub.setAttack(cursor.getInt(TableSublimation.IDX_ATTACK));
        sub.setRestore(cursor.getInt(TableSublimation.IDX_RESTORE));

        return sub;
    }

    /**
     * In memory, this scans realTimeCards rather than allCardList and appends exact matches
     * without clearing; queryCardBySkill clears first. The database path runs tempSqlwhere with no
     * ordering.
     */
    private void getQueryCardsByActivity(ArrayList<Card> cardList,
                                         String tempSqlwhere,
                                         String skillName) {
        if (realTimeCards != null && !realTimeCards.isEmpty()) {
            LogUtils.d(this, "新query路線 activity");
            for (Card card : realTimeCards) {

                if (skillName.equals(card.getSkillActivityName().toString())) {
                    cardList.add(card);
                }
            }
        } else {

            oldQueryCards(cardList, tempSqlwhere, null);
        }
    }

    /**
     * Chooses the path from realTimeCards. The database path uses only the clause strings, and the
     * in-memory path uses the arrays and the order tag.
     */
    private void getQueryCards(ArrayList<Card> cardList,
                               String tempSqlwhere,
                               String sqlOrderBy,
                               String[] properties,
                               String[] ethnicities,
                               String order,
                               String sublimationFilter) {

        if (realTimeCards != null && !realTimeCards.isEmpty()) {
            LogUtils.d(this, "新query路線");
            newQueryCards(cardList, tempSqlwhere, sqlOrderBy, properties, ethnicities, order, sublimationFilter);

        } else {
            LogUtils.d(this, "舊db路線");
            oldQueryCards(cardList, tempSqlwhere, sqlOrderBy);
        }

    }

    private void getQueryCardsByLeader(ArrayList<Card> cardList,
                                       String tempSqlwhere,
                                       String leaderName) {
        if (realTimeCards != null && !realTimeCards.isEmpty()) {
            LogUtils.d(this, "新query路線 leader");
            for (Card card : realTimeCards) {

                if (leaderName.equals(card.getSkillLeaderName())) {
                    cardList.add(card);
                }
            }
        } else {
            oldQueryCards(cardList, tempSqlwhere, null);
        }
    }

    /**
     * Appends one Card per row after clearing the list. Any exception clears it again, so a failed
     * query yields an empty list rather than partial rows. The cursor is closed in every case.
     */
    private void oldQueryCards(ArrayList<Card> cardList,
                               String tempSqlwhere,
                               String orderBy,
                               String limit) {
        Cursor cursor = null;
        try {
            cursor = this.getReadableDatabase().query(
                    "wiki",
                    null,
                    tempSqlwhere,
                    null,
                    null,
                    null,
                    orderBy,
                    limit);

            cardList.clear();
            while (cursor.moveToNext()) {
                Card card = dataToCardBean(cursor);
                cardList.add(card);
            }
        } catch (Exception ex) {
            LogUtils.d(this, "old query card error:%1$s", ex);
            cardList.clear();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Same as the four-argument form, with no LIMIT.
     */
    private void oldQueryCards(ArrayList<Card> cardList,
                               String tempSqlwhere,
                               String orderBy) {
        oldQueryCards(cardList, tempSqlwhere, orderBy, null);
    }

    /**
     * With no filters at all, this copies allCardList and sorts it. Otherwise filterCard gathers
     * the matches. In both cases the order tag, not sqlOrderBy, decides the sort, and because
     * Collections.sort is stable, ties keep their gathered order.
     */
    private void newQueryCards(ArrayList<Card> cardList,
                               String tempSqlwhere,
                               String sqlOrderBy,
                               String[] properties,
                               String[] ethnicities,
                               String order,
                               String sublimationFilter) {

        cardList.clear();

        if (properties == null &&
                ethnicities == null &&
                sublimationFilter == null) {
            LogUtils.d(this, "newQuery條件全空,表示select all,只看order by");
            cardList.addAll(allCardList);
            int orderType = getOrderType(order);
            Collections.sort(cardList, new OrderComparator(orderType));

        } else {
            LogUtils.d(this, "newQuery有條件,繼續努力");
            filterCard(cardList,
                    tempSqlwhere,
                    sqlOrderBy,
                    properties,
                    ethnicities,
                    sublimationFilter);

            int orderType = getOrderType(order);
            Collections.sort(cardList, new OrderComparator(orderType));
        }
    }

    /**
     * Each branch handles one combination of null and non-null filters, and a card must match
     * every non-null filter. A non-null sublimationFilter is never parsed; it only requires
     * getSublimationNum() != 0. For properties {"A"} alone, cards whose property equals "A" are
     * appended.
     */
    private void filterCard(ArrayList<Card> cardList,
                            String tempSqlwhere,
                            String sqlOrderBy,
                            String[] properties,
                            String[] ethnicities,
                            String sublimationFilter) {

        List<String> propertyList = null;
        if (properties != null) {
            propertyList = Arrays.asList(properties);
        }

        List<String> ethnicityList = null;
        if (ethnicities != null) {
            ethnicityList = Arrays.asList(ethnicities);
        }

        // This step clears cardList and loads the database rows for the same where clause, so
        // in-memory matches are appended after those rows.
        if (isAllCardExecute) {
            oldQueryCards(cardList, tempSqlwhere, sqlOrderBy);
        }

        for (Card card : allCardList) {

            if (properties != null
                    && ethnicities != null
                    && sublimationFilter != null) {

                String prop = card.getProperty();
                String ethnicity = card.getEthnicity();
                // PROPERTY : 水屬性, 火屬性...etc
                if (propertyList.contains(prop) &&
                        ethnicityList.contains(ethnicity) &&
                        card.getSublimationNum() != 0) {
                    cardList.add(card);
                }

            } else if (properties != null &&
                    ethnicities != null &&
                    sublimationFilter == null) {

                String prop = card.getProperty();
                String ethnicity = card.getEthnicity();
                // PROPERTY : 水屬性, 火屬性...etc
                if (propertyList.contains(prop) &&
                        ethnicityList.contains(ethnicity)) {
                    cardList.add(card);
                }

            } else if (properties != null &&
                    ethnicities == null &&
                    sublimationFilter == null) {

                String prop = card.getProperty();

                // PROPERTY : 水屬性, 火屬性...etc
                if (propertyList.contains(prop)) {
                    cardList.add(card);
                }

            } else if (properties == null &&
                    ethnicities != null &&
                    sublimationFilter != null) {


                //只有靈基路線會跑這條
                if (ethnicities != null &&
                        ethnicities.length != 0 &&
                        ethnicityList.contains(card.getEthnicity()) &&
                        card.getSublimationNum() != 0) {
                    cardList.add(card);
                }
            } else if (properties == null &&
                    ethnicities != null &&
                    sublimationFilter == null) {


                if (ethnicities != null &&
                        ethnicities.length != 0 &&
                        ethnicityList.contains(card.getEthnicity())) {
                    cardList.add(card);
                }
            } else if (properties == null &&
                    ethnicities == null &&
                    sublimationFilter != null) {


                //只有靈基路線會跑這條
                if (card.getSublimationNum() != 0) {
                    cardList.add(card);
                }
            } else if (properties == null &&
                    ethnicities == null &&
                    sublimationFilter == null) {
                cardList.add(card);

            }

        }
    }

    /**
     * Mirrors the tags in getSQLOrderBy. A null or unknown order gives the normal type, which
     * sorts ascending by number.
     */
    private int getOrderType(String order) {
        if (order != null) {
            if (TAG_HP.equals(order)) {
                return OrderComparator.ORDER_TYPE_MAX_HP;
            } else if (TAG_ATTACK.equals(order)) {
                return OrderComparator.ORDER_TYPE_MAX_ATTACK;
            } else if (TAG_RESILIENCE.equals(order)) {
                return OrderComparator.ORDER_TYPE_RESILIENCE;
            } else if (TAG_STAR.equals(order)) {
                return OrderComparator.ORDER_TYPE_STAR;
            } else if (TAG_SPACE.equals(order)) {
                return OrderComparator.ORDER_TYPE_SPACE;
            } else if (TAG_EXP.equals(order)) {
                return OrderComparator.ORDER_TYPE_EXP;
            } else if (TAG_TOTAL.equals(order)) {
                return OrderComparator.ORDER_TYPE_TOTAL;
            }
        }

        return OrderComparator.ORDER_TYPE_NORMAL;
    }

    /**
     * Chooses the path from realTimeCards, like the list queries.
     */
    private Card getQueryCard(String sqlWhere, int cardNumber) {
        if (realTimeCards != null && !realTimeCards.isEmpty()) {
            return newQueryCardByNumber(sqlWhere, cardNumber);
        } else {
            LogUtils.d(this, "getQueryCard 走舊db路線");
            return oldQueryCard(sqlWhere);
        }
    }

    /**
     * Returns the card from the first row, or null when no row matches or the query fails.
     */
    private Card oldQueryCard(String sqlWhere) {
        Cursor cursor = null;
        Card card = null;
        try {
            cursor = this.getReadableDatabase().query(
                    "wiki",
                    null,
                    sqlWhere,
                    null,
                    null,
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                card = dataToCardBean(cursor);
            }

        } catch (Exception ex) {
            LogUtils.d(this, "old query card error:%1$s", ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return card;
    }

    /**
     * With isAllCardExecute set, a database hit is returned directly. Otherwise, or on a miss, the
     * first card in allCardList with that number gets the sublimation, reincarnation, liberation
     * and hell names of the database row copied in place. That changes the shared static card for
     * every reader, and the card is then returned.
     */
    private Card newQueryCardByNumber(String sqlWhere, int number) {
        if (isAllCardExecute) {
            Card card = oldQueryCard(sqlWhere);
            LogUtils.d(this, "card:%1$s", card);
            if (card != null) {
                return card;
            }
        }

        for (Card cardBase : allCardList) {
            int cardNumber = cardBase.getNumber();
            if (number == cardNumber) {
                Card sublimationCard = oldQueryCard(sqlWhere);

                if (sublimationCard != null) {
                    cardBase.setSublimationName(sublimationCard.getSublimationName());
                    cardBase.setSublimationNum(sublimationCard.getSublimationNum());
                    cardBase.setReincarnationName(sublimationCard.getReincarnationName());
                    cardBase.setLiberationName(sublimationCard.getLiberationName());
                    cardBase.setHellName(sublimationCard.getHellName());
                }
                return cardBase;
            }
        }

        LogUtils.d(this, "not found card number:%1$s", number);
        return null;
    }

    /**
     * Appends rows in ascending number order without clearing the list, and rows added before a
     * failure stay. The callers in this class clear the list first.
     */
    public void oldQueryCardsByCategory(ArrayList<Card> cardList,
                                        String tempSqlwhere) {

        Cursor cursor = null;
        try {
            cursor = this.getReadableDatabase().query(
                    "wiki",
                    null,
                    tempSqlwhere,
                    null,
                    null,
                    null,
                    "number asc",
                    null);

            while (cursor.moveToNext()) {
                Card card = dataToCardBean(cursor);
                cardList.add(card);
            }
        } catch (Exception ex) {
            LogUtils.d(this, "old query card error:%1$s", ex);

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    /**
     * In memory, series must not be null and cards keep allCardList order; the database path
     * orders by number.
     */
    public ArrayList<Card> getCardByCategory(String series) {
        cardCategoryList.clear();

        if (realTimeCards != null && !realTimeCards.isEmpty()) {
            for (Card card : allCardList) {
                if (series.equals(card.getSeries())) {
                    cardCategoryList.add(card);
                }
            }
        } else {
            String tempSqlwhere = String.format("series = \"%1$s\"", escapeSqlValue(series));
            oldQueryCardsByCategory(cardCategoryList, tempSqlwhere);
        }
        return cardCategoryList;
    }

    /**
     * The distinct series of the card table, in the order of their first card's number.
     */
    public ArrayList<String> getCategories() {
        ArrayList<String> categories = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Binding "" drops rows with an empty series, and a NULL series also drops out because
            // comparing NULL is never true. For rows A#5, B#2 and A#1, the result is A (min 1),
            // then B (min 2).
            cursor = this.getReadableDatabase().rawQuery(
                    "select series from wiki where series != ? group by series order by min(number)",
                    new String[]{""});
            while (cursor.moveToNext()) {
                categories.add(cursor.getString(0));
            }
        } catch (Exception ex) {
            LogUtils.d(this, "query categories error:%1$s", ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return categories;
    }

    /**
     * In memory, results follow the order of numbers: a repeated number is added again and an
     * unknown number is skipped. The database path returns each matching card once, in ascending
     * number order. An empty array yields an empty list on both paths.
     */
    public ArrayList<Card> getCardsByNum(int[] numbers) {
        cardNumbersList.clear();

        if (realTimeCards != null && !realTimeCards.isEmpty()) {

            for (int number : numbers) {
                for (Card card : allCardList) {

                    if (number == card.getNumber()) {
                        cardNumbersList.add(card);
                        break;
                    }
                }
            }
        } else {

            String contents = "";
            for (int i = 0, j = numbers.length; i < j; i++) {
                contents += numbers[i] + ",";
            }
            // Drop the trailing comma, if any
            String numberList = contents.isEmpty() ? "" : contents.substring(0, contents.length() - 1);
            // For {3,1,3}, this builds number in (3,1,3).
            String tempSqlwhere = String.format("number in (%1$s)", numberList);
            oldQueryCardsByCategory(cardNumbersList, tempSqlwhere);
        }
        return cardNumbersList;
    }

    /**
     * Returns the first matching sublimation row, or null when none matches or the query fails.
     */
    private Sublimation getSublimation(String sqlWhere) {
        Cursor cursor = null;
        Sublimation sub = null;
        try {
            cursor = this.getReadableDatabase().query(
                    "sublimation",
                    null,
                    sqlWhere,
                    null,
                    null,
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                sub = dataToSublimation(cursor);
            }

        } catch (Exception ex) {
            LogUtils.d(this, "old query card error:%1$s", ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return sub;
    }

    /**
     * True means every query is answered in memory; false means they all go to the wiki table.
     */
    public boolean isNewDBFlow() {
        if (realTimeCards != null && !realTimeCards.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Nothing is created here; card.db must already contain the wiki and sublimation tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Has no body, so raising DB_VERSION alone alters no table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * A raw Comparator applied only to Card lists. The normal type sorts by number ascending, and
     * every other type sorts its stat descending; for example, max HP 3000 against 2500 returns
     * -1, so 3000 comes first. An unknown type keeps number as the key but sorts it descending.
     */
    private class OrderComparator implements Comparator {

        protected final static int ORDER_TYPE_NORMAL = 0;
        protected final static int ORDER_TYPE_MAX_HP = 1;
        protected final static int ORDER_TYPE_MAX_ATTACK = 2;
        protected final static int ORDER_TYPE_RESILIENCE = 3;
        protected final static int ORDER_TYPE_STAR = 4;
        protected final static int ORDER_TYPE_SPACE = 5;
        protected final static int ORDER_TYPE_EXP = 6;
        protected final static int ORDER_TYPE_TOTAL = 7;

        private int orderType;

        public OrderComparator(int orderType) {
            this.orderType = orderType;
        }

        @Override
        public int compare(Object o1, Object o2) {

            Card card1 = (Card) o1;
            Card card2 = (Card) o2;

            int num1 = card1.getNumber();
            int num2 = card2.getNumber();

            if (orderType == ORDER_TYPE_MAX_HP) {
                num1 = card1.getLvMaxHP();
                num2 = card2.getLvMaxHP();
            } else if (orderType == ORDER_TYPE_MAX_ATTACK) {
                num1 = card1.getLvMaxAttack();
                num2 = card2.getLvMaxAttack();
            } else if (orderType == ORDER_TYPE_RESILIENCE) {
                num1 = card1.getLvMaxResilience();
                num2 = card2.getLvMaxResilience();
            } else if (orderType == ORDER_TYPE_STAR) {
                num1 = card1.getStarCount();
                num2 = card2.getStarCount();
            } else if (orderType == ORDER_TYPE_SPACE) {
                num1 = card1.getSpacing();
                num2 = card2.getSpacing();
            } else if (orderType == ORDER_TYPE_EXP) {
                num1 = card1.getLvMaxExperience();
                num2 = card2.getLvMaxExperience();
            } else if (orderType == ORDER_TYPE_TOTAL) {
                num1 = card1.getLvMaxTotal();
                num2 = card2.getLvMaxTotal();
            }

            // Only the normal type is ascending.
            if (this.orderType == ORDER_TYPE_NORMAL) {

                if (num1 == num2) {
                    return 0;

                } else {

                    if (num1 > num2) {
                        return 1;

                    } else {
                        return -1;
                    }
                }
            }

            // The reversed signs give descending order for every stat type.
            if (num1 == num2) {
                return 0;

            } else if (num1 > num2) {
                return -1;

            } else {
                return 1;
            }
        }
    }

    /**
     * Replaces card.db, which this helper opens, with the raw resource card; a failed copy is only
     * logged.
     */
    public static class DBErrorHandler implements DatabaseErrorHandler {

        private final Context ctx;

        public DBErrorHandler(Context context) {
            this.ctx = context;
        }

        /**
         * Uses the same path that getDatabasePath(DBNAME) gives the helper. A null Resources skips
         * the copy entirely.
         */
        @Override
        public void onCorruption(SQLiteDatabase dbObj) {
            LogUtils.d(this, "db出錯了!!");
            Resources res = ctx.getResources();
            if (res != null) {
                try {
                    DBUtils.updateDBFromAPP(res, R.raw.card, ctx.getDatabasePath(DBNAME).getPath());
                    LogUtils.d(this, "copy db!!!!!!");
                } catch (Exception ex) {
                    LogUtils.d(this, "copy db 也失敗!");
                }

            }
        }
    }


    /**
     * Returns the static list itself, which all helper instances share and init resets.
     */
    public ArrayList<Card> getAllCardListParse() {
        return allCardListByParse;
    }
}
