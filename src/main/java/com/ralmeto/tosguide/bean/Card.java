/*
 * Holds every piece of data shown for one card. It is filled from JSON through the @JsonProperty
 * keys and passed between Android components as a Parcelable. writeToParcel writes the fields in
 * one fixed order, and CREATOR.createFromParcel reads them back in that same order through the
 * setters, so the two lists must always change together. The nested Sublimation travels inside the
 * same parcel as its own Parcelable. Apart from setImageId's suffix rule and getIconId's fallback
 * to a default drawable, the accessors store and return values unchanged.
 */
package com.ralmeto.tosguide.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralmeto.tosguide.utils.CommonUtils;

/**
 * 卡片信息类，记录卡片所有信息
 */
public class Card implements Parcelable {
    /**
     * Drawable name that getIconId looks up instead whenever the lookup for iconName yields 0.
     */
    private static final String DEFAULT_ICON_NAME = "thumb_0000";
    /**
     * 图鉴显示编号
     */
    @JsonProperty("display_num")
    private String displayName;
    /**
     * 卡片图标，自定义Drawable文件名
     */
    @JsonProperty("icon_name")
    private String iconName;
    /**
     * 卡片小头像地址
     */
    @JsonProperty("icon_url")
    private String iconURL;
    /**
     * 卡片图片ID，去掉.jpg就是图片名称
     */
    @JsonProperty("imageId")
    private String imageId;
    /**
     * 卡片大图地址
     */
    @JsonProperty("img_url")
    private String imgURL;
    /**
     * 卡片编号
     */
    @JsonProperty("number")
    private int number;
    /**
     * 卡片星级
     */
    @JsonProperty("starCount")
    private int starCount;
    /**
     * 卡片名称
     */
    @JsonProperty("name")
    private String name;
    /**
     * 卡片种族
     */
    @JsonProperty("ethnicity")
    private String ethnicity;
    /**
     * 卡片系列
     */
    @JsonProperty("series")
    private String series;
    /**
     * 卡片属性
     */
    @JsonProperty("property")
    private String property;
    /**
     * Bound to the JSON key "spacing" and carried as an int in the parcel, between property and
     * lvMaxExperience.
     */
    @JsonProperty("spacing")
    private int spacing;
    /**
     * 卡片满级经验值
     */
    @JsonProperty("levelMaxExperience")
    private int lvMaxExperience;
    /**
     * 卡片喂养可获得经验
     */
    @JsonProperty("feedExperience")
    private int feedExperience;
    /**
     * 卡片初始等级
     */
    @JsonProperty("levelInit")
    private int lvInit;
    /**
     * 卡片初始等级HP
     */
    @JsonProperty("levelInitHP")
    private int lvInitHP;
    /**
     * 卡片初始等级攻击
     */
    @JsonProperty("levelInitAttack")
    private int lvInitAttack;
    /**
     * 卡片初始等级回复
     */
    @JsonProperty("levelInitResilience")
    private int lvInitResilience;
    /**
     * 卡片初始等级总和
     */
    @JsonProperty("levelInitTotal")
    private int lvInitTotal;
    /**
     * 卡片满级
     */
    @JsonProperty("levelMax")
    private int lvMax;
    /**
     * 卡片满级HP
     */
    @JsonProperty("levelMaxHP")
    private int lvMaxHP;
    /**
     * 卡片满级攻击
     */
    @JsonProperty("levelMaxAttack")
    private int lvMaxAttack;
    /**
     * 卡片满级回复
     */
    @JsonProperty("levelMaxResilience")
    private int lvMaxResilience;
    /**
     * 卡片满级总和
     */
    @JsonProperty("levelMaxTotal")
    private int lvMaxTotal;
    /**
     * 卡片全满HP
     */
    @JsonProperty("allMaxHP")
    private int allMaxHP;
    /**
     * 卡片全满攻击
     */
    @JsonProperty("allMaxAttack")
    private int allMaxAttack;
    /**
     * 卡片全满回复
     */
    @JsonProperty("allMaxResilience")
    private int allMaxResilience;
    /**
     * 卡片全满总和
     */
    @JsonProperty("allMaxTotal")
    private int allMaxTotal;
    /**
     * 活动技能名称
     */
    @JsonProperty("skillActivityName")
    private String skillActivityName;
    /**
     * 活动技能说明
     */
    @JsonProperty("skillActivityDesc")
    private String skillActivityDesc;
    /**
     * 活动技能名称2
     */
    @JsonProperty("skillActivityName2")
    private String skillActivityName2;
    /**
     * 活动技能说明2
     */
    @JsonProperty("skillActivityDesc2")
    private String skillActivityDesc2;
    /**
     * 队长技能名称
     */
    @JsonProperty("skillLeaderName")
    private String skillLeaderName;
    /**
     * 队长技能说明
     */
    @JsonProperty("skillLeaderDesc")
    private String skillLeaderDesc;
    /**
     * BOSS技能说明
     */
    @JsonProperty("skillBossDesc")
    private String skillBossDesc;
    /**
     * 活动技能冷却时间下限
     */
    @JsonProperty("cdMin")
    private String cdMin;
    /**
     * 活动技能冷却时间上限
     */
    @JsonProperty("cdMax")
    private String cdMax;
    /**
     * Second pair of cooldown bounds, kept as Strings like cdMin and cdMax and parceled right
     * after them, in the order cdMin2 then cdMax2.
     */
    @JsonProperty("cdMin2")
    private String cdMin2;
    @JsonProperty("cdMax2")
    private String cdMax2;
    /**
     * 卡片进化前编号
     */
    @JsonProperty("beforeNumber")
    private int beforeNumber;
    /**
     * 卡片进化后编号
     */
    @JsonProperty("afterNumber")
    private int afterNumber;
    /**
     * 卡片进化1所需编号
     */
    @JsonProperty("evolution1")
    private int evolution1;
    /**
     * 卡片进化2所需编号
     */
    @JsonProperty("evolution2")
    private int evolution2;
    /**
     * 卡片进化3所需编号
     */
    @JsonProperty("evolution3")
    private int evolution3;
    /**
     * 卡片进化4所需编号
     */
    @JsonProperty("evolution4")
    private int evolution4;
    /**
     * 卡片进化5所需编号
     */
    @JsonProperty("evolution5")
    private int evolution5;
    /**
     * 卡片掉落信息
     */
    @JsonProperty("cardFall")
    private String cardFall;
    /**
     * The JSON key is "over_limit_name" although the field is overLimit. It is the last value in
     * the parcel, so a field added later goes after it in both writeToParcel and createFromParcel.
     */
    @JsonProperty("over_limit_name")
    private String overLimit;

