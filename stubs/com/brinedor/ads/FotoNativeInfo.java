// Stand-in for the ad library's native ad data record. Never filled: no ad loads.
package com.brinedor.ads;

public class FotoNativeInfo {
}
