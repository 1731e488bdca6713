/*
 * Drives the card detail screen: it fills a supplied card layout from CardDBHelper and
 * StoryDBHelper lookups, and routes clicks to panels for sublimation, level info, story and error
 * reports. The constructor must run first, since it sets the activity, root view, handler, helpers
 * and ad manager that later calls use. showCard then stores the current card, resets the overlay
 * panels and fills every section in a fixed order. Clicks that open or close panels post messages
 * to the private CardHandler, which toggles visibility, shows or hides the keyboard and restores
 * the saved report draft. Image reloads and reports run on background threads, and the reload
 * hands its result back through runOnUiThread.
 */
package com.ralmeto.tosguide.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralmeto.tosguide.MainActivity;
import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.bean.Card;
import com.ralmeto.tosguide.bean.StoryCard;
import com.ralmeto.tosguide.bean.Sublimation;
import com.ralmeto.tosguide.db.CardDBHelper;
import com.ralmeto.tosguide.db.DBHelper;
import com.ralmeto.tosguide.db.StoryDBHelper;
import com.ralmeto.tosguide.thread.ReportThread;
import com.ralmeto.tosguide.utils.AnalyticsUtils;
import com.ralmeto.tosguide.utils.CommonUtils;
import com.ralmeto.tosguide.utils.DeviceUtils;
import com.ralmeto.tosguide.utils.HttpUtils;
import com.ralmeto.tosguide.utils.LogUtils;
import com.ralmeto.tosguide.utils.MathUtils;
import com.ralmeto.tosguide.utils.NetworkUtils;
import com.ralmeto.tosguide.utils.PreferenceUtil;
import com.ralmeto.tosguide.view.NewLevelInfoContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 顯示圖鑑內容的管理類別
 */
public class CardContentManager implements View.OnClickListener {

  /**
   * Folder under the external storage root that holds expansion packages; getAPKExpansionFiles
   * appends the package name, so package com.x resolves to <root>/Android/obb/com.x.
   */
  private static final String EXP_PATH = "/Android/obb/";

  /* handler訊息代碼 */
  private static final int CARD_SHOW_LEVEL_INFO = 8;

  /**
   * CardHandler.handleMessage matches these codes by value only; they are not consecutive, so a
   * new code just needs to differ from the others.
   */
  private static final int CARD_SHOW_EXTRA_INFO = 11;

  /**
   * Shows the sublimation panel and queues a hide of the report panel, so the two are not left
   * open together.
   */
  private static final int CARD_DISPLAY_SUBLIMATION_INFO = 14;

  /**
   * Hides both the sublimation panel and the report panel directly, without touching the keyboard.
   */
  private static final int CARD_HIDE_SUBLIMATION_INFO = 15;

  /**
   * Carries a reportTitle string in its data bundle; reportFlow is the sender.
   */
  private static final int CARD_SHOW_REPORT_INFO = 16;

  /**
   * Hides the soft keyboard before hiding the report panel; sent by cancel, send, the card info
   * tap and the sublimation display.
   */
  private static final int CARD_HIDE_REPORT_INFO = 17;

  /**
   * Carries a levelName and opens it with "level_dynamic" as the first showLevel argument, with no
   * data check.
   */
  private static final int CARD_SHOW_EVENT_INFO = 19;

  /**
   * Paths of expansion package files found on storage; null until setExpansionFileNames first
   * succeeds, which happens after a successful big image load.
   */
  private String[] obbFileNames;

  public static final String BUNDLE_KEY_CARD = "card";

  /**
   * Host activity, set in initView; used for dialogs, toasts, resources, system services and
   * starting intents.
   */
  private Activity activity;

  /**
   * Root of the card layout; every getView lookup searches below it.
   */
  private View cardView;

  /**
   * A CardHandler; all panel show and hide messages pass through it.
   */
  private Handler handler;

  /**
   * Used only to test whether a sublimation level has data before it is shown.
   */
  private DBHelper dbHelper;

  /**
   * Card lookups by number, by active skill and by leader skill, used for the icon strips and for
   * navigation.
   */
  private CardDBHelper cardDBHelper;

  private StoryMng storyMng;

  /**
   * A single watcher instance, so removing it before adding it again keeps at most one copy on the
   * message field.
   */
  private ReportTextWatcher reportTextWatcher;

  private DeviceUtils deviceUtils;

  /**
   * Shared instance from AdManager.getInstance; released in onDestroy.
   */
  private AdManager adManager;

  /**
   * Most recently started report thread, or null if nothing was sent.
   */
  private ReportThread reportThread;

  /**
   * Base context of the activity, used as the Glide context for icon loads.
   */
  private Context context;

  /**
   * Level detail panel; onBackPressed checks it last, and it receives the handler in initView.
   */
  private NewLevelInfoContent newLevelInfoContent;

  /**
   * 目前顯示的卡片資料
   */
  private Card card;

  /**
   * The call order matters: initTool needs only the argument, initView stores the activity and
   * cardView that resetView and initManager read, and settingEvent must follow so listeners land
   * on the same layout. No card is shown yet; showCard must run before the story or sublimation
   * buttons are pressed, since their handlers read the card field directly.
   */
  public CardContentManager(Activity activity, View cardView) {
    initTool(activity);
    initView(activity, cardView);
    resetView();
    initManager();
    settingEvent();
    processControl();
  }

  /**
   * 取得obb的圖檔路徑名稱
   */
  private void setExpansionFileNames(Activity activity) {
    // 499 and 576 are passed as the main and patch version numbers; unmounted storage or a missing
    // folder yields an empty array rather than an exception.
    try {
      obbFileNames = CardContentManager.getAPKExpansionFiles(activity, 499, 576);
    } catch (Exception e) {
      // A failure only logs; obbFileNames keeps its previous value.
      LogUtils.d(this, "取檔案名稱發生錯誤");
    }
  }

  public void onDestroy() {
    // Null when no report was sent during this screen's lifetime; interrupt only signals the
    // thread and does not wait for it.
    if (reportThread != null) {
      reportThread.interrupt();
    }

    adManager.onDestroy();
  }

  /**
   * 從卡片畫面中取得view
   */
  public final <E extends View> E getView(int id) {
    // Unchecked cast to whatever type the caller expects; a mismatched type fails with
    // ClassCastException at the call site, and an id not found under cardView yields null.
    return (E) cardView.findViewById(id);
  }

  /**
   * 依序關閉目前開啟的子畫面
   *
   * @return 有關閉畫面時回傳true,沒有任何子畫面開啟時回傳false
   */
  public boolean onBackPressed() {
    // Closes only the first visible panel in this order: story, sublimation UI, story prompt,
    // report message, sublimation, then level info. With both the story and report panels open,
    // one back press closes the story and a second closes the report. The report panel is hidden
    // directly here, so the keyboard is not dismissed the way CARD_HIDE_REPORT_INFO does it.
    boolean result = true;

    if (getView(R.id.rl_story).getVisibility() == View.VISIBLE) { // 顯示劇情內容
      cardView.findViewById(R.id.rl_story).setVisibility(View.GONE);
    } else if (getView(R.id.rl_sublimation_ui).getVisibility() == View.VISIBLE) { // 顯示奧義內容
      cardView.findViewById(R.id.rl_sublimation_ui).setVisibility(View.GONE);
    } else if (getView(R.id.rl_prompt_story).getVisibility() == View.VISIBLE) { // 顯示暞開劇情說明
      cardView.findViewById(R.id.rl_prompt_story).setVisibility(View.GONE);
    } else if (getView(R.id.rl_card_report_message).getVisibility() == View.VISIBLE) { // 顯示回報訊息
      cardView.findViewById(R.id.rl_card_report_message).setVisibility(View.GONE);
    } else if (getView(R.id.rl_sublimation).getVisibility() == View.VISIBLE) { // 顯示昇華資訊
      cardView.findViewById(R.id.rl_sublimation).setVisibility(View.GONE);
    } else if(newLevelInfoContent.isVisible()){
      newLevelInfoContent.hideLevel();
    }else {
      // Nothing was open, so the caller must handle the back press itself.
      result = false;
    }

    return result;
  }

