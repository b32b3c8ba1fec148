/*
 * Exposes one string-keyed entry point that parses JSON parameters, sends each known command to
 * the matching DPSAPI call, and reports results as JSONObject values to one DPSBridgeListener.
 * Command replies, device-ID and exit results all go through mCommandCallBack, which tags each
 * reply with a "cmd" key. Payment events and account events skip that path and reach the listener
 * directly. The singleton keeps the activity, the bridge listener and the most recent command.
 * init is what registers the account and init listeners with DPSAPI.
 */
package soltetec.anysdk.api.bridge;

import android.app.Activity;

import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.listener.AccountCallBackLister;
import soltetec.anysdk.api.listener.ExitCallBackLister;
import soltetec.anysdk.api.listener.InitCallBackLister;
import soltetec.anysdk.api.listener.PurchaseCallBackListener;
import soltetec.anysdk.api.purchase.bean.PayParams;
import soltetec.anysdk.common.base.utils.JsonUtils;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生桥接类
 */
public class DPSPlatformBridge {
    private final String TAG = getClass().getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance cannot hand another thread a partly
     * built instance.
     */
    private static volatile DPSPlatformBridge INSTANCE = null;

    private Activity mActivity;

    private DPSPlatformBridge() {

    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from each creating one.
     */
    public static DPSPlatformBridge getInstance() {
        if (INSTANCE == null) {
            synchronized (DPSPlatformBridge.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DPSPlatformBridge();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Registers mAccountCallBackLister and mInitCallBackLister with DPSAPI, so account events can
     * reach the bridge listener only after this call.
     */
    public void init(Activity activity) {
        mActivity = activity;
        DPSAPI.getInstance().init(activity, mAccountCallBackLister, mInitCallBackLister);
    }

    /**
     * Shared reply path for getDeviceID, exit and every command forwarded to exturnFunction.
     */
    private DPSCallBackListener mCommandCallBack = new DPSCallBackListener() {

        // Adds a "cmd" key when the reply lacks one, using mRunCommand, which is the latest
        // command passed to commandAPI. If a second command starts before the first one replies,
        // the earlier reply carries the later command's name. The caller's map is changed in
        // place, and the reply is dropped when no bridge listener is set.
        @Override
        public void onSuccess(HashMap<String, Object> map) {
            // 必须要用cmd作为命令标识, 然后命令标识需要一样
            if (!map.containsKey("cmd")){
                map.put("cmd", mRunCommand);
            }
            JSONObject jsonObject = new JSONObject(map);
            if (mBridgeListener != null) {
                mBridgeListener.onSuccess(jsonObject);
            }
        }

        // For example, code -1 and message "x" become {"code":-1,"msg":"x"}, which onSuccess then
        // tags with the current command.
        @Override
        public void onFailure(int code, String message) {
            // Failures take the same path, with their code and message.
            HashMap<String, Object> map = new HashMap<>();
            map.put("code", code);
            map.put("msg", message);
            onSuccess(map);
        }
    };
    /**
     * 执行桥接成功的回调
     */
    private DPSBridgeListener mBridgeListener = null;
    /**
     * 执行的 commandAPI 的 cmd 命令
     */
    private String mRunCommand = "";


    /**
     * 设置桥接监听
     * @param bridgeListener
     */
    public void setBridgeListener(DPSBridgeListener bridgeListener) {
        mBridgeListener = bridgeListener;
    }

    private InitCallBackLister mInitCallBackLister = new InitCallBackLister() {
        @Override
        public void onSuccess() {
            LogUtils.d(TAG, "DPSANY初始化成功");
        }

        @Override
        public void onFailure(int code, String message) {
            LogUtils.d(TAG, "DPSANY初始化失败\n错误码:\n" + code + "\n错误信息:\n" + message);
        }
    };

    /**
     * cmd must not be null, because switching on a null String throws NullPointerException. It is
     * stored before dispatch so later replies through mCommandCallBack can be tagged with it.
     */
    public void commandAPI(String cmd, String param) {
        LogUtils.d(TAG, "!!!!!!====commandAPI===\ncmd: " + cmd + "\nparams: " + param);
        mRunCommand = cmd;
        HashMap<String, Object> params;
        if (param == null || param.isEmpty()) {
            // 命令可能无需参数
            params = new HashMap<>();
        }else{
            // A non-empty param is converted by JsonUtils; a null or empty one yields an empty
            // map.
            params = JsonUtils.jsonStrToMap(param);
        }

        switch (cmd) {// 判断cmd
            case "init":
                DPSAPI.getInstance().initEnter(params);
                break;
            case "login":
                DPSAPI.getInstance().login(params);
                break;
            case "pay":
                callPay(params);
                break;
            case "logout":
                DPSAPI.getInstance().logout();
                break;
            case "switchAccount":
                DPSAPI.getInstance().switchAccount();
                break;
            case "exit":
                DPSAPI.getInstance().exit(mExitCallBackLister);
                break;
            case "checkRealNameAuth":
                DPSAPI.getInstance().checkRealNameAuth();
                break;
            case "showFloatView":
                DPSAPI.getInstance().showFloatView();
                break;
            case "hideFloatView":
                DPSAPI.getInstance().hideFloatView();
                break;
            case "reportData":
                DPSAPI.getInstance().reportData(params);
                break;
            case "payInit":
                DPSAPI.getInstance().payInit(params);
                break;
            case "payIncomplete":
                DPSAPI.getInstance().payIncomplete(params);
                break;
            case "showBindPhone":
                DPSAPI.getInstance().showBindPhone();
                break;
            case "getDeviceID":
                getDeviceID();
                break;
            // Any command not matched above goes to exturnFunction, and its reply comes back
            // through mCommandCallBack.
            default:
                DPSAPI.getInstance().exturnFunction(cmd, params, mCommandCallBack);
                break;
        }

    }

    /**
     * 获取设备id
     */
    private void getDeviceID() {
        // Sets "cmd" explicitly, so onSuccess keeps it instead of using mRunCommand.
        HashMap<String, Object> params = new HashMap<>();
        params.put("cmd", "getDeviceID");
        params.put("deviceId", DPSAPI.getInstance().getDeviceID());
        mCommandCallBack.onSuccess(params);
    }

    /**
     * Reads every payment field as a String. A value of another type throws ClassCastException
     * before pay is called.
     */
    public void callPay(HashMap<String, Object> params) {
        JSONObject jObject = new JSONObject();
        PayParams payParams = new PayParams();
        payParams.setAppId((String) params.get("appId"));
        payParams.setMerchantId((String) params.get("merchantId"));
        payParams.setProductName((String) params.get("productName"));
        payParams.setProductDesc((String) params.get("productDesc"));
        payParams.setProductId((String) params.get("productId"));
        // 数值类型需要转换
        int payMoney = Integer.valueOf((String) params.get("payMoney"));
        int payTime = Integer.valueOf((String) params.get("payTime"));
        int gameMoney = Integer.valueOf((String) params.get("gameMoney"));

        payParams.setPayMoney(payMoney);
        payParams.setPayTime(payTime);
        payParams.setGameMoney(gameMoney);
        payParams.setUid((String) params.get("uid"));
        payParams.setRoleId((String) params.get("roleId"));
        payParams.setRoleName((String) params.get("roleName"));
        payParams.setRoleLevel((String) params.get("roleLevel"));
        payParams.setServerId((String) params.get("serverId"));
        payParams.setServerName((String) params.get("serverName"));
        payParams.setNotifyUrl((String) params.get("notifyUrl"));
        payParams.setExtensionInfo((String) params.get("extensionInfo"));
        payParams.setTradeNo((String) params.get("tradeNo"));
        payParams.setSign((String) params.get("sign"));


        // All callbacks of this payment share jObject, so each one overwrites "eventType" and
        // sends the same object again. These events carry no "cmd" key.
        DPSAPI.getInstance().pay(payParams, new PurchaseCallBackListener() {

            @Override
            public void onOrderId(String orderId) {
                LogUtils.d(TAG, orderId);
                try {
                    // 订单已生成
                    jObject.put("eventType", 1009);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mBridgeListener.onSuccess(jObject);
            }

            @Override
            public void onSuccess() {
                LogUtils.d(TAG, "支付成功");
                try {
                    jObject.put("eventType", 1012);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mBridgeListener.onSuccess(jObject);
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtils.d(TAG, "支付失败\n:\n错误:\n" + code);
                try {
                    jObject.put("eventType", 1010);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mBridgeListener.onSuccess(jObject);
            }

            @Override
            public void onCancel() {
                LogUtils.d(TAG, "支付取消\n:\n错误:\n");
                try {
                    // 订单取消
                    jObject.put("eventType", 1011);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mBridgeListener.onSuccess(jObject);
            }

            @Override
            public void onComplete() {
                LogUtils.d(TAG, "支付完成\n");
                try {
                    jObject.put("eventType", 1013);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mBridgeListener.onSuccess(jObject);
            }
        });
    }

    /**
     * 退出结果告诉游戏
     */
    private ExitCallBackLister mExitCallBackLister = new ExitCallBackLister() {
        // Each exit outcome becomes a "result" string under cmd "exit".
        @Override
        public void onExitDialogSuccess() {
            exitResult("exitDialogSuccess");
        }

        @Override
        public void onExitDialogCancel() {
            exitResult("exitDialogCancel");
        }

        @Override
        public void onNotExitDialog() {
            exitResult("notExitDialog");
        }
    };

    private void exitResult(String result) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cmd", "exit");
        params.put("result", result);
        mCommandCallBack.onSuccess(params);
    }

    /**
     * accountCallBack 监听
     */
    private AccountCallBackLister mAccountCallBackLister = new AccountCallBackLister() {
        // Malformed JSON is logged and the event dropped; valid JSON reaches the listener only
        // when one is set.
        @Override
        public void onAccountEventCallBack(String json) {
            // DPS账号回调返回一个json字符串
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (mBridgeListener != null) {
                    mBridgeListener.onSuccess(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

}
