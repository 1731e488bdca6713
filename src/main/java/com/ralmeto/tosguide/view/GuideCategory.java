/*
 * Fills the series list from CardDBHelper.getCategories and answers taps on it. The tapped series
 * name is queried with getCardByCategory, and the cards travel to a new CardDialogFragment as a
 * parcelable list under "cards". setting must be called once the page view is inflated, since it
 * looks up the list view and installs this object as its click listener.
 */
package com.ralmeto.tosguide.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralmeto.tosguide.MainActivity;
import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.bean.Card;
import com.ralmeto.tosguide.db.CardDBHelper;
import com.ralmeto.tosguide.fragment.CardDialogFragment;

import java.util.ArrayList;

/**
 * The series page: a list of the card series; tapping one shows its cards in CardDialogFragment.
 */
public class GuideCategory implements AdapterView.OnItemClickListener {

    private final MainActivity activity;
    private final View categoryView;

    public GuideCategory(MainActivity activity, View categoryView) {
        this.activity = activity;
        this.categoryView = categoryView;
    }

    public void setting() {
        ListView lv_category = (ListView) categoryView.findViewById(R.id.lv_category);
        ArrayList<String> categories = CardDBHelper.getInstance(activity).getCategories();
        lv_category.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, categories));
        lv_category.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds the category strings, so the tapped item is the series name itself.
        String series = (String) parent.getItemAtPosition(position);
        // The copy gives the ArrayList type that putParcelableArrayList requires, whatever list
        // type the query returns.
        ArrayList<Card> cards = new ArrayList<Card>(CardDBHelper.getInstance(activity).getCardByCategory(series));
        Bundle args = new Bundle();
        args.putParcelableArrayList("cards", cards);
        CardDialogFragment dialog = new CardDialogFragment();
        dialog.setArguments(args);
        // The dialog is added to the activity's fragment manager under the tag "category".
        dialog.show(activity.getSupportFragmentManager(), "category");
    }
}
