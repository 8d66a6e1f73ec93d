/*
 * Produces a persistent device id and keeps it in two places, a system setting and a hidden file
 * on external storage, so either copy can restore the other. getDeviceId reads the setting first,
 * then the file. Only when both are empty does it generate a new id from device and random data,
 * hashed with MD5 into 32 uppercase hex characters. The other helpers read the IMEI and Android
 * id, build a digit string from Build fields, and format digests as hex.
 */
package com.galdarix.uhome.uAnalytics.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

public final class DeviceIdUtil {

    /**
     * An id found only in the file is copied back into the setting. Before generating a new id,
     * three permissions are checked and a SecurityException is thrown if any is denied, so nothing
     * is generated or written without them.
     */
    public static String getDeviceId(Context context) {
        String ret = Settings.System.getString(context.getContentResolver(), "dcid.uplus.com");

        if (TextUtils.isEmpty(ret)) {
            ret = readDeviceIdFromFile();
            if (!TextUtils.isEmpty(ret)) {
                Settings.System.putString(context.getContentResolver(), "dcid.uplus.com", ret);
            } else {
                checkPermissionGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE");
                checkPermissionGranted(context, "android.permission.WRITE_SETTINGS");
                checkPermissionGranted(context, "android.permission.READ_PHONE_STATE");
                ret = generateDeviceId(context);
                saveDeviceIdToFile(ret);
                Settings.System.putString(context.getContentResolver(), "dcid.uplus.com", ret);
            }
        }

        return ret;
    }

    /**
     * Returns null when the telephony service is absent or reading the id throws; a failure is
     * logged.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                return telephonyManager.getDeviceId();
            }
        } catch (Exception ex) {
            SystemUtil.logError("DeviceUtil", "Read IMEI failed", ex);
        }

        return null;
    }

    /**
     * The raw string is the IMEI, or the Build digit string when no IMEI is available, then the
     * Android id, a random UUID and the current time modulo a random four-digit number. Its MD5 is
     * the id. The divisor can't be zero because randomDigits only emits 1 to 9, so it lies between
     * 1111 and 9999.
     */
    private static String generateDeviceId(Context ctx) {
        StringBuilder builder = new StringBuilder();
        String imei = getImei(ctx);
        builder.append(TextUtils.isEmpty(imei)?buildDeviceInfo():imei);
        builder.append(getAndroidId(ctx));
        builder.append(UUID.randomUUID().toString());
        int randomDivisor = Integer.parseInt(randomDigits(4));
        int mod = (int)(System.currentTimeMillis() % (long)randomDivisor);
        builder.append(mod);
        String rawDeviceId = builder.toString();
        return md5Hex(rawDeviceId.getBytes());
    }

    public static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Each Build field adds the last digit of its length, so a 12-character BOARD adds 2. Three
     * random nonzero digits end the string, for 15 digits in all.
     */
    private static String buildDeviceInfo() {
        String id = "";
        id += singleDigit(Build.BOARD.length());
        id += singleDigit(Build.BOOTLOADER.length());
        id += singleDigit(Build.BRAND.length());
        id += singleDigit(Build.CPU_ABI.length());
        id += singleDigit(Build.DEVICE.length());
        id += singleDigit(Build.DISPLAY.length());
        id += singleDigit(Build.HARDWARE.length());
        id += singleDigit(Build.MANUFACTURER.length());
        id += singleDigit(Build.MODEL.length());
        id += singleDigit(Build.PRODUCT.length());
        id += singleDigit(Build.CPU_ABI2.length());
        id += singleDigit(Build.ID.length());
        id += randomDigits(3);
        return id;
    }

    private static void checkPermissionGranted(Context context, String permission) {
        if(PackageManager.PERMISSION_DENIED == context.getPackageManager().checkPermission(permission, context.getPackageName())) {
            throw new SecurityException("Permission Denial: requires permission " + permission);
        }
    }

    /**
     * Creates the folders, then overwrites the file. An empty id is not written, and write errors
     * are ignored.
     */
    private static void saveDeviceIdToFile(String deviceId) {
        if(!TextUtils.isEmpty(deviceId)) {
            File externalStorageDir = Environment.getExternalStorageDirectory();
            File configFile = new File(externalStorageDir, "/.dciduPlus/.dcidConfig");

            try {
                File parentDir = new File(configFile.getParent());
                parentDir.mkdirs();
                FileWriter fileWriter = new FileWriter(configFile, false);
                fileWriter.write(deviceId);
                fileWriter.flush();
                fileWriter.close();
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Lines are joined without separators. A missing file or a read error yields an empty string,
     * which getDeviceId treats as no stored id.
     */
    private static String readDeviceIdFromFile() {
        String deviceId = "";
        File externalStorageDir = Environment.getExternalStorageDirectory();
        File configFile = new File(externalStorageDir, "/.dciduPlus/.dcidConfig");
        if(!configFile.exists()) {
            return deviceId;
        } else {
            try {
                FileReader in = new FileReader(configFile);
                BufferedReader reader = new BufferedReader(in);
                StringBuilder contentBuilder = new StringBuilder();

                String line;
                while((line = reader.readLine()) != null) {
                    contentBuilder.append(line);
                }

                reader.close();
                deviceId = contentBuilder.toString();
                return deviceId;
            } catch (Exception ignored) {
            }
            return deviceId;
        }
    }

    /**
     * Returns the last decimal digit of a non-negative length: 7 stays 7 and 23 becomes 3.
     */
    private static int singleDigit(int i) {
        return i < 10 || i == 0 ? i : i % 10;
    }

    private static String randomDigits(int numDigits) {
        StringBuilder builder = new StringBuilder();
        Random rnd = new Random();

        for(int i = 0; i < numDigits; ++i) {
            // nextInt(9) yields 0 to 8, so every appended digit is 1 to 9 and never 0.
            builder.append(rnd.nextInt(9) + 1);
        }

        return builder.toString();
    }

    public static String md5Hex(byte[] contents) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(contents);
            byte[] result = digest.digest();
            return bytesToHex(result);
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static String bytesToHex(byte[] in) {
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < in.length; ++i) {
            // Masking with 255 maps the signed byte to 0..255, so -1 prints as FF; single hex
            // digits are padded, so 10 becomes 0A.
            String t = Integer.toHexString(255 & in[i]).toUpperCase();
            if(t.length() == 1) {
                sb.append("0");
            }

            sb.append(t);
        }

        return sb.toString();
    }

}
