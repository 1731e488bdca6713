/*
 * Drives the story panels inside one card-detail view. showStoryPrompt stores the card and its
 * StoryCard, fills in the header icon and name, and shows only the buttons whose story name is
 * non-empty. Each button click goes through onClick, which looks up a Story by name in
 * StoryDBHelper and fills either the plain story panel, as HTML text, or the sublimation panel,
 * which is rebuilt row by row with avatar items. The card and storyCard fields are set by
 * showStoryPrompt and read by onClick, so showStoryPrompt must run before any story button is
 * clicked.
 */
package com.ralmeto.tosguide.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.bean.Card;
import com.ralmeto.tosguide.bean.Story;
import com.ralmeto.tosguide.bean.StoryCard;
import com.ralmeto.tosguide.db.StoryDBHelper;
import com.ralmeto.tosguide.utils.CommonUtils;
import com.ralmeto.tosguide.utils.LogUtils;
import com.ralmeto.tosguide.utils.MathUtils;

/**
 * 劇情管理
 */
public class StoryMng implements View.OnClickListener {
    private final Activity activity;
    private Context context;
    private final StoryDBHelper dbHelper;
    /**
     * Root of the card-detail layout. Every panel, button and text view this class touches is
     * looked up from it by id, so it must contain all the ids used in setEvent and the show
     * methods.
     */
    private View cardContentView;
    private Card card;
    /**
     * Set by showStoryPrompt and read in onClick to choose which story name to load; it stays null
     * until the first prompt is shown.
     */
    private StoryCard storyCard;

    public StoryMng(final Activity activity, final View cardContentView) {
        this.activity = activity;
        // Used as the Glide context for the header icon and the avatar images.
        this.context = activity.getBaseContext();
        this.cardContentView = cardContentView;
        // Uses the helper returned by StoryDBHelper.getInstance for this activity for every story
        // lookup by name.
        this.dbHelper = StoryDBHelper.getInstance(activity);
        // Listeners are registered once here. Later showStoryPrompt calls only swap the card data,
        // so the same buttons serve every card.
        setEvent();
    }

