// Stand-in for Unity's com.unity3d.player.UnityPlayer (engine host, not served): logs each message sent to Unity.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + " " + methodName + " " + message);
    }
}
