/*
 * Shows the saved backups of one category, chosen by the "nameid" and "id" intent extras, and lets
 * the user start a new backup, pick rows to share or delete, or tap a row to prepare an import.
 * BackupListAdapter loads the files and reports their count through onProgress, which switches
 * between the list and the empty-state layout; deletes call onProgress again with the new count. A
 * long press enters selection mode, which swaps the list's click listener, inflates the menu and
 * keeps selectedCount in step with the adapter's checkedStates until back is pressed. A backup
 * runs in a BackupTask that hands the new file to onExported, which stores it and offers to share
 * it.
 */
package com.application.filemanager.custom.systembackup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.pnd.adshandler.AdLoader;

import com.application.fileops.FileUtils;
import com.application.filemanager.custom.appbackup.BackupUtils;
import com.application.filemanager.custom.systembackup.importers.ImportTask;
import com.application.filemanager.custom.systembackup.tasks.BackupActionListener;
import com.application.filemanager.custom.systembackup.tasks.BackupTask;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Screen listing the backup files of one category. The list count arrives through onProgress and a
 * finished backup arrives through onExported. The adapter casts its context to
 * ProgressCallback, so this activity must keep implementing it.
 */
public class AllBackupActivity extends AppCompatActivity implements
		View.OnClickListener, BackupActionListener, ProgressCallback {

	/** The name id. */
	private int nameId;
	/** The id. */
	int id;
	/** The files of the last backup. */
	List<File> backupFiles = new ArrayList<File>();
	/** The backup list. */
	private ListView backupList;
	/** The total txt. */
	private TextView  totalText;
	private AdLoader adsHelper;
	LinearLayout adsContainer;
	/**
	 * Progress dialog given to ImportTask when a row is tapped outside selection mode; it is
	 * created on the first tap and reused, and is separate from backupProgress, which backups use.
	 */
	ProgressDialog progressDialog;
	/**
	 * The no backup msg.
	 */
	private TextView noBackupMsg;
	/**
	 * The no backup layout.
	 */
	private LinearLayout  noBackupLayout;
	/**
	 * The backup layout.
	 */
	private RelativeLayout backupLayout;
	/** The share and delete buttons. */
	private ImageButton shareButton, deleteButton;
	/**
	 * The adapter.
	 */
	public BackupListAdapter adapter;
	/**
	 * The selected flag of this button holds the select-all state for the on-screen button, while
	 * the menu item keeps its own state in allSelected.
	 */
	private ImageButton selectAllButton;
	private Button takeBackupButton, firstBackupButton;
	/**
	 * The selectionmode.
	 */
	boolean selectionMode = false;
	/**
	 * The progressdialog.
	 */
	private ProgressDialog backupProgress;
	/**
	 * The positions of selected rows.
	 */
	private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
	/**
	 * The selectedcount.
	 */
	private int selectedCount;
	/**
	 * The activity instance.
	 */
	public static AllBackupActivity instance;
	/**
	 * The deletedialog.
	 */
	AlertDialog deleteDialog;
	/**
	 * The override dialog.
	 */
	AlertDialog overrideDialog;
	/**
	 * The backup complete dialog.
	 */
	AlertDialog completeDialog;
	/**
	 * Whether all rows are selected.
	 */
	private boolean allSelected = false;
	/**
	 * The selectiontextview.
	 */
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setupActionBar(intent.getStringExtra("title"));
		// Static reference to the newest instance; it is reassigned each time the screen is
		// created and cleared when that instance is destroyed.
		instance = this;
		// Both extras default to 0 when absent; nameId filters which files the adapter lists,
		// while id picks the category title and icon and is the backup type passed to BackupTask.
		nameId = getIntent().getIntExtra("nameid", 0);
		id = getIntent().getIntExtra("id", 0);
		setContentView(R.layout.allbackup);
		totalText = (TextView) findViewById(R.id.total_backups);
		noBackupMsg = (TextView) findViewById(R.id.no_backup_msg);
		noBackupLayout = (LinearLayout) findViewById(R.id.no_backup_layout);
		backupLayout = (RelativeLayout) findViewById(R.id.backup_layout);
		shareButton = (ImageButton) findViewById(R.id.btn_share);
		deleteButton = (ImageButton) findViewById(R.id.btn_delete);
		// The adapter constructor loads the files and calls onProgress at once, which uses
		// totalText, noBackupMsg, both layouts and the share and delete buttons, so all of them
		// must be looked up before this line or a NullPointerException follows.
		adapter = new BackupListAdapter(this, nameId, id);
		bindViews();
		// No rows are selected yet, so the header shows the plain category title.
		updateTitle(0);
		setupAds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		System.out.println("AllBackupActivity.onCreateOptionsMenu() ");
		// The menu exists only in selection mode; the invalidateOptionsMenu calls in the
		// long-click handler and in onBackPressed make the system build it again, adding or
		// dropping these items.
		if (selectionMode) {
			getMenuInflater().inflate(R.menu.newbackupsmenu, menu);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		System.out.println("AllBackupActivity.onPrepareOptionsMenu() ");
		if (selectionMode) {
			MenuItem menuItem = menu.findItem(R.id.backupmenu_delete);
			menuItem.setVisible(true);
			if (this.allSelected)
				menu.findItem(R.id.backupmenu_selectall).setIcon(
						R.drawable.ic_menu_check_w);
			else
				menu.findItem(R.id.backupmenu_selectall).setIcon(
						R.drawable.ic_menu_uncheck);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.backupmenu_delete:
			delete();
			break;
		case R.id.backupmenu_share:
			shareSelected();
			break;
		case R.id.backupmenu_selectall:
			// selectAll gets the new state before the field flips; invalidating then lets
			// onPrepareOptionsMenu swap the check icon to match.
			selectAll(!allSelected);
			allSelected = !allSelected;
			invalidateOptionsMenu();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	private void setupActionBar(String title) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setTitle(title);

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#16222E")));
	}

	/**
	 * Share files.
	 *
	 * @param allFiles
	 *            the all files
	 */
	@SuppressLint("NewApi")
	final void shareFiles(List<File> allFiles) {
		String name;
		if (allFiles.size() > 1)
			name = getString(BackupUtils.getBackupTitleRes(id));
		else
			name = "All";
		Intent email = new Intent();
		email.setAction(Intent.ACTION_SEND_MULTIPLE);
		email.setType("application");
		email.putExtra(Intent.EXTRA_SUBJECT, name + " Backup Files");
		email.setType("text/xml");
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (File file : allFiles) {
			// Each file is made readable by every user before its file: URI is added, so the
			// receiving app can open it by path.
			file.setReadable(true, false);
			uris.add(Uri.fromFile(file));
		}
		email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startActivity(Intent.createChooser(email, getString(R.string.share)));
	}
	/**
	 * Binds views to action listeners.
	 */
	private void bindViews() {
		backupList = (ListView) findViewById(R.id.backup_list);
		selectAllButton = (ImageButton) findViewById(R.id.btn_selectall);
		titleText = (TextView) findViewById(R.id.txt_backupname);
		takeBackupButton = (Button) findViewById(R.id.btn_backup);
		firstBackupButton = (Button) findViewById(R.id.btn_first_backup);
		backupList.setAdapter(adapter);
		takeBackupButton.setOnClickListener(this);
		// A list that already holds backups relabels the button for a further backup;
		// showCompleteDialog does the same when the complete dialog is first built.
		if(adapter.getCount() >= 1){
			takeBackupButton.setText("Take New Backup");
		}
		selectAllButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		firstBackupButton.setOnClickListener(this);
		backupList.setOnItemClickListener(normalClickListener);
		backupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press so no item click follows, and the pressed
				// row becomes the first selection.
				selectionMode = true;
				invalidateOptionsMenu();
				enterSelectionMode();
				selectRow(view, position);
				return true;
			}

		});
	}

	/**
	 * Select row.
	 * 
	 * @param view
	 *            the view
	 * @param position
	 *            the position
	 */
	final void selectRow(View view, int position) {
		System.out.println("<<<checking AllBackupActivity.selectRow()");
		// The row's check image decides the toggle: it flips checkedStates and moves selectedCount
		// by one. For example, with two rows selected, tapping a selected row hides its image,
		// stores false and shows the title with (1).
		RowHolder holder = (RowHolder) view.getTag();
		boolean selected = holder.selectionImage.getVisibility() != View.VISIBLE;
		adapter.checkedStates[position] = selected;
		if (selected)
			holder.selectionImage.setVisibility(View.VISIBLE);
		else
			holder.selectionImage.setVisibility(View.GONE);
		if (selected) {
			selectedCount++;
		} else
			selectedCount--;
		updateTitle(selectedCount);
	}

	final void startBackup(int backupId) {
		// The dialog is made once and reset by configureProgress to 0 of 100 with an empty message
		// before every backup.
		if (this.backupProgress == null) {
			this.backupProgress = new ProgressDialog(this);
		}
		this.configureProgress(this.backupProgress);
		this.executeTask(new BackupTask(adapter, this.backupProgress, this,
				backupId));
	}

	/**
	 * Configure progress.
	 * 
	 * @param dialog
	 *            the dialog
	 */
	private void configureProgress(ProgressDialog dialog) {
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgress(0);
		dialog.setMax(100);
		dialog.setMessage("");
	}

	/**
	 * Execute backup task.
	 * 
	 * @param backuptask
	 *            the backuptask
	 */
	@SuppressWarnings("unchecked")
	private void executeTask(BackupTask backuptask) {
		backuptask.execute(new Void[0]);
	}

	@Override
	public void onClick(View view) {
		if (view == takeBackupButton) {
			// With the override preference on, the backup waits for confirmation in
			// showOverrideDialog; firstBackupButton below starts at once without this check.
			if (BackupPreferences.getInstance(this).isOverrideBackup()) {
				showOverrideDialog();
			} else {
				startBackup(this.id);
			}
		} else if (view == shareButton) {
			shareSelected();
		} else if (view == selectAllButton) {
			// The button's own selected flag, not allSelected, decides the new state.
			selectAll(!selectAllButton.isSelected());
		} else if (view == deleteButton) {
			delete();
		} else if (view == firstBackupButton) {
			startBackup(this.id);
		}
	}

	private void delete() {
		// getSelectedFiles also rebuilds selectedPositions as a side effect.
		List<File> files = this.getSelectedFiles();
		if (files.size() > 0) {
			this.confirmDelete(files);
		} else {
			BackupUtils.showShortToast(this, getString(R.string.delete_steps));
		}
	}

	private void shareSelected() {
		if (this.getSelectedFiles().size() > 0) {
			this.shareFiles(this.getSelectedFiles());
		} else {
			BackupUtils.showShortToast(this, getString(R.string.share_steps));
		}
	}

	private void selectAll(boolean isSelected) {
		this.adapter.setAllChecked(isSelected);
		this.selectAllButton.setSelected(isSelected);
		if (isSelected) {
			// Selecting all sets the count to every row, so five files give a title ending in (5).
			this.selectedCount = this.adapter.getCount();
		} else {
			this.selectedCount = 0;
		}
		this.updateTitle(this.selectedCount);
	}

	/**
	 * On progress.
	 *
	 * @param progress
	 *            the progress
	 */
	@Override
	public void onProgress(int progress) {
		// progress is the number of listed backups, not a percentage: above zero the list and its
		// total are shown, at zero the empty layout with a message naming the category.
		if (progress > 0) {
			noBackupLayout.setVisibility(View.GONE);
			backupLayout.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			totalText.setText(Html.fromHtml(String.format(getResources()
					.getString(R.string.total_backups), String
					.valueOf(progress))));
		} else {
			noBackupLayout.setVisibility(View.VISIBLE);
			backupLayout.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			noBackupMsg.setText(Html.fromHtml(String.format(getResources()
					.getString(R.string.no_backup_found), getString(BackupUtils
					.getBackupTitleRes(id)))));
		}
	}

	@Override
	public void onBackPressed() {
		// Tests the adapter's flag rather than this activity's selectionMode; the first back press
		// leaves selection mode and only a later one closes the screen.
		if(this.adapter.selectionMode) {
			allSelected = false;
			this.selectionMode = false;
			invalidateOptionsMenu();
			this.exitSelectionMode();
		} else {
		super.onBackPressed();
		}
	};

	/**
	 * Update title.
	 * 
	 * @param count
	 *            the count
	 */
	private void updateTitle(int count) {
		// A count of 0 shows the category title, a space and the backup word; a count of 3 shows
		// the title with (3) appended and no space.
		if (count == 0)
			this.titleText.setText(getString(BackupUtils.getBackupTitleRes(id))
					+ " " + getString(R.string.backup));
		else
			this.titleText.setText(getString(BackupUtils.getBackupTitleRes(id))
					+ "(" + count + ")");
	}

	/**
	 * Listener to select rows instead of normal click handler.
	 */
	private AdapterView.OnItemClickListener selectClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long rowId) {
			selectRow(view, position);
		}
	};
	/**
	 * Listener to open details activity.
	 */
	private AdapterView.OnItemClickListener normalClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long rowId) {
			RowHolder holder = (RowHolder) view.getTag();
			// Created on the first tap and reset by configureProgress on every tap.
			if(progressDialog==null) {
				progressDialog = new ProgressDialog(AllBackupActivity.this);
			}
			configureProgress(progressDialog);
			// holder.entryCount holds the entry count that getView parsed from the file header, or
			// -1 when none was read.
			new ImportTask(progressDialog, adapter.backupFiles.get(position), holder.entryCount);
		}
	};

	/**
	 * Enter selection mode.
	 */
	final void enterSelectionMode() {
		adapter.setSelectionMode(true);
		this.selectAllButton.setVisibility(View.VISIBLE);
		this.deleteButton.setVisibility(View.VISIBLE);
		// Swapping the item click listener makes plain taps toggle rows instead of preparing an
		// import.
		this.backupList.setOnItemClickListener(this.selectClickListener);
	}

	/**
	 * Exit selection mode.
	 */
	final void exitSelectionMode() {
		// Clears the count, the button's selected flag and every checked state, then restores the
		// import listener; onBackPressed resets allSelected before calling this.
		this.selectedCount = 0;
		this.selectAllButton.setSelected(false);
		selectAllButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		adapter.setSelectionMode(false);
		adapter.setAllChecked(false);
		backupList.setOnItemClickListener(this.normalClickListener);
		updateTitle(0);
	}

	/** The is alive. */
	private boolean alive = true;

	/**
	 * Gets the selected files.
	 * 
	 * @return the selected files
	 */
	public List<File> getSelectedFiles() {
		// checkedStates is indexed in step with adapter.backupFiles, so index i marks backupFiles
		// entry i; selectedPositions is refilled from scratch on each call.
		this.selectedPositions.clear();
		List<File> files = new ArrayList<File>();
		for (int i = 0; i < this.adapter.getCount(); i++) {
			if (adapter.checkedStates[i]) {
				files.add(this.adapter.backupFiles.get(i));
				this.selectedPositions.add(i);
			}
		}
		return files;
	}

	/**
	 * Delete the given backup files after confirmation.
	 * @param backupFiles 
	 * 
	 */
	private void confirmDelete(final List<File> backupFiles) {
		// The dialog is built once and reused for later deletes.
		if (this.deleteDialog == null) {
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setIcon(R.drawable.ic_error);
			alert.setTitle(android.R.string.dialog_alert_title);
			// The builder's positive handler is empty; the real handler is attached to the button
			// after show so it uses this call's files and closes the dialog itself with dismiss.
			alert.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			// An empty message is set at build time so the dialog has a message area that the
			// setMessage call after show can fill.
			alert.setMessage("");
			this.deleteDialog = alert.create();
		}
		this.deleteDialog.show();
		// getButton returns the button only after show has built the dialog, so this must come
		// after show.
		this.deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Vector<File> removed = new Vector<File>();
						for (File file: backupFiles) {
							// A file that is already gone counts as removed; one whose delete
							// fails stays in the list.
							if(!file.exists() || file.delete())
								removed.add(file);
						}
						adapter.removeFiles(removed);
						exitSelectionMode();
						// Passing the new count refreshes the total, or shows the empty layout
						// when no file is left.
						onProgress(adapter.getCount());
						deleteDialog.dismiss();
					}
				});
		deleteDialog.setMessage(getString(R.string.delete_alert));
	}

	/**
	 * Asks before overriding the existing backup.
	 */
	private void showOverrideDialog() {
		if (this.overrideDialog == null) {
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setTitle(android.R.string.dialog_alert_title);
			alert.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.setNeutralButton(R.string.action_settings,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The neutral button, labelled with the settings string, calls
							// onOverrideCancel, which has an empty body, and then cancels the
							// dialog.
							onOverrideCancel();
							dialog.cancel();
						}
					});
			alert.setMessage("");
			this.overrideDialog = alert.create();
		}
		this.overrideDialog.show();
		// Same pattern as confirmDelete: the positive button's handler is replaced after show, so
		// it starts the backup and must dismiss the dialog itself.
		this.overrideDialog.getButton(DialogInterface.BUTTON_POSITIVE)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						 
							startBackup(id);
					 
						overrideDialog.dismiss();
					}
				});
		overrideDialog.setMessage(getString(R.string.override_message));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 this.alive = false;
		 // The static reference is cleared only while it still points to this instance, so a newer
		 // screen created meanwhile keeps its own.
		 if (instance == this)
			 instance = null;
    	 
	};
 
	/**
	 * Show backup complete message.
	 */
	private void showCompleteDialog() {
		try {
		// Once onDestroy has run, no dialog is shown, so a backup finishing after the screen
		// closes shows nothing; any exception while building or showing is caught and ignored.
		if (this.alive) { 
		if (this.completeDialog == null) {
			// Relabelling happens here only on the first build of the dialog.
			takeBackupButton.setText("Take New Backup");
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.backup_complete);
			alert.setPositiveButton(R.string.share_msg,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.setNeutralButton(R.string.done,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alert.setMessage("");
			this.completeDialog = alert.create();
		}
		this.completeDialog.show();
		// The share handler is attached after show, like the other dialogs, so it can close the
		// dialog after starting the share chooser.
		this.completeDialog.getButton(DialogInterface.BUTTON_POSITIVE)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Shares backupFiles, which onExported fills with only the latest
						// backup.
						shareFiles(backupFiles);
						completeDialog.dismiss();
					}

				});
		completeDialog.setMessage(getString(R.string.backup_complete_dialog));
		}
		} catch (Exception e) {
		}
	}

	final void onOverrideCancel() {
	}

	@Override
	public void onExported(File backup) {
		// Keeps only the newest backup, so the share button of the complete dialog sends just that
		// one file.
		backupFiles.clear();
		backupFiles.add(backup);
		showCompleteDialog();
	}
	
	private void setupAds() {
		adsHelper = new AdLoader();
		adsContainer = (LinearLayout) findViewById(R.id.adsbanner);
		// The banner view is added only when FileUtils.shouldShowAds allows it; otherwise the
		// container keeps the visibility set in the layout.
		if (FileUtils.shouldShowAds(this)) {
			adsContainer.setVisibility(View.VISIBLE);
			adsContainer.addView(adsHelper.getBannerView(this));
		}
	}
	

}
