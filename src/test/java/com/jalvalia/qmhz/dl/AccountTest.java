/*
 * Each test starts a local GameServer on a free port, then the activity, drives MainActivity's
 * account calls and checks the reply strings sent to Unity and the last logged SDK call. The
 * server is stopped after each test, and GameHost's @After destroys the activity unless a test has
 * already done so and cleared controller.
 */
package com.jalvalia.qmhz.dl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.downjoy.Downjoy;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login, logout, member centre, payment and the logout at onDestroy, through the Downjoy stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends GameHost {
	GameServer server;

	@Before
	public void setUp() throws Exception {
		server = new GameServer(0);
		// The activity starts after the server exists, so logins can point the token check at
		// server.url().
		start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void loginChecksTokenAtGameServer() {
		login(server.url(), "player1");
		assertEquals("0|Succeed|", sent("LoginCallBack"));
		assertTrue(activity.IsLogined());
		assertEquals("player1", activity.GetNickName());
		// A successful login also reports the player id to the BPMini log.
		assertEquals("BPPostThirdPartyLoginUID uid=" + activity.GetPlayerID(), lastLog("BPMini"));
	}

	@Test
	public void loginErrors() throws Exception {
		// This server answers code 3 to every request, so the token check fails and is reported as
		// error1.
		HttpServer refusing = serve("{\"code\":3}".getBytes());
		login(url(refusing), "player1");
		refusing.stop(0);
		assertEquals("2|error1", sent("LoginCallBack"));
		assertFalse(activity.IsLogined());

		// Nothing listens on port 1, so the token request itself fails, reported as error3.
		login("http://127.0.0.1:1/", "player1");
		assertEquals("2|error3", sent("LoginCallBack"));

		// An empty name makes the login dialog report error 101 before any token check.
		login(server.url(), "");
		assertEquals("2|101", sent("LoginCallBack"));

		activity.LoginGame(server.url());
		// Cancel raises Downjoy error 100, which the game reports as 1|Cancel.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1|Cancel", sent("LoginCallBack"));
	}

	@Test
	public void logout() {
		login(server.url(), "player1");
		activity.LogOut(0);
		assertEquals("1|true|true", sent("LoginCallBack"));
		assertFalse(activity.IsLogined());

		// The member id is already cleared, so this logout gets error 102 and passes it on.
		activity.LogOut(0);
		assertEquals("1|102", sent("LoginCallBack"));
	}

	@Test
	public void memberCenter() {
		// Before login the member centre raises onError, whose message is forwarded as is.
		activity.TpShowUserCenter();
		assertEquals("not logged in", sent("ExitUserCenterCallBack"));

		login(server.url(), "player1");
		activity.TpShowUserCenter();
		// Switch account clears the member id, and the game answers with the same reply as LogOut.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("1|true|true", sent("LoginCallBack"));
		assertFalse(activity.IsLogined());
	}

	@Test
	public void payment() {
		activity.PayMoney("order1", "p1", "gold", 1, 6, 6, 6, "", "", "r1", "s1:12");
		// Runs what PayMoney left on the main looper before the callback is read.
		idle();
		assertEquals("1|Error", sent("PayMoneyCallBack"));

		login(server.url(), "player1");
		activity.PayMoney("order1", "p1", "gold", 1, 6, 6, 6, "", "", "r1", "s1:12");
		idle();
		assertEquals("1|PaymentError", sent("PayMoneyCallBack"));
		assertEquals("openPaymentDialog 6.0 gold order1", lastLog("Downjoy"));

		// Approval is a static flag shared by all tests, so the finally resets it even if PayMoney
		// throws.
		Downjoy.setPaymentApproved(true);
		try {
			activity.PayMoney("order2", "p1", "gold", 1, 6, 6, 6, "", "", "r1", "s1:12");
			idle();
		} finally {
			Downjoy.setPaymentApproved(false);
		}
		assertEquals("0|Succeed", sent("PayMoneyCallBack"));
	}

	@Test
	public void destroyLogsOut() {
		login(server.url(), "player1");
		// Destroying while logged in logs out through Downjoy first, then destroys it.
		controller.pause().stop().destroy();
		assertEquals("logout ok", ShadowToast.getTextOfLatestToast());
		assertEquals("destroy", lastLog("Downjoy"));

		// Downjoy.destroy cleared its instance, so this fresh activity has no member id and its
		// onDestroy logout fails with 102.
		start();
		controller.pause().stop().destroy();
		// Cleared so GameHost's @After does not destroy this activity a second time.
		controller = null;
		assertEquals("onLogoutError:102|not logged in", ShadowToast.getTextOfLatestToast());
	}
}
