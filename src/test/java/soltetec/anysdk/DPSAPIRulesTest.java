/*
 * Drives the SDK through GameTestBase to fix the rules the features depend on: how channel failure
 * codes become Lua events, that account and pay commands fail before login without reaching the
 * order server, how pay merges order data, and that unsupported or unknown commands fail. It also
 * covers share error codes and the permission dialog's buttons. Private fields are reached by
 * reflection through field, so renaming mChannelAccountListener, mChannel, mSupport or mChannels
 * breaks these tests. Each test calls startGame first, so the activity and Lua callback exist
 * before any command is sent.
 */
package soltetec.anysdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.channel.local.LocalChannel;
import soltetec.anysdk.common.channel.Channel;
import soltetec.anysdk.common.channel.ChannelManager;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the SDK features rest on: DPSAPI's event and code mappings, pay's order, the share's
 * failures, and commands that nothing answers.
 */
public class DPSAPIRulesTest extends GameTestBase {

    /**
     * Calls the channel account listener's onFailure directly with the message "failed <code>".
     * This simulates a failure reported by the channel without a channel round trip.
     */
    private void channelFailure(int code) throws Exception {
        ((DPSCallBackListener<?>) field(DPSAPI.getInstance(), "mChannelAccountListener")).onFailure(code, "failed " + code);
    }

    @Test
    public void channelFailureCodesMapToEventTypes() throws Exception {
        startGame();
        // Each row is {channel code, expected eventType, expected statusCode}. For example, 1503
        // should reach Lua as event 1004 with status 1001. Within each pair of codes, the status
        // alternates between 1001 and 1002.
        int[][] cases = {{1501, 1001, 1001}, {1502, 1002, 1002}, {1503, 1004, 1001}, {1504, 1005, 1002},
                {1505, 1007, 1001}, {1506, 1008, 1002}};
        // commands[i] goes with cases[i], two codes per command, in the same order as the rows.
        String[] commands = {"login", "login", "switchAccount", "switchAccount", "logout", "logout"};
        for (int i = 0; i < cases.length; i++) {
            channelFailure(cases[i][0]);
            // lua() returns only what arrived since the previous read, so get(0) is the event for
            // this code alone.
            JSONObject json = lua().get(0);
            assertEquals(commands[i], json.getString("cmd"));
            assertEquals(cases[i][1], json.getInt("eventType"));
            assertEquals(cases[i][2], json.getInt("statusCode"));
            assertEquals("failed " + cases[i][0], json.getString("msg"));
            // A failure carries an empty playerInfo object, not a missing one.
            assertEquals(0, json.getJSONObject("playerInfo").length());
        }
        // 1014 and 1016 become event 153, a failed order recovery.
        channelFailure(1014);
        JSONObject recovery = lua().get(0);
        assertEquals("payIncomplete", recovery.getString("cmd"));
        // The recovery event keeps the channel code itself, 1014, as its eventType.
        assertEquals(1014, recovery.getInt("eventType"));
        assertEquals("failed 1014", recovery.getString("msg"));
    }

    @Test
    public void accountCommandsBeforeLoginAnswer1005() throws Exception {
        startGame();
        JSONObject switched = one("switchAccount", "");
        assertEquals(1004, switched.getInt("eventType"));
        assertEquals(1005, switched.getInt("statusCode"));
        JSONObject logout = one("logout", "");
        assertEquals(1007, logout.getInt("eventType"));
        assertEquals(1005, logout.getInt("statusCode"));
        JSONObject bind = one("showBindPhone", "");
        assertEquals("logout", bind.getString("cmd"));
        assertEquals(1005, bind.getInt("statusCode"));
        JSONObject pay = one("pay", "{\"payMoney\":\"1\",\"payTime\":\"0\",\"gameMoney\":\"1\"}");
        assertEquals(1010, pay.getInt("eventType"));
        // No order reply was logged under PurchaseManager, so a pay before login never reaches the
        // order server.
        assertTrue(ShadowLog.getLogsForTag("PurchaseManager").isEmpty());
    }

    @Test
    public void payMergesExtensionInfoIntoTheOrderAndAFailedOrderIsNoOrder() throws Exception {
        startGame();
        login("player1");
        // extensionInfo is a JSON string nested inside the command JSON, which is why its quotes
        // are escaped twice.
        command("pay", "{\"productId\":\"gem60\",\"payMoney\":\"600\",\"payTime\":\"0\",\"gameMoney\":\"60\",\"uid\":\"player1\","
                + "\"extensionInfo\":\"{\\\"sku\\\":\\\"g60\\\"}\"}");
        String reply = ShadowLog.getLogsForTag("PurchaseManager").get(0).msg;
        // The first PurchaseManager entry is the server's reply. Its data.extensionInfo is itself
        // JSON text, so it is parsed a second time.
        JSONObject extension = new JSONObject(new JSONObject(reply).getJSONObject("data").getString("extensionInfo"));
        assertEquals("g60", extension.getString("sku"));
        // The game's own key survives, and productId, payMoney (as a number), sdkId from the
        // channel list and equipmentType are merged in beside it.
        assertEquals("gem60", extension.getString("productId"));
        assertEquals(600, extension.getInt("payMoney"));
        assertEquals("10001", extension.getString("sdkId"));
        assertEquals("android", extension.getString("equipmentType"));

        // AnySdkServer accepts only payMoney matching [1-9][0-9]*, so "0" creates no order. Lua
        // then gets just 1010, without the 1009 that a created order brings.
        List<JSONObject> refused = command("pay", "{\"productId\":\"gem60\",\"payMoney\":\"0\",\"payTime\":\"0\",\"gameMoney\":\"60\",\"uid\":\"player1\"}");
        assertEquals(1, refused.size());
        assertEquals(1010, refused.get(0).getInt("eventType"));
    }

