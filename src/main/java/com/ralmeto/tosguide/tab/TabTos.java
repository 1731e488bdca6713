/*
 * Hosts a tabbed screen whose four pager pages are a card guide grid with a pop-up filter, a
 * category page, a craft page and a six-slot team builder. The four page views are inflated once
 * in onCreate and kept in tosViews, and every later step reaches them through the VIEW_INDEX
 * constants, so onCreate must run before onCreateView. Filtering works the same way on both grids:
 * button clicks change the selected state of tagged views, then filterFlow reads those tags,
 * queries CardDBHelper and swaps the adapter data. The team builder keeps one card number per slot
 * in preferences and shows that card's stats in TextViews, with the Card itself stored as a tag on
 * the slot's container. calcTeamTotal and calcTeamSpace later parse those same TextViews back into
 * numbers to compute the totals. teamMember holds the slot that the next card pick or update
 * writes to, and it is shared by the icon clicks, settingTeam and the picker grid.
 */
package com.ralmeto.tosguide.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.ralmeto.tosguide.MainActivity;
import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.adapter.GuideAdapter;
import com.ralmeto.tosguide.adapter.GuideRecyclerAdapter;
import com.ralmeto.tosguide.bean.Card;
import com.ralmeto.tosguide.bean.Sublimation;
import com.ralmeto.tosguide.db.CardDBHelper;
import com.ralmeto.tosguide.filter.CraftFilter;
import com.ralmeto.tosguide.listener.AdvFilterAnimListener;
import com.ralmeto.tosguide.manager.AdManager;
import com.ralmeto.tosguide.manager.GridRecyclerLayoutManager;
import com.ralmeto.tosguide.rule.LvRule;
import com.ralmeto.tosguide.rule.TeamRule;
import com.ralmeto.tosguide.utils.DeviceUtils;
import com.ralmeto.tosguide.utils.LoadingBar;
import com.ralmeto.tosguide.utils.LogUtils;
import com.ralmeto.tosguide.utils.MathUtils;
import com.ralmeto.tosguide.utils.PreferenceUtil;
import com.ralmeto.tosguide.view.GuideCategory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clicks on the guide page are routed to this class's onClick. Clicks on the team page go to a
 * separate TeamClickListener, so the two pages' filter buttons with similar names never share a
 * handler.
 */
public class TabTos extends BaseTab implements View.OnClickListener {
	/**
	 * Map keys for the SimpleAdapter rows in processShare. from/to bind KEY_SHARE_ICON_ID to the
	 * icon view and KEY_SHARE_DESC_ID to the text view.
	 */
	private static final String KEY_SHARE_DESC_ID = "keyShareDescId";
	private static final String KEY_SHARE_ICON_ID = "keyShareIconId";
	/**
	 * Package name used twice: getApplicationInfo checks whether the app is installed, and the
	 * share intent is aimed at a class inside that package.
	 */
	private static final String PACKAGENAME_LINE = "jp.naver.line.android";
	/**
	 * The share dialog's `which` is the row position. The save row is always added first, at 0,
	 * and the second row, at 1, is added only when the package is installed.
	 */
	private static final int SHARE_INDEX_LINE = 1;
	private static final int SHARE_INDEX_DOWNLOAD = 0;

	/**
	 * Adapter of the guide RecyclerView, created in settingGuideGrid. filterFlow, order, showCard
	 * and reloadGuide all read or replace its list.
	 */
	private GuideRecyclerAdapter adapter;
	/**
	 * Sort direction used when no sort-by button is selected. True sorts cards by ascending
	 * number, rl_order flips it and rl_reset sets it back to true.
	 */
	private boolean isOrderFront = true;
	private boolean isTeamOrderFront = true;
	/**
	 * Set the first time the team page is selected, so that slot restore in onPageSelected runs
	 * only once per fragment.
	 */
	private boolean isTeamInit =false;
	private GuideAdapter teamAdapter;
	/**
	 * Extra query condition shared by both filterFlow overloads. The team page has no sublimation
	 * button, so a selection made on the guide page also narrows the team grid's next query.
	 */
	private String sublimationWhere;
	/**
	 * Bottom margins of the team filter panel when hidden (negative, so pushed off-screen) and
	 * when shown. Comparing the current margin with teamFilterInitY is how the code tells whether
	 * the panel is open.
	 */
	private int teamFilterInitY;
	private int teamFilterShowY;
	/**
	 * Slot that updateTeamMember(Card) fills. It must be set before that call, either by an icon
	 * click or by the settingTeam loop.
	 */
	private TEAM_MEMBER teamMember;
	private Animation teamPopupHide;
	private Animation teamPopupShow;
	private DeviceUtils deviceUtils;
	/**
	 * The four pager pages, in the order given by the VIEW_INDEX constants. The same list backs
	 * InfoAdapter.
	 */
	private ArrayList<View> tosViews;
	/**
	 * These indices must match the order in which onCreate adds views to tosViews and titles to
	 * titleList.
	 */
	private final static int VIEW_INDEX_GUIDE = 0;
	private final static int VIEW_INDEX_CATEGORY = 1;
	private final static int VIEW_INDEX_CRAFT = 2;
	private final static int VIEW_INDEX_TEAM = 3;
	private CraftFilter craftFilter;
	private AdvFilterAnimListener advFilterAnimListener;
	/**
	 * Every button on the guide filter panel, cleared on setup and on reset. rl_adv_sublimation is
	 * in none of the three groups below, so it affects queries only through sublimationWhere.
	 */
	private final static int[] filterBtnIds = new int[]{R.id.rl_water,
		R.id.rl_fire, R.id.rl_wood, R.id.rl_dark, R.id.rl_light,
		R.id.rl_god, R.id.rl_evil, R.id.rl_people, R.id.rl_dragon,
		R.id.rl_monster, R.id.rl_spirit, R.id.rl_robot,
		R.id.rl_evolution, R.id.rl_strengthen, R.id.rl_hp,
		R.id.rl_attack, R.id.rl_resilience, R.id.rl_adv_sublimation,
		R.id.rl_adv_starcount, R.id.rl_adv_space, R.id.rl_adv_exp,
		R.id.rl_adv_total};
	/**
	 * Attribute buttons. The String tag of each selected button becomes one entry of the propertys
	 * array passed to queryCard.
	 */
	private final static int[] filterProperty = new int[]{R.id.rl_water, R.id.rl_fire,
		R.id.rl_wood, R.id.rl_dark, R.id.rl_light};
	/**
	 * Race buttons, collected the same way into the ethnicitys array.
	 */
	private final static int[] filterEthnicity = new int[]{R.id.rl_god, R.id.rl_evil,
		R.id.rl_people, R.id.rl_dragon, R.id.rl_monster,
		R.id.rl_spirit, R.id.rl_robot, R.id.rl_evolution,
		R.id.rl_strengthen};
	/**
	 * Sort buttons. getOrderByStr uses only the first selected one in this array order, so
	 * orderByBtnFlow deselects the rest.
	 */
	private final static int[] filterOrderby = new int[]{R.id.rl_hp,
		R.id.rl_attack, R.id.rl_resilience, R.id.rl_adv_starcount,
		R.id.rl_adv_space, R.id.rl_adv_exp, R.id.rl_adv_total};
	/**
	 * Team page counterparts of the guide filter groups. The team panel has only three sort
	 * buttons and no sublimation or extra sort options.
	 */
	private final static int[] teamFilterBtnIds = new int[]{R.id.rl_water_team,
		R.id.rl_fire_team, R.id.rl_wood_team, R.id.rl_dark_team, R.id.rl_light_team,
		R.id.rl_god_team, R.id.rl_evil_team, R.id.rl_people_team, R.id.rl_dragon_team,
		R.id.rl_monster_team, R.id.rl_spirit_team, R.id.rl_robot_team,
		R.id.rl_evolution_team, R.id.rl_strengthen_team, R.id.rl_hp_team,
		R.id.rl_attack_team, R.id.rl_resilience_team};
	private final static int[] teamFilterProperty = new int[]{R.id.rl_water_team, R.id.rl_fire_team,
		R.id.rl_wood_team, R.id.rl_dark_team, R.id.rl_light_team};
	private final static int[] teamFilterEthnicity = new int[]{R.id.rl_god_team, R.id.rl_evil_team,
		R.id.rl_people_team, R.id.rl_dragon_team, R.id.rl_monster_team,
		R.id.rl_spirit_team, R.id.rl_robot_team, R.id.rl_evolution_team,
		R.id.rl_strengthen_team};
	private final static int[] teamFilterOrderby = new int[]{R.id.rl_hp_team,R.id.rl_attack_team, R.id.rl_resilience_team};
	/**
	 * Preference keys holding each slot's card number, indexed by TEAM_MEMBER ordinal. A stored 0
	 * means the slot is empty.
	 */
	private final static String[] keyTeamIds = new String[]{"teamId1",
		"teamId2", "teamId3", "teamId4", "teamId5", "teamId6"};
	/**
	 * Preference keys recording whether each slot shows sublimated stats. Indexed like keyTeamIds.
	 */
	private final static String[] keyTeamSublimationIds = new String[]{"team_sublimation_Id1",
		"team_sublimation_Id2", "team_sublimation_Id3", "team_sublimation_Id4",
		"team_sublimation_Id5", "team_sublimation_Id6"};
	/**
	 * Each TEAM_ array holds six view ids in TEAM_MEMBER order (captain, member1 to member4, vice
	 * captain). This lets one ordinal address the same slot in every array.
	 */
	private final static int[] TEAM_ICONS = new int[]{R.id.iv_captain_icon, R.id.iv_member1_icon, R.id.iv_member2_icon,
		R.id.iv_member3_icon, R.id.iv_member4_icon, R.id.iv_vice_captain_icon};
	private static final int[] TEAM_NAME = new int[]{R.id.tv_captain_name, R.id.tv_member1_name, R.id.tv_member2_name,
		R.id.tv_member3_name, R.id.tv_member4_name, R.id.tv_vice_captain_name};
	private static final int[] TEAM_LV = new int[]{R.id.tv_captain_lv_value,
		R.id.tv_member1_lv_value, R.id.tv_member2_lv_value,
		R.id.tv_member3_lv_value, R.id.tv_member4_lv_value,
		R.id.tv_vice_captain_lv_value};
	private static final int[] TEAM_HP = new int[]{R.id.tv_captain_hp_value, R.id.tv_member1_hp_value,
		R.id.tv_member2_hp_value, R.id.tv_member3_hp_value, R.id.tv_member4_hp_value,
		R.id.tv_vice_captain_hp_value};
	private static final int[] TEAM_ATTACK = new int[]{R.id.tv_captain_attack_value, R.id.tv_member1_attack_value,
		R.id.tv_member2_attack_value, R.id.tv_member3_attack_value, R.id.tv_member4_attack_value,
		R.id.tv_vice_captain_attack_value};
	private static final int[] TEAM_RESTORE = new int[]{R.id.tv_captain_restore_value, R.id.tv_member1_restore_value,
		R.id.tv_member2_restore_value, R.id.tv_member3_restore_value, R.id.tv_member4_restore_value,
		R.id.tv_vice_captain_restore_value};
	private static final int[] TEAM_LEADER_SKILLNAME = new int[]{R.id.tv_captain_leader_skill_name, R.id.tv_member1_leader_skill_name,
		R.id.tv_member2_leader_skill_name, R.id.tv_member3_leader_skill_name, R.id.tv_member4_leader_skill_name,
		R.id.tv_vice_captain_leader_skill_name};
	private static final int[] TEAM_LEADER_SKILLDESC = new int[]{R.id.tv_captain_leader_skill_desc, R.id.tv_member1_leader_skill_desc,
		R.id.tv_member2_leader_skill_desc, R.id.tv_member3_leader_skill_desc, R.id.tv_member4_leader_skill_desc,
		R.id.tv_vice_captain_leader_skill_desc};
	private static final int[] TEAM_ACTIVITY_SKILLNAME = new int[]{R.id.tv_captain_act_skill_name, R.id.tv_member1_act_skill_name,
		R.id.tv_member2_act_skill_name, R.id.tv_member3_act_skill_name, R.id.tv_member4_act_skill_name,
		R.id.tv_vice_captain_act_skill_name};
	private static final int[] TEAM_ACTIVITY_SKILLDESC = new int[]{R.id.tv_captain_act_skill_desc, R.id.tv_member1_act_skill_desc,
		R.id.tv_member2_act_skill_desc, R.id.tv_member3_act_skill_desc, R.id.tv_member4_act_skill_desc,
		R.id.tv_vice_captain_act_skill_desc};
	private static final int[] TEAM_SPACE = new int[]{R.id.tv_captain_space, R.id.tv_member1_space,
		R.id.tv_member2_space, R.id.tv_member3_space, R.id.tv_member4_space,
		R.id.tv_vice_captain_space};
	private static final int[] TEAM_PROPERTY = new int[]{R.id.tv_captain_property, R.id.tv_member1_property,
		R.id.tv_member2_property, R.id.tv_member3_property, R.id.tv_member4_property,
		R.id.tv_vice_captain_property};
	private static final int[] TEAM_ETHNICITY = new int[]{R.id.tv_captain_ethnicity, R.id.tv_member1_ethnicity,
		R.id.tv_member2_ethnicity, R.id.tv_member3_ethnicity, R.id.tv_member4_ethnicity,
		R.id.tv_vice_captain_ethnicity};
	private ArrayList<String> titleList;
	/**
	 * Level prompt and value views, two per slot. settingTeamEvent underlines them and makes them
	 * open the level dialog.
	 */
	private static final int[] TEAM_UNDERLINE_ID = new int[]{R.id.tv_captain_lv_prompt,R.id.tv_captain_lv_value,
		R.id.tv_member1_lv_prompt,R.id.tv_member1_lv_value,
		R.id.tv_member2_lv_prompt,R.id.tv_member2_lv_value,
		R.id.tv_member3_lv_prompt,R.id.tv_member3_lv_value,
		R.id.tv_member4_lv_prompt,R.id.tv_member4_lv_value,
		R.id.tv_vice_captain_lv_prompt,R.id.tv_vice_captain_lv_value};
	/**
	 * Slot containers. The Card shown in a slot is kept as this view's tag, and a null tag marks
	 * an empty slot.
	 */
	private static final int[] TEAM_MAIN_ID = new int[]{R.id.rl_captain,R.id.rl_member1,
		R.id.rl_member2,R.id.rl_member3,R.id.rl_member4,R.id.rl_vice_captain};
	private static final int[] TEAM_NUM_ID = new int[]{R.id.tv_captain_num,R.id.tv_member1_num,
		R.id.tv_member2_num,R.id.tv_member3_num,R.id.tv_member4_num,R.id.tv_vice_captain_num};
	private static final int[] TEAM_SUBLIMATION_ID= new int[]{R.id.ll_captain_sublimation, R.id.ll_member1_sublimation,
		R.id.ll_member2_sublimation, R.id.ll_member3_sublimation, R.id.ll_member4_sublimation, R.id.ll_vice_captain_sublimation};
	
