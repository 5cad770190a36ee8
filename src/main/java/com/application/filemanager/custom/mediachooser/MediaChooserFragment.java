/*
 * Lists videos from the MediaStore, either one bucket picked by display name or all of them,
 * newest first, and lets the user play one or build a selection. Loading copies the rows of files
 * that still exist into items, which the grid adapter, the list adapter and the host MediaActivity
 * all receive. A tap opens the video; a long press enters selection mode and sends later taps
 * through toggleSelection. Selection enforces a size limit and a count cap from FileLimits, keeps
 * selectedPaths, and reports to the host listener and the activity result.
 */
package com.application.filemanager.custom.mediachooser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.application.fileops.FileUtils;
import com.application.filemanager.custom.MediaProjections;
import com.application.filemanager.folders.MediaActivity;

import app.pnd.adshandler.AdLoader;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MediaChooserFragment extends Fragment implements
        AbsListView.OnScrollListener {
    private static final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Handed to both adapters and to the host activity; it stays null when the first query returns
     * no rows.
     */
    private ArrayList<MediaItem> items;
    /**
     * Open only during loadBucket or loadAllVideos, whose finally blocks close it once
     * populateItems has copied the rows.
     */
    private Cursor cursor;
    private View mView;
    private String bucketName = null;
    private SelectionListener selectionListener;
    GridView gridView;
    ListView listView;
    private AdLoader adLoader;
    private MediaGridAdapter gridAdapter;
    private MediaListAdapter listAdapter;
    private ViewSwitcher viewSwitcher;
    private int dataColumnIndex;
    /**
     * Paths of the selected items in selection order; toggleSelection keeps them in step with
     * FileLimits.selectedCount.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Installed by a long press. It casts the adapter according to FileUtils.useGridView, so that
     * flag must match the view that fired the click.
     */
    AdapterView.OnItemClickListener selectClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            MediaItem entry;
            if (FileUtils.useGridView)
                entry = ((MediaGridAdapter) parent.getAdapter()).getEntry(position);
            else
                entry = ((MediaListAdapter) parent.getAdapter()).getItemAt(position);
            toggleSelection(entry);
        }
    };

    /**
     * A retained instance keeps bucketName, mView and the adapters across configuration changes.
     * The bucket also goes into the arguments, which the system passes back when it recreates the
     * fragment through the no-arg constructor.
     */
    public MediaChooserFragment(String bucketName) {
        this.bucketName = bucketName;
        Bundle args = new Bundle();
        args.putString("bucketName", bucketName);
        setArguments(args);
        this.setRetainInstance(true);
    }

    /**
     * Used by the system on recreation. onCreate reads the bucket back from the arguments, and
     * with no arguments the fragment loads all videos.
     */
    public MediaChooserFragment() {
        this.setRetainInstance(true);
    }

    private AdapterView.OnItemClickListener viewClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            showAd();
            MediaItem entry;
            if (FileUtils.useGridView)
                entry = ((MediaGridAdapter) parent.getAdapter()).getEntry(position);
            else
                entry = ((MediaListAdapter) parent.getAdapter()).getItemAt(position);

            File videoFile = new File(entry.path.toString());
            Intent i = new Intent("android.intent.action.VIEW");
            i.setDataAndType(Uri.fromFile(videoFile), "video/*");
            startActivity(i);
        }
    };

    @Override
    public void onCreate(Bundle state) {
        // Arguments, when present, override the field, so a recreated fragment gets the same
        // bucket as the original.
        super.onCreate(state);
        if (getArguments() != null)
            bucketName = getArguments().getString("bucketName");
    }

    public void changeView(MenuItem item) {
        System.out.println("<<<checking VideoFragment.changeView() ");
        FileUtils.switchView(viewSwitcher,item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as the listener so selection changes can be reported to it
            selectionListener = (SelectionListener) activity;

        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnVideoSelectedListener");
        }
    }


    /**
     * The query runs only on the first call, while mView is still null; later calls reuse the
     * loaded view and only reattach it and resync the host.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.view_grid_layout_media_chooser,
                    container, false);

            viewSwitcher = (ViewSwitcher) mView.findViewById(R.id.viewSwitcher);
            ((MediaActivity) getActivity()).switchViewButton.setSelected(FileUtils.isShowingGrid(viewSwitcher));
            listView = (ListView) mView.findViewById(R.id.listViewFromMediaChooser);
            gridView = (GridView) mView.findViewById(R.id.gridViewFromMediaChooser);
            // A null bucket, from the no-arg constructor without arguments, means every video on
            // external storage.
            if (bucketName != null)
                loadBucket(bucketName);
            else
                loadAllVideos();
        } else {
            // A view may have only one parent, and the retained view is still attached to the old
            // container. Returning it without removing it first would make the new parent's
            // addView throw IllegalStateException.
            if (mView.getParent() != null)
                ((ViewGroup) mView.getParent()).removeView(mView);

            // No adapter means the first load found no rows or failed, so the empty notice is
            // shown again.
            if (gridAdapter == null || gridAdapter.getCount() == 0)
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
            // A recreated activity gets the button state and the file list that the first one got
            // from populateItems.
            ((MediaActivity) getActivity()).switchViewButton.setSelected(FileUtils.isShowingGrid(viewSwitcher));
            if (items != null)
                ((MediaActivity) getActivity()).setMediaFiles(items);
        }

        // Runs on every call and replaces adLoader, so showAd has a loader once the view exists
        // and none before.
        initAds();
        return mView;
    }

    /**
     * Filters on bucket_display_name with a bound argument, so the name goes in as data rather
     * than being spliced into the SQL. Any failure is printed and swallowed, which leaves the
     * views without adapters.
     */
    public void loadBucket(String bucketName) {
        try {
            String selection = "bucket_display_name = ?";
            // Make the query.
            cursor = getActivity().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,   /* The URI to query */
                    MediaProjections.VIDEO_PROJECTION,               /* Which columns to return */
                    selection,          /* Which rows to return */
                    new String[]{bucketName},          /* WHERE clause args */
                    "datetaken DESC");          /* Order of the results */
            populateItems();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // populateItems has copied the rows into items.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Same flow as loadBucket but with no selection, so every row of the external video table is
     * read, newest first by datetaken.
     */
    public void loadAllVideos() {
        try {
            cursor = getActivity().getContentResolver().query(
                    videoUri,            /* The URI to query. This will return the columns for all videos */
                    MediaProjections.VIDEO_PROJECTION,               /* Which columns to return */
                    null,          /* Which rows to return (all rows) */
                    null,          /* Which columns to use (none) as WHERE clause args */
                    "datetaken DESC");                    /* Order of the results */
            populateItems();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Needs an open cursor, and gridView and listView already found, which onCreateView arranges
     * before loading. Rows whose file is missing on disk are skipped, so items may hold fewer
     * entries than the cursor count.
     */
    private void populateItems() {

        int count = cursor.getCount();
        if (count > 0) {
            dataColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            items = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                String path = cursor.getString(dataColumnIndex);
                MediaItem item = new MediaItem(path, false);
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                // The duration splits into whole minutes and leftover seconds: 125000 ms gives 2
                // minutes and 125 - 120 = 5 seconds.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(duration)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));
                String time = "%d:%d";
                // Single-digit seconds get a leading zero, so 125000 ms shows as 2:05 and 600000
                // ms as 10:00, while 95000 ms stays 1:35.
                if (String.valueOf(seconds).length() == 1)
                    time = "%d:0%d";
                item.duration = String.format(time, minutes, seconds);
                item.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                // MediaStore keeps DATE_ADDED in seconds; multiplying by 1000 gives milliseconds.
                item.dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)) * 1000;
                if (new File(item.path).exists())
                    items.add(item);
            }

            // Both adapters receive the same items list, with this fragment as their
            // thumbnailCallback.
            gridAdapter = new MediaGridAdapter(getActivity(), 0, items, true, false);
            listAdapter = new MediaListAdapter(getActivity(), 0, items, true, false);
            gridAdapter.thumbnailCallback = this;
            listAdapter.thumbnailCallback = this;

            gridView.setAdapter(gridAdapter);
            listView.setAdapter(listAdapter);
            gridView.setOnScrollListener(this);
            listView.setOnScrollListener(this);
            ((MediaActivity) getActivity()).setMediaFiles(items);
        } else {
            // With no rows, items and the adapters are left as they were, but the click and
            // long-press listeners below are still installed.
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
        }
        // A long press enters selection mode. It hides the view switch button, flags the adapter,
        // redirects taps to selectClickListener and toggles the pressed item; returning true
        // consumes the press so no tap follows.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                ((MediaActivity) getActivity()).switchViewButton.setVisibility(View.INVISIBLE);
                MediaGridAdapter gridAdapter = (MediaGridAdapter) adapterView.getAdapter();
                gridAdapter.selectionMode = true;
                gridAdapter.notifyDataSetChanged();
                gridView.setOnItemClickListener(selectClickListener);
                MediaItem entry = gridAdapter.getEntry(position);
                toggleSelection(entry);
                return true;
            }
        });
        // List counterpart of the grid handler, using selectMode and getItemAt.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long l) {
                ((MediaActivity) getActivity()).switchViewButton.setVisibility(View.INVISIBLE);
                MediaListAdapter listAdapter = (MediaListAdapter) parent.getAdapter();
                listAdapter.selectMode = true;
                listAdapter.notifyDataSetChanged();
                listView.setOnItemClickListener(selectClickListener);
                MediaItem entry = listAdapter.getItemAt(position);
                toggleSelection(entry);
                return true;
            }
        });
        // Taps open the video until a long press swaps in selectClickListener.
        gridView.setOnItemClickListener(viewClickListener);
        listView.setOnItemClickListener(viewClickListener);
    }

    public MediaGridAdapter getGridAdapter() {
        return gridAdapter != null ? gridAdapter : null;
    }

    public MediaListAdapter getListAdapter() {
        return listAdapter != null ? listAdapter : null;
    }


    /**
     * Refreshes the grid when scrolling stops or follows the finger, but not during a fling; list
     * scrolling never triggers it.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view == gridView && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Limits apply only when selecting, so deselecting always goes through. A file over the size
     * limit, as reported by FileLimits.getOversizeMb, or a selection already at MAX_SELECTION, is
     * rejected with a toast and nothing changes.
     */
    private void toggleSelection(MediaItem item) {
        if (!item.selected) {
            File checkFile = new File(item.path.toString());
            if (FileLimits.getOversizeMb(checkFile, true) != 0) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.file_size_exeeded) + "  " + FileLimits.maxWhatsAppFileSizeMb + " " + getActivity().getResources().getString(R.string.mb), Toast.LENGTH_SHORT).show();
                return;
            }
            if (FileLimits.MAX_SELECTION == FileLimits.selectedCount) {
                // The count picks the word: a count of 1 uses the singular string, 2 or more the
                // plural.
                if (FileLimits.selectedCount < 2)
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_limit_file) + "  " + FileLimits.selectedCount + " " + getActivity().getResources().getString(R.string.file), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_limit_file) + "  " + FileLimits.selectedCount + " " + getActivity().getResources().getString(R.string.files), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Only the adapter for the current view mode is notified.
        item.selected = !item.selected;
        if (FileUtils.useGridView)
            gridAdapter.notifyDataSetChanged();
        else
            listAdapter.notifyDataSetChanged();
        // The path list and the shared count move together, one up or one down per toggle.
        if (item.selected) {
            selectedPaths.add(item.path.toString());
            FileLimits.selectedCount++;
        } else {
            selectedPaths.remove(item.path.toString().trim());
            FileLimits.selectedCount--;
        }
        ((MediaActivity) getActivity()).onMediaItemSelected(item);

        // The host gets the new count, and the activity's result is replaced with an intent
        // carrying the selected paths under the key list.
        if (selectionListener != null) {
            selectionListener.onVideoSelected(selectedPaths.size());
            Intent intent = new Intent();
            intent.putStringArrayListExtra("list", selectedPaths);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
    }

    public void selectAll(boolean check) {
        if (FileUtils.useGridView)
            gridAdapter.setAllChecked(check);
        else
            listAdapter.setAllSelected(check);
        // The paths and the shared count follow the flags, as toggleSelection keeps them; the
        // result intent holds this same list.
        selectedPaths.clear();
        for (MediaItem item : items)
            if (item.selected)
                selectedPaths.add(item.path);
        FileLimits.selectedCount = selectedPaths.size();
    }

    /**
     * Leaves selection mode in the current view mode only: the flag, the tap handler and every
     * item's selected state are reset, then the view redraws.
     */
    public void onBackPressed() {
        if (FileUtils.useGridView) {
            gridAdapter.selectionMode = false;
            gridAdapter.notifyDataSetChanged();
            gridView.setOnItemClickListener(viewClickListener);
            for (int i = 0; i < gridAdapter.getCount(); i++)
                gridAdapter.getEntry(i).selected = false;
            gridAdapter.notifyDataSetChanged();
        } else {
            listAdapter.selectMode = false;
            listAdapter.notifyDataSetChanged();
            listView.setOnItemClickListener(viewClickListener);
            for (int i = 0; i < listAdapter.getCount(); i++)
                listAdapter.getItemAt(i).selected = false;
            listAdapter.notifyDataSetChanged();

        }
        // The result intent holds this same list, so it empties too; the caller resets the count.
        selectedPaths.clear();
    }

    /**
     * For each deleted file, removes the first item whose path makes an equal File. File.equals
     * compares path strings, so a path spelled differently does not match. The break after remove
     * is required, because continuing the for-each after changing items would throw
     * ConcurrentModificationException.
     */
    public void removeDeletedFiles(HashSet<File> delItemsList) {
        System.out.println("<<<checking BucketImageFragment.deleteView()0 " + delItemsList.size());
        for (File f : delItemsList) {
            System.out.println("<<<checking BucketImageFragment.deleteView()1 " + f.getAbsolutePath());
            for (MediaItem item : items) {
                System.out.println("<<<checking BucketImageFragment.deleteView() " + f +" " + new File (item.path));
                System.out.println("<<<checking BucketImageFragment.deleteView() " + new File (item.path).getAbsolutePath());
                if (f.equals(new File(item.path))) {
                    System.out.println("<<<checking BucketImageFragment.deleteView() " + item);
                    items.remove(item);
                    break;
                }
            }
            System.out.println("<<<checking BucketImageFragment.deleteView()2 ");
        }
        // Only the adapter for the current view mode gets the shortened list.
        if (FileUtils.useGridView)
            gridAdapter.updateItems(items);
        else
            listAdapter.updateItems(items);
    }

    /**
     * Same removal as removeDeletedFiles, but taking any Set of files.
     */
    public void onFilesDeleted(Set<File> delItemsList) {
        System.out.println("<<<checking BucketImageFragment.deleteView()0 " + delItemsList.size());
        for (File f : delItemsList) {
            System.out.println("<<<checking BucketImageFragment.deleteView()1 " + f.getAbsolutePath());
            for (MediaItem item : items) {
                System.out.println("<<<checking BucketImageFragment.deleteView() " + f +" " + new File (item.path));
                System.out.println("<<<checking BucketImageFragment.deleteView() " + new File (item.path).getAbsolutePath());
                if (f.equals(new File(item.path))) {
                    System.out.println("<<<checking BucketImageFragment.deleteView() " + item);
                    items.remove(item);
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
     * Changes only the stored path of the item at the position; the file on disk is not touched,
     * and the current-mode adapter is refreshed from items.
     */
    public void renameItem(int position, String name) {
        String oldPath = items.get(position).path;
        // Keeps the directory with its trailing slash: /sdcard/Movies/a.mp4 gives /sdcard/Movies/.
        String path = oldPath.substring(0, oldPath.lastIndexOf("/") + 1);
        String newPath = path + name + "." + MimeTypeMap.getFileExtensionFromUrl(path);
        newPath = newPath.substring(0, newPath.length() - 1);
        items.get(position).path = newPath;

        if (FileUtils.useGridView)
            gridAdapter.updateItems(items);
        else
            listAdapter.updateItems(items);
    }

    /*----------------------------------------------------------------------------------------------------------
     * Ad utils
     */
    private void initAds() {
        adLoader = new AdLoader();
    }

    /**
     * Returns quietly when ads are off, or before initAds has run in onCreateView.
     */
    final void showAd() {
        if (!FileUtils.shouldShowAds(getActivity()) || adLoader == null) {
            return;
        }
        adLoader.showFullAd(getActivity(), false);
    }
}