    /**
     * Rebuilds a Card from a parcel written by writeToParcel. Each read must match the write at
     * the same position in both order and type (readString against writeString, readInt against
     * writeInt). A single mismatch shifts every later value and can leave fields garbled or make
     * reads fail.
     */
    public static final Creator<Card> CREATOR = new Creator() {

        @Override
        public Card[] newArray(int size) {
            // Java fills the new array with null entries; the framework fills them in afterwards.
            return new Card[size];
        }

        @Override
        public Card createFromParcel(Parcel in) {
            // Starts from the no-argument constructor, so every field holds its Java default until
            // the matching setter below runs.
            Card card = new Card();
            card.setDisplayName(in.readString());
            card.setIconName(in.readString());
            card.setIconURL(in.readString());
            card.setImageId(in.readString());
            card.setImgURL(in.readString());
            // The first int values follow the five leading strings; number and starCount come in
            // that order, as in writeToParcel.
            card.setNumber(in.readInt());
            card.setStarCount(in.readInt());
            card.setName(in.readString());
            card.setEthnicity(in.readString());
            card.setSeries(in.readString());
            card.setProperty(in.readString());
            card.setSpacing(in.readInt());
            card.setLvMaxExperience(in.readInt());
            card.setFeedExperience(in.readInt());
            // The three stat blocks for initial level, max level and all-max arrive as plain ints
            // in the same order they are written, HP, attack, resilience, then total.
            card.setLvInit(in.readInt());
            card.setLvInitHP(in.readInt());
            card.setLvInitAttack(in.readInt());
            card.setLvInitResilience(in.readInt());
            card.setLvInitTotal(in.readInt());
            card.setLvMax(in.readInt());
            card.setLvMaxHP(in.readInt());
            card.setLvMaxAttack(in.readInt());
            card.setLvMaxResilience(in.readInt());
            card.setLvMaxTotal(in.readInt());
            card.setAllMaxHP(in.readInt());
            card.setAllMaxAttack(in.readInt());
            card.setAllMaxResilience(in.readInt());
            card.setAllMaxTotal(in.readInt());
            // The skill and cooldown strings may be null, because writeString accepts null and
            // readString gives null back.
            card.setSkillActivityName(in.readString());
            card.setSkillActivityDesc(in.readString());
            card.setSkillActivityName2(in.readString());
            card.setSkillActivityDesc2(in.readString());
            card.setSkillLeaderName(in.readString());
            card.setSkillLeaderDesc(in.readString());
            card.setSkillBossDesc(in.readString());
            card.setCdMin(in.readString());
            card.setCdMax(in.readString());
            card.setCdMin2(in.readString());
            card.setCdMax2(in.readString());
            // The evolution numbers are ints, so a value missing from the JSON stays 0 and comes
            // back as 0 from the parcel.
            card.setBeforeNumber(in.readInt());
            card.setAfterNumber(in.readInt());
            card.setEvolution1(in.readInt());
            card.setEvolution2(in.readInt());
            card.setEvolution3(in.readInt());
            card.setEvolution4(in.readInt());
            card.setEvolution5(in.readInt());
            card.setCardFall(in.readString());
            // sublimationNum is read before the nested Sublimation, which matches the write order,
            // where it comes straight after cardFall.
            card.setSublimationNum(in.readInt());
            // The loader of Sublimation is passed so that the framework can create the nested
            // Parcelable. If null was written, readParcelable returns null and the card keeps no
            // Sublimation.
            final ClassLoader loader = Sublimation.class.getClassLoader();
            card.setSublimation((Sublimation) in.readParcelable(loader));
            card.setSublimationName(in.readString());
            card.setLiberationName(in.readString());
            card.setHellName(in.readString());
            card.setReincarnationName(in.readString());
            card.setOverLimit(in.readString());
            return card;
        }
    };
    /**
     * Declared after CREATOR, but in the parcel it sits between cardFall and sublimation.
     */
    @JsonProperty("sublimation_num")
    private int sublimationNum;

