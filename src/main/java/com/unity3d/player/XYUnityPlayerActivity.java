/*
 * Unity player activity that forwards each pause and resume to RTwoSdk after the base class has
 * handled it.
 */
package com.unity3d.player;

/**
 * 给 UnityPlayerActivity 添加监听回调
 */
public class XYUnityPlayerActivity extends UnityPlayerActivity {
    @Override
    protected void onPause() {
        super.onPause();
        
        RTwoSdk.OnPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        RTwoSdk.OnResume();
    }
}
