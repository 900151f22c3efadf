/*
 * Keeps its own copy of the function list and builds or recycles one row view per item.
 * setDatalist replaces the copy and redraws the list. Each getView binds the row to its item and
 * installs a click listener that reads the adapter's listener at tap time, so a listener set later
 * still receives taps.
 */
package com.brinedor.recommendapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brinedor.recommendapp.view.RecommendRootListItemView;

import java.util.ArrayList;
import java.util.List;

import unnamed.RootFuncListener;

/**
 * Adapter of the home screen's recommend list: one RecommendRootListItemView per function
 * shortcut; a tap on a row goes to the listener.
 */
public class RootFuncAdapter extends BaseAdapter {

    /**
     * This is the adapter's own list, so later changes to the list given to setDatalist do not
     * show until setDatalist is called again.
     */
    private final ArrayList<RecommendFuncInfo> datalist = new ArrayList<>();
    private RootFuncListener listener;

    public RootFuncAdapter() {
    }

    public void setListener(RootFuncListener listener) {
        this.listener = listener;
    }

    public void setDatalist(List<RecommendFuncInfo> items) {
        datalist.clear();
        if (items != null) {
            datalist.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendRootListItemView itemView;
        // instanceof rather than a null check, so a recycled view of any other type is ignored and
        // a new row is built.
        if (convertView instanceof RecommendRootListItemView) {
            itemView = (RecommendRootListItemView) convertView;
        } else {
            itemView = new RecommendRootListItemView(parent.getContext());
        }
        final RecommendFuncInfo funcInfo = datalist.get(position);
        itemView.setFuncInfo(funcInfo);
        // A new listener on each bind replaces the old one, so a recycled row reports the item it
        // now shows, not its previous one.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFuncClicked(funcInfo);
                }
            }
        });
        return itemView;
    }
}
