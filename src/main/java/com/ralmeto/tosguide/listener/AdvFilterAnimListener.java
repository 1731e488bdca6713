/*
 * Loads a show and a hide animation for the filter panel and, when either ends, moves the panel
 * found as R.id.rl_filter to that end position by setting its bottom margin. initFilter must run
 * first: it stores the root view, picks the two margins and attaches this listener to both
 * animations. The getters return null before it runs.
 */
package com.ralmeto.tosguide.listener;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.utils.DeviceUtils;
import com.ralmeto.tosguide.utils.MathUtils;

public class AdvFilterAnimListener implements Animation.AnimationListener {

    private final Activity activity;
    private Animation popupShow;
    private Animation popupHide;
    protected int filterShowY;
    protected int filterInitY;
    private View view;

    public AdvFilterAnimListener(Activity activity) {
        this.activity = activity;
    }

    public Animation getPopupShow() {
        return popupShow;
    }

    public Animation getPopupHide() {
        return popupHide;
    }

    public void initFilter(int showId,int hideId,View view) {
        this.view = view;
        DeviceUtils deviceUtils = new DeviceUtils(activity);
        // The hidden margin is -275 dp on phones and -225 dp on tablets; the shown margin is 5 dp
        // on both.
        filterInitY = -MathUtils.dp2px(275,activity);
        filterShowY = MathUtils.dp2px(5,activity);
        if (deviceUtils.isTablet()) {
            filterInitY = -MathUtils.dp2px(225,activity);
            filterShowY = MathUtils.dp2px(5,activity);
        }

        popupShow = AnimationUtils.loadAnimation(activity, showId);
        popupShow.setAnimationListener(this);

        popupHide = AnimationUtils.loadAnimation(activity, hideId);
        popupHide.setAnimationListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation.equals(popupShow)) {
        } else if (animation.equals(popupHide)) {
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // View animations only move what is drawn, so without these margin updates the panel would
        // return to its laid-out place when the animation ends; the cast requires the panel's
        // parent to be a RelativeLayout.
        if (animation.equals(popupShow)) {
            LinearLayout linearLayout = (LinearLayout) this.view.findViewById(R.id.rl_filter);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            params.bottomMargin = filterShowY;
            linearLayout.setLayoutParams(params);
        } else if (animation.equals(popupHide)) {
            LinearLayout linearLayout = (LinearLayout) this.view.findViewById(R.id.rl_filter);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            params.bottomMargin = filterInitY;
            linearLayout.setLayoutParams(params);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
