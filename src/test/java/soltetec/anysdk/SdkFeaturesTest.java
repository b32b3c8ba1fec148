/*
 * One end-to-end test per feature. Each sends a Lua command through GameTestBase and checks what
 * comes back to Lua, the toasts, the LocalChannel log entries, the started intents or the SDK
 * state. Share tests open a chooser and then feed its result back through the shadow activity to
 * get the Lua event. eventTypes and logs reduce the received messages to simple lists, so ordered
 * expectations can be compared in one assertion.
 */
package soltetec.anysdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.pelnolin.anysdk.DPSLuaHelper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.account.AccountManager;
import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.channel.local.LocalChannel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test a feature, from Lua through DPSLuaHelper, the bridge, DPSAPI and the stand-in channel.
 */
public class SdkFeaturesTest extends GameTestBase {

    private static List<Integer> eventTypes(List<JSONObject> received) {
        List<Integer> types = new ArrayList<>();
        for (JSONObject json : received) {
            // optInt gives 0 for a message without eventType, so the list keeps one entry per
            // message in order.
            types.add(json.optInt("eventType"));
        }
        return types;
    }

    /**
     * Message text for one tag, in log order; empty when nothing was logged.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void initFillsAnyConfigFromTheChannelList() {
        startGame();
        assertTrue(DPSAPI.getInstance().getInitState());
        assertEquals("10001", AnyConfig.getAny_sdk_id());
        assertEquals("20001", AnyConfig.getAny_app_id());
        assertEquals("30001", AnyConfig.getAny_merchant_id());
        // The order URL points to loopback port 20001.
        assertEquals("http://127.0.0.1:20001/any/create_sign/", AnyConfig.getPayOrder());
    }

    @Test
    public void loginReportsThePlayerTheServerAnswered() throws Exception {
        startGame();
        JSONObject json = login("player1");
        assertEquals("login", json.getString("cmd"));
        assertEquals(1000, json.getInt("eventType"));
        assertEquals(1000, json.getInt("statusCode"));
        assertEquals("player1", json.getJSONObject("playerInfo").getString("uid"));
        assertFalse(json.getJSONObject("playerInfo").getString("token").isEmpty());
        assertTrue(AccountManager.getInstance().getLoginState());
    }

    @Test
    public void loginBeforeInitInitsTheChannelFirst() throws Exception {
        // Login is called with no startGame, so DPSAPI must initialise the channel itself. The
        // lua() result is ignored; the call only settles pending work.
        DPSAPI.getInstance().login(new HashMap<>());
        lua();
        assertTrue(DPSAPI.getInstance().getInitState());
        assertTrue(AccountManager.getInstance().getLoginState());
    }

    @Test
    public void switchAccountReportsTheNewPlayer() throws Exception {
        startGame();
        String first = login("player1").getJSONObject("playerInfo").getString("playerId");
        JSONObject json = one("switchAccount", "");
        assertEquals("switchAccount", json.getString("cmd"));
        assertEquals(1003, json.getInt("eventType"));
        // Switching must yield a different playerId than the first login.
        assertNotEquals(first, json.getJSONObject("playerInfo").getString("playerId"));
    }

    @Test
    public void logoutReportsAndEndsTheLogin() throws Exception {
        startGame();
        login("player1");
        JSONObject json = one("logout", "");
        assertEquals(1006, json.getInt("eventType"));
        assertFalse(AccountManager.getInstance().getLoginState());
    }

    private static final String PAY = "{\"productId\":\"gem60\",\"productName\":\"60 gems\",\"payMoney\":\"600\",\"payTime\":\"0\","
            + "\"gameMoney\":\"60\",\"uid\":\"player1\",\"extensionInfo\":\"{\\\"sku\\\":\\\"g60\\\"}\"}";

    @Test
    public void payCreatesAnOrderThenTheChannelAnswersUnpaidOrPaid() throws Exception {
        startGame();
        login("player1");
        // An unpaid channel gives 1009 (order created) then 1010; the paid flag turns the second
        // event into 1012.
        assertEquals(List.of(1009, 1010), eventTypes(command("pay", PAY)));
        LocalChannel.setPaid(true);
        assertEquals(List.of(1009, 1012), eventTypes(command("pay", PAY)));
    }

    @Test
    public void exitTellsTheGameThatTheChannelHasNoExitDialog() throws Exception {
        startGame();
        JSONObject json = one("exit", "");
        assertEquals("exit", json.getString("cmd"));
        assertEquals("notExitDialog", json.getString("result"));
    }

    @Test
    public void floatViewAndRealNameReachTheChannel() throws Exception {
        startGame();
        login("player1");
        command("showFloatView", "");
        // These commands send nothing checked to Lua; the toasts show the channel was called. The
        // real-name toast includes the logged-in uid.
        assertEquals("float view shown", ShadowToast.getTextOfLatestToast());
        command("hideFloatView", "");
        assertEquals("float view hidden", ShadowToast.getTextOfLatestToast());
        command("checkRealNameAuth", "");
        assertEquals("real-name check: player1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showBindPhoneReachesLuaThroughTheGlobalListener() throws Exception {
        startGame();
        login("player1");
        JSONObject json = one("showBindPhone", "");
        assertEquals("showBindPhone", json.getString("cmd"));
        assertEquals(1021, json.getInt("eventType"));
        assertEquals("player1", json.getString("uid"));
    }

    @Test
    public void initEnterAndReportDataReachTheChannel() throws Exception {
        startGame();
        command("init", "{\"roleId\":\"r1\"}");
        command("reportData", "{\"roleLevel\":\"10\"}");
        // The command JSON reaches the channel as a map, logged in its toString form. contains is
        // used because lifecycle entries share the tag.
        assertTrue(logs("LocalChannel").contains("initEnter {roleId=r1}"));
        assertTrue(logs("LocalChannel").contains("reportData {roleLevel=10}"));
    }

    @Test
    public void payInitAndPayIncompleteReachLua() throws Exception {
        startGame();
        JSONObject init = one("payInit", "{\"roleId\":\"r1\"}");
        assertEquals("payInit", init.getString("cmd"));
        // payInit echoes roleId and adds PARAMS_OAUTH_TYPE 152; payIncomplete echoes orderId with
        // event 1015.
        assertEquals(152, init.getInt("PARAMS_OAUTH_TYPE"));
        assertEquals("r1", init.getString("roleId"));
        JSONObject incomplete = one("payIncomplete", "{\"orderId\":\"o1\"}");
        assertEquals("payIncomplete", incomplete.getString("cmd"));
        assertEquals(1015, incomplete.getInt("eventType"));
        assertEquals("o1", incomplete.getString("orderId"));
    }

    @Test
    public void getDeviceIdAnswersAtOnce() throws Exception {
        startGame();
        JSONObject json = one("getDeviceID", "");
        assertEquals("getDeviceID", json.getString("cmd"));
        // The device id equals AnyConfig's generated id.
        assertEquals(AnyConfig.getUniquePsuedoID(), json.getString("deviceId"));
    }

    @Test
    public void anExtensionCommandCallsTheChannelMethodByName() throws Exception {
        startGame();
        JSONObject json = one("exturnFunction", "{\"key\":\"value\"}");
        assertEquals("exturnFunction", json.getString("cmd"));
        // The reply names the channel that answered and echoes the parameters.
        assertEquals("local", json.getString("channel"));
        assertEquals("value", json.getString("key"));
    }

    /**
     * Share opens a chooser whose EXTRA_INTENT holds the actual send intent. assertNotNull fails
     * the test when no activity was started.
     */
    private Intent chooser(ShadowActivity.IntentForResult started) {
        assertNotNull(started);
        return started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareTextAndUrlOpenTheChooserAndReportItsResult() throws Exception {
        startGame();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Nothing reaches Lua until the chooser's result comes back.
        assertTrue(command("shareWithTitle", "{\"title\":\"t\",\"content\":\"play\",\"shareUrl\":\"http://x/1\"}").isEmpty());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Content, a blank line and then the URL form the shared text.
        assertEquals("play\n\nhttp://x/1", chooser(started).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        JSONObject json = lua().get(0);
        assertEquals(1000, json.getInt("eventType"));
        // A RESULT_OK share reports event 1000 with an empty activityType.
        assertEquals("", json.getJSONObject("channelInfo").getString("activityType"));

        command("systemShare", "{\"shareUrl\":\"http://x/2\"}");
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("http://x/2", chooser(started).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        // A share of only a URL sends the URL alone; a cancel gives -2001.
        assertEquals(-2001, lua().get(0).getJSONObject("dpsInfo").getInt("errorCode"));
    }

    @Test
    public void shareImageCopiesTheFileAndSharesItsUri() throws Exception {
        startGame();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File image = new File(activity.getCacheDir(), "shot.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        command("shareWithTitle", "{\"imagePath\":\"" + image.getPath() + "\"}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Image shares use request code 9102.
        assertEquals(9102, started.requestCode);
        // The URI comes from the provider registered in GameTestBase, where the first inserted row
        // has id 1.
        assertEquals("content://media/external/images/media/1",
                String.valueOf(chooser(started).getParcelableExtra(Intent.EXTRA_STREAM)));
        // The image is copied into share/ in the external cache before it is shared.
        assertTrue(new File(activity.getExternalCacheDir(), "share/shot.png").isFile());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        // A canceled image share reports -2004, unlike -2001 for text.
        assertEquals(-2004, lua().get(0).getJSONObject("dpsInfo").getInt("errorCode"));
    }

    @Test
    public void shareWithoutPermissionAsksForItAndARefusalIsReported() throws Exception {
        startGame();
        assertTrue(command("shareWithTitle", "{\"content\":\"play\"}").isEmpty());
        // Without the permission, nothing reaches Lua; the share asks for it with request code
        // 1001.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        // With a rationale, a denial is reported at once as event 1001 with -3001, and no dialog
        // is shown.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject json = lua().get(0);
        assertEquals(1001, json.getInt("eventType"));
        assertEquals(-3001, json.getJSONObject("dpsInfo").getInt("errorCode"));
    }

    @Test
    public void luaCallBackIsReplacedAndGettersAnswer() throws Exception {
        startGame();
        assertEquals(3201, DPSLuaHelper.getGameId());
        login("player1");
        int first = DPSLuaHelper.getPlayerId();
        one("switchAccount", "");
        assertNotEquals(0, first);
        assertNotEquals(0, DPSLuaHelper.getPlayerId());
        assertNotEquals(first, DPSLuaHelper.getPlayerId());
        one("logout", "");
        // The playerId is 0 after logout, and it changed on switch.
        assertEquals(0, DPSLuaHelper.getPlayerId());
        DPSLuaHelper.setLuaCallBack(2);
        command("getDeviceID", "");
        // Replies now go to function 2, which lua() does not parse.
        assertTrue(lua().isEmpty());
        assertEquals("local", DPSLuaHelper.getChannelID());
        assertEquals("any_sdk_android", DPSLuaHelper.getSdkSource());
        assertEquals(AnyConfig.getUniquePsuedoID(), DPSLuaHelper.getDeviceID());
        assertTrue(DPSLuaHelper.isInstallApp(RuntimeEnvironment.getApplication().getPackageName()));
        assertFalse(DPSLuaHelper.isInstallApp("com.example.absent"));
        // An empty package name counts as not installed.
        assertFalse(DPSLuaHelper.isInstallApp(""));
    }

    @Test
    public void applicationAndActivityLifecycleReachTheChannel() {
        startGame();
        controller.pause().stop().destroy();
        // The exact list means the Application callbacks come before the activity's, and nothing
        // else logs under LocalChannel during a run.
        assertEquals(List.of("onAppAttachBaseContext", "onAppCreate", "onCreate", "onResume", "onPause", "onStop", "onDestroy"),
                logs("LocalChannel"));
    }
}