  private void initView(Activity activity, View cardView) {
    this.activity = activity;
    this.cardView = cardView;
    // The base context, not the activity, is kept for Glide icon loads.
    context = activity.getBaseContext();

    final View llCardLevelEventDetail = getView(R.id.ll_card_level_event_detail);
    final View llCardReportMessage = getView(R.id.rl_card_report_message);

    // Created before NewLevelInfoContent because that panel receives the handler; the no-argument
    // Handler binds to the looper of the constructing thread, so messages run there.
    handler = new CardHandler();
    newLevelInfoContent = new NewLevelInfoContent(activity, handler, llCardLevelEventDetail, llCardReportMessage);
  }

  /**
   * 打開圖鑑頁面都要重設的資訊
   */
  private void resetView() {
    // Hides every overlay panel so a newly shown card starts with only its main content;
    // rl_sublimation is not in this list and keeps its current state.
    getView(R.id.rl_prompt_story).setVisibility(View.GONE);
    getView(R.id.rl_story).setVisibility(View.GONE);
    getView(R.id.rl_sublimation_ui).setVisibility(View.GONE);
    getView(R.id.ll_card_level_event_detail).setVisibility(View.GONE);
    getView(R.id.rl_card_report_message).setVisibility(View.GONE);
  }

  private void initTool(Activity activity) {
    // Uses the argument because the activity field is only set later in initView;
    // PreferenceUtil.init must run before the report watcher or handler read preferences.
    this.cardDBHelper = CardDBHelper.getInstance(activity);
    this.dbHelper = DBHelper.getInstance(activity);
    this.deviceUtils = new DeviceUtils(activity);
    PreferenceUtil.init(activity);
  }

  private void initManager() {
    // Both need activity and cardView, so this must follow initView.
    storyMng = new StoryMng(activity, cardView);
    adManager = AdManager.getInstance(activity);
  }

  /**
   * 註冊各項Widget的事件
   */
  public void settingEvent() {
    // Public and repeatable: setOnClickListener replaces any earlier listener, so calling it again
    // does not double clicks.
    getView(R.id.b_report).setOnClickListener(this);
    getView(R.id.b_story).setOnClickListener(this);
    getView(R.id.rl_card_info).setOnClickListener(this);
    getView(R.id.iv_fb_like).setOnClickListener(this);

    // The evolution icons depend on a card number that settingEvolution stores in their tag; an
    // untagged icon ignores clicks.
    getView(R.id.iv_card_before).setOnClickListener(this);
    getView(R.id.iv_card_now).setOnClickListener(this);
    getView(R.id.iv_card_after).setOnClickListener(this);
    getView(R.id.iv_card_now_evolution).setOnClickListener(this);

    getView(R.id.iv_card_evolution1).setOnClickListener(this);
    getView(R.id.iv_card_evolution2).setOnClickListener(this);
    getView(R.id.iv_card_evolution3).setOnClickListener(this);
    getView(R.id.iv_card_evolution4).setOnClickListener(this);
    getView(R.id.iv_card_evolution5).setOnClickListener(this);
    getView(R.id.iv_card_after_evolution).setOnClickListener(this);

    // Each extra-info button is shown or hidden per card in settingCardInfo, and its click reads
    // the matching name from the current card.
    getView(R.id.b_sublimation).setOnClickListener(this);

    getView(R.id.b_sublimation_name).setOnClickListener(this);
    getView(R.id.b_liberation_name).setOnClickListener(this);
    getView(R.id.b_hell_name).setOnClickListener(this);
    getView(R.id.b_over_limit).setOnClickListener(this);
    getView(R.id.b_reincarnation_name).setOnClickListener(this);

    getView(R.id.b_reload_img).setOnClickListener(this);
    getView(R.id.b_report_send).setOnClickListener(this);
    getView(R.id.b_report_cancel).setOnClickListener(this);
  }

  private void processControl() {
    // The watcher exists only from here on; it is attached to the message field when
    // CARD_SHOW_REPORT_INFO is handled, not at construction.
    reportTextWatcher = new ReportTextWatcher();
  }

  /**
   * 將回報訊息暫存在preference
   */
  private class ReportTextWatcher implements TextWatcher {