    /**
     * 顯示劇情提示
     * 重點是要填入對應的資料
     */
    public void showStoryPrompt(Card card,
                                StoryCard storyCard) {
        // Kept for the click handlers, which run later and need to know which card's stories to
        // open.
        this.card = card;
        this.storyCard = storyCard;

        /*顯示廣告*/
        AdManager.getInstance(activity).storyAdFlow();

        //設值卡片圖
        ImageView iv_card_icon = (ImageView) cardContentView.findViewById(R.id.iv_card_icon);
        // The header image is resolved from the card's icon name, not from its number.
        String name_card = card.getIconName();
        //取得卡片圖位置
        String pathIcon = CommonUtils.getUriIconImg();
        CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), name_card, pathIcon);
        // Glide loads the resource id that name2ResId resolves from the icon name into the header
        // image.
        Glide.with(context).load(CommonUtils.name2ResId(name_card)).into(iv_card_icon);

        //設值卡片名字
        TextView tv_card_name = (TextView) cardContentView.findViewById(R.id.tv_card_name);
        tv_card_name.setText(card.getName());

        //初始化按鈕顯示與否,有字串的才顯示按鈕
        String nameStory = storyCard.getNameStory();
        if (nameStory == null || nameStory.length() == 0) {
            //沒有劇情
            cardContentView.findViewById(R.id.b_card_story).setVisibility(View.GONE);
        } else {
            cardContentView.findViewById(R.id.b_card_story).setVisibility(View.VISIBLE);
        }

        String subStory1 = storyCard.getNameSub1();
        if (subStory1 == null || subStory1.length() == 0) {
            //沒有昇華1
            cardContentView.findViewById(R.id.b_card_sub1).setVisibility(View.GONE);
        } else {
            cardContentView.findViewById(R.id.b_card_sub1).setVisibility(View.VISIBLE);
        }

        String subStory2 = storyCard.getNameSub2();
        if (subStory2 == null || subStory2.length() == 0) {
            //沒有昇華2
            cardContentView.findViewById(R.id.b_card_sub2).setVisibility(View.GONE);
        } else {
            cardContentView.findViewById(R.id.b_card_sub2).setVisibility(View.VISIBLE);
        }

        String subStory3 = storyCard.getNameSub3();
        if (subStory3 == null || subStory3.length() == 0) {
            //沒有昇華3
            cardContentView.findViewById(R.id.b_card_sub3).setVisibility(View.GONE);
        } else {
            cardContentView.findViewById(R.id.b_card_sub3).setVisibility(View.VISIBLE);
        }

        String subStory4 = storyCard.getNameSub4();
        if (subStory4 == null || subStory4.length() == 0) {
            //沒有昇華4
            cardContentView.findViewById(R.id.b_card_sub4).setVisibility(View.GONE);
        } else {
            cardContentView.findViewById(R.id.b_card_sub4).setVisibility(View.VISIBLE);
        }

        String storyLiberation = storyCard.getNameLiberation();
        if (storyLiberation == null || storyLiberation.length() == 0) {
            //沒有解放
            cardContentView.findViewById(R.id.b_card_liberation).setVisibility(View.GONE);
        } else {
            cardContentView.findViewById(R.id.b_card_liberation).setVisibility(View.VISIBLE);
        }

        // The prompt overlay is made visible only after every button's visibility has been set for
        // the current card.
        cardContentView.findViewById(R.id.rl_prompt_story).setVisibility(View.VISIBLE);
    }

    /**
     * 顯示劇情
     */
    private void showStory() {
        String storyName = storyCard.getNameStory();
        // If no row matches, the method returns before touching any view, so the story panel stays
        // as it was.
        Story story = dbHelper.queryStoryByName(storyName);
        if (story == null) {
            return;
        }

        final ScrollView sv_story_scroll =
                (ScrollView) cardContentView.findViewById(R.id.sv_story_scroll);
        // The same ScrollView is reused for every card, so without this reset a new story could
        // open part way down the page.
        sv_story_scroll.scrollTo(0, 0);

        TextView storyCardName = (TextView) cardContentView.findViewById(R.id.tv_story_card_name);
        storyCardName.setText(story.getName());

        TextView storyContent = (TextView) cardContentView.findViewById(R.id.tv_story_content);
        String storyContentStr = story.getStoryContent();
        // Stored content is parsed as HTML, so its tags are rendered as formatting instead of
        // being shown as literal text.
        storyContent.setText(Html.fromHtml(storyContentStr));

        cardContentView.findViewById(R.id.rl_story).setVisibility(View.VISIBLE);
    }

    /**
     * 隱藏劇情
     */
    public void hideStory() {
        cardContentView.findViewById(R.id.rl_story).setVisibility(View.GONE);
    }

    /**
     * 是否有顯示劇情
     */
    public boolean isStoryShow() {
        // Reports only the plain story panel; the sublimation panel is checked separately by
        // isStorySublimationShow.
        return cardContentView.findViewById(R.id.rl_story).getVisibility() == View.VISIBLE;
    }

    /**
     * 顯示昇華
     */
    private void showSublimation(String subStoryName) {
        // A name with no matching row shows nothing and leaves the sublimation panel as it was.
        Story subStory = dbHelper.queryStoryByName(subStoryName);
        if (subStory == null) {
            return;
        }

        final ScrollView sv_sublimation_scroll =
                (ScrollView) cardContentView.findViewById(R.id.sv_story_sublimation_scroll);
        // Reset to the top for the same reason as the story panel: the ScrollView is shared across
        // cards.
        sv_sublimation_scroll.scrollTo(0, 0);

        TextView tv_sublimation_name = (TextView) cardContentView.findViewById(R.id.tv_sublimation_name);
        tv_sublimation_name.setText(subStory.getName());

        // Rows are rebuilt before the panel is made visible, so the old content is never shown for
        // a new story.
        setSublimationStory(subStory);

        cardContentView.findViewById(R.id.rl_sublimation_ui).setVisibility(View.VISIBLE);
    }

    /**
     * 設置昇華立繪內容
     */
    private void setSublimationStory(Story subStory) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);

        LinearLayout ll_sublimation_story = (LinearLayout)
                cardContentView.findViewById(R.id.rl_sublimation_story);
        // Clears rows from the previous sublimation; without this, opening another one would
        // append to the old content.
        ll_sublimation_story.removeAllViews();
        LogUtils.d(this, "content:%1$s", subStory.getStoryContent());
        // Content is parsed one line at a time, and each line becomes either a plain text row or
        // an inflated avatar item.
        String[] storyContentRows = subStory.getStoryContent().split("\n");
        for (String row : storyContentRows) {
            // A line with neither "{" nor ".png" is treated as narration and added as white text.
            // Any other line is read as a speaker line with an avatar.
            if (row.indexOf("{") == -1 &&
                    row.indexOf(".png") == -1) {
                //跟頭貼不相關
                //加入一般文字
                TextView tv = new TextView(activity);
                tv.setTextColor(Color.WHITE);
                tv.setText(row);
                ll_sublimation_story.addView(tv);
                LogUtils.d(this, "加入文字");
            } else {
                // Inflated without a parent; its layout params are supplied when it is added at
                // the end of this branch.
                View runeTable = layoutInflater.inflate(R.layout.sublimation_item, null);

                //加入頭像圖檔
                //先來找頭像
                String pathIcon = null;
                // Filename markers are checked in this order and the first match fixes the avatar.
                // Any match also skips the card-number parsing below.
                int indexCardName1 = row.indexOf("-1002i.png");
                if(indexCardName1!=-1){
                    pathIcon="thumb_9998";
                    //找到韓吉昇華
                }else{
                    int indexCardName2 = row.indexOf("000i.png");
                    if(indexCardName2!=-1){
                        pathIcon="thumb_0000";
                        //找到自己昇華
                    }else{
                        int indexCardName3 = row.indexOf("Owl.png");
                        if(indexCardName3!=-1){
                            pathIcon="thumb_9999";
                            //找到貓頭鷹昇華
                        }
                    }
                }
                //如果找不到頭像有兩種情況
                //第一種只有光解放文字
                //第二種頭像後換行才是文字
                int indexBracketLeft=0;
                int indexBracketRight=0;
                // With no marker, the card number is cut from the row. For "{123}Name：text" it
                // lies between the braces (indices 1 to 4, giving "123"). For "0045i.pngName：text"
                // it runs from the start up to "i.png" (0 to 4, giving "0045").
                if(pathIcon==null){
                    //第一種情況,只有單獨把圖片插進去
                    //先找{
                    if (row.indexOf("{") != -1) {
                        indexBracketLeft = row.indexOf("{")+1;
                        indexBracketRight = row.indexOf("}");
                        //怪物昇華,最後沒有"："
                    } else {
                        //單純找頭像,最後是i.png,第一種情況多半沒有}
                        if (row.indexOf("i.png") != -1) {
                            indexBracketLeft = 0;
                            //加一後end是底線,代表要取到substring就是i.png前
                            indexBracketRight =  row.indexOf("i.png");
                        }
                    }
                }
                String cardNumStr="";
                //已找到頭像時不再解析卡片編號
                if (pathIcon == null) {
                    try {
                        // Full-width spaces are removed and the rest is trimmed. 0, 9998 and 9999
                        // map straight to fixed avatars, and any other number is zero-padded to
                        // four digits, so 123 becomes thumb_0123 and 45 becomes thumb_0045.
                        cardNumStr = row.substring(indexBracketLeft,indexBracketRight)
                                .replaceAll("　","");
                        cardNumStr = cardNumStr.trim();
                        if(cardNumStr.equals("0")){
                            //自己昇華,直接換
                            pathIcon="thumb_0000";
                        }else if(cardNumStr.equals("9998")){
                            //韓吉昇華
                            pathIcon="thumb_9998";
                        }else if(cardNumStr.equals("9999")){
                            //面具狼,溫多等貓頭鷹昇華
                            pathIcon="thumb_9999";
                        }else{
                            pathIcon = String.format("thumb_%04d",Integer.valueOf(cardNumStr));
                        }
                    } catch (Exception e) {
                        // Any failure falls back to thumb_0000. A non-numeric number throws
                        // NumberFormatException. A row that has ".png" but neither "{" nor "i.png"
                        // leaves both indices at 0, so Integer.valueOf("") throws.
                        LogUtils.d(this, "解析錯誤,改為預設頭像",e);
                        LogUtils.d(this,"cardNumStr:%1$s",cardNumStr);
                        pathIcon = "thumb_0000";
                    }
                }
                ImageView iv_sublimation_icon = (ImageView) runeTable.findViewById(R.id.iv_sublimation_icon);
                //取得卡片圖位置
                String uriIcon = CommonUtils.getUriIconImg();
                CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), pathIcon, uriIcon);
                // The avatar is loaded the same way as the header icon, from the resource id
                // resolved from the chosen thumb name.
                Glide.with(context).load(CommonUtils.name2ResId(pathIcon)).into(iv_sublimation_icon);

                //加入頭像名字
                TextView tv_sublimation_name = (TextView) runeTable.findViewById(R.id.tv_sublimation_name);
                // The speaker name starts right after "}", or right after the five characters of
                // "i.png" (for "0045i.pngName：text" that is 4+4+1 = 9). It ends at the full-width
                // colon.
                int start = 0;
                if (row.indexOf("{") != -1) {
                    //加1後start是字首,substring將從}後開始
                    start = row.indexOf("}") + 1;
                    //怪物或昇華,滾輪昇華,直接找i.png
                } else if (row.indexOf("i.png") != -1) {
                    //i.png,最後底線+4就是
                    start = row.indexOf("i.png") + 4 + 1;
                }
                //找頭像名字的底線
                int end = row.indexOf("：");
                // A row without "：" gives end = -1, so substring throws; the name is then left
                // empty and the row is still added.
                try{
                    tv_sublimation_name.setText(row.substring(start, end));
                }catch (Exception e){
                    LogUtils.d(this, "解析名字錯誤,他沒有名字");
                    tv_sublimation_name.setText("");
                }

                //找寫內容,:符號後開始進行
                TextView tv_sublimation_content = (TextView) runeTable.findViewById(R.id.tv_sublimation_content);
                // Content starts after the full-width colon when there is one, otherwise after
                // "i.png" or after "}". If none of these is found it starts at 0 and the whole row
                // is shown.
                int startSubString = 0;
                //加1後start是字首,substring將從}後開始
                if (row.indexOf("：") != -1) {
                    startSubString = end + 1;
                } else if(row.indexOf("i.png") != -1) {
                    //滾輪與怪物昇華,底線後面+4就要開始了
                    startSubString = row.indexOf("i.png") + 4 + 1;
                } else if(row.indexOf("}") != -1){
                    //第一種情況
                    startSubString = row.indexOf("}") + 1;
                }

                tv_sublimation_content.setText(row.substring(startSubString));

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Each avatar item gets 5dp of space above and below, converted to pixels for this
                // activity's screen density.
                layoutParams.setMargins(0, MathUtils.dp2px(5, activity), 0,
                        MathUtils.dp2px(5, activity));
                ll_sublimation_story.addView(runeTable, layoutParams);
                LogUtils.d(this, "加入有頭像");
            }
        }
    }

    /**
     * 隱藏昇華劇情
     */
    public void hideStorySublimation() {
        // Only the sublimation panel is hidden; the prompt and the plain story panel keep their
        // state.
        cardContentView.findViewById(R.id.rl_sublimation_ui).setVisibility(View.GONE);
    }

    /**
     * 是否有顯示昇華劇情
     */
    public boolean isStorySublimationShow() {
        return cardContentView.findViewById(R.id.rl_sublimation_ui).getVisibility() == View.VISIBLE;
    }

    /**
     * 只加入劇情按鈕的點擊事件與關閉隱藏按鈕事件
     */
    private void setEvent() {
        cardContentView.findViewById(R.id.b_card_story).setOnClickListener(this);
        cardContentView.findViewById(R.id.b_card_sub1).setOnClickListener(this);
        cardContentView.findViewById(R.id.b_card_sub2).setOnClickListener(this);
        cardContentView.findViewById(R.id.b_card_sub3).setOnClickListener(this);
        cardContentView.findViewById(R.id.b_card_sub4).setOnClickListener(this);
        cardContentView.findViewById(R.id.b_card_liberation).setOnClickListener(this);
        // The close icons and the prompt background are also routed to onClick, so all panel
        // dismissal is handled in one place.
        cardContentView.findViewById(R.id.iv_story_sublimation_close).setOnClickListener(this);
        cardContentView.findViewById(R.id.iv_story_close).setOnClickListener(this);
        cardContentView.findViewById(R.id.rl_prompt_story).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // A click on the prompt background closes one layer at a time: the story panel first, then
        // the sublimation panel, and the prompt itself only when both are already hidden.
        if (viewId == R.id.rl_prompt_story) {
            final View rl_story = cardContentView.findViewById(R.id.rl_story);
            final View rl_sublimation = cardContentView.findViewById(R.id.rl_sublimation_ui);
            final View rl_prompt_story = cardContentView.findViewById(R.id.rl_prompt_story);
            if (rl_story.getVisibility() == View.VISIBLE) {
                rl_story.setVisibility(View.GONE);
            } else if (rl_sublimation.getVisibility() == View.VISIBLE) {
                rl_sublimation.setVisibility(View.GONE);
            } else {
                rl_prompt_story.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.b_card_story) {
            //顯示劇情的點擊事件
            LogUtils.d(this, "顯示故事");
            // Each story button calls its own AdManager method before loading. The four
            // sublimation buttons and the liberation button all use showSublimation and differ
            // only in which storyCard name they pass.
            AdManager.getInstance(activity).showAdStory();
            showStory();
        } else if (viewId == R.id.b_card_sub1) {
            /*顯示廣告*/
            AdManager.getInstance(activity).showAdSub1();
            showSublimation(storyCard.getNameSub1());
        } else if (viewId == R.id.b_card_sub2) {
            /*顯示廣告*/
            AdManager.getInstance(activity).showAdSub2();
            showSublimation(storyCard.getNameSub2());
        } else if (viewId == R.id.b_card_sub3) {
            /*顯示廣告*/
            AdManager.getInstance(activity).showAdSub3();
            showSublimation(storyCard.getNameSub3());
        } else if (viewId == R.id.b_card_sub4) {
            /*顯示廣告*/
            AdManager.getInstance(activity).showAdSub4();
            showSublimation(storyCard.getNameSub4());
        } else if (viewId == R.id.b_card_liberation) {
            /*顯示廣告*/
            AdManager.getInstance(activity).showAdStoryLiberation();
            showSublimation(storyCard.getNameLiberation());
        } else if (viewId == R.id.v_filter_bg) {
            if (isStoryShow()) {
                hideStory();
            }
        } else if (viewId == R.id.iv_story_close) {
            hideStory();
        } else if (viewId == R.id.iv_story_sublimation_close) {
            hideStorySublimation();
        }
    }
}
