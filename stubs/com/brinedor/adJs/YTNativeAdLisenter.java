// Stand-in for the ad library's native ad load listener interface.
package com.brinedor.adJs;

import com.brinedor.ads.FotoNativeInfo;

public interface YTNativeAdLisenter {

    void OnYTAdLoad(FotoNativeInfo nativeInfo);

    void OnYTAdClicked();

    void OnYTAdFailed();
}
