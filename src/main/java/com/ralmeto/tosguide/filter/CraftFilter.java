/*
 * Shows the craft list in a grid and drives a slide-up filter panel that narrows that list.
 * setting() binds the grid to every craft from the database helper, wires the grid's touch, click
 * and long-click handlers, and sets the panel's collapsed margin and show/hide animations. The
 * panel's state is read from its bottomMargin: a value equal to filterInitY means collapsed.
 * Filter clicks toggle buttons inside mutually exclusive groups, then filterFlow turns the first
 * selected button of each group into an index and re-queries the database. Item taps post the
 * chosen craft's icon number to the main activity's handler.
 */
package com.ralmeto.tosguide.filter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralmeto.tosguide.MainActivity;
import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.adapter.CraftAdapter;
import com.ralmeto.tosguide.bean.Craft;
import com.ralmeto.tosguide.db.DBHelper;
import com.ralmeto.tosguide.utils.DeviceUtils;
import com.ralmeto.tosguide.utils.LogUtils;
import com.ralmeto.tosguide.utils.MathUtils;

import java.util.ArrayList;

public class CraftFilter implements View.OnClickListener, Animation.AnimationListener {

    /**
     * Sort clause handed to queryCraft; null means no explicit order, set to star count descending
     * only while the star button is selected, and cleared by reset.
     */
    private String orderBy;
    /**
     * Negative bottom margin in pixels that keeps the panel mostly off-screen; every handler
     * compares bottomMargin against it to decide whether the panel is collapsed.
     */
    protected int filterInitY;
    protected int filterShowY;
    private CraftAdapter adapter;
    protected Animation popupShow;
    protected Animation popupHide;
    /**
     * View passed to initFilter; onAnimationEnd looks up the panel and reset button through it.
     */
    private View rootView;

    private final Activity activity;
    private final View craftView;
    private DBHelper dbHelper;

    public CraftFilter(MainActivity activity, View craftView) {
        this.activity = activity;
        this.craftView = craftView;
        this.dbHelper = DBHelper.getInstance(activity);
    }

    /**
     * Order matters: settingEvent creates the adapter that filterFlow later refills, and
     * settingFilterMenu loads the popupShow and popupHide animations the grid's touch handler
     * starts.
     */
    public void setting() {
        settingEvent();
        settingFilterMenu();
    }

