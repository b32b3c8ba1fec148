/*
 * Shows a modal activation-code dialog and sends the typed code to the server. Builder owns the
 * dialog, sets up its window once in the constructor, and acts as the click listener for the
 * activate button. A click reads the trimmed code and calls Biubiux2Network.active with the uid
 * and token from setActiveListener. The callback shows a loading dialog on start, hides it on
 * completion, and reports the result to OnActiveListener. setActiveListener must run before the
 * button is pressed: uid and token start null, and the request map in Biubiux2Network rejects null
 * values.
 */
package org.jalsavik.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.soltetec.app.R;

import org.json.JSONObject;

public class Biubiux2ActiveDialog extends Dialog {

    public interface OnActiveListener {

        void onActiveSuccess();

        void onActiveFailure(String message);

    }

    public static class Builder implements View.OnClickListener {

        private TextView tvActiveCode;

        private OnActiveListener activeListener;

        private String uid;
        private String accessToken;

        final Biubiux2ActiveDialog dialog;

        public Builder(Context context) {
            // Only an Activity context is kept; with any other context, activity stays null, so
            // show() and cancel() do nothing.
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
            this.dialog = new Biubiux2ActiveDialog(context);
            // Android requires requestFeature before setContentView, otherwise it throws once
            // content has been added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.biubiux2_active_dialog);
            tvActiveCode = dialog.findViewById(R.id.biubiux2_tv_active_code);
            dialog.findViewById(R.id.biubiux2_btn_active).setOnClickListener(this);
            // Neither the back key nor a touch outside closes the dialog, so it stays open until
            // code calls cancel().
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            // This is the same attributes object changed just above, so setAttributes applies both
            // the centred gravity and the 0.3 dim.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.dimAmount = 0.3f;
            dialog.getWindow().setAttributes(layoutParams);
        }

        public void show() {
            // A finishing activity's window can no longer host a dialog, so showing is skipped
            // then, as it is when the dialog is already visible.
            if ((dialog != null && !dialog.isShowing())
                    && (activity != null && !activity.isFinishing())) {
                dialog.show();
                // If the theme still supplies an action bar despite FEATURE_NO_TITLE, it is
                // hidden.
                if (Biubiux2Preconditions.nonNull(dialog.getActionBar())) {
                    dialog.getActionBar().hide();
                }
                tvActiveCode.requestFocus();
            }
        }

        public void setActiveListener(String uid, String accessToken, OnActiveListener activeListener) {
            this.uid = uid;
            this.accessToken = accessToken;
            this.activeListener = activeListener;
        }

        public String getActiveCode() {
            return tvActiveCode.getText().toString().trim();
        }

        public void cancel() {
            if (Biubiux2Preconditions.nonNull(dialog) && dialog.isShowing()) {
                if (activity != null && !activity.isFinishing()) {
                    dialog.cancel();
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.biubiux2_btn_active) {
                activeUser();
            }
        }

        private Activity activity;

        private void activeUser() {
            // The code is read when the button is tapped, not when the dialog is built.
            Biubiux2Network.active(dialog.getContext(), uid, accessToken, getActiveCode(), new Biubiux2SampleCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    runInUiThread(() -> Biubiux2Utils.showLoadingDialog(activity));
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // A null body is treated like an inactive result and gets the same fixed
                    // failure message.
                    if (Biubiux2Preconditions.isNull(response)) {
                        activeFailure("激活失败，请稍后再试");
                        return;
                    }
                    // optBoolean gives false when the key is absent or not a boolean, so a
                    // response without "active" counts as failure.
                    boolean active = response.optBoolean("active");
                    if (active) {
                        activeSuccess();
                    } else {
                        activeFailure("激活失败，请稍后再试");
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    super.onFailure(code, message);
                    // A server message is passed on as is; only a null or empty one is replaced by
                    // the fixed failure message.
                    activeFailure(TextUtils.isEmpty(message) ? "激活失败，请稍后再试" : message);
                }

                @Override
                public void onError(Biubiux2Exception e) {
                    super.onError(e);
                    activeFailure("激活失败，请稍后再试");
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    // The loading dialog is hidden here, on the main thread, after every outcome.
                    runInUiThread(Biubiux2Utils::cancelLoadingDialog);
                }
            });
        }

        /**
         * With no listener set, both results are dropped without notice.
         */
        void activeSuccess() {
            if (Biubiux2Preconditions.nonNull(activeListener)) {
                activeListener.onActiveSuccess();
            }
        }

        void activeFailure(String message) {
            if (Biubiux2Preconditions.nonNull(activeListener)) {
                activeListener.onActiveFailure(message);
            }
        }

    }

    public Biubiux2ActiveDialog(Context context) {
        this(context, 0);
    }

    public Biubiux2ActiveDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Bound to the main looper when the class loads, so posted actions always run on the UI
     * thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    static void runInUiThread(Runnable action) {
        // Runs the action at once when already on the main thread, so no extra frame passes before
        // it; otherwise it is queued.
        if (MAIN_HANDLER.getLooper().getThread() == Thread.currentThread()) {
            action.run();
        } else {
            MAIN_HANDLER.post(action);
        }
    }

}