    public String getOverLimit() {
        return overLimit;
    }

    public void setOverLimit(String overLimit) {
        this.overLimit = overLimit;
    }

    /**
     * Gets a drawable id by passing iconName to CommonUtils.name2ResId and treats 0 as "not
     * found". For example, when iconName yields 0 the method repeats the lookup with "thumb_0000"
     * and returns that id instead. If that lookup also yields 0, the result is 0.
     */
    public int getIconId() {
        int id = CommonUtils.name2ResId(iconName);
        return id == 0 ? CommonUtils.name2ResId(DEFAULT_ICON_NAME) : id;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        // Stores the image file name with a "jpg" suffix. "1024" becomes "1024.jpg", and
        // "1024.jpg" is kept as is. The check has no dot, so any value ending in "jpg" is kept
        // unchanged, and null stays null. This also happens when the value comes back from a
        // parcel.
        if (imageId == null || imageId.endsWith("jpg")) {
            this.imageId = imageId;
        } else {
            this.imageId = String.format("%1$s.%2$s", imageId, "jpg");
        }
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getLvMaxExperience() {
        return lvMaxExperience;
    }

    public void setLvMaxExperience(int lvMaxExperience) {
        this.lvMaxExperience = lvMaxExperience;
    }

    public int getFeedExperience() {
        return feedExperience;
    }

    public void setFeedExperience(int feedExperience) {
        this.feedExperience = feedExperience;
    }

    public int getLvInit() {
        return lvInit;
    }

    public void setLvInit(int lvInit) {
        this.lvInit = lvInit;
    }

    public int getLvInitHP() {
        return lvInitHP;
    }

    public void setLvInitHP(int lvInitHP) {
        this.lvInitHP = lvInitHP;
    }

    public int getLvInitAttack() {
        return lvInitAttack;
    }

    public void setLvInitAttack(int lvInitAttack) {
        this.lvInitAttack = lvInitAttack;
    }

    public int getLvInitResilience() {
        return lvInitResilience;
    }

    public void setLvInitResilience(int lvInitResilience) {
        this.lvInitResilience = lvInitResilience;
    }

    /**
     * lvInitTotal is set here from JSON or from the parcel and written back out by writeToParcel.
     */
    public void setLvInitTotal(int lvInitTotal) {
        this.lvInitTotal = lvInitTotal;
    }

    public int getLvMax() {
        return lvMax;
    }

    public void setLvMax(int lvMax) {
        this.lvMax = lvMax;
    }

    public int getLvMaxHP() {
        return lvMaxHP;
    }

    public void setLvMaxHP(int lvMaxHP) {
        this.lvMaxHP = lvMaxHP;
    }

    public int getLvMaxAttack() {
        return lvMaxAttack;
    }

    public void setLvMaxAttack(int lvMaxAttack) {
        this.lvMaxAttack = lvMaxAttack;
    }

    public int getLvMaxResilience() {
        return lvMaxResilience;
    }

    public void setLvMaxResilience(int lvMaxResilience) {
        this.lvMaxResilience = lvMaxResilience;
    }

    public int getLvMaxTotal() {
        return lvMaxTotal;
    }

    public void setLvMaxTotal(int lvMaxTotal) {
        this.lvMaxTotal = lvMaxTotal;
    }

    public String getSkillActivityName() {
        return skillActivityName;
    }

    public void setSkillActivityName(String skillActivityName) {
        this.skillActivityName = skillActivityName;
    }

    public String getSkillActivityDesc() {
        return skillActivityDesc;
    }

    public void setSkillActivityDesc(String skillActivityDesc) {
        this.skillActivityDesc = skillActivityDesc;
    }

    public String getSkillActivityName2() {
        return skillActivityName2;
    }

    public void setSkillActivityName2(String skillActivityName2) {
        this.skillActivityName2 = skillActivityName2;
    }

    public String getSkillActivityDesc2() {
        return skillActivityDesc2;
    }

    public void setSkillActivityDesc2(String skillActivityDesc2) {
        this.skillActivityDesc2 = skillActivityDesc2;
    }

    public String getSkillLeaderName() {
        return skillLeaderName;
    }

    public void setSkillLeaderName(String skillLeaderName) {
        this.skillLeaderName = skillLeaderName;
    }

    public String getSkillLeaderDesc() {
        return skillLeaderDesc;
    }

    public void setSkillLeaderDesc(String skillLeaderDesc) {
        this.skillLeaderDesc = skillLeaderDesc;
    }

    public String getSkillBossDesc() {
        return skillBossDesc;
    }

    public void setSkillBossDesc(String skillBossDesc) {
        this.skillBossDesc = skillBossDesc;
    }

    public String getCdMin() {
        return cdMin;
    }

    public void setCdMin(String cdMin) {
        this.cdMin = cdMin;
    }

    public String getCdMax() {
        return cdMax;
    }

    public void setCdMax(String cdMax) {
        this.cdMax = cdMax;
    }

    public String getCdMin2() {
        return cdMin2;
    }

    public void setCdMin2(String cdMin2) {
        this.cdMin2 = cdMin2;
    }

    public String getCdMax2() {
        return cdMax2;
    }

    public void setCdMax2(String cdMax2) {
        this.cdMax2 = cdMax2;
    }

    public int getBeforeNumber() {
        return beforeNumber;
    }

    public void setBeforeNumber(int beforeNumber) {
        this.beforeNumber = beforeNumber;
    }

    public int getAfterNumber() {
        return afterNumber;
    }

    public void setAfterNumber(int afterNumber) {
        this.afterNumber = afterNumber;
    }

    public int getEvolution1() {
        return evolution1;
    }

    public void setEvolution1(int evolution1) {
        this.evolution1 = evolution1;
    }

    public int getEvolution2() {
        return evolution2;
    }

    public void setEvolution2(int evolution2) {
        this.evolution2 = evolution2;
    }

    public int getEvolution3() {
        return evolution3;
    }

    public void setEvolution3(int evolution3) {
        this.evolution3 = evolution3;
    }

    public int getEvolution4() {
        return evolution4;
    }

    public void setEvolution4(int evolution4) {
        this.evolution4 = evolution4;
    }

    public int getEvolution5() {
        return evolution5;
    }

    public void setEvolution5(int evolution5) {
        this.evolution5 = evolution5;
    }

    public String getCardFall() {
        return cardFall;
    }

    public void setCardFall(String cardFall) {
        this.cardFall = cardFall;
    }

    public int getSublimationNum() {
        return sublimationNum;
    }

    public void setSublimationNum(int sublimationNum) {
        this.sublimationNum = sublimationNum;
    }

    /**
     * Carried in the parcel as a nested Parcelable through writeParcelable, not as separate
     * fields, and it may be null.
     */
    private Sublimation sublimation;

    public Sublimation getSublimation() {
        return sublimation;
    }

    public void setSublimation(Sublimation sublimation) {
        this.sublimation = sublimation;
    }

    /**
     * These four names are strings read and written at the end of the parcel, after the
     * Sublimation and before overLimit, in the order they are declared here.
     */
    @JsonProperty("sublimation_name")
    private String sublimationName;
    @JsonProperty("liberation_name")
    private String liberationName;
    @JsonProperty("hell_name")
    private String hellName;
    @JsonProperty("reincarnation_name")
    private String reincarnationName;

    public String getSublimationName() {
        return sublimationName;
    }

    public void setSublimationName(String sublimationName) {
        this.sublimationName = sublimationName;
    }

    public String getLiberationName() {
        return liberationName;
    }

    public void setLiberationName(String liberationName) {
        this.liberationName = liberationName;
    }

    public String getHellName() {
        return hellName;
    }

    public void setHellName(String hellName) {
        this.hellName = hellName;
    }

    public String getReincarnationName() {
        return reincarnationName;
    }

    public void setReincarnationName(String reincarnationName) {
        this.reincarnationName = reincarnationName;
    }

    public int getAllMaxHP() {
        return allMaxHP;
    }

    public void setAllMaxHP(int allMaxHP) {
        this.allMaxHP = allMaxHP;
    }

    public int getAllMaxAttack() {
        return allMaxAttack;
    }

    public void setAllMaxAttack(int allMaxAttack) {
        this.allMaxAttack = allMaxAttack;
    }

    public int getAllMaxResilience() {
        return allMaxResilience;
    }

    public void setAllMaxResilience(int allMaxResilience) {
        this.allMaxResilience = allMaxResilience;
    }

    public int getAllMaxTotal() {
        return allMaxTotal;
    }

    public void setAllMaxTotal(int allMaxTotal) {
        this.allMaxTotal = allMaxTotal;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    @Override
    public int describeContents() {
        // 0 reports that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * The order of these writes is the contract with createFromParcel: moving, adding or removing
     * a line here needs the same change there. The incoming flags are not passed on, and the
     * nested Sublimation is written with flags 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(iconName);
        dest.writeString(iconURL);
        // imageId is written as stored, so it already ends in "jpg". Reading it back through
        // setImageId leaves it as it is; for example, "1024.jpg" comes back as "1024.jpg", not
        // "1024.jpg.jpg".
        dest.writeString(imageId);
        dest.writeString(imgURL);
        dest.writeInt(number);
        dest.writeInt(starCount);
        dest.writeString(name);
        dest.writeString(ethnicity);
        dest.writeString(series);
        dest.writeString(property);
        dest.writeInt(spacing);
        dest.writeInt(lvMaxExperience);
        dest.writeInt(feedExperience);
        dest.writeInt(lvInit);
        dest.writeInt(lvInitHP);
        dest.writeInt(lvInitAttack);
        dest.writeInt(lvInitResilience);
        dest.writeInt(lvInitTotal);
        dest.writeInt(lvMax);
        dest.writeInt(lvMaxHP);
        dest.writeInt(lvMaxAttack);
        dest.writeInt(lvMaxResilience);
        dest.writeInt(lvMaxTotal);
        dest.writeInt(allMaxHP);
        dest.writeInt(allMaxAttack);
        dest.writeInt(allMaxResilience);
        dest.writeInt(allMaxTotal);
        dest.writeString(skillActivityName);
        dest.writeString(skillActivityDesc);
        dest.writeString(skillActivityName2);
        dest.writeString(skillActivityDesc2);
        dest.writeString(skillLeaderName);
        dest.writeString(skillLeaderDesc);
        dest.writeString(skillBossDesc);
        dest.writeString(cdMin);
        dest.writeString(cdMax);
        dest.writeString(cdMin2);
        dest.writeString(cdMax2);
        dest.writeInt(beforeNumber);
        dest.writeInt(afterNumber);
        dest.writeInt(evolution1);
        dest.writeInt(evolution2);
        dest.writeInt(evolution3);
        dest.writeInt(evolution4);
        dest.writeInt(evolution5);
        dest.writeString(cardFall);
        dest.writeInt(sublimationNum);
        // A null sublimation is written as a null marker, which createFromParcel turns back into
        // null.
        dest.writeParcelable(sublimation, 0);
        dest.writeString(sublimationName);
        dest.writeString(liberationName);
        dest.writeString(hellName);
        dest.writeString(reincarnationName);
        // Last field in the parcel; anything written after it must also be read after
        // setOverLimit.
        dest.writeString(overLimit);
    }
}
