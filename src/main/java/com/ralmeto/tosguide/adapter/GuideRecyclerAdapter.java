/*
 * Binds a list of Cards to a RecyclerView grid and reports taps through one listener. Each item
 * view is created with this adapter as its click handler; binding writes the item's position into
 * the view's tag, which onClick reads back and hands to the listener. The number label is shown or
 * hidden for every item alike, by the flag given at construction.
 */
package com.ralmeto.tosguide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.bean.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of card icons: the guide page and the series dialog.
 */
public class GuideRecyclerAdapter extends RecyclerView.Adapter<GuideRecyclerAdapter.ViewHolder> implements View.OnClickListener {

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    private final LayoutInflater inflater;
    private final boolean isShowNumber;
    private List<Card> data;
    /**
     * Null until set; taps before that are ignored.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * isShowNumber puts each card's number under its icon.
     */
    public GuideRecyclerAdapter(Context context, boolean isShowNumber) {
        this.inflater = LayoutInflater.from(context);
        this.isShowNumber = isShowNumber;
    }

    /**
     * Keeps its own copy: CardDBHelper refills the lists it returns on the next query.
     */
    public void setData(List<Card> data) {
        this.data = data == null ? null : new ArrayList<Card>(data);
    }

    public List<Card> getData() {
        return data;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.guide_item, parent, false);
        // One shared handler for all item views; which item was tapped comes from the tag, not
        // from the handler.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Set on every bind because holders are reused for other positions; onClick relies on it,
        // so a view must be bound before it can report a tap.
        holder.itemView.setTag(position);
        Card card = data.get(position);
        holder.icon.setImageResource(card.getIconId());
        holder.number.setText(String.valueOf(card.getNumber()));
        // The number text is still filled when hidden, so the flag alone decides what shows.
        holder.number.setVisibility(isShowNumber ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // The tag holds the position as of the last bind, so an item moved since then reports
            // that earlier position.
            mOnItemClickListener.onItemClick(view, (Integer) view.getTag());
        }
    }

    /**
     * Holds the icon and number views so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView number;

        public ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_guide_icon);
            number = (TextView) view.findViewById(R.id.tv_guide_num);
        }
    }
}
