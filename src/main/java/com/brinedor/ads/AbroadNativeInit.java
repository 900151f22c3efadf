/*
 * Starts the app's advertising SDKs at launch. A shared bootstrap always runs first. Then either
 * third-party SDKs are set up from a loaded JSON config, or, when device rules disable third-party
 * SDKs, all are reported as off. The config is read key by key into per-network enable flags,
 * matching ...RB flags and init ids, each defaulting to false or empty. The static init flags are
 * what is finally passed to AdRemovalChecker.applySdkInitStates.
 */
package com.brinedor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brinedor.ad.StaticFlurryEvent;
import com.brinedor.appInfo.FDeviceInfos;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AbsNativeInit;
import unnamed.AdRemovalChecker;
import unnamed.AppLauncher;
import unnamed.DebugLog;
import unnamed.SdkBootstrap;

public class AbroadNativeInit extends AbsNativeInit {

    /**
     * Process-wide flags, all false at class load. init3rdSdk passes eight of them to
     * applySdkInitStates.
     */
    public static boolean isBaiduInit = false;
    public static boolean isMobvistaInit = false;
    public static boolean isMVCommonInit = false;
    public static boolean isMopubInit = false;
    public static boolean isAltamobInit = false;
    public static boolean isSoloInit = false;
    public static boolean isExtraInit = false;
    public static boolean isCloudMobiInit = false;
    public static boolean isDuCallerInit = false;
    public static boolean isMobPowerInit = false;

    @Override
    public void initSDK(Context context, ArrayList<Class<? extends Activity>> list) {
        // Bootstrap failures are caught on their own so the third-party decision below still runs.
        try {
            SdkBootstrap.init(context);
        } catch (Throwable t) {
            DebugLog.logThrowable(t);
        }

        if (!FDeviceInfos.shouldDisableThirdPartySdk()) {
            init3rdSdk(context);
        } else {
            stop3rdSdk(context);
        }
    }

    /**
     * Reports false for all eight SDK slots, the same slots init3rdSdk fills from the static
     * flags.
     */
    private static void stop3rdSdk(Context context) {
        AdRemovalChecker.applySdkInitStates(context,false,false,false,false,false,false,false,false);
    }

