package com.application.filemanager.folders;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.application.fileops.BitmapCache;
import com.application.fileops.FileUtils;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.File;

/**
 * Loads the thumbnail of a file asynchronously, using the cache when it already holds one. Loaded bitmaps are put into the cache,
 * also when the task was cancelled.
 *
 */

public class ThumbnailTask extends AsyncTask
{
  File file;
  ImageView imageView;
  /**
   * Shared cache. Results are stored under the file last passed to loadThumbnail.
   */
  final BitmapCache cache;

  protected Object doInBackground(Object[] params)
  {
    return loadThumbnail((File[])params);
  }

  protected void onCancelled(Object result)
  {
    onCancelledBitmap((Bitmap)result);
  }

  protected void onPostExecute(Object result)
  {
    showResult((Bitmap)result);
  }

  /**
   * Create a new ThumbnailTask to load and show a thumbnail in the given ImageView.
   * @param thumbnail_stub ImageView where the thumbnail should be shown.
   * @param cache Cache of loaded thumbnails, keyed by file.
   */
  public ThumbnailTask(ImageView thumbnail_stub, BitmapCache cache)
  {
    this.imageView = thumbnail_stub;
    this.cache = cache;
  }

  /**
   * Shows the placeholder at once. A later result goes to this view instead of the former one.
   */
  public void setThumbnailTarget(ImageView thumbnail_stub)
  {
    imageView = thumbnail_stub;
    if(imageView != null)
    {
      imageView.setImageResource(R.drawable.card_image_placeholder);
    }
  }

  /**
   * Only the first file is used. The cache is checked before loading from disk. Any exception
   * gives null, which showResult turns into the error image.
   */
  protected  Bitmap loadThumbnail(File... file)
  {
    // Kept so that onCancelledBitmap and showResult can cache under this file.
    this.file = file[0];
    Bitmap image = null;
    try
    {
      image = cache.get(file[0]);
      if(image == null)
      {
        image = FileUtils.getThumbnail(file[0]);
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    return image;
  }

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
    if(imageView != null)
    {
      imageView.setImageResource(R.drawable.card_image_placeholder);
    }
  }

  protected void onCancelledBitmap(Bitmap image)
  {
    if(image != null)
      cache.put(file, image);
    super.onCancelled(image);
  }
  protected void showResult(Bitmap image)
  {
    super.onPostExecute(image);
    if(image == null)
    {
      if(imageView != null)
      {
        imageView.setImageResource(R.drawable.card_image_error);
      }
    }
    else
    {
      // A bitmap taken from the cache is put back under the same key.
      cache.put(file, image);
      if(imageView != null)
      {
        imageView.setImageBitmap(image);
      }
    }
  }
}
