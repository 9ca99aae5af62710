/*
 * Prints a text dump of MainActivity's pages so the screen can be inspected without a device. It
 * launches the activity under Robolectric, then for each adapter page prints the title and walks a
 * pager child, writing each view's class, tag, text, check state or spinner selection, indented by
 * depth.
 */
package com.zalrezo.elfin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrezo.elfin.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pyg.list.nzsg.R;

/**
 * The start command (see README): Robolectric, the app's host here, creates the manifest's
 * AppContext and launches MainActivity as Android's launcher does; this prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = activity.findViewById(R.id.vp_main);
		StringBuilder screen = new StringBuilder("==== elfin: what the screen shows\n");
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			screen.append("---- page ").append(page + 1).append(": ")
					.append(pager.getAdapter().getPageTitle(page)).append('\n');
			print(pager.getChildAt(page + 1), "", screen);
		}
		System.out.println(screen);
	}

	private static void print(View view, String indent, StringBuilder screen) {
		// Only TextView and its subclasses get quoted text, and compound buttons add their check
		// state after it.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view instanceof CompoundButton) text += ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
		// A spinner prints only its selected item, replacing any text.
		if (view instanceof Spinner) text = " [" + ((Spinner) view).getSelectedItem() + "]";
		Object tag = view.getTag();
		screen.append(indent).append(view.getClass().getSimpleName())
				.append(tag == null ? "" : " #" + tag).append(text).append('\n');
		// A Spinner's children are its adapter's item views, so the walk stops at the spinner
		// itself.
		if (view instanceof ViewGroup && !(view instanceof Spinner)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ", screen);
			}
		}
	}
}
