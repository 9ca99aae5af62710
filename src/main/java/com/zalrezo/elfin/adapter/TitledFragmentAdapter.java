/*
 * Supplies a view pager with one fragment per page and one title per page. The fragments come from
 * the caller's list, and the titles come from a string-array resource read once in the
 * constructor.
 */
package com.zalrezo.elfin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import pyg.list.nzsg.R;

public class TitledFragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;//每一页的Fragment
	private String[] titles;//每一页的标题
	
	public TitledFragmentAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
		// Titles are matched to fragments by position, so the array needs at least as many entries
		// as the fragment list. Otherwise getPageTitle throws ArrayIndexOutOfBoundsException for
		// the later pages.
		titles = context.getResources().getStringArray(R.array.array_pagetitles_name);
	}
	
	//返回每一页Fragment
	@Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
	
	//返回页数
	@Override
    public int getCount() {
        // The page count comes only from the fragment list; the titles array plays no part in it.
        return fragments.size();
    }

    //返回标题
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
    
}
