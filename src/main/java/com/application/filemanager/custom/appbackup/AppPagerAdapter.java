package com.application.filemanager.custom.appbackup;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Serves fragments from the given list by index. The list is kept, not copied, so later changes to
 * it affect getCount and getItem.
 */
public class AppPagerAdapter extends FragmentStatePagerAdapter
{
	/**	 * A List that contains all the fragments necessary for the pager.	 */
	private List<Fragment> fragments;
	public AppPagerAdapter(final FragmentManager fm,
			final List<Fragment> fragments)
	{
		super(fm);
		this.fragments = fragments;
	}
	@Override
	public Fragment getItem(final int i)
	{
		return fragments.get(i);
	}
	@Override
	public int getCount()
	{
		return fragments.size();
	}
	/**	 * The saved pages are not taken back: AppBackupActivity makes them anew with fresh lists.	 */
	@Override
	public void restoreState(final Parcelable state, final ClassLoader loader)
	{
	}
}
