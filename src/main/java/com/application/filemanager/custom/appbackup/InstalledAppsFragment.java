/*
 * Lists the installed apps with checkboxes and backs up the checked ones. onAttach casts the host
 * activity to BackupCallback and PageSwitchListener, so the host must implement both. onAttach
 * also builds the adapter, which must exist before onCreateView binds the list. A backup first
 * runs getSelectedApps, which records the checked positions, and then ApkBackupTask. On success
 * the task calls markBackedUp, which uses those positions to label the visible rows archived.
 */
package com.application.filemanager.custom.appbackup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import file.filemanagerpro.filemanagefree2018.R;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsFragment extends Fragment implements View.OnClickListener
{
	private ListView appList;
	BackupCallback callback;
	private List<AppInfo> selectedApps;
	public ArchivedAppAdapter adapter;
	/**	 * Positions of the apps selected for the last backup.
	 */
	private List<Integer> selectedPositions = new ArrayList<Integer>();
	private List<AppInfo> apps;
	private Button backupButton;
	PageSwitchListener pageSwitcher;
	public ImageButton selectAllButton;
	private ImageButton reloadButton;
	/**
	 * For the system, which recreates fragments through this constructor; starts with no apps.
	 */
	public InstalledAppsFragment()
	{
		this(new ArrayList<AppInfo>());
	}
	public InstalledAppsFragment(final List<AppInfo> apps)
	{
		this.apps = apps;
	}
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState)
	{
		final View window = inflater.inflate(R.layout.appbackup_installedfrag,
				container, false);
		initViews(window);
		return window;
	}
	@Override
	public void onAttach(final Activity activity)
	{
		super.onAttach(activity);
		// The adapter wraps the current apps list; setApps later replaces the list in both places.
		adapter = new ArchivedAppAdapter(getActivity(), apps);
		callback = (BackupCallback) activity;
		pageSwitcher = (PageSwitchListener) activity;
	}
	/**
	 * Initialize some views
	 */
	private void initViews(final View window)
	{
		backupButton = (Button) window.findViewById(R.id.btn_backup);
		selectAllButton = (ImageButton) window.findViewById(R.id.btn_selectall);
		reloadButton = (ImageButton) window.findViewById(R.id.btn_reload);
		backupButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
		appList = (ListView) window.findViewById(R.id.installed_list);
		appList = (ListView) window.findViewById(R.id.installed_list);
		appList.setAdapter(adapter);
		appList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id)
			{
				// The tag is expected to be the AppViewHolder that the adapter attached to the
				// row.
				final AppViewHolder holder = ((AppViewHolder) view.getTag());
				// Flips the row's state, copies it to the checkbox, and moves checkedCount by one
				// in the same direction: with 2 checked, tapping an unchecked row makes it 3.
				final boolean setChecked = !adapter.isChecked(position);
				adapter.setChecked(position, setChecked);
				holder.checkBox.setChecked(adapter.isChecked(position));
				if (setChecked)
				{
					adapter.checkedCount++;
				}
				else
				{
					adapter.checkedCount--;
				}
				adapter.notifyCountChanged();
			}
		});
	}
	public void clearSelection()
	{
		adapter.selectAll(false);
	}
	@Override
	public void onClick(final View view)
	{
		// Compares by identity against the three buttons found in initViews.
		if (view == selectAllButton)
			toggleSelectAll(); // Select all
		else if (view == reloadButton)
			pageSwitcher.switchPage(0);
		else if (view == backupButton)
			startBackup();
	}
	public boolean toggleSelectAll()
	{
		// Applies the opposite of the button's current state, then flips the button, so the return
		// value matches what was applied: an unselected button selects all and returns true.
		applySelectAll(!selectAllButton.isSelected());
		selectAllButton.setSelected(!selectAllButton.isSelected());
		return selectAllButton.isSelected();
	}
	public void setApps(final List<AppInfo> appList)
	{
		// Both lists are replaced so that getSelectedApps indices line up with the adapter's rows.
		this.apps = appList;
		adapter.setAppList(appList);
	}
	/**	 * Create archives.	 */
	private void startBackup()
	{
		// Must run before the task, because it refreshes selectedPositions for markBackedUp.
		selectedApps = getSelectedApps();
		if (selectedApps.size() > 0)
			new ApkBackupTask(this).execute(new List[]{selectedApps});
		else
			BackupUtils.showToast(getActivity(), getString(R.string.pls_select));
	}
	/**	 * Toggle all selections in{@link #appList}.	 */
	private void applySelectAll(final boolean selected)
	{
		adapter.selectAll(selected);
	}
	/**	 * Mark for backups for the selected applications.	 */
	final void markBackedUp()
	{
		for (int i = 0; i < selectedPositions.size(); i++)
		{
			final int index = selectedPositions.get(i);
			// getChildAt counts only visible children, so the first visible position is
			// subtracted: position 12 with first visible 10 gives child 2. It returns null for
			// rows scrolled off screen.
			final View backedView = appList.getChildAt(index - appList.getFirstVisiblePosition());
			if (backedView != null)
			{
				// Rebinds the recycled row view for this position before its status text is
				// overwritten.
				adapter.getView(index,
						backedView, appList);
				((AppViewHolder) backedView.getTag()).statusText
						.setText(getString(R.string.archived));
				adapter.markArchived(selectedPositions.get(i));
			}
			else
			{
				// A row off screen cannot be relabelled, so the page switch is used instead, once
				// for each such row.
				pageSwitcher.switchPage(0);
			}
		}
	}
	/**	 * Get all selected apps.	 * @return the list of selected apps	 */
	public List<AppInfo> getSelectedApps()
	{
		// Cleared first, so the positions reflect only this call.
		selectedPositions.clear();
		final List<AppInfo> selected = new ArrayList<AppInfo>();
		// Assumes apps holds the same order as the adapter's rows, which setApps maintains.
		for (int i = 0; i < apps.size(); i++)
		{
			if (adapter.isChecked(i))
			{
				selected.add(apps.get(i));
				selectedPositions.add(i);
			}
		}
		return selected;
	}
}