    @Override
    public void afterTextChanged(Editable s) {
      // Each edit overwrites the stored draft, so a report closed by back or an outside tap is
      // restored on the next open; cancel and send both reset it to an empty string.
      PreferenceUtil.saveString("reportContent", s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
  }

  /**
   * 自訂的handler.
   */
  private class CardHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      // Each case runs on the handler's looper after the posting method has returned, so a click's
      // ad call is made before the panel it queues appears.
      switch (msg.what) {
        case CardContentManager.CARD_SHOW_LEVEL_INFO: {
          // Closes the sublimation panel first so only the level detail remains open; unlike
          // CARD_SHOW_EXTRA_INFO, no data check is made.
          final View view = getView(R.id.rl_sublimation);
          view.setVisibility(View.GONE);
          final String levelName = msg.getData().getString("levelName");
          // Liberation, reincarnation and over-limit clicks all arrive here and all pass
          // "level_liberation" as the first argument.
          newLevelInfoContent.showLevel("level_liberation", levelName);
        }
        break;
        case CardContentManager.CARD_DISPLAY_SUBLIMATION_INFO:
          getView(R.id.rl_sublimation).setVisibility(View.VISIBLE);

          // 關閉回報訊息
          this.sendEmptyMessage(CardContentManager.CARD_HIDE_REPORT_INFO);
          break;
        case CardContentManager.CARD_HIDE_SUBLIMATION_INFO:
          // Also hides the report panel, but directly, so the keyboard is left as it is.
          getView(R.id.rl_sublimation).setVisibility(View.GONE);
          getView(R.id.rl_card_report_message).setVisibility(View.GONE);
          break;
        case CardContentManager.CARD_SHOW_REPORT_INFO: {
          // The title is the card number and name read from the header by reportFlow, such as
          // "0012-X".
          final String reportTitle = msg.getData().getString("reportTitle");
          ((TextView) getView(R.id.tv_report_title)).setText(reportTitle);

          final EditText etReportContent = (EditText) getView(R.id.et_message);

          final String reportContent = PreferenceUtil.getString("reportContent");
          // A stored draft is put back; an empty one clears the text so the hint shows instead.
          if (reportContent.length() != 0) {
            etReportContent.setText(reportContent);
          } else {
            etReportContent.setText(null);
            etReportContent.setHint(R.string.report_hint);
          }

          // 先移除再加入,避免重複註冊監聽器
          etReportContent.removeTextChangedListener(reportTextWatcher);
          etReportContent.addTextChangedListener(reportTextWatcher);

          // Focus comes first so showSoftInput has a focused target; SHOW_IMPLICIT only requests
          // the keyboard, and the system may decline.
          etReportContent.requestFocus();

          try {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etReportContent, InputMethodManager.SHOW_IMPLICIT);
          } catch (Exception e) {
            // 嘗試秀鍵盤
          }

          // 帶入已儲存的email
          View reportMessage = getView(R.id.rl_card_report_message);
          TextView et_email = (TextView) reportMessage.findViewById(R.id.et_email);
          // Prefills the email stored under the "email" key; this class never writes that key.
          et_email.setText(PreferenceUtil.getString("email"));

          // The panel becomes visible only after the text, hint, listener and keyboard are set up.
          reportMessage.setVisibility(View.VISIBLE);
        }
        break;
        case CardContentManager.CARD_HIDE_REPORT_INFO: {
          // Hides the keyboard through the message field's window token before hiding the panel;
          // any failure is logged and the panel still closes.
          try {
            EditText editText = (EditText) getView(R.id.et_message);
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
          } catch (Exception e) {
            LogUtils.d(this, "hide report exception:%1$s", e);
          }
          getView(R.id.rl_card_report_message).setVisibility(View.GONE);
        }
        break;
        case CardContentManager.CARD_SHOW_EXTRA_INFO: {
          // Sublimation is closed before the data check, so it closes even when the dialog below
          // appears.
          getView(R.id.rl_sublimation).setVisibility(View.GONE);

          String levelName = msg.getData().getString("levelName");
          LogUtils.d(this, "要顯示 levelName:%1$s", levelName);

          // 查無關卡資料時提示尚未開放
          if (dbHelper.queryLevelInfo("level_liberation", levelName).isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("昇華系統尚在更新,待資料更新完成便會開放,請再等等");
            builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });
            builder.show();
          } else {
            newLevelInfoContent.showLevel("level_liberation", levelName);
          }
        }
        break;
        case CardContentManager.CARD_SHOW_EVENT_INFO: {
          // Hell-name clicks land here; the level is opened under "level_dynamic" without checking
          // for data.
          final String levelName = msg.getData().getString("levelName");
          LogUtils.d(this, "要顯示 levelName:%1$s", levelName);

          newLevelInfoContent.showLevel("level_dynamic", levelName);
        }
        break;
      }
    }
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.b_sublimation: {
        LogUtils.d(this, "顯示昇華資訊");
        showSublimation();
      }
      break;
      case R.id.b_report: {
        // The hide message is queued before reportFlow's show message, so sublimation closes first
        // and the two panels are not open together.
        if (getView(R.id.rl_sublimation).getVisibility() == View.VISIBLE)
          handler.sendEmptyMessage(CardContentManager.CARD_HIDE_SUBLIMATION_INFO);
        reportFlow();
      }
      break;
      case R.id.b_story: {
        StoryDBHelper storyDBHelper = StoryDBHelper.getInstance(activity);
        // The story button is only visible when this same lookup found a row in settingCardInfo,
        // and invisible views take no clicks.
        StoryCard storyCard = storyDBHelper.queryCardByNum(card.getNumber());
        storyMng.showStoryPrompt(card, storyCard);
      }
      break;

      case R.id.rl_card_content: {
        if (getView(R.id.rl_sublimation).getVisibility() == View.VISIBLE)
          handler.sendEmptyMessage(CardContentManager.CARD_HIDE_SUBLIMATION_INFO);
        else
          hideCard();

      }
      break;
      case R.id.rl_card_info: {
        // 判斷目前是否有打開自訂的view,將此view關閉
        final View rlPromptStory = getView(R.id.rl_prompt_story);
        final View rlCardReportMessage = getView(R.id.rl_card_report_message);
        final View rlSublimation = getView(R.id.rl_sublimation);
        final View rlStory = getView(R.id.rl_story);
        final View rlSublimationUi = getView(R.id.rl_sublimation_ui);

        if (rlStory.getVisibility() == View.VISIBLE) { // 顯示劇情內容
          rlStory.setVisibility(View.GONE);
        } else if (rlSublimationUi.getVisibility() == View.VISIBLE) { // 顯示奧義內容
          rlSublimationUi.setVisibility(View.GONE);
        } else if (rlPromptStory.getVisibility() == View.VISIBLE) { // 顯示暞開劇情說明
          rlPromptStory.setVisibility(View.GONE);
        } else if (rlCardReportMessage.getVisibility() == View.VISIBLE) { // 顯示回報訊息
          this.handler.sendEmptyMessage(CardContentManager.CARD_HIDE_REPORT_INFO);
        } else if (rlSublimation.getVisibility() == View.VISIBLE) { // 顯示昇華資訊
          this.handler.sendEmptyMessage(CardContentManager.CARD_HIDE_SUBLIMATION_INFO);

        } else {
          hideCard();
        }
      }
      break;
      case R.id.iv_fb_like: {
        // The analytics event is sent only when a card is loaded; the page still opens without
        // one.
        if (card != null) {
          final String ga_category = card.getEthnicity();
          // %04d takes the first argument and %2$s the second, so card 12 named X gives the action
          // "0012-X"; the category is the card's ethnicity.
          final String ga_action = String.format("%04d-%2$s", card.getNumber(), card.getName());

          LogUtils.d(this, "GA tracker fan click category:%1$s,action:%2$s,label:%3$s", "粉絲團", ga_category, ga_action);
          AnalyticsUtils.trackEvent("粉絲團", ga_category, ga_action, 1L);
        }

        // facebook的粉絲團,先判斷手機是否有安裝facebook app,沒有的話就開網頁版
        try {
          // getPackageInfo throws when the native app package is not installed, and a failed
          // startActivity also throws, so either case falls back to the web page in a browser.
          activity.getPackageManager()
                  .getPackageInfo("com.facebook.katana", 0);
          String facebookId = "FACEBOOK_PAGE_ID";
          String facebookUrl = String.format("fb://page/%1$s", facebookId);
          Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
          activity.startActivity(fbIntent);
        } catch (Exception e) {
          Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
          activity.startActivity(browserIntent);
        }
      }
      break;
      case R.id.iv_card_before:
      case R.id.iv_card_now:
      case R.id.iv_card_after:
      case R.id.iv_card_now_evolution:
      case R.id.iv_card_evolution1:
      case R.id.iv_card_evolution2:
      case R.id.iv_card_evolution3:
      case R.id.iv_card_evolution4:
      case R.id.iv_card_evolution5:
      case R.id.iv_card_after_evolution:
        // Tags hold card numbers only once an icon has been filled, so a click re-renders this
        // screen with that card, and an icon that was never tagged does nothing.
        if (v.getTag() != null) {
          int iconNum = (Integer) v.getTag();
          LogUtils.d(this, "iconNum:%1$s", iconNum);
          // This local shadows the field; showCard then stores it in the field.
          Card card = cardDBHelper.queryCardByNum(iconNum);
          showCard(card);
        }
        break;
      case R.id.b_sublimation_name: {
        // Returns silently when no card is loaded or the name is empty, so no ad is shown;
        // settingCardInfo also hides the button when the name is empty.
        if (card == null)
          return;
        String levelName = card.getSublimationName();
        if (levelName == null || levelName.length() == 0) {
          return;
        }
        // The ad is requested before the level panel message is queued.
        adManager.displaySublimationAd();

        Bundle bundle = new Bundle();
        bundle.putString("levelName", levelName);
        Message message = handler.obtainMessage();
        message.what = CardContentManager.CARD_SHOW_EXTRA_INFO;
        message.setData(bundle);
        // Goes to CARD_SHOW_EXTRA_INFO, the only path that checks whether the level data exists
        // and otherwise shows a waiting dialog.
        handler.sendMessage(message);
      }
      break;
      case R.id.b_liberation_name: {
        if (card == null)
          return;
        String levelName = card.getLiberationName();
        if (levelName == null || levelName.length() == 0) {
          return;
        }
        adManager.displayLiberationAd();

        Bundle bundle = new Bundle();
        bundle.putString("levelName", levelName);
        Message message = handler.obtainMessage();
        // Liberation opens its level through CARD_SHOW_LEVEL_INFO, with no data check.
        message.what = CardContentManager.CARD_SHOW_LEVEL_INFO;
        message.setData(bundle);
        handler.sendMessage(message);
      }
      break;
      case R.id.b_hell_name: {
        if (card == null)
          return;
        String levelName = card.getHellName();
        if (levelName == null || levelName.length() == 0) {
          return;
        }
        adManager.displayHellAd();

        Bundle bundle = new Bundle();
        bundle.putString("levelName", levelName);
        Message message = handler.obtainMessage();
        // Hell levels use the event message and so the "level_dynamic" argument.
        message.what = CardContentManager.CARD_SHOW_EVENT_INFO;
        message.setData(bundle);
        handler.sendMessage(message);
      }
      break;
      case R.id.b_reincarnation_name: {
        if (card == null)
          return;
        String levelName = card.getReincarnationName();
        if (levelName == null || levelName.length() == 0) {
          return;
        }
        adManager.displayReincarnationAd();

        Bundle bundle = new Bundle();
        bundle.putString("levelName", levelName);
        Message message = handler.obtainMessage();
        // Reincarnation shares CARD_SHOW_LEVEL_INFO with liberation.
        message.what = CardContentManager.CARD_SHOW_LEVEL_INFO;
        message.setData(bundle);
        handler.sendMessage(message);
      }
      break;
      case R.id.b_reload_img: {
        reloadImgFlow();
      }
      break;
      case R.id.b_report_send: {
        processSendReport();
      }
      break;
      case R.id.b_report_cancel: {
        // Cancel discards the saved draft, unlike back or an outside tap, which keep it for the
        // next open.
        PreferenceUtil.saveString("reportContent", "");
        handler.sendEmptyMessage(CardContentManager.CARD_HIDE_REPORT_INFO);
      }
      break;
      case R.id.b_over_limit: {
        if (card == null)
          return;
        // Over-limit names are opened the same way as liberation names, including the liberation
        // ad call.
        String levelName = card.getOverLimit();
        if (levelName == null || levelName.length() == 0) {
          return;
        }
        adManager.displayLiberationAd();

        Bundle bundle = new Bundle();
        bundle.putString("levelName", levelName);
        Message message = handler.obtainMessage();
        message.what = CardContentManager.CARD_SHOW_LEVEL_INFO;
        message.setData(bundle);
        handler.sendMessage(message);
      }
      break;
    }
  }

  private void showSublimation() {
    // The four description fields are filled before the show message is queued, so the panel
    // appears with this card's text; a card without sublimation data leaves the panel closed.
    Sublimation sublimation = card.getSublimation();
    if (sublimation == null)
      return;

    ((TextView) getView(R.id.tv_sublimation_1_desc)).setText(sublimation.getSublimation1());
    ((TextView) getView(R.id.tv_sublimation_2_desc)).setText(sublimation.getSublimation2());
    ((TextView) getView(R.id.tv_sublimation_3_desc)).setText(sublimation.getSublimation3());
    ((TextView) getView(R.id.tv_sublimation_4_desc)).setText(sublimation.getSublimation4());

    handler.sendEmptyMessage(CardContentManager.CARD_DISPLAY_SUBLIMATION_INFO);
  }

  /**
   * 回報訊息
   */
  private void reportFlow() {
    LogUtils.d(this, "click report");
    // Offline, the report panel does not open at all and a centered toast explains why.
    if (!NetworkUtils.getInstance()
                     .isNetworkEnable(activity)) {
      Toast toast = Toast.makeText(activity, "請連接上網路,再進行回報", Toast.LENGTH_LONG);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
      return;
    }

    Message msg = handler.obtainMessage();
    Bundle bundle = new Bundle();
    TextView numberView = ((TextView) getView(R.id.tv_number));
    TextView nameView = ((TextView) getView(R.id.tv_name));
    // Reads the header texts set by settingCardInfo, so card number 12 named X gives the title
    // "0012-X".
    bundle.putString("reportTitle", String.format("%1$s-%2$s", numberView.getText(), nameView.getText()));
    msg.what = CardContentManager.CARD_SHOW_REPORT_INFO;
    msg.setData(bundle);
    handler.sendMessage(msg);
  }

  /**
   * 把Card的資料帶入view裡
   */
  private void settingCardInfo(Card card) {

    /* 大圖 */
    loadBigImgFlow(card);

    // When the card has no story the button stays in the layout as INVISIBLE, while the extra
    // buttons below use GONE.
    StoryDBHelper storyDBHelper = StoryDBHelper.getInstance(activity);
    StoryCard storyCard = storyDBHelper.queryCardByNum(card.getNumber());
    Button storyButton = (Button) getView(R.id.b_story);
    if (storyCard == null) {
      storyButton.setVisibility(View.INVISIBLE);
    } else {
      storyButton.setVisibility(View.VISIBLE);
      LogUtils.d(this, "story name:%1$s", storyCard.getName());
    }

    /* 昇華按鈕 */
    int sublimationNum = card.getSublimationNum();
    // Sublimation is keyed on a count rather than a name: zero hides the button and any other
    // value shows it.
    Button button = (Button) getView(R.id.b_sublimation);
    if (sublimationNum == 0) {
      disableExtraBtn(button);
    } else {
      enableExtraBtn(button);
    }

    // Each extra button below is enabled and shown only when its name is non-null and non-empty.
    String sublimationName = card.getSublimationName();
    button = (Button) getView(R.id.b_sublimation_name);
    if (sublimationName == null || sublimationName.length() == 0) {
      disableExtraBtn(button);
    } else {
      enableExtraBtn(button);
    }

    /* 釋放按鈕 */
    String liberationName = card.getLiberationName();
    button = (Button) getView(R.id.b_liberation_name);
    if (liberationName == null || liberationName.length() == 0) {
      disableExtraBtn(button);
    } else {
      enableExtraBtn(button);
    }

    /* 交錯按鈕 */
    String hellName = card.getHellName();
    button = (Button) getView(R.id.b_hell_name);
    if (hellName == null || hellName.length() == 0) {
      disableExtraBtn(button);
    } else {
      enableExtraBtn(button);
    }

    /* 轉生按鈕 */
    String reincarnationName = card.getReincarnationName();
    button = (Button) getView(R.id.b_reincarnation_name);
    if (reincarnationName == null || reincarnationName.length() == 0) {
      disableExtraBtn(button);
    } else {
      enableExtraBtn(button);
    }

    /* 超越極限按鈕 */
    String overLimitName = card.getOverLimit();
    button = (Button) getView(R.id.b_over_limit);
    if (overLimitName == null || overLimitName.length() == 0) {
      disableExtraBtn(button);
    } else {
      enableExtraBtn(button);
    }

    // Category and action are built only for this debug log; no analytics event is sent from here.
    final String ga_category = card.getEthnicity();
    final String ga_action = String.format("%04d-%2$s", card.getNumber(), card.getName());
    LogUtils.d(this, "GA tracker category:%1$s,action:%2$s,label:%3$s", "圖鑑", ga_category, ga_action);

    /* 卡片編號 */
    ((TextView) getView(R.id.tv_number)).setText(String.format("%04d", card.getNumber()));

    /* 星星數 */
    int starCount = card.getStarCount();
    // Cleared first because the row is reused between cards; then starCount star images and a
    // caption are added, so 6 stars gives six icons and "(6 星)". A count of zero or less adds only
    // the caption.
    LinearLayout llStar = (LinearLayout) getView(R.id.ll_star);
    llStar.removeAllViews();
    ImageView starView = null;
    for (int i = 0; i < starCount; i++) {
      starView = new ImageView(activity);
      starView.setImageResource(R.drawable.icon_star);
      llStar.addView(starView);
    }

    TextView countView = new TextView(activity);
    countView.setTextColor(Color.WHITE);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // The -4dp top margin raises the caption and 10dp separates it from the last star; dp2px
    // converts both to pixels for this device.
    int margin = MathUtils.dp2px(-4, activity);
    params.setMargins(MathUtils.dp2px(10, activity), margin, 0, 0);
    countView.setLayoutParams(params);
    countView.setText(String.format("(%1$s 星)", starCount));
    llStar.addView(countView);
    ((TextView) getView(R.id.tv_name)).setText(card.getName());

    // These run after the header so each section reads the same card; settingSkill can return
    // early without affecting the calls after it.
    settingBaseData(card);

    settingSkill(card);

    settingLeaderSkill(card);

    settingEvolution(card);

    settingCardFall(card);
  }

  /**
   * 有額外資訊,就enable button
   */
  private void enableExtraBtn(Button button) {
    // Enabled buttons get the card text color; disabled ones are black and also GONE, so a hidden
    // button cannot be clicked.
    button.setEnabled(true);
    button.setTextColor(activity.getResources()
                                .getColor(R.color.card_text_color));
    button.setVisibility(View.VISIBLE);
  }

  /**
   * 沒有額外資訊,就disable button並隱藏
   */
  private void disableExtraBtn(Button button) {
    button.setEnabled(false);
    button.setTextColor(activity.getResources()
                                .getColor(R.color.black));
    button.setVisibility(View.GONE);
  }

  /**
   * 處理大圖.依圖檔名稱先讀重新下載的圖檔,沒有再從assets讀取圖片,如果有讀到就貼上大圖,沒有的話就秀出空卡的圖
   */
  private void loadBigImgFlow(Card card) {
    final ImageView ivBigImg = (ImageView) cardView.findViewById(R.id.iv_big_img);

    String fileName = card.getImageId();
    LogUtils.d(this, "big img file name:%1$s", fileName);
    // A null image id or "0" means the card has no image. A re-downloaded file is read first;
    // otherwise the ".jpg" suffix is swapped for the bundled webp, so "123.jpg" opens
    // "bigimage/123.webp".
    if (fileName == null || fileName.equals("0")) {
      ivBigImg.setImageResource(R.drawable.empty_card);
    } else {

      try {
        // Returns null when no reloaded file exists, which triggers the asset fallback; a missing
        // asset throws and the catch shows the empty card.
        InputStream inputStream = getImgInputStream(fileName);

        if (inputStream == null)
          inputStream = activity.getResources()
                                .getAssets()
                                .open(String.format("bigimage/%1$s.webp", fileName.replace(".jpg", "")));

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4, halving memory for the large image at the
        // cost of alpha.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
        // The stream is closed once decoded; the bitmap itself is handed to Glide for display.
        inputStream.close();

        Glide.with(activity)
             .load(bitmap)
             .into(ivBigImg);

        // Expansion file names are refreshed after each successful image load; a failed load skips
        // this.
        setExpansionFileNames(activity);
      } catch (Exception e) {
        // Any exception along the way leaves the empty card image showing.
        ivBigImg.setImageResource(R.drawable.empty_card);
      }
    }
  }

  /**
   * 基本資料
   */
  private void settingBaseData(Card card) {

    /* property */
    ((TextView) getView(R.id.tv_property)).setText(String.format("屬性: %1$s", card.getProperty()));

    /* spacing */
    ((TextView) getView(R.id.tv_spacing)).setText(String.format("空間: %1$s", card.getSpacing()));

    /* ethnicity */
    ((TextView) getView(R.id.tv_ethnicity)).setText(String.format("種族: %1$s", card.getEthnicity()));

    /* 滿級經驗值,沒有時改顯示飼料經驗值 */
    TextView tvExperience = ((TextView) getView(R.id.tv_experience));
    // Totals above 100000 are shown in units of 10000 with integer division, so 1234567 shows as
    // "123 萬" and exactly 100000 prints in full. Zero switches the label to feed experience
    // instead.
    int total = card.getLvMaxExperience();

    String text;
    if (total > 100000) {
      total /= 10000;
      text = String.format("滿級經驗值: %1$s 萬", total);
    } else if (total == 0) {
      total = card.getFeedExperience();
      text = String.format("飼料經驗值: %1$s", total);
    } else {
      text = String.format("滿級經驗值: %1$s", total);
    }
    tvExperience.setText(text);

    /* 初始等級與數值 */
    ((TextView) getView(R.id.tv_init_lv)).setText(String.valueOf(card.getLvInit()));
    ((TextView) getView(R.id.tv_init_hp)).setText(String.valueOf(card.getLvInitHP()));
    ((TextView) getView(R.id.tv_init_attack)).setText(String.valueOf(card.getLvInitAttack()));
    ((TextView) getView(R.id.tv_init_resilience)).setText(String.valueOf(card.getLvInitResilience()));
    ((TextView) getView(R.id.tv_max_lv)).setText(String.valueOf(card.getLvMax()));

    // Sum of the three initial stats, for example 100 + 200 + 50 = 350.
    int sum = card.getLvInitHP() + card.getLvInitAttack() + card.getLvInitResilience();
    ((TextView) getView(R.id.tv_init_total)).setText(String.valueOf(sum));

    /* 滿級數值 */
    ((TextView) getView(R.id.tv_max_hp)).setText(String.valueOf(card.getLvMaxHP()));
    ((TextView) getView(R.id.tv_max_attack)).setText(String.valueOf(card.getLvMaxAttack()));
    ((TextView) getView(R.id.tv_max_resilience)).setText(String.valueOf(card.getLvMaxResilience()));

    sum = card.getLvMaxHP() + card.getLvMaxAttack() + card.getLvMaxResilience();
    ((TextView) getView(R.id.tv_max_total)).setText(String.valueOf(sum));

    int allMaxHp = card.getAllMaxHP();
    // A zero all-max HP hides rows 5 and 6; otherwise they are filled and made visible again,
    // which matters because the same view is reused across cards.
    if (allMaxHp == 0) {
      getView(R.id.tr_row5).setVisibility(View.GONE);
      getView(R.id.tr_row6).setVisibility(View.GONE);
    } else {
      ((TextView) getView(R.id.all_max_lv)).setText(String.valueOf(card.getLvMax()));
      ((TextView) getView(R.id.all_max_hp)).setText(String.valueOf(allMaxHp));
      ((TextView) getView(R.id.all_max_attack)).setText(String.valueOf(card.getAllMaxAttack()));
      ((TextView) getView(R.id.all_max_resilience)).setText(String.valueOf(card.getAllMaxResilience()));
      ((TextView) getView(R.id.all_max_total)).setText(String.valueOf(card.getAllMaxTotal()));
      getView(R.id.tr_row5).setVisibility(View.VISIBLE);
      getView(R.id.tr_row6).setVisibility(View.VISIBLE);
    }
  }

  /**
   * 主動技能相關資訊
   */
  private void settingSkill(Card card) {

    /* 技能名稱 */
    String skillName = card.getSkillActivityName();
    final TextView tvSkillName = (TextView) getView(R.id.tv_skill_active);
    tvSkillName.setText(skillName);

    /* 技能描述 */
    ((TextView) getView(R.id.tv_skill_active_desc)).setText(card.getSkillActivityDesc());

    /* 初始CD */
    final TextView tvMaxCdView = (TextView) getView(R.id.tv_init_cd_value);
    String cdString = card.getCdMax();
    // CD strings are inserted as they are into the resource format, so non-numeric text still
    // displays.
    tvMaxCdView.setText(String.format(activity.getString(R.string.card_content_init_cd), cdString));

    /* 滿技CD */
    TextView tvMinCdView = (TextView) getView(R.id.tv_max_cd_value);
    cdString = card.getCdMin();
    tvMinCdView.setText(String.format(activity.getString(R.string.card_content_max_cd), cdString));

    try {
      // The skill level count is initial CD minus max CD plus one, so "10" and "5" give 6; a
      // non-numeric value throws, is logged, and tv_skill_lv keeps its previous text.
      int total = Integer.valueOf(card.getCdMax()) - Integer.valueOf(card.getCdMin()) + 1;
      ((TextView) getView(R.id.tv_skill_lv)).setText(String.format(activity.getString(R.string.card_content_skill_lv), total));
    } catch (Exception e) {
      LogUtils.d(this, Log.getStackTraceString(e));
    }
    /* 連結圖鑑,顯示有hit到此技能的圖鑑 */
    final LinearLayout llSkillRef = (LinearLayout) getView(R.id.ll_skill_ref);
    // Cleared before refilling because showCard reuses the view for each card.
    llSkillRef.removeAllViews();
    ArrayList<Card> list = cardDBHelper.queryCardBySkill(skillName);
    if (list.isEmpty()) {
      tvSkillName.setVisibility(View.VISIBLE);
    } else {

      for (Card item : list) {
        final ImageView ivSmall = new ImageView(activity);

        // Icons are 40dp square, or 60dp on tablets, with 2dp margins on every side.
        int size = MathUtils.dp2px(40, activity);
        if (deviceUtils.isTablet()) {
          size = MathUtils.dp2px(60, activity);
        }
        int margin = MathUtils.dp2px(2, activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.setMargins(margin, margin, margin, margin);

        String imgName = item.getIconName();
        String fileName = CommonUtils.getUriIconImg();
        CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, fileName);

        // The icon is a drawable resource id resolved from the icon name and loaded through Glide.
        int resId = CommonUtils.name2ResId(imgName);
        Glide.with(context)
             .load(resId)
             .into(ivSmall);

        // The tag carries the card number that the click listener reads to open that card.
        ivSmall.setTag(item.getNumber());
        ivSmall.setLayoutParams(layoutParams);
        llSkillRef.addView(ivSmall);
        ivSmall.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            if (v.getTag() != null) {
              int iconNum = (Integer) v.getTag();

              Card card = cardDBHelper.queryCardByNum(iconNum);
              showCard(card);
            }
          }
        });
      }
    }

    /* 技能二 */
    String skillName2 = card.getSkillActivityName2();
    final View tlSkill2 = getView(R.id.tl_skill2);
    // With no second skill its table is hidden and the method ends here, skipping the skill-two
    // lines; callers continue normally.
    if (skillName2 == null || skillName2.equals("")) {
      tlSkill2.setVisibility(View.GONE);
      return;
    } else {
      tlSkill2.setVisibility(View.VISIBLE);
    }
    final TextView tvSkillName2 = (TextView) getView(R.id.tv_skill_active2);
    final TextView tvSkillDesc2 = (TextView) getView(R.id.tv_skill_active_desc2);
    tvSkillName2.setText(card.getSkillActivityName2());
    tvSkillDesc2.setText(card.getSkillActivityDesc2());

    TextView tvMaxCdView2 = (TextView) getView(R.id.tv_init_cd_value2);
    String cdString2 = card.getCdMax2();
    tvMaxCdView2.setText(String.format(activity.getString(R.string.card_content_init_cd), cdString2));

    TextView tvMinCdView2 = (TextView) getView(R.id.tv_max_cd_value2);
    cdString2 = card.getCdMin2();
    tvMinCdView2.setText(String.format(activity.getString(R.string.card_content_max_cd), cdString2));
    try {
      // Same count rule as skill one, but formatted with a literal "Lv." prefix instead of the
      // string resource.
      int total = Integer.valueOf(card.getCdMax2()) - Integer.valueOf(card.getCdMin2()) + 1;
      ((TextView) getView(R.id.tv_skill_lv2)).setText(String.format("Lv.%1$s", total));
    } catch (Exception e) {
      LogUtils.d(this, Log.getStackTraceString(e));
    }
  }

  /**
   * 領導技能技能相關資訊
   */
  private void settingLeaderSkill(Card card) {
    /* 領導技能 */
    String skillName = card.getSkillLeaderName();
    TextView tvLeaderName = (TextView) getView(R.id.tv_skill_leader);
    // Name and description share one TextView, separated by a newline followed by a space.
    tvLeaderName.setText(String.format("%1$s\n %2$s", skillName, card.getSkillLeaderDesc()));

    /* 連結圖鑑,顯示有hit到此技能的圖鑑 */

    final LinearLayout llLeaderRef = (LinearLayout) getView(R.id.ll_leader_skill_ref);
    llLeaderRef.removeAllViews();
    // Same icon strip as the active skill, but matched on the leader skill name.
    ArrayList<Card> list = cardDBHelper.queryCardByLeaderSkill(skillName);
    if (list.isEmpty()) {
      TextView tvLeadName = (TextView) getView(R.id.tv_leader_skill_active);
      // getView returns null when the id is not under cardView, hence the check before showing the
      // name view.
      if (tvLeadName != null) {
        tvLeadName.setVisibility(View.VISIBLE);
      }
    } else {
      for (Card item : list) {
        final ImageView ivSmall = new ImageView(activity);

        int size = MathUtils.dp2px(40, activity);
        if (deviceUtils.isTablet()) {
          size = MathUtils.dp2px(60, activity);
        }
        int margin = MathUtils.dp2px(2, activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.setMargins(margin, margin, margin, margin);

        String imgName = item.getIconName();

        String fileName = CommonUtils.getUriIconImg();
        CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, fileName);

        int resId = CommonUtils.name2ResId(imgName);
        Glide.with(context)
             .load(resId)
             .into(ivSmall);

        ivSmall.setTag(item.getNumber());
        ivSmall.setLayoutParams(layoutParams);
        llLeaderRef.addView(ivSmall);
        ivSmall.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            if (v.getTag() != null) {
              int iconNum = (Integer) v.getTag();
              Card card = cardDBHelper.queryCardByNum(iconNum);
              showCard(card);
            }
          }
        });
      }
    }
  }

  /**
   * 顯示進化前後與進化素材的圖示
   */
  private void settingEvolution(Card card) {

    // A number of zero means no card in that direction; otherwise the linked card is queried up
    // front for the branches below.
    int afterNumber = card.getAfterNumber();
    int beforeNumber = card.getBeforeNumber();
    Card beforeCard = null;
    Card afterCard = null;
    if (beforeNumber != 0)
      beforeCard = cardDBHelper.queryCardByNum(beforeNumber);
    if (afterNumber != 0)
      afterCard = cardDBHelper.queryCardByNum(afterNumber);

    /* 進化列 */
    getView(R.id.tl_evolution).setVisibility(View.VISIBLE);
    // Three layouts: final form (no after card), first form (no before card) and middle form. Each
    // filled icon stores its card number as a tag for click navigation.
    if (afterNumber == 0) { // 自己為最後一個

      ((ImageView) getView(R.id.iv_evolution_arrow1)).setVisibility(View.GONE);
      ((ImageView) getView(R.id.iv_evolution_arrow2)).setVisibility(View.GONE);
      getView(R.id.iv_evolution_arrow2).setVisibility(View.GONE);
      getView(R.id.iv_card_after).setVisibility(View.GONE);

      // In the final-form case the current card sits in the now slot.
      ImageView iv = (ImageView) getView(R.id.iv_card_now);

      String imgName = card.getIconName();

      String fileName = CommonUtils.getUriIconImg();
      CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, fileName);

      int resId = CommonUtils.name2ResId(imgName);
      Glide.with(context)
           .load(resId)
           .into(iv);

      iv.setTag(card.getNumber());
      iv.setVisibility(View.VISIBLE);

      // 隱藏前一個進化小圖
      if (card.getBeforeNumber() == 0 || beforeCard == null) {
        // With no earlier form, or a lookup that found nothing, the whole evolution row is hidden.
        getView(R.id.tl_evolution).setVisibility(View.GONE);
        getView(R.id.iv_evolution_arrow1).setVisibility(View.GONE);
        getView(R.id.iv_card_before).setVisibility(View.GONE);
      } else {
        getView(R.id.iv_evolution_arrow1).setVisibility(View.VISIBLE);
        iv = (ImageView) getView(R.id.iv_card_before);

        imgName = beforeCard.getIconName();

        fileName = CommonUtils.getUriIconImg();
        CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, fileName);

        resId = CommonUtils.name2ResId(imgName);
        Glide.with(context)
             .load(resId)
             .into(iv);

        iv.setTag(beforeCard.getNumber());
        iv.setVisibility(View.VISIBLE);
      }

      // 沒有後進化時不顯示進化素材
      getView(R.id.ll_card_evolution).setVisibility(View.GONE);

    } else {
      // First form: the slots shift left, so the current card fills the before slot and the next
      // form fills the now slot, with the after slot hidden and one arrow shown.
      if (beforeNumber == 0) { // 第一個出現

        /* 前進化 */
        ImageView iv = (ImageView) getView(R.id.iv_card_before);

        String imgName = card.getIconName();

        String fileName = CommonUtils.getUriIconImg();
        CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, fileName);

        int resId = CommonUtils.name2ResId(imgName);
        Glide.with(context)
             .load(resId)
             .into(iv);

        iv.setTag(card.getNumber());
        iv.setVisibility(View.VISIBLE);

        /* 現在進化 */
        iv = (ImageView) getView(R.id.iv_card_now);
        iv.setVisibility(View.VISIBLE);
        iv.setTag(afterCard.getNumber());

        imgName = afterCard.getIconName();

        fileName = CommonUtils.getUriIconImg();
        CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, fileName);

        resId = CommonUtils.name2ResId(imgName);
        Glide.with(context)
             .load(resId)
             .into(iv);

        ((ImageView) getView(R.id.iv_card_after)).setVisibility(View.GONE);

        ((ImageView) getView(R.id.iv_evolution_arrow1)).setVisibility(View.VISIBLE);
        ((ImageView) getView(R.id.iv_evolution_arrow2)).setVisibility(View.GONE);
      } else { // 中間進化

        /* 前進化 */
        ImageView iv = (ImageView) getView(R.id.iv_card_before);

        // Middle form: the before, current and after cards fill their own slots and both arrows
        // show.
        String imgName = beforeCard.getIconName();

        String fileName = CommonUtils.getUriIconImg();
        CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, fileName);

        int resId = CommonUtils.name2ResId(imgName);
        Glide.with(context)
             .load(resId)
             .into(iv);

        iv.setTag(beforeCard.getNumber());
        iv.setVisibility(View.VISIBLE);

        /* 現在進化 */
        iv = (ImageView) getView(R.id.iv_card_now);

        imgName = card.getIconName();

        fileName = CommonUtils.getUriIconImg();
        CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, fileName);

        resId = CommonUtils.name2ResId(imgName);
        Glide.with(context)
             .load(resId)
             .into(iv);

        iv.setTag(card.getNumber());
        iv.setVisibility(View.VISIBLE);

        /* 後進化 */
        iv = (ImageView) getView(R.id.iv_card_after);

        imgName = afterCard.getIconName();

        fileName = CommonUtils.getUriIconImg();
        CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, fileName);

        resId = CommonUtils.name2ResId(imgName);
        Glide.with(context)
             .load(resId)
             .into(iv);

        iv.setTag(afterCard.getNumber());
        iv.setVisibility(View.VISIBLE);

        ((ImageView) getView(R.id.iv_evolution_arrow1)).setVisibility(View.VISIBLE);
        ((ImageView) getView(R.id.iv_evolution_arrow2)).setVisibility(View.VISIBLE);
      }

      // 進化素材
      if (card.getEvolution1() == 0) {
        // Material slot one decides the whole row: zero hides the materials; otherwise slots two
        // to five each hide on zero, so a card with two materials shows two icons.
        getView(R.id.ll_card_evolution).setVisibility(View.GONE);
      } else {
        // The row starts with the current card, then the materials, then the next form.
        ImageView iv = (ImageView) getView(R.id.iv_card_now_evolution);

        String imgName = card.getIconName();

        String fileName = CommonUtils.getUriIconImg();
        CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, fileName);

        int resId = CommonUtils.name2ResId(imgName);
        Glide.with(context)
             .load(resId)
             .into(iv);

        iv.setTag(card.getNumber());
        iv.setVisibility(View.VISIBLE);

        /* 進化張數 */
        iv = (ImageView) getView(R.id.iv_card_evolution1);

        Card cardTmp = cardDBHelper.queryCardByNum(card.getEvolution1());
        imgName = cardTmp.getIconName();

        fileName = CommonUtils.getUriIconImg();
        CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, fileName);

        resId = CommonUtils.name2ResId(imgName);
        Glide.with(context)
             .load(resId)
             .into(iv);

        iv.setTag(cardTmp.getNumber());
        iv.setVisibility(View.VISIBLE);

        // 有些只會亮兩張小的
        iv = (ImageView) getView(R.id.iv_card_evolution2);
        if (card.getEvolution2() == 0) {
          iv.setVisibility(View.GONE);
        } else {
          cardTmp = cardDBHelper.queryCardByNum(card.getEvolution2());
          imgName = cardTmp.getIconName();

          fileName = CommonUtils.getUriIconImg();
          CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, fileName);

          resId = CommonUtils.name2ResId(imgName);
          Glide.with(context)
               .load(resId)
               .into(iv);

          iv.setTag(cardTmp.getNumber());
          iv.setVisibility(View.VISIBLE);
        }

        iv = (ImageView) getView(R.id.iv_card_evolution3);
        if (card.getEvolution3() == 0) {
          iv.setVisibility(View.GONE);
        } else {
          cardTmp = cardDBHelper.queryCardByNum(card.getEvolution3());
          imgName = cardTmp.getIconName();

          fileName = CommonUtils.getUriIconImg();
          CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, fileName);

          resId = CommonUtils.name2ResId(imgName);
          Glide.with(context)
               .load(resId)
               .into(iv);

          iv.setTag(cardTmp.getNumber());
          iv.setVisibility(View.VISIBLE);
        }

        iv = (ImageView) getView(R.id.iv_card_evolution4);
        if (card.getEvolution4() == 0) {
          iv.setVisibility(View.GONE);
        } else {
          cardTmp = cardDBHelper.queryCardByNum(card.getEvolution4());
          imgName = cardTmp.getIconName();

          fileName = CommonUtils.getUriIconImg();
          CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, fileName);

          resId = CommonUtils.name2ResId(imgName);
          Glide.with(context)
               .load(resId)
               .into(iv);

          iv.setTag(cardTmp.getNumber());

          iv.setVisibility(View.VISIBLE);
        }

        iv = (ImageView) getView(R.id.iv_card_evolution5);
        if (card.getEvolution5() == 0) {
          iv.setVisibility(View.GONE);
        } else {
          cardTmp = cardDBHelper.queryCardByNum(card.getEvolution5());
          imgName = cardTmp.getIconName();

          fileName = CommonUtils.getUriIconImg();
          CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, fileName);

          resId = CommonUtils.name2ResId(imgName);
          Glide.with(context)
               .load(resId)
               .into(iv);

          iv.setTag(cardTmp.getNumber());

          iv.setVisibility(View.VISIBLE);
        }

        // The row ends with the next form, the same card as afterCard above.
        iv = (ImageView) getView(R.id.iv_card_after_evolution);

        imgName = afterCard.getIconName();
        fileName = CommonUtils.getUriIconImg();
        CommonUtils.name2Path(CommonUtils.getPathSDFolderIcon(), imgName, fileName);
        resId = CommonUtils.name2ResId(imgName);
        Glide.with(context)
             .load(resId)
             .into(iv);

        iv.setTag(afterCard.getNumber());

        iv.setVisibility(View.VISIBLE);

        // The row is shown last, after every slot is filled.
        getView(R.id.ll_card_evolution).setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * 根據card.getCardFall()判斷是否有販售或掉落資訊
   */
  private void settingCardFall(Card card) {

    final TextView tvCardFall = (TextView) getView(R.id.tv_card_fall);
    String cardFall = card.getCardFall();
    // Null or empty drop info hides the whole drop table.
    if (cardFall == null || cardFall.equals("")) {
      getView(R.id.tl_card_fall).setVisibility(View.GONE);
    } else {
      tvCardFall.setText(card.getCardFall());
      tvCardFall.measure(0, 0); // 需自行設高,wrap沒有支援scrollview中的textview
      // measure(0, 0) passes UNSPECIFIED for both sides, so the measured height is the full text
      // height, which is then pinned as the layout height.
      int height = tvCardFall.getMeasuredHeight();
      ViewGroup.LayoutParams layoutParams = tvCardFall.getLayoutParams();
      layoutParams.height = height;
      tvCardFall.setLayoutParams(layoutParams);
      getView(R.id.tl_card_fall).setVisibility(View.VISIBLE);
    }
  }

  /**
   * 重新下載大圖並重新載入
   */
  private void reloadImgFlow() {
    // No card means nothing to reload; the network check follows, so an offline tap only shows a
    // toast.
    if (card == null)
      return;

    if (!NetworkUtils.getInstance()
                     .isNetworkEnable(activity)) {
      Toast toast = Toast.makeText(activity, R.string.network_error_text, Toast.LENGTH_LONG);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
      return;
    }

    // The download runs off the main thread; the image is then reloaded on the UI thread.
    new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          // Target folder <external storage>/.tosguide/bigimg, the same folder getImgInputStream
          // reads, with the card's image id as the file name.
          String path = String.format("%1$s/%2$s/%3$s", DeviceUtils.getExStoragePath(), ".tosguide", "bigimg");
          File file = new File(path);
          String fileName = card.getImageId();

          LogUtils.d(this, "圖檔重新載入,下載:%1$s", fileName);
          // The file must land where loadBigImgFlow looks so that the reload picks it up.
          HttpUtils.save2File(card.getImgURL(), file, fileName, true);
          activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
              // loadBigImgFlow now finds the downloaded file before the asset fallback.
              loadBigImgFlow(card);
              Toast.makeText(activity, R.string.reload_img_success, Toast.LENGTH_LONG)
                   .show();
            }

          });
        } catch (Exception e) {
          // A failed download only logs; no toast is shown and the image stays as it was.
          LogUtils.d(this, "下載圖檔錯誤:%1$s", e);
        }
      }
    }).start();
  }

  /**
   * 處理傳送訊息
   */
  private void processSendReport() {
    EditText etMessage = (EditText) getView(R.id.et_message);
    String message = etMessage.getText()
                              .toString();
    // Empty text is refused, and so is text over 100 characters: 100 passes and 101 is rejected.
    if (message == null || message.length() == 0) {
      Toast toast = Toast.makeText(activity, "要填入回報訊息唷!", Toast.LENGTH_LONG);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();

      return;
    } else if (message.length() > 100) {
      Toast toast = Toast.makeText(activity, "訊息要在100字以內唷!", Toast.LENGTH_LONG);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();

      return;
    }

    // Only the newest thread is kept, so onDestroy interrupts only the most recent report.
    reportThread = new ReportThread(activity, message);
    // The thread is started and the success toast follows at once, before the send finishes.
    reportThread.start();

    Toast toast = Toast.makeText(activity, "回報成功,我們將會盡快修正!", Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();

    // Clears the draft and hides the panel together with the keyboard once sent.
    PreferenceUtil.saveString("reportContent", "");
    handler.sendEmptyMessage(CardContentManager.CARD_HIDE_REPORT_INFO);
  }

  /**
   * 關閉卡片的詳細資料
   */
  public void hideCard() {
    // Delegates to backToMain.
    backToMain();
  }

  /**
   * 直接回到主介面
   */
  public void backToMain() {
    // Starts MainActivity with a slide animation rather than finishing this activity.
    Intent intent = new Intent(activity, MainActivity.class);
    activity.startActivity(intent);
    // overridePendingTransition must follow startActivity to apply to that transition.
    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  public void showCard(Card card) {
    // Stored first because click handlers and the reload thread read the field after this returns.
    this.card = card;

    // Panels are closed before the new content is filled, so no overlay from the previous card
    // stays open.
    resetView();

    settingCardInfo(card);

    // 將scrollview與horizontalscrollview回到最上方與最左方
    ScrollView sv = (ScrollView) cardView.findViewById(R.id.sv_scroll);
    // Scrolls back so a card opened from an icon further down starts at the top.
    sv.scrollTo(0, 0);
    HorizontalScrollView hs = (HorizontalScrollView) cardView.findViewById(R.id.base_property);
    // The horizontal scroller is looked up by id and checked for null before scrolling.
    if (hs != null)
      hs.scrollTo(0, 0);

  }

  /**
   * 取得Expansion裡面的檔案名稱
   */
  static String[] getAPKExpansionFiles(Context ctx, int mainVersion, int patchVersion) {
    // Returns the main path, then the patch path, when each exists as a regular file; unmounted
    // storage, a missing folder or a version of zero or less gives fewer entries or an empty
    // array, never null.
    String packageName = ctx.getPackageName();
    Vector<String> ret = new Vector<String>();
    if (Environment.getExternalStorageState()
                   .equals(Environment.MEDIA_MOUNTED)) {
      // Build the full path to the app's expansion files
      File root = Environment.getExternalStorageDirectory();
      File expPath = new File(root.toString() + CardContentManager.EXP_PATH + packageName);

      // Check that expansion file path exists
      if (expPath.exists()) {
        if (mainVersion > 0) {
          // For package com.x and main version 3 this is
          // <root>/Android/obb/com.x/main.3.com.x.obb.
          String strMainPath = expPath + File.separator + "main." + mainVersion + "." + packageName + ".obb";
          File main = new File(strMainPath);
          if (main.isFile()) {
            ret.add(strMainPath);
          }
        }
        if (patchVersion > 0) {
          String strPatchPath = expPath + File.separator + "patch." + patchVersion + "." + packageName + ".obb";
          File main = new File(strPatchPath);
          if (main.isFile()) {
            ret.add(strPatchPath);
          }
        }
      }
    }
    // The Vector is copied into an array sized to its element count.
    String[] retArray = new String[ret.size()];
    ret.toArray(retArray);
    return retArray;
  }

  /**
   * 取得重新下載的大圖串流(reloadImgFlow存的檔案),沒有檔案時回傳null
   */
  private InputStream getImgInputStream(String fileName) throws Exception {
    File file = new File(String.format("%1$s/%2$s/%3$s/%4$s", DeviceUtils.getExStoragePath(), ".tosguide", "bigimg", fileName));
    // Returns null instead of throwing when the path is missing or is not a regular file; the
    // caller must close the returned stream.
    return file.isFile() ? new FileInputStream(file) : null;
  }

}
