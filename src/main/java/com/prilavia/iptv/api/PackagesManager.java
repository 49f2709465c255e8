/*
 * Exposes installed-app information and app actions through the key/value interface inherited from
 * AbstractManager, registered under the name "packages". get with an empty key returns every
 * installed package as JSON, and other keys return this app's own details as JSON, a package's
 * label, or a package's icon as Base64 PNG text. set either launches a package or opens the system
 * uninstall screen for it. Every lookup goes through the PackageManager taken from the Activity at
 * construction, and the same Activity starts the intents.
 */
package com.prilavia.iptv.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.prilavia.iptv.AbstractManager;
import com.prilavia.iptv.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * response to UI
 *  [
 *      {
 *          "name":"Dropbox",
 *          "packageName":"com.dropbox.android",
 *          "versionName":"3.4.1",
 *          "versionCode":126
 *      }
 *  ]
 */

public class PackagesManager extends AbstractManager
{

    public static final String NAME = "packages";
    public static final String METHOD_NAME = "name";
    public static final String METHOD_ICON = "icon";
    public static final String METHOD_START = "start";
    public static final String METHOD_CURRENT = "current";
    public static final String METHOD_REMOVE = "remove";

    /**
     * Keys reported by methods(); get handles name, icon and current, while set handles start and
     * remove.
     */
    public static final String[] METHODS = {METHOD_NAME, METHOD_ICON, METHOD_START, METHOD_CURRENT, METHOD_REMOVE};

    final Activity mActivity;
    final PackageManager mPackageManager;

    /**
     * Holder whose public fields are serialized by toJSON; the defaults remain when a lookup fails
     * in current().
     */
    private class Package
    {
        public String name = "";
        public String packageName = "";
        public String versionName ="";
        public int versionCode = 0;
    }

    /* UTILITIES FUNCTIONS  */
    public static String toJSON(Object obj) { return Utils.toJSON(obj); }

    /* CONSTRUCTOR  */
    public PackagesManager(Activity activity)
    {
        mActivity = activity;
        mPackageManager = mActivity.getPackageManager();
    }

    /* PRIVATE FUNCTIONS */
    private List<Package> getApplicationLists()
    {
        List<Package> list = new ArrayList<>();
        // Produces one entry per installed package, in the order PackageManager returns them.
        List<PackageInfo> pInfo = mPackageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo pInf : pInfo)
        {
            Package packInfo = new Package();
            packInfo.name = pInf.applicationInfo.loadLabel(mPackageManager).toString();
            packInfo.packageName = pInf.packageName;
            packInfo.versionName = pInf.versionName;
            packInfo.versionCode = pInf.versionCode;
            list.add(packInfo);
        }
        return list;
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        // A drawable that already wraps a bitmap is returned as is; any other drawable is
        // rasterized below.
        if (drawable instanceof BitmapDrawable)
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            if (bitmapDrawable.getBitmap() != null)
                return bitmapDrawable.getBitmap();
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size, such as plain colors that report -1, get a 1x1 bitmap,
        // because createBitmap rejects zero or negative dimensions.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        else
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would draw into an empty rectangle, so it is stretched to
        // fill the whole canvas.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public boolean has(String key, String value)
    {
        // A null key reports true without any lookup.
        if(key == null)
            return true;

        try
        {
            // The key is treated as a package name and the value is ignored, so any installed
            // package answers true.
            mPackageManager.getPackageInfo(key, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public String get(String key, String value)
    {
        // A null or empty key returns the full package list.
        if(TextUtils.isEmpty(key))
            return toJSON(getApplicationLists());
        if(key.equals(METHOD_CURRENT))
            return toJSON(current());
        if(key.equals(METHOD_NAME))
            return getPackageLabel(value);
        if(key.equals(METHOD_ICON))
            return getPackageIconBase64(value);
        // Unknown keys, including the set-only keys start and remove, return null.
        return null;
    }

    @Override
    public void set(String key, String value)
    {
        // Calls with a null key or value are ignored.
        if(key != null && value != null)
        {
            if(key.equals(METHOD_START))
            {
                Intent intent = mPackageManager.getLaunchIntentForPackage(value);
                // packages without a launcher activity have no launch intent
                if (intent != null)
                    mActivity.startActivity(intent);
            }
            else if(key.equals(METHOD_REMOVE))
                remove(value);
        }
    }

    private Package current()
    {
        Package pack = new Package();
        ApplicationInfo appInfo;
        PackageInfo pInfo;

        try
        {
            appInfo = mActivity.getApplicationInfo();
            pInfo = mPackageManager.getPackageInfo(mActivity.getPackageName(), 0);
            pack.name = appInfo.loadLabel(mPackageManager).toString();
            pack.packageName = pInfo.packageName;
            // Drops the last dot segment of the version, so "3.4.1" is reported as "3.4".
            pack.versionName = pInfo.versionName.substring(0, pInfo.versionName.lastIndexOf('.'));
            pack.versionCode = pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            // On failure the Package keeps whatever fields were already filled, with defaults for
            // the rest.
            e.printStackTrace();
        }
        return pack;
    }

    private void remove(final String packageName)
    {
        // The uninstall intent is posted to the UI thread, so this method can be called from any
        // thread.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The package: URI names the app that the system uninstall screen will ask the
                // user to remove.
                Uri packageUri = Uri.parse("package:" + packageName);
                Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
                mActivity.startActivity(intent);
            }
        });
    }

    /* PUBLIC FUNCTIONS */
    @Override
    public String[] methods()
    {
        return METHODS;
    }

    @Override
    public String name()
    {
        return NAME;
    }

    private String getPackageLabel(String packageName)
    {
        ApplicationInfo ai = null;
        try
        {
            ai = mPackageManager.getApplicationInfo(packageName, 0);
        }
        catch (final PackageManager.NameNotFoundException e) {}

        // Falls back to the package name itself when the package is not installed.
        return (ai != null) ? mPackageManager.getApplicationLabel(ai).toString() : packageName;
    }

    private String bitmapToBase64(Bitmap bmp)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // Base64.DEFAULT wraps the text with line breaks.
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    private String getPackageIconBase64(String packageName)
    {
        PackageInfo packageInfo;
        String icon = "";

        try
        {
            packageInfo = mPackageManager.getPackageInfo(packageName, 0);
            // Resources of the other package are needed so that its icon can be loaded at a chosen
            // density.
            Resources apkRes = mActivity.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY).getResources();

            // Densities are tried from highest to lowest, so the sharpest available icon wins; a
            // density that throws NotFoundException moves on to the next one.
            for (final int density: new int[]{DisplayMetrics.DENSITY_XXXHIGH, DisplayMetrics.DENSITY_XXHIGH,
                    DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_LOW})
            {
                Drawable icon_drawable;
                try {
                    icon_drawable = apkRes.getDrawableForDensity(packageInfo.applicationInfo.icon, density);
                } catch (Resources.NotFoundException ex) {
                    continue;
                }

                if (icon_drawable != null)
                {
                    Bitmap iconBitmap = drawableToBitmap(icon_drawable);
                    icon = bitmapToBase64(iconBitmap);
                    break;
                }
            }

            // If no density produced a drawable, the icon PackageManager reports for the app is
            // used instead.
            if (icon.length() <= 0) {
                ApplicationInfo appInfo = mPackageManager.getApplicationInfo(packageName, 0);
                Bitmap bitmap = drawableToBitmap(mPackageManager.getApplicationIcon(appInfo));
                icon = bitmapToBase64(bitmap);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty string rather than null.
            icon = "";
        }
        return icon;
    }
}
