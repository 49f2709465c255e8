/*
 * Assorted helpers: JSON through one shared Gson instance, device and build identifiers, MD5
 * hashing, and file output to external storage with a private-storage fallback. Others run shell
 * commands into a file, download over HTTP with percent progress, read display metrics, join
 * arrays and request permissions. Most of them read the application context from MainApplication.
 * getDownloadFile and getDownloadFileStream make the same directory choice, so executeShell and
 * downloadUpdate return a File naming exactly what their stream wrote.
 */
package com.prilavia.iptv.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.prilavia.iptv.MainApplication;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class Utils {
    private static final String TAG = "TBPlayer/Utils";

    private final static Gson GSON = new Gson();

    public static String toJSON(Object o) {
        return GSON.toJson(o);
    }

    public static <T> T fromJSON(String data, Class<T> type) {
        return GSON.fromJson(data, type);
    }

    /**
     * Starts one sh process, feeds it every command line followed by exit, and copies the shell's
     * standard output into the named file until end of stream.
     */
    public static final File executeShell(final String filename, final String... args) {
        try {
            Process process = Runtime.getRuntime().exec("sh");
            InputStream inputStream = process.getInputStream();
            OutputStream outputStream = process.getOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            for (String arg : args) {
                dataOutputStream.writeBytes(arg + "\n");
            }
            // Without exit the shell would keep waiting for input, and the read loop below would
            // never reach end of stream.
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();

            File tempFile = getDownloadFile(filename);
            FileOutputStream fileOutputStream = getDownloadFileStream(filename);
            byte[] buffer = new byte[1024];
            int len;
            try {
                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
                // Waits for the shell to end once its output is drained; the finally block closes
                // the file and destroys the process even if reading fails.
                process.waitFor();
            } finally {
                fileOutputStream.close();
                process.destroy();
            }
            return tempFile;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        }
        // Reached after an IOException or an interruption, both of which are only logged.
        return null;
    }

    public static long getUTCTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long millis = calendar.getTimeInMillis();
        // Seconds since the epoch; the time zone does not change the instant, only the calendar
        // fields.
        return millis / 1000;
    }

    public static String getAndroidID() {
        return Settings.System.getString(MainApplication.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID).toUpperCase();
    }

    public static String getDeviceID() {
        TelephonyManager telephonyManager =
                (TelephonyManager) MainApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    public static String getHWID() {
        return Build.SERIAL.toUpperCase();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Example: manufacturer "maker" with model "M1" gives "Maker M1", and model "maker M1"
        // gives "Maker M1" without repeating the manufacturer.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static String getDeviceAbi() {
        return System.getProperty("os.arch");
    }

    private static String capitalize(String s) {
        // Null or empty input gives an empty string; only the first character is upper-cased.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Hashes the key first, then hashes "time*keyhash"; for time 1700 the second input is "1700*"
     * followed by the 32 hex digits of the key's MD5.
     */
    public static String getHash(long time, String key) {
        key = getMD5Sum(key);
        String data = String.format("%d*%s", time, key);
        return getMD5Sum(data);
    }

    public static String getMD5Sum(String data) {
        String result = "";
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(data.getBytes());
            // BigInteger with signum 1 reads the digest as positive, and %032x pads with leading
            // zeros, so the result is 32 lowercase hex digits.
            result = String.format("%032x", new BigInteger(1, m.digest()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Empty when MD5 is unavailable.
        return result;
    }

    /**
     * Returns null when the external storage directory is missing and cannot be created.
     */
    public static File getDownloadDirectory() {
        File directory = Environment.getExternalStorageDirectory();
        if (!directory.exists() && !directory.mkdirs()) {
            directory = null;
        }
        return directory;
    }

    /**
     * With no external directory, both this and getDownloadFileStream use the app's private files,
     * where getFileStreamPath names the file that openFileOutput writes.
     */
    public static File getDownloadFile(String fileName) throws FileNotFoundException {
        File directory = getDownloadDirectory();
        return (directory == null)
                ? MainApplication.getAppContext().getFileStreamPath(fileName)
                : new File(directory, fileName);
    }

    public static FileOutputStream getDownloadFileStream(String fileName) throws FileNotFoundException {
        FileOutputStream fileOutputStream;
        File directory = getDownloadDirectory();
        if (directory == null) {
            fileOutputStream = MainApplication.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
        } else {
            File file = new File(directory, fileName);
            fileOutputStream = new FileOutputStream(file);
        }
        return fileOutputStream;
    }

    public static String getDeviceMAC() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            List<String> macs = new ArrayList<>(interfaces.size());
            for (NetworkInterface i : interfaces) {
                byte[] mac = i.getHardwareAddress();
                // Skips virtual, loopback and point-to-point interfaces and any interface with no
                // hardware address.
                if (i.isVirtual() || i.isLoopback() || i.isPointToPoint() || mac == null) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits with no separators, so six bytes
                    // give 12 characters.
                    sb.append(String.format("%02X", b));
                }
                macs.add(sb.toString());
            }
            // The result is a JSON array of these strings; an empty list or any exception gives an
            // empty string.
            if (!macs.isEmpty()) return Utils.toJSON(macs.toArray());
        } catch (Exception ignored) {
        }
        return "";
    }

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    /**
     * Streams the GET response body into the download file and reports whole-percent progress to
     * progressListener.
     */
    public static File downloadUpdate(String url, String filename, OnProgressListener progressListener)
            throws IOException {
        URL u = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) u.openConnection();
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.connect();

        InputStream inputStream = connection.getInputStream();

        File outputFile = getDownloadFile(filename);
        FileOutputStream fileOutput = getDownloadFileStream(filename);

        byte[] buffer = new byte[1024];
        int bufferLength;
        int progress;
        int progressOld = 0;

        int total = connection.getContentLength();
        long count = 0;
        try {
            while ((bufferLength = inputStream.read(buffer)) != -1) {
                fileOutput.write(buffer, 0, bufferLength);
                count += bufferLength;
                progress = (int) (count * 100 / total);
                // The listener fires only when the integer percent grows; with total 2048 and
                // reads of 1024 bytes it receives 50, then 100.
                if (progress > progressOld) {
                    progressListener.onProgress(progress);
                    progressOld = progress;
                }
            }
        } finally {
            // Both streams are closed even when a read or write fails, and the IOException then
            // reaches the caller.
            fileOutput.close();
            inputStream.close();
        }

        return outputFile;
    }

    public static String getVersion() {
        String versionName = getVersionName();
        int versionCode = getVersionCode();
        // Joins the trimmed name and the code, e.g. name "1.2.3" and code 45 give "1.2.45".
        return versionName + "." + versionCode;
    }

    public static String getVersionName() {
        String versionName = "0.0";
        try {
            versionName = MainApplication.getAppContext().getPackageManager().getPackageInfo(
                    MainApplication.getAppContext().getPackageName(), 0).versionName;
            // Drops the last dot-separated part, so "1.2.3" becomes "1.2"; if the package is not
            // found the result stays "0.0".
            versionName = versionName.substring(0, versionName.lastIndexOf('.'));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static int getVersionCode() {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = MainApplication.getAppContext().getPackageManager().getPackageInfo(
                    MainApplication.getAppContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public static float getDensityFloat(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    public static String getDensity(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        DecimalFormatSymbols dotSymbols = new DecimalFormatSymbols();
        dotSymbols.setDecimalSeparator('.');
        // "0.#" keeps at most one decimal and drops a trailing zero, and the dot separator holds
        // in every locale: 1.5 gives "1.5", 2.0 gives "2" and 1.33 gives "1.3".
        DecimalFormat df = new DecimalFormat("0.#");
        df.setDecimalFormatSymbols(dotSymbols);
        return df.format(metrics.density);
    }

    public static double getDiagonalInches(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // On API 17 and later, getRealMetrics measures the full display including system bars;
        // older versions use getMetrics, which leaves out the decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        float wi = width / metrics.xdpi;
        float hi = height / metrics.ydpi;

        // Divides pixels by dots per inch on each axis, then applies Pythagoras: 1920 by 1080 at
        // 441 dpi gives about 4.35 by 2.45 inches, so a diagonal near 5.0.
        return Math.sqrt(wi * wi + hi * hi);
    }

    public static String getTVID() {
        // Uses day, month and two-digit year, so the value changes each day.
        SimpleDateFormat formatter = new SimpleDateFormat("ddMMyy");

        try {
            String key = "YOUR_TVID_KEY";
            String data = formatter.format(new Date()) + Utils.getHWID();
            // Returns the hex string that Blowfish.encryptToHex makes from today's date followed
            // by the serial; either checked exception gives an empty string.
            return Blowfish.encryptToHex(key, data);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static <T> T[] append(T[] arr, T... elements) {
        int n = arr.length;
        int m = elements.length;
        // copyOf keeps the runtime type of arr and pads with nulls, which the copy of elements
        // then fills; e.g. append([a,b], c) gives [a,b,c].
        T[] tmp = Arrays.copyOf(arr, n + m);
        System.arraycopy(elements, 0, tmp, n, m);
        return tmp;
    }

    public static <T> T[] prepend(T[] arr, T... elements) {
        int n = arr.length;
        int m = elements.length;
        // Example: prepend([c,d], a, b) gives [c,d,null,null], then [c,d,c,d] after the shift,
        // since arraycopy handles the overlap, then [a,b,c,d].
        T[] tmp = Arrays.copyOf(arr, n + m);
        // shift the original items right to make room at the front
        System.arraycopy(tmp, 0, tmp, m, n);
        System.arraycopy(elements, 0, tmp, 0, m);
        return tmp;
    }

    public static Uri ussdToCallableUri(String ussd) {
        String uriString = "";
        // Adds the tel: scheme only when it is missing.
        if (!ussd.startsWith("tel:"))
            uriString += "tel:";

        for (char c : ussd.toCharArray()) {
            // Each '#' is percent-encoded as %23 so that URI parsing does not treat it as a
            // fragment; "*100#" becomes "tel:*100%23".
            if (c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }
        return Uri.parse(uriString);
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks each permission in permissionList and asks only for those not yet granted, in a
     * single request under requestCode; when all are granted nothing is requested.
     */
    public static void verifyPermissions(Activity activity,
                                         List<String> permissionList,
                                         int requestCode) {
        List<String> permissions = new ArrayList<>();
        for (String field : permissionList) {
            int permission = ActivityCompat.checkSelfPermission(activity, field);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(field);
            }
        }

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), requestCode);
        }
    }
}
