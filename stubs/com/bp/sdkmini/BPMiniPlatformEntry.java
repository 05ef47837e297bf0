// Stand-in for the BPMini reporting SDK (the outside SDK can't be had): each report is logged under
// the tag "BPMini" with every value it received.
package com.bp.sdkmini;

import android.app.Activity;
import android.util.Log;

public class BPMiniPlatformEntry {
	private static final String TAG = "BPMini";
	private static final BPMiniPlatformEntry instance = new BPMiniPlatformEntry();

	public static BPMiniPlatformEntry getInstance() {
		return instance;
	}

	public void BPSDKInit(Activity activity, BPMiniAppInformation info) {
		Log.i(TAG, "BPSDKInit channel=" + info.channelId + " language=" + info.languageId);
	}

	public void BPPostGameRoleInfo(Activity activity, BPMiniRoleInfo role) {
		Log.i(TAG, "BPPostGameRoleInfo id=" + role.roleId + " name=" + role.roleName + " level=" + role.roleLevel
				+ " serverId=" + role.serverId + " serverName=" + role.serverName);
	}

	public void BPPostThirdPartyLoginUID(Activity activity, String uid) {
		Log.i(TAG, "BPPostThirdPartyLoginUID uid=" + uid);
	}

	public void BPReleaseMemory(Activity activity) {
		Log.i(TAG, "BPReleaseMemory");
	}
}
