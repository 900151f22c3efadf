// Stand-in for the billing library's product-group kinds.
package com.brinedor.paymodel;

public enum AppPayType {
    AD,
    ALLBUY,
    VIDEOSTICKER
}
