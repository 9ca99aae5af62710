/*
 * Robolectric tests for the float view that runScript adds. show() runs the script, drains the
 * main looper and takes the first FloatView from the shadow window manager. The touch helper
 * builds events whose raw screen position differs from their in-view position, so the drag
 * arithmetic can be checked. Button tests click a view by id, then read the last message the
 * ScriptService received and the fields the engine recorded.
 */
package com.zalrezo.elfin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalrezo.elfin.activity.MainActivity;
import com.zalrezo.elfin.floatview.FloatView;
import com.zalrezo.elfin.service.ServiceLocator;
import com.zalrezo.mqm.ScriptEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import pyg.list.nzsg.R;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
	/**
	 * Robolectric supplies the application, so onCreate has already copied the script before any
	 * test runs.
	 */
	final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	private FloatView show() {
		app.runScript();
		// Idling runs anything posted to the main thread before the view is read.
		shadowOf(Looper.getMainLooper()).idle();
		// floatViews is shared with OptionFragmentTest, and index 0 works because runScript adds
		// at most one float view.
		return OptionFragmentTest.floatViews(app).get(0);
	}

	private static void click(FloatView floatView, int id) {
		floatView.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A touch at yInView inside the float view while the finger is at rawY on the screen. */
	private static void touch(FloatView floatView, int action, float rawY) {
		// obtain sets both the raw and the local point to (20, rawY); offsetLocation then moves
		// only the local point, so the view sees y 20 while getRawY still reports rawY.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 20, rawY, 0);
		event.offsetLocation(0, 20 - rawY);
		floatView.dispatchTouchEvent(event);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String lastMessage() {
		List<String> messages = ServiceLocator.getScriptService().messages;
		// Only the newest entry is checked, so messages sent earlier make no difference.
		return messages.get(messages.size() - 1);
	}

	@Test
	public void initPositionPutsTheViewAtTheRightEdgeCentredVertically() {
		FloatView floatView = show();
		DisplayMetrics dm = new DisplayMetrics();
		app.display.getMetrics(dm);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
		assertEquals(dm.widthPixels, app.screenWidth);
		assertEquals(dm.heightPixels, app.screenHeight);
		// Example: on a 320-pixel-wide display with a 60-pixel layout width, x is 260, flush with
		// the right edge; y uses integer halves, so a height of 470 and a layout height of 61 give
		// 235 - 30 = 205.
		assertEquals(dm.widthPixels - floatView.layoutWidth, params.x);
		assertEquals(dm.heightPixels / 2 - floatView.layoutHeight / 2, params.y);
		assertEquals(Gravity.LEFT | Gravity.TOP, params.gravity);
	}

	@Test
	public void dragMovesTheViewVerticallyKeepingTheGrabPointUnderTheFinger() {
		FloatView floatView = show();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
		int x = params.x;
		Resources system = Resources.getSystem();
		// The expected y subtracts the system status bar height, read from the framework's
		// dimension resource.
		int statusBar = system.getDimensionPixelSize(system.getIdentifier("status_bar_height", "dimen", "android"));
		touch(floatView, MotionEvent.ACTION_DOWN, 300);
		touch(floatView, MotionEvent.ACTION_MOVE, 400);
		// Expected y is the finger's raw y minus the status bar minus the grab point: with the
		// grab point at 20 and, say, a 24-pixel status bar, a finger at 400 gives 356. The start
		// at 300 is not part of the formula, so the view follows the finger rather than the
		// distance moved.
		assertEquals(400 - statusBar - 20, params.y);
		// A drag changes only y; x keeps its right-edge value.
		assertEquals(x, params.x);
	}

	@Test
	public void aPressMovingOverTenPixelsIsADragAndFiresNoButton() {
		FloatView floatView = show();
		View tools = floatView.findViewById(R.id.llyt_floatview_tool);
		touch(floatView, MotionEvent.ACTION_DOWN, 300);
		// An 11-pixel move counts as a drag, so the following release is not taken as a tap and
		// the tools stay shown.
		touch(floatView, MotionEvent.ACTION_MOVE, 311);
		touch(floatView, MotionEvent.ACTION_UP, 311);
		assertEquals(View.VISIBLE, tools.getVisibility());
		touch(floatView, MotionEvent.ACTION_DOWN, 300);
		// A release exactly 10 pixels away is still a tap and folds the tools, so a press only
		// becomes a drag past ten pixels.
		touch(floatView, MotionEvent.ACTION_UP, 310);
		assertEquals(View.GONE, tools.getVisibility());
	}

	@Test
	public void theArrowFoldsAndUnfoldsTheTools() {
		FloatView floatView = show();
		View tools = floatView.findViewById(R.id.llyt_floatview_tool);
		ImageView arrow = floatView.findViewById(R.id.iv_floatview_arrow);
		// The tools start shown, and each arrow click toggles them and swaps the image: a left
		// arrow while folded, a right arrow while shown.
		click(floatView, R.id.iv_floatview_arrow);
		assertEquals(View.GONE, tools.getVisibility());
		assertEquals(R.drawable.bt_floatview_arrow_left, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		click(floatView, R.id.iv_floatview_arrow);
		assertEquals(View.VISIBLE, tools.getVisibility());
		assertEquals(R.drawable.bt_floatview_arrow_right, shadowOf(arrow.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void stopTellsTheServiceAndStopsTheScript() {
		FloatView floatView = show();
		click(floatView, R.id.iv_floatview_stop);
		// The stop button sends "停止" to the service and leaves the engine not running.
		assertEquals("停止", lastMessage());
		assertFalse(app.scriptEngine.running);
	}

	@Test
	public void runFoldsTheToolsAndRunsTheScriptWithTheRotation() {
		FloatView floatView = show();
		// A fresh engine is swapped in so the checks prove the run button started it, not the
		// runScript call inside show().
		app.scriptEngine = new ScriptEngine();
		click(floatView, R.id.iv_floatview_run);
		assertEquals("运行", lastMessage());
		assertEquals(View.GONE, floatView.findViewById(R.id.llyt_floatview_tool).getVisibility());
		assertTrue(app.scriptEngine.running);
		assertEquals(app.scriptInfo.getScriptPath(), app.scriptEngine.scriptPath);
		assertEquals(app.scriptInfo.getSettingsPath(), app.scriptEngine.settingsPath);
		assertSame(app.scriptListener, app.scriptEngine.listener);
		// The run button passes the same paths, listener and display rotation as runScript.
		assertEquals(app.display.getRotation(), app.scriptEngine.rotation);
	}

	@Test
	public void infoShowsTheDescriptionUntilOkIsPressed() {
		FloatView floatView = show();
		click(floatView, R.id.iv_floatview_info);
		assertEquals("信息", lastMessage());
		// Robolectric keeps track of the latest AlertDialog, so the info dialog can be read
		// without a reference from the view.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.floatview_dialog_scriptinfo_title), shadowOf(dialog).getTitle().toString());
		assertEquals(app.scriptInfo.getDescription(), shadowOf(dialog).getMessage().toString());
		// The positive button dismisses the dialog, and idling lets the dismissal finish before
		// the check.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void mainHidesTheViewAndOpensMainActivityInANewTask() {
		FloatView floatView = show();
		click(floatView, R.id.iv_floatview_main);
		// Main hides the float view without removing it and starts MainActivity;
		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from the application
		// context.
		assertEquals(View.GONE, floatView.getVisibility());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
