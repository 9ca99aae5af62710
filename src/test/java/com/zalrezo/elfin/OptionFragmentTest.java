/*
 * Robolectric tests for the options page and the start flow. open writes a chosen UI text over the
 * copied main.ui and launches MainActivity, so each test builds its own form; pressStart clicks
 * start and polls until the app's start flag is set. The tests cover how the JSON UI text becomes
 * views, text-size limits, saving and restoring values through the state file, the switches backed
 * by preferences, when the guide comes first, and how runScript shows the float view.
 */
package com.zalrezo.elfin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrezo.elfin.activity.GuideActivity;
import com.zalrezo.elfin.activity.MainActivity;
import com.zalrezo.elfin.floatview.FloatView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pyg.list.nzsg.R;

@RunWith(RobolectricTestRunner.class)
public class OptionFragmentTest {
	/** The tests' own UI file: a key that nothing knows stands at every level. */
	static final String FORM = ("{'skipped': {'activity': 1}, 'activity': {'unknown': [1, 2],"
			+ " 'linearlayout': {'textview': {'name': 'label', 'text': 'Rounds', 'textsize': 24, 'height': 70, 'width': 210, 'unknown': 1},"
			+ "  'linearlayout': {'edittext': {'name': 'rounds', 'hint': 'count', 'textsize': 12, 'height': 60, 'width': 150,"
			+ "   'maxlength': 2, 'number': true, 'unknown': 1}}, 'unknown': 'x'},"
			+ " 'checkbox': {'name': 'loop', 'text': 'Loop', 'checked': true, 'textsize': 14, 'height': 50, 'width': 120, 'unknown': 1},"
			+ " 'spinner': {'name': 'speed', 'items': ['Slow', 'Fast'], 'unknown': 1}}}").replace('\'', '"');

	final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	static MainActivity open(AppContext app, String ui) throws Exception {
		// The UI file sits beside the script with .lua swapped for .ui, and it is overwritten
		// before the activity is built so the options page reads this text.
		Files.write(new File(app.scriptInfo.getScriptPath().replace(".lua", ".ui")).toPath(), ui.getBytes(StandardCharsets.UTF_8));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void pressStart(AppContext app, MainActivity activity) throws Exception {
		activity.findViewById(R.id.btn_option_start).performClick();
		// Polls up to 500 times at 10 ms, about five seconds, idling the main looper each time so
		// the handler message sent after saving is delivered.
		for (int i = 0; i < 500 && !app.startRequested; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails here if the start flag was never set within the wait.
		assertTrue(app.startRequested);
	}

	static List<FloatView> floatViews(AppContext app) {
		List<FloatView> found = new ArrayList<>();
		// Scans every view the shadow window manager holds and keeps only the float views.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (view instanceof FloatView) found.add((FloatView) view);
		}
		return found;
	}

	/**
	 * Converts sp to pixels with the app's display metrics, the same unit getTextSize reports.
	 */
	private float sp(float size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app.getResources().getDisplayMetrics());
	}

	private void setSwitch(String key, boolean on) {
		app.preferences.edit().putBoolean(key, on).commit();
	}

	@Test
	public void theScriptsUiFileBuildsTheFormAndUnknownKeysAreSkipped() throws Exception {
		ScrollView scroll = open(app, FORM).findViewById(R.id.scrollview_ui);
		LinearLayout form = (LinearLayout) scroll.getChildAt(0);
		assertEquals(LinearLayout.VERTICAL, form.getOrientation());
		// Three children, the row, the checkbox and the spinner, so the unknown keys added no
		// views.
		assertEquals(3, form.getChildCount());
		LinearLayout row = (LinearLayout) form.getChildAt(0);
		assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());

		TextView label = (TextView) row.getChildAt(0);
		assertEquals("label", label.getTag());
		assertEquals("Rounds", label.getText().toString());
		// textsize is applied in sp, while height and width become the minimum height and width in
		// pixels.
		assertEquals(sp(24), label.getTextSize(), 0.01);
		assertEquals(70, label.getMinHeight());
		assertEquals(210, label.getMinWidth());

