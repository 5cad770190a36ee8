/*
 * Shows images in a ViewPager fed by MediaViewerAdapter, opening at the index passed as the
 * selectedindex extra. The share, delete and set-image buttons and the options menu each act on
 * the pager's current page through the adapter. While pages scroll, the title counts the position
 * against the number of selected albums in MediaSelection. Pressing back returns the current page
 * as the leftpos extra with RESULT_OK.
 */
package com.application.filemanager.custom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.application.filemanager.custom.appbackup.FixedDurationScroller;
import com.application.filemanager.folders.AppActionBar;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class ZoomCollageActivity extends AppActionBar implements View.OnClickListener {

    private ViewPager pager;
    private LinearLayout setImageButton, deleteButton, shareButton;
    private MediaViewerAdapter adapter;
    /**
     * Denominator of the page title, read in onCreate from the size of MediaSelection's selected
     * albums.
     */
    int imageCount;

    /**
     * Every menu action uses the page shown now; home closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_shareimage:
                adapter.shareItem(pager.getCurrentItem());
                break;
            case R.id.menu_setimage:
                adapter.setImage(pager.getCurrentItem());
                break;
            case R.id.menu_openwith:
                adapter.openWith(pager.getCurrentItem());
                break;
            case R.id.menu_imageedit:
                adapter.editImage(pager.getCurrentItem());
                break;
            case R.id.menu_details:
                adapter.showDetails(pager.getCurrentItem());
                break;
            default:
                break;
        }
        // super runs for every item, including those handled above, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.imageviewer, menu);
        return true;
            }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_zoom);
        // MediaSelection must hold a selected album list before launch; a null list fails here.
        imageCount = MediaSelection.getInstance().getSelectedAlbums().size();
        setupActionBar("");

        // Page 0 when the extra is missing.
        final int selectedIndex = getIntent().getIntExtra("selectedindex", 0);

        pager = (ViewPager) findViewById(R.id.pager);
        setImageButton =  (LinearLayout) findViewById(R.id.set_image);
        deleteButton =  (LinearLayout) findViewById(R.id.delete);
        shareButton =  (LinearLayout) findViewById(R.id.share);
        setImageButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        adapter = new MediaViewerAdapter(this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(selectedIndex);
        // Reflection swaps the pager's private scroller for a FixedDurationScroller with a
        // decelerating curve; a missing field, a wrong target or refused access is caught and
        // ignored, so the activity still opens.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(pager.getContext(),
                    new DecelerateInterpolator());
            mScroller.set(pager, scroller);
            Field ff;
            ff = ViewPager.class.getDeclaredField("fa");
            ff.setAccessible(true);
            ff.setInt(this, 20);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
        // The title is the position plus one over imageCount. For example, 0 with 5 images
        // gives "1/5".
        pager.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ZoomCollageActivity.this.setTitle(String.valueOf(position+1)+ "/"+ String.valueOf(imageCount));
            }

            @Override
            public void onPageScrollStateChanged(int pageIndex) {

            }

            @Override
            public void onPageSelected(int pageIndex) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        // All three buttons act on the current page; delete also receives the pager.
        int position = pager.getCurrentItem();
        if (view ==shareButton)
            adapter.shareItem(position);
        else if(view==deleteButton)
            adapter.deleteItem(pager,position);
        else if(view == setImageButton)
            adapter.setImage(position);
    }


    /**
     * The AppActionBar callbacks from here on have no effect in this viewer.
     */
    @Override
    public void setAllSelected(boolean allSelected) {

    }


    @Override
    public void onSelectedFilesReplaced(HashSet<File> files) {
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("leftpos", pager.getCurrentItem());
        // setResult must come before super, which finishes the activity by default, or the caller
        // would not receive the position.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }


    @Override
    public void onSelectedFilesChanged(Set<File> fileInfos) {
    }


    @Override
    public void onFileExtracted(File extractedDir) {
    }


    @Override
    public void onFileRenamed(int position, String newName) {
    }


    @Override
    public void onSelectionCleared() {
    }


	@Override
	public void onFilesSelected(Set<File> selectedSet) {
		
	}
}
