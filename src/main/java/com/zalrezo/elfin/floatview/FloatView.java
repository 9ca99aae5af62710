/*
 * Floating overlay toolbar that lets the user run, stop and inspect the current script, or return
 * to the main screen. dispatchTouchEvent records where a press starts and ends and moves the
 * window vertically while the finger drags. onClick then compares the press and release points so
 * that a drag ending on a button does not also trigger it. setWindowManagerParams must be called
 * before initPosition or any drag, because both write into those params and pass them to the
 * window manager.
 */
package com.zalrezo.elfin.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.activity.MainActivity;
import com.zalrezo.elfin.service.ScriptService;
import com.zalrezo.elfin.service.ServiceLocator;

import java.lang.reflect.Field;

import pyg.list.nzsg.R;

public class FloatView extends LinearLayout implements View.OnClickListener {
	//窗口参数
	private WindowManager.LayoutParams layoutParams;
	private AppContext appContext;
	//数据
	private float downX, downY, downRawX, downRawY, upRawX, upRawY, rawX, rawY;
	private int statusBarHeight;
	/**
	 * Starts true, so the first arrow click collapses the tool row.
	 */
	private boolean expanded;
	public int layoutWidth;
	public int layoutHeight;
	ScriptService scriptService = ServiceLocator.getScriptService();
	//视图
	private WindowManager windowManager;
	private LinearLayout rootLayout;
	private ImageView arrowView;
	private ImageView stopView;
	private ImageView runView;
	private ImageView infoView;
	private ImageView mainView;
	private LinearLayout toolLayout;

	public FloatView(AppContext context) {
		super(context);
		expanded = true;
		windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		appContext = context;
		LayoutInflater.from(context).inflate(R.layout.floatview, this);
		rootLayout = findViewById(R.id.llyt_floatview);
		layoutWidth = rootLayout.getLayoutParams().width;
		layoutHeight = rootLayout.getLayoutParams().height;
		arrowView = findViewById(R.id.iv_floatview_arrow);
		stopView = findViewById(R.id.iv_floatview_stop);
		runView = findViewById(R.id.iv_floatview_run);
		infoView = findViewById(R.id.iv_floatview_info);
		mainView = findViewById(R.id.iv_floatview_main);
		toolLayout = findViewById(R.id.llyt_floatview_tool);
		arrowView.setOnClickListener(this);
		stopView.setOnClickListener(this);
		runView.setOnClickListener(this);
		infoView.setOnClickListener(this);
		mainView.setOnClickListener(this);
	}
	
	public void setWindowManagerParams(WindowManager.LayoutParams params) {
		layoutParams = params;
	}
	
	//更新浮动窗口位置参数
	private void updatePosition() {
		// rawY is the finger's screen y without the status bar, and downY is where the finger
		// grabbed inside the view, so the window keeps that grab offset. For example, raw 800 with
		// a 60px bar and a grab 30px down gives y = 740 - 30 = 710. x is never changed, so the
		// window only moves vertically.
		layoutParams.y = (int) (rawY - downY);
		windowManager.updateViewLayout(this, layoutParams);
	}
	
	private void showScriptInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		builder.setTitle(appContext.getString(R.string.floatview_dialog_scriptinfo_title));
		builder.setMessage(appContext.scriptInfo.getDescription());
		builder.setPositiveButton(appContext.getString(R.string.floatview_dialog_scriptinfo_btn_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		// The dialog is built on the application context rather than an activity, so it needs a
		// system alert window type to be shown.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	private int getStatusBarHeight() {
		// Zero means not yet fetched, so a failed reflective lookup is retried on every call and
		// returns 0 in the meantime.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int resourceId = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}
	
	//初始化
	public void initPosition() {
		//获取屏宽和屏高
		DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // The screen size is stored on the shared app context for use outside this view.
        appContext.screenWidth = dm.widthPixels;
        appContext.screenHeight = dm.heightPixels;
        //初始设定在最右侧居中
        layoutParams.x = appContext.screenWidth - layoutWidth;
        layoutParams.y = appContext.screenHeight / 2 - layoutHeight / 2;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowManager.updateViewLayout(this, layoutParams);
	}
	
	//收起和展开功能键
	public void collapse() {
		toolLayout.setVisibility(View.GONE);
		arrowView.setImageResource(R.drawable.bt_floatview_arrow_left);
		expanded = false;
	}
	public void expand() {
		toolLayout.setVisibility(View.VISIBLE);
		arrowView.setImageResource(R.drawable.bt_floatview_arrow_right);
		expanded = true;
	}
	
	//按下不放移动
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				downRawX = ev.getRawX();
				downRawY = ev.getRawY() - getStatusBarHeight();
				rawX = ev.getRawX();
				rawY = ev.getRawY() - getStatusBarHeight();
				break;
			case MotionEvent.ACTION_MOVE:
				rawX = ev.getRawX();
				rawY = ev.getRawY() - getStatusBarHeight();
				updatePosition();
				break;
			case MotionEvent.ACTION_UP:
				upRawX = ev.getRawX();
				// These fields are written before super.dispatchTouchEvent, which is where the
				// click is delivered. That way onClick sees this release's coordinates rather than
				// the previous one's.
				upRawY = ev.getRawY() - getStatusBarHeight();
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onClick(View v) {
		//判断是否发生拖动行为
		if (Math.abs(downRawX - upRawX) <= 10 && Math.abs(downRawY - upRawY) <= 10) {
			//按钮响应事件
			switch (v.getId()) {
				case R.id.iv_floatview_arrow:
					if (expanded) collapse();
					else expand();
					break;
				case R.id.iv_floatview_stop:
					scriptService.sendMessage("停止");
					appContext.scriptEngine.StopScript();
					break;
				case R.id.iv_floatview_run:
					scriptService.sendMessage("运行");
					collapse();
					// The engine is told the current display rotation before the script starts,
					// and the tool row is collapsed out of the way first.
					appContext.scriptEngine.NotifyRotationStatus(appContext.display.getRotation());
					appContext.scriptEngine.RunScript(appContext.scriptInfo.getScriptPath(), appContext.scriptInfo.getSettingsPath(), appContext.scriptListener);
					break;
				case R.id.iv_floatview_info:
					scriptService.sendMessage("信息");
					showScriptInfo();
					break;
				case R.id.iv_floatview_main:
					// The overlay hides itself instead of being removed from the window manager,
					// so it can be shown again later.
					setVisibility(View.GONE);
					//打开软件主界面
					Intent intent = new Intent(appContext, MainActivity.class);
					// NEW_TASK is required because the activity is started from a non-activity
					// context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_MAIN);//添加Action
					intent.addCategory(Intent.CATEGORY_LAUNCHER);//添加类型
					appContext.startActivity(intent);
					break;
				default:
					break;
			}
		}
	}
}