		EditText rounds = (EditText) ((LinearLayout) row.getChildAt(1)).getChildAt(0);
		assertEquals("rounds", rounds.getTag());
		assertEquals("count", rounds.getHint().toString());
		assertEquals(sp(12), rounds.getTextSize(), 0.01);
		assertEquals(60, rounds.getMinHeight());
		assertEquals(150, rounds.getMinWidth());
		// maxlength becomes the first input filter, and number: true gives numeric input.
		assertEquals(2, ((InputFilter.LengthFilter) rounds.getFilters()[0]).getMax());
		assertEquals(InputType.TYPE_CLASS_NUMBER, rounds.getInputType());

		CheckBox loop = (CheckBox) form.getChildAt(1);
		assertEquals("loop", loop.getTag());
		assertEquals("Loop", loop.getText().toString());
		assertTrue(loop.isChecked());
		assertEquals(sp(14), loop.getTextSize(), 0.01);
		assertEquals(50, loop.getMinHeight());
		assertEquals(120, loop.getMinWidth());

		Spinner speed = (Spinner) form.getChildAt(2);
		assertEquals("speed", speed.getTag());
		assertEquals(2, speed.getAdapter().getCount());
		// The spinner's items keep the order of the JSON array.
		assertEquals("Fast", speed.getAdapter().getItem(1));
	}

	@Test
	public void textSizeAboveTheMinimumStaysTheDefaultKeepsNormalOthersBecomeTheMinimum() throws Exception {
		// The key "textview" repeats four times and each one is found by its tag, so repeated keys
		// each produce a view.
		View form = open(app, ("{'activity': {'textview': {'name': 'above', 'textsize': 11}, 'textview': {'name': 'default', 'textsize': 0},"
				+ " 'textview': {'name': 'below', 'textsize': 5}, 'textview': {'name': 'min', 'textsize': 10}}}").replace('\'', '"'))
				.findViewById(R.id.scrollview_ui);
		// Worked cases from the test name: 11 is above the minimum of 10 and is kept, 0 gives the
		// default 18 sp, 5 is raised to 10, and exactly 10 stays 10.
		assertEquals(sp(11), ((TextView) form.findViewWithTag("above")).getTextSize(), 0.01);
		assertEquals(sp(18), ((TextView) form.findViewWithTag("default")).getTextSize(), 0.01);
		assertEquals(sp(10), ((TextView) form.findViewWithTag("below")).getTextSize(), 0.01);
		assertEquals(sp(10), ((TextView) form.findViewWithTag("min")).getTextSize(), 0.01);
	}

	@Test
	public void aUiTextThatDoesNotParseLeavesThePlaceholder() throws Exception {
		// The text stops in the middle of an object, so parsing fails and the scroll view keeps
		// its single placeholder text.
		ScrollView scroll = open(app, "{\"activity\": {\"textview\": ").findViewById(R.id.scrollview_ui);
		assertEquals(1, scroll.getChildCount());
		assertEquals("This script has no options.", ((TextView) scroll.getChildAt(0)).getText().toString());
	}

	@Test
	public void startSavesTheFormAndOpeningThePageRestoresIt() throws Exception {
		MainActivity activity = open(app, FORM);
		View form = activity.findViewById(R.id.scrollview_ui);
		((EditText) form.findViewWithTag("rounds")).setText("7");
		((CheckBox) form.findViewWithTag("loop")).setChecked(false);
		((Spinner) form.findViewWithTag("speed")).setSelection(1);
		// The state file is read straight after pressStart returns.
		pressStart(app, activity);

		JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(app.uiStatePath).toPath()), StandardCharsets.UTF_8));
		// Saved values are keyed by each view's name: the edit text as a string, the checkbox as a
		// boolean and the spinner as its selected index.
		assertEquals("7", saved.getString("rounds"));
		assertFalse(saved.getBoolean("loop"));
		assertEquals(1, saved.getInt("speed"));

		// Opening a new activity on the same form reads the state file back into the fields.
		View again = open(app, FORM).findViewById(R.id.scrollview_ui);
		assertEquals("7", ((EditText) again.findViewWithTag("rounds")).getText().toString());
		assertFalse(((CheckBox) again.findViewWithTag("loop")).isChecked());
		assertEquals(1, ((Spinner) again.findViewWithTag("speed")).getSelectedItemPosition());
	}

	@Test
	public void switchesStartFromThePreferencesAndVolumeOrFloatViewStaysOn() throws Exception {
		// Only the call switch is stored as off; the other switches have no stored value and show
		// checked, so they default to on.
		setSwitch(app.getString(R.string.sharedPreferences_call), false);
		MainActivity activity = open(app, FORM);
		CheckBox volume = activity.findViewById(R.id.chb_option_volumectrl);
		CheckBox floatView = activity.findViewById(R.id.chb_option_floatviewctrl);
		CheckBox shake = activity.findViewById(R.id.chb_option_shakectrl);
		assertTrue(volume.isChecked() && floatView.isChecked() && shake.isChecked());
		assertFalse(((CheckBox) activity.findViewById(R.id.chb_option_callctrl)).isChecked());

		// Clicking shake and then float view turns each off and stores false.
		shake.performClick();
		assertFalse(app.preferences.getBoolean(app.getString(R.string.sharedPreferences_shake), true));
		floatView.performClick();
		assertFalse(app.preferences.getBoolean(app.getString(R.string.sharedPreferences_floatview), true));
		// With float view now off, clicking volume does not uncheck it: volume stays on, true is
		// stored and a toast with the optionfragment_ctrl text appears, so one of the two controls
		// is always on.
		volume.performClick();
		assertTrue(volume.isChecked());
		assertTrue(app.preferences.getBoolean(app.getString(R.string.sharedPreferences_volume), false));
		assertEquals(app.getString(R.string.optionfragment_ctrl), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startRunsTheScriptInTheBackgroundOnceTheGuideWasSeen() throws Exception {
		// With the guide marked as seen, GuideActivity is skipped and start runs the script and
		// moves the task back directly.
		setSwitch(app.getString(R.string.sharedPreferences_guide), false);
		MainActivity activity = open(app, FORM);
		pressStart(app, activity);
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertTrue(app.scriptEngine.running);
	}

	@Test
	public void theGuideComesFirstAndClosingItRunsTheScript() throws Exception {
		// With no stored guide flag, start opens GuideActivity first and the script does not run
		// yet.
		MainActivity activity = open(app, FORM);
		pressStart(app, activity);
		assertFalse(app.scriptEngine.running);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		// The guide is built from the recorded intent; closing it stores false, finishes, moves
		// the task back and runs the script because startRequested is still set.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		guide.findViewById(R.id.btn_guide_close).performClick();
		assertFalse(app.preferences.getBoolean(app.getString(R.string.sharedPreferences_guide), true));
		assertTrue(guide.isFinishing());
		assertTrue(shadowOf(guide).isTaskMovedToBack());
		assertTrue(app.scriptEngine.running);
	}

	@Test
	public void runScriptShowsOneFloatViewAndRunsTheScriptWithTheDisplaysRotation() throws Exception {
		setSwitch(app.getString(R.string.sharedPreferences_guide), false);
		pressStart(app, open(app, FORM));
		FloatView shown = floatViews(app).get(0);
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertEquals(app.scriptInfo.getScriptPath(), app.scriptEngine.scriptPath);
		// The engine gets the same uiStatePath that the form was saved to.
		assertEquals(app.uiStatePath, app.scriptEngine.settingsPath);
		assertSame(app.scriptListener, app.scriptEngine.listener);
		assertEquals(app.display.getRotation(), app.scriptEngine.rotation);

		// Hiding the view and calling runScript again makes it visible but adds no second float
		// view.
		shown.setVisibility(View.GONE);
		app.runScript();
		assertEquals(1, floatViews(app).size());
		assertEquals(View.VISIBLE, shown.getVisibility());
	}

	@Test
	public void runScriptShowsNoFloatViewWhenItsSwitchIsOff() {
		// With the float view switch off, runScript skips the overlay entirely but still starts
		// the engine.
		setSwitch(app.getString(R.string.sharedPreferences_floatview), false);
		app.runScript();
		assertTrue(floatViews(app).isEmpty());
		assertTrue(app.scriptEngine.running);
	}
}
