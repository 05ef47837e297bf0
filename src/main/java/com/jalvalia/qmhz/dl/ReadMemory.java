/*
 * Reads device memory and processor facts: available memory from ActivityManager, total memory and
 * processor name by scanning /proc files. CheckMemoryState shows a warning dialog only when
 * available memory is below the given MB.
 */
package com.jalvalia.qmhz.dl;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ReadMemory {

	// 系统可用内存(MB)
	public float GetAvailableMem(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// Integer division runs before the float widening, so partial megabytes are dropped: 1.5
		// MB of bytes gives 1.0.
		return info.availMem / 1024 / 1024;
	}

	// 可用内存低于游戏所需时提示玩家
	public void CheckMemoryState(Activity activity, float minMemNeed) {
		float avail = GetAvailableMem(activity);
		if (avail < minMemNeed) {
			new AlertDialog.Builder(activity).setTitle("内存不足")
					.setMessage("可用内存" + avail + "MB，游戏至少需要" + minMemNeed + "MB")
					.setPositiveButton("确定", null).show();
		}
	}

	// 总内存(MB)，读不到时为 0
	public long getTotalMemory() {
		String kb = readValue("/proc/meminfo", "MemTotal");
		// Strips non-digits, so "2048000 kB" gives 2048000, then /1024 gives 2000 MB.
		return kb.isEmpty() ? 0 : Long.parseLong(kb.replaceAll("\\D", "")) / 1024;
	}

	// 处理器名称，读不到时为 ""
	public String getCpuInfo() {
		return readValue("/proc/cpuinfo", "model name|Processor|Hardware");
	}

	// 文件中第一个键名匹配 keys 的行的值
	private String readValue(String file, String keys) {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			for (String line; (line = reader.readLine()) != null;) {
				String[] kv = line.split(":", 2);
				// keys is a regex matched against the whole trimmed key, so the first line
				// matching any alternative wins.
				if (kv.length == 2 && kv[0].trim().matches(keys)) {
					return kv[1].trim();
				}
			}
		} catch (IOException e) {
		}
		return "";
	}
}
