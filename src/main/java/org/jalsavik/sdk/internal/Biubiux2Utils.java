package org.jalsavik.sdk.internal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * A single loading dialog shared across the process, plus the activity last used to show it.
 */
public class Biubiux2Utils {
    private static Activity sActivity;
    private static ProgressDialog sLoadingDialog;

    public static void showLoadingDialog(Context context) {
        if (context == null) {
            return;
        }
        try {
            if (sActivity != context && context instanceof Activity) {
                // A dialog built for another activity can't show in this one's window.
                cancelLoadingDialog();
                sActivity = (Activity) context;
            }

            // The dialog is built with the current activity and reused by its later calls.
            if (sLoadingDialog == null) {
                sLoadingDialog = new ProgressDialog(context);
            }

            sLoadingDialog.setTitle(null);
            sLoadingDialog.setMessage("数据发送中，请稍候...");
            sLoadingDialog.setIndeterminate(true);
            sLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            sLoadingDialog.setCancelable(false);
            sLoadingDialog.setCanceledOnTouchOutside(false);
            sLoadingDialog.show();

        } catch (Throwable e) {
            Biubiux2Logger.d(e.toString());
        }
    }

    /**
     * Dismisses the dialog while it is showing, then drops it and the remembered activity. Clearing
     * it makes the next show build a new one.
     */
    public static void cancelLoadingDialog() {
        try {
            if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
                sLoadingDialog.dismiss();
            }

        } catch (Throwable e) {
            Biubiux2Logger.d(e.toString());
        }
        sLoadingDialog = null;
        sActivity = null;
    }

    public static void showToast(Context context, String message) {
        // Null or empty messages are skipped, so no blank toast appears.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
