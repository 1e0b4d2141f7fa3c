/*
 * Derives a per-device identifier string and caches it for the life of the process. getDeviceId is
 * the entry point. On its first call it reads the id from a file in the app's files directory if
 * that file exists, and otherwise asks generateDeviceId for one. generateDeviceId builds a digit
 * string from Build field lengths for the high half of a UUID. For the low half it tries the build
 * serial, the wlan0 hardware address, the gservices provider id and Settings ANDROID_ID in that
 * order, stopping at the first non-empty value. Once the cache is set, later calls return it
 * without touching the file or these sources again.
 */
package news.buzzgo.core.device2;

import app.debug.log.AppLog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * note: deviceid
 */
public class DeviceIds {

    /**
     * @return android_id
     */
    public static String getAndroidId(Context context) {
        // Reads ANDROID_ID from Settings.Secure through the context's content resolver and returns
        // it as is, so callers must handle null or empty, as generateDeviceId does with
        // TextUtils.isEmpty.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return android id from the gsf provider
     */
    private static String getGsfAndroidId(Context context) {
        Uri gsfUri = Uri.parse("content://com.google.android.gsf.gservices");
        String[] params = {"android_id"};
        Cursor cursor = null;
        try {
            // Queries the gservices provider with no projection or selection string, passing
            // "android_id" only as the selection argument.
            cursor = context.getContentResolver().query(gsfUri, null, null, params, null);
            // A cursor with no rows or fewer than two columns yields null, because the value is
            // read from column 1 below.
            if (cursor != null && (!cursor.moveToFirst() || cursor.getColumnCount() < 2)) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return null;
            }
            if (cursor != null) {
                // Column 1 is parsed as a decimal long and re-rendered in hex, e.g. "255" becomes
                // "ff". A non-numeric or null value throws NumberFormatException, which the
                // handler below turns into null.
                String gsfId = Long.toHexString(Long.parseLong(cursor.getString(1)));
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return gsfId;
            }
            // A null cursor also gives null, so callers only ever see a hex string or null.
            return null;
        } catch (NumberFormatException e) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Finds the interface named wlan0, ignoring case, and formats its hardware address as
     * upper-case hex pairs joined by colons, e.g. bytes 0x0A, 0xFF give "0A:FF". It returns an
     * empty string when there is no such interface, the address is null, or enumeration throws.
     */
    private static String getWlanMacAddress() {
        String wlanMacStr = "";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] wlanMac = nif.getHardwareAddress();

                if (wlanMac == null) {
                    return "";
                }

                StringBuilder wlanMacBuilder = new StringBuilder();
                for (byte wlanByte : wlanMac) {
                    // %02X prints each byte as two upper-case hex digits, and each pair gets a
                    // trailing colon that is trimmed below.
                    wlanMacBuilder.append(String.format("%02X:", wlanByte));
                }

                // Drops the final colon, and the length check keeps a zero-byte address from
                // deleting at index -1.
                if (wlanMacBuilder.length() > 0) {
                    wlanMacBuilder.deleteCharAt(wlanMacBuilder.length() - 1);
                }
                return wlanMacBuilder.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return wlanMacStr;
    }

    /**
     * Reads Build.SERIAL by reflection and returns its toString. It returns null when the lookup
     * fails or the value is null, because every exception is swallowed.
     */
    private static String getSerialNumber() {
        String serial = null;
        try {
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception ignored) {
        }
        return serial;
    }

    public static String generateDeviceId(Context context) {
        // Because the left operand is the String "35", each int is appended as a digit rather than
        // summed, so the result is always 15 characters. Each field length modulo 10 is a single
        // digit, e.g. a BRAND of length 7 adds "7". Its int hashCode is sign-extended into the
        // high 64 bits of every UUID returned below, so all four fallbacks share it.
        String buildDigits = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
        String serial = getSerialNumber();
        // The serial is used unless it is null, empty or "unknown" in any letter case.
        if (!TextUtils.isEmpty(serial) && !TextUtils.equals(serial.toLowerCase(), "unknown")) {
            return new UUID(buildDigits.hashCode(), serial.hashCode()).toString();
        }

        AppLog.info("not find serial");

        // An empty string here means no wlan0 address was found.
        String wlanMac = getWlanMacAddress();
        if (!TextUtils.isEmpty(wlanMac)) {
            return new UUID(buildDigits.hashCode(), wlanMac.hashCode()).toString();
        }

        AppLog.info("not find mac");

        String gsfId = getGsfAndroidId(context);
        if (!TextUtils.isEmpty(gsfId)) {
            return new UUID(buildDigits.hashCode(), gsfId.hashCode()).toString();
        }

        AppLog.info("not find gsf");

        String androidId = getAndroidId(context);

        if (!TextUtils.isEmpty(androidId)) {
            return new UUID(buildDigits.hashCode(), androidId.hashCode()).toString();
        }

        // When every source is empty, the low half is a fixed constant, so the result depends only
        // on the Build field lengths.
        return new UUID(buildDigits.hashCode(), -284840886).toString();
    }

    /**
     * Process-wide cache filled by getDeviceId and guarded by that method's class-level lock.
     */
    private static String cachedDeviceId;

    /**
     * Reads the whole file into a buffer sized from its length and decodes it with the platform
     * default charset.
     */
    private static String readFileText(final File file) throws IOException {
        final RandomAccessFile raf = new RandomAccessFile(file, "r");
        final byte[] buffer = new byte[(int) raf.length()];
        raf.readFully(buffer);
        raf.close();
        return new String(buffer);
    }

    /**
     * Synchronized on the class, so concurrent first calls fill the cache only once.
     */
    public static synchronized String getDeviceId(Context context) {
        if (cachedDeviceId == null) {
            final File deviceIdFile = new File(context.getFilesDir(), "6014279716239426409");
            try {
                if (!deviceIdFile.exists()) {
                    cachedDeviceId = DeviceIds.generateDeviceId(context);
                } else {
                    cachedDeviceId = readFileText(deviceIdFile);
                }
            } catch (final FileNotFoundException e) {
                AppLog.error("FileNotFoundException, " + e.getLocalizedMessage());
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
        }

        return cachedDeviceId;
    }
}
