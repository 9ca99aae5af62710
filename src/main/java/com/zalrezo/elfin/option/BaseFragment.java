/*
 * Base for option fragments that gives each one the shared AppContext; appContext stays null until
 * onAttach.
 */
package com.zalrezo.elfin.option;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.zalrezo.elfin.AppContext;

public class BaseFragment extends Fragment {
	protected AppContext appContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = (AppContext) activity.getApplicationContext();
	}
}
