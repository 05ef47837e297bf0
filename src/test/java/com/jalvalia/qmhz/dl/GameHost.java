package com.jalvalia.qmhz.dl;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Unity's part for the tests and the example: starts MainActivity and reads what comes back. */
abstract class GameHost {
	ActivityController<MainActivity> controller;
	MainActivity activity;

	void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stop() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** The last message MainActivity sent to the Unity method, or null. */
	static String sent(String method) {
		String found = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith("MyMsgObj " + method + " ")) {
				found = item.msg.substring(method.length() + 10);
			}
		}
		return found;
	}

	static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog shown last, after what was posted to the UI thread has run. */
	static AlertDialog dialog() {
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** LoginGame with the token checked at url, answering the Downjoy login dialog with name. */
	void login(String url, String name) {
		activity.LoginGame(url);
		AlertDialog login = dialog();
		((EditText) shadowOf(login).getView()).setText(name);
		click(login, AlertDialog.BUTTON_POSITIVE);
	}

	/** A local HTTP server that answers every request with body. */
	static HttpServer serve(byte[] body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
}
