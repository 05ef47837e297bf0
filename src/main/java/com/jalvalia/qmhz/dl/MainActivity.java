/*
 * Connects a Unity player to native services. Unity-side script calls the methods here, which
 * drive the Downjoy SDK for login, logout, payment and the member center, and the BPMini platform
 * entry for init, role and user-id reporting and memory release. Results go back asynchronously
 * through UnityPlayer.UnitySendMessage, mostly as "code|text" strings where 0 means success, 1
 * means cancel or logged out, and 2 means failure. The unity_data map carries values from a caller
 * to the runnables and callbacks it schedules on the main looper, and login fills it with the
 * member data the getters read later. onCreate must run first, since it builds the Downjoy
 * instance that every SDK method uses.
 */
package com.jalvalia.qmhz.dl;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bp.sdkmini.BPMiniAppInformation;
import com.bp.sdkmini.BPMiniPlatformEntry;
import com.bp.sdkmini.BPMiniRoleInfo;
import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.downjoy.util.Util;
import com.example.urltest.WebPageActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

	public static String PfName = "apkdangle";// 渠道号
	/**
	 * Passed as the threshold to ReadMemory.CheckMemoryState in onCreate; its unit is whatever
	 * that method expects.
	 */
	public static float MinMemNeed = 100;// 游戏最低运行内存
	public static String GameMainUrl = "hz2";
	Downjoy downjoy;
	/**
	 * Shared string map keyed by names such as "memberId", "token", "TotalAmount" and
	 * "download_url". Writers put values before posting a runnable or opening a dialog, and the
	 * runnable or callback reads them back, so each key holds only the latest value written.
	 */
	HashMap<String, String> unity_data;
	/**
	 * Name of the Unity GameObject that every UnitySendMessage call in this class targets, so it
	 * must match the object in the scene.
	 */
	String UnityMsgObjName = "MyMsgObj";
	Context ctx = null;// 当前Activity
	/**
	 * Set true only after the token check in LoginGame succeeds. A failed check, a logout success
	 * or an account switch clears it.
	 */
	boolean IsLogined = false;// 是否已经登陆
	public final String GameVersion = "2.0.0_CN.AN.DL";

	/** 渠道信息 */
	String merchantId;
	String appId;
	String serverSeqNum;
	String appKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 清除内存状态变量
		MemAvailable = 0;

		ctx = this;
		unity_data = new HashMap<String, String>();
		merchantId = "YOUR_MERCHANT_ID";
		appId = "YOUR_APP_ID";
		serverSeqNum = "1";
		appKey = "YOUR_APP_KEY";
		// Created here, before onResume and onPause can run, so their null checks only matter
		// after onDestroy has cleared the field.
		downjoy = Downjoy.getInstance(this, merchantId, appId, serverSeqNum, appKey);

		// 初始化 BPMini SDK
		BPSDKInit("10232",1);

		// 检测内存
		ReadMemory read_mem = new ReadMemory();
		// Memory is checked against MinMemNeed first, then free memory is read once into
		// MemAvailable, which GetAvailableMem later returns as a snapshot rather than a fresh
		// reading.
		read_mem.CheckMemoryState(MainActivity.this, MinMemNeed);
		// 获取系统可用内存
		MemAvailable = GetAvailableMemOnCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (downjoy != null) {
			downjoy.resume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (downjoy != null) {
			downjoy.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Logout is requested before the instance is destroyed and nulled below; its callbacks
		// only show alerts on the base context.
		downjoy.logout(this, new CallbackListener() {

			@Override
			public void onLogoutSuccess() {
				Util.alert(getBaseContext(), "logout ok");
			}

			@Override
			public void onLogoutError(DownjoyError error) {
				int errorCode = error.getMErrorCode();
				String errorMsg = error.getMErrorMessage();
				Util.alert(getBaseContext(), "onLogoutError:" + errorCode + "|" + errorMsg);
			}

			@Override
			public void onError(Error error) {
				Util.alert(getBaseContext(), "onError:" + error.getMessage());

			}
		});
		if (downjoy != null) {
			downjoy.destroy();
			downjoy = null;
		}
	}

	void SetScreenOrientation(int orientation) {

	}

	// 判断玩家是否登陆
	boolean IsLogined() {
		return IsLogined;
	}

	/**
	 * The info object is filled on the calling thread and captured as final, and the SDK init
	 * itself is posted to the UI thread. onCreate calls it with channel "10232" and language 1.
	 */
	public void BPSDKInit(final String channelId, final int languageId) {

		final BPMiniAppInformation info = new BPMiniAppInformation();
		info.setChannelId(channelId);
		info.setLanguageId(languageId);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BPMiniPlatformEntry.getInstance().BPSDKInit(MainActivity.this, info);
			}
		});
	}

	public void PostRoleInfo(String roleId, String roleName, String serverId,
			String roleMoney, String roleLevel, final String isCreatingRole) {
		// Role creation is never reported. Any other isCreatingRole value, including null, takes
		// the report branch.
		if ("true".equals(isCreatingRole)) {
			// 创建角色时不上报
		} else {
			// The numeric server id is the text after the first colon, so "s:12" gives 12. With no
			// colon, or a non-numeric second part, the exception is swallowed and 9999 is kept,
			// while the full original string is still sent as the server name.
			String[] serverIdParts = serverId.split(":");
			int _serverId = 9999;
			try {
				_serverId = Integer.parseInt(serverIdParts[1]);
			} catch (Exception ex) {
			}
			final BPMiniRoleInfo roleInfo = new BPMiniRoleInfo();
			roleInfo.setRoleId(roleId);
			roleInfo.setRoleName(roleName);
			// roleLevel is parsed outside the try, so a non-numeric level throws to the caller
			// before anything is posted.
			roleInfo.setRoleLevel(Integer.parseInt(roleLevel));
			roleInfo.setServerId(_serverId);
			roleInfo.setServerName(serverId);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BPMiniPlatformEntry.getInstance().BPPostGameRoleInfo(MainActivity.this, roleInfo);
				}
			});
		}
	}

	/**
	 * Reports the uid on the calling thread. LoginGame calls it with the stored member id after a
	 * successful token check.
	 */
	public void PostUserId(String u_id) {
		BPMiniPlatformEntry.getInstance().BPPostThirdPartyLoginUID(MainActivity.this, u_id);
	}

	/**
	 * 第三方回传用户角色信息
	 * 
	 * @param roleId
	 *            角色ID
	 * @param roleName
	 *            角色名称
	 * @param serverId
	 *            服务器ID
	 * @param serverName
	 *            服务器名称
	 * @param roleLevel
	 *            角色等级
	 */
	void U3dNdBPPostGameRoleInfo(String roleId, String roleName, int serverId, String serverName, int roleLevel) {
	}

	/**
	 * 设置CPID
	 * 
	 * @param CpId
	 */
	void U3dNdSetCpId(int CpId) {

	}

	/**
	 * 设置应用ID
	 * 
	 * @param GameId
	 */
	void U3dNdSetGameId(String GameId) {

	}

	/**
	 * 设置调试模式
	 * 
	 * @param nFlag
	 */
	void U3dNdSetDebugMode(int nFlag) {

	}

	/**
	 * Only acknowledges initialization to Unity with "Done"; the SDK setup itself happens in
	 * onCreate.
	 */
	void InitSDK() {
		UnityPlayer.UnitySendMessage(UnityMsgObjName, "InitSDKCallBack", "Done");
	}

	void U3dNdSetIsLogined(boolean is_login) {
		IsLogined = is_login;
	}

	/**
	 * 游戏退出处理
	 */
	public void OnGameExit() {

	}

	/**
	 * 判断是否进去会员中心的提示网页内存信息
	 * 
	 * @return 始终为 false
	 */
	public boolean JudgeUserCenterLowMem() {
		return false;
	}

	/**
	 * The base URL is joined directly to "dl/get_user_info", so it needs its own trailing slash.
	 * The login dialog opens from a runnable on the main looper, and the token check runs inside
	 * its success callback.
	 */
	void LoginGame(String _url) {
		final String check_url = _url;
		Handler mainThread = new Handler(Looper.getMainLooper());
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				downjoy.openLoginDialog(MainActivity.this, new CallbackListener() {
					@Override
					public void onLoginSuccess(Bundle params) {
						String checkTokenUrl = check_url+"dl/get_user_info";
						String memberId = params.getString("dj_mid");
						String username = params.getString("dj_username");
						String nickname = params.getString("dj_nickname");
						String token = params.getString("dj_token");
						// Stores the SDK's login fields so the form below, GetPlayerID and
						// GetNickName can read them.
						unity_data.put("memberId", memberId);
						unity_data.put("username", username);
						unity_data.put("nickname", nickname);
						unity_data.put("token", token);

						HttpClient httpClient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(checkTokenUrl);
						Log.e("unity", "checkTokenUrl = "+ checkTokenUrl);
						try {
							unity_data.put("memberId", memberId);
							unity_data.put("username", username);
							unity_data.put("nickname", nickname);
							unity_data.put("token", token);

							// Sends mid and token as a URL-encoded form and expects a JSON body
							// whose "code" field is 0 on success.
							List<NameValuePair> formParams = new ArrayList<NameValuePair>(2);
							formParams.add(new BasicNameValuePair("mid", unity_data.get("memberId")));
							formParams.add(new BasicNameValuePair("token", unity_data.get("token")));
							httppost.setEntity(new UrlEncodedFormEntity(formParams));

							// 获得服务器响应
							HttpResponse response = httpClient.execute(httppost);
							String strResult = EntityUtils.toString(response.getEntity());
							Log.i("unity", "结果" + strResult);
							// If the body is not JSON or lacks "code", status stays empty and
							// Integer.parseInt throws. That lands in the outer catch and reports
							// "2|error3", as a network failure does.
							String status = "";
							try {

								JSONObject jsonObj = new JSONObject(strResult);
								status = jsonObj.getString("code");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// A non-zero code, for example 1, reports "2|error1" and marks the
							// player logged out. On success the uid report follows the Unity
							// message.
							if (Integer.parseInt(status) == 0) {
								U3dNdSetIsLogined(true);
								UnityPlayer.UnitySendMessage(UnityMsgObjName, "LoginCallBack", "0|Succeed|");
								PostUserId(GetPlayerID());// 发送第三方游戏uid
							} else {
								U3dNdSetIsLogined(false);
								UnityPlayer.UnitySendMessage(UnityMsgObjName, "LoginCallBack", "2|error1");
							}
						} catch (Exception e) {
							U3dNdSetIsLogined(false);
							UnityPlayer.UnitySendMessage(UnityMsgObjName, "LoginCallBack", "2|error3");
						}

					}

					@Override
					public void onError(Error ex) {

						String errorMessage = ex.getMessage();
						UnityPlayer.UnitySendMessage(UnityMsgObjName, "LoginCallBack", "2|" + errorMessage);
					}

					@Override
					public void onLoginError(DownjoyError ex) {
						int errorCode = ex.getMErrorCode();
						// Code 100 is reported as a cancel, "1|Cancel". Any other code is sent as
						// "2|" plus its number, so 203 gives "2|203".
						switch (errorCode) {
						case 100:// 用户取消
							UnityPlayer.UnitySendMessage(UnityMsgObjName, "LoginCallBack", "1|Cancel");
							break;
						default:
							UnityPlayer.UnitySendMessage(UnityMsgObjName, "LoginCallBack",
									"2|" + Integer.toString(errorCode));
							break;
						}
					}
				});

			}
		});
	}

	void LogOut(int nFlag) {

		// Every outcome reports on LoginCallBack with a leading 1. Only success clears IsLogined
		// and sends "1|true|true", the same message an account switch sends.
		downjoy.logout(ctx, new CallbackListener() {
			@Override
			public void onLogoutSuccess() {
				U3dNdSetIsLogined(false);
				UnityPlayer.UnitySendMessage(UnityMsgObjName, "LoginCallBack", "1|true|true");
			}

			@Override
			public void onLogoutError(DownjoyError ex) {
				int errorCode = ex.getMErrorCode();
				UnityPlayer.UnitySendMessage(UnityMsgObjName, "LoginCallBack", "1|" + Integer.toString(errorCode));
			}

			@Override
			public void onError(Error error) {
				UnityPlayer.UnitySendMessage(UnityMsgObjName, "LoginCallBack", "1|Error");
			}

		});
	}

	String GetGameVersionName() {// 游戏版本号
		return GameVersion;
	}

	/**
	 * Null until a login success has stored the member id; GetNickName behaves the same way for
	 * "nickname".
	 */
	String GetPlayerID() {
		return unity_data.get("memberId");
	}

	String GetNickName() {
		return unity_data.get("nickname");// 获取用户的昵称
	}

	String GetMACAddress() { // Mac地址
		// Returns the MAC address reported by the current Wi-Fi connection info, as getMacAddress
		// also does.
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public String GetGameMainUrl() {
		return GameMainUrl;
	}

	String GetGamePfName() {
		return PfName;
	}

	void TpShowUserCenter() {
		// Errors go to ExitUserCenterCallBack with the raw message. Switching account clears the
		// login flag and reuses the logout message "1|true|true" on LoginCallBack.
		downjoy.openMemberCenterDialog(ctx, new CallbackListener() {
			@Override
			public void onError(Error ex) {
				String errorMessage = ex.getMessage();
				UnityPlayer.UnitySendMessage(UnityMsgObjName, "ExitUserCenterCallBack", errorMessage);
			}

			@Override
			public void onSwitchAccountAndRestart() {
				U3dNdSetIsLogined(false);
				UnityPlayer.UnitySendMessage(UnityMsgObjName, "LoginCallBack", "1|true|true");
			}

		}, false);
	}

	// 自我判定更新
	void SelfCheckUpdate(String download_url) {
		// The URL passes through unity_data because the runnable reads it later on the main
		// looper, where UpdateManager is created on the UI thread.
		unity_data.put("download_url", download_url);

		Handler mainThread = new Handler(Looper.getMainLooper());
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				final UpdateManager updateManager = new UpdateManager(
						MainActivity.this);
				updateManager.SetApkUrl(unity_data.get("download_url"));
				updateManager.checkUpdateInfo();
			}
		});
	}

	/**
	 * sdk检测更新结果回调
	 */
	void SDKCheckUpdate() {
		// Always answers "0|No Update" without performing any check.
		UnityPlayer.UnitySendMessage(UnityMsgObjName, "SDKCheckUpdateCallBack", "0|No Update");
	}

	void OpenAccountListener() {

	}

	/**
	 * 百度多酷支付接口
	 */
	void U3dNdUniPay(String cooOrderSerial, String productId, String productName, double productPrice,
			double productOriginalPrice, int productCount, final String payDescription) {
	}

	private float MemAvailable = 0;

	void PayMoney(String cooOrderSerial, String productId, String productName, final int _num,
			final float total_price, float orgin_price, float now_price, String payDescription, String notifyUrl,
			String roleId, String serverId) {

		// 支付结果在回调里返回
		// The payment runnable reads amount, name and order serial back from unity_data, not from
		// the parameters.
		unity_data.put("CustomInfo", cooOrderSerial);
		unity_data.put("productName", productName);
		// The total is stored as text and parsed back into a float for the dialog, so 6.0f travels
		// as "6.0".
		unity_data.put("TotalAmount", Float.toString(total_price));
		Handler mainThread = new Handler(Looper.getMainLooper());
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				// An exception while opening the dialog is only printed, and Unity then receives
				// no PayMoneyCallBack. The three SDK outcomes report "0|Succeed", "1|Error" or
				// "1|PaymentError".
				try {
					downjoy.openPaymentDialog(ctx, Float
							.parseFloat(unity_data.get("TotalAmount")),
							unity_data.get("productName"), unity_data
									.get("CustomInfo"), new CallbackListener() {
								@Override
								public void onPaymentSuccess(String orderNo) {
									UnityPlayer.UnitySendMessage(UnityMsgObjName,
											"PayMoneyCallBack", "0|Succeed");
								}

								@Override
								public void onError(Error ex) {
									UnityPlayer.UnitySendMessage(UnityMsgObjName,
											"PayMoneyCallBack", "1|Error");
								}

								@Override
								public void onPaymentError(DownjoyError ex,
										String orderNo) {
									UnityPlayer.UnitySendMessage(UnityMsgObjName,
											"PayMoneyCallBack",
											"1|PaymentError");
								}

							});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 前往切换账号界面
	 */
	void U3dNdSwitchAccount() {
	}

	/**
	 * 判断网络是否连接
	 * 
	 * @return 有可用网络时为 true
	 */
	boolean CheckNetConnnection() {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true whenever an active network info object exists, without checking whether it
		// is connected.
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null) {
			return true;
		}
		return false;
	}

	// 获取应用版本名
	String U3dGetVersionName() {
		// Returns the manifest versionName, or an empty string if the lookup throws. This differs
		// from the fixed GameVersion string that GetGameVersionName returns.
		String _result = "";
		try {
			_result = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _result;
	}

	String GetGamePfName1() {
		return PfName;
	}

	public void OpenURL(String _url)// 打开网页接口
	{
		// 调用 框架层内部网页
		WebPageActivity.WebUrl = _url;

		// The URL is handed over through a static field rather than an Intent extra, so each call
		// overwrites the value left by the previous one.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(
				MainActivity.this, WebPageActivity.class));
		startActivity(intent);
	}

	public String getMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public String GetGameMainUrl1() {
		return GameMainUrl;
	}

	/**
	 * The dialog is shown without blocking and 0 is returned at once, before the user chooses.
	 * Only the positive button finishes the activity; the negative one just dismisses.
	 */
	public int ShowExitCommitDialog(Context cnt) {
		new AlertDialog.Builder(cnt)
				.setTitle(R.string.app_name)
				.setIcon(R.drawable.ic_launcher)
				.setMessage("您确定退出游戏？")
				.setPositiveButton("是的", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("继续玩", null).show();
		return 0;
	}

	void showBBS() {
		// 展示论坛

	}

	// 用户反馈
	void U3dNdUserFeedBack() {
	}

	// 获取session
	String U3dNdGetSession() {
		return "";
	}

	public void EnterMainScence() {
	}

	public void ExitMainScence() {
	}

	// 支付结果获取(目前未使用)
	void U3dNdSearchPayResult(String cooOrderSerial) {
	}

	// 获取游戏货币单位
	String GetPayUnit() {
		return "元";
	}

	// 创建时系统可用内存
	private float GetAvailableMemOnCreate() {
		// Creates a fresh ReadMemory for the reading; onCreate calls this once to fill
		// MemAvailable.
		ReadMemory read_mem = new ReadMemory();
		return read_mem.GetAvailableMem(MainActivity.this);
	}

	// 当前系统可用内存
	public float GetAvailableMem() {
		// Returns the value captured in onCreate, and 0 before that.
		return MemAvailable;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens the exit confirmation. Every key, back included, returns false without
		// calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ShowExitCommitDialog(this);
		}
		return false;

	}

	private void test_get_all_info() {
		// Collects total memory, available memory, this process's usage and CPU info into one long
		// toast.
		ReadMemory read_mem = new ReadMemory();
		String _str = "总内存：" + read_mem.getTotalMemory() + "\n" + "可用内存："
				+ read_mem.GetAvailableMem(this) + "\n" + "本应用:"
				+ getThisProcessMemeryInfo() + "\n" + read_mem.getCpuInfo();
		Toast.makeText(ctx, _str, Toast.LENGTH_LONG).show();
	}

	// 获取当前应用内存占用
	public String getThisProcessMemeryInfo() {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		Debug.MemoryInfo[] memoryInfoArray = activityManager
				.getProcessMemoryInfo(new int[] { pid });
		// getTotalPrivateDirty reports kilobytes, so dividing by 1024f gives megabytes: 51200
		// becomes "50.0mb". Only the first entry is read, since one pid was queried.
		String str_mem = memoryInfoArray[0].getTotalPrivateDirty() / 1024f
				+ "mb";

		return str_mem;

	}

	public void AWY_Collect_Memory() {
		// 清除内存
		BPMiniPlatformEntry.getInstance().BPReleaseMemory(this);
	}

	/**
	 * Delegates to AWY_Collect_Memory, so both entry points release memory through the BPMini
	 * platform entry.
	 */
	public void CollectMemory() { // 回收内存
		AWY_Collect_Memory();
	}
}
