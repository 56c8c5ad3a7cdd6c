/*
 * Supplies the ViewPager with pages taken from a caller-given fragment list, using the list's size
 * as the page count. Only the two-argument constructor sets that list.
 */
package com.teldario.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * PagerAdapter的适配器
 *
 */
public class MyFragment extends FragmentPagerAdapter {
	private ArrayList<Fragment> frag_List;

	/**
	 * 构造函数
	 * 
	 * @param fragm
	 */
	public MyFragment(FragmentManager fragm) {
		super(fragm);
	}

	public MyFragment(FragmentManager fragm, ArrayList<Fragment> frag) {
		super(fragm);
		this.frag_List = frag;
	}

	@Override
	public Fragment getItem(int position) {
		return frag_List.get(position);
	}

	@Override
	public int getCount() {
		return frag_List.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	/**
	 * Overrides the default with an empty body, so the adapter never detaches a page that leaves
	 * the pager's range.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
