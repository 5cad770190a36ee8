/*
 * Queries MediaStore images, one bucket or all of them, newest first, and copies the rows whose
 * file still exists into items. That one list backs a grid adapter and a list adapter, and
 * MediaActivity gets it too. A tap opens ZoomCollageActivity over the whole list. After a long
 * press, taps go through toggleSelection, which keeps selectedPaths, FileLimits.selectedCount and
 * the activity result in step. Deletes, renames and select-all from the activity edit items and
 * refresh the adapter of the layout FileUtils.useGridView names; the host must be a MediaActivity
 * that implements OnImageSelectedListener.
 */
package com.application.filemanager.custom.mediachooser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.application.fileops.FileUtils;
import com.application.filemanager.custom.MediaProjections;
import com.application.filemanager.custom.MediaSelection;
import com.application.filemanager.custom.ZoomCollageActivity;
import com.application.filemanager.folders.MediaActivity;

import app.pnd.adshandler.AdLoader;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Lists device images, either one bucket or all of them, in a grid and a list that share one item
 * list. A long press enters selection mode, and later taps toggle items.
 */
public class ImageFragment extends Fragment {
	GridView gridView;
	private OnImageSelectedListener listener;

	private MediaGridAdapter gridAdapter;
	private MediaListAdapter listAdapter;

	private ViewSwitcher viewSwitcher;
	/**
	 * Kept as a field but closed at the end of each load; nothing reads it afterwards.
	 */
	private Cursor cursor;

	/**
	 * The same list object is put in the result intent under "list", so later edits to it change
	 * what that intent carries.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();

	private View mView;
	private String bucketName = null;
	/**
	 * Null until a query returns at least one row; after that it is the one list both adapters,
	 * MediaActivity and the viewer are given.
	 */
	ArrayList<MediaItem> items;

	private boolean whatsAppMode = false;

	/**
	 * The instance is retained across configuration changes, so the cached view, adapters and
	 * items survive when the activity is recreated. Both values also go into the arguments, which
	 * the system passes back when it recreates the fragment through the no-arg constructor.
	 */
	public ImageFragment(String bucketName, boolean whatsAppMode) {
		this.bucketName = bucketName;
		this.whatsAppMode = whatsAppMode;
		Bundle args = new Bundle();
		args.putString("bucketName", bucketName);
		args.putBoolean("whatsAppMode", whatsAppMode);
		setArguments(args);
		setRetainInstance(true);
	}

	/**
	 * Fields stay at their defaults here; onCreate fills them from the arguments the system kept.
	 */
	public ImageFragment() {
		setRetainInstance(true);
	}

