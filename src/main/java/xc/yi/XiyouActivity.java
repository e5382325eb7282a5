/*
 * Hosts a full-screen, landscape game view and routes key and touch input to it, while keeping app
 * and device details in static fields. onCreate builds a GameView each time, but the content view,
 * version, device, channel and sdk info and lifecycleState 1 are set only on the first creation in
 * a process. Later lifecycle callbacks store 2 (start), 3 (resume), 4 (pause), 5 (stop) or 6
 * (restart) in lifecycleState. The inputBlocked flag gates key and touch routing, and onResume
 * clears it. openUrl and sendHandlerMessage rely on instance and handler, which onCreate assigns.
 */
package xc.yi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import unnamed.DeviceInfo;
import unnamed.DismissDialogListener;
import unnamed.ExitDialogListener;
import unnamed.GameView;
import unnamed.OrientationThread;
import unnamed.TouchInput;
import unnamed.UiMessageHandler;

public class XiyouActivity extends Activity {

	static XiyouActivity instance = null;
	/**
	 * Static, so it outlives a recreated activity and limits the one-time setup in onCreate to the
	 * first creation in the process.
	 */
	private static boolean created = false;
	private final int touchWaitTime = 50;
	public Handler handler = null;

	public static byte versionCode, sdkVersion, lifecycleState;

	public static String channelId, deviceInfo;

	public static GameView gameView;

	/**
	 * While exitDialogShown is true, showExitDialog builds no further dialog.
	 */
	public static boolean inputBlocked = false, exitDialogShown = false;

	public static XiyouActivity getInstance() {
		return instance;
	}

	private Object touchLock = new Object();

	private void initGameInfo() {
		PackageManager pm = getPackageManager();
		String versionName = "";
		try {
			versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// A missing version name is treated as "100", which the parse below turns into versionCode
		// 100.
		if (versionName == null)
			versionName = "100";

		// keep only the digits of the version name
		StringBuffer verBuffer = new StringBuffer(3);
		// i starts at -1 and is pre-incremented, so the loop visits indexes 0 through length-1.
		for (int i = -1; ++i < versionName.length();)
			if (versionName.charAt(i) >= '0' && versionName.charAt(i) <= '9')
				verBuffer.append(versionName.charAt(i));

		// Only the digits of the version name are parsed, so "1.0.0" becomes 100. Results above
		// 127, or a name with no digits, fall back to 100 as a missing name does.
		try {
			versionCode = Byte.parseByte(verBuffer.toString());
		} catch (NumberFormatException e) {
			versionCode = 100;
		}

		deviceInfo = DeviceInfo.getProduct() + "/ver:" + DeviceInfo.getRelease();

		// Names of 20 characters or more are cut to their first 20, so a 25-character string keeps
		// characters 0 to 19.
		if (deviceInfo == null)
			deviceInfo = "None";
		else if (deviceInfo.length() >= 20)
			deviceInfo = deviceInfo.substring(0, 20);

		channelId = getString(R.string.unionID);
		// Any channel string containing "union" is replaced by "10000".
		if (channelId.indexOf("union") != -1)
			channelId = "10000";

		try {
			// A value outside -128..127, or a non-numeric one, makes sdkVersion 90.
			sdkVersion = Byte.parseByte(getString(R.string.sdk));
		} catch (Exception e) {
			sdkVersion = 90;
		}
	}

	/**
	 * The viewer is started from the application context, so FLAG_ACTIVITY_NEW_TASK is needed. The
	 * activity is then finished, the game loop stopped and the process exited. If any step throws,
	 * the rest are skipped and the process keeps running.
	 */
	public static final void openUrl(String uri) {
		try {
			Uri url = Uri.parse(uri);
			Intent intent = new Intent(Intent.ACTION_VIEW, url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			instance.getApplicationContext().startActivity(intent);
			instance.finish();
			GameView.stopLoop();
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void showExitDialog() {
		if (!exitDialogShown) {
			new AlertDialog.Builder(this).setTitle("您确定要退出游戏吗?").setMessage("下次上线记得到NPC处领取离线经验哦!")
					.setPositiveButton("确定", new ExitDialogListener()).setNegativeButton("返回", new DismissDialogListener()).create().show();
			exitDialogShown = true;
		}
	}

	public final void sendHandlerMessage(int what, Object info) {
		Message msg = new Message();
		msg.obj = info;
		msg.what = what;
		// The handler is created in onCreate, so this needs onCreate to have run first.
		handler.sendMessage(msg);
	}

	public final void sendTextMessage(String text) {
		sendHandlerMessage(3, text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			System.out.println("onCreate  " + created);
			instance = this;
			handler = new Handler(new UiMessageHandler());
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			// On a recreated activity the new view is not set as content here. The setContentView
			// call in onResume attaches it.
			if (created) {
				gameView = new GameView(this);
			} else {
				gameView = new GameView(this);
				gameView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

				setContentView(gameView);
				created = true;

				initGameInfo();

				lifecycleState = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While input is blocked, keys are consumed by returning true, so neither the game nor the
		// system acts on them.
		if (inputBlocked)
			return true;
		else
			return TouchInput.onKeyDown(gameView, keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (inputBlocked)
			return true;
		else
			return TouchInput.onKeyUp(gameView, keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();

		lifecycleState = 4;

		System.out.println("onPause");
	}

	@Override
	public void onRestart() {
		super.onRestart();

		lifecycleState = 6;

		System.out.println("onRestart");
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-set on every resume, which also attaches a view built by a repeated onCreate.
		setContentView(gameView);

		inputBlocked = false;

		lifecycleState = 3;

		System.out.println("onResume");
		new OrientationThread(this).start();
	}

	@Override
	public void onStart() {
		super.onStart();

		lifecycleState = 2;

		System.out.println("onStart");
	}

	@Override
	public void onStop() {
		super.onStop();

		lifecycleState = 5;

		System.out.println("onStop");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While input is blocked, touches go only to the default Activity handling.
		if (inputBlocked)

			return super.onTouchEvent(event);

		else {
			synchronized (touchLock) {
				try {
					// Waits up to touchWaitTime (50 ms) on touchLock, which delays each touch
					// event on the calling thread before the game sees it.
					touchLock.wait(touchWaitTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return TouchInput.onTouchEvent(event);
		}
	}

}
