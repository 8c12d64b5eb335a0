package com.android.foundation.ui.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.android.foundation.ui.model.FNMenuComp;

import java.util.ArrayList;

/**
 * Pager adapter with one page per FNMenuComp; each page is the component's fragment.
 */
public class FNViewPagerAdapter extends FragmentStatePagerAdapter {

	private final ArrayList<FNMenuComp> pages;
	/**
	 * The fragments the pager holds now, by position.
	 */
	private final SparseArray<Fragment> fragments = new SparseArray<>();

	public FNViewPagerAdapter(FragmentManager fragmentManager, ArrayList<FNMenuComp> pages) {
		super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.pages = pages != null ? pages : new ArrayList<>();
	}

	@NonNull
	@Override
	public Fragment getItem(int position) {
		return pages.get(position).fragmentInstance();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).title;
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		fragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * The fragment the pager holds at the position, or null when it holds none there.
	 */
	public Fragment getFragment(int position) {
		return fragments.get(position);
	}

	/**
	 * The position of the page with the id; 0 when no page has it.
	 */
	public int pageIndexForId(String pageId) {
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).getId() != null && pages.get(i).getId().equals(pageId)) return i;
		}
		return 0;
	}
}
