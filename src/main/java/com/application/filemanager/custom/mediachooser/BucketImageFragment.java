/*
 * Lists the folders that hold images, built from MediaStore image rows, in a grid and a list that
 * share one bucket list, and lets the user open a folder or select several. onCreateView inflates
 * the layout once and calls init, which queries the images, groups them into BucketItem entries
 * and hooks up the click listeners; later calls reuse the retained view. A tap goes through
 * BucketClickListener to the hosting activity. A long press switches that widget to
 * SelectionClickListener, after which taps reach toggleSelection, which keeps selectedPaths, the
 * shared FileLimits count and the activity result in step. onBackPressed, selectAll,
 * removeDeletedFiles and setBucketName change that state from outside.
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

import app.pnd.adshandler.AdLoader;

import com.application.fileops.FileUtils;
import com.application.filemanager.custom.MediaProjections;
import com.application.filemanager.folders.MediaActivity;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BucketImageFragment extends Fragment {

    /**
     * Set from the attached activity in onAttach; bucket taps and selection counts are reported
     * through it.
     */
    ImageBucketListener listener;

    /**
     * Passed by reference to both adapters in init, so edits to this list are what both views
     * show.
     */
    ArrayList<BucketItem> buckets = new ArrayList<BucketItem>();
    GridView gridView;
    ListView listView;
    private ViewSwitcher viewSwitcher;
    private BucketAdapter gridAdapter;
    private ListBucketAdapter listAdapter;
    private View mView;
    private Cursor cursor;
    private AdLoader adsHelper;
    /**
     * Paths of selected buckets; the same list object is put into the activity's result intent on
     * every toggle.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * Keeping the instance across configuration changes is what lets onCreateView reuse mView and
     * the loaded buckets instead of querying again.
     */
    public BucketImageFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    public void changeView(MenuItem item) {
        System.out.println("<<<checking BucketImageFragment.changeView() ");
        FileUtils.switchView(viewSwitcher, item);
    }

    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement ImageBucketListener; otherwise attaching fails with a
            // ClassCastException carrying the activity's name.
            listener = (ImageBucketListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onClickImageBucket");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the MediaStore query happen only on the first call; the retained fragment
        // keeps mView afterwards.
        if (mView == null) {
            mView = inflater.inflate(R.layout.view_grid_layout_media_chooser, container, false);
            viewSwitcher = (ViewSwitcher) mView.findViewById(R.id.viewSwitcher);
            ((MediaActivity) getActivity()).switchViewButton.setSelected(FileUtils.isShowingGrid(viewSwitcher));
            gridView = (GridView) mView.findViewById(R.id.gridViewFromMediaChooser);
            listView = (ListView) mView.findViewById(R.id.listViewFromMediaChooser);
            init();
        } else {
            // A view can have only one parent, so the retained view is detached from the old
            // container before it is returned again.
            if (mView.getParent() != null)
                ((ViewGroup) mView.getParent()).removeView(mView);
            // A null gridAdapter means init found no image rows, so the empty-media message is
            // shown again.
            if (gridAdapter == null)
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
            // A recreated activity gets the button state and the bucket list that the first one
            // got from init().
            ((MediaActivity) getActivity()).switchViewButton.setSelected(FileUtils.isShowingGrid(viewSwitcher));
            ((MediaActivity) getActivity()).setMediaItems(buckets);
        }
        initAds();
        return mView;
    }

    private void init() {
        // Rows are sorted newest first by DATE_TAKEN, so the first row seen for a bucket is its
        // most recent image.
        cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaProjections.IMAGE_PROJECTION, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        try {
            while (cursor.moveToNext()) {
                BucketItem bucket = new BucketItem(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)), cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)), cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)), false);
                // date_added is stored in seconds
                bucket.dateAdded = (cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))) * 1000;
                // contains compares with BucketItem.equals. A row whose item equals one already
                // kept is skipped, so a kept item's path and date come from the first, newest row.
                if (!buckets.contains(bucket)) {
                    // Counting runs one extra query per new bucket, on the calling thread.
                    bucket.itemCount = countImagesInBucket(bucket.id);
                    System.out.println("<<<checking BucketImageFragment.init() " + bucket.itemCount);
                    // Buckets whose image's parent folder no longer exists on disk are left out,
                    // though they were still counted above.
                    if (new File(bucket.path).getParentFile().exists()) {
                        buckets.add(bucket);
                    }
                }
            }

            // Adapters exist only when the query returned rows; with zero rows both stay null,
            // which onCreateView later checks. Rows that all fail the folder check still give
            // adapters over an empty list.
            if (cursor.getCount() > 0) {
                gridAdapter = new BucketAdapter(getActivity(), 0, buckets, false);
                listAdapter = new ListBucketAdapter(getActivity(), 0, buckets, false);
                gridView.setAdapter(gridAdapter);
                listView.setAdapter(listAdapter);
                ((MediaActivity) getActivity()).setMediaItems(buckets);
            } else
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
            // Long-click listeners are set even when there are no rows; a long press is what turns
            // on selection mode.
            gridView.setOnItemLongClickListener(new GridItemLongClickListener(this));
            listView.setOnItemLongClickListener(new ListItemLongClickListener(this));

            // Both widgets start with the open-bucket listener; the long-click listeners replace
            // it with selectionClickListener.
            gridView.setOnItemClickListener(itemClickListener);
            listView.setOnItemClickListener(itemClickListener);
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns how many image rows share the bucket id, or 0 if the query throws. A null cursor
     * makes getCount throw, which is caught, so the result stays 0.
     */
    public int countImagesInBucket(int bucketId) {
        int count = 0;
        Cursor cursor = null;
        try {
            // The id is quoted into the selection text, for example bucket 123 gives BUCKET_ID =
            // "123".
            final String WHERE = MediaStore.Images.Media.BUCKET_ID + " = \"" + bucketId + "\"";
            final String[] COLUMNS = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_ID};
            cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS, WHERE, null, null);
            count = cursor.getCount();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * Created at construction with this fragment, so it can call showAds and reach listener when a
     * row is tapped.
     */
    private AdapterView.OnItemClickListener itemClickListener = new BucketClickListener(this);

    /**
     * adsHelper is created only in onCreateView, so taps before the first onCreateView show no ad.
     */
    final void showAds() {
        if (FileUtils.shouldShowAds(getActivity())) {
            if (adsHelper != null) {
                adsHelper.showFullAd(getActivity(), false);
            }
        }
    }


    /**
     * Installed on the grid or the list by the long-click listeners and replaced by
     * itemClickListener in onBackPressed.
     */
    AdapterView.OnItemClickListener selectionClickListener = new SelectionClickListener(this);

    /**
     * FileLimits.selectedCount is a shared static counter, so limits apply across every
     * fragment that uses it.
     */
    final void toggleSelection(final BucketItem bucket) {
        // Selecting is refused when the file is too large or the selection limit is reached
        if (!bucket.selected) {
            // Only selecting is checked here; deselecting skips both checks, so an already
            // selected item can always be cleared.
            if (FileLimits.getOversizeMb(new File(bucket.path.toString()), true) != 0) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.file_size_exeeded) + "  " + FileLimits.maxWhatsAppFileSizeMb + " " + getActivity().getResources().getString(R.string.mb), Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The limit test is equality: with MAX_SELECTION 3, a fourth item is refused once
                // selectedCount reaches 3.
                if (FileLimits.MAX_SELECTION == FileLimits.selectedCount) {

                    // This picks the singular or plural word for the message. A count of 1 uses
                    // the file string; a count of 2 or more uses files.
                    if (FileLimits.selectedCount < 2) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_limit_file) + "  " + FileLimits.selectedCount + " " + getActivity().getResources().getString(R.string.file), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_limit_file) + "  " + FileLimits.selectedCount + " " + getActivity().getResources().getString(R.string.files), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            }
        }
        // The flag is flipped before the refresh so the check overlay redraws in its new state.
        bucket.selected = !bucket.selected;
        // Only the adapter of the view in use is refreshed; both read the same BucketItem objects.
        if (FileUtils.useGridView) {
            gridAdapter.notifyDataSetChanged();
        } else {
            listAdapter.notifyDataSetChanged();
        }
        // selectedPaths and FileLimits.selectedCount move together, one entry per selected bucket.
        if (bucket.selected) {
            selectedPaths.add(bucket.path.toString());
            FileLimits.selectedCount++;
        } else {
            selectedPaths.remove(bucket.path.toString().trim());
            FileLimits.selectedCount--;
        }
        ((MediaActivity) getActivity()).onFileItemSelected(bucket);
        // The result is set on every toggle, so the activity's result always holds the latest
        // selection.
        if (listener != null) {
            listener.onImageBucketSelected(selectedPaths.size());
            Intent data = new Intent();
            data.putStringArrayListExtra("list", selectedPaths);
            getActivity().setResult(Activity.RESULT_OK, data);
        }
    }

    /**
     * Leaves selection mode in the view in use. It clears every flag, restores the open-bucket
     * listener and empties selectedPaths; FileLimits.selectedCount is not changed here.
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

    public void selectAll(boolean selectAll) {
        if (FileUtils.useGridView) {
            gridAdapter.selectAll(selectAll);
        } else {
            listAdapter.setAllSelected(selectAll);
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
     * Drops buckets whose folder equals a deleted file, then hands the shortened list to the
     * adapter in use.
     */
    public void removeDeletedFiles(Set<File> deletedFiles) {
        System.out.println("<<<checking BucketImageFragment.deleteView()0 " + deletedFiles.size());
        for (File file : deletedFiles) {
            System.out.println("<<<checking BucketImageFragment.deleteView()1 " + file.getAbsolutePath());
            for (BucketItem bucket : buckets) {
                System.out.println("<<<checking BucketImageFragment.deleteView() " + file + " " + new File(bucket.path).getParentFile());
                System.out.println("<<<checking BucketImageFragment.deleteView() " + new File(bucket.path).getParentFile().getAbsolutePath());
                // A bucket matches when its image's parent directory equals the deleted File.
                if (file.equals(new File(bucket.path).getParentFile())) {
                    System.out.println("<<<checking BucketImageFragment.deleteView() " + bucket);
                    buckets.remove(bucket);
                    // Removing while the for-each loop runs means it must stop at once, since
                    // going on would throw ConcurrentModificationException. As a result, at most
                    // one bucket is removed per deleted folder.
                    break;
                }
            }
            System.out.println("<<<checking BucketImageFragment.deleteView()2 ");
        }
        if (FileUtils.useGridView)
            gridAdapter.setItems(buckets);
        else
            listAdapter.setBuckets(buckets);
    }

    /**
     * Same steps as the Set overload; a HashSet argument resolves to this more specific overload.
     */
    public void removeDeletedFiles(HashSet<File> deletedFiles) {
        System.out.println("<<<checking BucketImageFragment.deleteView()0 " + deletedFiles.size());
        for (File file : deletedFiles) {
            System.out.println("<<<checking BucketImageFragment.deleteView()1 " + file.getAbsolutePath());
            for (BucketItem bucket : buckets) {
                System.out.println("<<<checking BucketImageFragment.deleteView() " + file + " " + new File(bucket.path).getParentFile());
                System.out.println("<<<checking BucketImageFragment.deleteView() " + new File(bucket.path).getParentFile().getAbsolutePath());
                if (file.equals(new File(bucket.path).getParentFile())) {
                    System.out.println("<<<checking BucketImageFragment.deleteView() " + bucket);
                    buckets.remove(bucket);
                    break;
                }
            }
            System.out.println("<<<checking BucketImageFragment.deleteView()2 ");
        }
        if (FileUtils.useGridView)
            gridAdapter.setItems(buckets);
        else
            listAdapter.setBuckets(buckets);
    }

    /**
     * Renames the bucket at an index of buckets; an index out of range throws
     * IndexOutOfBoundsException. The adapter is then refreshed.
     */
    public void setBucketName(int index, String name) {
        buckets.get(index).name = name;
        if (FileUtils.useGridView)
            gridAdapter.setItems(buckets);
        else
            listAdapter.setBuckets(buckets);
    }

    private void initAds() {
        adsHelper = new AdLoader();
    }

}
