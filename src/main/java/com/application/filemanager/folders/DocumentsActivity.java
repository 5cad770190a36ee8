/*
 * Runs a two-page document browser: tabs and a ViewPager switch between two pages that are list
 * fragments built with true and false, or two placeholder pages when the launching intent sets
 * "no_data". Tab clicks move the pager, and pager scrolling re-highlights the tabs. The shared
 * MediaSelection singleton holds the selected and pending items, which the selection, rename and
 * removal callbacks edit before both pages are reloaded and redrawn. The static
 * FileUtils.useGridView flag, toggled from the menu, is shared with the pages. Banner and
 * interstitial ads are shown only when FileUtils.shouldShowAds allows.
 */
package com.application.filemanager.folders;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pnd.adshandler.AdLoader;
import com.application.filemanager.custom.FileItem;
import com.application.filemanager.custom.MediaSelection;
import com.application.fileops.FileUtils;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DocumentsActivity extends AppActionBar implements View.OnClickListener{
	private LinearLayout installedTab, archivedTab;
	private View installedSelector, archivedSelector;
	private TextView installedText, archivedText;
	private ViewPager viewPager;
	/**
	 * True when the intent set "no_data"; the pages are then NoDataFragment, so every cast of a
	 * page to FolderListFragment below holds only while this is false.
	 */
	private boolean hasNoData;
	protected ImageButton switchViewButton;
	private DocumentsPagerAdapter pagerAdapter;
	public List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String title = getIntent().getStringExtra("page_type");
		setupActionBar(title);
		setContentView(R.layout.custom_documents_layout);

		hasNoData = getIntent().getBooleanExtra("no_data", false);

		viewPager = (ViewPager)findViewById(R.id.vpager);
		archivedTab =  (LinearLayout)findViewById(R.id.tab_archived);
		installedTab =  (LinearLayout)findViewById(R.id.tab_installed);
		installedText = (TextView) findViewById(R.id.txt_installed);
		archivedText = (TextView) findViewById(R.id.txt_archived);
		archivedSelector = findViewById(R.id.archived_selector);
		installedSelector = findViewById(R.id.installed_selector);

		archivedTab.setOnClickListener(this);
		installedTab.setOnClickListener(this);

		// The tabs follow onPageScrolled, not onPageSelected, so they change while a drag is in
		// progress.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the left-hand page on screen, so a drag from page 0 toward page 1
				// keeps the first tab bold until page 1 reaches the left edge.
				if (position == 0) {
					showInstalledTab();
				} else if (position == 1) {
					showArchivedTab();
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		// switchViewButton stays null on the no-data path.
		if (!hasNoData) {
			switchViewButton = (ImageButton) findViewById(R.id.btn_switchview);
			switchViewButton.setOnClickListener(this);
			fragments.add(new FolderListFragment(true));
			fragments.add(new FolderListFragment(false));
			loadAllFileLists();
		} else {
			fragments.add(new NoDataFragment());
			fragments.add(new NoDataFragment());
		}

		// Both pages are created before the adapter is set, so the adapter always gets a
		// two-element list.
		pagerAdapter = new DocumentsPagerAdapter(this, getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		initAds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.newmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_changeView:
			showInterstitialAd();
			// The icon is picked from the flag before it flips. For example, true shows the grid
			// icon and the flag becomes false, which matches onPrepareOptionsMenu showing the grid
			// icon whenever the flag is false.
			if (FileUtils.useGridView) {
				item.setIcon(R.drawable.asus_ic_grid_view_click);
			} else {
				item.setIcon(R.drawable.asus_ic_list_view_click);
			}
			if (!hasNoData) {
				((FolderListFragment)pagerAdapter.fragments.get(0)).toggleView();
				((FolderListFragment)pagerAdapter.fragments.get(1)).toggleView();
			}
			FileUtils.useGridView = !FileUtils.useGridView;
			break;

		default:
			break;
		}

		// Every case, home included, still reaches the superclass handler.
		return super.onOptionsItemSelected(item);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!FileUtils.useGridView) {
			menu.findItem(R.id.menu_changeView).setIcon(R.drawable.asus_ic_grid_view_click);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	final void showInstalledTab() {
		installedText.setTypeface(Typeface.DEFAULT_BOLD);
		installedSelector.setVisibility(View.VISIBLE);
		archivedSelector.setVisibility(View.GONE);
		archivedText.setTypeface(Typeface.DEFAULT);
	}

	final void showArchivedTab() {
		archivedText.setTypeface(Typeface.DEFAULT_BOLD);
		archivedSelector.setVisibility(View.VISIBLE);
		installedSelector.setVisibility(View.GONE);
		installedText.setTypeface(Typeface.DEFAULT);
	}

	public void onClick(View v) {
		if (v == installedTab) { 
			viewPager.setCurrentItem(0); 
		} else if (v == archivedTab) { 
			viewPager.setCurrentItem(1); 
		} else if (v == switchViewButton) {

		}
	}

	public void refreshFragments() {
		((FolderListFragment)fragments.get(0)).setSelectionMode();
		((FolderListFragment)fragments.get(1)).setSelectionMode();
	}

	public void onFileExtracted(File file) {}

	@Override
	public void onFilesSelected(Set<File> files) {}

	@Override
	public void onSelectedFilesChanged(Set<File> files) {
		// The deleted files leave both pages.
		for (List<FileItem> items : documentLists()) {
			// The explicit iterator is needed because removing from a list inside a for-each loop
			// would throw ConcurrentModificationException.
			for (Iterator<FileItem> iterator = items.iterator(); iterator.hasNext();) {
				// Matching uses File.equals, which compares path strings, so an item stored under
				// a different path form for the same file is not removed.
				if (files.contains(new File(iterator.next().getPath())))
					iterator.remove();
			}
		}
		refreshPages();
	}

	@Override
	public void onSelectedFilesReplaced(HashSet<File> files) {}

	@Override
	public void onSelectionCleared() {
		((FolderListFragment)fragments.get(0)).clearSelection();
		((FolderListFragment)fragments.get(1)).clearSelection();
	}

	/**
	 * Sets the flag on every item in both selection lists and then redraws both pages. It assumes
	 * the data pages exist.
	 */
	public void setAllSelected(boolean b) {
		for (FileItem item : MediaSelection.getInstance().getSelectedItems()) {
			item.setSelected(b);
		}
		for (FileItem item : MediaSelection.getInstance().getPendingItems()) {
			item.setSelected(b);
		}
		((FolderListFragment)fragments.get(0)).refreshViews();
		((FolderListFragment)fragments.get(1)).refreshViews();
	}

	/**
	 * After a rename: newName is the new name of the file at index in allFiles. A text file
	 * stands on both pages.
	 */
	@Override
	public void onFileRenamed(int index, String newName) {
		// index must be valid for allFiles, or get throws IndexOutOfBoundsException.
		File renamed = allFiles.get(index);
		for (List<FileItem> items : documentLists()) {
			for (FileItem item : items) {
				// An item in both lists is updated in each. For example, /sdcard/a.txt renamed to
				// "b.txt" becomes /sdcard/b.txt.
				if (renamed.equals(new File(item.getPath())))
					item.setPath(new File(renamed.getParentFile(), newName).getPath());
			}
		}
		refreshPages();
	}

	private List<List<FileItem>> documentLists() {
		return Arrays.asList(MediaSelection.getInstance().getSelectedItems(), MediaSelection.getInstance().getPendingItems());
	}

	/**
	 * The lists are reloaded before the views are redrawn, so the pages draw the updated data.
	 */
	private void refreshPages() {
		loadAllFileLists();
		((FolderListFragment)fragments.get(0)).refreshViews();
		((FolderListFragment)fragments.get(1)).refreshViews();
	}

	private AdLoader adsHandler;
	private LinearLayout adsBannerLayout;

	private void initAds() {
		// The loader is created even when ads are off, which lets showInterstitialAd rely on it
		// after onCreate.
		adsHandler = new AdLoader();
		adsBannerLayout = (LinearLayout)findViewById(R.id.adsbanner);
		if(FileUtils.shouldShowAds(this)){
			adsBannerLayout.setVisibility(View.VISIBLE);
			adsBannerLayout.addView(adsHandler.getBannerView(this));
		}
	}

	private void showInterstitialAd() {
		// The null check covers calls made before initAds has run at the end of onCreate.
		if(FileUtils.shouldShowAds(this) && adsHandler!=null){
			adsHandler.showFullAd(this, false);
		}
	}
}
