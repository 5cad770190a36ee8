package com.application.filemanager.folders;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter that serves a fixed list of fragments.
 *
 */

class DocumentsPagerAdapter extends FragmentStatePagerAdapter
{

  /**
   * Fragments shown by the pager.
   */
  List<Fragment> fragments;

  /**
   * Activity that uses this adapter.
   */
  final DocumentsActivity activity;

  /**
   * Keeps the caller's list itself, so later changes to it change what the pager serves.
   */
  public DocumentsPagerAdapter(DocumentsActivity parent, FragmentManager fm, List list)
  {
    super(fm);
    fragments = list;
    activity = parent;
  }

  /**
   * i must be between 0 and getCount() - 1.
   */
  public Fragment getItem(int i)
  {
    return fragments.get(i);
  }

  public int getCount()
  {
    return fragments.size();
  }
}
