/*
 * Every field is a plain public static that any code can write. The string fields start as "" so
 * readers get an empty string rather than null before they are filled, and the ints start at 0.
 */
package com.zallefen.jokes.util;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

/**
 * Shared values: device info that DevInfo caches, the user's stored settings that
 * DRUtil.initParam copies in, and screen state. Empty until filled.
 */
public class DRConst {
    public static String applicationKey = "";
    public static String appuserid = "";
    public static String version = "";
    public static String nick = "";
    public static String phone = "";
    public static int level;
    public static int account;

    public static String IMEI = "";
    public static String SN = "";
    public static String ANDROID_ID = "";
    public static String LOCAL_MAC = "";
    public static String BMAC = "";
    public static String SCREEN = "";
    public static String DISK_TOTALSIZE = "";
    public static String SYS_POWER_TIME = "";
    public static String SENSOR_LIST = "";
    public static String FRONT_CAMERA = "";
    public static String BACK_CAMERA = "";
    public static String GPU_MODEL = "";
    public static String IMEI_KEYPAIR = "";
    public static String SN_KEYPAIR = "";
    public static String EMULATOR = "";
    public static String PACKAGE = "";
    public static String CHANNEL = "";

    /**
     * Both stay 0 until some code sets them.
     */
    public static int SCREEN_WIDTH;
    public static float SCREEN_DPI;

    /**
     * Parsed once, when the class loads.
     */
    public static final int UNSELECT_TEXT_COLOR = Color.parseColor("#757575");
    /**
     * A shared Handler for posting work to the UI thread from anywhere.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when a vote or comment changed the shown item.
     */
    public static boolean ischange = false;
    public static int list_item_pos;
}
