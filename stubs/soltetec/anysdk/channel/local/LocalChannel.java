package soltetec.anysdk.channel.local;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import org.jalsavik.sdk.internal.Biubiux2SecurityUtil;

import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.channel.Channel;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for a distribution channel's SDK (its sign-in, billing and float view are not part of
 * this project). It signs in without a UI, answers through the listeners DPSAPI hands it, and its
 * billing answers unpaid unless a test's own call sets it paid.
 */
public class LocalChannel extends Channel {
    private static final String TAG = "LocalChannel";
    private static boolean sPaid = false;
    private final Set<Integer> mSupport = new HashSet<>();
    private HashMap<String, String> mParameter;
    private DPSCallBackListener mGlobalListener;
    private String mUid;
    private int mAccounts = 0;
    private int mGameId;
    private final HashMap<String, Integer> mPlayerIds = new HashMap<>();

    /**
     * For a test's own call only.
     */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    @Override
    protected void initChannel(HashMap<String, String> parameter) {
        mParameter = parameter;
        mGameId = TextUtils.isEmpty(parameter.get("gameId")) ? 0 : Integer.parseInt(parameter.get("gameId"));
        for (String code : TextUtils.split(TextUtils.isEmpty(parameter.get("support")) ? "" : parameter.get("support"), ",")) {
            mSupport.add(Integer.parseInt(code.trim()));
        }
    }

    @Override
    public void init(Activity activity, HashMap<String, Object> parameter, DPSCallBackListener<Integer> globalListener, DPSCallBackListener<String> initListener) {
        mGlobalListener = globalListener;
        if (TextUtils.isEmpty(mParameter.get("appKey"))) {
            initListener.onFailure(1001, "appKey is missing");
            return;
        }
        initListener.onSuccess(new HashMap<>());
    }

    @Override
    public void login(Activity activity, HashMap<String, Object> parameter, DPSCallBackListener<Integer> listener) {
        Object uid = parameter == null ? null : parameter.get("uid");
        signIn(100, uid == null ? "guest_" + getDeviceID().substring(0, 8) : uid.toString(), 1501, listener);
    }

    @Override
    public void switchAccount(Activity activity, DPSCallBackListener<Integer> listener) {
        signIn(101, "guest_" + getDeviceID().substring(0, 8) + "_" + (++mAccounts), 1503, listener);
    }

    private void signIn(int type, String uid, int failCode, DPSCallBackListener<Integer> listener) {
        if (uid.isEmpty()) {
            listener.onFailure(failCode, "uid is empty");
            return;
        }
        mUid = uid;
        mPlayerIds.putIfAbsent(uid, mPlayerIds.size() + 1);
        HashMap<String, Object> result = new HashMap<>();
        result.put(PARAMS_OAUTH_TYPE, type);
        result.put("uid", uid);
        result.put("token", Biubiux2SecurityUtil.md5(uid + ":" + mParameter.get("appKey")));
        listener.onSuccess(result);
    }

    @Override
    public void logout(Activity activity, DPSCallBackListener<Integer> listener) {
        mUid = null;
        HashMap<String, Object> result = new HashMap<>();
        result.put(PARAMS_OAUTH_TYPE, 103);
        listener.onSuccess(result);
    }

    @Override
    public void pay(Activity activity, HashMap<String, Object> parameter, DPSCallBackListener<String> listener) {
        if (parameter == null || !parameter.containsKey("orderId")) {
            listener.onFailure(1010, "orderId is missing");
        } else if (sPaid) {
            listener.onSuccess(parameter);
        } else {
            listener.onFailure(1010, "order " + parameter.get("orderId") + " is not paid");
        }
    }

    @Override
    public void exit(Activity activity, DPSCallBackListener<String> listener) {
        listener.onFailure(1007, "channel has no exit dialog");
    }

    @Override
    public boolean isSupport(int method) {
        return mSupport.contains(method);
    }

    @Override
    public void showBindPhone(Activity activity) {
        HashMap<String, Object> result = new HashMap<>();
        result.put(PARAMS_OAUTH_TYPE, 102);
        result.put("uid", mUid);
        mGlobalListener.onSuccess(result);
    }

    @Override
    public void payInit(Activity activity, HashMap<String, Object> params) {
        HashMap<String, Object> result = new HashMap<>(params);
        result.put(PARAMS_OAUTH_TYPE, 152);
        mGlobalListener.onSuccess(result);
    }

    @Override
    public void payIncomplete(Activity activity, HashMap<String, Object> params) {
        HashMap<String, Object> result = new HashMap<>(params);
        result.put(PARAMS_OAUTH_TYPE, 153);
        mGlobalListener.onSuccess(result);
    }

    @Override
    public String getChannelID() {
        return channelBean.getName();
    }

    @Override
    public int getGameId() {
        return mGameId;
    }

    @Override
    public int getPlayerId() {
        return mUid == null ? 0 : mPlayerIds.get(mUid);
    }

    @Override
    public void checkRealNameAuth(Activity activity, DPSCallBackListener<Integer> listener) {
        Toast.makeText(activity, "real-name check: " + mUid, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void initEnter(Activity activity, HashMap<String, Object> parameter) {
        LogUtils.d(TAG, "initEnter " + parameter);
    }

    @Override
    public void reportData(Activity activity, HashMap<String, Object> info) {
        LogUtils.d(TAG, "reportData " + info);
    }

    @Override
    public void exturnFunction(Activity activity, HashMap<String, Object> params, DPSCallBackListener<Integer> listener) {
        HashMap<String, Object> result = new HashMap<>(params);
        result.put("channel", getChannelID());
        listener.onSuccess(result);
    }

    @Override
    public void showFloatView(Activity activity) {
        Toast.makeText(activity, "float view shown", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideFloatView(Activity activity) {
        Toast.makeText(activity, "float view hidden", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAppAttachBaseContext(Application application, Context context) {
        LogUtils.d(TAG, "onAppAttachBaseContext");
    }

    @Override
    public void onAppCreate(Application application) {
        LogUtils.d(TAG, "onAppCreate");
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate");
    }

    @Override
    public void onResume(Activity activity) {
        LogUtils.d(TAG, "onResume");
    }

    @Override
    public void onPause(Activity activity) {
        LogUtils.d(TAG, "onPause");
    }

    @Override
    public void onStop(Activity activity) {
        LogUtils.d(TAG, "onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        LogUtils.d(TAG, "onDestroy");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.d(TAG, "onRequestPermissionsResult " + requestCode);
    }
}
