/*
 * Defines the abstract base that each channel integration extends. Subclasses supply init, login,
 * pay, logout, exit, account switching, real-name checks and capability answers through isSupport,
 * and they report results through DPSCallBackListener callbacks typed Integer or String. Optional
 * features get defaults here (null, an empty string, 0, or an empty body), so a subclass overrides
 * only what its channel offers. Application and Activity lifecycle hooks are also empty here, so
 * host code can forward lifecycle events to a channel whether or not it handles them. channelBean
 * is the only state, a public field read by getChannelBean and toString.
 */
package soltetec.anysdk.common.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.util.HashMap;

/**
 * 渠道接入抽象基类
 *
 */
public abstract class Channel extends ChannelListenerImpl {

    public static final String PARAMS_OAUTH_TYPE = "PARAMS_OAUTH_TYPE";
    public static final String PARAMS_OAUTH_URL = "PARAMS_OAUTH_URL";

    /**
     * Returns the public field as it is; nothing in this class assigns it, so it stays null until
     * a caller or subclass sets it.
     */
    public ChannelBeanList.ChannelBean getChannelBean() {
        return channelBean;
    }

    /**
     * 渠道的详细信息
     */
    public ChannelBeanList.ChannelBean channelBean;

    /**
     * 渠道初始化方法，由子类实现
     *
     * @param parameter sdk内解析的原初始化参数
     */
    protected abstract void initChannel(HashMap<String, String> parameter);

    /**
     * 初始化sdk
     *
     * @param parameter   额外参数
     */
    public abstract void init(Activity activity, HashMap<String, Object> parameter, DPSCallBackListener<Integer> globalListener, DPSCallBackListener<String> initListener);

    /**
     * 显示登陆框
     */
    public abstract void login(Activity activity, HashMap<String, Object> parameter, DPSCallBackListener<Integer> listener);

    /**
     * 支付
     */
    public abstract void pay(Activity activity, HashMap<String, Object> parameter, DPSCallBackListener<String> listener);

    /**
     * 退出登陆
     */
    public abstract void logout(Activity activity, DPSCallBackListener<Integer> listener);

    /**
     * 渠道必须实现的功能。显示退出框
     *
     * @param listener 关闭后的回掉
     */
    public abstract void exit(Activity activity, DPSCallBackListener<String> listener);


    /**
     * 是否支持的判断
     */
    public abstract boolean isSupport(int method);

    /**
     * 渠道必须实现的功能。显示绑定手机
     */
    public abstract void showBindPhone(Activity activity);

    /**
     * sdk版本
     */
    public String getChannelVersion() {
        // The default is null rather than an empty string, so callers must null-check before using
        // the version.
        return null;
    }

    /**
     * sdk平台的名字
     */
    public abstract String getChannelID();

    /**
     * sdk的别名（平台接入通用功能）
     */
    public String getSDKSubID() {
        // An empty string means the channel has no alias unless a subclass overrides this.
        return "";
    }

    public String getSdkSource() {
        // A fixed source tag, identical for all channels that do not override it.
        return "any_sdk_android";
    }

    /**
     * 实名认证
     */
    public abstract void checkRealNameAuth(Activity activity, final DPSCallBackListener<Integer> listener);

    /**
     * 切换帐号
     */
    public abstract void switchAccount(Activity activity, DPSCallBackListener<Integer> listener);

    /**
     * 设备唯一标识
     */
    public String getDeviceID() {
        // Delegates to AnyConfig, so channels that do not override this report the same device
        // identifier.
        return AnyConfig.getUniquePsuedoID();
    }

    /**
     * 进入
     */
    public abstract void initEnter(Activity activity, HashMap<String, Object> parameter);

    /**
     * Empty by default; a channel that reports player data overrides it.
     */
    public void reportData(Activity activity, HashMap<String, Object> info) {
    }

    /**
     * Empty by default, so pay works without this being called first unless a channel overrides
     * it.
     */
    public void payInit(Activity activity, HashMap<String, Object> params) {
    }

    /**
     * 补单（平台接入通用功能）
     */
    public void payIncomplete(Activity activity, HashMap<String, Object> params) {
    }

    /**
     * 通用接口
     *
     * @param params 通过该字段传递的参数，自行判空处理
     */
    public void exturnFunction(Activity activity, HashMap<String, Object> params, DPSCallBackListener<Integer> listener) {
    }

    /**
     * 不规范的情况（平台接入通用功能）
     */
    public String unUsualInfo() {
        // An empty string means nothing unusual to report.
        return "";
    }

    /**
     * 进入平台（平台接入通用功能）
     */
    public void enterPlatform(Activity activity, DPSCallBackListener<String> listener) {
    }

    /**
     * 渠道游戏的id，默认0，如需其他值，请子类覆盖此方法
     */
    public int getGameId() {
        return 0;
    }

    /**
     * 渠道玩家的id，默认0，如需其他值，请子类覆盖此方法
     */
    public int getPlayerId() {
        return 0;
    }

    /**
     * 是否横屏
     */
    public boolean getOrientation(Activity activity) {
        // Returns true only for ORIENTATION_LANDSCAPE; portrait and undefined both yield false, so
        // false does not prove portrait.
        return (activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public String toString() {
        // Output holds only channelBean, formatted by its own toString, or "null" when it is
        // unset, giving "Channel{channelBean=null}".
        return "Channel{" +
                "channelBean=" + channelBean +
                '}';
    }

    /**
     * Empty by default; showFloatView and hideFloatView matter only to channels that override
     * them.
     */
    public void showFloatView(Activity activity) {

    }

    public void hideFloatView(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * The application-level hooks, through onAppTerminate, take no Activity; the hooks after them
     * receive the Activity as their first argument.
     */
    public void onAppAttachBaseContext(Application application, Context context) {
    }

    public void onAppConfigurationChanged(Configuration configuration) {
    }

    public void onAppCreate(Application application) {
    }

    public void onAppTerminate() {
    }

    public void onConfigurationChanged(Activity activity, Configuration configuration) {
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onPause(Activity activity) {
    }

    /**
     * Empty by default; a channel that requests runtime permissions overrides this to get the
     * results.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRestart(Activity activity) {
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    public void onResume(Activity activity) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }
}
