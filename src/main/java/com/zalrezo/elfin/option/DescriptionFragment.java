/*
 * Page fragment that shows the current script's description and best resolution, taken from the
 * inherited app context. It reports page start and end to the analytics agent as it resumes and
 * pauses.
 */
package com.zalrezo.elfin.option;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrezo.elfin.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

import pyg.list.nzsg.R;

public class DescriptionFragment extends BaseFragment {
	private MainActivity activity;
	private TextView descriptionView;
	private TextView bestResolutionView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_description, container, false);
    }
    
	private void initViews() {
		View view = getView();
		// These lookups need the inflated view, so they must run after onCreateView. Calling them
		// from onActivityCreated keeps getView non-null.
		descriptionView = view.findViewById(R.id.tv_description);
		bestResolutionView = view.findViewById(R.id.tv_bestresolution);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		initViews();
		//显示脚本描述和最佳分辨率
		descriptionView.setText(appContext.scriptInfo.getDescription());
		// The best resolution is shown through its object's own toString form.
		bestResolutionView.setText(appContext.scriptInfo.getBestResolution().toString());
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        setUserVisibleHint(true);
    }
	
	//友盟统计
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same simple class name, so each visible
		// stretch is counted as one page view.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	//友盟统计
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
