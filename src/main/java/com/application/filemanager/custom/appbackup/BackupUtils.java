package com.application.filemanager.custom.appbackup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.application.fileops.FileUtils;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BackupUtils {
	/**
	 * Apk storage path.
	 */
	public static final String backupPath = new StringBuilder(
			Environment.getExternalStorageDirectory().toString()).append(
			File.separator + FileUtils.backupFolderName).toString();

	/**
	 * @param time time in milliseconds since epoch
	 * @return
	 */
	public static String formatDateIso(final long time) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe. Uses the default
		// time zone.
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return simpleDateFormat.format(calendar.getTime());
	}

	/**
	 * @param time time in milliseconds since epoch
	 * @return
	 */
	public static String formatDateEu(final long time) {
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return simpleDateFormat.format(calendar.getTime());
	}

	/**	 * Join an array of items into a numbered list.	 *
	 * @param items   array of strings	 * @return final user-friendly list	 */
	public static CharSequence joinNumbered(final String[] items) {
		// {"a","b"} gives "1-a\n2-b\n"; an empty array gives an empty buffer.
		final StringBuffer buffer = new StringBuffer("");
		for (int i = 0; i < items.length; i++) {
			buffer.append(String.valueOf(i + 1) + "-" + items[i] + "\n");
		}
		return buffer;
	}

	/**	 * Join an array of items with a hash.	 *
	 * @param items   array of strings	 * @return final joined result	 */
	public static StringBuffer joinWithHash(final String[] items) {
		final StringBuffer buffer = new StringBuffer("");
		// {"a","b","c"} gives "a#b#c", with no trailing hash.
		for (int i = 0; i < items.length; i++) {
			if (i != (items.length - 1))
				buffer.append(items[i] + "#");
			else
				buffer.append(items[i]);
		}
		return buffer;
	}

	/**	 * Check if it is a user application or not.	 *
	 * @param packageInformation the application details	 * @return true if it is a system application	 */
	public static boolean isSystemApp(final PackageInfo packageInformation) {
		final int mask = ApplicationInfo.FLAG_SYSTEM;
		return (packageInformation.applicationInfo.flags & mask) != 0;
	}

	/**	 * Install an APK.	 *
	 * @param path APK path	 */
	public static void installApk(Context context, final String path) {
		final Uri app = Uri.fromFile(new File(path));
		final Intent install = new Intent(Intent.ACTION_VIEW, app);
		install.setDataAndType(app, "application/vnd.android.package-archive");
		context.startActivity(install);
	}

	/**	 * Util routine to encapsulate showing a toast	 *
	 * @param context the application context	 * @param message the message to use	 */
	public static void showToast(Context context, final String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static Spanned underlineHtml(final String text) {
		return Html.fromHtml("<u>" + text + "</u>");
	}

	/**
	 * Below 10 is green, 10 to 20 inclusive is yellow, above 20 is red.
	 */
	public static int getStatusColor(final int permissionCount, Context context) {
		if (permissionCount < 10) {
			return context.getResources().getColor(R.color.green_app);

		} else if ((permissionCount >= 10) && (permissionCount <= 20)) {

			return context.getResources().getColor(R.color.yellow_app);

		}
		return context.getResources().getColor(R.color.red_app);

	}

	/**	 * Turn a bitmap into the corresponding PNG.	 *
	 * @param bitmap bitmap, obviously	 * @return the corresponding png	 */
	public static byte[] bitmapToPng(final Bitmap bitmap) {
		// A null bitmap yields a one-element array rather than null.
		byte[] pngBytes = new byte[1];
		if (bitmap != null) {
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			pngBytes = stream.toByteArray();
		}
		return pngBytes;
	}

	/**	 * Check whether a specified package is installed.	 *
	 * @param context app context	 * @param packageName package name	 * @return true if the package is installed	 */
	public static boolean isPackageInstalled(Context context, final String packageName) {
		// Any exception from the lookup counts as not installed.
		boolean found = true;
		final PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (final Exception e) {
			found = false;
		}
		return found;
	}

	public static Bitmap drawableToBitmap(final Drawable drawable) {
		try {
			// Returns a BitmapDrawable's own bitmap rather than a copy, so callers share it.
			if (drawable instanceof BitmapDrawable) {
				final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				if (bitmapDrawable.getBitmap() != null)
					return bitmapDrawable.getBitmap();
			}
			Bitmap bitmap;
			// Drawables with no intrinsic size, such as colors, are drawn into a 1x1 bitmap.
			if (drawable.getIntrinsicWidth() <= 0
					|| drawable.getIntrinsicHeight() <= 0)
				bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			else
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (final OutOfMemoryError e) {
			return null;
		}
	}

	public static String formatDecimal(final double d, final int x) {
		// Uses the exact binary value of the double with half-down rounding: formatDecimal(2.25,
		// 1) gives "2.2".
		final BigDecimal b = new BigDecimal(d);
		final BigDecimal roundOff = b.setScale(x, BigDecimal.ROUND_HALF_DOWN);
		return roundOff.toString();
	}

	public static String formatSize(final long size) {
		// The divisions are on doubles, so the decimal is kept: 1572864 bytes gives "1.5MB".
		if (size < 1073741824) {
			if (size >= 1048576) {
				return formatDecimal(size / (1048576.0), 1) + "MB";
			} else if (size >= 1048576) {
				return formatDecimal(size / (1048576.0), 1) + "MB";
			}
			return formatDecimal(size / (1024.0), 1) + "KB";
		}
		return formatDecimal(size / (1073741824.0), 1) + "GB";
	}

	/**
	 * Types without a title fall back to the platform's unknown-name string.
	 */
	public static int getBackupTitleRes(final int type) {
		switch (type) {
			case 3:
				return R.string.backup_sms;
			case 2:
				return R.string.backup_calllogs;
			case 8:
				return R.string.backup_contacts;
			case 6:
				return R.string.backup_settings;
			case 5:
				return R.string.backup_playlist;
			default:
				return android.R.string.unknownName;
		}
	}

	/**
	 * Only types 3 and 8 have icons; all others get a transparent drawable.
	 */
	public static int getBackupIconRes(final int type) {
		switch (type) {
			case 3:
				return R.drawable.ic_cat_message;
			case 8:
				return R.drawable.ic_cat_contact;
			default:
				return R.drawable.transp;
		}
	}
	/**
	 * Same behaviour as showToast.
	 */
	public static void showShortToast(Context ctx, final String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

}
