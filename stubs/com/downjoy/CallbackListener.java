// Stand-in for the Downjoy SDK's listener (the channel's sign-in and billing service is not
// rebuilt): each callback does nothing unless overridden.
package com.downjoy;

import android.os.Bundle;

public class CallbackListener {
	public void onLoginSuccess(Bundle params) {
	}

	public void onLoginError(DownjoyError error) {
	}

	public void onLogoutSuccess() {
	}

	public void onLogoutError(DownjoyError error) {
	}

	public void onPaymentSuccess(String orderNo) {
	}

	public void onPaymentError(DownjoyError error, String orderNo) {
	}

	public void onSwitchAccountAndRestart() {
	}

	public void onError(Error error) {
	}
}
