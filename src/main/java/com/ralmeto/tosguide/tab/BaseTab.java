/*
 * Gives the tab pages shared tab-strip colours and the filter panel setup. initFilter has an
 * AdvFilterAnimListener load the slide animations and work out the panel's closed bottom margin,
 * copies that margin and the animations into this tab, then puts the panel in its closed place.
 * The button helpers only set or flip a view's selected state.
 */
package com.ralmeto.tosguide.tab;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.listener.AdvFilterAnimListener;
import com.ralmeto.tosguide.utils.DeviceUtils;

/**
 * Base of the tab pages: the tab strip colours and the filter panel (rl_filter) that slides up
 * from the bottom edge.
 */
public class BaseTab extends Fragment {
    public static final int TAB_INDICATOR_BG_COLOR = 0xFFE0E0E0;
    public static final int TAB_INDICATOR_COLOR = 0xFFFB8C00;

    /**
     * The panel's bottomMargin while closed; any other value means it is open.
     */
    protected int filterInitY;
    protected Animation popupShow;
    protected Animation popupHide;

    /**
     * Closes view's rl_filter panel and loads its slide animations. On phones the panel's rl_reset
     * and rl_order show only while it is open. isClock is not used.
     */
    protected void initFilter(int showAnimId, int hideAnimId, final View view, boolean isClock) {
        // Decided once per initFilter call; the listener uses it for the whole life of the panel.
        final boolean isTablet = new DeviceUtils(getActivity()).isTablet();
        AdvFilterAnimListener animListener = new AdvFilterAnimListener(getActivity()) {
            @Override
            public void initFilter(int showId, int hideId, View view) {
                super.initFilter(showId, hideId, view);
                // After the listener's own initFilter has worked out the closed margin, that value
                // is copied into this tab's field.
                BaseTab.this.filterInitY = filterInitY;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                if (!isTablet) {
                    // Any animation other than the show animation, popupHide included, counts as
                    // closing and hides the two buttons.
                    int visibility = animation.equals(getPopupShow()) ? View.VISIBLE : View.GONE;
                    view.findViewById(R.id.rl_reset).setVisibility(visibility);
                    view.findViewById(R.id.rl_order).setVisibility(visibility);
                }
            }
        };
        // Must run before the margin is applied below, since this call is what sets filterInitY.
        animListener.initFilter(showAnimId, hideAnimId, view);
        popupShow = animListener.getPopupShow();
        popupHide = animListener.getPopupHide();

        LinearLayout rl_filter = (LinearLayout) view.findViewById(R.id.rl_filter);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_filter.getLayoutParams();
        // Starts the panel closed whatever margin the layout file gave it.
        lp.bottomMargin = filterInitY;
        rl_filter.setLayoutParams(lp);
    }

    protected void filterBtnUIFlow(View v) {
        // Flips the selected state on each call, so two calls restore the original state.
        v.setSelected(!v.isSelected());
    }

    protected void setBtnSelect(View v, boolean selected) {
        v.setSelected(selected);
    }
}
