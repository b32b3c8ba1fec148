/*
 * A singleton that a game calls for all channel SDK work. It loads one Channel while the
 * application starts, initializes that channel with an Activity, and then forwards account,
 * payment, sharing, reporting and lifecycle calls to it. Account results follow a loop: the
 * channel reports to mChannelAccountListener, which hands successes to AccountManager and turns
 * failure codes into event/code pairs. Every outcome then reaches mAccountManagerListener, which
 * maps it to an eventType and sends Gson JSON to the game's AccountCallBackLister. Calls need
 * initApplication first and then init; most action methods only log while mInitState is false.
 */
package soltetec.anysdk.api;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import soltetec.anysdk.api.account.AccountManager;
import soltetec.anysdk.api.account.bean.AccountBean;
import soltetec.anysdk.api.account.bean.AccountEventResultInfo;
import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.api.listener.AccountCallBackLister;
import soltetec.anysdk.api.listener.ExitCallBackLister;
import soltetec.anysdk.api.listener.InitCallBackLister;
import soltetec.anysdk.api.listener.PurchaseCallBackListener;
import soltetec.anysdk.api.purchase.PurchaseManager;
import soltetec.anysdk.api.purchase.bean.PayParams;
import soltetec.anysdk.api.share.DpsSystemShareUtil;
import soltetec.anysdk.common.base.cache.BaseCache;
import soltetec.anysdk.common.base.cache.SharePreferencesCache;
import com.google.gson.Gson;
import org.jalsavik.sdk.internal.Biubiux2ResourceHelper;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.base.utils.ObjectUtils;
import soltetec.anysdk.common.channel.Channel;
import soltetec.anysdk.common.channel.ChannelManager;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DPSAPI implements DpsSystemShareUtil.OnShareListener {
    /**
     * Simple class name, used as the log tag for every message here.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Set by initApplication from ChannelManager and null when no channel was loaded. That is why
     * init and the Application hooks check it, while methods gated by mInitState rely on init
     * having succeeded.
     */
    private Channel mChannel;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile DPSAPI INSTANCE = null;
    /**
     * Replaced by both init and onCreate, so the latest call wins. Every channel, AccountManager,
     * Toast and dialog call uses it, so it must be set before any of them runs.
     */
    private Activity mActivity;
    /**
     * Stored in BaseCache under game_id by initApplication, next to gamekey under game_key.
     */
    private final String gameid = "1111111111";
    private final String gamekey = "1111111111";
    /**
     * Set only by the init callbacks: true on success, false on failure. It gates almost every
     * forwarding method, and it is boxed, so getInitState unboxes it.
     */
    private Boolean mInitState = false;//是否初始化
    /**
     * 分享回调
     */
    private DPSCallBackListener shareListener = null;
    /**
     * 添加到Any的账号中心用来接收登录,切换账号，注销闯的消息
     */
    private DPSCallBackListener mAccountManagerListener;
    /**
     * 添加到渠道中，用来接收登录相关的消息
     */
    private DPSCallBackListener mChannelAccountListener;
    /**
     * 添加到初始化渠道接口中,用来接收支付等游戏相关的消息
     */
    private DPSCallBackListener mGlobalListener;
    /**
     * login，logout，switch通知主线程的回调
     */
    private AccountCallBackLister mActivityAccountListener;
    /**
     * 用来保存登录的用户相关信息
     */
    private AccountBean loginInfo;

    /**
     * Builds the three listeners. They call each other through fields that are read at call time,
     * so the order of assignment here does not matter. mChannelAccountListener does need mChannel
     * to be non-null, because it logs the channel's class name.
     */
    private DPSAPI() {

        // Passed to every mChannel.init call; it receives the messages the channel sends on its
        // own, keyed by PARAMS_OAUTH_TYPE.
        mGlobalListener = new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> params) {
                if (params == null) return;
                // PARAMS_OAUTH_TYPE must be present as an Integer, because a missing key makes the
                // unboxing cast throw NullPointerException. A type of 0 is ignored.
                int type = (int) params.get("PARAMS_OAUTH_TYPE");

                if (type == 0) {
                    return;
                }
                switch (type) {
                    case 100://登录
                    case 101://切换账号
                    case 103://注销
                        // Account events the channel raises on its own take the same route as
                        // results of an explicit login, switch or logout. AccountManager records
                        // them and the game gets the usual JSON.
                        mChannelAccountListener.onSuccess(params);
                        break;
                    case 152://支付初始化
                        // The channel's map is changed in place and serialized whole by Gson, so
                        // every key it carries reaches the game next to cmd. Nothing is sent when
                        // init was given no account listener.
                        params.put("cmd", "payInit");
                        String jsonInitResult = new Gson().toJson(params);
                        if (mActivityAccountListener != null)
                            mActivityAccountListener.onAccountEventCallBack(jsonInitResult);
                        break;
                    case 153://补单
                        params.put("cmd", "payIncomplete");
                        // Unlike case 152, this case also adds eventType 1015; the game sees cmd
                        // payIncomplete together with it.
                        params.put("eventType", 1015);
                        String jsonFailResult = new Gson().toJson(params);
                        if (mActivityAccountListener != null)
                            mActivityAccountListener.onAccountEventCallBack(jsonFailResult);
                        break;
                    case 102://绑定手机号
                        // Same pattern as the case above, with cmd showBindPhone and eventType
                        // 1021.
                        params.put("cmd", "showBindPhone");
                        params.put("eventType", 1021);
                        String json = new Gson().toJson(params);
                        if (mActivityAccountListener != null)
                            mActivityAccountListener.onAccountEventCallBack(json);
                        break;
                    default:
                        // Unknown types are dropped without any callback.
                        break;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Channel-wide failures go through the same code table as login failures; a code
                // outside that table is dropped.
                mChannelAccountListener.onFailure(code, msg);
            }
        };


        // Every account result reaches the game through this listener. That covers AccountManager
        // results and the failures built by accountOnFailCallBack. "event" and "code" must be
        // Integers, because the casts unbox them.
        mAccountManagerListener = new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> params) {
                int state = (int) params.get("event");
                int code = (int) params.get("code");

                // Overwritten on every account result. Results built by accountOnFailCallBack
                // carry no accountBean, so a failure sets this field to null.
                loginInfo = (AccountBean) params.get("accountBean");
                String msg = (String) params.get("msg");
                // Example: accountOnFailCallBack(101, 1001, msg) arrives here as state 101 and
                // code 1001. It reaches switchEventCallBack and leaves as cmd switchAccount,
                // eventType 1004, statusCode 1001, with an empty AccountBean as playerInfo.
                switch (state) {
                    case 100:
                        loginEventCallBack(code, loginInfo, msg);
                        break;
                    case 101:
                        switchEventCallBack(code, loginInfo, msg);
                        break;
                    case 103:
                        logoutEventCallBack(code, msg);
                        break;
                    case 153:
                        // Incomplete-order results use the code itself as eventType, so 1014 and
                        // 1016 arrive at the game as eventType 1014 and 1016.
                        accountCallBack("payIncomplete", code, code, msg, null);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        };

        mChannelAccountListener = new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> params) {
                // Logging reads mChannel's class, so mChannel must be non-null whenever a channel
                // reports here.
                LogUtils.debug_d(TAG, mChannel.getClass().getSimpleName() + " = " + params.toString());

                int state = (int) params.get("PARAMS_OAUTH_TYPE");
                if (100 == state) {
                    // Login and switch pass the channel's params on to AccountManager. Its result
                    // comes back through mAccountManagerListener, which init registers.
                    AccountManager.getInstance().login(mActivity, params);


                } else if (101 == state) {
                    AccountManager.getInstance().switchAccount(mActivity, params);
                } else if (103 == state) {
                    // Logout passes no params; only the Activity goes to AccountManager.
                    AccountManager.getInstance().logout(mActivity);
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.debug_d(TAG, mChannel.getClass().getSimpleName() + msg);

                // Maps channel failure codes to an account event and a status. 1501/1502 are
                // login, 1503/1504 are switch and 1505/1506 are logout; the odd code becomes 1001
                // and the even one 1002. Example: 1504 becomes (101, 1002), which
                // switchEventCallBack turns into eventType 1005. 1014 and 1016 go to event 153
                // with their own code.
                switch (code) {
                    case 1501:
                        accountOnFailCallBack(100, 1001, msg);
                        break;
                    case 1502:
                        accountOnFailCallBack(100, 1002, msg);
                        break;
                    case 1503:
                        accountOnFailCallBack(101, 1001, msg);
                        break;
                    case 1504:
                        accountOnFailCallBack(101, 1002, msg);
                        break;
                    case 1505:
                        accountOnFailCallBack(103, 1001, msg);
                        break;
                    case 1506:
                        accountOnFailCallBack(103, 1002, msg);
                        break;
                    case 1014:
                        accountOnFailCallBack(153, 1014, msg);
                        break;
                    case 1016:
                        accountOnFailCallBack(153, 1016, msg);
                        break;
                    // Any other code produces no callback to the game.
                    default:
                        break;
                }


            }
        };
    }

    /**
     * Double-checked locking. The unsynchronized first check skips the lock once the instance
     * exists; the second check inside the lock stops two threads from each building an instance.
     */
    public static DPSAPI getInstance() {
        if (INSTANCE == null) {
            synchronized (DPSAPI.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DPSAPI();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Does nothing when initApplication loaded no channel.
     */
    public void onAppCreate(final Application app) {
        if (mChannel != null) {
            this.mChannel.onAppCreate(app);
        }
    }


    public void onAppAttachBaseContext(final Application app, final Context baseContext) {
        // Runs before MultiDex.install and before the channel's own hook, so the channel already
        // exists when its hook is called. Debug logging is always switched on from this path.
        initApplication(app, baseContext, true);
        MultiDex.install(baseContext);
        if (mChannel != null) {
            this.mChannel.onAppAttachBaseContext(app, baseContext);
        }
    }

    public void onAppConfigurationChanged(final Configuration newConfig) {
        if (mChannel != null) {
            this.mChannel.onAppConfigurationChanged(newConfig);
        }
    }


    public void onAppTerminate() {
        if (mChannel != null) {
            this.mChannel.onAppTerminate();
        }
    }


    /**
     * Order matters here. BaseCache must be initialized before the game keys are put into it, and
     * ChannelManager must load its channels before getChannel can return the selected one.
     */
    public void initApplication(Application application, Context context, boolean isDebug) {
        LogUtils.setDebugLogModel(isDebug);
        BaseCache.init(application);
        BaseCache.getInstance().put("game_id", gameid);
        BaseCache.getInstance().put("game_key", gamekey);
        ChannelManager.init(context).loadAllChannels();
        ChannelManager.getInstance().loadChannel();
        new SharePreferencesCache(context).init();

        // Null when no channel was loaded; later calls check for that, or for mInitState.
        mChannel = ChannelManager.getInstance().getChannel();

    }

    public boolean getInitState() {
        return mInitState;
    }


    /**
     * Stores the Activity and the game's account listener even when no channel exists, then
     * initializes the channel. The InitCallBackLister hears only the channel's init result, and it
     * gets no callback at all when mChannel is null.
     */
    public void init(Activity activity, AccountCallBackLister lister, final InitCallBackLister listener) {
        LogUtils.d(TAG, "初始化渠道接口");

        this.mActivity = activity;
        this.mActivityAccountListener = lister;
        // Without a channel, init returns here; mInitState stays false, so later gated calls only
        // log.
        if (mChannel == null) {
            LogUtils.e(TAG, "没有读取到渠道类");
            return;
        }
        // The second argument is null. From here on, mGlobalListener receives the channel's
        // unsolicited messages.
        mChannel.init(mActivity, null, mGlobalListener, new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> params) {
                // AnyConfig gets its ids, and anyBaseUrl (which must be a String in the SDK info
                // map), from the channel's bean. This happens before the game is told init
                // succeeded, so pay can read AnyConfig.getAny_sdk_id afterward.
                AnyConfig.initAnyInfo(mChannel.getChannelBean().getAny_sdk_id(), mChannel.getChannelBean().getAny_app_id(),
                        mChannel.getChannelBean().getAny_merchant_id(),
                        (String) (mChannel.getChannelBean().getSDKInfo()).get("anyBaseUrl"));
                // Set before the game's onSuccess runs, so calls made inside that callback pass
                // the init check.
                mInitState = true;
                listener.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                mInitState = false;
                listener.onFailure(code, msg);
            }
        });
        // Registered on every init call that reaches the channel, whatever the init result. The
        // fallback init inside login does not register this listener.
        AccountManager.getInstance().setLoginCallBackLister(mAccountManagerListener);//添加账号管理者的回调

    }

    /**
     * Invoke callback interface
     *
     * @param cmd
     * @param eventType
     * @param statusCode
     * @param msg
     * @param infoBean
     */
    private void accountCallBack(String cmd, int eventType, int statusCode, String msg, AccountBean infoBean) {
        AccountEventResultInfo eventInfo = new AccountEventResultInfo();
        eventInfo.setEventType(eventType);
        eventInfo.setStatusCode(statusCode);
        eventInfo.setMsg(msg);
        eventInfo.setCmd(cmd);
        // The game always gets a playerInfo object; failures and logout send an empty AccountBean
        // in place of null.
        if (null != infoBean) {
            eventInfo.setPlayerInfo(infoBean);
        } else {
            eventInfo.setPlayerInfo(new AccountBean());
        }
        // Serialized with Gson; nothing is sent when init was given no account listener.
        String jsonResult = new Gson().toJson(eventInfo);
        if (mActivityAccountListener != null)
            mActivityAccountListener.onAccountEventCallBack(jsonResult);

    }

    /**
     * login callback
     *
     * @param statusCode
     * @param infoBean
     * @param msg
     */
    private void loginEventCallBack(int statusCode, AccountBean infoBean, String msg) {
        // Status 1000 and 1002 pass through unchanged as eventType; any other status, such as 1001
        // or 1005, becomes 1001.
        int eventType;
        if (statusCode == 1000) {
            eventType = 1000;
        } else if (statusCode == 1002) {
            eventType = 1002;
        } else {
            eventType = 1001;
        }
        accountCallBack("login", eventType, statusCode, msg, infoBean);

    }

    /**
     * switch account callback
     *
     * @param statusCode
     * @param infoBean
     * @param msg
     */
    private void switchEventCallBack(int statusCode, AccountBean infoBean, String msg) {
        // Switch results use their own eventType range: 1000 gives 1003, 1002 gives 1005 and
        // anything else gives 1004.
        int eventType;
        if (statusCode == 1000) {
            eventType = 1003;
        } else if (statusCode == 1002) {
            eventType = 1005;
        } else {
            eventType = 1004;
        }
        accountCallBack("switchAccount", eventType, statusCode, msg, infoBean);

    }

    /**
     * log out callback
     *
     * @param statusCode
     * @param msg
     */
    private void logoutEventCallBack(int statusCode, String msg) {
        // Logout results: 1000 gives 1006, 1002 gives 1008 and anything else gives 1007, so a
        // not-logged-in 1005 reaches the game as 1007.
        int eventType;
        if (statusCode == 1000) {
            eventType = 1006;
        } else if (statusCode == 1002) {
            eventType = 1008;
        } else {
            eventType = 1007;
        }
        accountCallBack("logout", eventType, statusCode, msg, null);

    }

    /**
     * Failed to invoke interface to switch account.If there is no login to invoke these interferences, you will
     * get information.
     *
     * @param event
     * @param code
     * @param msg
     */
    private void accountOnFailCallBack(int event, int code, String msg) {
        // The map mimics what AccountManager sends. Integers go under event and code so the casts
        // in mAccountManagerListener succeed, and no accountBean is put.
        HashMap<String, Object> params = new HashMap<>();
        params.put("event", event);
        params.put("code", code);
        params.put("msg", msg);
        // Delivered synchronously on the calling thread, before this method returns.
        mAccountManagerListener.onSuccess(params);
    }


    /**
     * 登录
     *
     * @param params
     */
    public void login(HashMap<String, Object> params) {
        LogUtils.d(TAG, "login");
        // Before init succeeds, login initializes the channel itself, using the same AnyConfig
        // setup as init, and logs in once that succeeds. If that init fails, the login ends with
        // no callback to the game.
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            // Held in a final local because the callback below shadows params with its own
            // parameter.
            final HashMap<String, Object> loginParams = params;
            final InitCallBackLister listener = new InitCallBackLister() {
                @Override
                public void onSuccess() {
                    mChannel.login(mActivity, loginParams, mChannelAccountListener);
                }

                @Override
                public void onFailure(int code, String msg) {

                }

            };
            mChannel.init(mActivity, null, mGlobalListener, new DPSCallBackListener() {
                @Override
                public void onSuccess(HashMap<String, Object> params) {
                    AnyConfig.initAnyInfo(mChannel.getChannelBean().getAny_sdk_id(), mChannel.getChannelBean().getAny_app_id(),
                            mChannel.getChannelBean().getAny_merchant_id(),
                            (String) (mChannel.getChannelBean().getSDKInfo()).get("anyBaseUrl"));
                    mInitState = true;
                    listener.onSuccess();
                }

                @Override
                public void onFailure(int code, String msg) {
                    mInitState = false;
                    listener.onFailure(code, msg);
                }
            });
            // Returns at once; the login itself happens later, inside the init callback.
            return;
        }
        // The result comes back through mChannelAccountListener.
        mChannel.login(mActivity, params, mChannelAccountListener);
    }

    /**
     * 切换账号
     */
    public void switchAccount() {
        LogUtils.d(TAG, "switchAccount");
        // Before init, nothing is called back; only a log line is written.
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
        } else {
            boolean loginState = AccountManager.getInstance().getLoginState();
            if (!loginState) {
                // Reported as switch event 101 with status 1005, which switchEventCallBack turns
                // into eventType 1004.
                accountOnFailCallBack(101, 1005, "account has not login");
                return;
            }
            // 250 is the protocol code checked for switching. An unsupported channel gets a Toast,
            // and the game receives no callback.
            if (isSupport(250)) {
                mChannel.switchAccount(mActivity, mChannelAccountListener);
            } else {
                Toast.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 注销登录
     */
    public void logout() {
        LogUtils.d(TAG, "logout");

        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
        } else {
            boolean loginState = AccountManager.getInstance().getLoginState();
            if (!loginState) {
                // Logout with no login: status 1005 becomes eventType 1007 through
                // logoutEventCallBack. 251 is the protocol code checked below.
                accountOnFailCallBack(103, 1005, "account has not login");
                return;
            }
            if (isSupport(251)) {
                mChannel.logout(mActivity, mChannelAccountListener);
            } else {
                Toast.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 支付
     *
     * @param params
     * @param purchaseCallBackListener
     */
    public void pay(PayParams params, final PurchaseCallBackListener purchaseCallBackListener) {
        // Before init, the purchase listener is not called at all; with no login it gets onFailure
        // with 1005.
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
        } else {
            boolean loginState = AccountManager.getInstance().getLoginState();
            if (!loginState) {
                purchaseCallBackListener.onFailure(1005, "account has not login");
                return;
            }
            // The fields of PayParams become a map, to which device, SDK, channel and platform
            // details are added before the order is created.
            HashMap<String, Object> purchaseParams = ObjectUtils.objectToMap(params);
            purchaseParams.put("deviceId", AnyConfig.getUniquePsuedoID());
            purchaseParams.put("sdkId", AnyConfig.getAny_sdk_id());
            purchaseParams.put("channel", mChannel.getSDKSubID());
            purchaseParams.put("unUsualInfo", mChannel.unUsualInfo());
            purchaseParams.put("equipmentType", "android");

            // extensionInfo 中的键值展开合并到同一层级
            JSONObject mergedJson = new JSONObject();
            // Flattens extensionInfo into one JSON object next to all the other entries. Example:
            // {price=6, extensionInfo="{\"zone\":2}"} yields {"price":6,"zone":2}, which then
            // replaces extensionInfo; price also stays as its own entry. If an extension key
            // matches an outer key, whichever the HashMap iteration visits last wins. Without an
            // extensionInfo entry, the object still holds every other entry.
            for (Map.Entry<String, Object> m : purchaseParams.entrySet()) {
                if (!m.getKey().equals("extensionInfo")) {
                    try {
                        mergedJson.put(m.getKey(), m.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    try {
                        // extensionInfo must be a JSON object string. A non-String or unparsable
                        // value is logged, its keys are left out, and the loop goes on.
                        JSONObject extensionJson = new JSONObject((String) m.getValue());
                        Iterator<String> iterator = extensionJson.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            try {
                                mergedJson.put(key, extensionJson.get(key));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // Put only after the loop, so the map is not changed while it is being iterated.
            purchaseParams.put("extensionInfo", mergedJson.toString());

            // Two steps: PurchaseManager creates the order, then the channel pays with the map
            // PurchaseManager returns, not with purchaseParams.
            PurchaseManager.getInstance().createOrderId(mActivity, purchaseParams, new DPSCallBackListener() {
                @Override
                public void onSuccess(HashMap<String, Object> params) {
                    // The game hears onOrderId before the channel payment starts.
                    purchaseCallBackListener.onOrderId("order create sign success");
                    mChannel.pay(mActivity, params, new DPSCallBackListener() {
                        @Override
                        public void onSuccess(HashMap<String, Object> params) {
                            purchaseCallBackListener.onSuccess();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            purchaseCallBackListener.onFailure(code, msg);
                        }
                    });
                }

                @Override
                public void onFailure(int code, String msg) {
                    // The code is passed on, but the message is replaced by a fixed text.
                    purchaseCallBackListener.onFailure(code, "create orderId fail");
                }
            });
        }
    }

    /**
     * 退出
     *
     * @param exitCallBackLister
     */
    public void exit(final ExitCallBackLister exitCallBackLister) {
        LogUtils.d(TAG, "exit");
        // Before init, the exit listener is never called.
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
        } else {
            mChannel.exit(mActivity, new DPSCallBackListener() {
                @Override
                public void onSuccess(HashMap<String, Object> params) {
                    exitCallBackLister.onExitDialogSuccess();
                }

                @Override
                public void onFailure(int code, String msg) {
                    // 1002 means the dialog was cancelled; every other failure code, 1007
                    // included, ends in onNotExitDialog.
                    if (code == 1002) {
                        exitCallBackLister.onExitDialogCancel();
                    } else if (code == 1007) {
                        exitCallBackLister.onNotExitDialog();
                    } else {
                        exitCallBackLister.onNotExitDialog();
                    }
                }
            });
        }


    }


    /**
     * 展示窗口
     */
    public void showFloatView() {
        LogUtils.d(TAG, "showFloatView");

        // Same shape as hideFloatView, checkRealNameAuth and showBindPhone: log before init, and
        // show a Toast when the protocol code, here 252, is unsupported.
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
        } else {
            if (isSupport(252)) {
                mChannel.showFloatView(mActivity);
            } else {
                Toast.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * 隐藏窗口
     */
    public void hideFloatView() {
        LogUtils.d(TAG, "hideFloatView");

        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
        } else {
            if (isSupport(253)) {
                mChannel.hideFloatView(mActivity);
            } else {
                Toast.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 检查实名认证
     */
    public void checkRealNameAuth() {
        LogUtils.d(TAG, "checkRealNameAuth");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
        } else {
            if (isSupport(254)) {
                // No listener is passed, so the result of the check is not reported through this
                // class.
                mChannel.checkRealNameAuth(mActivity, null);
            } else {
                Toast.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 初始化进入游戏
     *
     * @param params 角色信息
     */
    public void initEnter(HashMap<String, Object> params) {
        LogUtils.d(TAG, "initEnter");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
        } else {
            // Forwarded as is; no login check is made here.
            mChannel.initEnter(mActivity, params);
        }
    }

    /**
     * 上传数据
     *
     * @param params 角色信息
     */
    public void reportData(HashMap<String, Object> params) {
        LogUtils.d(TAG, "reportData");
        // The strawberry_cloud channel, if loaded, gets every report, even before init; the main
        // channel gets it only after init.
        Channel channel = ChannelManager.getInstance().getChannel("strawberry_cloud");
        if (channel != null) {
            channel.reportData(mActivity, params);
        }
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
        } else {
            LogUtils.d(TAG, params);
            mChannel.reportData(mActivity, params);
        }
    }

    /**
     * 支付初始化
     *
     * @param params 角色信息
     */
    public void payInit(HashMap<String, Object> params) {
        LogUtils.d(TAG, "payInit");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
        } else {
            LogUtils.d(TAG, params);
            mChannel.payInit(mActivity, params);
        }
    }

    /**
     * 补单
     *
     * @param params 角色信息
     */
    public void payIncomplete(HashMap<String, Object> params) {
        LogUtils.d(TAG, "payIncomplete");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
        } else {
            mChannel.payIncomplete(mActivity, params);
        }
    }

    //自行绑定手机号入口
    public void showBindPhone() {
        LogUtils.d(TAG, "showBindPhone");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
        } else {
            boolean loginState = AccountManager.getInstance().getLoginState();
            if (!loginState) {
                // A missing login is reported through the logout path, as event 103 with status
                // 1005, so the game sees cmd logout with eventType 1007. 102 is the protocol code
                // checked below.
                accountOnFailCallBack(103, 1005, "account has not login");
                return;
            }
            if (isSupport(102)) {
                mChannel.showBindPhone(mActivity);
            } else {
                Toast.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取渠道id
     *
     * @return
     */
    public String getChannelID() {
        // Works as soon as initApplication has loaded a channel, without waiting for init;
        // getSdkSource behaves the same way.
        if (mChannel != null) {
            return mChannel.getChannelID();
        }
        return "";
    }

    /**
     * 获取子渠道id
     *
     * @return
     */
    public String getChildChannelID() {
        // Needs a successful init; before that it returns an empty string.
        if (!getInitState()) {
            return "";
        }
        return mChannel.getChannelID();
    }


    /**
     * 获取gameID
     *
     * @return
     */

    public int getGameId() {
        // Returns 0 before init; getPlayerId does the same.
        if (!getInitState()) {
            return 0;
        }
        return mChannel.getGameId();
    }

    /**
     * 获取deviceId
     *
     * @return
     */

    public String getDeviceID() {
        if (!getInitState()) {
            return "";
        }
        return mChannel.getDeviceID();
    }

    /**
     * 获取playerID
     *
     * @return
     */

    public int getPlayerId() {
        if (!getInitState()) {
            return 0;
        }
        return mChannel.getPlayerId();
    }

    /**
     * 获取sdk_source
     *
     * @return
     */

    public String getSdkSource() {
        if (mChannel != null) {
            return mChannel.getSdkSource();
        }
        return "";
    }

    /**
     * 判断否实现该接口方法
     *
     * @param protocolCode
     * @return true 已经实现 false 没有实现
     */
    public boolean isSupport(int protocolCode) {
        // False before init, so every feature check fails until the channel has initialized.
        if (!getInitState()) {
            return false;
        }
        return mChannel.isSupport(protocolCode);
    }

    /**
     * 以反射的方法来调用相关渠道的方法
     *
     * @param methodName     方法名
     * @param params         参数
     * @param listener       回调方法
     */
    public void exturnFunction(String methodName, HashMap<String, Object> params, DPSCallBackListener listener) {
        // The strawberry_cloud channel, if loaded, is invoked first, whatever the init state. Each
        // target needs a public method (Activity, HashMap, DPSCallBackListener), because getMethod
        // finds only public methods. Each target's exception is caught on its own, so a failing
        // strawberry_cloud call does not keep the main channel from being called; a failing main
        // channel call is reported to the listener with code -1.
        LogUtils.d(TAG, "exturnFunction");
        try {
            Channel channel = ChannelManager.getInstance().getChannel("strawberry_cloud");
            if (channel != null) {
                Method method1 = channel.getClass().getMethod(methodName, Activity.class, HashMap.class, DPSCallBackListener.class);
                method1.invoke(channel, mActivity, params, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!getInitState()) {
                LogUtils.d(TAG, "请先初始化");
            } else {
                // Both names go to the built-in share rather than to the channel, and both report
                // under cmd shareWithTitle.
                if (methodName.equals("shareWithTitle") || methodName.equals("systemShare")) {
                    shareWithTitle(mActivity, params, listener);
                } else {
                    // getMethod also finds public methods the channel class inherits. An exception
                    // thrown inside the target arrives wrapped in InvocationTargetException, and
                    // the listener gets that as text.
                    Method method = mChannel.getClass().getMethod(methodName, Activity.class, HashMap.class, DPSCallBackListener.class);
                    method.invoke(mChannel, mActivity, params, listener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailure(-1, String.valueOf(e));
            }
        }
    }


    /*******************************************************
     * *************************
     * ACTIVITY生命周期
     * <p>
     * **************************
     *******************************************************/
    public void onCreate(Activity activity, android.os.Bundle savedInstanceState) {
        // Stores the Activity and forwards to a loaded channel without waiting for init, unlike
        // the later lifecycle hooks.
        this.mActivity = activity;
        LogUtils.d(TAG, "onCreate");
        if (mChannel != null) {
            this.mChannel.onCreate(mActivity, savedInstanceState);
        }
    }

    public void onStart() {
        LogUtils.d(TAG, "onStart");
        // This hook and the ones after it forward only after init succeeded, always passing the
        // stored Activity.
        if (getInitState()) {
            mChannel.onStart(mActivity);
        }

    }

    public void onResume() {
        LogUtils.d(TAG, "onResume");
        if (getInitState()) {
            mChannel.onResume(mActivity);
        }
    }

    public void onPause() {
        LogUtils.d(TAG, "onPause");
        if (getInitState()) {
            mChannel.onPause(mActivity);
        }
    }

    public void onStop() {
        LogUtils.d(TAG, "onStop");
        if (getInitState()) {
            mChannel.onStop(mActivity);
        }
    }

    public void onRestart() {
        LogUtils.d(TAG, "onRestart");
        if (getInitState()) {
            mChannel.onRestart(mActivity);
        }
    }

    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");

        if (getInitState()) {
            mChannel.onDestroy(mActivity);
        }
    }

    public void onNewIntent(android.content.Intent intent) {
        LogUtils.d(TAG, "onNewIntent");

        if (getInitState()) {
            mChannel.onNewIntent(mActivity, intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode,
                                 android.content.Intent data) {
        LogUtils.d(TAG, "onActivityResult");
        if (getInitState()) {
            // The channel sees the result first; the share request codes are then also checked
            // here.
            mChannel.onActivityResult(mActivity, requestCode, resultCode, data);
            // Any resultCode other than RESULT_OK, cancel included, counts as a failed share.
            boolean bOK = resultCode == Activity.RESULT_OK;
            if (requestCode == DpsSystemShareUtil.RETYPE_IMAGE) {
                if (bOK) {
                    callbackShareSuccess("shareWithTitle");
                } else {
                    callbackShareFail("shareWithTitle", DpsSystemShareUtil.CODE_FAIL_ACTIVITY_IMAGE, "Activity is call Fail Image");
                }
            } else if (requestCode == DpsSystemShareUtil.RETYPE_TEXT) {
                if (bOK) {
                    callbackShareSuccess("shareWithTitle");
                } else {
                    callbackShareFail("shareWithTitle", DpsSystemShareUtil.CODE_FAIL_ACTIVITY_TEXT, "Activity is call Fail Text");
                }
            }
        }
    }


    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // 申请权限
        LogUtils.d(TAG, "onRequestPermissionsResult");
        if (getInitState()) {
            mChannel.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
            // Only the storage request code used by sharing is handled, and only the first grant
            // result is inspected; an empty array is skipped.
            if (requestCode == DpsSystemShareUtil.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE && grantResults != null && grantResults.length > 0) {
                // Denied while the system would still show a rationale: the failure is reported
                // directly.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat
                        .shouldShowRequestPermissionRationale(
                                mActivity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    callbackShareFail("shareWithTitle", DpsSystemShareUtil.CODE_FAIL_PERMISSIONS_WRITE, "");
                } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat
                        .shouldShowRequestPermissionRationale(
                                mActivity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Denied with no rationale to show, as after the user chose not to be asked
                    // again, so the explanatory dialog is shown. A grant triggers nothing here, so
                    // the share is not started again.
                    showPermissionDialog();
                }
            }
        }
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        LogUtils.d(TAG, "onConfigurationChanged");
        if (getInitState()) {
            mChannel.onConfigurationChanged(mActivity, newConfig);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "onSaveInstanceState");
        if (getInitState()) {
            mChannel.onSaveInstanceState(mActivity, outState);
        }
    }

    public void onRestoreInstanceState(Bundle bundle) {
        LogUtils.d(TAG, "onRestoreInstanceState");
        if (getInitState()) {
            mChannel.onRestoreInstanceState(mActivity, bundle);
        }
    }

    /**
     * Shares text or an image through DpsSystemShareUtil and reports through callbackShareSuccess
     * and callbackShareFail. The permission check uses the stored mActivity, while the share
     * itself uses the activity argument.
     */
    public void shareWithTitle(Activity activity, HashMap<String, Object> params, DPSCallBackListener listener) {
        DpsSystemShareUtil util = new DpsSystemShareUtil();
        // Replaced on every call, so only the latest caller receives share results, including the
        // later ones from onActivityResult.
        shareListener = listener;

        // When the check returns false, nothing is shared and this method makes no callback.
        if (util.checkPermissionWRITE_EXTERNAL_STORAGE(mActivity)) {
            try {
                // null or empty params fail with CODE_FAIL_LACKPARAMETER.
                if (params == null || params.size() == 0) {
                    callbackShareFail("shareWithTitle", DpsSystemShareUtil.CODE_FAIL_LACKPARAMETER, "HashMap is null!");
                    return;
                }
                HashMap<String, Object> paraMap = new HashMap<>();
                if (params.containsKey("title")) {
                    paraMap.put("title", params.get("title"));
                }
                // Priority is shareUrl, then imagePath, then content. With shareUrl, the text and
                // the url, or the url alone, are shared.
                if (params.containsKey("shareUrl")) {
                    LogUtils.d(TAG, "【shareWithTitle】<shareUrl>");
                    if (params.containsKey("content")) {
                        LogUtils.d(TAG, "【shareWithTitle】<shareUrl> -> ok text+url");
                        // Example: content "Play" and shareUrl "u" give "Play\n\nu"; when content
                        // is absent, the url alone is shared. title and the shared values must be
                        // Strings, because a failed cast is caught below.
                        paraMap.put("content", params.get("content") + "\n\n" + params.get("shareUrl"));
                    } else {
                        LogUtils.d(TAG, "【shareWithTitle】<> -> ok url");
                        paraMap.put("content", params.get("shareUrl"));
                    }

                    String strTitle = "";
                    if (params.containsKey("title")) {
                        strTitle = (String) params.get("title");
                    }
                    // this is passed as the OnShareListener, so results return through
                    // onShareSuccess and onShareFail. A missing title becomes an empty string.
                    util.shareText(activity, strTitle, (String) paraMap.get("content"), this);
                } else if (params.containsKey("imagePath")) {
                    LogUtils.d(TAG, "【shareWithTitle】<shareImage>");

                    // 分享图片
                    if (params.containsKey("imagePath")) {
                        String strTitle = "";
                        if (params.containsKey("title")) {
                            strTitle = (String) params.get("title");
                        }
                        util.shareImage(activity, strTitle, (String) params.get("imagePath"), this);
                    } else {
                        callbackShareFail("shareWithTitle", DpsSystemShareUtil.CODE_FAIL_LACKPARAMETER, "图片路径不存在");
                    }
                } else {
                    LogUtils.d(TAG, "【shareWithTitle】<shareText>");

                    // 分享文字
                    if (params.containsKey("content")) {
                        String strTitle = "";
                        if (params.containsKey("title")) {
                            strTitle = (String) params.get("title");
                        }
                        util.shareText(activity, strTitle, (String) params.get("content"), this);

                    } else {
                        callbackShareFail("shareWithTitle", DpsSystemShareUtil.CODE_FAIL_LACKPARAMETER, "分享内容不能为空");
                    }
                }

            } catch (Exception e) {
                // Any exception here, a failed String cast included, becomes CODE_FAIL_EXCEPTION.
                callbackShareFail("shareWithTitle", DpsSystemShareUtil.CODE_FAIL_EXCEPTION, "分享异常");
                e.printStackTrace();
            }
        }

    }

    /**
     * The failure map reaches the listener through onSuccess, as accountOnFailCallBack delivers
     * failures; nothing happens without one.
     */
    private void callbackShareFail(String shareType, int errorCode, String errorMessage) {
        if (shareListener == null)
            return;
        // Failures use eventType 1001 and channelCode -9999; errorCode and errorMsg sit inside the
        // dpsInfo JSONObject.
        int eventType = 1001;
        JSONObject objectDps = new JSONObject();
        JSONObject objectChannel = new JSONObject();
        HashMap<String, Object> params = new HashMap<>();
        try {
            objectDps.put("errorCode", errorCode);
            objectDps.put("errorMsg", errorMessage);

            params.put("cmd", shareType);
            params.put("eventType", eventType);
            params.put("channelCode", -9999);
            params.put("dpsInfo", objectDps);
            objectChannel.put("activityType", "");

        } catch (JSONException e) {

            e.printStackTrace();
        }
        // channelInfo and dpsInfo are JSONObject instances placed into the map, not strings.
        params.put("channelInfo", objectChannel);
        shareListener.onSuccess(params);
    }

    private void callbackShareSuccess(String shareType) {
        if (shareListener == null)
            return;
        // Success uses eventType 1000, an empty dpsInfo and no channelCode.
        int eventType = 1000;
        JSONObject objectDps = new JSONObject();
        JSONObject objectChannel = new JSONObject();
        HashMap<String, Object> params = new HashMap<>();
        try {

            params.put("cmd", shareType);
            params.put("eventType", eventType);
            params.put("dpsInfo", objectDps);
            objectChannel.put("activityType", "");

        } catch (JSONException e) {

            e.printStackTrace();
        }
        params.put("channelInfo", objectChannel);
        shareListener.onSuccess(params);
    }

    /**
     * Cancel answers -3002 and OK -3003; an outside touch cannot close it.
     */
    private void showPermissionDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        // Both buttons end in a share failure; neither asks for the permission again.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(android.R.string.cancel), (d, which) ->
                callbackShareFail("shareWithTitle", DpsSystemShareUtil.CODE_FAIL_PERMISSIONS_WRITE_NOTIPCANCEL, "permission refused, cancel"));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(android.R.string.ok), (d, which) ->
                callbackShareFail("shareWithTitle", DpsSystemShareUtil.CODE_FAIL_PERMISSIONS_WRITE_NOTIPOK, "permission refused, ok"));
        // The message comes from a string resource looked up by its name at run time.
        dialog.setMessage(mActivity.getString(Biubiux2ResourceHelper.getStringId(mActivity, "dpsanysdk_permission_write")));
        dialog.show();
    }

    @Override
    public void onShareSuccess(int arg) {
        // Other request types are ignored; both handled types report under cmd shareWithTitle.
        if (arg == DpsSystemShareUtil.RETYPE_TEXT || arg == DpsSystemShareUtil.RETYPE_IMAGE)
            callbackShareSuccess("shareWithTitle");
    }

    @Override
    public void onShareFail(int arg, int error, String message) {
        // The error code and message from DpsSystemShareUtil are passed on unchanged.
        if (arg == DpsSystemShareUtil.RETYPE_TEXT || arg == DpsSystemShareUtil.RETYPE_IMAGE)
            callbackShareFail("shareWithTitle", error, message);
    }


}
