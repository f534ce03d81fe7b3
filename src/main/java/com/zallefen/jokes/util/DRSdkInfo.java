/*
 * Builds the identifying values sent to the remote APIs: a device checksum from hardware facts, an
 * app id and a user id unpacked from the configured application key, and a query string combining
 * them with device info. decode() reads the 16-hex-digit key as eight bytes, moves them to new
 * positions through a fixed index table, and packs them into a 64-bit value. The low and high 32
 * bits of that value become the app id and the user id.
 */
package com.zallefen.jokes.util;

import android.content.Context;
import android.text.TextUtils;

import com.base.library.util.EncodeUtils;

public class DRSdkInfo {
    /**
     * 系统信息接口
     */
    public static String url_dianru = "http://one.jokes-api.example/mobile/";
    public static String url_duanzi = "http://www.duanzi-api.example/mapiajax/";

    /**
     * 根据设备信息生成设备ID的校验值
     */
    public static String getDID(Context context) {
        // The hardware values and a constant suffix are joined in a fixed order before
        // CheckSumDID; changing the order or the suffix changes every device's ID.
        StringBuffer sb = new StringBuffer();
        sb.append(DevInfo.getCpuName());
        sb.append(DevInfo.getRomTotalSize(context));
        sb.append(DevInfo.getTotalMemory());
        sb.append("BHALALAPEFFAFABOAPBGFBBOBBBLANBGBABLFBBLBGBOBBANAKFBBMBABC");
        String DID = CheckSumDID.checkSum(sb.toString());

        return DID;
    }

    /**
     * Produces "sid=7&appid=<app id>&uid=<user id>&appuserid=<value>" with no trailing "&";
     * getQueryString appends DevInfo's string right after it.
     */
    public static String queryString() {
        StringBuffer sb = new StringBuffer();
        sb.append("sid=");
        sb.append(7);
        sb.append("&");
        sb.append("appid=");
        sb.append(getAppId());
        sb.append("&");
        sb.append("uid=");
        sb.append(getUserId());
        sb.append("&");
        sb.append("appuserid=");
        sb.append(DRConst.appuserid);

        String param = sb.toString();
        return param;
    }

    public static String applicationKey() {
        return DRConst.applicationKey;
    }

    public static String getAppId() {
        // Keeps the low 32 bits as an unsigned number, so the string is never negative.
        long appId = decode() & 0xFFFFFFFFL;
        return String.valueOf(appId);
    }

    public static String getOpenudid(Context context) {
        String openudid = EncodeUtils.encode(DevInfo.getIdfa(context));
        if (TextUtils.isEmpty(openudid))
            return "";
        return openudid;
    }


    public static String getUserId() {
        // The high 32 bits are shifted down and masked, so the result is also unsigned.
        long userId = (decode() >> 32) & 0xFFFFFFFFL;
        return String.valueOf(userId);
    }

    /**
     * 解码
     *
     * @param raw String to decode
     * @return Decrypted String
     */
    public static String decode(String raw) {
        // Each pair of characters gives one character: subtracting 'A' (0x41) from each gives two
        // 4-bit halves, the first being the high half, and the byte is XORed with 0x7f. For
        // example "AA" gives 0x00 ^ 0x7f = 0x7f. An odd-length string throws at charAt(i + 1).
        int l = raw.length();
        String result = new String();
        for (int i = 0; i < l; i += 2) {
            result += (char) ((((((int) raw.charAt(i)) - 0x41) << 4 |
                    (((int) raw.charAt(i + 1)) - 0x41)) ^ 0x7f));
        }
        return result;
    }

    public static long decode() {
        String strPureKey = applicationKey();
        long appId = 0;
        short[] nArrayKey = new short[8];

        // Any key that is not exactly 16 characters gives 0, so both ids become "0"; a non-hex
        // pair throws NumberFormatException, which is not caught.
        if (strPureKey.length() != 16) {
            return appId;
        }

        for (int i = 0; i < 16; i += 2) {
            nArrayKey[i / 2] = Short.parseShort(strPureKey.substring(i, i + 2), 16);
        }

        short[] key =
                {
                        0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00
                };
        short[] following =
                {
                        0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00
                };
        // Key byte i moves to position index[i]; for example, the first key byte goes to position
        // 5.
        int[] index = {0X05, 0X00, 0X07, 0X02, 0X06, 0X01, 0X04, 0X03};

        for (int i = 0; i < 16; i += 2) {
            key[i / 2] = (short) 0;
        }

        for (int i = 0; i < 8; i++) {
            following[index[i]] = (short) (nArrayKey[i] ^ key[i]);
        }

        long tmp = 0;
        // Position p lands at bits (7 - p) * 8, so the first key byte, at position 5, fills bits
        // 16 to 23. Each value lies between 0 and 255, so adding the shifted values never carries
        // into a neighbouring byte.
        for (int i = 0; i < 8; i++) {
            tmp = tmp + ((long) following[7 - i] << (i * 8));
        }
        appId = 0xFFFFFFFFFFFFFFFFL & tmp;
        return appId;
    }

    public static String getQueryString(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(DRSdkInfo.queryString());
        String devInfo = DevInfo.queryString(context);
        sb.append(devInfo);
        return sb.toString();
    }

    public static void main(String[] args) {
        decode();
    }
}
