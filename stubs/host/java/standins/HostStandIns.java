/*
 * Stands in for the Android host under Robolectric: installs what the app finds on a device and
 * Robolectric lacks. Call install() before starting a screen (each test, since Robolectric resets
 * providers between tests), and scanMedia() after putting files on external storage.
 */
package standins;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.os.Environment;
import android.provider.ContactsContract;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

public final class HostStandIns {
    /** Extension and type pairs the app relies on, added only where the host's map lacks them. */
    private static final String[] MIME_TYPES = {
            "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
            "mp4", "video/mp4", "3gp", "video/3gpp", "mp3", "audio/mpeg", "wav", "audio/x-wav",
            "pdf", "application/pdf", "zip", "application/zip", "rar", "application/rar",
            "apk", "application/vnd.android.package-archive", "txt", "text/plain",
            "csv", "text/comma-separated-values", "xml", "text/xml", "doc", "application/msword",
            "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "ppt", "application/vnd.ms-powerpoint",
            "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "xls", "application/vnd.ms-excel"};
    private static MediaStoreProvider media;
    private static ContentProvider sms;
    private static ContentProvider contacts;

    private HostStandIns() {
    }

    /**
     * Mounts external storage and registers the media, sms and contacts providers.
     */
    public static void install() {
        if (media != null) {
            media.shutdown();
            sms.shutdown();
            contacts.shutdown();
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the public folders (Download, ...) sit on external storage, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        sms = Robolectric.setupContentProvider(SmsProvider.class, "sms");
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        MimeTypeMap map = MimeTypeMap.getSingleton();
        for (int i = 0; i < MIME_TYPES.length; i += 2) {
            if (!map.hasExtension(MIME_TYPES[i])) {
                shadowOf(map).addExtensionMimeTypeMapping(MIME_TYPES[i], MIME_TYPES[i + 1]);
            }
        }
    }

    /**
     * (Re)indexes the files on external storage into the media provider, as the media scanner
     * does.
     */
    public static void scanMedia() {
        media.scan(Environment.getExternalStorageDirectory());
    }
}
