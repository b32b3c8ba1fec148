/*
 * Connects a Cocos2d-x Lua game to the DPS platform SDK through a lazily created singleton. Lua
 * calls the static methods to register a callback, check installed packages, forward commands and
 * read IDs. init should run first, so the activity is stored and the listener is attached before
 * the platform bridge starts. Bridge results come back through the listener, which passes their
 * JSON text to the registered Lua function on the GL thread.
 */
package org.pelnolin.anysdk;

import android.app.Activity;
import android.content.pm.PackageManager;

import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.bridge.DPSBridgeListener;
import soltetec.anysdk.api.bridge.DPSPlatformBridge;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class DPSLuaHelper {
    private final String TAG = getClass().getSimpleName();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile DPSLuaHelper INSTANCE = null;
    private int mLuaCallBack = 0;
    private Activity mActivity;

    public static DPSLuaHelper getInstance(){
        if(INSTANCE == null) {
            synchronized (DPSLuaHelper.class) {
                if(INSTANCE == null) {
                    INSTANCE = new DPSLuaHelper();
                }
            }
        }
        return INSTANCE;
    }

    public void init(Activity activity){
        this.mActivity = activity;
        DPSPlatformBridge.getInstance().setBridgeListener(mBridgeListener);
        DPSPlatformBridge.getInstance().init(activity);
    }

    private DPSLuaHelper(){
    }

     //供lua设置回调
    public static void setLuaCallBack(int nHandler){
        // Releases the earlier retained handler so replacing the callback does not keep the old
        // Lua function alive; 0 means none is set.
        if(getInstance().mLuaCallBack > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(getInstance().mLuaCallBack);
        }

        Cocos2dxLuaJavaBridge.retainLuaFunction(nHandler);
        getInstance().mLuaCallBack = nHandler;
    }

    //供lua查询已安装应用
    public static boolean isInstallApp(String packageName) {
        if(packageName == null || "".equals(packageName)){
            return false;
        }

        // Without init there is no activity to ask, so every query answers false.
        if(getInstance().mActivity == null) {
            return false;
        }

        try{
            // getApplicationInfo throws NameNotFoundException for an unknown package, so reaching
            // the return means the package is installed.
            getInstance().mActivity.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    //供lua调用java
    public static void commandFunction(String key, String jsonText){
        if(key != null && "" != key){
            DPSPlatformBridge.getInstance().commandAPI(key, jsonText);
        }
    }

    public static int getGameId(){
        return DPSAPI.getInstance().getGameId();
    }

    public static int getPlayerId(){
        return DPSAPI.getInstance().getPlayerId();
    }

    public static String getDeviceID(){
        return DPSAPI.getInstance().getDeviceID();
    }

    public static String getChannelID(){
        return DPSAPI.getInstance().getChannelID();
    }

    public static String getSdkSource(){
        return DPSAPI.getInstance().getSdkSource();
    }

    //供java调用lua
    private DPSBridgeListener mBridgeListener = new DPSBridgeListener() {
        @Override
        public void onSuccess(JSONObject jObject) {
            // Copying the handler into a final local lets the queued runnable use the handler set
            // when the result arrived; a null result is sent as an empty string.
            final int nId = mLuaCallBack;
            final String pText = jObject == null ?
                    "" : jObject.toString();

            if (nId > 0) {
                // Lua functions are called on the GL thread, so the call is queued there rather
                // than made on the thread the SDK used.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nId, pText);
                    }
                });
            }
        }
    };
}
