// Stand-in for the billing library's purchase helper. No store is reachable: a purchase
// attempt ends at once with nothing bought, and no activity result is a billing result.
package com.brinedor.paycommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brinedor.paymodel.AppPayGroup;

import java.util.ArrayList;

public class AppPayFurtherHelpr {

    public AppPayFurtherHelpr(Context context, ArrayList<AppPayGroup> groups) {
    }

    public void purchase(Activity activity, String skuId) {
        // Nothing is bought.
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
