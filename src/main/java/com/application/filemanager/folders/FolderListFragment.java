/*
 * Shows one of MediaSelection's two item lists, the selected items or the pending items, as both a
 * list and a grid in a ViewSwitcher inside DocumentsActivity. A tap may show a full-screen ad,
 * then opens the item with an ACTION_VIEW intent. A long press, or a tap once setSelectionMode has
 * swapped the listener, flips the item's selected flag and forwards it to the activity's
 * updateSelection. The boolean constructor stores the list choice in the arguments, which onAttach
 * reads.
 */
package com.application.filemanager.folders;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import app.pnd.adshandler.AdLoader;

import com.application.filemanager.custom.FileItem;
import com.application.filemanager.custom.FileListAdapter;
import com.application.filemanager.custom.MediaGridAdapter;
import com.application.filemanager.custom.MediaSelection;
import com.application.fileops.FileUtils;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.util.ArrayList;

public class FolderListFragment extends Fragment{
	
	private ListView listView;
	private GridView gridView;
	private FileListAdapter listAdapter;
	private MediaGridAdapter gridAdapter;	
	private ViewSwitcher viewSwitcher;
	private AdLoader adsManager;
	/**
	 * Filled and emptied by toggleSelection as items are selected and deselected.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();

	/**
	 * When true, the fragment uses slot 0 and the selected items; when false, slot 1 and the
	 * pending items.
	 */
	boolean primaryStorage;

	public FolderListFragment()
	{
	}

	public FolderListFragment(boolean primaryStorage)
	{
			super();
		Bundle args = new Bundle();
		args.putBoolean("primaryStorage", primaryStorage);
		setArguments(args);
	}

	@SuppressWarnings("deprecation")
	@Deprecated
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read in onAttach so both adapters exist before onCreateView assigns them.
		primaryStorage = getArguments().getBoolean("primaryStorage");
		if(primaryStorage)
		{
			listAdapter = new FileListAdapter(activity, MediaSelection.getInstance().getSelectedItems());
			gridAdapter = new MediaGridAdapter(activity, MediaSelection.getInstance().getSelectedItems());
		}
		else
		{
			listAdapter = new FileListAdapter(activity, MediaSelection.getInstance().getPendingItems());
			gridAdapter = new MediaGridAdapter(activity, MediaSelection.getInstance().getPendingItems());				
		}
		   
	}
	protected void toggleView()
	{
		// Follows the shared static useGridView flag: showNext moves to the grid and showPrevious
		// moves back.
		if(FileUtils.useGridView)
			viewSwitcher.showNext();
		else
			viewSwitcher.showPrevious();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{		
		
		View rootView = inflater.inflate(R.layout.doctextlayout, null);
		listView = (ListView)rootView.findViewById(R.id.list);
		viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewswitcher);		
		((DocumentsActivity)getActivity()).switchViewButton.setSelected(FileUtils.isShowingGrid(viewSwitcher));
		// After a recreation the pager shows the restored page, not the one the activity made anew.
		((DocumentsActivity)getActivity()).fragments.set(primaryStorage ? 0 : 1, this);
		gridView = (GridView) rootView.findViewById(R.id.gridview);		
		// Both views share these listeners. The listeners index the same MediaSelection list the
		// adapters were built on, so a position maps to the shown item.
		listView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);
		listView.setAdapter(listAdapter);
		gridView.setAdapter(gridAdapter);
		initAds();
		return rootView;
	}
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				showAd();
				FileItem m = null;
				if(primaryStorage)
					m = MediaSelection.getInstance().getSelectedItems().get(position);
				else				
					m = MediaSelection.getInstance().getPendingItems().get(position);
				openFile(m.getPath(), m.getMimeType());
			}
	};

	private AdapterView.OnItemClickListener selectionClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			FileItem m = null;
			if(primaryStorage)
				m = MediaSelection.getInstance().getSelectedItems().get(position);
			else				
				m = MediaSelection.getInstance().getPendingItems().get(position);
			toggleSelection(m);
		}
	};

	/**
	 * Swaps the listener only on the view the flag says is visible; the other view keeps opening
	 * files on tap.
	 */
	public void setSelectionMode()
	{
		if(FileUtils.useGridView)
			gridView.setOnItemClickListener(selectionClickListener);
		else
			listView.setOnItemClickListener(selectionClickListener);
	}

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		// The activity's fragments are refreshed before the toggle. Returning true consumes the
		// long press so no click follows.
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			FileItem m = null;
			if(primaryStorage)
			{
				m = MediaSelection.getInstance().getSelectedItems().get(position);
			}
			else
			{
				m = MediaSelection.getInstance().getPendingItems().get(position);				
			}
			((DocumentsActivity)getActivity()).refreshFragments();
			toggleSelection(m);
			return true;
		}
	};

	/**
	 * Flips the flag and refreshes only the visible adapter. It then records the path in
	 * selectedPaths and reports the new state to the activity.
	 */
	final void toggleSelection(FileItem f)
	{
		f.setSelected(!f.isSelected());
		if(FileUtils.useGridView)
		{
			gridAdapter.notifyDataSetChanged();
		}
		else
		{
			listAdapter.notifyDataSetChanged();				
		}
		if(f.isSelected())
			selectedPaths.add(f.getPath().toString());
		else
			selectedPaths.remove(f.getPath().toString().trim());
		((DocumentsActivity)getActivity()).updateSelection(new File(f.getPath()), f.isSelected());
	}
	
	/**
	 * Resets only the adapter of the visible view: multi-select is turned off, a tap opens files
	 * again, and every item's flag is cleared.
	 */
	public void clearSelection()
	{
		if(FileUtils.useGridView)
		{
			gridAdapter.multiSelect = false;
			gridAdapter.notifyDataSetChanged();
			gridView.setOnItemClickListener(itemClickListener);
			for(int ctr = 0; ctr < gridAdapter.getCount(); ctr++)
			{
				gridAdapter.getItemAt(ctr).setSelected(false);
			}
		}
		else
		{
			listAdapter.multiSelect = false;
			listAdapter.notifyDataSetChanged();
			listView.setOnItemClickListener(itemClickListener);
			for(int ctr = 0; ctr < listAdapter.getCount(); ctr++)
			{
				listAdapter.getItemAt(ctr).setSelected(false);
			}

		}
	}
	/**
	 * Refreshes both adapters, unlike the other methods, which touch only the visible one.
	 */
	public void refreshViews()
	{
		gridAdapter.notifyDataSetChanged();
		listAdapter.notifyDataSetChanged();
	}
	final void openFile(String path, String mimeType) {
	  try
	  {
		  final File openFile = new File(path);
		  Intent openIntent = new Intent();
		  openIntent.setAction(android.content.Intent.ACTION_VIEW);
		  openIntent.setDataAndType(Uri.fromFile(openFile), mimeType);
		  startActivity(openIntent);
	  }
	  catch (ActivityNotFoundException e)
	  {
		  Toast.makeText(getActivity(), "Oops! No Applications found to open this file", Toast.LENGTH_SHORT).show();
	  }
  }
  private void initAds()
  {
  	adsManager = new AdLoader();
  }
  /**
   * Shows an ad only when FileUtils allows ads and initAds has already run in onCreateView.
   */
  final void showAd()
  {
  	if(FileUtils.shouldShowAds(getActivity()))
  	{
  		if(adsManager != null)
  			adsManager.showFullAd(getActivity(), false);
  	}
  }

}
