/*
 * Main screen: a ViewPager with two fragment pages, titled by the adapter.
 */
package com.zalrezo.elfin.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.zalrezo.elfin.adapter.TitledFragmentAdapter;
import com.zalrezo.elfin.option.DescriptionFragment;
import com.zalrezo.elfin.option.OptionFragment;

import java.util.ArrayList;

import pyg.list.nzsg.R;

public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		//描述页和设置页
		ArrayList<Fragment> fragments = new ArrayList<>();
		fragments.add(new DescriptionFragment());
		fragments.add(new OptionFragment());
		ViewPager viewPager = findViewById(R.id.vp_main);
		viewPager.setAdapter(new TitledFragmentAdapter(this, getSupportFragmentManager(), fragments));
	}
}
