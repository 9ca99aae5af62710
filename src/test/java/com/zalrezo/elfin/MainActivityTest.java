/*
 * Checks that launching MainActivity builds two titled pages and fills the description page from
 * the shipped properties file.
 */
package com.zalrezo.elfin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zalrezo.elfin.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pyg.list.nzsg.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchShowsTitledPagesAndTheScriptsDescription() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling lets the pager create its fragment pages before their views are looked up.
		shadowOf(Looper.getMainLooper()).idle();

		PagerAdapter adapter = ((ViewPager) activity.findViewById(R.id.vp_main)).getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("Description", adapter.getPageTitle(0));
		assertEquals("Options", adapter.getPageTitle(1));
		// These are the shipped script's description and best resolution, so this test fails
		// whenever the bundled properties file changes.
		assertEquals("Taps the middle of the screen as many times as you set, slowly or fast.",
				((TextView) activity.findViewById(R.id.tv_description)).getText().toString());
		assertEquals("720x1280", ((TextView) activity.findViewById(R.id.tv_bestresolution)).getText().toString());
	}
}
