// Stand-in for the ad library's native-ad variant factory interface: only the nested enums the app reads.
package com.brinedor.fotovariant.abstractor;

public interface IVariantFactory {

    enum NativeAdType {
        FACEBOOK
    }

    enum NativeStyle {
        LAUNCH_STYLE
    }
}
