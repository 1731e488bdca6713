/*
 * Shows one level's details inside a prepared content view: a title with the boss icon, the level
 * description, a help image, and one block per round listing monster icons with HTML descriptions.
 * showLevel is the entry point. It shows a loading dialog from a helper thread, wires the buttons,
 * fills the views from a LevelSummary, and dismisses the dialog after the next layout pass or when
 * the help image finishes loading. Report, back-from-report and card-detail requests are not
 * handled here; they are posted as Handler messages for the activity to act on. A share dialog
 * either renders the scroll content into a bitmap saved under external storage, or sends that
 * bitmap to a chat app when its package is installed.
 */
package com.ralmeto.tosguide.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralmeto.tosguide.MainActivity;
import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.bean.Card;
import com.ralmeto.tosguide.bean.LevelSummary;
import com.ralmeto.tosguide.bean.TosLevelEvent;
import com.ralmeto.tosguide.db.CardDBHelper;
import com.ralmeto.tosguide.utils.CommonUtils;
import com.ralmeto.tosguide.utils.DeviceUtils;
import com.ralmeto.tosguide.utils.HttpUtils;
import com.ralmeto.tosguide.utils.LoadingBar;
import com.ralmeto.tosguide.utils.LogUtils;
import com.ralmeto.tosguide.utils.MathUtils;
import com.ralmeto.tosguide.utils.NetworkUtils;
import com.ralmeto.tosguide.utils.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class LevelEventContent implements View.OnClickListener{
	/**
	 * Map keys for the share rows; SimpleAdapter copies the value under each key into the matching
	 * view of share_option_item (icon, then text).
	 */
	private static final String KEY_SHARE_ICON_ID = "keyShareIconId";
	private static final String KEY_SHARE_DESC_ID = "keyShareDescId";
	private static final String PACKAGENAME_LINE = "jp.naver.line.android";
	
	/**
	 * Row positions in the share dialog, matched against `which`. The download row is always added
	 * first, and the chat-app row is added second only when that package is installed.
	 */
	private static final int SHARE_INDEX_DOWNLOAD = 0;
	private static final int SHARE_INDEX_LINE = 1;
	
	private final Handler handler;
	private final Activity activity;
	/**
	 * Base context of the activity; used only for the Glide icon loads.
	 */
	private Context context;
	
	private final CardDBHelper cardDBHelper;
	
	private final View levelContent;
	private final LayoutInflater inflater;
	private final View reportView;

	private final DeviceUtils deviceUtils;
	/**
	 * The level last passed to showLevel. It is null until then, and reloadHelpImgFlow returns
	 * early while it is null.
	 */
	private LevelSummary levelSummary;
	
	
	/**
	 * LoadingBar.init runs here so that LoadingBar.instance exists before showLevel and the Glide
	 * callbacks call dialogShow or dismissDialog.
	 */
	public LevelEventContent(Activity activity,Handler handler,View levelContentView,View reportView){
		this.activity = activity;
		this.context = activity.getBaseContext();
		this.cardDBHelper = CardDBHelper.getInstance(activity);
		this.handler = handler;
		this.deviceUtils = new DeviceUtils(activity);
		this.levelContent = levelContentView;
		this.reportView = reportView;
		inflater = LayoutInflater.from(activity);
		LoadingBar.init(activity);
	}
	
	/**
	 * Runs on every showLevel. setOnClickListener replaces the previous listener rather than
	 * adding another, so repeated calls do not stack clicks.
	 */
	private void settingEvent(){
		levelContent.findViewById(R.id.b_back).setOnClickListener(this);
		levelContent.findViewById(R.id.b_report).setOnClickListener(this);
		levelContent.findViewById(R.id.b_reload_img).setOnClickListener(this);
		levelContent.findViewById(R.id.fab_button).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.b_report){
			reportFlow();			
		}else if(id == R.id.b_reload_img){
			reloadHelpImgFlow();
		}else if(id == R.id.b_back){
			hideLevel();
		}else if(id == R.id.fab_button){
			NestedScrollView scrollView = (NestedScrollView) levelContent.findViewById(R.id.sv_info_scroll);
			scrollView.scrollTo(0, 0);
		}
	}

	/**
	 * Refuses with a centered toast when the network is off. Otherwise it posts the current title
	 * text under "reportTitle" so the handler can build the report screen for this level.
	 */
	private void reportFlow(){
		LogUtils.d(this, "click report");
		NetworkUtils networkUtils = NetworkUtils.getInstance();
		if(!networkUtils.isNetworkEnable(activity)){
			Toast toast = Toast.makeText(activity, "請連接上網路,再進行回報", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		Message message = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("reportTitle", (String) ((TextView)levelContent.findViewById(R.id.tv_title)).getText());
		// report message for the level info card
		message.what = 16;
		message.setData(bundle);
		handler.sendMessage(message);
	}
	
	/**
	 * The chat app is detected by asking PackageManager for its ApplicationInfo. A lookup failure
	 * is logged and leaves info null, so the dialog then lists only the save row.
	 */
	private void shareLevelFlow(){
		PackageManager packageManager =  activity.getPackageManager(); 
	    ApplicationInfo info = null;
	    try {
			info = packageManager.getApplicationInfo(PACKAGENAME_LINE, 0);
		} catch (Exception e) {
			LogUtils.d(this, "ex:%1$s", e);
			info = null;
		}
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String[] from = {KEY_SHARE_ICON_ID,KEY_SHARE_DESC_ID};
		int[] to = {R.id.iv_share_icon,R.id.tv_share_text};
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		Map<String,Object> downloadData = new HashMap<String,Object>();
		downloadData.put(KEY_SHARE_ICON_ID, R.drawable.share_download);
		downloadData.put(KEY_SHARE_DESC_ID, "另存圖檔");
		data.add(downloadData);
		
		if(info != null){
			Map<String,Object> lineData = new HashMap<String,Object>();
			lineData.put(KEY_SHARE_ICON_ID, R.drawable.share_line);
			lineData.put(KEY_SHARE_DESC_ID, "分享到line");
			data.add(lineData);
		}
		SimpleAdapter adapter = new SimpleAdapter(activity, data, R.layout.share_option_item, from, to);
		builder.setAdapter(adapter, new OnShareClickListener());
		
		builder.show();
	}
	
	/**
	 * While the report view is visible, back only asks the handler (17) to close it and leaves the
	 * level shown. Only when no report is open is the level content set to GONE.
	 */
	public void hideLevel(){
		if(reportView.getVisibility() == View.VISIBLE){
			// back from the report view
			handler.sendEmptyMessage(17);
		}else{
			levelContent.setVisibility(View.GONE);
		}
	}
	
	public void showLevel(LevelSummary levelSummary){
		try {
			// The dialog is shown from a new thread that owns a Looper. The latch blocks the
			// caller until dialogShow has returned, and Looper.loop keeps that thread alive for
			// the dialog. If await throws, the dialog is dismissed at once and the level is still
			// filled.
			final CountDownLatch shown = new CountDownLatch(1);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					LoadingBar.instance.dialogShow("資訊載入中");
					shown.countDown();
					Looper.loop();
				}
			});
			thread.start();
			// The dismiss calls below must not run before the dialog is shown.
			shown.await();
			
		} catch (Exception e) {
			LogUtils.d(this, "level loading bar exception");
			LoadingBar.instance.dismissDialog();
		}
		
		// Stored before the views are filled so that the reload button can load the same summary
		// again later.
		this.levelSummary = levelSummary;
		settingEvent();
		settingLevel(levelSummary);
		NestedScrollView scrollView = (NestedScrollView) levelContent.findViewById(R.id.sv_info_scroll);
		scrollView.scrollTo(0, 0);
		
		levelContent.setVisibility(View.VISIBLE);
		
		// The dialog is dismissed after the first global layout of the filled content. The
		// listener removes itself so that later layouts cannot dismiss a dialog shown for a
		// reload. Below API 16 it returns early and stays registered, leaving the dismiss to the
		// image callbacks.
		levelContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							return;
						}
						levelContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						LoadingBar.instance.dismissDialog();
					}
				});
	}
	
	public boolean isVisible(){
		return levelContent.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * The reload button is VISIBLE only for a help URL that is non-null, non-empty and not the
	 * literal text "null"; for example "" or "null" makes it INVISIBLE, which keeps its layout
	 * space. Offline, the image loads without callbacks; online, callbacks control visibility and
	 * the loading bar.
	 */
	private void helpImgFlow(LevelSummary levelSummary){
		final ImageView ivHelpImg = (ImageView) levelContent.findViewById(R.id.iv_help_img);
		ivHelpImg.setVisibility(View.GONE);
		
		if(deviceUtils.isLollipopAbove()){
			ivHelpImg.setAdjustViewBounds(true);	
		}else{
			ivHelpImg.setAdjustViewBounds(false);
		}
		
		final Button reloadImgBtn = (Button) levelContent.findViewById(R.id.b_reload_img);
		
		String helpImgURL = levelSummary.getHelpImgUrl();
		LogUtils.d(this, "helpImgURL:%1$s", helpImgURL);
		if(helpImgURL!=null && helpImgURL.length()!=0 && !helpImgURL.equals("null")){
			reloadImgBtn.setVisibility(View.VISIBLE);
		}else{
			reloadImgBtn.setVisibility(View.INVISIBLE);
		}
		
		NetworkUtils networkUtils = NetworkUtils.getInstance();
		if(!networkUtils.isNetworkEnable(activity)){
			loadImgFromLocal(levelSummary);
		}else{
			loadImgFromInternet(levelSummary);
		}
	}
	
	/**
	 * Offline path: the same high-resolution URL is loaded with no listener, so the view is made
	 * visible immediately and the loading bar is left to the layout listener in showLevel.
	 */
	private void loadImgFromLocal(LevelSummary levelSummary){
		LogUtils.d(this, "從本地端載入說明圖片");
		ImageView ivHelpImg = (ImageView) levelContent.findViewById(R.id.iv_help_img);
		Glide.with(activity)
			.load(levelSummary.getHelpHighImgUrl())
			.into(ivHelpImg);
		ivHelpImg.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both callbacks return false, so Glide still performs its own handling of the target. A
	 * failure hides the image view, and either outcome dismisses the loading bar started by
	 * showLevel or reloadHelpImgFlow.
	 */
	private void loadImgFromInternet(LevelSummary levelSummary){
		final ImageView ivHelpImg = (ImageView) levelContent.findViewById(R.id.iv_help_img);
		ivHelpImg.setVisibility(View.VISIBLE);
		
		Glide.with(activity)
			.load(levelSummary.getHelpHighImgUrl())
			.listener(new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(GlideException e, Object model,
						Target<Drawable> target, boolean isFirstResource) {
					ivHelpImg.setVisibility(View.GONE);
					LoadingBar.instance.dismissDialog();
					return false;
				}
				@Override
				public boolean onResourceReady(Drawable resource, Object model,
						Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					ivHelpImg.setVisibility(View.VISIBLE);
					LoadingBar.instance.dismissDialog();
					return false;
				}
		}).into(ivHelpImg);
	}
	
	/**
	 * Fills the views from top to bottom. The help image comes first, then the title icon, title
	 * and description, then one inflated block per round, each holding one row per monster.
	 */
	private void settingLevel(LevelSummary levelSummary) {
		helpImgFlow(levelSummary);
		
		ImageView ivTitleIcon = (ImageView) levelContent.findViewById(R.id.iv_title_icon);
		
		int bossNum = levelSummary.getBossNum();
		String levelListName = levelSummary.getLevelListName();
		
		// For the level list with exactly this name, the title icon uses card 501 instead of the
		// summary's boss number. The round loop below applies a matching mapping from 426 to 501
		// for the same list.
		if(levelListName.equals("重臨的韶光"))
			bossNum = 501;

		Card bossCard = null;
		// A thrown lookup is treated like a missing card: bossCard stays null and the title shows
		// the thumb_0000 placeholder.
		try {
			bossCard = cardDBHelper.queryCardByNum(bossNum);
		}catch(Exception ignorable) {
			
		}
		if(bossCard==null){
			ivTitleIcon.setImageResource(R.drawable.thumb_0000);
		}else{
			String svPathFolder = CommonUtils.getPathSDFolderIcon();
			String iconName = bossCard.getIconName();
			String uriStr = CommonUtils.getUriIconImg();
			svPathFolder = CommonUtils.name2Path(svPathFolder,iconName,uriStr);
			// The icon is drawn from a drawable resource resolved from the card's icon name.
			int resId = CommonUtils.name2ResId(iconName);
			Glide.with(context).load(resId).into(ivTitleIcon);
		}
		
		// Extra-large screens get fixed larger text sizes: 28 for the title, 26 for the
		// description, 24 for level labels, 22 for round titles and 20 for monster text.
		boolean isXlargeScreen = false;
		if(deviceUtils.isXlargeScreen()){
			isXlargeScreen = true;
		}
		
		TextView tvTitle = (TextView) levelContent.findViewById(R.id.tv_title);
		tvTitle.setText(levelSummary.getLevelName());
		if(isXlargeScreen){
			tvTitle.setTextSize(28);
		}
		
		TextView tvLevelDesc = (TextView) levelContent.findViewById(R.id.tv_level_desc);
		tvLevelDesc.setText(levelSummary.getLevelDesc());
		tvLevelDesc.setVisibility(View.VISIBLE);
		if(isXlargeScreen){
			tvLevelDesc.setTextSize(26);
		}
		
		LinearLayout llLevelEventContent = (LinearLayout) levelContent.findViewById(R.id.ll_level_event_content);
		// Cleared first so that a second showLevel replaces the previous rounds instead of
		// appending to them.
		llLevelEventContent.removeAllViews();
		
		String[] monsterExtraNums = null;
		// the last looked-up card is kept when a later lookup fails
		Card monsterCard = bossCard;
		// Level labels already printed. A label is shown only at its first round; for labels A, A,
		// B, A, only the first and third rounds show one.
		Set<String> lvDescSet = new HashSet<String>();
		
		for(TosLevelEvent tosLevelEvent:levelSummary.getTosLevelEvents()){
			View levelEvent= inflater.inflate(R.layout.level_event_detail_item,null);

			TextView tvLvDesc = (TextView) levelEvent.findViewById(R.id.tv_level_lv_desc);
			//已經有叫過這等級了,就不顯示
			String lvDesc = tosLevelEvent.getLevelLvDesc();
			if(lvDescSet.contains(lvDesc)){
				tvLvDesc.setVisibility(View.GONE);
			}else{
				lvDescSet.add(lvDesc);
				tvLvDesc.setText(lvDesc);
				tvLvDesc.setVisibility(View.VISIBLE);
				if(isXlargeScreen){
					tvLvDesc.setTextSize(24);
				}
			}
			TextView tvLevelEventTitle = (TextView) levelEvent.findViewById(R.id.tv_levelevent_title);
			tvLevelEventTitle.setText(tosLevelEvent.getRoundName()+tosLevelEvent.getRoundExtraDesc()+"");
			if(isXlargeScreen){
				tvLevelEventTitle.setTextSize(22);
			}
			
			LinearLayout llLevelDetailAll = (LinearLayout) levelEvent.findViewById(R.id.ll_level_detail);
			llLevelDetailAll.removeAllViews();
			
			// These are parallel arrays read at the same `index`. monsterDescs, and
			// monsterExtraNums when it is non-null, must be at least as long as monsterNums.
			String[] monsterNums = tosLevelEvent.getMonsterNums();
			String[] monsterDescs = tosLevelEvent.getMonsterDescs(); 
			monsterExtraNums = tosLevelEvent.getMonsterExtraNums(); 
			int index = 0;
			for(String strMonsterNum:monsterNums){
				View levelEventDetailSubItem = inflater.inflate(R.layout.level_event_detail_sub_item,null);
	
				// Each entry must be a decimal integer string, and it is parsed outside the try
				// blocks. In the named level list, "426" becomes 501; every other value is used as
				// is.
				int realMonsterNum = Integer.valueOf(levelListName.equals("重臨的韶光") && strMonsterNum.equals("426")?"501":strMonsterNum);
				try {
					// A null result is stored in monsterCard and starts the throttled
					// versionCheck. getIconName below then throws, and the catch shows the
					// placeholder. A thrown lookup leaves the previous card in monsterCard
					// instead.
					monsterCard = cardDBHelper.queryCardByNum(realMonsterNum);
					if(monsterCard == null) {
						versionCheck();
					}
				}catch(Exception ignorable) {
					
				}
				
				try {
					activity.getResources();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					

					ImageView ivMonsterIcon = (ImageView)levelEventDetailSubItem.findViewById(R.id.iv_monster_icon);
					String svPathFolder = CommonUtils.getPathSDFolderIcon();
					String iconName = monsterCard.getIconName();
					String uriStr = CommonUtils.getUriIconImg();
					svPathFolder = CommonUtils.name2Path(svPathFolder,iconName,uriStr);

					if(monsterExtraNums!=null&&!"".equals(monsterExtraNums[index])){
						//TODO 這裡應該要疊加圖片的......
					}
					int resId = CommonUtils.name2ResId(iconName);
					Glide.with(context).load(resId).into(ivMonsterIcon);
					
					// Copied into a final local so that each icon's listener keeps its own card.
					// The click posts the card number to MainActivity's handler, so this code
					// assumes the activity is a MainActivity.
					final Card finalCard = monsterCard;
					ivMonsterIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(finalCard==null)
								return;
							Handler handler = ((MainActivity)activity).getHandler();
							Bundle bundle = new Bundle();
							bundle.putInt("iconNum", finalCard.getNumber());
							Message msg = handler.obtainMessage();
							// show the card's explanation
							msg.what = 1;
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					// Any failure while setting the icon falls back to thumb_0000. The description
					// row below is still filled and added.
					LogUtils.d(this, "levelevent error:%1$s", e);
					ImageView ivMonsterIcon = (ImageView)levelEventDetailSubItem.findViewById(R.id.iv_monster_icon);
					if(ivMonsterIcon!= null)
						ivMonsterIcon.setImageResource(R.drawable.thumb_0000);
				}
				
				String monsterDesc = monsterDescs[index];
				TextView tvMonsterDesc = (TextView) levelEventDetailSubItem.findViewById(R.id.tv_monster_desc);
				// Monster descriptions hold HTML markup and are rendered as styled text.
				tvMonsterDesc.setText(Html.fromHtml(monsterDesc));
				if(isXlargeScreen){
					tvMonsterDesc.setTextSize(20);
				}
				llLevelDetailAll.addView(levelEventDetailSubItem);
				index++;
			}
			llLevelEventContent.addView(levelEvent);
		}
	}
	
	/**
	 * Runs at most once per hour. The time stamp is saved before the request is made, so a failed
	 * request also waits a full hour. Example: a check 40 minutes after the last one is skipped;
	 * one 65 minutes after runs and resets the stamp.
	 */
	private void versionCheck() throws Exception {
		if(!NetworkUtils.getInstance().isNetworkEnable(activity)) {
			LogUtils.d(this, "網路沒通,下面不用做嘍");
			return ;
		}
		final long lastTime = PreferenceUtil.getLong("lastVersionCheckTimeLevel");
		final long currentTime = System.currentTimeMillis();
		final long timeDiff = currentTime - lastTime;
		if(timeDiff < 3600*1000) {
			LogUtils.d(this, "一小時內才檢查過,晚一點再檢查");
			return ;
		}else{
			PreferenceUtil.saveLong("lastVersionCheckTimeLevel", currentTime);
		}
		
		LogUtils.d(this, "開始做版本檢查");
		// The installed versionCode is read on the calling thread and compared with the server
		// reply parsed as an int.
		final int currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode; 
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The request and the dialog run on a new thread with its own Looper. That Looper
				// lets the AlertDialog be built off the main thread and keeps the thread alive
				// afterwards.
				Looper.prepare();
				
				String urlStr = "http://update.example/version";
				final String httpGetResponse = HttpUtils.getData(urlStr);
				if(httpGetResponse == null)
					return;
				
				// -1 marks an unusable reply. Any body that Integer.valueOf rejects, such as "1.2"
				// or digits followed by a newline, ends the check silently.
				int serverVersion = -1;
				try {
					serverVersion = Integer.valueOf(httpGetResponse);
				}catch(Exception ignorable) {
					LogUtils.d(this, "parse error:%1$s", ignorable);
				}
				if(serverVersion == -1)
					return;
				
				LogUtils.d("log", "currentVersion:%1$s serverVersion:%2$s", currentVersion,serverVersion);
				if(currentVersion < serverVersion){
					// The key is built per server version, so each newer version is prompted at
					// most once. The flag is set before the dialog appears, whatever the user
					// answers.
					String noAgainKey = String.format("version%1$sNoAgain", httpGetResponse);
					if(PreferenceUtil.getBoolean(noAgainKey)){
						return ;
					}else{
						PreferenceUtil.saveBoolean(noAgainKey);
						
						try {
							Thread.sleep(3000);
						} catch (InterruptedException ignorable) {
							
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(R.string.update_prompt);
						builder.setPositiveButton(R.string.update_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ralmeto.tosguide"));
								intent.setAction(Intent.ACTION_VIEW);
								activity.startActivity(intent);
								PreferenceUtil.saveBoolean(String.format("version%1$sNoAgain", httpGetResponse));
							}
						});
						builder.setNegativeButton(R.string.update_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						// The dialog is shown only while the activity is not finishing. The loop
						// that follows keeps this thread processing the dialog's events.
						if(!activity.isFinishing())
							builder.show();
						
						if(Looper.myQueue() != null){
							Looper.loop();
						}
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Requires network and a prior showLevel. It shows a fresh loading bar and reloads the image
	 * from the network; the Glide callbacks dismiss the bar.
	 */
	private void reloadHelpImgFlow(){
		NetworkUtils networkUtils = NetworkUtils.getInstance();
		if(!networkUtils.isNetworkEnable(activity)){
			Toast toast = Toast.makeText(activity, "請連接上網路,再重新載入成就", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		if(levelSummary == null)
			return;
		
		LoadingBar.init(activity);
		String waitMsg = activity.getString(R.string.text_loading);
		LoadingBar.instance.dialogShow(waitMsg);
		loadImgFromInternet(levelSummary);
	}
	
	/**
	 * `which` is the tapped row position, matching the order in which shareLevelFlow added the
	 * rows.
	 */
	private class OnShareClickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which){
			case SHARE_INDEX_DOWNLOAD:
				// The bitmap is written as a JPEG at quality 85, named by the current
				// milliseconds, in a folder under the external storage root. It is then registered
				// with MediaStore through its DATA path so that gallery apps list it.
				Bitmap shareImg = getShareBitmap();
				
				String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/神魔助手";
				File file = new File(dirPath);
				// mkdir creates only the last folder level and its result is not checked. A write
				// failure appears as an exception, which the catch turns into a failure toast.
				if(!file.exists())
					file.mkdir();

				String fileName = String.format("%1$s.jpg",System.currentTimeMillis());
				file  = new File(file, fileName);
				try
				{
					FileOutputStream outStream = new FileOutputStream(file);
					shareImg.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
					outStream.flush();
					outStream.close();

					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATE_TAKEN,
							System.currentTimeMillis());
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
					activity.getContentResolver()
							.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} catch (Exception e)
				{
					LogUtils.d(this, "存檔失敗:%1$s", e);
					Toast toast = Toast.makeText(activity, "存檔失敗", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				
				String ContentPrefix = "存檔成功 圖片存在:%1$s";
				Toast toast = Toast.makeText(activity, String.format(ContentPrefix,file.getAbsolutePath()), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			case SHARE_INDEX_LINE:
				// On a new thread with its own Looper: shows a loading bar, renders the bitmap,
				// inserts it into MediaStore, and passes the returned content URI as EXTRA_STREAM
				// to the chat app's chat-picker activity. NEW_TASK starts that activity in its own
				// task.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						LoadingBar.instance.dialogShow("處理圖片中...請稍候");
						
						Bitmap shareImg = getShareBitmap();
						
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setClassName(PACKAGENAME_LINE, "jp.naver.line.android.activity.selectchat.SelectChatActivity");
						share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						share.setType("image/jpeg");
						String store_path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), shareImg,"神魔助手",null);
						share.putExtra(Intent.EXTRA_STREAM, Uri.parse(store_path));
						activity.startActivity(share);
						
						if(Looper.myQueue() != null){
							Looper.loop();
						}
					}
				});
				thread.start();
				return;
			}//end switch
		}
		
		/**
		 * The bitmap's width comes from the scroll view and its height from the summary layout
		 * inside it, so it covers the full content rather than just the visible part. RGB_565
		 * stores no alpha. The logo is decoded with inSampleSize 2, which halves each side; for
		 * example, 400x100 decodes to 200x50.
		 */
		private Bitmap getShareBitmap(){
			View contentParent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
			NestedScrollView levelInfoView = (NestedScrollView) contentParent.findViewById(R.id.sv_info_scroll);
			RelativeLayout rlLevelInfoSummary = (RelativeLayout) levelInfoView.findViewById(R.id.rl_level_info_summary);
			rlLevelInfoSummary.getChildCount();
			LogUtils.d(this, "content view height:%1$s",rlLevelInfoSummary.getHeight());
			int realHeight = rlLevelInfoSummary.getHeight();
			LogUtils.d(this, "w/h:%1$s/%2$s",levelInfoView.getWidth(),realHeight);
			Bitmap screenFrame = Bitmap.createBitmap(levelInfoView.getWidth(), realHeight , Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(screenFrame);
			canvas.drawARGB(1, 93, 93, 93);
			levelInfoView.draw(canvas);
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;
			Bitmap wordImg = BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.landing_page_word),null,opts);	
			canvas.drawBitmap(wordImg, MathUtils.dp2px(5,activity), 0-wordImg.getHeight() - MathUtils.dp2px(10,activity), null);

			return screenFrame;
		}
	}
}