    @Test
    public void featuresTheChannelDoesNotSupportShowAToast() throws Exception {
        startGame();
        login("player1");
        ((Set<?>) field(field(DPSAPI.getInstance(), "mChannel"), "mSupport")).clear();
        for (String cmd : new String[]{"showFloatView", "hideFloatView", "checkRealNameAuth", "showBindPhone", "switchAccount", "logout"}) {
            // Resetting before each command ensures the latest toast belongs to that command.
            ShadowToast.reset();
            assertTrue(command(cmd, "").isEmpty());
            // cmd is the failure message, so a failing assertion names the command that did not
            // toast.
            assertEquals(cmd, "没有实现该方法", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aCommandThatNoChannelMethodAnswersGetsAFailure() throws Exception {
        startGame();
        JSONObject failure = one("noSuchMethod", "{\"a\":\"b\"}");
        assertEquals("noSuchMethod", failure.getString("cmd"));
        // An unknown command gets one reply, code -1 with cmd echoed. The empty command on the
        // next line gets no reply at all.
        assertEquals(-1, failure.getInt("code"));
        assertTrue(command("", "").isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFailingStrawberryCloudCallStillReachesTheMainChannel() throws Exception {
        startGame();
        // A channel without its bean throws from exturnFunction.
        ((Map<String, Channel>) field(ChannelManager.getInstance(), "mChannels")).put("strawberry_cloud", new LocalChannel());
        JSONObject json = one("exturnFunction", "{\"a\":\"b\"}");
        assertEquals("local", json.getString("channel"));
    }

    /**
     * Calls shareWithTitle directly and returns dpsInfo from the onSuccess map; share errors
     * arrive there too, and onFailure is ignored. This assumes the callback runs before
     * shareWithTitle returns; otherwise result[0] is null and the method throws. The one-element
     * array lets the anonymous listener write a result.
     */
    private JSONObject share(HashMap<String, Object> params) throws Exception {
        final JSONObject[] result = new JSONObject[1];
        DPSAPI.getInstance().shareWithTitle(activity, params, new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> map) {
                result[0] = new JSONObject(map);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        return result[0].getJSONObject("dpsInfo");
    }

    @Test
    public void shareFailures() throws Exception {
        startGame();
        // Granting the permission first makes the share reach its checks of the parameters instead
        // of asking for permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HashMap<String, Object> params = new HashMap<>();
        // With neither title nor content, or with a title alone, the result is -2002. A non-string
        // title with content gives -1001.
        assertEquals(-2002, share(params).getInt("errorCode"));
        params.put("title", "no content");
        assertEquals(-2002, share(params).getInt("errorCode"));
        params.put("title", 7);
        params.put("content", "x");
        assertEquals(-1001, share(params).getInt("errorCode"));

        HashMap<String, Object> image = new HashMap<>();
        image.put("imagePath", new File(activity.getCacheDir(), "absent.png").getPath());
        // A path to a file that does not exist gives -2003.
        assertEquals(-2003, share(image).getInt("errorCode"));
        File source = new File(activity.getCacheDir(), "shot.png");
        Files.write(source.toPath(), new byte[]{1});
        // Creating share/shot.png as a directory makes the copy of an existing image fail, which
        // gives -1002. No chooser is started.
        assertTrue(new File(activity.getExternalCacheDir(), "share/shot.png").mkdirs());
        image.put("imagePath", source.getPath());
        assertEquals(-1002, share(image).getInt("errorCode"));
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aPermissionRefusedForGoodShowsADialogWhoseButtonsAnswer() throws Exception {
        startGame();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        command("shareWithTitle", "{\"content\":\"play\"}");
        // Robolectric reports no rationale for the permission by default, so this denial counts as
        // final and shows the dialog. SdkFeaturesTest covers the other case, where a rationale
        // gives -3001 without a dialog.
        activity.onRequestPermissionsResult(1001, permissions, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(com.soltetec.app.R.string.dpsanysdk_permission_write), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button reports -3003.
        assertEquals(-3003, lua().get(0).getJSONObject("dpsInfo").getInt("errorCode"));
        // A second denial is needed because the first dialog was closed by its button; the
        // negative button then reports -3002.
        activity.onRequestPermissionsResult(1001, permissions, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(-3002, lua().get(0).getJSONObject("dpsInfo").getInt("errorCode"));
    }
}
