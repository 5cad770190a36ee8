/*
 * Loads both page lists from PackageManager and the backup folder, and hands them to two fragments
 * shown in a ViewPager. The fragments call back here: switchPage reloads a page and moves to it,
 * onBackupComplete reloads the archived list, and onCountChanged records checked counts. Tab
 * clicks and page changes both end in showTab, which keeps the bold label, the selector bar and
 * the subtitle count on the page shown. backupDirectory is static and is set in onCreate before
 * either loader reads it.
 */
package com.application.filemanager.custom.appbackup;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * App backup screen with two pages: page 0 lists the installed user apps to back up, page 1 the
 * APKs already in the backup folder, to restore. Each page asks here for its list to be rebuilt.
 */
public class AppBackupActivity extends AppCompatActivity implements BackupCallback,
		PageSwitchListener, ItemCountListener, View.OnClickListener
{
	/**	 * Folder the APKs are copied to, made in onCreate.	 */
	public static String backupDirectory;
	private ViewPager viewPager;
	private LinearLayout installedTab, archivedTab;
	private View installedSelector, archivedSelector;
	private TextView installedText, archivedText;
	private InstalledAppsFragment installedFragment;
	private ArchivedFragment archivedFragment;
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	/**	 * Checked rows per page, as the adapters last reported them.	 */
	private final int[] checkedCounts = new int[2];

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Pages the system recreated (after a rotation or a restart) hold no lists: they go, and
		// new ones are made below.
		final FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
		// Every fragment the manager still holds is removed, not only the two pages.
		for (final Fragment f : getSupportFragmentManager().getFragments())
			restored.remove(f);
		// commitNow applies the removal at once, so the adapter set below never sees the old
		// fragments.
		restored.commitNow();
		setContentView(R.layout.activity_appbackup);
		// The folder is made before listing; if mkdirs fails, listFiles returns null and the
		// archived page starts empty.
		new File(BackupUtils.backupPath).mkdirs();
		// Must be set before loadInstalledApps and loadArchivedApps run below, since both build
		// paths from it.
		backupDirectory = BackupUtils.backupPath;

		viewPager = (ViewPager) findViewById(R.id.vpager);
		installedTab = (LinearLayout) findViewById(R.id.tab_installed);
		archivedTab = (LinearLayout) findViewById(R.id.tab_archived);
		installedText = (TextView) findViewById(R.id.txt_installed);
		archivedText = (TextView) findViewById(R.id.txt_archived);
		installedSelector = findViewById(R.id.installed_selector);
		archivedSelector = findViewById(R.id.archived_selector);
		installedTab.setOnClickListener(this);
		archivedTab.setOnClickListener(this);

		// Both lists are built on the main thread here, one PackageManager entry or backup file at
		// a time.
		installedFragment = new InstalledAppsFragment(loadInstalledApps());
		archivedFragment = new ArchivedFragment(loadArchivedApps());
		fragments.add(installedFragment);
		fragments.add(archivedFragment);
		// The order in fragments fixes the page indices: 0 installed, 1 archived, which
		// checkedCounts, onClick and showTab all rely on.
		viewPager.setAdapter(new AppPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(final int position)
			{
				showTab(position);
			}
		});
		// onPageSelected does not fire for the first page, so the tab marks and subtitle are set
		// here directly.
		showTab(0);
	}

	/**
	 * Installed apps without the system ones; "archived" where backupDirectory already holds
	 * label.apk, the name the backup task writes.
	 */
	private List<AppInfo> loadInstalledApps()
	{
		final PackageManager pm = getPackageManager();
		final List<AppInfo> apps = new ArrayList<AppInfo>();
		for (final PackageInfo pi : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS))
		{
			if (BackupUtils.isSystemApp(pi))
				continue;
			final AppInfo info = AppCacheDBHelper.getInstance(this).createAppInfo(pi, pm);
			// Matching is by label only, e.g. an app labeled "Notes" counts as archived when
			// backupDirectory/Notes.apk exists, whatever that file's package.
			info.setArchived(new File(backupDirectory, info.getAppName() + ".apk").exists());
			apps.add(info);
		}
		return apps;
	}

	/**
	 * The .apk files in backupDirectory, read as archives; the date shown is the backup's. A file
	 * that can't be read as a package is listed under its file name.
	 */
	private List<AppInfo> loadArchivedApps()
	{
		final PackageManager pm = getPackageManager();
		final List<AppInfo> apps = new ArrayList<AppInfo>();
		final File[] files = new File(backupDirectory).listFiles();
		if (files == null)
			return apps;
		for (final File file : files)
		{
			// Folders and files not ending in ".apk" in any letter case are skipped.
			if (!file.isFile() || !file.getName().toLowerCase().endsWith(".apk"))
				continue;
			final AppInfo info;
			final PackageInfo pi = pm.getPackageArchiveInfo(file.getAbsolutePath(),
					PackageManager.GET_PERMISSIONS);
			if (pi != null && pi.applicationInfo != null)
			{
				// getPackageArchiveInfo leaves the source paths unset; pointing them at the file
				// lets the label and icon load from the archive itself.
				pi.applicationInfo.sourceDir = file.getAbsolutePath();
				pi.applicationInfo.publicSourceDir = file.getAbsolutePath();
				info = AppCacheDBHelper.getInstance(this).createAppInfo(pi, pm);
			}
			else
			{
				info = new AppInfo(file.getName());
				// Drops the four-character extension, e.g. "Notes.apk" becomes "Notes".
				info.setAppName(file.getName().substring(0, file.getName().length() - 4));
				info.setPath(file.getAbsolutePath());
				info.setSize(file.length());
			}
			// For both kinds of entry, the shown date is the backup file's modification time, not
			// the app's install time.
			info.setInstalledDate(file.lastModified());
			apps.add(info);
		}
		return apps;
	}

	/**
	 * Rebuilds page n's list, clears its checks and shows it.
	 */
	@Override
	public void switchPage(final int n)
	{
		// Any n other than 0 rebuilds and shows the archived page.
		if (n == 0)
		{
			installedFragment.setApps(loadInstalledApps());
			installedFragment.clearSelection();
		}
		else
		{
			archivedFragment.setAppList(loadArchivedApps());
			// The archived page clears its checks through its adapter's selectAll(false), while
			// the installed page uses clearSelection.
			archivedFragment.adapter.selectAll(false);
		}
		viewPager.setCurrentItem(n);
	}

	/**
	 * New APKs are in the backup folder: the archived page lists them.
	 */
	@Override
	public void onBackupComplete()
	{
		archivedFragment.setAppList(loadArchivedApps());
	}

	/**
	 * The page shown has its checked rows counted under the title.
	 */
	@Override
	public void onCountChanged(final int page, final int checked)
	{
		// Counts are stored for both pages, so showTab can show the right count when the user
		// later switches; page must be 0 or 1.
		checkedCounts[page] = checked;
		if (page == viewPager.getCurrentItem())
			showCheckedCount(page);
	}

	private void showCheckedCount(final int page)
	{
		// Zero gives a null subtitle, which hides it; 3 gives _d_objects formatted with 3.
		getSupportActionBar().setSubtitle(checkedCounts[page] > 0
				? getString(R.string._d_objects, checkedCounts[page]) : null);
	}

	@Override
	public void onClick(final View v)
	{
		// setCurrentItem fires onPageSelected, which updates the tab marks, so the click itself
		// doesn't call showTab.
		if (v == installedTab)
			viewPager.setCurrentItem(0);
		else if (v == archivedTab)
			viewPager.setCurrentItem(1);
	}

	/**	 * Bold text and the selector bar mark the tab of the page shown.	 */
	final void showTab(final int page)
	{
		installedText.setTypeface(page == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		archivedText.setTypeface(page == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		installedSelector.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
		archivedSelector.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
		showCheckedCount(page);
	}
}
