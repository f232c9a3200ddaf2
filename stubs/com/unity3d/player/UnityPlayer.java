/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): it only holds the
 * activity that the game's Android plug-ins open their screens from.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
