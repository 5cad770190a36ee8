/*
 * Holds mutable static settings for the media chooser: a selection cap and count, three option
 * flags, and file size caps used to test one file.
 */
package com.application.filemanager.custom.mediachooser;

import java.io.File;

public class FileLimits {

    public static String TAG = "pickerDemo";


    public static int MAX_SELECTION = 1000;
    public static int selectedCount = 0;

    public static boolean primaryOption = true;
    public static boolean secondaryOption = true;
    public static boolean tertiaryOption = true;


    public static int maxFileSizeMb = 10000;
    public static int maxWhatsAppFileSizeMb = 10000;

    public static long getOversizeMb(File file, boolean isFromWhatsApp) {

        // Integer division truncates, so 10,485,760 bytes gives 10 MB and a 1.9 MB file counts as
        // 1; the result is 0 when within the chosen cap, otherwise the size in whole MB.
        long fileSizeMB = file.length() / (1024) / (1024);
        if (fileSizeMB <= (isFromWhatsApp ? maxWhatsAppFileSizeMb : maxFileSizeMb))
            return 0;
        else {
            return fileSizeMB;
        }
    }
}
