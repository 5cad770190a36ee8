/*
 * Shows a list of apps with restore, reload and select-all buttons, backed by an
 * InstalledAppAdapter. onAttach creates the adapter and takes the activity as the
 * PageSwitchListener host, so it must run before onCreateView binds the list to that adapter. A
 * restore collects the checked apps and their positions, clears the selection, starts an install
 * for each APK path, and then marks the restored rows that are on screen as installed. setAppList
 * needs the view to exist, because it touches the empty-state text.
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
import android.widget.TextView;

import file.filemanagerpro.filemanagefree2018.R;

import java.util.ArrayList;
import java.util.List;

// ........ fragment for archived pages.........
public class ArchivedFragment extends Fragment implements View.OnClickListener {
  public InstalledAppAdapter adapter;
  /**
   * Static, so the last restore's selection is shared by every instance of this fragment.
   */
  protected static List<AppInfo> selectedApps = new ArrayList<AppInfo>();
  private List<AppInfo> appList = new ArrayList<AppInfo>();
  private ListView listView;
  private Button restoreButton;
  private ImageButton reloadButton;
  private ImageButton selectAllButton;
  private TextView emptyView;
  private PageSwitchListener host;
  private List<Boolean> checkedFlags;
  /**
   * Filled by getSelectedApps with the list positions of the checked apps, in list order, for
   * updateRestoredRows to use.
   */
  private List<Integer> selectedPositions = new ArrayList<Integer>();

  /**
   * For the system, which recreates fragments through this constructor; starts with no apps.
   */
  public ArchivedFragment() {
  }

  public ArchivedFragment(List<AppInfo> appInfos) {
    this.appList = appInfos;
  }

  public void setAppList(List<AppInfo> appInfos) {
    this.appList = appInfos;
    if( this.appList.size()>0){
      this.emptyView.setVisibility(View.GONE);
    }
    this.adapter.setAppList(appInfos); // update array data
    this.adapter.notifyDataSetChanged(); // update with new arrays
  }

  /**
   * Applies the opposite of the button's selected state to all rows, flips the button to match and
   * returns the new state: an unselected button selects every row and returns true.
   */
  public boolean toggleSelectAll() {
    selectAllItems(!this.selectAllButton.isSelected());
    this.selectAllButton.setSelected(!this.selectAllButton.isSelected());
    return this.selectAllButton.isSelected();
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.checkedFlags = new ArrayList<Boolean>();
    View view = inflater.inflate(R.layout.appbackup_archivedfrag, container, false);
    bindViews(view);
    if( this.appList.size()>0){
      this.emptyView.setVisibility(View.GONE);
    }

    return view;
  }

  private void bindViews(View view) {
    this.restoreButton = (Button) view.findViewById(R.id.btn_restore);
    this.selectAllButton = (ImageButton) view.findViewById(R.id.btn_selectall);
    this.reloadButton = (ImageButton) view.findViewById(R.id.btn_reload);
    this.listView = (ListView) view.findViewById(R.id.archived_list);
    this.emptyView = (TextView) view.findViewById(R.id.txt_no_backup);
    this.restoreButton.setOnClickListener(this);
    this.selectAllButton.setOnClickListener(this);
    this.reloadButton.setOnClickListener(this);

    this.listView = (ListView) view.findViewById(R.id.archived_list);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          InstalledViewHolder holder = (InstalledViewHolder) view.getTag();
          // The row click toggles the adapter's stored state, copies it onto the checkbox and
          // adjusts the count itself, because an item click does not go through the checkbox's own
          // listener.
          boolean isChecked = !adapter.isChecked(position);
          adapter.setChecked(position, isChecked);
          holder.checkBox.setChecked(adapter.isChecked(position));
          if (isChecked) {
            adapter.checkedCount++;
          } else {
            adapter.checkedCount--;
          }

          adapter.notifyCountChanged();
        }
      });
  }

  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.adapter = new InstalledAppAdapter(getActivity(), this.appList, this.checkedFlags);
    this.host = ((PageSwitchListener) activity);
  }

  public void onClick(View view) {
    if (view == this.restoreButton) {
      restoreSelected();
    } else if (view == this.reloadButton) {
      // Reload hands control to page 1 through the host instead of reloading data here.
      this.host.switchPage(1);
    } else if (view == this.selectAllButton) {
      toggleSelectAll();
    }
  }

  /**
   * With nothing checked, only a toast is shown.
   */
  private void restoreSelected() {
    this.selectedApps = getSelectedApps();
    if (this.selectedApps.size() > 0) {
      this.adapter.selectAll(false);
      this.adapter.notifyDataSetChanged();
      for (AppInfo info: selectedApps) {
        BackupUtils.installApk(getActivity(), info.getPath()); // restore apk
      }
      updateRestoredRows(); // update listview after restore
      this.selectAllButton.setSelected(false);
      return;
    }
    BackupUtils.showToast(getActivity(), getString(R.string.pls_select));
  }

  private void updateRestoredRows() {
    for (int i = 0; i < this.selectedPositions.size(); i++) {
      int pos = this.selectedPositions.get(i).intValue();
      // Turns a list position into an index among the visible children: position 7 with the first
      // visible row at 5 gives child 2, and a row off screen gives null.
      View view = this.listView.getChildAt(pos - this.listView.getFirstVisiblePosition());
      if (null != view) {
        this.adapter.getView(pos, view, this.listView);
        InstalledViewHolder holder = (InstalledViewHolder) view.getTag();
        holder.statusView.setText(getString(R.string.installed));

        this.adapter.markInstalled(this.selectedPositions.get(i).intValue());
      } else {
        // A restored row that is off screen is not marked; the host switches to page 1 instead,
        // once for each such row.
        this.host.switchPage(1);
      }
    }
  }

  private void selectAllItems(boolean isSelect) {
    this.adapter.selectAll(isSelect);
  }

  /**
   * Clears selectedPositions and refills it alongside the returned list, so both have the same
   * length and order.
   */
  public List<AppInfo> getSelectedApps() { // get selected restore app list
    this.selectedPositions.clear();
    List<AppInfo> list = new ArrayList<AppInfo>();
    for (int i = 0; i < appList.size(); i++) {
      if (this.adapter.isChecked(i)) {
        list.add(this.appList.get(i));
        this.selectedPositions.add(Integer.valueOf(i));
      }
    }
    return list;
  }
}