	/**
	 * The declaration order gives the ordinals used to index every TEAM_ array and the preference
	 * key arrays, so it must stay aligned with them.
	 */
	private enum TEAM_MEMBER {
		captain, member1, member2, member3, member4, viceCaptain;
	}
	private ImageView removeAdsBtn;
	private AdManager adManager;

	/**
	 * Builds the page views before any layout is created, so onCreateView can wire them right
	 * away. PreferenceUtil and LoadingBar are initialised here because the later setup reads
	 * preferences and may dismiss the loading bar.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity activity = getActivity();
		deviceUtils = new DeviceUtils(activity);
		tosViews = new ArrayList<>();
		PreferenceUtil.init(activity);
		LoadingBar.init(activity);
		adManager = AdManager.getInstance(activity);
		
		LayoutInflater mInflater = LayoutInflater.from(activity);
		// The add order below fixes each page's index: guide 0, category 1, craft 2, team 3.
		tosViews.add(mInflater.inflate(R.layout.tosguide, null));

		tosViews.add(mInflater.inflate(R.layout.toscategory, null));

		tosViews.add(mInflater.inflate(R.layout.toscraft, null));

		tosViews.add(mInflater.inflate(R.layout.tosteam, null));

		titleList = new ArrayList<>();
		titleList.add(activity.getString(R.string.guide_title_guide));
		titleList.add(activity.getString(R.string.guide_title_category));
		titleList.add(activity.getString(R.string.guide_title_craft));
		titleList.add(activity.getString(R.string.guide_title_team));

		LogUtils.d(this, "deviceUtils.isKitkat():%1$s", deviceUtils.isKitkat());
		if (deviceUtils.isKitkat()) {
			// 關閉圖鑑列表的硬體加速
			disableHardwareAcc();
		}
		
		// Makes the per-slot reset buttons visible. It does nothing if the team layout is not yet
		// part of the activity's content view.
		showResetBtn();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void adFlow() {
	}

	/**
	 * Renders the guide RecyclerView with a software layer. It is called only when
	 * deviceUtils.isKitkat() is true.
	 */
	private void disableHardwareAcc() {
		RecyclerView guideRecycler = (RecyclerView) tosViews.get(VIEW_INDEX_GUIDE).findViewById(R.id.rv_guide);
		guideRecycler.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Wiring order matters here. The guide filter menu runs before the grid because the grid's
	 * listeners compare against filterInitY and use the popup animations it prepares. On the team
	 * page, settingTeam restores the saved slots before the team grid and filter are built. The
	 * one card list from queryAllCard is passed to both adapters.
	 */
	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d(this, "tab tos onCreateView:");
		View view = mInflater.inflate(R.layout.tab_guide, null);
		MainActivity mainActivity = (MainActivity) getActivity();

		settingView(view);
		
		View newGuideView = getTosGuideView();
		settingFilterMenu(newGuideView,this);

		settingRewardAds(newGuideView,this);
		CardDBHelper cardDBHelper = CardDBHelper.getInstance(mainActivity);
		ArrayList<Card> cards = cardDBHelper.queryAllCard();
		settingGuideGrid(mainActivity, newGuideView, cards);
		settingOrderBtnUI(newGuideView,isOrderFront);

		// 設定分類的view
		new GuideCategory(mainActivity, tosViews.get(VIEW_INDEX_CATEGORY)).setting();

		// 設定craft的view
		new CraftFilter(mainActivity, tosViews.get(VIEW_INDEX_CRAFT)).setting();

		// 設定隊伍的view
		View teamView = getTosTeamView();
		// One listener instance serves every clickable view on the team page and dispatches by
		// view id.
		TeamClickListener teamClickListener = new TeamClickListener();
		settingTeamEvent(teamClickListener);
		settingTeam();
		
		settingTeamFilterMenu(teamView,teamClickListener);
		settingTeamGuideGrid(cards);
		settingTeamOrderBtnUI();

		return view;
	}

