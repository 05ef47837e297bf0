// Stand-in for the Downjoy SDK (the channel's sign-in, member centre and billing service is not
// rebuilt): plain dialogs and a local login state, each call logged under the tag "Downjoy".
// As a billing stand-in it answers unpaid; only a test's own call to setPaymentApproved changes that.
package com.downjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import java.util.UUID;

public class Downjoy {
	private static final String TAG = "Downjoy";
	private static Downjoy instance;
	private static boolean paymentApproved;
	private String memberId;

	public static Downjoy getInstance(Context context, String merchantId, String appId, String serverSeqNum,
			String appKey) {
		Log.i(TAG, "getInstance " + merchantId + " " + appId + " " + serverSeqNum);
		if (instance == null) {
			instance = new Downjoy();
		}
		return instance;
	}

	public static void setPaymentApproved(boolean approved) {
		paymentApproved = approved;
	}

	public void resume(Context context) {
		Log.i(TAG, "resume");
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void destroy() {
		Log.i(TAG, "destroy");
		instance = null;
	}

	public void openLoginDialog(Activity activity, final CallbackListener listener) {
		Log.i(TAG, "openLoginDialog");
		final EditText name = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle("Downjoy").setView(name)
				.setPositiveButton("登录", (dialog, which) -> {
					String user = name.getText().toString().trim();
					if (user.isEmpty()) {
						listener.onLoginError(new DownjoyError(101, "empty user name"));
						return;
					}
					memberId = Integer.toString(user.hashCode() & 0x7fffffff);
					Bundle params = new Bundle();
					params.putString("dj_mid", memberId);
					params.putString("dj_username", user);
					params.putString("dj_nickname", user);
					params.putString("dj_token", UUID.randomUUID().toString());
					listener.onLoginSuccess(params);
				}).setNegativeButton("取消", (dialog, which) -> listener.onLoginError(new DownjoyError(100, "cancel")))
				.show();
	}

	public void logout(Context context, CallbackListener listener) {
		Log.i(TAG, "logout");
		if (memberId == null) {
			listener.onLogoutError(new DownjoyError(102, "not logged in"));
			return;
		}
		memberId = null;
		listener.onLogoutSuccess();
	}

	public void openMemberCenterDialog(Context context, final CallbackListener listener, boolean flag) {
		Log.i(TAG, "openMemberCenterDialog " + flag);
		if (memberId == null) {
			listener.onError(new Error("not logged in"));
			return;
		}
		new AlertDialog.Builder(context).setTitle("Downjoy " + memberId)
				.setPositiveButton("切换账号", (dialog, which) -> {
					memberId = null;
					listener.onSwitchAccountAndRestart();
				}).show();
	}

	public void openPaymentDialog(Context context, float amount, String productName, String orderSerial,
			CallbackListener listener) {
		Log.i(TAG, "openPaymentDialog " + amount + " " + productName + " " + orderSerial);
		if (memberId == null) {
			listener.onError(new Error("not logged in"));
		} else if (paymentApproved) {
			listener.onPaymentSuccess(orderSerial);
		} else {
			listener.onPaymentError(new DownjoyError(103, "unpaid"), orderSerial);
		}
	}
}
