/*
 * Collects a diagnostic report and hands it to an email chooser. send stores the context and extra
 * text in static fields and starts a CollectLogTask. Its onPreExecute shows a cancelable progress
 * dialog, doInBackground builds the report file through getFileReport, and onPostExecute dismisses
 * the dialog and either starts the send intent or shows a toast. Cancelling the dialog cancels the
 * running task, and onCancelled then dismisses the dialog. All state is static, so a second send
 * replaces the stored context and task of the first.
 */
package com.prilavia.iptv.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.prilavia.iptv.R;

import java.io.File;

@SuppressWarnings("unused")
public class Logcat {
    private static final String TAG = "TBPlayer/Logcat";

    private static Context mContext;
    private static ProgressDialog mProgressDialog;
    private static CollectLogTask mCollectLogTask;
    private static String mAdditionParams;

    public static void send(Context context, String additionParams) {
        mContext = context;
        // A null value becomes an empty string, so the message body never shows "null".
        mAdditionParams = (additionParams != null) ? additionParams : "";
        mCollectLogTask = (CollectLogTask) new CollectLogTask().execute();
    }

    public static File getFileReport() {
        // kk is the 1-24 hour field, so the name is report_ followed by the date digits, an
        // underscore and the hour, minute and second digits.
        final String filename = String.format(
                "report_%s.log",
                DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()));
        // Runs every command in one shell and saves its standard output to the named file; the
        // result is null if the shell cannot run.
        return Utils.executeShell(filename,
                "getprop ro.product.cpu.abi",
                "cat /proc/version",
                "cat /proc/cpuinfo",
                "cat /proc/stat",
                "cat /proc/meminfo",
                "cat /proc/mounts",
                "df",
                "cat /system/build.prop",
                "logcat -v time -d");
    }

    private static class CollectLogTask extends AsyncTask<Void, Void, File> {
        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected File doInBackground(Void... params) {
            return getFileReport();
        }

        @Override
        protected void onPostExecute(File file) {
            dismissProgressDialog();

            // A null file means executeShell failed.
            if (file != null) {
                final String version = String.format(
                        "Version application: %s (%d)",
                        Utils.getVersionName(),
                        Utils.getVersionCode());
                final String body = String.format(
                        "%s\n\nAddition params: %s\n\nYour message: ",
                        version,
                        mAdditionParams);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{Preference.getReportEmail()});
                // The subject carries the upper-cased Android ID so that each report names its
                // device.
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, Utils.getAndroidID());
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                // The report is attached as a file URI.
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                mContext.startActivity(Intent.createChooser(sendIntent, "Select"));
            } else {
                Toast.makeText(mContext, R.string.toast_cannot_send_logs, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            dismissProgressDialog();
        }
    }

    private static void showProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Send logs...");
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelCollectTask();
            }
        });
        mProgressDialog.show();
    }

    private static void dismissProgressDialog() {
        // Clears the reference only when the dialog was showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private static void cancelCollectTask() {
        // Only a running task is cancelled; cancel(true) also interrupts the background thread,
        // and AsyncTask then calls onCancelled instead of onPostExecute.
        if (mCollectLogTask != null
                && mCollectLogTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCollectLogTask.cancel(true);
            mCollectLogTask = null;
        }
    }
}
