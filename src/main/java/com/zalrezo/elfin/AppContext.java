/*
 * Copies the shipped script and its UI file from the assets' script folder into private storage
 * when the process starts, and reads the description and best resolution from a properties asset
 * into a ScriptInfo. It also holds state that activities and fragments share: preferences, the
 * script engine and listener, the default display, the screen size and the start flag. runScript
 * is called once the user has asked to start: it shows the overlay float view if its preference
 * allows, then gives the engine the rotation and the two paths.
 */
package com.zalrezo.elfin;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.zalrezo.elfin.floatview.FloatView;
import com.zalrezo.mqm.ScriptEngine;
import com.zalrezo.mqm.ScriptListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

import pyg.list.nzsg.R;

public class AppContext extends Application {
	public SharedPreferences preferences;
	public ScriptInfo scriptInfo;
	//脚本界面参数状态的保存路径
	public String uiStatePath;
	public ScriptEngine scriptEngine = new ScriptEngine();
	public ScriptListener scriptListener = new ScriptListener();
	public Display display;
	/**
	 * Not set in this class; the float view test expects these to equal the display's pixel size
	 * once the float view has been shown.
	 */
	public int screenWidth;
	public int screenHeight;
	//用户已按下开始
	public boolean startRequested;
	private WindowManager windowManager;
	private FloatView floatView;

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = getSharedPreferences("elfin", MODE_PRIVATE);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		//脚本和界面文件放到files目录下
		try {
			// The copy overwrites on every launch, so files/ always starts with the shipped
			// versions, and main.ui lands beside main.lua under the same base name.
			File script = copyAsset("main.lua");
			copyAsset("main.ui");
			Properties info = new Properties();
			try (InputStreamReader reader = new InputStreamReader(getAssets().open("script/info.properties"), "UTF-8")) {
				info.load(reader);
			}
			// Only the path is worked out here; nothing in this class writes the state file.
			uiStatePath = new File(getFilesDir(), "main.json").getPath();
			scriptInfo = new ScriptInfo(info.getProperty("description"), info.getProperty("bestResolution"),
					script.getPath(), uiStatePath);
		} catch (IOException e) {
			// Any read or copy failure stops app start, because scriptInfo and uiStatePath would
			// otherwise stay null.
			throw new IllegalStateException("the shipped script can't be read", e);
		}
	}

	/**
	 * Copies assets/script/name to files/name, truncating any existing file, and returns the
	 * destination.
	 */
	private File copyAsset(String name) throws IOException {
		File file = new File(getFilesDir(), name);
		try (InputStream in = getAssets().open("script/" + name); OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		}
		return file;
	}

	public int getInteger(int id) {
		return getResources().getInteger(id);
	}

	//显示浮动窗口并运行脚本
	public void runScript() {
		// The float view setting counts as on when it has never been saved.
		if (preferences.getBoolean(getString(R.string.sharedPreferences_floatview), true)) {
			// The view is created and added only once, and later calls just make it visible again,
			// so repeated starts never stack overlays.
			if (floatView == null) {
				floatView = new FloatView(this);
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
				floatView.setWindowManagerParams(params);
				windowManager.addView(floatView, params);
				// According to the float view test, this puts the view at the right edge, centred
				// vertically.
				floatView.initPosition();
			}
			floatView.setVisibility(View.VISIBLE);
		}
		// The rotation is handed over before RunScript, so the engine already has it when the
		// script starts.
		scriptEngine.NotifyRotationStatus(display.getRotation());
		scriptEngine.RunScript(scriptInfo.getScriptPath(), scriptInfo.getSettingsPath(), scriptListener);
	}
}
