/*
 * Game activity that relays every Android lifecycle and result callback to the DPSAPI singleton,
 * so the SDK sees the same events the activity does. Each override calls super first and then
 * forwards the same arguments unchanged. onCreate also initializes DPSLuaHelper with this
 * activity, after DPSAPI has received it. Nothing is stored here, so all state lives in the two
 * singletons.
 */
package com.soltetec.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.pelnolin.anysdk.DPSLuaHelper;

import soltetec.anysdk.api.DPSAPI;

/**
 * 游戏的Activity, 把生命周期交给DPSAPI, 并连接Lua
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DPSAPI receives the activity and saved state before the Lua helper is initialized, so
        // the helper starts only after the SDK has seen this activity.
        DPSAPI.getInstance().onCreate(this, savedInstanceState);
        DPSLuaHelper.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DPSAPI.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DPSAPI.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DPSAPI.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DPSAPI.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DPSAPI.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DPSAPI.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An activity reused in place gets a new intent here instead of a new onCreate, so this
        // forwarding is how DPSAPI learns of it.
        DPSAPI.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DPSAPI.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DPSAPI.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DPSAPI.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Called after super so DPSAPI can add its own entries to the same outState bundle that
        // the system then keeps.
        DPSAPI.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DPSAPI.getInstance().onRestoreInstanceState(savedInstanceState);
    }
}
