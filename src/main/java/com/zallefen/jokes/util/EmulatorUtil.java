/*
 * Each check stands alone and the callers combine the results. Checks 1, 2, 3 and 7 read only
 * files and Build fields. Checks 4, 5 and 6 call TelephonyManager methods that need the
 * phone-state permission and throw SecurityException without it.
 */
package com.zallefen.jokes.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Eight signs of an emulator; each check is true when its sign is found.
 */
public class EmulatorUtil {
    private static final String[] PIPES = {"/dev/socket/qemud", "/dev/qemu_pipe"};
    private static final String[] FILES = {"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace",
            "/system/bin/qemu-props"};

    public static boolean checkPipes1() {
        return anyExists(PIPES);
    }

    public static boolean checkQEmuDriverFile2() {
        File drivers = new File("/proc/tty/drivers");
        // A file that can't be read counts as no sign found.
        if (drivers.canRead()) {
            try (FileInputStream in = new FileInputStream(drivers)) {
                // Only the first read, at most 1024 bytes, is searched, so a match beyond it is
                // missed.
                byte[] data = new byte[1024];
                int len = in.read(data);
                return len > 0 && new String(data, 0, len).contains("goldfish");
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    public static boolean checkEmulatorFiles3() {
        return anyExists(FILES);
    }

    public static boolean checkPhoneNumber4(Context context) {
        String number = DevInfo.getTm(context).getLine1Number();
        // A null number counts as no sign found.
        return number != null && number.startsWith("155552155");
    }

    public static boolean checkDeviceIDS5(Context context) {
        // The literal is on the left, so a null id gives false rather than throwing.
        return "000000000000000".equals(DevInfo.getTm(context).getDeviceId());
    }

    public static boolean checkImsiIDS6(Context context) {
        return "310260000000000".equals(DevInfo.getTm(context).getSubscriberId());
    }

    public static boolean checkEmulatorBuild7() {
        // Any one of the four properties matching counts; contains is case-sensitive.
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.MODEL.contains("sdk");
    }

    public static boolean checkOperatorNameAndroid8(Context context) {
        // The comparison ignores case.
        return "android".equalsIgnoreCase(DevInfo.getTm(context).getNetworkOperatorName());
    }

    private static boolean anyExists(String[] paths) {
        for (String path : paths) {
            // Stops at the first path that exists; a path that can't be checked counts as absent.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