	/**
	 * The host activity must implement OnImageSelectedListener, or attaching fails with a
	 * ClassCastException that names the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnImageSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnImageSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Values in the arguments win over those set in the constructor; with no arguments,
		// bucketName stays null and every image is listed.
		if (getArguments() != null) {
			bucketName = getArguments().getString("bucketName");
			whatsAppMode = getArguments().getBoolean("whatsAppMode");
		}
	}

	public void changeView(MenuItem itemSelected) {
		System.out.println("<<<checking ImageFragment.changeView() ");
		FileUtils.switchView(viewSwitcher, itemSelected);

	}

	ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		// The view is inflated and the query run only once. A reused mView must first be detached
		// from its old parent before it is returned again.
		if (mView == null) {
			mView = inflater.inflate(R.layout.view_grid_layout_media_chooser, container, false);

			viewSwitcher = (ViewSwitcher) mView.findViewById(R.id.viewSwitcher);

			((MediaActivity) getActivity()).switchViewButton.setSelected(FileUtils.isShowingGrid(viewSwitcher));

			listView = (ListView) mView.findViewById(R.id.listViewFromMediaChooser);
			gridView = (GridView) mView.findViewById(R.id.gridViewFromMediaChooser);

			// A null bucket name lists every external image.
			if (this.bucketName != null) {
				loadBucket(bucketName);
			} else {
				loadAllImages();
			}
		} else {
			if (mView.getParent() != null)
				((ViewGroup) mView.getParent()).removeView(mView);
			// On reuse, an adapter that is missing or empty shows the no-media toast again.
			if (gridAdapter == null || gridAdapter.getCount() == 0)
				Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available),
						Toast.LENGTH_SHORT).show();
			// A recreated activity gets the button state and the file list that the first one got
			// from populateFromCursor.
			((MediaActivity) getActivity()).switchViewButton.setSelected(FileUtils.isShowingGrid(viewSwitcher));
			if (items != null)
				((MediaActivity) getActivity()).setMediaFiles(items);
		}

		// Runs on every onCreateView, so each call replaces the ad loader with a new one.
		initAds();

		return mView;
	}

	public void loadBucket(String bucket) {
		try {
			// The bucket name is bound as a selection argument rather than spliced into the
			// clause. Rows come newest first by date taken.
			String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";

			cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaProjections.IMAGE_PROJECTION, where, new String[]{String.valueOf(bucket)}, "datetaken DESC");

			// A null cursor or any failure while filling the views is printed and swallowed, which
			// leaves the views empty.
			populateFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// populateFromCursor has copied the rows into items.
			if (cursor != null)
				cursor.close();
		}

	}

	private void loadAllImages() {
		try {
			cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaProjections.IMAGE_PROJECTION, null, null, "datetaken DESC");

			populateFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * Click handlers are attached even when the cursor is empty.
	 */
	private void populateFromCursor(Cursor cursor) {

		// An empty result leaves items and both adapters as they were (null on a first load) and
		// only shows the toast; a null cursor throws here and is caught by the caller.
		if (cursor.getCount() > 0) {
			items = new ArrayList<>();

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				// The path is read by column name on every row; each item starts unselected.
				MediaItem mediaItem = new MediaItem(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)).toString(), false);
				mediaItem.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
				// DATE_ADDED is in seconds and is scaled to milliseconds, e.g. 1500000000 becomes
				// 1500000000000.
				mediaItem.dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)) * 1000;
				// Rows whose file no longer exists are dropped, so items can be shorter than the
				// cursor.
				if (new File(mediaItem.path).exists()) items.add(mediaItem);
			}

			// Both adapters are built over the same items list, with the same whatsAppMode flag.
			gridAdapter = new MediaGridAdapter(getActivity(), 0, items, false, whatsAppMode);
			listAdapter = new MediaListAdapter(getActivity(), 0, items, false, whatsAppMode);

			gridView.setAdapter(gridAdapter);
			listView.setAdapter(listAdapter);

			((MediaActivity) getActivity()).setMediaFiles(items);
		} else {

			Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available),
					Toast.LENGTH_SHORT).show();


		}

		// A long press turns on selection mode, hides the view toggle, swaps the tap handler from
		// opening to toggling, and selects the pressed item.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				((MediaActivity) getActivity()).switchViewButton.setVisibility(View.INVISIBLE);

				MediaGridAdapter ma = (MediaGridAdapter) parent.getAdapter();
				ma.selectionMode = true;
				ma.notifyDataSetChanged();
				// Only the grid's tap handler switches to toggling; the list keeps opening items
				// until it gets its own long press.
				gridView.setOnItemClickListener(selectClickListener);
				MediaItem selected = ma.getEntry(position);
				toggleSelection(selected);
				return true;
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				((MediaActivity) getActivity()).switchViewButton.setVisibility(View.INVISIBLE);

				MediaListAdapter ma = (MediaListAdapter) parent.getAdapter();
				ma.selectMode = true;
				ma.notifyDataSetChanged();
				listView.setOnItemClickListener(selectClickListener);
				MediaItem selected = ma.getItemAt(position);
				toggleSelection(selected);
				return true;
			}
		});

		// Set on every population, so after a reload taps open the viewer again even if selection
		// mode was on.
		gridView.setOnItemClickListener(openItemClickListener);

		listView.setOnItemClickListener(openItemClickListener);
	}

	/**
	 * Opens the viewer at the tapped position over the whole item list. Request code 101 is
	 * matched in onActivityResult.
	 */
	private AdapterView.OnItemClickListener openItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showAd();
			// The whole list is handed over, so the viewer pages through every image and can
			// remove deleted ones from it.
			MediaSelection.getInstance().setSelectedAlbums(items);
			// The tapped position is an index into items, since both adapters are built over that
			// list.
			startActivityForResult(new Intent(getActivity(), ZoomCollageActivity.class).putExtra("selectedindex", position), 101);

		}
	};
	/**
	 * FileUtils.useGridView decides the adapter type, so it must match the layout being shown.
	 */
	AdapterView.OnItemClickListener selectClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			MediaItem selected;
			// Which adapter cast runs is decided by useGridView, not by the view that was tapped.
			if (FileUtils.useGridView) {
				MediaGridAdapter ma = (MediaGridAdapter) parent.getAdapter();
				selected = ma.getEntry(position);
			} else {
				MediaListAdapter ma = (MediaListAdapter) parent.getAdapter();
				selected = ma.getItemAt(position);
			}

			toggleSelection(selected);
		}
	};

	/**
	 * Leaves selection mode for the current layout only: it clears the flag, restores the open
	 * handler and unchecks every item.
	 */
	public void onBackPressed() {
		if (FileUtils.useGridView) {
			gridAdapter.selectionMode = false;
			gridAdapter.notifyDataSetChanged();
			gridView.setOnItemClickListener(openItemClickListener);

			// Flags are cleared through the current adapter's entries, after the handler has been
			// swapped back to opening.
			for (int i = 0; i < gridAdapter.getCount(); i++) {
				gridAdapter.getEntry(i).selected = false;
			}
			// A second redraw, so the checks vanish once the flags are false.
			gridAdapter.notifyDataSetChanged();

		} else {

			listAdapter.selectMode = false;
			listAdapter.notifyDataSetChanged();
			listView.setOnItemClickListener(openItemClickListener);

			for (int i = 0; i < listAdapter.getCount(); i++) {
				listAdapter.getItemAt(i).selected = false;
			}
			listAdapter.notifyDataSetChanged();

		}
		// The result intent holds this same list, so it empties too; the caller resets the count.
		selectedPaths.clear();

	}

	/**
	 * After the viewer (101) both adapters and the activity's file list take the shared items
	 * again, which a delete there may have shortened. Data that is null is then ignored. On
	 * Activity.RESULT_OK the list scrolls to "leftpos", which defaults to 0.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Adapters exist whenever items is non-null, since both are made in the same step as the
		// list; the delete in the viewer may have shortened it.
		if (requestCode == 101 && items != null) {
			gridAdapter.updateItems(items);
			listAdapter.updateItems(items);
			((MediaActivity) getActivity()).setMediaFiles(items);
		}
		if (data == null) return;
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			// Without "leftpos" the list scrolls back to the top.
			int pos = data.getIntExtra("leftpos", 0);
			if (FileUtils.useGridView)
				gridView.smoothScrollToPosition(pos);
			else
				listView.smoothScrollToPosition(pos);
		}
	}

	/**
	 * Selecting is refused with a toast when the file is over FileLimits.maxFileSizeMb or the
	 * shared count has reached MAX_SELECTION. Deselecting is never refused.
	 */
	final void toggleSelection(MediaItem entry) {
		if (!entry.selected) {
			// A non-zero result from getOversizeMb means the file is over the limit, and the item
			// stays unselected.
			if (FileLimits.getOversizeMb(new File(entry.path.toString()), false) != 0) {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.file_size_exeeded) + "  "+ FileLimits.maxFileSizeMb + " " + getActivity().getResources().getString(R.string.mb), Toast.LENGTH_SHORT).show();
				return;
			}

			// The wording switches on the count, e.g. 1 gives "file" and 1000 gives "files".
			if (FileLimits.MAX_SELECTION == FileLimits.selectedCount) {
				// A count below 2 takes the singular word, e.g. 1 gives "file" and 5 gives
				// "files".
				if (FileLimits.selectedCount < 2) {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_limit_file) + "  " + FileLimits.selectedCount + " " +
							getActivity().getResources().getString(R.string.file), Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_limit_file) + "  "+ FileLimits.selectedCount + " " +
							getActivity().getResources().getString(R.string.files), Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}

		// The flag flips only after both checks pass, and in either direction when deselecting.
		entry.selected = !entry.selected;

		if (FileUtils.useGridView)
			gridAdapter.notifyDataSetChanged();
		else
			 listAdapter.notifyDataSetChanged();



		// selectedPaths and FileLimits.selectedCount move together on every toggle.
		if (entry.selected) {

			selectedPaths.add(entry.path.toString());
			FileLimits.selectedCount++;
		} else {
			// ArrayList.remove(Object) drops only the first equal path.
			selectedPaths.remove(entry.path.toString().trim());

			FileLimits.selectedCount--;
		}

		((MediaActivity) getActivity()).onMediaItemSelected(entry);

		if (this.listener != null) {
			// The listener receives only the number of selected paths.
			this.listener.onImageSelected(selectedPaths.size());

			// The full path list goes under "list", so finishing at any point returns the current
			// selection.
			Intent result = new Intent();
			result.putStringArrayListExtra("list", selectedPaths);
			// The result is set again on every toggle, so whenever the activity finishes it
			// returns the latest selection.
			getActivity().setResult(MediaActivity.RESULT_OK, result);

		}
	}

	/**
	 * For each file, removes the first item with an equal path. It then refreshes only the adapter
	 * of the current layout.
	 */
	public void removeDeletedFiles(HashSet<File> files) {
		System.out.println("<<<checking BucketImageFragment.deleteView()0 " + files.size());
		// Each deleted file scans items from the start, so the work grows with files times items.
		for (File file : files) {
			System.out.println("<<<checking BucketImageFragment.deleteView()1 " + file.getAbsolutePath());
			for (MediaItem mediaItem : items) {
				System.out.println("<<<checking BucketImageFragment.deleteView() " + file + " " + new File(mediaItem.path));
				System.out.println("<<<checking BucketImageFragment.deleteView() " + new File(mediaItem.path).getAbsolutePath());
				// File.equals compares the path strings, not canonical forms, so "/a/./b.jpg" and
				// "/a/b.jpg" don't match.
				if (file.equals(new File(mediaItem.path))) {
					System.out.println("<<<checking BucketImageFragment.deleteView() " + mediaItem);
					items.remove(mediaItem);
					// Breaking right after the remove keeps the for-each iterator from throwing
					// ConcurrentModificationException.
					break;
				}
			}

			System.out.println("<<<checking BucketImageFragment.deleteView()2 ");

		}

		if (FileUtils.useGridView)
			gridAdapter.updateItems(items);
		else
			listAdapter.updateItems(items);

	}

	/**
	 * Same as the HashSet overload, for any Set.
	 */
	public void removeDeletedFiles(Set<File> files) {
		// Java picks the more specific overload at compile time, so a HashSet argument goes to the
		// other method and any other Set comes here.
		System.out.println("<<<checking BucketImageFragment.deleteView()0 " + files.size());
		for (File file : files) {
			System.out.println("<<<checking BucketImageFragment.deleteView()1 " + file.getAbsolutePath());
			for (MediaItem mediaItem : items) {
				System.out.println("<<<checking BucketImageFragment.deleteView() " + file + " " + new File(mediaItem.path));
				System.out.println("<<<checking BucketImageFragment.deleteView() " + new File(mediaItem.path).getAbsolutePath());
				if (file.equals(new File(mediaItem.path))) {
					System.out.println("<<<checking BucketImageFragment.deleteView() " + mediaItem);
					items.remove(mediaItem);
					break;
				}
			}

			System.out.println("<<<checking BucketImageFragment.deleteView()2 ");

		}

		if (FileUtils.useGridView)
			gridAdapter.updateItems(items);
		else
			listAdapter.updateItems(items);

	}

	/**
	 * Changes only the in-memory path of the item at position and keeps its directory. Nothing on
	 * disk is renamed here.
	 */
	public void renameItem(int position, String name) {
		String p = items.get(position).path;

		// Keeps everything up to and including the last slash, e.g. "/sdcard/Pics/a.jpg" gives
		// "/sdcard/Pics/".
		String path = p.substring(0, p.lastIndexOf("/") + 1);

		String extension = MimeTypeMap.getFileExtensionFromUrl(path);

		path = path + name + "." + extension;

		// the last character of the built path is dropped
		items.get(position).path = path.substring(0, path.length() - 1);

		if (FileUtils.useGridView)
			gridAdapter.updateItems(items);
		else
			listAdapter.updateItems(items);

	}

	/**
	 * Checks or unchecks every item in the current layout's adapter without going through
	 * toggleSelection.
	 */
	public void selectAll(boolean selected) {
		// Only the current layout's adapter is told to change its flags and redraw.
		if (FileUtils.useGridView)
			gridAdapter.setAllChecked(selected);
		else
			listAdapter.setAllSelected(selected);
		// The paths and the shared count follow the flags, as toggleSelection keeps them; the
		// result intent holds this same list.
		selectedPaths.clear();
		// Paths are rebuilt from the items' flags after the adapter has set them.
		for (MediaItem item : items) {
			if (item.selected)
				selectedPaths.add(item.path);
		}
		// The shared count becomes exactly the number of selected paths, replacing any earlier
		// value.
		FileLimits.selectedCount = selectedPaths.size();

	}

	private AdLoader adsHandler;

	private void initAds() {
		adsHandler = new AdLoader();
	}

	/**
	 * Does nothing until onCreateView has created the loader, or when FileUtils.shouldShowAds
	 * refuses.
	 */
	final void showAd() {
		// Called on every tap that opens the viewer, before the viewer starts.
		if (FileUtils.shouldShowAds(getActivity()) && adsHandler != null) adsHandler.showFullAd(getActivity(), false);
	}


}
