/*
 * Runs one whole session in the order a game would: init, login, role report, payment,
 * member-centre account switch, second login, logout, web page and back-key exit. The test asserts
 * nothing and fails only if a call throws.
 */
package com.jalvalia.qmhz.dl;

import android.app.AlertDialog;
import android.view.KeyEvent;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start: does Unity's part, calling the bridge as the game's scripts would; the log goes to stdout. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample extends GameHost {

	@Test
	public void run() throws Exception {
		// Set before any call, so every log line from the start is printed.
		ShadowLog.stream = System.out;
		GameServer server = new GameServer(0);
		try {
			start();
			activity.InitSDK();
			login(server.url(), "player1");
			activity.PostRoleInfo("r1", "hero", "s1:12", "100", "7", "false");
			activity.PayMoney("order1", "p1", "gold", 1, 6, 6, 6, "60 gold", "", "r1", "s1:12");
			idle();
			activity.TpShowUserCenter();
			// Switch account logs player1 out, so the next login starts from no member.
			click(dialog(), AlertDialog.BUTTON_POSITIVE);
			login(server.url(), "player2");
			activity.LogOut(0);
			activity.OpenURL("http://127.0.0.1/notice.html");
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			click(dialog(), AlertDialog.BUTTON_POSITIVE);
		} finally {
			// Stops the server even when a step throws.
			server.stop();
		}
	}
}
