/*
 * Holds process-wide state as public static fields that any class can read and write: theme
 * strings, references to the application and main activity, screen size, download and live-session
 * values, and flags that coordinate screens. The values live only as long as the process; nothing
 * here stores them.
 */
package com.jalnorio.webkit.baselib.constant;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.view.LayoutInflater;

import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.baselib.fragment.BaseFragment;

public class BaseConstants {
    /**
     * A compile-time constant, so any branch on it is fixed when the app is built.
     */
    public static final boolean WEBVIEW_DEBUG = false;
    public static boolean IS_Start;
    public static boolean isFirstBoot;
    public static final String LOGIN_COOKIE = "cookie";
    public static final String MODULE_METHOD = "module_method_broadcast";


    //for theme
    public static String THEMECOLOR_STRING = "";
    public static String THEMECOLOR_STRING_Default = "#45c01a";
    public static String APPCODE_STRING = "";
    public static String STATUSBAR_STYLE_STRING = "1";
    public static String NAVBARTINTCOLOR_STRING = "";
    public static String NAVATTRIBUTE_COLOR_STRING = "";


    //for packageInfo
    public static String LoginId = "";
    public static String learnspaceAddress = "";
    public static String packageName;
    public static Application mContext;

    public static String DOWNURL = "http://software.example/cms//APICloudAndroid/index.htm";
    public static LayoutInflater INFLATER = null;

    //for video listener
    public static Activity mainActivity;
    public static boolean isBackgroundPlay = false;
    public static boolean is = false;

    //for player controller
    public static String CurrentRootScreenName = "";
    public static boolean audioFragmentIsHidden = true;

    public static boolean ThreeVideoIsShow = false;
    public static int ThreeVideo_UpFragment_Number = 0;

    //for api callback
    public static BaseFragment currentScreen;
    public static boolean Animation = true;
    public static String role = "1";

    public static FragmentManager fragmentManager;
    public static boolean isZHKT = false;
    public static boolean isZHKS = false;

    public static boolean isDownloadScreen = false;
    public static boolean isUserClick = false;

    public static int width = 0;
    public static int height = 0;

    public static DownloadTask downloadTask;

    public static String liveCount;
    public static String liveStartTime;
    public static long currentTime;
    public static long liveStartTimeMills;
    /**
     * CameraView.onPreview converts a frame only while this is false and then sets it back to
     * true, so setting it false asks for exactly one captured frame.
     */
    public static boolean mSchedule = true;
    public static boolean isStop = false;
    public static boolean isPause = false;
    public static boolean isHorizontalScreen = false;
    public static final String REFRESH_WEB_BROADCAST = "refresh_web_broadcast";
}
