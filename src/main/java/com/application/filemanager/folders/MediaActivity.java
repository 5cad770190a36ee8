/*
 * Browses device images, videos or a fixed "WhatsApp Images" list, chosen by the intent's "type"
 * extra, and shows one fragment at a time in the media container. Bucket fragments list folders,
 * and picking a folder swaps in a per-folder fragment. Back rebuilds the way up by hand. Fragments
 * report selection counts into selectedCount, which decides whether back clears a selection or
 * navigates. File operations from AppActionBar call back into the rename and selected-files
 * methods, which take the current fragment out of selection mode and patch its list and allFiles.
 */
package com.application.filemanager.folders;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.fileops.FileUtils;
import com.application.filemanager.custom.mediachooser.BucketImageFragment;
import com.application.filemanager.custom.mediachooser.BucketItem;
import com.application.filemanager.custom.mediachooser.BucketSelectionListener;
import com.application.filemanager.custom.mediachooser.FileLimits;
import com.application.filemanager.custom.mediachooser.ImageBucketListener;
import com.application.filemanager.custom.mediachooser.MediaChooserFragment;
import com.application.filemanager.custom.mediachooser.ImageFragment;
import com.application.filemanager.custom.mediachooser.MediaItem;
import com.application.filemanager.custom.mediachooser.OnImageSelectedListener;
import com.application.filemanager.custom.mediachooser.SelectionListener;
import com.application.filemanager.custom.mediachooser.VideoBucketFragment;

