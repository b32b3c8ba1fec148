/*
 * Robolectric tests of Biubiux2Network.checkActivation, the Biubiux2Utils loading dialog and
 * Biubiux2ActiveDialog against a local Biubiux2Server. Each test builds a GameActivity, starts the
 * server and records callbacks as strings in events. It calls Device.settle() before asserting, so
 * queued replies have been delivered. The server signs with the key the client uses, except in the
 * test that swaps it.
 */
package org.jalsavik.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.widget.TextView;

import com.soltetec.app.GameActivity;
import com.soltetec.app.R;
import com.soltetec.app.stub.Biubiux2Server;
import com.soltetec.app.stub.Device;
import com.soltetec.app.stub.LoopbackServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The activation check and dialog against the Biubiux2 stand-in, which activates "u1" with "8888".
 */
@RunWith(RobolectricTestRunner.class)
public class Biubiux2ActivationTest {
    private LoopbackServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The port comes from Biubiux2Network.HOST so the client's fixed address reaches this
        // server. The shared secret comes from getSecretKey so signatures match.
        server = new Biubiux2Server(new URL(Biubiux2Network.HOST).getPort(), Biubiux2Network.getSecretKey(activity), "u1", "8888").start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each callback appends one string, so a finished request records two entries: its result and
     * "complete".
     */
    private Biubiux2SampleCallback recorder() {
        return new Biubiux2SampleCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                events.add("success " + response);
            }

            @Override
            public void onFailure(int code, String message) {
                events.add("failure " + code + " " + message);
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        };
    }

    @Test
    public void checkActivationTellsWhetherTheAccountNeedsACode() throws Exception {
        Biubiux2Network.checkActivation(activity, "u1", "token", recorder());
        Biubiux2Network.checkActivation(activity, "u2", "token", recorder());
        Device.settle();
        assertTrue(events.contains("success {\"needActive\":true}"));
        assertTrue(events.contains("success {\"needActive\":false}"));
        // Four entries: one success and one complete for each of the two accounts.
        assertEquals(4, events.size());
        // No log line may contain the token passed in, here the literal "token".
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("token"));
        }
    }

    @Test
    public void aFinishingActivitysLoadingDialogIsDismissedAndTheNextActivityGetsItsOwn() {
        Biubiux2Utils.showLoadingDialog(activity);
        Dialog first = ShadowDialog.getLatestDialog();
        // Finishing the first activity must dismiss its dialog, and the next show must bind a new
        // dialog to the new activity rather than reuse the old one.
        activity.finish();
        Activity next = Robolectric.buildActivity(GameActivity.class).setup().get();
        Biubiux2Utils.showLoadingDialog(next);
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertSame(next, ((ContextWrapper) second.getContext()).getBaseContext());
        next.finish();
        // cancelLoadingDialog must still dismiss the dialog after its activity has finished.
        Biubiux2Utils.cancelLoadingDialog();
        assertFalse(second.isShowing());
    }

    @Test
    public void aSignMadeWithAnotherKeyIsRefusedWithTheServersMessage() throws Exception {
        server.stop();
        // With another key the server rejects the sign. The client reports code 401 with the
        // server's message, then completes, with no success.
        server = new Biubiux2Server(new URL(Biubiux2Network.HOST).getPort(), "other-key", "u1", "8888").start();
        Biubiux2Network.checkActivation(activity, "u1", "token", recorder());
        Device.settle();
        assertEquals(List.of("failure 401 签名错误:sign", "complete"), events);
    }

    /**
     * Types a code and checks that getActiveCode returns it trimmed. It then presses activate and
     * expects a loading dialog that is gone once the reply is settled.
     */
    private Dialog press(Biubiux2ActiveDialog.Builder builder, Dialog dialog, String code) throws Exception {
        ((TextView) dialog.findViewById(R.id.biubiux2_tv_active_code)).setText(code);
        assertEquals(code.trim(), builder.getActiveCode());
        dialog.findViewById(R.id.biubiux2_btn_active).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Device.settle();
        assertFalse(loading.isShowing());
        return loading;
    }

    @Test
    public void theDialogActivatesWithTheRightCodeOnly() throws Exception {
        Biubiux2ActiveDialog.Builder builder = new Biubiux2ActiveDialog.Builder(activity);
        builder.setActiveListener("u1", "token", new Biubiux2ActiveDialog.OnActiveListener() {
            @Override
            public void onActiveSuccess() {
                events.add("active");
            }

            @Override
            public void onActiveFailure(String message) {
                events.add(message);
            }
        });
        builder.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Even an empty code is sent, since press expects a loading dialog. The server rejects it
        // and "1234" with the same message, while " 8888 " is trimmed to the activation code and
        // succeeds.
        press(builder, dialog, "");
        press(builder, dialog, "1234");
        press(builder, dialog, " 8888 ");
        assertEquals(List.of("激活码错误:code", "激活码错误:code", "active"), events);
        builder.cancel();
        assertFalse(dialog.isShowing());
    }
}