    private void settingEvent() {
        GridView gv_guide = craftView.findViewById(R.id.gv_guide);

        adapter = new CraftAdapter(activity);
        ArrayList<Craft> craftList = dbHelper.queryAllCraft();
        adapter.setData(craftList);
        gv_guide.setAdapter(adapter);

        // On ACTION_DOWN over the grid, an expanded panel is animated closed. Returning false
        // leaves the event unconsumed, so the grid still scrolls and receives clicks.
        gv_guide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LinearLayout linearLayoutFilter = craftView
                            .findViewById(R.id.rl_filter_craft);

                    RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) linearLayoutFilter
                            .getLayoutParams();
                    if (linearLayoutFilter.getVisibility() == View.VISIBLE) {
                        // bottomMargin only changes when an animation ends, so while the show
                        // animation is still running the margin equals filterInitY and a touch
                        // does not start a hide.
                        if (rParams.bottomMargin != filterInitY) {

                            // 隐藏筛选菜单
                            linearLayoutFilter.startAnimation(popupHide);
                            hideFilterBg();
                        }
                    }

                }
                return false;
            }
        });
        gv_guide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                LinearLayout linearLayoutFilter = craftView
                        .findViewById(R.id.rl_filter_craft);

                RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) linearLayoutFilter
                        .getLayoutParams();
                // A tap that closes an open panel arrives while the margin still equals
                // filterShowY, because the hide animation has not ended, so no craft detail is
                // opened by that tap.
                if (rParams.bottomMargin == filterInitY) {
                    // 显示卡片信息
                    showCraft(position);
                }
            }
        });

        // 点击图鉴上图标时，显示此魔装的详细资讯
        gv_guide.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                LinearLayout mFilterMain = (LinearLayout) craftView
                        .findViewById(R.id.rl_filter_craft);

                RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) mFilterMain
                        .getLayoutParams();
                if (rParams.bottomMargin == filterInitY) {
                    // 显示卡片信息
                    showCraft(position);
                }
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });

    }

    /**
     * All 22 buttons that get this listener at setup and that reset deselects, including star,
     * which belongs to no exclusive group.
     */
    private static final int[] FILTER_BTN_IDS = {R.id.rl_craft_water,
            R.id.rl_craft_fire, R.id.rl_craft_wood, R.id.rl_craft_light,
            R.id.rl_craft_dark, R.id.rl_craft_god, R.id.rl_craft_evil,
            R.id.rl_craft_people, R.id.rl_craft_dragon,
            R.id.rl_craft_monster, R.id.rl_craft_spirit, R.id.rl_craft_star,
            R.id.rl_craft_h1, R.id.rl_craft_h2, R.id.rl_craft_h3,
            R.id.rl_craft_h4, R.id.rl_craft_h5, R.id.rl_craft_h6,
            R.id.rl_craft_h7, R.id.rl_craft_h8, R.id.rl_noproperty,
            R.id.rl_noethnicity};

    /**
     * A button's position here is the property index passed to queryCraft: noproperty is 0, water
     * 1, fire 2, wood 3, light 4, dark 5. Reordering the array changes the query.
     */
    private static final int[] FILTER_PROPERTY_IDS = {
            R.id.rl_noproperty, R.id.rl_craft_water,
            R.id.rl_craft_fire, R.id.rl_craft_wood,
            R.id.rl_craft_light, R.id.rl_craft_dark};

    /**
     * Position gives the ethnicity index: noethnicity 0, god 1, evil 2, people 3, monster 4,
     * dragon 5, spirit 6. This order, not the order in FILTER_BTN_IDS, decides the value sent.
     */
    private static final int[] FILTER_ETHNICITY_IDS = {
            R.id.rl_noethnicity, R.id.rl_craft_god, R.id.rl_craft_evil, R.id.rl_craft_people,
            R.id.rl_craft_monster, R.id.rl_craft_dragon, R.id.rl_craft_spirit};

    /**
     * Position gives the craft index: h1 is 0 up to h8 at 7.
     */
    private static final int[] FILTER_CRAFT_IDS = {
            R.id.rl_craft_h1, R.id.rl_craft_h2, R.id.rl_craft_h3,
            R.id.rl_craft_h4, R.id.rl_craft_h5, R.id.rl_craft_h6,
            R.id.rl_craft_h7, R.id.rl_craft_h8};

    private void settingFilterMenu() {
        LinearLayout linearLayoutFilter = craftView.findViewById(R.id.rl_filter_craft);
        linearLayoutFilter.setOnClickListener(this);
        initFilter(R.anim.popup_show, R.anim.popup_hide, craftView, true);
        DeviceUtils deviceUtils = new DeviceUtils(activity);
        // On phones the reset button starts hidden; onAnimationEnd then shows it with the panel
        // and hides it again when the panel closes.
        if (!deviceUtils.isTablet()) {
            View resetView = craftView.findViewById(R.id.rl_craft_reset);
            resetView.setVisibility(View.GONE);
        }
        View resetView = craftView.findViewById(R.id.rl_craft_reset);
        resetView.setOnClickListener(this);
        settingFilterBtn(craftView, this, FILTER_BTN_IDS);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_filter_craft) {
            RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) craftView
                    .findViewById(R.id.rl_filter_craft).getLayoutParams();
            // Collapsed panel, so tapping it slides it open and shows the dimmed background;
            // otherwise the tap closes it.
            if (rParams.bottomMargin == filterInitY) {
                // 显示筛选菜单
                v.startAnimation(popupShow);
                showFilterBg();
            } else {
                v.startAnimation(popupHide);
                hideFilterBg();
            }
        } else if (id == R.id.rl_craft_reset) {
            // Reset deselects all 22 buttons and drops the sort, so the following query runs with
            // every index -1 and a null order.
            int btnSize = FILTER_BTN_IDS.length;
            for (int i = 0; i < btnSize; i++) {
                int btnId = FILTER_BTN_IDS[i];
                View btnView = craftView.findViewById(btnId);
                btnView.setSelected(false);
            }
            orderBy = null;
            filterFlow();
        } else if (id == R.id.rl_craft_water) {
            // Every group button follows the same steps: clear the other buttons of its group,
            // toggle itself, re-query. At most one button per group is ever selected, and a second
            // tap on the same button deselects it, sending -1 for that group.
            clearBtns(FILTER_PROPERTY_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_fire) {
            clearBtns(FILTER_PROPERTY_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_wood) {
            clearBtns(FILTER_PROPERTY_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_light) {
            clearBtns(FILTER_PROPERTY_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_dark) {
            clearBtns(FILTER_PROPERTY_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_god) {
            clearBtns(FILTER_ETHNICITY_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_evil) {
            clearBtns(FILTER_ETHNICITY_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_people) {
            clearBtns(FILTER_ETHNICITY_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_monster) {
            clearBtns(FILTER_ETHNICITY_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_dragon) {
            clearBtns(FILTER_ETHNICITY_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_spirit) {
            clearBtns(FILTER_ETHNICITY_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_star) {
            // Star is toggled first so orderBy can follow its new state: selected gives star count
            // descending, deselected gives null.
            filterBtnUIFlow(v);
            orderBy = null;
            if (v.isSelected()) {
                orderBy = "star_count desc";
            }
            filterFlow();
        } else if (id == R.id.rl_craft_h1) {
            clearBtns(FILTER_CRAFT_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_h2) {
            clearBtns(FILTER_CRAFT_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_h3) {
            clearBtns(FILTER_CRAFT_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_h4) {
            clearBtns(FILTER_CRAFT_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_h5) {
            clearBtns(FILTER_CRAFT_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_h6) {
            clearBtns(FILTER_CRAFT_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_h7) {
            clearBtns(FILTER_CRAFT_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_craft_h8) {
            clearBtns(FILTER_CRAFT_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_noproperty) {
            clearBtns(FILTER_PROPERTY_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        } else if (id == R.id.rl_noethnicity) {
            clearBtns(FILTER_ETHNICITY_IDS, v.getId());
            filterBtnUIFlow(v);
            filterFlow();
        }
    }

    /**
     * Turns the button state into query arguments. Example: water and h3 selected, nothing in
     * ethnicity, gives propertyIndex 1, ethnicityIndex -1 and craftIndex 2.
     */
    private void filterFlow() {
        int i = 0;
        int propertyIndex = -1;
        int propertyCount = FILTER_PROPERTY_IDS.length;
        for (i = 0; i < propertyCount; i++) {
            int propertyBtn = FILTER_PROPERTY_IDS[i];
            View btnView = craftView.findViewById(propertyBtn);
            if (btnView.isSelected()) {
                propertyIndex = i;
                // The first selected button wins; clearBtns already keeps each group to a single
                // selection.
                break;
            }
        }
        LogUtils.d(this, "PropertyId = %1$s", propertyIndex);

        int ethnicityIndex = -1;
        int ethnicityCount = FILTER_ETHNICITY_IDS.length;
        for (i = 0; i < ethnicityCount; i++) {
            int ethnicityBtn = FILTER_ETHNICITY_IDS[i];
            View btnView = craftView.findViewById(ethnicityBtn);
            if (btnView.isSelected()) {
                ethnicityIndex = i;
                break;
            }
        }
        LogUtils.d(this, "EthnicityIndex = %1$s", ethnicityIndex);

        int craftIndex = -1;
        int craftCount = FILTER_CRAFT_IDS.length;
        for (i = 0; i < craftCount; i++) {
            int craftBtn = FILTER_CRAFT_IDS[i];
            View btnView = craftView.findViewById(craftBtn);
            if (btnView.isSelected()) {
                craftIndex = i;
                break;
            }
        }
        LogUtils.d(this, "CraftIndex = %1$s", craftIndex);

        ArrayList<Craft> craftList = dbHelper.queryCraft(propertyIndex, ethnicityIndex, craftIndex, orderBy);
        adapter.setData(craftList);
        // Refreshes the grid, so item positions now index the filtered list that showCraft reads.
        adapter.notifyDataSetChanged();
    }

    /**
     * 隐藏筛选背景
     */
    private void hideFilterBg() {
        View filterBgView = craftView.findViewById(R.id.v_filter_craft_bg);
        filterBgView.setVisibility(View.GONE);
    }

    /**
     * 显示筛选背景
     */
    private void showFilterBg() {
        View filterBgView = craftView.findViewById(R.id.v_filter_craft_bg);
        filterBgView.setVisibility(View.VISIBLE);
    }

    /**
     * Collapsed margin is -275dp on phones and -205dp on tablets, and the open margin is 5dp on
     * both, all converted to pixels. The collapsed margin is applied at once so the panel starts
     * closed.
     */
    protected void initFilter(int showAnimId, int hideAnimId, View view,
                              boolean isClock) {
        rootView = view;
        DeviceUtils deviceUtils = new DeviceUtils(activity);
        filterInitY = -MathUtils.dp2px(275, activity);
        filterShowY = MathUtils.dp2px(5, activity);
        LogUtils.d(this, "deviceUtils.isTablet():%1$s", deviceUtils.isTablet());
        if (deviceUtils.isTablet()) {
            filterInitY = -MathUtils.dp2px(205, activity);
            filterShowY = MathUtils.dp2px(5, activity);
        }
        LinearLayout linearLayoutFilter = view
                .findViewById(R.id.rl_filter_craft);
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) linearLayoutFilter
                .getLayoutParams();
        rParams.bottomMargin = filterInitY;
        linearLayoutFilter.setLayoutParams(rParams);

        popupShow = AnimationUtils.loadAnimation(activity, showAnimId);
        // Both animations report to this object, so onAnimationEnd tells them apart by comparing
        // against these fields.
        popupShow.setAnimationListener(this);

        popupHide = AnimationUtils.loadAnimation(activity, hideAnimId);
        popupHide.setAnimationListener(this);
    }

    /**
     * Registers the shared listener on each button and starts it deselected.
     */
    private void settingFilterBtn(View view,
                                  View.OnClickListener onClickListener, int[] viewIds) {
        for (int viewId : viewIds) {
            View btn = view.findViewById(viewId);
            btn.setOnClickListener(onClickListener);
            btn.setSelected(false);
        }
    }

    protected void filterBtnUIFlow(View v) {
        if (v.isSelected()) {
            v.setSelected(false);
        } else {
            v.setSelected(true);
        }
    }

    /**
     * Deselects every selected button of the group except exceptionBtn. Sparing the clicked button
     * lets filterBtnUIFlow toggle it from its own previous state, which is what allows a second
     * tap to deselect.
     */
    private void clearBtns(int[] btnArray, int exceptionBtn) {
        for (int btnId : btnArray) {
            if ((btnId != exceptionBtn) && craftView.findViewById(btnId).isSelected()) {
                craftView.findViewById(btnId).setSelected(false);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        animation.equals(popupShow);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A view animation only changes how the panel is drawn, so the final position is committed
        // here as a margin after the animation is cleared.
        LinearLayout linearLayoutFilter = rootView
                .findViewById(R.id.rl_filter_craft);
        linearLayoutFilter.clearAnimation();
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) linearLayoutFilter
                .getLayoutParams();
        // After initFilter this is the only place bottomMargin changes, so it always reflects the
        // last finished animation: filterShowY with the reset button shown, or filterInitY with it
        // hidden.
        if (animation.equals(popupShow)) {
            rParams.bottomMargin = filterShowY;
            rootView.findViewById(R.id.rl_craft_reset)
                    .setVisibility(View.VISIBLE);
        } else if (animation.equals(popupHide)) {
            rParams.bottomMargin = filterInitY;
            rootView.findViewById(R.id.rl_craft_reset).setVisibility(
                    View.GONE);
        }
        linearLayoutFilter.setLayoutParams(rParams);
        linearLayoutFilter.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * position indexes the adapter's current, possibly filtered, list. The icon number travels to
     * MainActivity's handler in a message with what set to 21 under the key craft_iconNum. Any
     * exception, such as a position outside the list, means no message is sent.
     */
    private void showCraft(int position) {
        try {
            int iconNumber = this.adapter.getData().get(position).getIconNumber();
            Handler handler = ((MainActivity) activity).getHandler();
            Bundle bundle = new Bundle();
            bundle.putInt("craft_iconNum", iconNumber);
            Message msg = handler.obtainMessage();
            msg.what = 21;
            msg.setData(bundle);
            handler.sendMessage(msg);
        } catch (Exception e) {

        }
    }

}