import app.pnd.adshandler.AdLoader;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class MediaActivity extends AppActionBar
        implements  View.OnClickListener,
        SelectionListener, ImageBucketListener, BucketSelectionListener, OnImageSelectedListener {

    /**
     * Created only when there is data; onClick compares the clicked view against it.
     */
    public ImageButton switchViewButton;
    private TextView noDataView ;
    /**
     * Taken from the "no_data" extra. When true, no fragment is created and back always goes to
     * the superclass.
     */
    private boolean noData;
    private LinearLayout mediaContainer;
    /**
     * Holds the last fragment built for a switch; switchFragment also records it in
     * currentFragment.
     */
    private Fragment pendingFragment;
    /**
     * Every menu, selection and file callback dispatches on this field's concrete type. It stays
     * null when noData is set.
     */
    private Fragment currentFragment;
    private String pageType;
    /**
     * True only for the "whatsapp" type, which has no bucket level above it, so back leaves the
     * activity.
     */
    private boolean whatsAppMode;
    /**
     * Latest selection count reported by a fragment. Nonzero means a selection is active, and back
     * then ends it instead of navigating.
     */
    private int selectedCount;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("<<<checking -- MediaActivity.onActivityResult() " + data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediaactivity);

        // pageType is both the action bar label and the title restored when back returns to a
        // bucket list.
        pageType = getIntent().getStringExtra("page_type");
        setupActionBar(pageType);
        setItemLabel(pageType);
        noData = getIntent().getBooleanExtra("no_data",false);
        mediaContainer = (LinearLayout) findViewById(R.id.ll_media);
        noDataView = (TextView) findViewById(R.id.nodatatextview);
        if(!noData) {
            noDataView.setVisibility(View.GONE);
            switchViewButton = (ImageButton) findViewById(R.id.btn_switchview);
            switchViewButton.setOnClickListener(this);
            if(getIntent()!= null) {
                // Expects a "type" extra of image, video or whatsapp, compared ignoring case,
                // whenever no_data is false.
                if (getIntent().getStringExtra("type").equalsIgnoreCase("image")) {
                    pendingFragment = new BucketImageFragment();
                } else if (getIntent().getStringExtra("type").equalsIgnoreCase("video")) {
                    pendingFragment = new VideoBucketFragment();
                }
                else if(getIntent().getStringExtra("type").equalsIgnoreCase("whatsapp")) {
                    whatsAppMode = true;
                    // The whatsapp type opens the image list directly instead of a bucket list.
                    pendingFragment = new ImageFragment("WhatsApp Images",true);
                }

            }

            switchFragment(pendingFragment);
        }
        else mediaContainer.setVisibility(View.GONE);
        // The banner is set up in both branches, so it also appears on the empty screen.
        initAdsBanner();
    }

    /**
     * The selection is keyed on the item's own file and added or removed according to its selected
     * flag.
     */
    public void onMediaItemSelected(MediaItem mediaItem) {
        updateSelection( new File(mediaItem.path), mediaItem.selected);
    }

    /**
     * A bucket item's path points inside the folder, so its parent is the folder being selected;
     * for example /x/Camera/a.jpg selects /x/Camera.
     */
    public void onFileItemSelected(BucketItem bucketItem) {
        updateSelection(new File(bucketItem.path).getParentFile(),bucketItem.selected);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.newmenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The change-view icon is swapped only when FileUtils.useGridView is false; otherwise the
        // icon from the menu resource stays.
        if(!FileUtils.useGridView){
            menu.findItem(R.id.menu_changeView).setIcon(R.drawable.asus_ic_grid_view_click);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId() ) {

            // Up always closes the activity and skips the folder-to-bucket step that back
            // performs.
            case android.R.id.home: {
                finish(); // close this activity
                break;
            }
            case R.id.menu_changeView: {
                // The full-screen ad is requested on every press, before the view toggles.
                showAd();
                // Each fragment type has its own changeView. A null fragment or one of any other
                // type is left as it is.
                if(currentFragment instanceof ImageFragment) {
                    ((ImageFragment) currentFragment).changeView(item);
                }
                else if(currentFragment instanceof MediaChooserFragment) {
                    ((MediaChooserFragment) currentFragment).changeView(item);
                }
                else if(currentFragment instanceof  BucketImageFragment) {
                    ((BucketImageFragment)currentFragment).changeView(item);
                }
                else if(currentFragment instanceof  VideoBucketFragment) {
                    ((VideoBucketFragment)currentFragment).changeView(item);
                }
                break;
            }
        }

        // Handled items still reach the superclass as well.
        return super.onOptionsItemSelected(item);
    }

    /**
     * With a selection active, back only ends it. Otherwise an image or video folder returns to
     * its bucket list and restores the page title, while a bucket list, the WhatsApp view or the
     * no-data screen leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if(!noData) {
            if (selectedCount == 0) {
                if(!whatsAppMode) {
                    if (currentFragment instanceof ImageFragment) {
                        pendingFragment = new BucketImageFragment();
                        switchFragment(pendingFragment);
                        setTitle(pageType);
                    } else if (currentFragment instanceof MediaChooserFragment) {
                        pendingFragment = new VideoBucketFragment();
                        switchFragment(pendingFragment);
                        setTitle(pageType);
                    } else if (currentFragment instanceof BucketImageFragment || currentFragment instanceof VideoBucketFragment) {
                        super.onBackPressed();
                    }
                }
                else {
                    super.onBackPressed();
                }
            } else {
                // Ends the action mode, which takes the fragment out of selection mode through
                // onSelectionCleared; the screen stays the same.
                finishActionMode(false);
                // Zeroing the count directly lets the next back navigate even before any fragment
                // reports a new count.
                selectedCount = 0;
            }
        }
        else {
            super.onBackPressed();
        }
    }


    /**
     * replace drops the previous fragment without a back stack, which is why onBackPressed builds
     * new bucket fragments itself. currentFragment is set before commit, which runs
     * asynchronously, so dispatch reaches the new fragment immediately.
     */
    private void switchFragment(Fragment fragment) {
        this.currentFragment = fragment;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(mediaContainer.getId(), fragment)
                .commit();
    }

    /**
     * The folder name becomes the title, and onBackPressed later restores pageType.
     */
    @Override
    public void onBucketSelected(String name) {
        setTitle(name);
        switchFragment(new ImageFragment(name,false));
    }

    /**
     * Same as the image case, but it opens a MediaChooserFragment for the video folder.
     */
    @Override
    public void onVideoBucketSelected(String name) {
        setTitle(name);
        switchFragment(new MediaChooserFragment(name));
    }

    /**
     * Each of the four count callbacks overwrites selectedCount with the latest count from the
     * fragment on screen; the printed lines have no effect on behaviour.
     */
    @Override
    public void onVideoSelected(int count) {
        selectedCount = count;
        System.out.println("<<<checking MediaActivity.onVideoSelected() " + count);
    }

    @Override
    public void onImageSelected(int count) {
         selectedCount = count;
        System.out.println("<<<checking MediaActivity.onImageSelected() " + count);
    }


    @Override
    public void onSelectedCountChanged(int count) {
        selectedCount = count;
        System.out.println("<<<checking MediaActivity.onVideoBucketSelect() " + count);
    }

    @Override
    public void onImageBucketSelected(int count) {
        selectedCount = count;
        System.out.println("<<<checking MediaActivity.onImageBucketSelect() " + count);
    }

     @Override
    public void onClick(View view) {
        if(view == switchViewButton) {

        }
        }

    /**
     * Reached when action mode ends, so the fragment leaves selection mode however the mode was
     * closed.
     */
    @Override
    public void onSelectionCleared() {

        handleBackInFragment();
    }

    /**
     * Calls the fragment's own onBackPressed, not the activity's, so only the fragment's selection
     * state unwinds. It then resets both the local count and the static FileLimits.selectedCount.
     */
    private void handleBackInFragment() {
        if (currentFragment instanceof ImageFragment) {
            ((ImageFragment) currentFragment).onBackPressed();
        } else if (currentFragment instanceof MediaChooserFragment) {
            ((MediaChooserFragment) currentFragment).onBackPressed();
        } else if (currentFragment instanceof BucketImageFragment) {
            ((BucketImageFragment) currentFragment).onBackPressed();
        } else if (currentFragment instanceof VideoBucketFragment) {
            ((VideoBucketFragment) currentFragment).onBackPressed();
        }

        selectedCount = 0;
        FileLimits.selectedCount = 0;
    }

    /**
     * Video buckets use setAllSelected while the other types use selectAll. With no matching
     * fragment the request is dropped.
     */
    @Override
    public void setAllSelected(boolean select) {
        if(currentFragment instanceof ImageFragment) {
            ((ImageFragment) currentFragment).selectAll(select);
        }
        else if(currentFragment instanceof MediaChooserFragment) {
            ((MediaChooserFragment) currentFragment).selectAll(select);
        }
        else if(currentFragment instanceof  BucketImageFragment) {
            ((BucketImageFragment) currentFragment).selectAll(select);
        }
        else if(currentFragment instanceof  VideoBucketFragment) {
            ((VideoBucketFragment)currentFragment).setAllSelected(select);
        }
    }

    /**
     * Leaves selection mode first, then renames the entry at position in the visible list, or the
     * bucket for bucket lists, and mirrors the change in allFiles.
     */
    @Override
    public void onFileRenamed(int position, String newFileName) {
        System.out.println("<<<checking MediaActivity.onFileRename() " +position + " "+ newFileName);
        handleBackInFragment();
        if(currentFragment instanceof ImageFragment) {
            ((ImageFragment) currentFragment).renameItem(position, newFileName);
        }
        else if(currentFragment instanceof MediaChooserFragment) {
            ((MediaChooserFragment) currentFragment).renameItem(position, newFileName);
        }
        else if(currentFragment instanceof  BucketImageFragment) {
            ((BucketImageFragment) currentFragment).setBucketName(position, newFileName);
        }
        else if(currentFragment instanceof  VideoBucketFragment) {
            ((VideoBucketFragment)currentFragment).setBucketName(position,newFileName);
        }
        // Keeps the old parent folder: position 2 holding /x/a.jpg renamed to b.jpg becomes
        // /x/b.jpg. position must be a valid index into allFiles.
        allFiles.set(position, new File(allFiles.get(position).getParentFile(), newFileName));
    }

    /**
     * Uses the same per-fragment removal as onSelectedFilesChanged but leaves allFiles as it is.
     */
    @Override
    public void onSelectedFilesReplaced(HashSet<File> filesToBeRemoved) {
        System.out.println("<<<checking MediaActivity.onFileDelete() ");
        handleBackInFragment();
        if(currentFragment instanceof ImageFragment) {
            ((ImageFragment) currentFragment).removeDeletedFiles(filesToBeRemoved);
        }
        else if(currentFragment instanceof MediaChooserFragment) {
            ((MediaChooserFragment) currentFragment).onFilesDeleted(filesToBeRemoved);
        }
        else if(currentFragment instanceof  BucketImageFragment) {
            ((BucketImageFragment) currentFragment).removeDeletedFiles(filesToBeRemoved);
        }
        else if(currentFragment instanceof  VideoBucketFragment) {
            ((VideoBucketFragment)currentFragment).removeDeletedFolders(filesToBeRemoved);
        }
    }

    /**
     * DeleteCompleteListener calls this after a delete. It removes the given files from the
     * current fragment's list and from allFiles.
     */
    @Override
    public void onSelectedFilesChanged(Set<File> filesToBeRemoved) {
        System.out.println("<<<checking MediaActivity.onFileMoved() ");
        handleBackInFragment();
        if(currentFragment instanceof ImageFragment) {
            ((ImageFragment) currentFragment).removeDeletedFiles(filesToBeRemoved);
        }
        else if(currentFragment instanceof MediaChooserFragment) {
            ((MediaChooserFragment) currentFragment).onFilesDeleted(filesToBeRemoved);
        }
        else if(currentFragment instanceof  BucketImageFragment) {
            ((BucketImageFragment) currentFragment).removeDeletedFiles(filesToBeRemoved);
        }
        else if(currentFragment instanceof  VideoBucketFragment) {
            ((VideoBucketFragment)currentFragment).removeDeletedFolders(filesToBeRemoved);
        }
        // removeAll matches by File.equals, which compares path strings, so allFiles entries must
        // use the same path form as the set.
        allFiles.removeAll(filesToBeRemoved);
    }

    @Override
    public void onFilesSelected(Set<File> mFile) {

    }

    @Override
    public void onFileExtracted(File newFile) {

    }
    ////////////////////////////////////////// ADS /////////////////////////////////////////////
    private AdLoader adsHandler;
    private LinearLayout adsBannerLayout;

    /**
     * The AdLoader is created whether or not ads are allowed. The banner view is added and shown
     * only when FileUtils.shouldShowAds allows it.
     */
    private void initAdsBanner(){
        adsHandler = new AdLoader();
        adsBannerLayout = (LinearLayout) findViewById(R.id.adsbanner);
        if(FileUtils.shouldShowAds(this)){
            adsBannerLayout.setVisibility(View.VISIBLE);
            adsBannerLayout.addView(adsHandler.getBannerView(this));
        }
    }

    /**
     * The null check covers calls made before onCreate has reached initAdsBanner.
     */
    private void showAd(){
        if(FileUtils.shouldShowAds(this)){
            if(adsHandler != null) {
                adsHandler.showFullAd(this, false);
            }
        }
    }
}
