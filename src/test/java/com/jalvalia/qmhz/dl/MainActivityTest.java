/*
 * Covers MainActivity's startup and the calls Unity makes besides accounts: memory warning, SDK
 * init and update replies, fixed queries, the back-key exit dialog, role reporting, opening a web
 * page and the self-update download. Each test calls start only after its setup, because the
 * activity reads memory during creation. Results are read from the Unity and BPMini logs, dialogs,
 * toasts and started intents.
 */
package com.jalvalia.qmhz.dl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.urltest.WebPageActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends GameHost {

	/**
	 * Sets what the shadowed ActivityManager reports, so calling it before start decides whether
	 * the startup warning appears.
	 */
	static void setAvailableMemory(long megabytes) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 60 MB becomes 62,914,560 bytes, which ReadMemory divides back to 60.0.
		info.availMem = megabytes * 1024 * 1024;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setMemoryInfo(info);
	}

	@Test
	public void startWarnsOnLowMemory() {
		setAvailableMemory(60);
		start();
		assertEquals("BPSDKInit channel=10232 language=1", lastLog("BPMini"));
		// The message carries ReadMemory's float, hence 60.0 rather than 60.
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("60.0MB"));
		assertEquals(60, activity.GetAvailableMem(), 0);
	}

	@Test
	public void startWithEnoughMemoryWarnsNot() {
		setAvailableMemory(300);
		start();
		// dialog() idles first, so null means nothing posted at startup showed a dialog.
		assertNull(dialog());
		assertEquals(300, activity.GetAvailableMem(), 0);
	}

	@Test
	public void initSdk() {
		start();
		activity.InitSDK();
		assertEquals("Done", sent("InitSDKCallBack"));
	}

	@Test
	public void sdkCheckUpdate() {
		start();
		activity.SDKCheckUpdate();
		assertEquals("0|No Update", sent("SDKCheckUpdateCallBack"));
	}

	@Test
	public void queries() {
		start();
		assertEquals("2.0.0_CN.AN.DL", activity.GetGameVersionName());
		assertEquals("2.0.0", activity.U3dGetVersionName());
		assertEquals("apkdangle", activity.GetGamePfName());
		assertEquals("hz2", activity.GetGameMainUrl1());
		assertEquals("元", activity.GetPayUnit());
		assertTrue(activity.CheckNetConnnection());
		assertEquals(activity.getMacAddress(), activity.GetMACAddress());
		assertFalse(activity.IsLogined());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		start();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = dialog();
		assertEquals(activity.getString(R.string.app_name), shadowOf(exit).getTitle());
		assertEquals("您确定退出游戏？", shadowOf(exit).getMessage());
		// The negative button only dismisses; the activity keeps running.
		click(exit, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void postRoleInfo() {
		start();
		activity.PostRoleInfo("r1", "hero", "s1:12", "0", "7", "false");
		idle();
		// The part of the server name after the colon, 12, becomes the server id.
		assertEquals("BPPostGameRoleInfo id=r1 name=hero level=7 serverId=12 serverName=s1:12", lastLog("BPMini"));
		activity.PostRoleInfo("r1", "hero", "s1", "0", "7", null);
		idle();
		// With no colon the id falls back to 9999, and a null last argument still reports.
		assertEquals("BPPostGameRoleInfo id=r1 name=hero level=7 serverId=9999 serverName=s1", lastLog("BPMini"));
		activity.PostRoleInfo("r2", "new", "s1:12", "0", "1", "true");
		idle();
		// With "true" nothing new is reported, so the previous entry is still the last.
		assertEquals("BPPostGameRoleInfo id=r1 name=hero level=7 serverId=9999 serverName=s1", lastLog("BPMini"));
	}

	@Test
	public void collectMemory() {
		start();
		activity.CollectMemory();
		assertEquals("BPReleaseMemory", lastLog("BPMini"));
	}

	@Test
	public void openUrl() {
		start();
		activity.OpenURL("http://127.0.0.1/notice.html");
		// OpenURL starts WebPageActivity, and the captured intent is replayed to build that
		// activity here.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebPageActivity.class.getName(), started.getComponent().getClassName());
		WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, started).setup().get();
		// The WebView is the only child of the content frame, at index 0.
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// WebPageActivity loads the static WebUrl, so this shows that OpenURL set it.
		assertEquals("http://127.0.0.1/notice.html", shadowOf(view).getLastLoadedUrl());
	}

	/** The installer the download started, or null when the download failed. */
	Intent selfUpdate(String url) throws InterruptedException {
		start();
		activity.SelfCheckUpdate(url);
		// The positive button on the update prompt starts the download on its own thread.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		// Polls up to 100 times, 50 ms apart, about 5 s in all; a toast means failure, which ends
		// the loop and returns null.
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(50);
			// Sleeping first gives the worker time, then idle runs whatever it posted to the main
			// looper.
			idle();
		}
		return null;
	}

	@Test
	public void selfUpdateDownloadsAndInstalls() throws Exception {
		byte[] apk = "PK-new-version".getBytes();
		HttpServer server = serve(apk);
		Intent installer;
		try {
			// serve answers every path, so the file name only has to form a valid URL.
			installer = selfUpdate(url(server) + "game.apk");
		} finally {
			// Stops the server even when selfUpdate throws.
			server.stop(0);
		}
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer's file URI points at the downloaded copy, whose bytes must equal the
		// served ones.
		assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
	}

	@Test
	public void selfUpdateFailureStartsNoInstaller() throws Exception {
		// Nothing listens on port 1, so the download fails and the toast ends polling at once.
		assertNull(selfUpdate("http://127.0.0.1:1/game.apk"));
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}
}
