/*
 * Runs the file manager's home screen, which shows the storage cards and the media, document, app,
 * archive and download category tiles. onCreate builds the toolbar and drawer, makes this activity
 * the click listener for every tile, and starts one MediaFetchTask per opcode. Each task reports
 * back through onFetchResult, which fills that category's list and writes its count into the tile.
 * For the storage opcodes it sets the labels, shows or hides the external card, and starts threads
 * that step the progress counters through ProgressHandler. Tapping a tile opens another screen,
 * handing over lists through the MediaSelection singleton.
 */
package com.application.filemanager.folders;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.filemanager.ExplorerSettings;
import com.application.filemanager.custom.FileItem;
import com.application.filemanager.custom.FileSearcher;
import com.application.filemanager.custom.MediaSelection;
import com.application.filemanager.custom.SearchResultsProvider;
import com.application.filemanager.custom.systembackup.BackupPreferences;
import com.application.fileops.FileUtils;
import com.hmango.AndroidSystemszss;
import com.hmango.HmangoHelper;

import app.actions.AppMenuActions;
import app.pnd.adshandler.AdLoader;
import app.pnd.adshandler.AdsRateHandler;

import file.filemanagerpro.filemanagefree2018.FileManagerApplication;
import file.filemanagerpro.filemanagefree2018.NavigationDrawerCallbacks;
import file.filemanagerpro.filemanagefree2018.NavigationDrawerFragment;
import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Passed as the FetchListener to every MediaFetchTask, so all fetched results come back into
 * onFetchResult.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        NavigationDrawerCallbacks, FetchListener {


    public static final int sdkVersion = android.os.Build.VERSION.SDK_INT;
    public static boolean overflowEnabled = false;
    /**
     * Set in every onCreate from the storage location held in BackupPreferences.
     */
    public static File backupDirectory;
    public static final Uri smsUri = Uri.parse("content://sms");
    /**
     * Written both by the checkbox and by the show and hide menu items; onPrepareOptionsMenu reads
     * it to decide which of the two items is visible.
     */
    public static boolean showHidden = false;
    static String externalStoragePath = Environment
            .getExternalStorageDirectory().getPath();
    static String internalStoragePath = Environment
            .getExternalStorageDirectory().getPath();
    /**
     * Index i stands for a unit of 1024 to the power i. formatSize walks this array from the
     * largest unit down.
     */
    private static final String[] sizeUnits = new String[] {"Bytes", "Kb", "Mb", "Gb","T","P","E"};
    private static String newFolderName = "20_New";
    public static String shareFolderName = "ShareAll_CP";
    String pendingPath;
    /**
     * Set from opcode 9's total. The WhatsApp tile checks this count, because no item list is kept
     * for that category.
     */
    int whatsappCount;
    String currentPath;
    String internalStorageInfo;
    String externalStorageInfo;
    /**
     * Filled by onFetchResult and handed on by onClick. Most of these lists are appended to, so
     * they only grow while the activity lives.
     */
    List<FileItem> imageItems = new ArrayList<>();
    List<FileItem> videoItems = new ArrayList<>();
    List<FileItem> musicItems = new ArrayList<>();
    List<FileItem> appItems = new ArrayList<>();
    List<FileItem> pdfItems = new ArrayList<>();
    List<FileItem> extraDocItems = new ArrayList<>();
    List<FileItem> compressedItems = new ArrayList<>();
    List<FileItem> documentItems = new ArrayList<>();
    List<FileItem> downloadItems = new ArrayList<>();
    String[] pdfExtensions = {"pdf"};
    String[] textExtensions = {"txt", "csv", "xml"};
    String[] archiveExtensions = {"zip", "rar"};
    String[] officeExtensions = {"doc", "docx", "ppt", "pptx", "xls"};
    TextView totalDocsText;
    TextView totalDownloadsText;
    TextView internalLabel;
    TextView externalLabel;
    /**
     * Stays null until an opcode 13 result brings a path. While it is null the external card is
     * hidden, and the external tile opens whatever this holds.
     */
    String externalDirectory = null;
    ProgressBar internalProgressBar;
    ProgressBar externalProgressBar;
    /**
     * Counters raised one step at a time by the animation threads and reset to zero by
     * refreshCounts. Opcode 0 messages go with the internal counter and opcode 1 messages with the
     * external one.
     */
    int internalProgress;
    int externalProgress;
    ProgressHandler progressHandler;
    private CheckBox showHiddenBox;
    LinearLayout storageLayout;
    private LinearLayout imagesLayout;
    private LinearLayout videosLayout;
    private LinearLayout musicLayout;
    private LinearLayout appsLayout;
    private LinearLayout pdfsLayout;
    private LinearLayout whatsappLayout;
    private LinearLayout compressLayout;
    private LinearLayout docsLayout;
    private LinearLayout downloadsLayout;
    private LinearLayout contentLayout;
    private ImageView internalIcon;
    private ImageView externalIcon;
    TextView totalImagesText;
    TextView totalVideosText;
    TextView totalMusicText;
    TextView totalAppsText;
    TextView totalPdfsText;
    TextView totalWhatsappText;
    TextView totalCompressText;
    LinearLayout externalLayout;
    private Toolbar mToolbar;
    private AdsRateHandler rateHandler;
    private AdLoader adLoader;
    private AppMenuActions menuActions;
    /**
     * Lets refreshCounts skip the refetch on the first onResume, which comes straight after
     * onCreate has already started opcode 102.
     */
    private boolean loadedOnce = false;
    RelativeLayout internalLayout;
    private NavigationDrawerFragment navigationDrawer;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both request codes are handled the same way, and only the first grant result is checked.
        // An interrupted request delivers no results.
        switch (requestCode) {
            case 3001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AndroidSystemszss.onPermissionGranted(this);
                }
                break;
            case 3002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AndroidSystemszss.onPermissionGranted(this);
                }
                break;
        }

    }

    /**
     * The hardware menu key opens the toolbar's overflow and consumes the event; every other key
     * goes to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mToolbar.showOverflowMenu();
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidSystemszss.init(MainActivity.this);

        HmangoHelper.start(MainActivity.this);
        // The backup folder is rebuilt on each create, so a location changed in the preferences
        // takes effect the next time this screen is created.
        backupDirectory = new File(BackupPreferences.getInstance(this)
                .getStorageLocation());

        // A launch that carries a "directory" extra is passed on to FolderActivity and this screen
        // is finished. finish only schedules the close, so the setup below still runs for this
        // instance.
        if (getIntent().getStringExtra("directory") != null) {
            Intent intent = new Intent(MainActivity.this, FolderActivity.class);
            intent.putExtra("directory", getIntent().getStringExtra("directory"));
            startActivity(intent);
            finish();
        }
        MediaSearchTask mediaTask = new MediaSearchTask(this);
        mediaTask.searchExternalStorage();


        FileUtils.useGridView = ((FileManagerApplication) getApplication()).getExplorerSettings().isSelectedView();

        FileUtils.useGridView = ExplorerSettings.load(this).isSelectedView();

        // The layout must be set before any findViewById below; otherwise every lookup returns
        // null.
        setContentView(R.layout.activity_main_topdrawer);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        navigationDrawer = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        navigationDrawer.setUp(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);

        internalLayout = (RelativeLayout) findViewById(R.id.rl_internal);
        externalLayout = (LinearLayout) findViewById(R.id.rl_external);
        storageLayout = (LinearLayout) findViewById(R.id.ll_storage);
        imagesLayout = (LinearLayout) findViewById(R.id.ll_images);
        videosLayout = (LinearLayout) findViewById(R.id.ll_videos);
        musicLayout = (LinearLayout) findViewById(R.id.ll_music);
        appsLayout = (LinearLayout) findViewById(R.id.ll_apps);
        pdfsLayout = (LinearLayout) findViewById(R.id.ll_pdfs);
        whatsappLayout = (LinearLayout) findViewById(R.id.ll_whatsapp);
        compressLayout = (LinearLayout) findViewById(R.id.ll_compress);
        docsLayout = (LinearLayout) findViewById(R.id.ll_docs);
        downloadsLayout = (LinearLayout) findViewById(R.id.ll_downloads);
        showHiddenBox = (CheckBox) findViewById(R.id.show_hidden);
        internalIcon = (ImageView) findViewById(R.id.img_l_storage);
        externalIcon = (ImageView) findViewById(R.id.img_l_sd);
        internalLabel = (TextView) findViewById(R.id.txt_internal);
        externalLabel = (TextView) findViewById(R.id.txt_external);
        totalImagesText = (TextView) findViewById(R.id.txt_totalimages);
        totalVideosText = (TextView) findViewById(R.id.txt_totalvideos);
        totalMusicText = (TextView) findViewById(R.id.txt_totalmusic);
        totalAppsText = (TextView) findViewById(R.id.txt_totalapps);
        totalDocsText = (TextView) findViewById(R.id.txt_totaldocs);
        totalCompressText = (TextView) findViewById(R.id.txt_totalcompress);
        totalPdfsText = (TextView) findViewById(R.id.txt_totalpdfs);
        totalWhatsappText = (TextView) findViewById(R.id.txt_totalwhatsapp);
        totalDownloadsText = (TextView) findViewById(R.id.txt_totaldownloads);

        internalProgressBar = (ProgressBar) findViewById(R.id.progress_internal);
        externalProgressBar = (ProgressBar) findViewById(R.id.progress_external);
        externalLayout.setOnClickListener(this);
        imagesLayout.setOnClickListener(this);
        videosLayout.setOnClickListener(this);
        internalLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        appsLayout.setOnClickListener(this);
        pdfsLayout.setOnClickListener(this);
        whatsappLayout.setOnClickListener(this);
        compressLayout.setOnClickListener(this);
        docsLayout.setOnClickListener(this);
        downloadsLayout.setOnClickListener(this);
        // Only the shared static flag changes here; nothing already on screen is reloaded.
        showHiddenBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                showHidden = isChecked;
            }
        });
        progressHandler = new ProgressHandler(this);
        // This is always true on a fresh create, because the field starts as null. The external
        // card therefore stays hidden until opcode 13 reveals it.
        if (externalDirectory == null)
            externalLayout.setVisibility(View.GONE);


        // one task per category; each result comes back through onFetchResult
        new MediaFetchTask(MainActivity.this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 102);
        // THREAD_POOL_EXECUTOR lets these tasks run at the same time, whereas plain execute, as
        // used in refreshCounts, would queue them one after another. Results can arrive in any
        // order.
        new MediaFetchTask(MainActivity.this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        new MediaFetchTask(MainActivity.this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
        new MediaFetchTask(MainActivity.this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
        new MediaFetchTask(MainActivity.this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 14);
        new MediaFetchTask(MainActivity.this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 7);
        new MediaFetchTask(MainActivity.this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 10);
        new MediaFetchTask(MainActivity.this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 8);
        new MediaFetchTask(MainActivity.this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 9);
        new MediaFetchTask(MainActivity.this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 11);
        new MediaFetchTask(MainActivity.this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 4);
        // The drawer may be restored open, for example after a configuration change, so it is
        // closed for the home view.
        if (navigationDrawer.isDrawerOpen()) {
            navigationDrawer.closeDrawer();

        }
        // The rate, menu and ad helpers are created only here, at the end of onCreate. The menu
        // handlers and onDrawerItemClicked use them, so they depend on this call having run.
        setupExtras();
    }

    private void setupExtras() {
        rateHandler = new AdsRateHandler();
        menuActions = new AppMenuActions();
        adLoader = new AdLoader();
    }

    public void loadItems() {

    }

    /**
     * Codes 1 and 2 clear and set the selected state of the internal bar and icon, and codes 3 and
     * 4 do the same for the external ones. Any other code leaves both unchanged.
     */
    final void updateStorageSelection(int operation) {
        switch (operation) {

            case 1:
                internalProgressBar.setSelected(false);
                internalIcon.setSelected(false);
                break;
            case 2:
                internalProgressBar.setSelected(true);
                internalIcon.setSelected(true);
                break;
            case 3:
                externalProgressBar.setSelected(false);
                externalIcon.setSelected(false);
                break;
            case 4:
                externalProgressBar.setSelected(true);
                externalIcon.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The hidden-file items only flip the static flag. Every selection still falls through to
        // the default handler.
        switch (item.getItemId()) {

            case R.id.menu_removeads:
                menuActions.removeAds(this);
                break;
            case R.id.menu_showhidden:
                showHidden = true;
                break;
            case R.id.menu_hidehidden:
                showHidden = false;
                break;
            case R.id.menu_share:
                menuActions.shareApp(this);
                break;
            case R.id.menu_rateus:
                rateHandler.rateApp(this, getResources().getDrawable(R.drawable.app_icon_main));
                break;
            case R.id.menu_moreapps:
                menuActions.showMoreApps(this);
                break;
            case R.id.menu_feedback:
                menuActions.sendFeedback(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Exactly one of the show and hide items is visible, which keeps the menu the opposite of
        // the current showHidden value.
        menu.findItem(R.id.menu_showhidden).setVisible(!showHidden);
        menu.findItem(R.id.menu_hidehidden).setVisible(showHidden);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The request flag is a one-shot: it is reset right after the drawer opens, so the drawer
        // opens once per request.
        if (FileUtils.openDrawerRequested) {
            navigationDrawer.openDrawer();
            FileUtils.openDrawerRequested = false;

        }

        // Runs on every resume, including the first one after onCreate.
        refreshCounts();

    }
    private void refreshCounts()

    {
        internalProgress = 0;
        externalProgress = 0;
        // Only opcode 102 is fetched again, and on the serial default executor; the category lists
        // and counts are not refetched here.
        if (loadedOnce)
            new MediaFetchTask(MainActivity.this, this).execute(102);
        loadedOnce = true;
    }

    /**
     * Searches storage for files with the given extension through FileSearcher, reads the hits
     * back from SearchResultsProvider and rebuilds appItems from them. It returns the constant 4,
     * the same opcode under which onFetchResult stores app items.
     */
    final int searchApps(String extension) {
        FileSearcher searcher = new FileSearcher(this);
        searcher.setContentUri(SearchResultsProvider.CONTENT_URI);

        // find apk files
        searcher.setExtension(extension);
        File path;
        // The search starts from the external storage path, or from the filesystem root when that
        // path is null.
        if (externalStoragePath != null)
            path = new File(externalStoragePath);
        else
            path = new File("/");
        // Clears the searcher's earlier results first, so the provider query below sees only this
        // search.
        searcher.clear();
        searcher.setRoot(path);
        searcher.searchFolder(path);

        final String[] projection = {"NAME", "PATH"};
        // "_id DESC" lists the most recently inserted hits first.
        Cursor c = getContentResolver().query(SearchResultsProvider.CONTENT_URI,
                projection, null, null, "_id DESC");
        // A new list replaces the old one, so any list already handed to MediaSelection keeps its
        // earlier contents.
        appItems = new ArrayList<>();
        while (c.moveToNext()) {
            FileItem item = new FileItem();
            item.setType(4);
            item.setName(c.getString(0));
            item.setPath(c.getString(1));
            item.setMimeType("application/vnd.android.package-archive");
            // Size and date come from the file itself. A path that no longer exists gives 0 for
            // both.
            item.setSize(new File(item.getPath()).length());
            item.setDateAdded(new File(item.getPath())
                    .lastModified());

            PackageInfo pi = getPackageManager().getPackageArchiveInfo(
                    c.getString(1), 0);
            // Null for a file that cannot be parsed as a package; it is listed without app info.
            if (pi != null) {
                // set the apk path on the application info
                pi.applicationInfo.sourceDir = item.getPath();
                pi.applicationInfo.publicSourceDir = item.getPath();
                item.setApplicationInfo(pi.applicationInfo);
            }
            appItems.add(item);
        }
        c.close();
        return 4;
    }

    /**
     * Raises internalProgress from its current value by maxProgress steps on a background thread.
     * It sleeps 20 ms before each opcode 0 message, so a value of 50 takes about one second.
     */
    final void animateInternalProgress(final int maxProgress) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int a = 1; a <= maxProgress; a++) {
                    internalProgress++;
                    try {
                        // The pause spaces out the handler messages so the bar visibly fills.
                        Thread.sleep(20);
                        progressHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();

    }

    /**
     * Works like the internal animation but uses externalProgress and opcode 1 messages. Both
     * loops run exactly maxProgress times.
     */
    final void animateExternalProgress(final int maxProgress) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int a = 0; a < maxProgress; a++) {
                    externalProgress++;
                    try {
                        Thread.sleep(20);
                        progressHandler.sendEmptyMessage(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Finds removable-volume mount points by running the "mount" command and scanning its text. If
     * the command fails, whatever output was read is still parsed, and no output gives an empty
     * set.
     */
    public static HashSet<String> getMountPoints() {
        HashSet<String> mountPoints = new HashSet<>();
        String output = "";
        try {
            // redirectErrorStream merges error output into the same stream, so one read loop
            // drains both.
            Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();

            // The output is read while the process runs, so a full pipe cannot block it.
            InputStream is  = process.getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                // The chunks are joined in reading order. A multi-byte character split across two
                // reads may not decode correctly.
                output = output + new String(buffer, 0, read);
            }
            is.close();
            process.waitFor();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Each line must name vold, one of the listed filesystem types and "rw", and must not
        // contain "asec", ignoring case.
        for (String line : output.split("\n"))
        {
            // Filter to only get external sd cards
            if (!line.toLowerCase(Locale.US).contains("asec")&&line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*"))
            {
                // From a line such as "/dev/block/vold/179:1 /mnt/sdcard1 vfat rw", the device
                // path is dropped because it contains "vold", and "/mnt/sdcard1" is kept.
                for(String part:line.split(" "))
                {
                    // The HashSet drops paths that appear on more than one line.
                    if(part.startsWith("/")&&!part.toLowerCase(Locale.US).contains("vold"))
                        mountPoints.add(part);
                }
            }
        }

       return mountPoints;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (navigationDrawer.isDrawerOpen())

        {
            navigationDrawer.closeDrawer();

        } else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Saves the grid or list choice into the application's settings and persists it before the
        // activity pauses, so the next onCreate reads it back.
        FileManagerApplication application = (FileManagerApplication) getApplication();
        application.getExplorerSettings().setSelectedView(FileUtils.useGridView);
        application.getExplorerSettings().save(getApplicationContext());
        super.onPause();
    }


    /**
     * Uses the same "directory" extra that onCreate forwards to FolderActivity.
     */
    public void openFolder(String path) {
        Intent intent = new Intent(MainActivity.this, FolderActivity.class);
        intent.putExtra("directory", path);
        startActivity(intent);
    }

    /**
     * The folder this screen shows, or null for the home screen, so every drawer entry opens.
     */
    public File getCurrentDirectory() {
        return currentPath == null ? null : new File(currentPath);
    }

    /**
     * Called by the drawer before it runs the tapped entry.
     */
    public void onDrawerItemClicked() {
        // FileUtils.shouldShowAds decides whether a full-screen ad is shown before the drawer runs
        // the tapped entry.
        if (FileUtils.shouldShowAds(this))
            adLoader.showFullAd(this, false);
    }

    @Override
    public void onClick(View v) {
        // Each category tile opens its screen whether or not it has data. An empty category adds
        // "no_data" set to true, so the target screen can show an empty state.
        Intent intent;
        if (v == imagesLayout) {
            loadItems();
            // Image and video tiles pass only a type string, while data screens get their list
            // through MediaSelection.
            if (imageItems != null && imageItems.size() > 0) {
                intent = new Intent(MainActivity.this, MediaActivity.class);
                intent.putExtra("type", "image");
                intent.putExtra("page_type", "Images");
                startActivity(intent);
            } else {
                intent = new Intent(MainActivity.this, MediaActivity.class);
                intent.putExtra("type", "image");
                intent.putExtra("page_type", "Images");
                intent.putExtra("no_data", true);
                startActivity(intent);
            }
        } else if (v == videosLayout) {
            loadItems();
            if (videoItems != null && videoItems.size() > 0) {
                intent = new Intent(MainActivity.this, MediaActivity.class);
                intent.putExtra("page_type", "Videos");
                intent.putExtra("type", "video");
                startActivity(intent);
            } else {
                intent = new Intent(MainActivity.this, MediaActivity.class);
                intent.putExtra("page_type", "Videos");
                intent.putExtra("type", "video");
                intent.putExtra("no_data", true);
                startActivity(intent);

            }

        } else if (v == downloadsLayout) {
            loadItems();
            if (downloadItems != null && downloadItems.size() > 0) {
                // The list is shared through the MediaSelection singleton rather than the intent,
                // so the list object itself is passed and not a copy.
                MediaSelection.getInstance().setSelectedItems(downloadItems);
                intent = new Intent(MainActivity.this, DataActivity.class);
                intent.putExtra("page_type", "Downloads");
                startActivity(intent);
            } else {
                intent = new Intent(MainActivity.this, DataActivity.class);
                intent.putExtra("page_type", "Downloads");
                intent.putExtra("no_data", true);
                startActivity(intent);
            }
        } else if (v == internalLayout) {
            // The internal card always opens the root of Environment's external storage directory.
            intent = new Intent(MainActivity.this, FolderActivity.class);
            intent.putExtra("directory", Environment
                    .getExternalStorageDirectory().getAbsolutePath());
            startActivity(intent);

        } else if (v == externalLayout) {
            intent = new Intent(MainActivity.this, FolderActivity.class);
            // Holds the path taken from the opcode 13 result. The card is only visible once that
            // path has been set.
            intent.putExtra("directory", externalDirectory);
            startActivity(intent);

        } else if (v == musicLayout) {
            loadItems();
            if (musicItems != null && musicItems.size() > 0) {
                MediaSelection.getInstance().setSelectedItems(musicItems);
                intent = new Intent(MainActivity.this, DataActivity.class);
                intent.putExtra("page_type", "Music");
                startActivity(intent);

            } else {
                intent = new Intent(MainActivity.this, DataActivity.class);
                intent.putExtra("page_type", "Music");
                intent.putExtra("no_data", true);
                startActivity(intent);

            }

        } else if (v == docsLayout) {
            loadItems();
            // The tile counts as having data if either document list has items. Both lists are
            // handed over, even when one of them is empty.
            if ((documentItems != null && documentItems.size() > 0) || (extraDocItems != null && extraDocItems.size() > 0)) {
                MediaSelection.getInstance().setSelectedItems(documentItems);
                MediaSelection.getInstance().setPendingItems(extraDocItems);
                intent = new Intent(MainActivity.this, DocumentsActivity.class);
                intent.putExtra("page_type", "Documents");
                startActivity(intent);

            } else {
                intent = new Intent(MainActivity.this, DocumentsActivity.class);
                intent.putExtra("page_type", "Documents");
                intent.putExtra("no_data", true);
                startActivity(intent);

            }

        } else if (v == appsLayout) {
            loadItems();
            if (appItems != null && appItems.size() > 0) {
                MediaSelection.getInstance().setSelectedItems(appItems);
                intent = new Intent(MainActivity.this, DataActivity.class);
                intent.putExtra("page_type", "Apps");
                startActivity(intent);

            } else {
                intent = new Intent(MainActivity.this, DataActivity.class);
                intent.putExtra("page_type", "Apps");
                intent.putExtra("no_data", true);
                startActivity(intent);

            }

        } else if (v == pdfsLayout) {
            loadItems();
            if (pdfItems != null && pdfItems.size() > 0) {
                MediaSelection.getInstance().setSelectedItems(pdfItems);
                intent = new Intent(MainActivity.this, DataActivity.class);
                intent.putExtra("page_type", "PDF");
                startActivity(intent);

            } else {
                intent = new Intent(MainActivity.this, DataActivity.class);
                intent.putExtra("page_type", "PDF");
                intent.putExtra("no_data", true);
                startActivity(intent);

            }

        } else if (v == whatsappLayout) {
            loadItems();
            // WhatsApp uses the count from opcode 9, since no list is kept for it.
            if (whatsappCount > 0) {
                intent = new Intent(MainActivity.this, MediaActivity.class);
                intent.putExtra("type", "whatsapp");
                intent.putExtra("page_type", "WhatsApp Images"); 
                startActivity(intent);
            }
            else
            {
                intent = new Intent(MainActivity.this, MediaActivity.class);
                intent.putExtra("type", "whatsapp");
                intent.putExtra("page_type", "WhatsApp Images");
                intent.putExtra("no_data", true);
                startActivity(intent);

            }

        } else if (v == compressLayout) {
            loadItems();
            if (compressedItems != null && compressedItems.size() > 0) {
                MediaSelection.getInstance().setSelectedItems(compressedItems);
                intent = new Intent(MainActivity.this, DataActivity.class);
                intent.putExtra("page_type", "Compressed");
                startActivity(intent);

            } else {
                intent = new Intent(MainActivity.this, DataActivity.class);
                intent.putExtra("page_type", "Compressed");
                intent.putExtra("no_data", true);
                startActivity(intent);

            }

        }
    }

    /**
     * Picks the largest unit whose power of 1024 is strictly below size and prints two decimals.
     * For 1536 it gives "1.50 Kb", and for exactly 1024 it gives "1024.00 Bytes".
     */
    public String formatSize(long size) {
        String formatted = null;

        for(int i=sizeUnits.length-1;i>=0;i--)
        {
            // i = 0 gives a limit of 1, so any size above one byte is formatted inside the loop.
            double limit = Math.pow(1024.0, i);
            if (size > limit) {

                double value = size / limit;

                formatted = String.format(Locale.getDefault(),"%3.2f %s", value, sizeUnits[i]);
                return formatted;

            }
        }


        // Only sizes of 1 or less reach this point, for example 0 gives "0". Such sizes are
        // printed without a unit.
        if (formatted == null) {
            formatted = Long.toString(size);
        }

        return formatted;
    }

    public File getInternalStorage() {
        return new File("internal");
    }

    @Override
    public void onFetchResult(int opCode, List<FileItem> items, String total, List<FileItem> extras) {

        // Opcodes not listed here are ignored. Every counted tile shows the total string in
        // brackets, for example "(12)".
        switch (opCode){
            case 1:
                // Appends to what is already held, so the list grows with every result for this
                // opcode.
                imageItems.addAll(items);
                totalImagesText.setText("(" + total + ")");
                break;
            case 2:
                // Music and the apps cases clear their lists first. The other cases append, so a
                // second result with the same opcode adds to what is already held.
                musicItems.clear();
                musicItems.addAll(items);
                totalMusicText.setText("(" + total + ")");
                break;
            case 3:
                videoItems.addAll(items);
                totalVideosText.setText("(" + total + ")");
                break;
            case 4:
                appItems.clear();
                appItems.addAll(items);
                totalAppsText.setText("(" + total + ")");
                break;
            case 7:
                documentItems.addAll(items);
                extraDocItems.addAll(extras);
                totalDocsText.setText("(" + total + ")");
                break;
            case 8:
                pdfItems.addAll(items);
                totalPdfsText.setText("(" + total + ")");
                break;
            case 9:
                // total must be a decimal integer string here; any other text makes
                // Integer.valueOf throw.
                whatsappCount = Integer.valueOf(total);
                totalWhatsappText.setText("(" + total + ")");
                break;
            case 10:
                compressedItems.addAll(items);
                totalCompressText.setText("(" + total + ")");
                break;
            case 11:
                downloadItems.addAll(items);
                totalDownloadsText.setText("(" + total + ")");
                break;
            case 12:
                // internal storage: "label#progress"
                String storageLabel = total.split("#")[0];
                // Splitting "Internal 12 GB#45" gives the label "Internal 12 GB" and an animation
                // of 45 steps.
                animateInternalProgress(Integer.valueOf(total.split("#")[1]));
                internalLabel.setText(storageLabel);
                break;
            case 13:
                // external storage: "path@label#progress", or null when there is none
                if (total != null)
                {
                    // For "/storage/sdcard1@SD 8 GB#30", the text before "@" becomes the directory
                    // opened by the external tile.
                    externalDirectory = total.split("@")[0];
                    externalLayout.setVisibility(View.VISIBLE);

                    // The text between "@" and "#" is the label, "SD 8 GB" in that example.
                    String label = total.split("@")[1].split("#")[0];

                    // The number after "#", 30 here, becomes the number of animation steps.
                    int progress = Integer.valueOf(total.split("#")[1]);
                    externalLabel.setText(label);
                    animateExternalProgress(progress);
                }
                else
                {
                    // With no external storage, the card is hidden and the storage area switches
                    // to a single-frame background.
                    externalLayout.setVisibility(View.GONE);
                    storageLayout.setBackgroundResource(R.drawable.single_frame);
                }
                break;
            case 14:
                // Opcodes 4 and 14 both fill appItems, and the one that arrives last replaces it.
                // This one acts only when it brought items, so an empty result keeps opcode 4's.
                if (items.size() > 0) {
                    appItems.clear();
                    appItems.addAll(items);
                    totalAppsText.setText("(" + total + ")");
                }
                break;
        }

    }
}
