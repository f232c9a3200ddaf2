/*
 * Application subclass that publishes itself through the static Instance in onCreate; the SDK
 * wrappers use it as their context, and it is null until then. attachBaseContext installs
 * MultiDex, and doRestart relaunches the app's launch activity and then ends the current process.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import androidx.multidex.MultiDex;

public class XYApplication extends android.app.Application
{
    public static XYApplication Instance;
    @Override
    public void onCreate() {
        super.onCreate();
        Instance = this;
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public int GetApiVersion()
    {
        return android.os.Build.VERSION.SDK_INT;
    }
    public void doRestart(int c) {
        // relaunch the default launch activity, then kill the current process
        Intent mStartActivity = this.getPackageManager().getLaunchIntentForPackage(
                this.getPackageName()
        );
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(mStartActivity);
        // Because the process is killed right after startActivity, no in-memory state from this
        // process carries into the relaunched activity.
        Process.killProcess(Process.myPid());
    }
    
}
