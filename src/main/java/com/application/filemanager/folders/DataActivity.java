/*
 * Shows the media entries held by the MediaSelection singleton in a list view and a grid view that
 * can be switched, both backed by the same list. A normal tap opens a folder in FolderActivity or
 * hands a file to another app. A long press enters multi-select, in which taps toggle items and
 * update the inherited selection state. The file-operation callbacks end multi-select and then
 * bring the shared list up to date. They do this either by removing entries in place or by
 * refetching the media type through MediaFetchTask. Full-screen ads are shown on opens and view
 * switches when FileUtils allows them.
 */
package com.application.filemanager.folders;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataActivity extends AppActionBar implements View.OnClickListener {

    /**
     * Holds the list and the grid, and FileUtils flips it between them.
     */
    private ViewSwitcher viewSwitcher;
    ImageButton switchViewButton;
    ListView listView;
    GridView gridView;
    FileListAdapter listAdapter;
    MediaGridAdapter gridAdapter;
    /**
     * Read from the "no_data" extra. When it is true the list views, adapters and switch button
     * are never looked up and stay null.
     */
    private boolean noData;
    private TextView noDataView;
    private AdLoader adsHandler;

    /**
     * Paths toggled on during multi-select. Entries are added untrimmed and removed after trim(),
     * so both forms must match for a removal to take effect.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * Read from the "page_type" extra. It sets the action-bar title and decides whether a file
     * change removes entries locally ("Downloads") or refetches them by type code.
     */
    private String pageType;

    private LinearLayout adsBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityaudio);


        pageType = getIntent().getStringExtra("page_type");
        setupActionBar(pageType);

        noData = getIntent().getBooleanExtra("no_data", false);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher);
        noDataView = (TextView) findViewById(R.id.nodatatextview);

        // Views and listeners are wired only when there is data. Otherwise the switcher is hidden
        // and only the empty-data text remains.
        if (!noData) {
            noDataView.setVisibility(View.GONE);
            listView = (ListView) findViewById(R.id.list);
            switchViewButton = (ImageButton) findViewById(R.id.btn_switchview);
            gridView = (GridView) findViewById(R.id.gridview);

            // Both adapters receive the same list from MediaSelection. This lets clickListener
            // index that list directly with the adapter position.
            listAdapter = new FileListAdapter(this, MediaSelection.getInstance().getSelectedItems());
            gridAdapter = new MediaGridAdapter(this, MediaSelection.getInstance().getSelectedItems());

            listView.setOnItemClickListener(clickListener);
            gridView.setOnItemClickListener(clickListener);
            listView.setOnItemLongClickListener(longClickListener);
            gridView.setOnItemLongClickListener(longClickListener);

            listView.setAdapter(listAdapter);
            gridView.setAdapter(gridAdapter);

            switchViewButton.setOnClickListener(this);

            loadFileList();
        } else {
            viewSwitcher.setVisibility(View.GONE);
        }


        // Ads are set up whether or not there is data.
        initAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.newmenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the change-view menu item in step with whichever view the switcher currently
        // shows.
        MenuItem viewMenu = menu.findItem(R.id.menu_changeView);
        FileUtils.updateViewMenu(viewSwitcher, viewMenu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // A full ad may show before the view switches.
            case R.id.menu_changeView:
                showAds();
                FileUtils.switchView(viewSwitcher, item);
                break;
        }
        // Handled items still return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Enters multi-select in the view named by FileUtils.useGridView, which is cast from the
     * parent's adapter on that assumption. The switch button is hidden so the view cannot change
     * mid-selection. The pressed item is toggled, and returning true consumes the press so
     * clickListener does not also fire.
     */
    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            switchViewButton.setVisibility(View.INVISIBLE);

            FileItem selected = null;
            if (FileUtils.useGridView) {
                MediaGridAdapter gridAdapter = (MediaGridAdapter) parent.getAdapter();
                gridAdapter.multiSelect = true;
                gridAdapter.notifyDataSetChanged();
                selected = gridAdapter.getItemAt(position);
                // Taps now toggle selection instead of opening, until endMultiSelect restores
                // clickListener.
                gridView.setOnItemClickListener(selectListener);
            } else {
                FileListAdapter listAdapter = (FileListAdapter) parent.getAdapter();
                listAdapter.multiSelect = true;
                listAdapter.notifyDataSetChanged();
                selected = listAdapter.getItemAt(position);
                listView.setOnItemClickListener(selectListener);
            }


            selectFile(selected);
            return true;


        }
    };

    /**
     * In normal mode the tapped index reads straight from the shared MediaSelection list, which
     * matches the adapter order because both adapters were built on that list.
     */
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
            showAds();
            System.out.println("<<<checking DataActivity.enclosing_method() " + MediaSelection.getInstance().getSelectedItems().get(index).getFileType());
            // type 15 entries are folders and open in FolderActivity
            if (MediaSelection.getInstance().getSelectedItems().get(index).getFileType() == 15) {
                Intent intent = new Intent(DataActivity.this, FolderActivity.class);
                intent.putExtra("directory", MediaSelection.getInstance().getSelectedItems().get(index).getPath());
                startActivity(intent);
            } else
                openFile(MediaSelection.getInstance().getSelectedItems().get(index).getPath(), MediaSelection.getInstance().getSelectedItems().get(index).getMimeType(), MediaSelection.getInstance().getSelectedItems().get(index).getFileType());
        }

    };

    /**
     * Active only during multi-select, when each tap toggles the tapped item instead of opening
     * it.
     */
    AdapterView.OnItemClickListener selectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
            FileItem selected = null;
            if (FileUtils.useGridView) {
                MediaGridAdapter gridAdapter = (MediaGridAdapter) adapterView.getAdapter();
                selected = gridAdapter.getItemAt(index);
            } else {
                FileListAdapter listAdapter = (FileListAdapter) adapterView.getAdapter();
                selected = listAdapter.getItemAt(index);
            }
            selectFile(selected);
        }
    };

    /**
     * Flips the item's flag, redraws the active adapter, keeps selectedPaths in step, and reports
     * the new state to updateSelection. For example, tapping an item twice adds its path and then
     * removes it, ending with updateSelection(file, false).
     */
    private void selectFile(FileItem item) {
        System.out.println("<<<checking AllBAckup DataActivity.selectFile()");
        item.setSelected(!item.isSelected());
        if (FileUtils.useGridView)
            gridAdapter.notifyDataSetChanged();
        else
            listAdapter.notifyDataSetChanged();
        if (item.isSelected()) {
            selectedPaths.add(item.getPath().toString());
        } else {
            selectedPaths.remove(item.getPath().toString().trim());
        }
        updateSelection(new File(item.getPath()), item.isSelected());
    }


    final void openFile(String path, String mimeType, final int fileType) {
        File f = new File(path);


        if (mimeType == null) {
            mimeType = "*/*";
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri myuri = Uri.fromFile(f);
            intent.setDataAndType(myuri, mimeType);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Oops! No Applications found to open this", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_switchview:
                // toggleView returns the new state, and the button's selected look mirrors it.
                switchViewButton.setSelected(FileUtils.toggleView(viewSwitcher));
                break;
        }
    }

    @Override
    public void onSelectionCleared() {
        endMultiSelect();
    }

    /**
     * Leaves multi-select by showing the switch button again, restoring clickListener and clearing
     * every item's flag. Only the adapter in use has its multiSelect turned off.
     */
    private void endMultiSelect() {
        switchViewButton.setVisibility(View.VISIBLE);
        if (FileUtils.useGridView) {
            gridAdapter.multiSelect = false;
            gridAdapter.notifyDataSetChanged();
            gridView.setOnItemClickListener(clickListener);
            for (int i = 0; i < gridAdapter.getCount(); i++)
                gridAdapter.getItemAt(i).setSelected(false);
        } else {
            listAdapter.multiSelect = false;
            listAdapter.notifyDataSetChanged();
            listView.setOnItemClickListener(clickListener);
            for (int i = 0; i < listAdapter.getCount(); i++)
                listAdapter.getItemAt(i).setSelected(false);
        }
    }

    /**
     * Sets the flag on every item in the shared list, then redraws only the active adapter.
     */
    @Override
    public void setAllSelected(boolean select) {
        for (FileItem item : MediaSelection.getInstance().getSelectedItems()) {
            item.setSelected(select);
        }
        if (FileUtils.useGridView)
            gridAdapter.notifyDataSetChanged();
        else
            listAdapter.notifyDataSetChanged();
    }

    /**
     * Only the in-memory entry is renamed here, and no file on disk is touched by renameFile.
     */
    @Override
    public void onFileRenamed(int position, String newName) {
        endMultiSelect();
        renameFile(position, newName);
    }

    /**
     * Replaced files are dropped from the list the same way as deleted ones.
     */
    @Override
    public void onSelectedFilesReplaced(HashSet<File> set) {
        endMultiSelect();
        deleteFiles(set);
    }

    /**
     * On the Downloads page the affected entries are removed locally. Every other page refetches
     * its whole media type and replaces the shared list.
     */
    @Override
    public void onSelectedFilesChanged(Set<File> selection) {

        endMultiSelect();

        if (pageType.equals("Downloads")) {
            deleteFiles(selection);
        } else {
            // media type code passed to MediaFetchTask
            int fileType = 0;
            if (pageType.equals("Music"))
                fileType = 2;
            else if (pageType.equals("Apps"))
                fileType = 4;
            else if (pageType.equals("Compressed"))
                fileType = 10;
            else if (pageType.equals("PDF"))
                fileType = 8;

            MediaFetchTask mediaFetchTask = new MediaFetchTask(this, new FetchListener() {
                @Override
                public void onFetchResult(int opCode, List<FileItem> result, String totalCount, final List<FileItem> extras) {
                    System.out.println("<<<checking DataActivity.onFileMoved.onUpdate() " + result);
                    // A null result leaves the current list and adapters as they were.
                    if (result != null) {

                        MediaSelection.getInstance().setSelectedItems(result);
                        loadFileList();
                        // Both adapters are refreshed here, while onFilesSelected refreshes only
                        // the active one.
                        gridAdapter.setItems(result);
                        listAdapter.setItems(result);
                    }
                }
            });
            mediaFetchTask.execute(fileType);
        }

    }

    @Override
    public void onFilesSelected(Set<File> selection) {
        endMultiSelect();
        // On the Downloads page nothing is refetched, and only multi-select ends.
        if (!pageType.equals("Downloads")) {
            // media type code passed to MediaFetchTask
            int fileType = 0;
            if (pageType.equals("Music"))
                fileType = 2;
            else if (pageType.equals("Apps"))
                fileType = 4;
            else if (pageType.equals("Compressed"))
                fileType = 10;
            else if (pageType.equals("PDF"))
                fileType = 8;

            MediaFetchTask mediaFetchTask = new MediaFetchTask(this, new FetchListener() {
                @Override
                public void onFetchResult(int opCode, List<FileItem> result, String totalCount, final List<FileItem> extras) {
                    System.out.println("<<<checking DataActivity.onFileCopied.onUpdate() " + result);
                    if (result != null) {
                        MediaSelection.getInstance().setSelectedItems(result);
                        loadFileList();
                        if (FileUtils.useGridView)
                            gridAdapter.setItems(result);
                        else
                            listAdapter.setItems(result);

                    }
                }
            });
            mediaFetchTask.execute(fileType);
        }
    }

    /**
     * Keeps the directory prefix up to and including the last '/', then builds a new path from
     * newName and stores it on the list entry. After that it reloads both adapters from the shared
     * list.
     */
    public void renameFile(int position, String newName) {

        String sourcePath = MediaSelection.getInstance().getSelectedItems().get(position).getPath();

        String path = sourcePath.substring(0,
                sourcePath.lastIndexOf("/") + 1);
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String newPath = path + newName + "." + ext;
        MediaSelection.getInstance().getSelectedItems().get(position).setPath(newPath.substring(0, newPath.length() - 1));
        loadFileList();

        gridAdapter.setItems(MediaSelection.getInstance().getSelectedItems());
        listAdapter.setItems(MediaSelection.getInstance().getSelectedItems());

    }

    /**
     * For each File, the first list entry with an equal File is removed, and files with no entry
     * are ignored. The break is needed because removing during the inner for-each would otherwise
     * throw ConcurrentModificationException on its next step.
     */
    private void deleteFiles(Set<File> files) {
        System.out.println("<<<checking BucketImageFragment.deleteView()0 " + files.size());
        for (File file : files) {
            System.out.println("<<<checking BucketImageFragment.deleteView()1 " + file.getAbsolutePath());
            for (FileItem item :  MediaSelection.getInstance().getSelectedItems()) {
                System.out.println("<<<checking BucketImageFragment.deleteView() " + file + " " + new File(item.getPath()));
                System.out.println("<<<checking BucketImageFragment.deleteView() " + new File(item.getPath()).getAbsolutePath());
                if (file.equals(new File(item.getPath()))) {
                    System.out.println("<<<checking BucketImageFragment.deleteView() " + item);
                    MediaSelection.getInstance().getSelectedItems().remove(item);
                    break;
                }
            }
            System.out.println("<<<checking BucketImageFragment.deleteView()2 ");
        }
        // Both adapters are reset from the shared list after all removals.
        loadFileList();
        gridAdapter.setItems(MediaSelection.getInstance().getSelectedItems());
        listAdapter.setItems(MediaSelection.getInstance().getSelectedItems());
    }


    @Override
    public void onFileExtracted(final File file) {
        endMultiSelect();
        // The dialog appears only for a folder that lists at least one entry. For a null or empty
        // result, only multi-select ends.
        if (file != null && file.listFiles() != null && file.listFiles().length > 0) {
            new AlertDialog.Builder(this).setTitle("File extracted").setMessage("File extracted to " + file.getAbsolutePath()).setPositiveButton("Open", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(DataActivity.this, FolderActivity.class);
                    intent.putExtra("directory", file.getAbsolutePath());
                    startActivity(intent);
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
        }

    }

    /**
     * The banner stays hidden unless FileUtils.shouldShowAds allows it. The AdLoader is created in
     * either case so showAds can use it later.
     */
    private void initAds() {
        adsHandler = new AdLoader();
        adsBanner = (LinearLayout) findViewById(R.id.adsbanner);
        // The banner stays hidden unless FileUtils.shouldShowAds allows it.
        if (FileUtils.shouldShowAds(this)) {
            adsBanner.setVisibility(View.VISIBLE);
            adsBanner.addView(adsHandler.getBannerView(this));
        }
    }

    /**
     * Called on item opens and view switches. The null check covers a call before initAds has run.
     */
    final void showAds() {
        if (FileUtils.shouldShowAds(this) && adsHandler != null)
            adsHandler.showFullAd(this, false);
    }
}
