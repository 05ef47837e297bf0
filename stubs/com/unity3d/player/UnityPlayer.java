// Stand-in for Unity's UnityPlayer (the engine is not rebuilt): a message to the game's scripts is
// logged under the tag "Unity", which is what they would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + " " + method + " " + message);
	}
}
