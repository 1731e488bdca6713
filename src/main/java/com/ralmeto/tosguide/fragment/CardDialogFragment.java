/*
 * Shows a dialog listing the cards passed in its arguments as a grid. The title is the first
 * card's series or, when a notice string is supplied, an update-notice title with the notice
 * rendered from HTML. onCreateView looks up the views, fills the list and wires the OK button,
 * which dismisses the dialog. Tapping a card logs an analytics event when there is no notice, then
 * posts the card number to MainActivity's handler.
 */
package com.ralmeto.tosguide.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmeto.tosguide.MainActivity;
import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.adapter.GuideRecyclerAdapter;
import com.ralmeto.tosguide.bean.Card;
import com.ralmeto.tosguide.manager.GridRecyclerLayoutManager;
import com.ralmeto.tosguide.utils.AnalyticsUtils;
import com.ralmeto.tosguide.utils.DeviceUtils;
import com.ralmeto.tosguide.utils.LogUtils;
import com.ralmeto.tosguide.utils.MathUtils;

import java.util.ArrayList;

public class CardDialogFragment extends DialogFragment implements View.OnClickListener, GuideRecyclerAdapter.OnRecyclerViewItemClickListener {


    private RecyclerView recyclerView;
    private GuideRecyclerAdapter adapter;
    private Button okBtn;
    private TextView titleView;
    private TextView noticeView;

    public CardDialogFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title bar is dropped here because a window feature has to be requested before the
        // dialog's content is set, which happens after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_card,container,false);
        // Order matters: setData and setEvent use the views that setView looks up.
        setView(view);
        setData();
        setEvent();
        return view;
    }

    /**
     * Works only after onCreateView has run, since the views it touches are looked up there; it
     * shows the plain-text message and swaps the title for the update-notice title.
     */
    public void settingNotice(String msg){
        noticeView.setText(msg);
        noticeView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.notice_update_title);
    }

    private void setView(View view){
        titleView = (TextView) view.findViewById(R.id.tv_category_title);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_card_list);
        noticeView = (TextView) view.findViewById(R.id.tv_notice);
        okBtn = (Button) view.findViewById(R.id.b_card_ok);
        // INVISIBLE rather than GONE, so the notice keeps its space in the layout while hidden.
        noticeView.setVisibility(View.INVISIBLE);
        FragmentActivity activity = getActivity();
        //平板顯示較多欄
        DeviceUtils deviceUtils = new DeviceUtils(activity);
        // Four columns on phones, eight when DeviceUtils reports a tablet.
        int span = 4;
        if(deviceUtils.isTablet()){
            span = 8;
        }
        GridRecyclerLayoutManager layoutManager = new GridRecyclerLayoutManager(activity,span);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setData(){
        // The arguments must be set, with the card list under "cards" and an optional notice
        // string under "notice".
        ArrayList<Card> cards = getArguments().getParcelableArrayList("cards");
        adapter = new GuideRecyclerAdapter(getActivity(),false);
        adapter.setData(cards);
        adapter.setOnItemClickListener(this);
        MyPaddingDecoration decoration = new MyPaddingDecoration(getActivity());
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        // Only the first card's series is read for the title; with a null or empty list the title
        // and notice stay untouched.
        if (cards != null && !cards.isEmpty() && cards.size() != 0) {
            String series = cards.get(0).getSeries();
            titleView.setText(series);
            String notice = getArguments().getString("notice");
            if (notice == null || notice.length() == 0) {//沒有公告
                noticeView.setVisibility(View.INVISIBLE);
            }else{
                Spanned spanned = Html.fromHtml(notice);
                // On Android N and later the notice is parsed again in compact mode, replacing the
                // result of the one-argument call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(notice,Html.FROM_HTML_MODE_COMPACT);
                }
                noticeView.setText(spanned);
                noticeView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.notice_update_title);
            }
        }
    }

    private void setEvent(){
        okBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.b_card_ok:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Two separate try blocks keep a failed analytics call from stopping the card message; the
     * event is logged only when no notice was passed, with a label such as "123-Name" for card
     * number 123.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            String notice = getArguments().getString("notice");
            if (notice == null || notice.length() == 0) {//沒有公告才記錄
                Card card = adapter.getData().get(position);
                AnalyticsUtils.trackEvent("系列", card.getSeries(), String.format("%1$s-%2$s", String.valueOf(card.getNumber()), card.getName()), 1);
            }
        } catch(Exception e) {
            LogUtils.d(this, "GA記錄分類error:%1$s", e);
        }

        try {
            int cardNo = adapter.getData().get(position).getNumber();

            MainActivity mainActivity = (MainActivity) getActivity();
            Handler handler = mainActivity.getHandler();
            Bundle data = new Bundle();
            data.putInt("iconNum", cardNo);
            Message message = handler.obtainMessage();
            // The card number goes under "iconNum" with what set to 1; the cast assumes the host
            // is MainActivity, and any failure is only logged.
            message.what = 1;
            message.setData(data);
            handler.sendMessage(message);
        } catch(Exception e) {
            LogUtils.d(this, "dialog show card error:%1$s", e);
        }
    }

    /**
     * Gives each grid cell 5 dp of space on its left, top and right; the bottom offset stays as
     * the superclass set it.
     */
    public class MyPaddingDecoration extends RecyclerView.ItemDecoration {

        private int divider;

        public MyPaddingDecoration(Context context) {
            super();
            divider = MathUtils.dp2px(5, context);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = divider;
            outRect.top = divider;
            outRect.right = divider;
        }
    }
}
