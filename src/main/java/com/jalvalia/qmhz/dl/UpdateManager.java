/*
 * Offers a new version and, on yes, downloads the APK from apkUrl on a worker thread to update.apk
 * in the app's external files directory. The worker posts its result to the main looper, which
 * dismisses the progress dialog and either starts the package installer or shows a failure toast.
 * apkUrl is read only when the download runs, so SetApkUrl must be called before the download
 * button is pressed.
 */
package com.jalvalia.qmhz.dl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class UpdateManager {
	private final Context mContext;
	private String apkUrl;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void SetApkUrl(String url) {
		apkUrl = url;
	}

	// 提示玩家有新版本
	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext).setTitle("版本更新").setMessage("发现新版本，是否下载更新？")
				.setPositiveButton("下载", (dialog, which) -> downloadApk())
				.setNegativeButton("以后再说", null).show();
	}

	// 后台下载安装包，完成后启动安装
	private void downloadApk() {
		final ProgressDialog progress = ProgressDialog.show(mContext, "版本更新", "正在下载…");
		final Handler mainThread = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			File apk = new File(mContext.getExternalFilesDir(null), "update.apk");
			boolean done = false;
			try (InputStream in = new URL(apkUrl).openStream(); OutputStream out = new FileOutputStream(apk)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				// Reached only after the whole stream is copied; any IOException on open, read or
				// write leaves it false.
				done = true;
			} catch (IOException e) {
			}
			// An effectively final copy, so the posted lambda can capture the result.
			final boolean ok = done;
			mainThread.post(() -> {
				progress.dismiss();
				if (ok) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				}
			});
		}).start();
	}
}
