/*
 * Card detail screen with a two-page ViewPager: page 0 holds the card content, which
 * CardContentManager drives, and page 1 holds messages. onCreate builds the tool, the tabs and
 * then the manager, because the manager needs the view that initTab inflates. onStart shows the
 * card passed as the "card" extra of the current intent, and onNewIntent swaps in the new intent
 * so a relaunch can show another card. Back presses and teardown go through the manager.
 */
package com.ralmeto.tosguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.ralmeto.tosguide.bean.Card;
import com.ralmeto.tosguide.manager.AdManager;
import com.ralmeto.tosguide.manager.CardContentManager;
import com.ralmeto.tosguide.tab.BaseTab;
import com.ralmeto.tosguide.tab.TabTos;
import com.ralmeto.tosguide.utils.DeviceUtils;

import java.util.ArrayList;

public class CardActivity extends Activity {

    private DeviceUtils deviceUtils;
    private CardContentManager cardContentManager;

    // 定義階層
    private ArrayList<View> cardViews;
    private ArrayList<String> titleList;

    /**
     * Pages come from fixed lists of views inflated once, which are reused rather than recreated;
     * titleList[i] is the title of infoList[i].
     */
    private class PageTabAdapter extends PagerAdapter {
        private final ArrayList<View> infoList;
        private final ArrayList<String> titleList;

        public PageTabAdapter(ArrayList<View> infoList, ArrayList<String> titleList) {
            this.infoList = infoList;
            this.titleList = titleList;
        }

        @Override
        public int getCount() {
            return this.infoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so a page matches only its
            // own view.
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Any exception while removing the view is ignored, so destroyItem does not throw.
            try {
                ((ViewPager) container).removeView(this.infoList.get(position));
            } catch (Exception e) {
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titleList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = this.infoList.get(position);
            ViewParent parent = view.getParent();
            // The views outlive destroyItem, so the view is only added when it has no parent;
            // adding a view that already has a parent throws IllegalStateException.
            if (parent == null) {
                ((ViewPager) container).addView(view);
            }
            return view;
        }

    }

    // tab
    private static final int IDX_VIEW_CARD_CONTENT = 0;
    /**
     * These indexes match the order in which initTab adds the views: content first, then messages.
     */
    private static final int IDX_VIEW_CARD_MSG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_card_content);
        initTool();
        initTab();
        // Must follow initTab, because initManager reads cardViews.get(IDX_VIEW_CARD_CONTENT).
        initManager();

        AdManager.getInstance(this).cardAdFlow();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = getIntent();
        // The shown card changes only when the intent carries a "card" parcelable. The pager then
        // jumps back to the content page before the card is shown.
        if (intent != null && intent.getParcelableExtra("card") != null) {
            ViewPager vpCardContent = (ViewPager) findViewById(R.id.vp_cardcontent);
            vpCardContent.setCurrentItem(IDX_VIEW_CARD_CONTENT);

            Card card = (Card) intent.getParcelableExtra("card");
            cardContentManager.showCard(card);
        }
    }

    private void initTool() {
        this.deviceUtils = new DeviceUtils(this);
        ActivityContainer.getInstance().addActivity(this);
    }

    private void initTab() {
        // On extra-large screens, each TextView child of the tab strip gets text size 20, in the
        // default scaled-pixel unit.
        final boolean isXLargeScreen = this.deviceUtils.isXlargeScreen();
        final PagerTabStrip ptCardTab = (PagerTabStrip) findViewById(R.id.pt_card_tab);
        ptCardTab.setBackgroundColor(TabTos.TAB_INDICATOR_BG_COLOR);
        ptCardTab.setTabIndicatorColor(BaseTab.TAB_INDICATOR_COLOR);

        int childCount = ptCardTab.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View nextChild = ptCardTab.getChildAt(i);
            if (nextChild instanceof TextView && isXLargeScreen) {
                ((TextView) nextChild).setTextSize(20);
            }
        }

        cardViews = new ArrayList();
        final LayoutInflater inflater = LayoutInflater.from(this);

        // 卡片內容
        final View cardInfo = inflater.inflate(R.layout.card_content, null);
        cardViews.add(cardInfo);

        // 訊息
        final View cardMsg = inflater.inflate(R.layout.tab_card_msg, null);
        cardViews.add(cardMsg);

        // title
        titleList = new ArrayList();
        final String cardContent = getString(R.string.card_title_cardcontent);
        titleList.add(cardContent);

        final String cardMsgTitle = getString(R.string.card_title_message);
        titleList.add(cardMsgTitle);

        // 設置 viewpager adapter
        final PageTabAdapter pageAdapter = new PageTabAdapter(cardViews, titleList);
        final ViewPager vpCardContent = (ViewPager) findViewById(R.id.vp_cardcontent);
        vpCardContent.setAdapter(pageAdapter);
    }

    private void initManager() {
        final View v = cardViews.get(IDX_VIEW_CARD_CONTENT);
        cardContentManager = new CardContentManager(CardActivity.this, v);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls, such as the one in onStart, then see the new card instead of the
        // launch intent.
        setIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
        // The manager's onBackPressed returns false when it did not handle the press; backToMain
        // then runs, and the default Activity back handling is not called.
        if (!cardContentManager.onBackPressed()) {
            cardContentManager.backToMain();
        }
    }

    @Override
    protected void onDestroy() {
        // The manager is torn down first; any exception from super.onDestroy is then ignored.
        cardContentManager.onDestroy();
        try {
            super.onDestroy();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
