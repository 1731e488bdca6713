/*
 * Hosts the tab pages and the ad banner, and routes the pages' requests through a main-thread
 * Handler that opens a card screen, shows a craft dialog or toggles the banner. onCreate sets up
 * the banner, adds the tab page only on a fresh start, creates the permission manager and then
 * handles an intent asking for the floating level-events widget. That widget's service starts at
 * once if the overlay permission is already granted, otherwise once the permission screen returns
 * with it granted.
 */
package com.ralmeto.tosguide;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralmeto.tosguide.bean.Card;
import com.ralmeto.tosguide.bean.Craft;
import com.ralmeto.tosguide.db.CardDBHelper;
import com.ralmeto.tosguide.db.DBHelper;
import com.ralmeto.tosguide.manager.AdManager;
import com.ralmeto.tosguide.manager.CardContentManager;
import com.ralmeto.tosguide.manager.MyPermissionManager;
import com.ralmeto.tosguide.service.FloatingWidgetService;
import com.ralmeto.tosguide.tab.TabTos;
import com.ralmeto.tosguide.utils.CommonUtils;

/**
 * The main screen: the tab pages (TabTos) above an ad banner. Its handler takes the requests of
 * the pages: 1 open a card ("iconNum"), 21 show a craft ("craft_iconNum"), 29 show and 30 hide the
 * banner.
 */
public class MainActivity extends FragmentActivity {

    private MyPermissionManager permissionManager;
    private View adLayout;

    /**
     * Bound to the main looper, so messages posted from any thread are handled on the UI thread,
     * where views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showCard(msg.getData().getInt("iconNum"));
                    break;
                case 21:
                    showCraft(msg.getData().getInt("craft_iconNum"));
                    break;
                // Showing checks the removal flags again, so once ads are removed the banner stays
                // hidden; hiding needs no check.
                case 29:
                    if (!AdManager.isAdRemoved()) {
                        adLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 30:
                    adLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // settingAd runs here so adLayout is set before the handler can take 29 or 30, both of
        // which use it.
        setContentView(R.layout.activity_main);
        settingAd();
        // On a recreate the fragment manager restores TabTos itself; replacing it again would
        // throw away the restored page and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_tab, new TabTos()).commit();
        }
        // Must exist before openLevelEvent, which asks it about the overlay permission.
        permissionManager = new MyPermissionManager(this);
        permissionManager.checkMyPermission();
        // Skipped on a recreate so the same launch intent does not start the widget a second time.
        if (savedInstanceState == null) {
            openLevelEvent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent, which is then handled like the launch
        // intent.
        setIntent(intent);
        openLevelEvent(intent);
    }

    /**
     * The level notices open the floating level-events widget, which needs the overlay permission.
     */
    private void openLevelEvent(Intent intent) {
        // Intents without the flag, ordinary launches included, do nothing here.
        if (!intent.getBooleanExtra("openLevelEvent", false)) {
            return;
        }
        if (permissionManager.haveAlertWindowPermission()) {
            startService(new Intent(this, FloatingWidgetService.class));
        } else {
            // Sends the user to grant the permission; onActivityResult starts the service when
            // they come back with it.
            permissionManager.checkDrawOverlays();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The service starts only if the permission is granted on return; a refusal leaves it
        // stopped, with no retry here.
        if (requestCode == MyPermissionManager.REQUEST_CODE_ALERT_WINDOWS
                && permissionManager.haveAlertWindowPermission()) {
            startService(new Intent(this, FloatingWidgetService.class));
        }
    }

    private void settingAd() {
        adLayout = findViewById(R.id.fl_main_ad);
        // With ads removed no AdView is created at all, so there is nothing for message 29 to
        // reveal.
        if (AdManager.isAdRemoved()) {
            adLayout.setVisibility(View.GONE);
            return;
        }
        // The AdView is placed in the fl_main_ad container and its request is sent at once.
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.ad_id_main_banner));
        ((ViewGroup) adLayout).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    private void showCard(int iconNum) {
        // An unknown number gives no card, and then nothing opens.
        Card card = CardDBHelper.getInstance(this).queryCardByNum(iconNum);
        if (card == null) {
            return;
        }
        Intent intent = new Intent(this, CardActivity.class);
        // The whole Card travels as an extra, its Sublimation parceled with it.
        intent.putExtra(CardContentManager.BUNDLE_KEY_CARD, card);
        startActivity(intent);
    }

    /**
     * A craft's details, each field on its line.
     */
    private void showCraft(int craftNum) {
        Craft craft = DBHelper.getInstance(this).queryCraftByNum(craftNum);
        if (craft == null) {
            return;
        }
        // The arguments fill R.string.craft_detail in this order, so its placeholders must match.
        // Craft type, property limit and ethnicity limit are indexes into their string arrays and
        // must lie within them; a craft type of 2, for example, shows the third entry of
        // craft_types.
        String message = getString(R.string.craft_detail, craft.getIconNumber(), craft.getStarCount(),
                getResources().getStringArray(R.array.craft_types)[craft.getCraftType()],
                getResources().getStringArray(R.array.craft_property_limits)[craft.getPropertyLimit()],
                getResources().getStringArray(R.array.craft_ethnicity_limits)[craft.getEthnicityLimit()],
                craft.getEnergyCondition(), craft.getActCondition(), craft.getSkillDesc(), craft.getSource());
        // The icon resource is looked up by the icon file name without ".jpg", so "x.jpg" becomes
        // "x"; the OK button only dismisses.
        new AlertDialog.Builder(this)
                .setIcon(CommonUtils.name2ResId(craft.getIconName().replace(".jpg", "")))
                .setTitle(craft.getName())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
