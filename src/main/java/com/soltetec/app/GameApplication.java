/*
 * Process-level counterpart to GameActivity: the application hands its attach, create,
 * configuration and terminate callbacks to DPSAPI, calling super first in each.
 */
package com.soltetec.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import soltetec.anysdk.api.DPSAPI;

/**
 * 游戏的Application, 把生命周期交给DPSAPI
 */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so DPSAPI gets both the application and its base context at the
        // earliest point the process offers.
        DPSAPI.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DPSAPI.getInstance().onAppCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DPSAPI.getInstance().onAppConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        DPSAPI.getInstance().onAppTerminate();
    }
}
