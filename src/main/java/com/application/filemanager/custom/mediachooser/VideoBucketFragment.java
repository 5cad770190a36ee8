/*
 * Lists the device's video folders (buckets) from MediaStore in a grid and a list that share one
 * buckets list, and turns taps into either opening a bucket or selecting it. init runs only when
 * the view is first built: it reads all external videos newest first, keeps one entry per new
 * bucket with its video count, and wires the adapters and listeners. A long press puts the tapped
 * view into selection mode. toggleSelection then keeps the selected flags, selectedPaths,
 * FileLimits.selectedCount and the activity result in step, while onBackPressed and setAllSelected
 * clear or rebuild them. Deletions and renames edit buckets in place and push it to the adapter
 * that FileUtils.useGridView names.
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

public class VideoBucketFragment extends Fragment {
    /**
     * Inflated once and kept across onCreateView calls, so init and its MediaStore query run only
     * for the first view.
     */
    private View mView;
    GridView gridView;
    ListView listView;
    private ViewSwitcher viewSwitcher;
    /**
     * Set in onAttach; normal-mode taps and every selection change report through it.
     */
    BucketSelectionListener bucketListener;
    private AdLoader adsHandler;
    private Cursor cursor;
    /**
     * Both adapters wrap the same buckets list, and both stay null when the query returns no rows.
     */
    private BucketAdapter gridAdapter;
    private ListBucketAdapter listAdapter;
    /**
     * Paths of the selected buckets; its size is the count sent to onSelectedCountChanged, and it
     * goes into the result intent as the list extra.
     */
    private ArrayList<String> selectedPaths = new ArrayList();
    /**
     * Shared by both adapters and handed to MediaActivity.setMediaItems; removals and renames edit
     * it in place, then push it to the visible adapter.
     */
    ArrayList<BucketItem> buckets = new ArrayList();
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // An ad may show before the tapped bucket's name goes to the listener.
            showAd();
            BucketItem bucket = (BucketItem) adapterView.getItemAtPosition(i);
            bucketListener.onVideoBucketSelected(bucket.name);
        }
    };

    public VideoBucketFragment() {
        // Retaining the instance keeps mView, buckets and both adapters through activity
        // re-creation, which is why onCreateView can find mView already built.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Delegates the flip between grid and list to FileUtils.switchView with the menu item.
     */
    public void changeView(MenuItem item) {
        System.out.println("<<<checking BucketVideoFragment.changeView() ");
        FileUtils.switchView(viewSwitcher, item);
    }

    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement BucketSelectionListener; otherwise attaching fails
            // with a ClassCastException that names the activity.
            bucketListener = (BucketSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onClickImageBucket");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (mView == null) {
            mView = inflater.inflate(R.layout.view_grid_layout_media_chooser, container, false);

            // find view
            viewSwitcher = (ViewSwitcher) mView.findViewById(R.id.viewSwitcher);
            // action button
            MediaActivity mediaActivity = (MediaActivity) getActivity();
            // Marks the switch button from whichever child the ViewSwitcher is showing.
            mediaActivity.switchViewButton.setSelected(FileUtils.isShowingGrid(viewSwitcher));

            gridView = (GridView) mView.findViewById(R.id.gridViewFromMediaChooser);
            listView = (ListView) mView.findViewById(R.id.listViewFromMediaChooser);


            // Runs after both views are found, since it sets their adapters and listeners.
            init();
        } else {
            // A retained view may still sit in the previous activity's container, and adding a
            // view that already has a parent throws IllegalStateException.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }

            // A null or empty grid adapter means the first query found nothing to show.
            if (gridAdapter == null || gridAdapter.getCount() == 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
            }
            // A recreated activity gets the button state and the bucket list that the first one
            // got from init().
            MediaActivity mediaActivity = (MediaActivity) getActivity();
            mediaActivity.switchViewButton.setSelected(FileUtils.isShowingGrid(viewSwitcher));
            mediaActivity.setMediaItems(buckets);
        }

        // Runs on every onCreateView and creates a new AdLoader each time; showAd does nothing
        // until this has run once.
        initAds();

        return mView;
    }

    private void init() {
        // Rows arrive newest first by DATE_TAKEN, so the row that first adds a bucket gives it its
        // newest video's path and date.
        cursor = getActivity().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaProjections.VIDEO_PROJECTION,
                null,
                null,
                MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");

        try {
            while (cursor.moveToNext()) {
                BucketItem bucket = new BucketItem(
                        cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)),
                        false);

                // DATE_ADDED is in seconds; the long multiply turns 1,000 s into 1,000,000 ms with
                // no int overflow.
                bucket.dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED))
                        * 1000;
                // Later rows of a bucket already listed are skipped, as judged by BucketItem's
                // equals; each new bucket costs one extra count query.
                if (!buckets.contains(bucket)) {
                    bucket.itemCount = countVideos(bucket.id);
                    System.out.println("<<<checking BucketVideoFragment.init() " + bucket.itemCount);
                    // Buckets whose folder no longer exists on disk are left out, even though
                    // MediaStore still lists them.
                    if (new File(bucket.path).getParentFile().exists()) {
                        buckets.add(bucket);
                    }
                }
            }

            // Tests the rows returned, not the buckets kept, so the adapters are built even if
            // every folder was dropped.
            if (cursor.getCount() > 0) {
                gridAdapter = new BucketAdapter(getActivity(), 0, buckets, true);
                listAdapter = new ListBucketAdapter(getActivity(), 0, buckets, true);
                gridAdapter.parentFragment = this;
                listAdapter.thumbnailCallback = this;
                gridView.setAdapter(gridAdapter);
                listView.setAdapter(listAdapter);
                ((MediaActivity) getActivity()).setMediaItems(buckets);
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
            }

            // selection listeners
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                // A grid long press enters selection mode: it hides the switch button, swaps in
                // selectionClickListener so later taps toggle instead of open, and toggles the
                // pressed bucket; returning true stops a click from following.
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ((MediaActivity) getActivity()).switchViewButton.setVisibility(View.INVISIBLE);
                    BucketAdapter adapter = (BucketAdapter) parent.getAdapter();
                    adapter.selectionMode = true;
                    adapter.notifyDataSetChanged();
                    gridView.setOnItemClickListener(selectionClickListener);
                    BucketItem bucket = adapter.getBucket(position);
                    toggleSelection(bucket);
                    return true;
                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                // The same entry into selection mode, for the list view.
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ((MediaActivity) getActivity()).switchViewButton.setVisibility(View.INVISIBLE);
                    ListBucketAdapter adapter = (ListBucketAdapter) parent.getAdapter();
                    adapter.selectionMode = true;
                    adapter.notifyDataSetChanged();
                    listView.setOnItemClickListener(selectionClickListener);
                    BucketItem bucket = adapter.getBucket(position);
                    toggleSelection(bucket);
                    return true;
                }
            });

            // normal listeners
            gridView.setOnItemClickListener(itemClickListener);
            // The opening listeners are the default; a long press replaces them, and onBackPressed
            // puts them back.
            listView.setOnItemClickListener(itemClickListener);
        } finally {
            // Closing in finally frees the cursor even if reading a column throws.
            cursor.close();
        }
    }

    /**
     * Refuses to select a bucket whose path is oversize, or when FileLimits.selectedCount has
     * reached MAX_SELECTION, and toasts the reason; deselecting is never checked. On success it
     * flips the flag, redraws the visible adapter, updates selectedPaths and the shared count,
     * tells MediaActivity, and refreshes the activity result.
     */
    final void toggleSelection(BucketItem bucket) {
        // SELECT
        if (!bucket.selected) {
            // A nonzero return means the file is too big; the toast quotes
            // FileLimits.maxWhatsAppFileSizeMb.
            long size = FileLimits.getOversizeMb(new File(bucket.path.toString()), true);
            if (size!=0){
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.file_size_exeeded) + "  "+ FileLimits.maxWhatsAppFileSizeMb +" "
                        + getActivity().getResources().getString(R.string.mb), Toast.LENGTH_SHORT).show();
                return;
            }
            if (FileLimits.MAX_SELECTION == FileLimits.selectedCount) {
                // Picks the singular string for a count below 2: at a limit of 1 the toast says
                // file, at 5 it says files.
                if (FileLimits.selectedCount < 2) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_limit_file) + "  " + FileLimits.selectedCount
                            + " " + getActivity().getResources().getString(R.string.file), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_limit_file) + "  " + FileLimits.selectedCount
                            + " " + getActivity().getResources().getString(R.string.files), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }

        // Only the adapter of the current view is redrawn.
        bucket.selected = !bucket.selected;
        if (FileUtils.useGridView) {
            gridAdapter.notifyDataSetChanged();
        } else {
            listAdapter.notifyDataSetChanged();
        }
        // Paths and count move together: selecting two buckets adds two paths and raises
        // FileLimits.selectedCount by two.
        if (bucket.selected) {
            selectedPaths.add(bucket.path.toString());
            FileLimits.selectedCount++;
        } else {
            selectedPaths.remove(bucket.path.toString().trim());
            FileLimits.selectedCount--;
        }

        ((MediaActivity) getActivity()).onFileItemSelected(bucket);

        // With a listener, the new size is reported and RESULT_OK carries the paths, so finishing
        // at any point returns the current selection.
        if (bucketListener != null) {
            bucketListener.onSelectedCountChanged(selectedPaths.size());
            Intent intent = new Intent();
            intent.putStringArrayListExtra("list", selectedPaths);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
    }

    /**
     * Active only in selection mode; the adapter cast follows FileUtils.useGridView, which must
     * match the view that was tapped.
     */
    AdapterView.OnItemClickListener selectionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            BucketItem bucket;
            if (FileUtils.useGridView) {
                BucketAdapter adapter = (BucketAdapter) adapterView.getAdapter();
                bucket = adapter.getBucket(i);
            } else {
                ListBucketAdapter adapter = (ListBucketAdapter) adapterView.getAdapter();
                bucket = adapter.getBucket(i);
            }
            toggleSelection(bucket);
        }
    };

    /**
     * Leaves selection mode for the view FileUtils.useGridView names: it clears the mode, restores
     * the opening click listener, clears every bucket's selected flag and redraws.
     */
    public void onBackPressed() {
        if (FileUtils.useGridView) {
            gridAdapter.selectionMode = false;
            gridAdapter.notifyDataSetChanged();
            gridView.setOnItemClickListener(itemClickListener);
            for (int i = 0; i < gridAdapter.getCount(); i++) {
                gridAdapter.getBucket(i).selected = false;
            }
            gridAdapter.notifyDataSetChanged();
        } else {
            listAdapter.selectionMode = false;
            listAdapter.notifyDataSetChanged();
            listView.setOnItemClickListener(itemClickListener);
            for (int i = 0; i < listAdapter.getCount(); i++) {
                listAdapter.getBucket(i).selected = false;
            }
            listAdapter.notifyDataSetChanged();
        }
        // The result intent holds this same list, so it empties too; the caller resets the count.
        selectedPaths.clear();
    }

    /**
     * Sets every flag through the visible adapter, then rebuilds the paths and count from buckets:
     * with 3 of 5 flagged, both become 3.
     */
    public void setAllSelected(boolean allSelected) {
        if (FileUtils.useGridView) {
            gridAdapter.selectAll(allSelected);
        } else {
            listAdapter.setAllSelected(allSelected);
        }
        // The paths and the shared count follow the flags, as toggleSelection keeps them; the
        // result intent holds this same list.
        selectedPaths.clear();
        for (BucketItem bucket : buckets) {
            if (bucket.selected)
                selectedPaths.add(bucket.path);
        }
        FileLimits.selectedCount = selectedPaths.size();
    }

    /**
     * Counts one bucket's rows in MediaStore; any failure, including a null cursor, yields 0, and
     * an opened cursor is closed in finally.
     */
    public int countVideos(int id) {
        Cursor videoCursor = null;
        try {
            // The id is quoted as text, so bucket 42 gives the selection bucket_id = "42".
            String selection = MediaStore.Video.Media.BUCKET_ID + " = \"" + id + "\"";
            // Only the row count is read.
            String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_ID};
            videoCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
            return videoCursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (videoCursor != null) {
                videoCursor.close();
            }
        }
        return 0;
    }

    /**
     * For each deleted folder, removes the first bucket whose path's parent is that folder, then
     * pushes the list to the visible adapter.
     */
    public void removeDeletedFolders(Set<File> deletedFolders) {
        System.out.println("<<<checking BucketImageFragment.deleteView()0 "+ deletedFolders.size());
        for (File deletedFolder : deletedFolders){
            System.out.println("<<<checking BucketImageFragment.deleteView()1 "+ deletedFolder.getAbsolutePath());
            for (BucketItem bucketItem : buckets) {
                System.out.println("<<<checking BucketImageFragment.deleteView() "+ deletedFolder +" "+ new File(bucketItem.path).getParentFile());
                System.out.println("<<<checking BucketImageFragment.deleteView() "+ new File(bucketItem.path).getParentFile().getAbsolutePath());
                if (deletedFolder.equals(new File(bucketItem.path).getParentFile())){
                    System.out.println("<<<checking BucketImageFragment.deleteView() "+ bucketItem);
                    // The break right after remove ends the inner loop before the for-each
                    // iterator moves on over the changed list.
                    buckets.remove(bucketItem);
                    break;
                }
            }
            System.out.println("<<<checking BucketImageFragment.deleteView()2 ");
        }
        if (FileUtils.useGridView) {
            gridAdapter.setItems(buckets);
        } else {
            listAdapter.setBuckets(buckets);
        }
    }


    /**
     * Does the same removal as removeDeletedFolders, taking a HashSet.
     */
    public void removeDeletedFolderSet(HashSet<File> deletedFolders) {
        System.out.println("<<<checking BucketImageFragment.deleteView()0 "+ deletedFolders.size());
        for (File deletedFolder : deletedFolders){
            System.out.println("<<<checking BucketImageFragment.deleteView()1 "+ deletedFolder.getAbsolutePath());
            for (BucketItem bucketItem : buckets) {
                System.out.println("<<<checking BucketImageFragment.deleteView() "+ deletedFolder +" "+ new File(bucketItem.path).getParentFile());
                System.out.println("<<<checking BucketImageFragment.deleteView() "+ new File(bucketItem.path).getParentFile().getAbsolutePath());
                if (deletedFolder.equals(new File(bucketItem.path).getParentFile())){
                    System.out.println("<<<checking BucketImageFragment.deleteView() "+ bucketItem);
                    buckets.remove(bucketItem);
                    break;
                }
            }
            System.out.println("<<<checking BucketImageFragment.deleteView()2 ");
        }
        if (FileUtils.useGridView) {
            gridAdapter.setItems(buckets);
        } else {
            listAdapter.setBuckets(buckets);
        }
    }

    /**
     * pos indexes buckets directly and must be in range. The name set here is what a later tap
     * passes to onVideoBucketSelected.
     */
    public void setBucketName(int pos, String name) {
        buckets.get(pos).name = name;
        if (FileUtils.useGridView) {
            gridAdapter.setItems(buckets);
        } else {
            listAdapter.setBuckets(buckets);
        }
    }

    /**
     * Null until init finds rows; ThumbnailLoader passes it to VideoThumbnailTask for grid
     * redraws.
     */
    public BucketAdapter getGridAdapter() {
        if (gridAdapter == null) {
            return null;
        } else {
            return gridAdapter;
        }
    }

    public ListBucketAdapter getListAdapter() {
        if (listAdapter == null) {
            return null;
        } else {
            return listAdapter;
        }
    }

    /**
     * Only creates the loader; showAd decides when an ad appears.
     */
    private void initAds() {
        adsHandler = new AdLoader();
    }

    /**
     * An ad shows only if FileUtils.shouldShowAds agrees and initAds has already run.
     */
    final void showAd() {
        if (FileUtils.shouldShowAds(getActivity())) {
            if (adsHandler != null) {
                adsHandler.showFullAd(getActivity(),false);
            }
        }
    }
}
