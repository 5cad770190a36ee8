/*
 * Static helpers that build ACTION_VIEW intents for files and find the activities that can handle
 * them. They also take an icon from the first such activity and ask the launcher to add a
 * home-screen shortcut. Folder shortcuts reopen this app's MainActivity with the path in an extra;
 * file shortcuts reuse the view intent.
 */
package com.application.fileops;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.application.filemanager.folders.MainActivity;

import java.io.File;
import java.util.List;

public class IntentUtils
{
    public static Intent createViewIntent(File file)
    {
        Intent rv = new Intent(Intent.ACTION_VIEW);
        // The type comes from FileUtils.getMimeType, so handler lookups match only apps registered
        // for that type with a file URI.
        rv.setDataAndType(Uri.fromFile(file), FileUtils.getMimeType(file));
        return rv;
    }

    public static void createShortcut(Context context, File file)
    {
        final Intent intent;

        if (file.isDirectory())
        {
            intent = new Intent(context.getApplicationContext(), MainActivity.class);
            // The folder is passed as an absolute path under the "directory" key, so the receiving
            // activity must read it back under that same name.
            intent.putExtra("directory", file.getAbsolutePath());

            System.out.println("<<<checking IntentUtils.createShortcut() "+ file.getAbsolutePath());
        }
        else
            intent = createViewIntent(file);

        // The launcher reads the target intent, label and icon from these standard shortcut extras
        // on the broadcast.
        final Intent data = new Intent();
        data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        data.putExtra(Intent.EXTRA_SHORTCUT_NAME, file.getName());
        data.putExtra(Intent.EXTRA_SHORTCUT_ICON, FileUtils.getThumbnail(file));
        data.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(data);

    }

    public static List<ResolveInfo> findHandlers(File file, Context context)
    {
        Intent intent = createViewIntent(file);
        return queryHandlers(intent, context);
    }

    public static List<ResolveInfo> queryHandlers(Intent intent, Context context)
    {
        // Flags of 0 apply no filter such as MATCH_DEFAULT_ONLY.
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static Drawable loadIcon(File file, Context context)
    {
        Drawable drawable = null;
        List<ResolveInfo> handlers = findHandlers(file, context);
        PackageManager pm = context.getPackageManager();
        // Stops at the first handler that yields an icon; with no handlers, the result stays null.
        for(ResolveInfo handler: handlers)
            if ((drawable = handler.loadIcon(pm)) != null)
                break;
        return drawable;
    }
}
