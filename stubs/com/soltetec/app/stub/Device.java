package com.soltetec.app.stub;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.soltetec.app.GameActivity;
import com.soltetec.app.R;

import org.jalsavik.sdk.internal.Biubiux2ActiveDialog;
import org.jalsavik.sdk.internal.Biubiux2Exception;
import org.jalsavik.sdk.internal.Biubiux2NetWorkDispatcher;
import org.jalsavik.sdk.internal.Biubiux2Network;
import org.jalsavik.sdk.internal.Biubiux2SampleCallback;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.pelnolin.anysdk.DPSLuaHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import soltetec.anysdk.api.config.AnyConfig;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone and the game's Lua side: runs the app under Robolectric (the Application
 * and the Activity from the manifest) with the server stand-ins started, reads Lua-side lines from
 * a file and prints what the Lua function receives, with the SDK's log. The lines are listed in
 * the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {
    private ActivityController<GameActivity> mController;
    private Dialog mActiveDialog;
    private int mToasts = 0;
    private Dialog mDialog;

    public static void main(String[] args) {
        System.setProperty("device.lines", args[0]);
        Result result = new JUnitCore().run(Request.method(Device.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        LoopbackServer anySdk = new AnySdkServer(new URL(AnyConfig.LOGIN).getPort()).start();
        LoopbackServer biubiux2 = null;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        mController = Robolectric.buildActivity(GameActivity.class).setup();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("device.lines")), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] w = line.split("\\s+", 3);
                if (w[0].equals("biubiux2")) {
                    if (biubiux2 != null) {
                        biubiux2.stop();
                    }
                    biubiux2 = new Biubiux2Server(new URL(Biubiux2Network.HOST).getPort(),
                            Biubiux2Network.getSecretKey(mController.get()), w[1], w[2]).start();
                } else {
                    play(w);
                }
                settle();
                report();
            }
        } finally {
            anySdk.stop();
            if (biubiux2 != null) {
                biubiux2.stop();
            }
        }
    }

    private void play(String[] w) {
        Activity activity = mController.get();
        ShadowActivity shadow = shadowOf(activity);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "setLuaCallBack":
                DPSLuaHelper.setLuaCallBack(Integer.parseInt(arg));
                break;
            case "command":
                DPSLuaHelper.commandFunction(arg, w.length > 2 ? w[2] : "");
                break;
            case "getGameId":
                System.out.println("getGameId -> " + DPSLuaHelper.getGameId());
                break;
            case "getPlayerId":
                System.out.println("getPlayerId -> " + DPSLuaHelper.getPlayerId());
                break;
            case "getDeviceID":
                System.out.println("getDeviceID -> " + DPSLuaHelper.getDeviceID());
                break;
            case "getChannelID":
                System.out.println("getChannelID -> " + DPSLuaHelper.getChannelID());
                break;
            case "getSdkSource":
                System.out.println("getSdkSource -> " + DPSLuaHelper.getSdkSource());
                break;
            case "isInstallApp":
                System.out.println("isInstallApp " + arg + " -> " + DPSLuaHelper.isInstallApp(arg));
                break;
            case "file":
                write(arg);
                break;
            // On a device the chooser app sends the result back; here the line delivers it itself,
            // RESULT_OK for "ok" and RESULT_CANCELED for anything else, with an empty Intent.
            case "share":
                ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
                if (chooser == null) {
                    System.out.println("no share chooser is open");
                } else {
                    shadow.receiveResult(chooser.intent, arg.equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
                }
                break;
            // Android calls onRequestPermissionsResult itself after the user answers the system
            // prompt; here the line calls it directly, with request code 1001 and the storage
            // permission alone.
            case "permission":
                String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                boolean granted = arg.equals("granted");
                if (granted) {
                    shadowOf(activity.getApplication()).grantPermissions(permission);
                }
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, arg.equals("refused"));
                activity.onRequestPermissionsResult(1001, new String[]{permission},
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
                break;
            case "dialog":
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(arg.equals("ok")
                        ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "activity":
                lifecycle(arg);
                break;
            case "checkActivation":
                Biubiux2Network.checkActivation(activity, arg, w[2], new Biubiux2SampleCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        System.out.println("checkActivation -> onSuccess " + response);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        System.out.println("checkActivation -> onFailure " + code + " " + message);
                    }

                    @Override
                    public void onError(Biubiux2Exception e) {
                        System.out.println("checkActivation -> onError " + e.getMessage());
                    }
                });
                break;
            case "activeDialog":
                activeDialog(activity, w);
                break;
            default:
                System.out.println("unknown line: " + w[0]);
        }
    }

    private void activeDialog(Activity activity, String[] w) {
        String[] a = w.length > 2 ? w[2].split("\\s+") : new String[0];
        switch (w[1]) {
            case "show":
                Biubiux2ActiveDialog.Builder builder = new Biubiux2ActiveDialog.Builder(activity);
                builder.setActiveListener(a[0], a[1], new Biubiux2ActiveDialog.OnActiveListener() {
                    @Override
                    public void onActiveSuccess() {
                        System.out.println("activation -> onActiveSuccess");
                    }

                    @Override
                    public void onActiveFailure(String message) {
                        System.out.println("activation -> onActiveFailure " + message);
                    }
                });
                builder.show();
                mActiveDialog = ShadowDialog.getLatestDialog();
                break;
            case "type":
                ((TextView) mActiveDialog.findViewById(R.id.biubiux2_tv_active_code)).setText(a.length > 0 ? a[0] : "");
                break;
            case "press":
                mActiveDialog.findViewById(R.id.biubiux2_btn_active).performClick();
                break;
            default:
                System.out.println("unknown activeDialog line: " + w[1]);
        }
    }

    private void lifecycle(String step) {
        switch (step) {
            case "pause":
                mController.pause();
                break;
            case "resume":
                mController.resume();
                break;
            case "stop":
                mController.stop();
                break;
            case "restart":
                mController.restart();
                break;
            case "destroy":
                mController.destroy();
                break;
            default:
                System.out.println("unknown activity step: " + step);
        }
    }

    private static void write(String path) {
        try {
            Files.write(Paths.get(path), "placeholder image".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.out.println("can't write " + path + ": " + e);
        }
    }

    /**
     * Runs what the main looper holds until no request thread is left (at most 10 s).
     */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= thread.isAlive() && thread instanceof Biubiux2NetWorkDispatcher;
            }
            if (!busy) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
    }

    private void report() {
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != mDialog && dialog.isShowing()) {
            System.out.println("dialog shown: " + (dialog instanceof AlertDialog
                    ? shadowOf((AlertDialog) dialog).getMessage() : dialog.getClass().getSimpleName()));
        }
        mDialog = dialog;
    }
}
