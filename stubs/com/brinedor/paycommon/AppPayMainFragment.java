// Stand-in for the billing library's purchase page (the list of products with their prices). No
// store is reachable: the page offers nothing to buy; a tap on it closes it through the callback.
package com.brinedor.paycommon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.paymodel.AppPayGroup;

import java.util.ArrayList;

import unnamed.PayCallback;

public class AppPayMainFragment extends Fragment {

    private PayCallback payCallback;

    public static AppPayMainFragment newInstance(ArrayList<AppPayGroup> groups, AppPayGroup selectedGroup, PayCallback callback) {
        AppPayMainFragment fragment = new AppPayMainFragment();
        fragment.payCallback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView pageView = new TextView(getActivity());
        pageView.setGravity(Gravity.CENTER);
        pageView.setText("Purchases are not available");
        pageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payCallback != null) {
                    payCallback.onPayClosed();
                }
            }
        });
        return pageView;
    }
}
