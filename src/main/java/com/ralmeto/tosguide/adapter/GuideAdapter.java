/*
 * Feeds a GridView with one cell per Card showing its icon and number; setData replaces the list
 * and getView builds each cell from it.
 */
package com.ralmeto.tosguide.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.bean.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Card icons with their numbers for a GridView: the team page's card picker.
 */
public class GuideAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<Card> data;

    public GuideAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps its own copy: CardDBHelper refills the lists it returns on the next query.
     */
    public void setData(List<Card> data) {
        // Null is kept as null and counted as zero cells.
        this.data = data == null ? null : new ArrayList<Card>(data);
    }

    public List<Card> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes setData has been given a list and the position is below getCount.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.guide_item, parent, false);
        // The icon comes straight from the card's resource id, and the number is shown as decimal
        // text.
        Card card = data.get(position);
        ((ImageView) view.findViewById(R.id.iv_guide_icon)).setImageResource(card.getIconId());
        ((TextView) view.findViewById(R.id.tv_guide_num)).setText(String.valueOf(card.getNumber()));
        return view;
    }
}
