/*
 * Feeds a GridView with one cell per Craft, each showing the craft's icon and name; the list comes
 * in through setData and the grid reads it through getCount and getView.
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
import com.ralmeto.tosguide.bean.Craft;
import com.ralmeto.tosguide.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Craft icons with their names for the craft page's GridView.
 */
public class CraftAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<Craft> data;

    public CraftAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps its own copy: DBHelper.queryCraft refills the list it returns on the next query.
     */
    public void setData(ArrayList<Craft> data) {
        // A null list is kept as null, which getCount reports as zero cells.
        this.data = data == null ? null : new ArrayList<Craft>(data);
    }

    public List<Craft> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Like getView, assumes data is set and the position lies within it; the grid asks only
        // for positions below getCount.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids follow the current order rather than the
        // craft.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused and both its fields overwritten, so no old content survives.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.craft_item, parent, false);
        // The icon resource name is the file name without ".jpg", for example "x.jpg" gives "x".
        Craft craft = data.get(position);
        ((ImageView) view.findViewById(R.id.iv_craft_icon)).setImageResource(CommonUtils.name2ResId(craft.getIconName().replace(".jpg", "")));
        ((TextView) view.findViewById(R.id.tv_craft_name)).setText(craft.getName());
        return view;
    }
}
