/*
 * Shows the usage guide. Closing it records in preferences that the guide was seen, and if start
 * was already pressed it sends the task to the background and runs the script.
 */
package com.zalrezo.elfin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zalrezo.elfin.AppContext;

import pyg.list.nzsg.R;

//使用说明, 关闭后不再显示
public class GuideActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.btn_guide_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		AppContext appContext = (AppContext) getApplication();
		// commit writes synchronously, so the flag is stored before the script starts.
		appContext.preferences.edit().putBoolean(getString(R.string.sharedPreferences_guide), false).commit();
		finish();
		if (appContext.startRequested) {
			moveTaskToBack(true);
			appContext.runScript();
		}
	}
}
