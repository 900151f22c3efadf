// Stand-in for the billing library's product group (one purchasable SKU and what it unlocks).
package com.brinedor.paymodel;

import java.util.ArrayList;

public class AppPayGroup {

    public String skuId;
    public AppPayType filterType;
    public String flurryContent;
    public String dialogimage;
    /** Ids of the resources the group unlocks. */
    public ArrayList<String> relativeIds = new ArrayList<String>();

    public AppPayGroup() {
    }
}
