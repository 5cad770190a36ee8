/*
 * Keeps a set of selected files behind a support contextual action mode and offers share, cut,
 * copy, delete, select-all, info, rename, home-screen shortcut and zip extraction on it.
 * updateSelection and addToSelection start the mode when none exists, change selectedFiles and
 * call refreshActionMode, which retitles the mode with the count and rebuilds the share intent.
 * The framework's call to onPrepareActionMode then picks which menu items show for that selection.
 * allFiles holds the select-all candidates and is refilled by the load and set methods. Cut and
 * copy open FolderActivity for a result that onActivityResult handles through the FileClipboard
 * singleton.
 */
package com.application.filemanager.folders;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.application.filemanager.custom.FileItem;
import com.application.filemanager.custom.MediaSelection;
import com.application.filemanager.custom.mediachooser.BucketItem;
import com.application.filemanager.custom.mediachooser.MediaItem;
import com.application.filemanager.clipboard.ClipAction;
import com.application.filemanager.clipboard.FileClipboard;
import com.application.fileops.FileUtils;
import com.application.fileops.IntentUtils;
import com.application.fileops.SettingsReceiver;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Base activity that manages a file selection through a contextual action mode.
 */
public abstract class AppActionBar extends AppCompatActivity
  implements ActionMode.Callback
{
  /**
   * Null while no action mode exists. Set from startSupportActionMode(this) when a selection change finds it null, and
   * set back to null in onDestroyActionMode.
   */
  private ActionMode actionMode;
  /**
   * When null, refreshActionMode returns right after setting the title and builds no share intent;
   * onDestroyActionMode nulls it together with the mode.
   */
  private ShareActionProvider shareProvider;
  /**
   * Read in onDestroyActionMode: when false, the selection is reset as the mode ends. finishActionMode sets
   * it, and onCreateActionMode sets it back to false.
   */
  private boolean keepSelection = false;
  /**
   * A set, so selecting the same file twice counts once and the title shows distinct files. Its
   * iteration order is unspecified, which matters wherever code takes toArray()[0].
   */
  final HashSet<File> selectedFiles = new HashSet();
  /**
   * Replaced wholesale by each load or set method. Being a list, it can hold the same file more
   * than once, which allSelected removes before comparing sizes.
   */
  List<File> allFiles = new ArrayList();
  private String itemLabel = "Objects";

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    System.out.println("<<<checking AppActionBar.onActivityResult() " + requestCode);
    // request 1 follows a cut, request 2 follows a copy
    if (resultCode == RESULT_OK)
    {
      // Both branches read the clipboard files before they are cleared below. A result code other
      // than RESULT_OK leaves the clipboard untouched.
      if (requestCode != 1)
      {
        // After a copy, the clipboard files join the selection, and addToSelection starts the
        // action mode again if the copy had ended it.
        if (requestCode == 2)
          addToSelection(FileClipboard.getInstance(this).getFiles());
      }
      else
        showInfoDialog(FileClipboard.getInstance(this).getFiles());
      // Cleared for every RESULT_OK result, including request codes other than 1 and 2.
      FileClipboard.getInstance(this).clear();
    }
  }

  /**
   * Drops earlier contents and adds one File per selected MediaSelection item, ignoring pending
   * items.
   */
  public void loadFileList()
  {
    this.allFiles.clear();
    Iterator iterator = MediaSelection.getInstance().getSelectedItems().iterator();
    while (iterator.hasNext())
      this.allFiles.add(new File(((FileItem)iterator.next()).getPath()));
  }

  public void setItemLabel(String label)
  {
    this.itemLabel = label;
  }

  /**
   * Adds selected items first, then pending items, skipping either list when it is null. A path in
   * both lists is added twice.
   */
  public void loadAllFileLists()
  {
    this.allFiles.clear();
    if (MediaSelection.getInstance().getSelectedItems() != null)
    {
      Iterator iterator = MediaSelection.getInstance().getSelectedItems().iterator();
      while (iterator.hasNext())
        this.allFiles.add(new File(((FileItem)iterator.next()).getPath()));
    }
    if (MediaSelection.getInstance().getPendingItems() != null)
    {
      Iterator iterator = MediaSelection.getInstance().getPendingItems().iterator();
      while (iterator.hasNext())
        this.allFiles.add(new File(((FileItem)iterator.next()).getPath()));
    }
  }

  /**
   * Stores each bucket path's parent folder, not the path itself. For example, /a/b/x.jpg and
   * /a/b/y.jpg both yield /a/b, so allFiles gets /a/b twice.
   */
  public void setMediaItems(List<BucketItem> items)
  {
    this.allFiles.clear();
    Iterator iterator = items.iterator();
    while (iterator.hasNext())
      this.allFiles.add(new File(((BucketItem)iterator.next()).path).getParentFile());
  }

  /**
   * Unlike setMediaItems, stores each media file itself.
   */
  public void setMediaFiles(List<MediaItem> items)
  {
    this.allFiles.clear();
    Iterator iterator = items.iterator();
    while (iterator.hasNext())
      this.allFiles.add(new File(((MediaItem)iterator.next()).path));
  }

  /**
   * Needs a support action bar to be present, since each call dereferences getSupportActionBar().
   * The title passes through setTitle(String) below.
   */
  public void setupActionBar(String title)
  {
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    setTitle(title);
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#16222E")));
  }

  /**
   * Overload for String: a null title leaves the bar's current title unchanged.
   */
  public void setTitle(String title)
  {
    if (title != null)
      getSupportActionBar().setTitle(title);
  }

  /**
   * The mode is started before the set changes so that refreshActionMode has a mode to retitle. If
   * a removal empties the set, the mode is then finished with keep false. Example: one file
   * selected and then deselected gives size 0, the title shows 0, and the mode ends, so
   * onDestroyActionMode resets the selection.
   */
  public void updateSelection(File file, boolean selected)
  {
    if (this.actionMode == null)
      this.actionMode = startSupportActionMode(this);
    if (selected)
      this.selectedFiles.add(file);
    else
      this.selectedFiles.remove(file);
    refreshActionMode();
    if (this.selectedFiles.isEmpty())
      finishActionMode(false);
  }

  /**
   * keep is stored before finish() because onDestroyActionMode reads it to decide whether to reset the
   * selection.
   */
  void finishActionMode(boolean keep)
  {
    // Stored before finish() because onDestroyActionMode reads it during the finish.
    this.keepSelection = keep;
    if (this.actionMode != null)
      this.actionMode.finish();
  }

  /**
   * Does nothing without a mode. invalidate makes the framework run onPrepareActionMode again, so
   * menu visibility follows the new count. The share intent depends on the selection size. With
   * one file it is SEND with that file's type. With several it is SEND_MULTIPLE, with folders left
   * out of the URIs but the type computed over the whole set. With no files it is null.
   */
  void refreshActionMode()
  {
    if (this.actionMode != null)
    {
      this.actionMode.invalidate();
      int selectedCount = this.selectedFiles.size();
      this.actionMode.setTitle(getString(R.string._d_objects, Integer.valueOf(selectedCount)));
      if (this.shareProvider == null)
        return;
      Intent shareIntent = null;
      if (!this.selectedFiles.isEmpty())
        if (this.selectedFiles.size() == 1)
        {
          File file = (File)this.selectedFiles.toArray()[0];
          shareIntent = new Intent("android.intent.action.SEND");
          shareIntent.setType(FileUtils.getMimeType(file));
          shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
        }
        else
        {
          ArrayList uris = new ArrayList(this.selectedFiles.size());
          Iterator iterator = this.selectedFiles.iterator();
          while (iterator.hasNext())
          {
            File candidate = (File)iterator.next();
            if (candidate.isDirectory())
              continue;
            uris.add(Uri.fromFile(candidate));
          }
          shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
          shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
          shareIntent.setType(FileUtils.getCombinedMimeType(this.selectedFiles));
        }
      this.shareProvider.setShareIntent(shareIntent);
    }
  }

  /**
   * The positive button is wired to InputDialogClickListener with the receiver and the EditText.
   * The negative button has no listener, so it only dismisses.
   */
  void showInputDialog(int titleRes, int positiveRes, SettingsReceiver<CharSequence> receiver, CharSequence hint, CharSequence text)
  {
    // The decor view is passed only so the layout parameters resolve; false keeps the view
    // unattached until the dialog sets it.
    View view = getLayoutInflater().inflate(R.layout.dialog_edittext, (ViewGroup)getWindow().getDecorView(), false);
    EditText editText = (EditText)view.findViewById(android.R.id.edit);
    editText.setHint(hint);
    editText.setText(text);
    if (!TextUtils.isEmpty(text))
    {
      // preselect the name without its extension
      int i = text.toString().indexOf('.');
      // The first dot is used, and i > 0 skips names that start with a dot, such as .nomedia,
      // which then get no selection. For report.final.pdf the dot at 6 selects "report".
      if (i > 0)
        editText.setSelection(0, i);
    }
    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(titleRes).setView(view).setPositiveButton(positiveRes, new InputDialogClickListener(this, receiver, editText)).setNegativeButton(android.R.string.cancel, null).create();
    dialog.show();
    // Set after show() so the keyboard opens together with the dialog.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }

  /**
   * The title is the file name for one file, otherwise the count string. The message is built in
   * this order, separated by blank lines: a name summary (several files only), the total size, the
   * path and last-modified time (one file only), and the combined MIME type.
   */
  void showInfoDialog(Collection<File> files)
  {
    StringBuilder builder = new StringBuilder();
    String title = files.size() == 1 ? ((File)files.toArray()[0]).getName() : getString(R.string._d_objects, new Object[] { Integer.valueOf(files.size()) });
    if (files.size() > 1)
      builder.append(FileUtils.getNameSummary(files)).append("\n\n");
    // The size string resource is parsed as HTML before it is appended.
    builder.append(Html.fromHtml(getString(R.string.size_s, new Object[] { FileUtils.getTotalSize(files) }))).append("\n\n");
    if (files.size() == 1)
    {
      builder.append(getString(R.string.path_s, new Object[] { ((File)files.toArray()[0]).getAbsolutePath() })).append("\n\n");
      builder.append(getString(R.string.lastmodified_s, new Object[] { FileUtils.getLastModified(((File)files.toArray()[0]).getAbsolutePath()) })).append("\n\n");
    }
    builder.append(getString(R.string.mime_type_s, new Object[] { FileUtils.getCombinedMimeType(files) }));
    new AlertDialog.Builder(this).setTitle(title).setMessage(builder).setPositiveButton(android.R.string.ok, null).show();
  }

  protected void onDataChanged()
  {
  }

  /**
   * Compares counts only. For example, selection {A, B} against allFiles [A, A, B] gives 2 == 2,
   * which counts as all selected.
   */
  private boolean allSelected()
  {
    // allFiles may name a file twice (a bucket folder, an item both selected and pending).
    return this.selectedFiles.size() == new HashSet(this.allFiles).size();
  }

  /**
   * Dispatches the clicked item. It returns false for unknown ids, and menu_extractzip falls
   * through to the final false even on success, after ending the mode.
   */
  public boolean onActionItemClicked(ActionMode mode, MenuItem item)
  {
    Intent intent = null;
    switch (item.getItemId())
    {
      default:
        return false;
      // Builds the same intent as refreshActionMode but starts it through a chooser. A single file
      // returns early with SEND.
      case R.id.action_share:
        if (!this.selectedFiles.isEmpty())
        {
          if (this.selectedFiles.size() == 1)
          {
            File file = (File)this.selectedFiles.toArray()[0];
            intent = new Intent("android.intent.action.SEND");
            intent.setType(FileUtils.getMimeType(file));
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
            return true;
          }
          // Folders are skipped in the URI list. The type, however, is still computed over every
          // selected file.
          ArrayList uris = new ArrayList(this.selectedFiles.size());
          Iterator iterator = this.selectedFiles.iterator();
          while (iterator.hasNext())
          {
            File candidate = (File)iterator.next();
            if (candidate.isDirectory())
              continue;
            uris.add(Uri.fromFile(candidate));
          }
          intent = new Intent("android.intent.action.SEND_MULTIPLE");
          intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
          intent.setType(FileUtils.getCombinedMimeType(this.selectedFiles));
        }
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
        return true;
      // The clipboard is set before FolderActivity opens at the external storage root with request
      // 1, so onActivityResult can show info on those files. The mode ends last, with the
      // selection reset.
      case R.id.action_cut:
        FileClipboard.getInstance(this).setClipboard(this.selectedFiles, ClipAction.Cut);
        Intent intentcut = new Intent(this, FolderActivity.class);
        intentcut.putExtra("directory", Environment.getExternalStorageDirectory().getAbsolutePath());
        this.startActivityForResult(intentcut, 1);
        Toast.makeText(this, R.string.objects_cut_to_clipboard, Toast.LENGTH_SHORT).show();
        finishActionMode(false);
        return true;
      // Unlike cut, the mode ends before FolderActivity starts, here with request 2. On RESULT_OK
      // the copied files are selected again.
      case R.id.action_copy:
        FileClipboard.getInstance(this).setClipboard(this.selectedFiles, ClipAction.Copy);
        finishActionMode(false);
        Intent intentCopy = new Intent(this, FolderActivity.class);
        intentCopy.putExtra("directory", Environment.getExternalStorageDirectory().getAbsolutePath());
        this.startActivityForResult(intentCopy, 2);
        Toast.makeText(this, "Open MenuOptions and paste", Toast.LENGTH_SHORT).show();
        return true;
      // Only asks for confirmation here; DeleteConfirmListener acts on the positive button, and
      // the mode stays open meanwhile.
      case R.id.action_delete:
        System.out.println("AppActionBar.onActionItemClicked() delete");

        new AlertDialog.Builder(this).setMessage(getString(R.string.delete_d_items_, new Object[] { Integer.valueOf(this.selectedFiles.size()) })).setPositiveButton(R.string.delete, new DeleteConfirmListener(this)).setNegativeButton(android.R.string.cancel, null).show();
        return true;
      // Toggles between two states. When every distinct file in allFiles is selected, the
      // selection is cleared, the mode ends and the item reads select all. Otherwise all of
      // allFiles is added, the subclass gets setAllSelected(true), and the item reads unselect
      // all.
      case R.id.action_selectAll:
        if (allSelected())
        {
          clearSelection();
          finishActionMode(false);
          item.setTitle(getString(R.string.select_all));
          return true;
        }
        addToSelection(this.allFiles);
        setAllSelected(true);
        item.setTitle(getString(R.string.unselect_all));
        return true;
      // An empty selection consumes the click with no dialog.
      case R.id.action_info:
        if (this.selectedFiles.isEmpty())
          return true;

        showInfoDialog(this.selectedFiles);
        return true;
      case R.id.action_rename:
        // Takes an element of an unordered set. onPrepareActionMode shows rename only when exactly one
        // file is selected.
        File renameTarget = (File)this.selectedFiles.toArray()[0];
        showInputDialog(renameTarget.isDirectory() ? R.string.rename_folder : R.string.rename_file, R.string.rename, new RenameResultListener(this, renameTarget), renameTarget.getName(), renameTarget.getName());
        return true;
      // Creates one shortcut per selected file, then shows a single toast. It calls finish()
      // directly, bypassing finishActionMode, so keepSelection keeps its current value.
      case R.id.menu_add_homescreen_icon:
        Iterator iterator = this.selectedFiles.iterator();
        while(iterator.hasNext())
        {
          File file = (File)iterator.next();
          IntentUtils.createShortcut(this, file);
        }
        Toast.makeText(this, R.string.shortcut_created, Toast.LENGTH_SHORT).show();

        this.actionMode.finish();
        return true;
      // The target folder sits beside the archive and is named by the archive's name up to its
      // last dot. For example, /sdcard/docs/photos.zip extracts into /sdcard/docs/photos.
      // onFileExtracted and the end of the mode happen only on success; an IOException leaves the
      // mode open and shows a toast.
      case R.id.menu_extractzip:
        try
        {
          File f = (File)this.selectedFiles.toArray()[0];
          System.out.println("<<<checking " + "FileUtils.unzip" + " " + f.getAbsolutePath());
          String fName = f.getName();
          int idx = fName.lastIndexOf(".");
          if(idx > 0)
          {
            fName = fName.substring(0, idx);
          }
          File file = new File(f.getParentFile(), fName);
          System.out.println("<<<checking " + "FileUtils.unzip" + " " + file.getAbsolutePath());
          FileUtils.unzip(this, f, file);
          onFileExtracted(file);
          finishActionMode(false);
        }
        catch (IOException e)
        {
          System.out.println("<<<checking " + "FileUtils.unzip" + " " + "AppActionBar.onActionItemClicked() " + e.toString());
          Toast.makeText(this, "File open failed.", Toast.LENGTH_SHORT).show();
          e.printStackTrace();
        }
    }
    return false;

  }

  /**
   * Empties the set and retitles the mode but does not end it.
   */
  void clearSelection()
  {
    this.selectedFiles.clear();
    refreshActionMode();
  }

  /**
   * Null or empty input returns before any mode is started. Files already selected merge in the
   * set.
   */
  void addToSelection(Collection<File> files)
  {
    if ((files == null) || (files.isEmpty()))
      return;
    if (this.actionMode == null)
      this.actionMode = startSupportActionMode(this);
    this.selectedFiles.addAll(files);
    refreshActionMode();
  }

  /**
   * Both menus are inflated into one, and onPrepareActionMode then shows or hides the single-file items.
   * Starting clears keepSelection.
   */
  public boolean onCreateActionMode(ActionMode mode, Menu menu)
  {
    getMenuInflater().inflate(R.menu.action_file, menu);
    getMenuInflater().inflate(R.menu.action_file_single, menu);
    this.keepSelection = false;
    return true;
  }

  /**
   * Runs however the mode ends, including the framework's done button. actionMode is nulled first,
   * so the refreshActionMode reached through resetSelection leaves the ended mode alone.
   * onSelectionCleared is called even when the selection was kept.
   */
  public void onDestroyActionMode(ActionMode mode)
  {
    this.actionMode = null;
    this.shareProvider = null;
    if (!this.keepSelection)
      resetSelection();
    onSelectionCleared();
  }

  /**
   * Extract is hidden first and shown again only for a single .zip file. Rename shows only for
   * exactly one file. The shortcut title switches between singular and plural. Share hides for an
   * empty selection or any selected folder.
   */
  public boolean onPrepareActionMode(ActionMode mode, Menu menu)
  {
    boolean shareVisible = true;
    int selectedCount = this.selectedFiles.size();
    String extension = "";

    menu.findItem(R.id.menu_extractzip).setVisible(false);
    if(selectedCount == 1)
    {
      File f = (File)this.selectedFiles.toArray()[0];
      String path = f.getAbsolutePath();
      // The extension is the text after the last dot and is compared case-sensitively, so "A.ZIP"
      // does not show extract. FileUtils.unzip reads zip archives only.
      extension = path.substring(path.lastIndexOf('.') + 1);
      // With no dot, lastIndexOf gives -1 and extension is the whole path. For example,
      // /sdcard/notes never equals "zip".
      if((extension != null) && (extension.equals("zip")))
      {
        menu.findItem(R.id.menu_extractzip).setVisible(true);
      }

      menu.findItem(R.id.action_rename).setVisible(true);
      menu.findItem(R.id.menu_add_homescreen_icon).setTitle(R.string.add_to_homescreen);
    }
    else
    {
      menu.findItem(R.id.action_rename).setVisible(false);
      menu.findItem(R.id.menu_add_homescreen_icon).setTitle(R.string.add_to_homescreen_multiple);
    }
    // A count of 0 hides share.
    if(selectedCount > 0){}
    else shareVisible = false;

    // sharing is only offered when no folder is selected
    if (shareVisible)
    {
      // If the iterator runs out without meeting a folder, share is shown and the method returns.
      // The first folder found ends the loop and share is hidden.
      Iterator iterator = selectedFiles.iterator();
      do
      {
        if(!iterator.hasNext())
        {
          menu.findItem(R.id.action_share).setVisible(shareVisible);
          return true;
        }
      } while (!((File)iterator.next()).isDirectory());
      shareVisible = false;
    }

    menu.findItem(R.id.action_share).setVisible(shareVisible);
    return true;
  }

  /**
   * Called from onDestroyActionMode when the selection is not kept.
   */
  void resetSelection()
  {
    clearSelection();
  }

  /**
   * Called with true after select-all adds allFiles.
   */
  public abstract void setAllSelected(boolean selected);

  public abstract void onSelectedFilesReplaced(HashSet<File> files);

  public abstract void onSelectedFilesChanged(Set<File> files);

  public abstract void onFileRenamed(int position, String newName);

  public abstract void onFilesSelected(Set<File> files);

  /**
   * Receives the target folder after a successful unzip, before the mode ends.
   */
  public abstract void onFileExtracted(File file);

  /**
   * Called at the end of every action mode, after any reset.
   */
  public abstract void onSelectionCleared();
}