	/**
	 * Sets up the tab strip and the ViewPager. On extra-large screens, every TextView child of the
	 * strip gets a 20 size text.
	 */
	private void settingView(View view) {
		PagerTabStrip pt_guide_tab = (PagerTabStrip) view.findViewById(R.id.pt_guide_tab);
		pt_guide_tab.setBackgroundColor(TAB_INDICATOR_BG_COLOR);
		pt_guide_tab.setTabIndicatorColor(TAB_INDICATOR_COLOR);

		// 大螢幕調整字體大小
		int childCount = pt_guide_tab.getChildCount();
		boolean isTablet = deviceUtils.isXlargeScreen();
		for (int i = 0; i < childCount; i++) {
			View child = pt_guide_tab.getChildAt(i);
			if (child instanceof TextView) {
				TextView tv= (TextView) child;
				if (isTablet) {
					tv.setTextSize(20);
				}
			}
		}
		
		ViewPager vp_guide = (ViewPager) view.findViewById(R.id.vp_guide);
		// With four pages, a limit of 4 is more than enough to keep every page attached, so the
		// pre-inflated views are not removed while the user swipes.
		vp_guide.setOffscreenPageLimit(4);
		InfoAdapter infoAdapter = new InfoAdapter(tosViews, titleList);
		vp_guide.setAdapter(infoAdapter);

		// Clearing first keeps listeners from piling up if the view is created again.
		vp_guide.clearOnPageChangeListeners();
		vp_guide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The slots are restored again from preferences the first time the team page is
				// selected, in addition to the call in onCreateView.
				if (position == VIEW_INDEX_TEAM && !isTeamInit) {
					settingTeam();
					isTeamInit= true;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	private View getTosGuideView() {
		return tosViews.get(VIEW_INDEX_GUIDE);
	}
	private View getTosGuideCraft() {
		return tosViews.get(VIEW_INDEX_CRAFT);
	}
	
	private View getTosTeamView() {
		return tosViews.get(VIEW_INDEX_TEAM);
	}

	/**
	 * Routes the team page's icons, sublimation markers, level and skill prompts, reset buttons
	 * and skill button to the shared listener. TeamClickListener then tells them apart by id.
	 */
	private void settingTeamEvent(TeamClickListener teamClickListener) {
		View view4 = tosViews.get(VIEW_INDEX_TEAM);

		// 頭像icon點擊事件
		view4.findViewById(R.id.iv_share).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.iv_captain_icon).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.iv_member1_icon).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.iv_member2_icon).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.iv_member3_icon).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.iv_member4_icon).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.iv_vice_captain_icon).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.tl_team_total).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.ll_captain_sublimation).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.ll_member1_sublimation).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.ll_member2_sublimation).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.ll_member3_sublimation).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.ll_member4_sublimation).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.ll_vice_captain_sublimation).setOnClickListener(teamClickListener);

		// Each level prompt/value pair is underlined by adding UNDERLINE_TEXT_FLAG to the existing
		// paint flags, and tapping one opens the level dialog for its slot.
		int count = TEAM_UNDERLINE_ID.length;
		for (int i=0;i<count;i++) {
			TextView tv_view=(TextView) view4.findViewById(TEAM_UNDERLINE_ID[i]);
			tv_view.setOnClickListener(teamClickListener);
			tv_view.setPaintFlags(tv_view.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
		}
		view4.findViewById(R.id.tv_captain_leader_skill_prompt).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.tv_member1_leader_skill_prompt).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.tv_member2_leader_skill_prompt).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.tv_member3_leader_skill_prompt).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.tv_member4_leader_skill_prompt).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.tv_vice_captain_leader_skill_prompt).setOnClickListener(teamClickListener);

		//重置按鈕
		view4.findViewById(R.id.ll_captain_reset).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.ll_member1_reset).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.ll_member2_reset).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.ll_member3_reset).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.ll_member4_reset).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.ll_vice_captain_reset).setOnClickListener(teamClickListener);
		view4.findViewById(R.id.ll_all_reset).setOnClickListener(teamClickListener);
		
		view4.findViewById(R.id.ll_skill).setOnClickListener(teamClickListener);
	}

	/**
	 * Restores all six slots from preferences. For slot i it sets teamMember to that slot, and if
	 * the saved number is non-zero it fills the slot with max-level stats. If the sublimation flag
	 * is also set, it then overwrites the stats with the bonus values. A slot saved as 0 is left
	 * as displayed. After a full pass, teamMember points at the vice captain.
	 */
	private void settingTeam() {
		TEAM_MEMBER[] team_members = new TEAM_MEMBER[]{TEAM_MEMBER.captain,
			TEAM_MEMBER.member1, TEAM_MEMBER.member2, TEAM_MEMBER.member3,
			TEAM_MEMBER.member4, TEAM_MEMBER.viceCaptain};
		int length = keyTeamIds.length;
		for (int i =0;i<length;i++) {
			int teamId = PreferenceUtil.getInt(keyTeamIds[i]);
			// Must be set before updateTeamMember, which writes into the slot named by teamMember.
			teamMember = team_members[i];
			if (teamId != 0) {
				updateTeamMember(teamId);

				boolean isSublimated = PreferenceUtil.getBoolean(keyTeamSublimationIds[i]);
				if (isSublimated) {
					CardDBHelper helper = CardDBHelper.getInstance(getActivity());
					Card card = helper.queryCardByNum(teamId);
					// A saved number with no matching card ends the whole method, so later slots
					// are not restored in this pass.
					if (card == null) {
						return;
					}
					updateSublimationValue(i, card);
					
					calcTeamTotal();
				}
			}
		}
	}

	/**
	 * Fills the current slot from a card number and recomputes both totals. An unknown number
	 * leaves the slot unchanged. An exception thrown while filling or totalling, for example when
	 * a stat text fails to parse as an integer, is logged with its stack trace instead of being
	 * thrown.
	 */
	private void updateTeamMember(int cardNum) {
		Card card = CardDBHelper.getInstance(getActivity()).queryCardByNum(cardNum);
		if (card == null) {
			return;
		}
		try {
			updateTeamMember(card);
			calcTeamTotal();
			calcTeamSpace();
		} catch (Exception e) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			LogUtils.d(this, "計算隊伍總合時出錯:%1$s", errors.toString());
		}
	}

	/**
	 * Wires the guide filter panel. filterInitY and the popupShow/popupHide animations used
	 * throughout this class are fields of the base class, prepared by initFilter.
	 */
	private void settingFilterMenu(View view,View.OnClickListener listener) {
		LinearLayout rl_filter = (LinearLayout) view.findViewById(R.id.rl_filter);
		rl_filter.setOnClickListener(listener);
		initFilter(R.anim.popup_show, R.anim.popup_hide, view, true);

		// 非平板隱藏重置與排序
		boolean isTablet = new DeviceUtils(getActivity()).isTablet();
		// On phones the reset and order buttons start hidden. Their listeners are still attached
		// below, so the buttons work as soon as they are shown.
		if (!isTablet) {
			view.findViewById(R.id.rl_reset).setVisibility(View.GONE);
			view.findViewById(R.id.rl_order).setVisibility(View.GONE);
		}
		view.findViewById(R.id.rl_reset).setOnClickListener(listener);
		view.findViewById(R.id.rl_order).setOnClickListener(listener);

		view.findViewById(R.id.rl_no_300).setOnClickListener(listener);
		view.findViewById(R.id.rl_no_600).setOnClickListener(listener);
		view.findViewById(R.id.rl_no_900).setOnClickListener(listener);
		view.findViewById(R.id.rl_no_1200).setOnClickListener(listener);
		view.findViewById(R.id.rl_no_1500).setOnClickListener(listener);
		view.findViewById(R.id.rl_no_1800).setOnClickListener(listener);
		view.findViewById(R.id.rl_no_2100).setOnClickListener(listener);
		view.findViewById(R.id.rl_no_other).setOnClickListener(listener);
		// Restores the "other" button's highlight from the saved showExtraCard flag. Unlike the
		// other filter buttons, its state persists across launches.
		view.findViewById(R.id.rl_no_other).setSelected(PreferenceUtil.getBoolean("showExtraCard"));

		settingFilterBtn(view, listener, filterBtnIds);
	}

	/**
	 * Hooks the remove-ads button and starts the reward ad flow with callbacks that show or hide
	 * that button. If remove_ads is saved as true, the button is hidden from the start.
	 */
	private void settingRewardAds(View newGuideView,View.OnClickListener listener) {
		removeAdsBtn = (ImageView) newGuideView.findViewById(R.id.iv_remove_ads);
		removeAdsBtn.setOnClickListener(listener);
		adManager.rewardAdFlow(getActivity(), new MyRewardBtnClickListener(newGuideView));
		if (PreferenceUtil.getBoolean("remove_ads")) {
			removeAdsBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Team counterpart of settingFilterMenu. It uses initTeamFilter, so the team panel has its own
	 * margins and animations.
	 */
	private void settingTeamFilterMenu(View view,View.OnClickListener listener) {
		LinearLayout rl_filter = (LinearLayout) view.findViewById(R.id.rl_filter_team);
		rl_filter.setOnClickListener(listener);
		initTeamFilter(R.anim.popup_show, R.anim.popup_hide, view);

		// 非平板隱藏重置與排序
		boolean isTablet = new DeviceUtils(getActivity()).isTablet();
		if (!isTablet) {
			view.findViewById(R.id.rl_reset_team).setVisibility(View.GONE);
			view.findViewById(R.id.rl_order_team).setVisibility(View.GONE);
		}
		view.findViewById(R.id.rl_reset_team).setOnClickListener(listener);
		view.findViewById(R.id.rl_order_team).setOnClickListener(listener);

		settingFilterBtn(view, listener, teamFilterBtnIds);
	}
	
	/**
	 * Attaches the listener to each id and resets its selected state to false, so every filter
	 * starts inactive.
	 */
	private void settingFilterBtn(View view, View.OnClickListener listener, int[] btnIds) {
		for (int btnId:btnIds) {
			View btn=view.findViewById(btnId);
			btn.setOnClickListener(listener);
			btn.setSelected(false);
		}
	}

	/**
	 * Shows the full card list in a grid of 5 columns, or 8 on tablets. Taps open the card's
	 * detail through MainActivity's handler.
	 */
	private void settingGuideGrid(Activity mainActivity, final View guideView, ArrayList<Card> cards) {
		final RecyclerView guideRecycler = (RecyclerView) guideView.findViewById(R.id.rv_guide);
		int columnSize = 5;
		if (deviceUtils.isTablet()) {
			columnSize = 8;	
		}
		final GridRecyclerLayoutManager layoutManager = new GridRecyclerLayoutManager(mainActivity, columnSize);
        guideRecycler.setLayoutManager(layoutManager);
        adapter = new GuideRecyclerAdapter(getActivity(),true);
		adapter.setData(cards);
		guideRecycler.setAdapter(adapter);
		guideRecycler.setHasFixedSize(true);  
		// Keeps up to 100 off-screen item views cached, on top of the drawing cache settings
		// below.
		guideRecycler.setItemViewCacheSize(100); 
		guideRecycler.setDrawingCacheEnabled(true);    
		guideRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH); 

		
		CardDBHelper cardHelper = CardDBHelper.getInstance(getActivity());
		// The loading bar is dismissed here only when isNewDBFlow() returns false. Otherwise the
		// grid leaves it showing.
		boolean isNewDBFlow = cardHelper.isNewDBFlow();
		if (!isNewDBFlow) {
			LoadingBar.instance.dismissDialog();
		} 
		
		// On ACTION_DOWN, closes the guide filter panel if it is visible and not at its hidden
		// margin. Returning false lets the RecyclerView still scroll and handle the touch.
		guideRecycler .setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					LinearLayout view = (LinearLayout) guideView.findViewById(R.id.rl_filter);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
					if (view.getVisibility() == View.VISIBLE && lp.bottomMargin != filterInitY) {
						view.startAnimation(popupHide);
						hideFilterBg();
					}
				}
				return false;
			}

			
		});
		// Taps count only while the panel sits at its hidden margin, so a tap made while the panel
		// is open just closes it and does not open a card.
		adapter.setOnItemClickListener(new GuideRecyclerAdapter.OnRecyclerViewItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				LinearLayout rl_filter = (LinearLayout) guideView.findViewById(R.id.rl_filter);
				RelativeLayout.LayoutParams lp_filter = (RelativeLayout.LayoutParams) rl_filter.getLayoutParams();
				if (lp_filter.bottomMargin == filterInitY) {
					LogUtils.d(this, "x:%1$s,y:%2$s", view.getPivotX(),view.getPivotY());
					showCard(position);
				}
			}
		});
		guideRecycler.addOnScrollListener(new GuideOnScrollChangeListener());
		guideView .findViewById(R.id.v_filter_bg).setOnClickListener(this);
	}

	/**
	 * Hides the dimming background. The remove-ads button reappears only when a reward ad is
	 * loaded, and is hidden otherwise.
	 */
	private void hideFilterBg() {
		getTosGuideView().findViewById(R.id.v_filter_bg).setVisibility(View.GONE);
		if (adManager.isRewardAdLoaded()) {
			removeAdsBtn.setVisibility(View.VISIBLE);
		} else {
			removeAdsBtn.setVisibility(View.GONE);
		}
	}
	/**
	 * The remove-ads button is hidden while the filter background covers the grid.
	 */
	private void showFilterBg() {
		getTosGuideView().findViewById(R.id.v_filter_bg).setVisibility(View.VISIBLE);
		removeAdsBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Sends message what=1 with the card number under "iconNum" to MainActivity's handler. Any
	 * exception, such as a position outside the current list after the data changed, is swallowed,
	 * and no card opens.
	 */
	private void showCard(int position) {
		LogUtils.d(this, "will show card position:%1$s", position);

		try {
			Card card = adapter.getData().get(position);

			int number = card.getNumber();

			MainActivity mainActivity = (MainActivity) getActivity();
			Handler handler= mainActivity.getHandler();
			Bundle bundle = new Bundle();
			bundle.putInt("iconNum", number);
			Message msg = handler.obtainMessage();
			msg.what=1;
			msg.setData(bundle);
			handler.sendMessage(msg);
		} catch (Exception e) {}
	}

	/**
	 * Hides the guide filter panel while the user drags the grid and sends handler message 30.
	 * Idle and settling states show it again and send message 29.
	 */
	private class GuideOnScrollChangeListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			LogUtils.d(this, "scroll newState:%1$s", newState);
			MainActivity mainActivity = (MainActivity) getActivity();
			Handler handler= mainActivity.getHandler();
			View view = tosViews.get(VIEW_INDEX_GUIDE);
			LinearLayout rl_filter =tosViews != null ? (LinearLayout) view.findViewById(R.id.rl_filter):null;
			if (newState ==RecyclerView.SCROLL_STATE_IDLE) {
				if (rl_filter!= null) {
					rl_filter.setVisibility(View.VISIBLE);
				}
				handler.sendEmptyMessage(29);
			} else if (newState  == RecyclerView.SCROLL_STATE_DRAGGING) {
				rl_filter.setVisibility(View.GONE);
				handler.sendEmptyMessage(30);
			} else {
				rl_filter.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(29);
			}
		}
	}
	

	/**
	 * Dispatches guide page clicks. Filter buttons update their selected state and then call
	 * filterFlow, which re-reads every button. Jump buttons only scroll, and the ad button opens a
	 * confirmation.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		View tos_filter = getTosGuideView();
		// The panel is treated as closed when its bottom margin equals filterInitY. In that case
		// the show animation runs; otherwise the hide animation runs.
		if (id == R.id.rl_filter) {
			LogUtils.d(this, "click rl filter");
			LinearLayout rl_filter = (LinearLayout) getTosGuideView().findViewById(R.id.rl_filter);
			RelativeLayout.LayoutParams lp_filter = (RelativeLayout.LayoutParams) rl_filter.getLayoutParams();
			if (lp_filter.bottomMargin == filterInitY) {
				view.startAnimation(popupShow);
				showFilterBg();
			} else {
				view.startAnimation(popupHide);
				hideFilterBg();
			}
		} else if (view.getId() == R.id.v_filter_bg) {
			LogUtils.d(this, "click filter bg");
			hideFilterBg();
			LinearLayout rl_filter = (LinearLayout) tos_filter.findViewById(R.id.rl_filter);
			rl_filter.startAnimation(popupHide);
		} else if (id== R.id.rl_reset) {
			for (int btnId : filterBtnIds) {
				View btn = getTosGuideView().findViewById(btnId);
				btn.setSelected(false);
			}
			isOrderFront = true;
			sublimationWhere = null;
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
			final RecyclerView guide = (RecyclerView) tos_filter.findViewById(R.id.rv_guide);
			guide.post(new Runnable() {
				@Override
				public void run() {
					guide.scrollToPosition(0); 
				}
			});
		} else if (id == R.id.rl_order) {
			for (int btnId : filterOrderby) {
				View btnOrderby = getTosGuideView().findViewById(btnId);
				btnOrderby.setSelected(false);
			}
			isOrderFront = !isOrderFront;
			settingOrderBtnUI(tos_filter,isOrderFront);
			order(adapter, isOrderFront);
		} else if (id == R.id.rl_water) {
			LogUtils.d(this, "圖鑑的水 click!");
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_fire) {
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_wood) {
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_dark) {
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_light) {
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_god) {
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_evil) {
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_people) {
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_dragon) {
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_monster) {
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_spirit) {
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_robot) {
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_evolution) {
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_strengthen) {
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_hp) {
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			View btnHp = getTosGuideView().findViewById(id);
			btnHp.setSelected(btnHp.isSelected());
			// 終止其他的btn狀態
			orderByBtnFlow(id);
			
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_attack) {
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			View btnAttack = getTosGuideView().findViewById(id);
			btnAttack.setSelected(btnAttack.isSelected());
			// 終止其他的btn狀態
			orderByBtnFlow(id);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_resilience) {
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			View btnResilience = getTosGuideView().findViewById(id);
			// 終止其他的btn狀態
			orderByBtnFlow(id);
			btnResilience.setSelected(btnResilience.isSelected());
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_adv_sublimation) {
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			
			// Reads the button's state after filterBtnUIFlow. The condition is a string compared
			// with '0' on sublimation_num, and it is cleared when the button is not selected.
			sublimationWhere = view.isSelected() ? " sublimation_num !='0'" : null;
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_adv_starcount) {
			// 終止其他的btn狀態
			orderByBtnFlow(id);
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_adv_space) {
			// 終止其他的btn狀態
			orderByBtnFlow(id);
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_adv_exp) {
			// 終止其他的btn狀態
			orderByBtnFlow(id);
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_adv_total) {
			// 終止其他的btn狀態
			orderByBtnFlow(id);
			// 點攻類別按鈕狀態圖示
			filterBtnUIFlow(view);
			
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		} else if (id == R.id.rl_no_300) {
			RecyclerView rv_guide= (RecyclerView) tos_filter.findViewById(R.id.rv_guide);
			rv_guide.scrollToPosition(300);
		} else if (id == R.id.rl_no_600) {
			RecyclerView rv_guide= (RecyclerView) tos_filter.findViewById(R.id.rv_guide);
			rv_guide.scrollToPosition(600);
		} else if (id == R.id.rl_no_900) {
			RecyclerView rv_guide= (RecyclerView) tos_filter.findViewById(R.id.rv_guide);
			rv_guide.scrollToPosition(900);
		} else if (id == R.id.rl_no_1200) {
			RecyclerView rv_guide= (RecyclerView) tos_filter.findViewById(R.id.rv_guide);
			rv_guide.scrollToPosition(1195);
		} else if (id == R.id.rl_no_1500) {
			RecyclerView rv_guide= (RecyclerView) tos_filter.findViewById(R.id.rv_guide);
			rv_guide.scrollToPosition(1525);
		} else if (id == R.id.rl_no_1800) {
			RecyclerView rv_guide= (RecyclerView) tos_filter.findViewById(R.id.rv_guide);
			rv_guide.scrollToPosition(1822);
		} else if (id == R.id.rl_no_2100) {
			RecyclerView rv_guide= (RecyclerView) tos_filter.findViewById(R.id.rv_guide);
			rv_guide.scrollToPosition(2100);
		} else if (id == R.id.rl_no_other) {
			// The preference is flipped and saved before filterFlow, so the requery runs after the
			// new value is stored.
			boolean showExtraCard = PreferenceUtil.getBoolean("showExtraCard");
			showExtraCard = !showExtraCard;
			PreferenceUtil.saveBoolean("showExtraCard", showExtraCard);
			
			filterBtnUIFlow(view);
			filterFlow(adapter,tos_filter,isOrderFront,filterProperty,filterEthnicity,filterOrderby);
		
		} else if (id == R.id.iv_remove_ads) {
			// With no ad loaded, tapping only hides the button. Otherwise a dialog asks first, and
			// the positive button checks again because the ad may have been consumed while the
			// dialog was open.
			if (!adManager.isRewardAdLoaded()) {
				view.setVisibility(View.GONE);
			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
				alertDialogBuilder.setMessage(R.string.prompt_reward_ads);
				alertDialogBuilder
				.setPositiveButton(R.string.prompt_reward_ads_yes,
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						if (adManager.isRewardAdLoaded()) {
							adManager.showRewardAd();
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.prompt_reward_ads_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}
						).show();
			}
			
		}
	}

	/**
	 * Deselects every sort button except the given id, through the base class's setBtnSelect.
	 */
	private void orderByBtnFlow(int id) {
		for (int btnOrderBy:filterOrderby) {
			if (btnOrderBy != id) {
				View btnView = getTosGuideView().findViewById(btnOrderBy);
				setBtnSelect(btnView, false);
			}
		}
	}

	/**
	 * Callbacks passed to AdManager.rewardAdFlow. They keep the remove-ads button in step with ad
	 * availability, and keep it hidden while the filter background is showing.
	 */
	public class MyRewardBtnClickListener {
		private View guideView;
		public MyRewardBtnClickListener(View guideView) {
			this.guideView = guideView;
		}
		public void onRewardedVideoAdLoaded() {
			if (guideView.findViewById(R.id.v_filter_bg).getVisibility() ==View.VISIBLE) {
				removeAdsBtn.setVisibility(View.GONE);
			} else {
				removeAdsBtn.setVisibility(View.VISIBLE);
			}
			
		}
		public void onRewardedVideoAdFailedToLoad() {
			removeAdsBtn.setVisibility(View.GONE);

		}
		/**
		 * On reward, calls saveBoolean with a key built from today's date in yyyy-MM-dd form and
		 * with "remove_ads_tmp", hides the button and sends message 30 to MainActivity.
		 */
		public void onRewarded() {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String date = df.format(new Date());
			PreferenceUtil.saveBoolean(date);
			PreferenceUtil.saveBoolean("remove_ads_tmp");
			removeAdsBtn.setVisibility(View.GONE);

			MainActivity mainActivity = (MainActivity) getActivity();
			Handler handler= mainActivity.getHandler();
			handler.sendEmptyMessage(30);
		}
	}

	/**
	 * Builds a query from button states. The tags of selected attribute and race buttons become
	 * arrays (null when none is selected), and the first selected sort tag becomes orderByStr. For
	 * example, with water and fire selected and no sort button, propertys holds two tags,
	 * ethnicitys and orderByStr are null, and the result is sorted by number in the isFront
	 * direction.
	 */
	private void filterFlow(
			GuideRecyclerAdapter adapter,
			View filterView
			
			,boolean isFront, int[] filterProperty
			, int[] filterEthnicity, int[] filterOrderby
		) {
		ArrayList<String> propertyArray = new ArrayList<String>();
		for (int btnId:filterProperty) {
			View btnProperty = filterView.findViewById(btnId);
			if (btnProperty.isSelected()) {
				String btnTag = (String)btnProperty.getTag();
				propertyArray.add(btnTag);
			}
		}
		ArrayList<String> ethnicityArray = new ArrayList<String>();
		for (int btnId:filterEthnicity) {
			View btnEthnicity = filterView.findViewById(btnId);
			if (btnEthnicity.isSelected()) {
				String btnTag = (String) btnEthnicity.getTag();
				ethnicityArray.add(btnTag);
			}
		}
		String orderByStr = getOrderByStr(filterView, filterOrderby);

		String[] propertys =null;
		String[] ethnicitys =null;
		if (!propertyArray.isEmpty()) {
			LogUtils.d(this, "propertyList:%1$s",propertyArray);
			propertys= propertyArray.toArray(new String[]{});
		}
		if (!ethnicityArray.isEmpty()) {
			LogUtils.d(this, "ethnicityList:%1$s",ethnicityArray);
			ethnicitys= ethnicityArray.toArray(new String[]{});
		}
		LogUtils.d(this, "input orderByStr:%1$s",orderByStr);
		// sublimationWhere is passed through to queryCard as an extra condition. It is set while
		// the sublimation button is selected and null otherwise.
		adapter.setData(CardDBHelper.getInstance(getActivity()).queryCard(propertys, ethnicitys, orderByStr,sublimationWhere));
		// Without a column sort, the result is re-sorted by card number and the direction icon is
		// refreshed. With a sort tag, the order from queryCard is kept.
		if (orderByStr ==null) {
			settingOrderBtnUI(filterView,isFront);
			order(adapter, isFront);
		} 
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Same flow for the team picker's GuideAdapter. The team call passes isTeamOrderFront and the
	 * team button arrays.
	 */
	private void filterFlow(
			GuideAdapter adapter,
			View filterView,
			boolean isFront, int[] filterProperty,
			int[] filterEthnicity, int[] filterOrderby) {
		ArrayList<String> propertyArray = new ArrayList<String>();
		for (int btnId:filterProperty) {
			View btnProperty = filterView.findViewById(btnId);
			if (btnProperty.isSelected()) {
				String btnTag = (String)btnProperty.getTag();
				propertyArray.add(btnTag);
			}
		}
		ArrayList<String> ethnicityArray = new ArrayList<String>();
		for (int btnId:filterEthnicity) {
			View btnEthnicity = filterView.findViewById(btnId);
			if (btnEthnicity.isSelected()) {
				String btnTag = (String) btnEthnicity.getTag();
				ethnicityArray.add(btnTag);
			}
		}
		String orderByStr = getOrderByStr(filterView, filterOrderby);

		String[] propertys =null;
		String[] ethnicitys =null;
		if (!propertyArray.isEmpty()) {
			LogUtils.d(this, "propertyList:%1$s",propertyArray);
			propertys= propertyArray.toArray(new String[]{});
		}
		if (!ethnicityArray.isEmpty()) {
			LogUtils.d(this, "ethnicityList:%1$s",ethnicityArray);
			ethnicitys= ethnicityArray.toArray(new String[]{});
		}
		LogUtils.d(this, "input orderByStr:%1$s",orderByStr);
		adapter.setData(CardDBHelper.getInstance(getActivity()).queryCard(propertys, ethnicitys, orderByStr,sublimationWhere));
		if (orderByStr ==null) {
			settingOrderBtnUI(filterView,isFront);
			order(adapter, isFront);
		} 
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns the tag of the first selected button in array order, or null when none is selected.
	 */
	private String getOrderByStr(View filterView, int[] filterOrderby) {
		String orderByStr =null;
		for (int btnId:filterOrderby) {
			View btnView = filterView.findViewById(btnId);
			if (btnView.isSelected()) {
				orderByStr = (String)btnView.getTag();
				break;
			}
		}
		return orderByStr;
	}

	/**
	 * icon_frombottom marks ascending order (isFront true) and icon_fromtop marks descending.
	 */
	private void settingOrderBtnUI(View filterView,boolean isFront) {
		 ImageView iv_order= (ImageView) filterView.findViewById(R.id.iv_order);
		if (isFront) {
			iv_order.setImageResource(R.drawable.icon_frombottom);
		} else {
			iv_order.setImageResource(R.drawable.icon_fromtop);
		}
	}
	
	
	/**
	 * Reads the team page's own iv_order view and isTeamOrderFront.
	 */
	private void settingTeamOrderBtnUI() {
		ImageView iv_order= (ImageView) getTosTeamView().findViewById(R.id.iv_order);
		if (isTeamOrderFront) {
			iv_order.setImageResource(R.drawable.icon_frombottom);
		} else {
			iv_order.setImageResource(R.drawable.icon_fromtop);
		}
	}
	
	/**
	 * Sorts the adapter's list in place by card number, then notifies the adapter. A null list is
	 * left untouched.
	 */
	private void order(GuideRecyclerAdapter adapter, boolean isFront) {
		List<Card> cards = adapter.getData();
		if (cards != null) {
			Collections.sort(cards, new OrderComparator(isFront));
			adapter.notifyDataSetChanged();
		}
	}
	
	private void order(GuideAdapter adapter, boolean isFront) {
		List<Card> cards = adapter.getData();
		if (cards != null) {
			Collections.sort(cards, new OrderComparator(isFront));
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Compares by card number only. With order true, compare(5, 3) returns 1, so 3 comes first
	 * (ascending). With order false the signs flip. Equal numbers never return 0.
	 */
	public class OrderComparator implements Comparator {
		private final boolean order;

		public OrderComparator(boolean order) {
			this.order = order;
		}

		@Override
		public int compare(Object object1, Object object2) {
			if (((Card) object1).getNumber() > ((Card) object2).getNumber()) {
				return order ? 1 : -1;
			}
			return order ? -1 : 1;
		}
	}

	/**
	 * Sets up the card picker on the team page, with fast scroll. Tapping a card fills the slot
	 * chosen earlier by an icon click and saves it to preferences.
	 */
	private void settingTeamGuideGrid(ArrayList<Card> cards) {
		final View tosTeamView = tosViews.get(VIEW_INDEX_TEAM);
		GridView gv_guide_team = (GridView) tosTeamView.findViewById(R.id.gv_guide_team);
		gv_guide_team.setFastScrollEnabled(true);
		teamAdapter = new GuideAdapter(getActivity());
		teamAdapter.setData(cards);
		gv_guide_team.setAdapter(teamAdapter);
		gv_guide_team .setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					LinearLayout view = (LinearLayout) tosTeamView.findViewById(R.id.rl_filter_team);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
					// Unlike the guide grid, this checks only the margin, so any touch while the
					// panel is not at its hidden margin starts the hide animation.
					if (lp.bottomMargin != teamFilterInitY) {
						view.startAnimation(teamPopupHide);
					}
				}
				return false;
			}
		});
		gv_guide_team.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtils.d(this, "team click position:%1$s",position);
				View tosTeamView = tosViews.get(VIEW_INDEX_TEAM);
				LinearLayout rl_filter = (LinearLayout) tosTeamView.findViewById(R.id.rl_filter_team);
				RelativeLayout.LayoutParams lp_filter = (RelativeLayout.LayoutParams) rl_filter.getLayoutParams();
					if (lp_filter.bottomMargin == teamFilterInitY) {
						Card card = teamAdapter.getData().get(position);
					
						Integer iconNum = Integer.valueOf(card.getNumber());
						// The picker is hidden before the slot is filled.
						tosTeamView.findViewById(R.id.ll_team_guide).setVisibility(View.GONE);
						LogUtils.d(this, "click team iconNum:%1$s",iconNum);
						updateTeamMember(iconNum.intValue());
						// teamMember was set by the icon click that opened the picker, so the
						// chosen card fills that slot. Its number is saved under the slot's key in
						// keyTeamIds, and the slot starts without a sublimation bonus.
						int memberOrdinal = teamMember.ordinal();
						PreferenceUtil.saveInt(keyTeamIds[memberOrdinal], iconNum.intValue());
						PreferenceUtil.saveBoolean(keyTeamSublimationIds[memberOrdinal], false);
					}
				}
			});
	}

	/**
	 * Writes the card's max-level stats, skills, spacing, attribute, race and number into the slot
	 * named by teamMember. The name line also shows the spacing. The sublimation marker is visible
	 * only when getSublimationNum() is non-zero. The Card is then stored as the slot container's
	 * tag, which calcTeamTotal, the level dialog and the sublimation click all read back.
	 */
	private void updateTeamMember(Card card) {
		View tosTeamView = getTosTeamView();
		int ordinal = teamMember.ordinal();
		//設定玩家icon數值
		ImageView iv_captain_icon= (ImageView) tosTeamView.findViewById(TEAM_ICONS[ordinal]);
		iv_captain_icon.setImageResource(card.getIconId());
		//名字
		TextView tv_captain_name = (TextView) tosTeamView.findViewById(TEAM_NAME[ordinal]);
		String name = String.format("%1$s(空間 %2$s)", card.getName(), card.getSpacing());
		tv_captain_name.setText(name);
		//等級
		TextView tv_captain_lv_value = (TextView) tosTeamView.findViewById(TEAM_LV[ordinal]);
		tv_captain_lv_value.setText(String.valueOf(card.getLvMax()));
		//HP
		TextView tv_captain_hp_value = (TextView) tosTeamView.findViewById(TEAM_HP[ordinal]);
		tv_captain_hp_value.setText(String.valueOf(card.getLvMaxHP()));
		//攻擊力
		TextView tv_captain_attack_value = (TextView) tosTeamView.findViewById(TEAM_ATTACK[ordinal]);
		tv_captain_attack_value.setText(String.valueOf(card.getLvMaxAttack()));
		//恢復力
		TextView tv_captain_restore_value= (TextView) tosTeamView.findViewById(TEAM_RESTORE[ordinal]);
		tv_captain_restore_value.setText(String.valueOf(card.getLvMaxResilience()));
		//隊長技名稱
		TextView tv_captain_leader_skill_name = (TextView) tosTeamView.findViewById(TEAM_LEADER_SKILLNAME[ordinal]);
		tv_captain_leader_skill_name.setText(card.getSkillLeaderName());
		//隊長技描述
		TextView tv_captain_leader_skill_desc = (TextView) tosTeamView.findViewById(TEAM_LEADER_SKILLDESC[ordinal]);
		tv_captain_leader_skill_desc.setText(card.getSkillLeaderDesc());
		//主動技名稱
		TextView tv_captain_act_skill_name = (TextView) tosTeamView.findViewById(TEAM_ACTIVITY_SKILLNAME[ordinal]);
		tv_captain_act_skill_name.setText(card.getSkillActivityName());
		//主動技描述
		TextView tv_captain_act_skill_desc = (TextView) tosTeamView.findViewById(TEAM_ACTIVITY_SKILLDESC[ordinal]);
		tv_captain_act_skill_desc.setText(card.getSkillActivityDesc());
		//空間
		TextView tv_captain_space = (TextView) tosTeamView.findViewById(TEAM_SPACE[ordinal]);
		tv_captain_space.setText(String.valueOf(card.getSpacing()));
		//屬性
		TextView tv_captain_property = (TextView) tosTeamView.findViewById(TEAM_PROPERTY[ordinal]);
		tv_captain_property.setText(String.valueOf(card.getProperty()));
		//種族
		TextView tv_captain_ethnicity = (TextView) tosTeamView.findViewById(TEAM_ETHNICITY[ordinal]);
		tv_captain_ethnicity.setText(String.valueOf(card.getEthnicity()));
		//編號
		TextView captain_num = (TextView) tosTeamView.findViewById(TEAM_NUM_ID[ordinal]);
		captain_num.setText(String.valueOf(card.getNumber()));
		//超進化標記
		if (card.getSublimationNum() != 0 ) {
			tosTeamView.findViewById(TEAM_SUBLIMATION_ID[ordinal]).setVisibility(View.VISIBLE);
		} else {
			tosTeamView.findViewById(TEAM_SUBLIMATION_ID[ordinal]).setVisibility(View.INVISIBLE);
		}
		//把卡片資料保存在此
		tosTeamView.findViewById(TEAM_MAIN_ID[ordinal]).setTag(card);
	}
	
	/**
	 * Recomputes the team totals from the displayed slot texts. The captain's and vice captain's
	 * leader skill names and card numbers (an empty number counts as 0) go to TeamRule.draftRule
	 * first. Then each tagged slot's HP, attack and restore pass through TeamRule.getValue, and
	 * the adjusted values are summed.
	 */
	private void calcTeamTotal() {
		View tosTeamView = getTosTeamView();
		StringBuilder sb =new StringBuilder();
		String skillNameCaptain=sb.append(((TextView) tosTeamView.findViewById(R.id.tv_captain_leader_skill_name)).getText()).toString();
		sb.setLength(0);
		int idCaptain=0;
		String pnCaptain=sb.append(((TextView) tosTeamView.findViewById(R.id.tv_captain_num)).getText()).toString();
		if (pnCaptain.length() != 0) {
			idCaptain = Integer.valueOf(pnCaptain);
		}
		
		sb.setLength(0);
		String skillNameViceCap=sb.append(((TextView) tosTeamView.findViewById(R.id.tv_vice_captain_leader_skill_name)).getText()).toString();
		int idViceCaptain=0;
		sb.setLength(0);
		String pnViceCaptain=sb.append(((TextView) tosTeamView.findViewById(R.id.tv_vice_captain_num)).getText()).toString();
		if (pnViceCaptain.length() != 0) {
			idViceCaptain = Integer.valueOf(pnViceCaptain);
		}
		TeamRule.draftRule(idCaptain, skillNameCaptain, idViceCaptain, skillNameViceCap);
		TextView tv_total_hp = (TextView) tosTeamView.findViewById(R.id.tv_total_hp);
		TextView tv_total_attack = (TextView) tosTeamView.findViewById(R.id.tv_total_attack);
		TextView tv_total_resilience = (TextView) tosTeamView.findViewById(R.id.tv_total_resilience);

		int slotCount = TEAM_HP.length;
		int totalHP = 0;
		int totalAttack = 0;
		int totalRestore = 0;
		// Reused for every slot and indexed by PROPERTY ordinal. It carries the slot's displayed
		// HP, attack and restore into getValue.
		int[] properties = new int[3];
		boolean isHPChange= false;
		boolean isAttackChange= false;
		boolean isRestoreChange= false;
		for (int i=0;i<slotCount;i++) {
			String property = (String) ((TextView) tosTeamView.findViewById(TEAM_PROPERTY[i])).getText();
			String ethnicity = (String) ((TextView) tosTeamView.findViewById(TEAM_ETHNICITY[i])).getText();
			String hpValueTmp= (String) ((TextView) tosTeamView.findViewById(TEAM_HP[i])).getText();
			// These texts must hold integers. resetMember writes "0", and updateTeamMember writes
			// numbers, for this reason.
			int hpValue=Integer.valueOf(hpValueTmp);
			properties[PROPERTY.HP.ordinal()]= hpValue;
			String attackValueTmp= (String) ((TextView) tosTeamView.findViewById(TEAM_ATTACK[i])).getText();
			int attackValue=Integer.valueOf(attackValueTmp).intValue();
			properties[PROPERTY.ATTACK.ordinal()]= attackValue;
			String restoreValueTmp= (String) ((TextView) tosTeamView.findViewById(TEAM_RESTORE[i])).getText();
			int restoreValue=Integer.valueOf(restoreValueTmp).intValue();
			properties[PROPERTY.RESTORE.ordinal()]= restoreValue;
			// An untagged (reset or empty) slot keeps these zeros, so it adds nothing to the
			// totals.
			int[] value=new int[]{0,0,0};
			Object tag =tosTeamView.findViewById(TEAM_MAIN_ID[i]).getTag();
		
			if (tag!= null) {
				Card card = (Card)tag;
				value = TeamRule.getValue(card.getName(), property, ethnicity, properties, i);
			} else {
				LogUtils.d(this, "卡片是null,被reset");
			}
			// A total is marked as changed when any slot's adjusted value differs from its
			// displayed value. For example, displayed HP 1000 and getValue HP 1500 add 1500 and
			// colour the HP total red.
			if (hpValue != value[PROPERTY.HP.ordinal()]) {
				isHPChange = true;
			}
			LogUtils.d(this, "attackValueTmp:%1$s,value:%2$s", attackValue, value[PROPERTY.ATTACK.ordinal()]);
			if (attackValue != value[PROPERTY.ATTACK.ordinal()]) {
				isAttackChange = true;
			}
			if (restoreValue != value[PROPERTY.RESTORE.ordinal()]) {
				isRestoreChange = true;
			}
			LogUtils.d(this, "totalHP:%1$s,totalAttack:%2$s,totalRestore:%3$s", totalHP, totalAttack, totalRestore);
			totalHP +=value[PROPERTY.HP.ordinal()];
			totalAttack +=value[PROPERTY.ATTACK.ordinal()];
			totalRestore +=value[PROPERTY.RESTORE.ordinal()];
		}
		
		if (isHPChange) {
			LogUtils.d(this, "HP加成,變色吧");
			// Changed totals are shown bold and red through Html.fromHtml. Unchanged totals are
			// shown as plain numbers.
			tv_total_hp.setText(Html.fromHtml(String.format("<b><font color=\"#ff0000\"> %1$s </font></b>", totalHP)), TextView.BufferType.SPANNABLE);
			
		} else {
			tv_total_hp.setText(String.valueOf(totalHP));
		}
		if (isAttackChange) {
			LogUtils.d(this, "ATTACK加成,變色吧");
			tv_total_attack.setText(Html.fromHtml(String.format("<b><font color=\"#ff0000\"> %1$s </font></b>", totalAttack)), TextView.BufferType.SPANNABLE);
			
		} else {
			tv_total_attack.setText(String.valueOf(totalAttack));
		}

		if (isRestoreChange) {
			LogUtils.d(this, "RESTORE加成,變色吧");
			tv_total_resilience.setText(Html.fromHtml(String.format("<b><font color=\"#ff0000\"> %1$s </font></b>", totalRestore)), TextView.BufferType.SPANNABLE);
			
		} else {
			tv_total_resilience.setText(String.valueOf(totalRestore));
		}
	}
	
	/**
	 * Sums the spacing of the first five slots (captain and member1 to member4); the vice captain
	 * is not counted. It then derives a level piecewise: 0 gives 0, 1 to 10 gives 1, 11 to 110
	 * gives 2*(s-10), 111 to 135 gives 200+4*(s-110), 136 to 151 gives 300+6*(s-135), and above
	 * that 396+8*(s-151). Examples: 50 gives 80, 140 gives 330, 160 gives 468.
	 */
	private void calcTeamSpace() {
		//計算隊伍空間
		View tosTeamView = getTosTeamView();
		int length = 5;
		int totalSpace = 0;
		for (int i =0;i<length;i++) {
			int space = Integer.valueOf((String)((TextView) tosTeamView.findViewById(TEAM_SPACE[i])).getText()).intValue();
			totalSpace +=space;
		}
		LogUtils.d(this, "所需隊伍空間:%1$s", totalSpace);
		int level =0;
		if (totalSpace > 151) {
			int count151 = totalSpace-151;
			level =396 + 8*count151;
		} else if (totalSpace > 135) {
			int count135 = totalSpace-135;
			level =300 + 6*count135;
		} else if (totalSpace > 110) {
			int count110 = totalSpace-110;
			level =200 + 4*count110;
		} else if (totalSpace > 0 && totalSpace < 11) {
			level=1;
		} else if (totalSpace > 0) {
			int count10 = totalSpace-10;
			level=2*count10;
		}

		TextView tv_team_space = (TextView) tosTeamView.findViewById(R.id.tv_team_space);
		tv_team_space.setText(Html.fromHtml(String.format("隊伍空間 <b><font color=\"#fffe05\"> %1$s </font></b> 所需最低等級 <b><font color=\"#fffe05\">%2$s</font></b>",totalSpace,level)), TextView.BufferType.SPANNABLE);
	}

	/**
	 * Serves the pre-inflated page views instead of creating new ones. instantiateItem adds a view
	 * only when it has no parent, which keeps a reused view from being added twice.
	 * isViewFromObject compares identity because instantiateItem returns the view itself.
	 */
	private class InfoAdapter extends PagerAdapter {
		private final ArrayList<View> infoList;
		private final ArrayList<String> titleList;
		public InfoAdapter(ArrayList<View> infoList,
				ArrayList<String> titleList) {
			this.infoList = infoList;
			this.titleList = titleList;
		}
		@Override
		public int getCount() {
			return infoList.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removal errors are ignored, so the view stays in tosViews for later reuse either
			// way.
			try {
				((ViewPager) container).removeView(infoList.get(position));
			} catch (Exception e) {
			}
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = infoList.get(position);
			if (view.getParent() == null) {
				((ViewPager) container).addView(view);
			}
			return view;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Dismisses the loading bar when the fragment stops, so a shown bar does not outlive the
	 * screen.
	 */
	@Override
	public void onStop() {
		super.onStop();
		LoadingBar.instance.dismissDialog();
	}
	
	/**
	 * The hidden margin is -275dp on phones and -225dp on tablets, and the shown margin is 5dp.
	 * The panel is moved to its hidden margin right away, and both animations share one listener
	 * that commits the final margin.
	 */
	protected void initTeamFilter(int popupShowId, int popupHideId,
			View filterView) {
		Activity mainActivity = getActivity();
		DeviceUtils deviceUtils = new DeviceUtils(getActivity());
		this.teamFilterInitY = -MathUtils.dp2px(275, mainActivity);
		this.teamFilterShowY = MathUtils.dp2px(5, mainActivity);
		LogUtils.d(this, "deviceUtils.isTablet():%1$s", deviceUtils.isTablet());
		if (deviceUtils.isTablet()) {
			this.teamFilterInitY = -MathUtils.dp2px(225, mainActivity);
			this.teamFilterShowY = MathUtils.dp2px(5, mainActivity);
		}
		LinearLayout llInitFilter = (LinearLayout) filterView
				.findViewById(R.id.rl_filter_team);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llInitFilter.getLayoutParams();
		lp.bottomMargin = teamFilterInitY;
		llInitFilter.setLayoutParams(lp);
		TeamAnimListener teamAnimListener = new TeamAnimListener();
		// 建立動畫
		teamPopupShow = AnimationUtils.loadAnimation(mainActivity,
				popupShowId);
		teamPopupShow.setAnimationListener(teamAnimListener);

		teamPopupHide = AnimationUtils.loadAnimation(mainActivity,
				popupHideId);
		teamPopupHide.setAnimationListener(teamAnimListener);
	}
	
	/**
	 * A view animation only moves where the panel is drawn, so at the end this listener sets the
	 * real bottom margin that the open/closed checks compare against. On phones it also shows the
	 * reset and order buttons while the panel is open and hides them when it closes.
	 */
	private class TeamAnimListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			View view = getTosTeamView().findViewById(R.id.rl_filter_team);
			view.clearAnimation();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
			if (animation.equals(teamPopupShow)) {
				lp.bottomMargin = teamFilterShowY;
				if (!new DeviceUtils(getActivity()).isTablet()) {
					getTosTeamView().findViewById(R.id.rl_reset_team).setVisibility(View.VISIBLE);
					getTosTeamView().findViewById(R.id.rl_order_team).setVisibility(View.VISIBLE);
				}
			} else if (animation.equals(teamPopupHide)) {
				lp.bottomMargin = teamFilterInitY;
				if (!new DeviceUtils(getActivity()).isTablet()) {
					getTosTeamView().findViewById(R.id.rl_reset_team).setVisibility(View.GONE);
					getTosTeamView().findViewById(R.id.rl_order_team).setVisibility(View.GONE);
				}
			}
			view.setLayoutParams(lp);
			view.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	/**
	 * Handles the share choice. Row 0 saves a JPEG of the team to external storage, and row 1
	 * sends the image to the app named by PACKAGENAME_LINE.
	 */
	private class OnShareClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == SHARE_INDEX_DOWNLOAD) {//下載
				Bitmap bitmap = getShareBitmap();

				//下載圖片
				String dirPath = Environment
						.getExternalStorageDirectory()
						.getAbsolutePath()+"/神魔助手";
				File file =new File(dirPath); 
				if(!file.exists()) 
					file.mkdir(); 

				// Named after the current time in milliseconds, for example 1700000000000.jpg, so
				// each save gets its own file.
				String fileName = String.format("%1$s.jpg",
						System.currentTimeMillis() );

				File f=new File(file,fileName); 
				try {
					FileOutputStream out=new FileOutputStream(f); 
					// Compressed as JPEG at quality 85.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85,out); 
					out.flush(); 
					out.close(); 

					// The file is inserted into MediaStore with its path and MIME type so gallery
					// apps can list it.
					ContentValues values = new ContentValues();
					values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
					values.put(Images.Media.MIME_TYPE, "image/jpeg");
					values.put(Images.ImageColumns.DATA, f.getAbsolutePath());
					getActivity().getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI,values);
					String showmsg = String.format("存檔成功 圖片存在:%1$s", f.getAbsolutePath());
					Toast toast = Toast.makeText(getActivity(), showmsg, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} catch (Exception e) {
					LogUtils.d(this, "存檔失敗:%1$s", e);
					Toast errorToast = Toast.makeText(getActivity(), "存檔失敗", Toast.LENGTH_LONG);
					errorToast.setGravity(Gravity.CENTER, 0, 0);
					errorToast.show();
				}

				// Restores the reset buttons that getShareBitmap hid for the capture. This runs
				// whether the save succeeded or failed.
				showResetBtn();
			} else if (which == SHARE_INDEX_LINE) {//line
				
				// Builds and sends the image on a worker thread. Looper.prepare gives that thread
				// a message queue before LoadingBar is called, and Looper.loop at the end keeps
				// the thread processing messages from then on.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						LoadingBar.instance.dialogShow("處理圖片中...請稍候");
						Bitmap bitmap = getShareBitmap();
						showResetBtn();

						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setClassName(PACKAGENAME_LINE, "jp.naver.line.android.activity.selectchat.SelectChatActivity");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setType("image/jpeg");
						// insertImage stores the bitmap in MediaStore and returns its content URI
						// string, which is passed as the shared stream.
						intent.putExtra(
								Intent.EXTRA_STREAM,
								Uri.parse(MediaStore.Images.Media.insertImage(getActivity()
										.getContentResolver(), bitmap, "神魔助手",
										null)));
						startActivity(intent);
						if (Looper.myQueue() != null) {
							Looper.loop();
						}
					}

				}).start();
			}
		}
		/**
		 * Captures the team page as one bitmap: the header, then the full scroll content, with an
		 * image drawn near the bottom. Its height is the header height plus the summed heights of
		 * the ScrollView's children. For example, a 200px header and 1800px of content give a
		 * 2000px tall bitmap, in RGB_565 with no alpha.
		 */
		private Bitmap getShareBitmap() {
			Window window =getActivity().getWindow();
			final View view = window.getDecorView().findViewById(android.R.id.content);
			final RelativeLayout rl_team_screenshot = (RelativeLayout) view.findViewById(R.id.rl_team_screenshot);
			// Hiding the reset buttons is posted to the UI thread, because this method is also
			// called from the share worker thread.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// 隱藏重置按鈕
					view.findViewById(R.id.ll_captain_reset).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.ll_member1_reset).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.ll_member2_reset).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.ll_member3_reset).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.ll_member4_reset).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.ll_vice_captain_reset).setVisibility(View.INVISIBLE);
				}
			});
			
			
			RelativeLayout rl_team_header = (RelativeLayout) rl_team_screenshot
					.findViewById(R.id.rl_team_header);
			ScrollView sv_scroll_team = (ScrollView) rl_team_screenshot
					.findViewById(R.id.sv_scroll_team);

			// 只累計ScrollView內容的高度
			int svH = 0;
			int count = rl_team_screenshot.getChildCount();
			for (int i = 0; i < count; i++) {
				View childView = rl_team_screenshot.getChildAt(i);
				if (childView instanceof ScrollView) {
					ScrollView scrollView = (ScrollView) childView;
					int scrollViewChildCount = scrollView.getChildCount();
					for(int x = 0 ;x < scrollViewChildCount; x++){
						svH += scrollView.getChildAt(x).getHeight();
					}
				} else {
					rl_team_screenshot.getChildAt(i).getHeight();
				}
			}
			int bitmapH = rl_team_header.getHeight() + svH;
			Bitmap bitmap = Bitmap.createBitmap(sv_scroll_team.getWidth(),
					bitmapH, Bitmap.Config.RGB_565);
			final Canvas canvas = new Canvas(bitmap);
			canvas.drawARGB(1, 93, 93, 93);

			rl_team_header.draw(canvas);
			// The canvas is shifted down by the header height so the scroll view draws directly
			// below the header.
			canvas.translate(0, rl_team_header.getHeight());
			sv_scroll_team.draw(canvas);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 2 decodes the image at half width and height.
			options.inSampleSize = 2;
			Bitmap word = BitmapFactory.decodeStream(getActivity()
					.getResources().openRawResource(R.drawable.landing_page_word),
					null, options);
			// The y offset is relative to the shifted canvas, so the image ends 10dp above the
			// bitmap's bottom edge, 5dp in from the left.
			canvas.drawBitmap(word, MathUtils.dp2px(5, getActivity()),
					svH - word.getHeight() - MathUtils.dp2px(10, getActivity()), null);

			return bitmap;
		}
	}


	/**
	 * Dispatches team page clicks. Slot-related views map to a TEAM_MEMBER ordinal, icon clicks
	 * choose the slot the picker fills, and the team filter buttons follow the same
	 * select-then-filterFlow pattern as the guide page.
	 */
	private class TeamClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int vId = view.getId();
			LogUtils.d(this, "team click vId:%1$s",view.getId());
			View teamView = getTosTeamView();
			// A slot's level prompt, level value or leader skill prompt opens the level dialog for
			// that slot.
			if (vId == R.id.tv_captain_lv_prompt 
					|| vId == R.id.tv_captain_lv_value
					|| vId == R.id.tv_captain_leader_skill_prompt) {
				showNumberKeyboard(TEAM_MEMBER.captain.ordinal());
			} else if (vId == R.id.tv_member1_lv_prompt
					|| vId == R.id.tv_member1_lv_value
					|| vId == R.id.tv_member1_leader_skill_prompt) {
				showNumberKeyboard(TEAM_MEMBER.member1.ordinal());
			} else if (vId == R.id.tv_member2_lv_prompt
					|| vId == R.id.tv_member2_lv_value
					|| vId == R.id.tv_member2_leader_skill_prompt) {
				showNumberKeyboard(TEAM_MEMBER.member2.ordinal());
			} else if (vId == R.id.tv_member3_lv_prompt
					|| vId == R.id.tv_member3_lv_value
					|| vId == R.id.tv_member3_leader_skill_prompt) {
				showNumberKeyboard(TEAM_MEMBER.member3.ordinal());
			} else if (vId == R.id.tv_member4_lv_prompt
					|| vId == R.id.tv_member4_lv_value
					|| vId == R.id.tv_member4_leader_skill_prompt) {
				showNumberKeyboard(TEAM_MEMBER.member4.ordinal());
			} else if (vId == R.id.tv_vice_captain_lv_prompt
					|| vId == R.id.tv_vice_captain_lv_value
					|| vId == R.id.tv_vice_captain_leader_skill_prompt) {
				showNumberKeyboard(TEAM_MEMBER.viceCaptain.ordinal());
			} else if (vId == R.id.iv_share) {
				processShare();
			} else if (vId == R.id.ll_skill) {
					// Sends message 13 to MainActivity's handler.
					MainActivity 
					mainActivity = (MainActivity) getActivity();
					Handler handler= mainActivity.getHandler();
					handler.sendEmptyMessage(13);
			} else if ( vId==R.id.ll_all_reset) {
				resetMember(TEAM_MEMBER.captain.ordinal());
				resetMember(TEAM_MEMBER.member1.ordinal());
				resetMember(TEAM_MEMBER.member2.ordinal());
				resetMember(TEAM_MEMBER.member3.ordinal());
				resetMember(TEAM_MEMBER.member4.ordinal());
				resetMember(TEAM_MEMBER.viceCaptain.ordinal());
			} else if ( vId==R.id.ll_captain_reset) {
				resetMember(TEAM_MEMBER.captain.ordinal());
			} else if ( vId==R.id.ll_member1_reset) {
				resetMember(TEAM_MEMBER.member1.ordinal());
			} else if ( vId==R.id.ll_member2_reset) {
				resetMember(TEAM_MEMBER.member2.ordinal());
			} else if ( vId==R.id.ll_member3_reset) {
				resetMember(TEAM_MEMBER.member3.ordinal());
			} else if ( vId==R.id.ll_member4_reset) {
				resetMember(TEAM_MEMBER.member4.ordinal());
			} else if ( vId==R.id.ll_vice_captain_reset) {
				resetMember(TEAM_MEMBER.viceCaptain.ordinal());
			} else if (vId == R.id.iv_captain_icon) {
				teamMember=TEAM_MEMBER.captain;
				teamView.findViewById(R.id.ll_team_guide).setVisibility(View.VISIBLE);
			} else if (vId == R.id.iv_member1_icon) {
				teamMember=TEAM_MEMBER.member1;
				teamView.findViewById(R.id.ll_team_guide).setVisibility(View.VISIBLE);
			} else if (vId == R.id.iv_member2_icon) {
				teamMember=TEAM_MEMBER.member2;
				teamView.findViewById(R.id.ll_team_guide).setVisibility(View.VISIBLE);
			} else if (vId == R.id.iv_member3_icon) {
				teamMember=TEAM_MEMBER.member3;
				teamView.findViewById(R.id.ll_team_guide).setVisibility(View.VISIBLE);
			} else if (vId == R.id.iv_member4_icon) {
				teamMember=TEAM_MEMBER.member4;
				teamView.findViewById(R.id.ll_team_guide).setVisibility(View.VISIBLE);
			} else if (vId == R.id.iv_vice_captain_icon) {
				teamMember=TEAM_MEMBER.viceCaptain;
				teamView.findViewById(R.id.ll_team_guide).setVisibility(View.VISIBLE);
			} else if (vId == R.id.tl_team_total) {
				teamView.findViewById(R.id.ll_team_guide).setVisibility(View.GONE);
			} else if (vId == R.id.rl_filter_team) {
				LinearLayout rl_filter = (LinearLayout) teamView.findViewById(R.id.rl_filter_team);
				RelativeLayout.LayoutParams lp_filter = (RelativeLayout.LayoutParams) rl_filter.getLayoutParams();
				// Same open/closed test as the guide panel, but against teamFilterInitY and the
				// team animations.
				if (lp_filter.bottomMargin == teamFilterInitY) {
					view.startAnimation(teamPopupShow);
					LogUtils.d(this, "顯示filter");
				} else {
					view.startAnimation(teamPopupHide);
					LogUtils.d(this, "隱藏filter");
				}
				
				int  length = teamFilterBtnIds.length;
				for (int i=0;i<length;i++) {
					teamView.findViewById(teamFilterBtnIds[i]);
				}
			} else if (vId == R.id.rl_reset_team) {
				int length = teamFilterBtnIds.length;
				for (int i=0;i<length;i++) {
					teamView.findViewById(teamFilterBtnIds[i]).setSelected(false);
				}
				isTeamOrderFront = true;
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId== R.id.rl_order_team) {
				int length = teamFilterOrderby.length;
				for (int i=0;i<length;i++) {
					teamView.findViewById(teamFilterOrderby[i]).setSelected(false);
				}
				isTeamOrderFront = !isTeamOrderFront;
				settingOrderBtnUI(teamView,isTeamOrderFront);
				order(teamAdapter, isTeamOrderFront);
			} else if (vId == R.id.rl_water_team) {
				LogUtils.d(this, "team的水 click!");
				// 點攻類別按鈕狀態圖示
				filterBtnUIFlow(view);
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId == R.id.rl_fire_team) {
				// 點攻類別按鈕狀態圖示
				filterBtnUIFlow(view);
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId == R.id.rl_wood_team) {
				// 點攻類別按鈕狀態圖示
				filterBtnUIFlow(view);
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId == R.id.rl_dark_team) {
				// 點攻類別按鈕狀態圖示
				filterBtnUIFlow(view);
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId == R.id.rl_light_team) {
				// 點攻類別按鈕狀態圖示
				filterBtnUIFlow(view);
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId == R.id.rl_god_team) {
				// 點攻類別按鈕狀態圖示
				filterBtnUIFlow(view);
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId == R.id.rl_evil_team) {
				// 點攻類別按鈕狀態圖示
				filterBtnUIFlow(view);
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId == R.id.rl_people_team) {
				// 點攻類別按鈕狀態圖示
				filterBtnUIFlow(view);
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId == R.id.rl_dragon_team) {
				// 點攻類別按鈕狀態圖示
				filterBtnUIFlow(view);
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId == R.id.rl_monster_team) {
				// 點攻類別按鈕狀態圖示
				filterBtnUIFlow(view);
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId == R.id.rl_spirit_team) {
				// 點攻類別按鈕狀態圖示
				filterBtnUIFlow(view);
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId == R.id.rl_robot_team) {
				// 點攻類別按鈕狀態圖示
				filterBtnUIFlow(view);
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId == R.id.rl_evolution_team) {
				// 點攻類別按鈕狀態圖示
				filterBtnUIFlow(view);
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId == R.id.rl_strengthen_team) {
				// 點攻類別按鈕狀態圖示
				filterBtnUIFlow(view);
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId == R.id.rl_hp_team) {
				// 點攻類別按鈕狀態圖示
				filterBtnUIFlow(view);
				View btnHp = teamView.findViewById(vId);
				// When HP sort is now selected, the other two sort buttons are cleared and the
				// direction returns to ascending, so only the HP tag drives the query.
				if (btnHp.isSelected()) {
					// 終止其他的btn狀態
					setBtnSelect(teamView.findViewById(R.id.rl_attack_team),false );
					setBtnSelect(teamView.findViewById(R.id.rl_resilience_team),false );
					// 排序改回預設
					isTeamOrderFront = true;
					settingOrderBtnUI(teamView,isTeamOrderFront);
				}

				btnHp.setSelected(btnHp.isSelected());
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId == R.id.rl_attack_team) {
				// 點攻類別按鈕狀態圖示
				filterBtnUIFlow(view);
				View btnAttack = teamView.findViewById(vId);
				if (btnAttack.isSelected()) {
					// 終止其他的btn狀態
					setBtnSelect(teamView.findViewById(R.id.rl_hp_team),false );setBtnSelect(teamView.findViewById(R.id.rl_resilience_team),false );
					// 排序改回預設
					isTeamOrderFront = true;
					settingOrderBtnUI(teamView,isTeamOrderFront);
				}
				btnAttack.setSelected(btnAttack.isSelected());
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId == R.id.rl_resilience_team) {
				// 點攻類別按鈕狀態圖示
				filterBtnUIFlow(view);
				View btnResilience = teamView.findViewById(vId);
				if (btnResilience.isSelected()) {
					// 終止其他的btn狀態
					setBtnSelect(teamView.findViewById(R.id.rl_hp_team),false);
					setBtnSelect(teamView.findViewById(R.id.rl_attack_team),false);
					// 排序改回預設
					isTeamOrderFront = true;
					settingOrderBtnUI(teamView,isTeamOrderFront);
				}
				btnResilience.setSelected(btnResilience.isSelected());
				filterFlow(teamAdapter, teamView, isTeamOrderFront, teamFilterProperty, teamFilterEthnicity, teamFilterOrderby);
			} else if (vId == R.id.ll_captain_sublimation
					||
					vId ==R.id.ll_member1_sublimation
					||vId ==R.id.ll_member2_sublimation
					||vId ==R.id.ll_member3_sublimation
					||vId ==R.id.ll_member4_sublimation
					||vId ==R.id.ll_vice_captain_sublimation) {
				
				
				// Maps the clicked marker back to its slot through TEAM_SUBLIMATION_ID, defaulting
				// to the captain. An empty slot returns before anything is saved. Totals are
				// recomputed even when the card has no sublimation.
				int ordinal= TEAM_MEMBER.captain.ordinal();
				int length = TEAM_SUBLIMATION_ID.length;
				for (int i=0 ;i<length;i++) {
					if (TEAM_SUBLIMATION_ID[i] == vId) {
						ordinal = TEAM_MEMBER.values()[i].ordinal();
						break;
					}
				}
				//取得卡片資料
				View rl_view =teamView.findViewById(TEAM_MAIN_ID[ordinal]);
				Object tag = rl_view.getTag();
				if (tag == null) {
					return;
				}
				Card card = (Card) tag;
				int sublimationNum = card.getSublimationNum();
				LogUtils.d(this, "click sublimationNum:%1$s",sublimationNum);
				if (sublimationNum !=0) {
					updateSublimationValue(ordinal, card);
				}
				
				calcTeamTotal();
				
				PreferenceUtil.saveBoolean(keyTeamSublimationIds[ordinal]);
			}
		}
		/**
		 * Offers the share options. getApplicationInfo throws when the package is missing, which
		 * leaves info null, so only the save option is listed. Cancelling the dialog restores the
		 * reset buttons.
		 */
		private void processShare() {
			PackageManager pm = getActivity().getPackageManager();
			 ApplicationInfo info;
			try {
				info = pm.getApplicationInfo(PACKAGENAME_LINE, 0   );
			} catch (Exception e) {
				info= null;
				LogUtils.d(this, "ex:%1$s", e);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			String[] from =new String[] {KEY_SHARE_ICON_ID,KEY_SHARE_DESC_ID};
			int[] to =new int[] {R.id.iv_share_icon,R.id.tv_share_text};
			List<Map<String,Object>> list =new ArrayList<>();
			Map<String, Object> downloadOption = new HashMap<>();
			downloadOption.put(KEY_SHARE_ICON_ID, R.drawable.share_download);
			downloadOption.put(KEY_SHARE_DESC_ID, "另存圖檔");
			list.add(downloadOption);
			if (info != null) {
				Map<String, Object> lineOption = new HashMap<>();
				lineOption.put(KEY_SHARE_ICON_ID, R.drawable.share_line);
				lineOption.put(KEY_SHARE_DESC_ID, "分享到line");
				list.add(lineOption);
			}
			
			builder.setAdapter(new SimpleAdapter(getActivity(), list, R.layout.share_option_item, from, to ), new OnShareClickListener());
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					showResetBtn();
				}
			});
			builder.show();
		}
		/**
		 * Opens a numeric dialog limited to two digits that sets a slot's level. Empty slots and
		 * card numbers 721, 723 and 724 open no dialog.
		 */
		private void showNumberKeyboard(final int teamIndex) {
			View teamView = getTosTeamView();
			Card card = teamView.findViewById(TEAM_MAIN_ID[teamIndex]).getTag() != null ? (Card)teamView.findViewById(TEAM_MAIN_ID[teamIndex]).getTag():null;
			if (card == null || card.getNumber() == 721 || card.getNumber() == 723 || card.getNumber() == 724) {
				return;
			}
			final EditText input = new EditText(getActivity());
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });  
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("請輸入等級");
			builder.setView(input);
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					// Stays 1 when the text is empty or not a number.
					int level = 1;
					View teamView = getTosTeamView();
					Card card = (Card)teamView.findViewById(TEAM_MAIN_ID[teamIndex]).getTag();
					try {
						String etValue= input.getText().toString();
						level = Integer.valueOf(etValue).intValue();
						LogUtils.d(this, "input:%1$s", level);
					} catch (NumberFormatException ex) {
					}
					int[] bhw = LvRule.getBHW(card,level);
					// The displayed level is clamped to the range 1 to the card's max level. For
					// example, with a max of 99, an input of 0 is shown as 1. The stats written
					// below are the ones LvRule.getBHW returned for the parsed level.
					level = Math.max(1, Math.min(card.getLvMax(), level));
					
					TextView tv_captain_lv_value = (TextView) teamView.findViewById(TEAM_LV[teamIndex]);
					tv_captain_lv_value.setText(String.valueOf(level));
					
					TextView tv_captain_hp_value = (TextView) teamView.findViewById(TEAM_HP[teamIndex]);
					tv_captain_hp_value.setText(String.valueOf(bhw[LvRule.BHW.HP.ordinal()]));
					
					TextView tv_captain_attack_value = (TextView) teamView.findViewById(TEAM_ATTACK[teamIndex]);
					tv_captain_attack_value.setText(String.valueOf(bhw[LvRule.BHW.ATTACK.ordinal()]));
					
					TextView tv_captain_restore_value = (TextView) teamView.findViewById(TEAM_RESTORE[teamIndex]);
					tv_captain_restore_value.setText(String.valueOf(bhw[LvRule.BHW.RESTORE.ordinal()]));
					
					// The totals and team space are recomputed from the new texts.
					calcTeamTotal();
					calcTeamSpace();
					dialog.dismiss();
					}

				});
			builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					}
				});
			final AlertDialog alertDialog = builder.show();
			// When the input gains focus, the dialog window's soft input mode is set so the
			// keyboard stays visible.
			input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
		}
		
		/**
		 * Clears one slot. The saved id becomes 0 so settingTeam skips it, and the Card tag is
		 * dropped. Every numeric field is written as "0" because calcTeamTotal and calcTeamSpace
		 * parse these texts as integers; the number, attribute and race become empty.
		 */
		private void resetMember(int memberIndex) {
			PreferenceUtil.saveInt(keyTeamIds[memberIndex], 0);
			PreferenceUtil.saveBoolean(keyTeamSublimationIds[memberIndex], false);
			View teamView = getTosTeamView();
			teamView.findViewById(TEAM_MAIN_ID[memberIndex]).setTag(null);
			
			ImageView ivMemberXIcon = (ImageView) teamView.findViewById(TEAM_ICONS[memberIndex]);
			ivMemberXIcon.setImageResource(R.drawable.thumb_0000);
			
			TextView tv_member1_name = (TextView) teamView.findViewById(TEAM_NAME[memberIndex]);
			tv_member1_name.setText(R.string.team_default_name);
			
			TextView tv_member1_lv_value = (TextView) teamView.findViewById(TEAM_LV[memberIndex]);
			tv_member1_lv_value.setText("0");
			
			TextView tv_member1_hp_value = (TextView) teamView.findViewById(TEAM_HP[memberIndex]);
			tv_member1_hp_value.setText("0");
			
			TextView tv_member1_attack_value = (TextView) teamView.findViewById(TEAM_ATTACK[memberIndex]);
			tv_member1_attack_value.setText("0");
			
			TextView tv_member1_restore_value = (TextView) teamView.findViewById(TEAM_RESTORE[memberIndex]);
			tv_member1_restore_value.setText("0");
			
			TextView tv_member1_leader_skill_name = (TextView) teamView.findViewById(TEAM_LEADER_SKILLNAME[memberIndex]);
			tv_member1_leader_skill_name.setText("無");
			
			TextView tv_member1_leader_skill_desc = (TextView) teamView.findViewById(TEAM_LEADER_SKILLDESC[memberIndex]);
			tv_member1_leader_skill_desc.setText("無");
			
			TextView tv_member1_act_skill_name = (TextView) teamView.findViewById(TEAM_ACTIVITY_SKILLNAME[memberIndex]);
			tv_member1_act_skill_name.setText("無");
			
			TextView tv_member1_act_skill_desc = (TextView) teamView.findViewById(TEAM_ACTIVITY_SKILLDESC[memberIndex]);
			tv_member1_act_skill_desc.setText("無");
			
			TextView tv_member1_space = (TextView) teamView.findViewById(TEAM_SPACE[memberIndex]);
			tv_member1_space.setText(String.valueOf(0));
			((TextView) teamView.findViewById(TEAM_NUM_ID[memberIndex])).setText("");
			((TextView) teamView.findViewById(TEAM_PROPERTY[memberIndex])).setText("");
			((TextView) teamView.findViewById(TEAM_ETHNICITY[memberIndex])).setText("");
			
			teamView.findViewById(TEAM_SUBLIMATION_ID[memberIndex]).setVisibility(View.INVISIBLE);
			
			calcTeamTotal();
			calcTeamSpace();
		}
	}
	
	/**
	 * Rewrites a slot's HP, attack and restore as the base stats at its displayed level plus the
	 * card's sublimation bonus. For example, level 50 with base HP 2000 and a bonus of 300 shows
	 * 2300. The level falls back to 1 if it cannot be parsed, and a card without a Sublimation
	 * changes nothing.
	 */
	private void updateSublimationValue(int index,Card card) {
		View teamView = getTosTeamView();
		if (card == null) {
			return;
		}
		Sublimation s = card.getSublimation();
		if (s==null) {
			return ;
		}
		TextView tvLvValue = (TextView) teamView.findViewById(TEAM_LV[index]);
		int level =1;
		try {
			String lvText= tvLvValue.getText().toString();
			level = Integer.valueOf(lvText).intValue();
			LogUtils.d(this, "input:%1$s", level);
		} catch (NumberFormatException ex) {
		}

		int[] bhw = LvRule.getBHW(card,level);
		TextView tvHpValue = (TextView) teamView.findViewById(TEAM_HP[index]);
		int hp = s.getHp()+bhw[LvRule.BHW.HP.ordinal()];
		LogUtils.d(this, "hp:%1$s", hp);
		tvHpValue.setText(String.valueOf(hp));
		
		TextView tvAttackValue = (TextView) teamView.findViewById(TEAM_ATTACK[index]);
		int attack =s.getAttack()+bhw[LvRule.BHW.ATTACK.ordinal()];
		tvAttackValue.setText(String.valueOf(attack));
		LogUtils.d(this, "hp:%1$s", attack);

		TextView tvRestoreValue = (TextView) teamView.findViewById(TEAM_RESTORE[index]);
		int restore = s.getRestore()+bhw[LvRule.BHW.RESTORE.ordinal()];
		tvRestoreValue.setText(String.valueOf(restore));
		LogUtils.d(this, "hp:%1$s", restore);
	}

	
	/**
	 * The ordinals index the int[3] stat arrays passed to and returned from TeamRule.getValue, in
	 * the order HP, attack, restore.
	 */
	public enum PROPERTY {
		HP,
		ATTACK,
		RESTORE
	}
	
	/**
	 * Replaces the data of both grids, but only when the guide adapter has no list or its list is
	 * the same size as the new one. For example, a guide showing 40 filtered cards with 2000
	 * incoming returns without any change.
	 */
	public void reloadGuide(List<Card> cards) {
		List<Card> data = adapter.getData();
		if (data != null && data.size() != cards.size()) {
			return;
		}
		adapter.setData(cards);
		adapter.notifyDataSetChanged();
		
		teamAdapter.setData(cards);
		teamAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Looks up the reset buttons in the activity's whole content view on the UI thread. If the
	 * content view is missing or the team layout is not attached, it returns without doing
	 * anything.
	 */
	private void showResetBtn() {
		final View rootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
		Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (rootView == null) {
					return;
				}
				View llCaptainReset = rootView.findViewById(R.id.ll_captain_reset);
				if (llCaptainReset == null) {
					return;
				}
				llCaptainReset.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.ll_member1_reset).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.ll_member2_reset).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.ll_member3_reset).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.ll_member4_reset).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.ll_vice_captain_reset).setVisibility(View.VISIBLE);
			}
		});
	}

}