    private static void init3rdSdk(Context context) {
        try {
            // When this returns null, the method returns below without calling onInitConfigLoaded
            // or applySdkInitStates.
            JSONObject tJsonObject = AdRemovalChecker.loadInitConfig(context);
            String strPackage = context.getPackageName();

            if (strPackage.equalsIgnoreCase(AppLauncher.APP_PACKAGE_1) ||
                    strPackage.equalsIgnoreCase(AppLauncher.APP_PACKAGE_2) ||
                    strPackage.equalsIgnoreCase(AppLauncher.APP_PACKAGE_3) ||
                    strPackage.equalsIgnoreCase(AppLauncher.APP_PACKAGE_4) ||
                    strPackage.equalsIgnoreCase(AppLauncher.APP_PACKAGE_5) ||
                    strPackage.equalsIgnoreCase(AppLauncher.APP_PACKAGE_6) ||
                    strPackage.equalsIgnoreCase(AppLauncher.APP_PACKAGE_7) ||
                    strPackage.equalsIgnoreCase(AppLauncher.APP_PACKAGE_8)
                    ) {


            } else if (strPackage.equalsIgnoreCase(AppLauncher.NEW_LAUNCH_APP_PACKAGE)) {

            }

            if (tJsonObject == null) {
                return;
            }
            // Reached only when a config was loaded, and before any of its keys are parsed.
            AdRemovalChecker.onInitConfigLoaded();

            DebugLog.log("init3rdsdk", tJsonObject.toString());


            boolean bAtb = false;
            boolean bAtbRB = false;
            // Every key is optional and guarded by has(), so a missing key keeps its default. A
            // present key of the wrong type makes getBoolean or getString throw into the catch
            // below.
            if (tJsonObject.has("bAtb")) {
                bAtb = tJsonObject.getBoolean("bAtb");
            }
            if (tJsonObject.has("bAtbRB")) {
                bAtbRB = tJsonObject.getBoolean("bAtbRB");
            }

            boolean bCloudMobi = false;
            boolean bCloudMobiRB = false;
            if (tJsonObject.has("bYm")) {
                bCloudMobi = tJsonObject.getBoolean("bYm");
            }
            if (tJsonObject.has("bYmRB")) {
                bCloudMobiRB = tJsonObject.getBoolean("bYmRB");
            }
            String strCloudMobiId = "";
            if (tJsonObject.has("ymInitId")) {
                strCloudMobiId = tJsonObject.getString("ymInitId");
            }

            boolean bMobvista = false;
            boolean bMobvistaRB = false;
            if (tJsonObject.has("bMv")) {
                bMobvista = tJsonObject.getBoolean("bMv");
            }
            String strMobVistaId = "";
            if (tJsonObject.has("mvInitId")) {
                strMobVistaId = tJsonObject.getString("mvInitId");
            }
            if (tJsonObject.has("bMvRB")) {
                bMobvistaRB = tJsonObject.getBoolean("bMvRB");
            }

            boolean bBaidu = false;
            boolean bBaiduRB = false;
            if (tJsonObject.has("bBd")) {
                bBaidu = tJsonObject.getBoolean("bBd");
            }
            if (tJsonObject.has("bBdRB")) {
                bBaiduRB = tJsonObject.getBoolean("bBdRB");
            }

            boolean bMVCommon = false;
            boolean bMVCommonRB = false;
            if (tJsonObject.has("bMvc")) {
                bMVCommon = tJsonObject.getBoolean("bMvc");
            }
            if (tJsonObject.has("bMvcRB")) {
                bMVCommonRB = tJsonObject.getBoolean("bMvcRB");
            }

            boolean bMopub = false;
            boolean bMopubRB = false;
            if (tJsonObject.has("bMopub")) {
                bMopub = tJsonObject.getBoolean("bMopub");
            }
            if (tJsonObject.has("bMopubRB")) {
                bMopubRB = tJsonObject.getBoolean("bMopubRB");
            }


            boolean bSolo = false;
            boolean bSoloRB = false;
            if (tJsonObject.has("bSolo")) {
                bSolo = tJsonObject.getBoolean("bSolo");
            }
            if (tJsonObject.has("bSoloRB")) {
                bSoloRB = tJsonObject.getBoolean("bSoloRB");
            }
            String strSoloInitId = "";
            if (tJsonObject.has("soloInitId")) {
                strSoloInitId = tJsonObject.getString("soloInitId");
            }
            if (!TextUtils.isEmpty(strSoloInitId)) {
            }


            //duads
            boolean bDuCaller = false;
            boolean bDuCallerRB = false;
            if (tJsonObject.has("bDuCaller")) {
                bDuCaller = tJsonObject.getBoolean("bDuCaller");
            }
            if (tJsonObject.has("bDuCallerRB")) {
                bDuCallerRB = tJsonObject.getBoolean("bDuCallerRB");
            }

            // Reports the static init flags in the same eight-slot order stop3rdSdk uses.
            AdRemovalChecker.applySdkInitStates(context,isAltamobInit, isCloudMobiInit, isBaiduInit, isMobvistaInit, isMVCommonInit, isMopubInit, isSoloInit, isMobPowerInit);

        } catch (Throwable t) {

            // Any throwable ends parsing and is logged as an event with its message;
            // applySdkInitStates is then skipped.
            StaticFlurryEvent.logFabricEvent("testhaha_ani_3dk","err",t.getLocalizedMessage());
        }
    }


    /**
     * Returns false for every request, so no activity result is handled here.
     */
    @Override
    public boolean HandleResult(int requestCode, int resultCode, Intent data, Activity callingActivity) {
        return false;
    }
}
