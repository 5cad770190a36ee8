/*
 * Holds the state the backup importers share during a SAX parse: the Android context, the owning
 * ImportTask, a cancel flag, user messages, and failure and entry counts that ImportTask reads
 * once parsing ends. Static lookups pick a handler class from a registry by matching that class's
 * own static NAME as a prefix of the file's base name. They then build the handler through its
 * public (Context, ImportTask) constructor, or read its NAMEID string resource. Subclasses feed
 * the counters and messages from their SAX callbacks.
 */
package com.application.filemanager.custom.systembackup.importers;

import android.content.Context;

import com.application.filemanager.folders.MainActivity;

import java.lang.reflect.Constructor;
import java.util.Vector;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler for importing backup files.
 */
public abstract class ImportHandler extends DefaultHandler {
    protected Context context;
    protected ImportTask task;

    /**
     * Set by cancel() and checked by the subclasses' SAX callbacks, which then ignore remaining
     * elements while the parse runs on to the end of the file.
     */
    protected boolean canceled;
    private StringBuilder messages;
    private int failureCount;
    private int entryCount;
    
    public final void cancel() {
        canceled = true; 
    }
    
    /**
     * @return true if import is cancelled.
     */
    public boolean isCanceled() {
        return canceled;
    }

    public static ImportHandler createHandler(String filename, Context context, ImportTask task) {
        ImportHandler handler = null;
        // Keeps only the text after the last '/', e.g. "dir/x.xml" becomes "x.xml"; with no '/'
        // lastIndexOf gives -1 and the whole name is kept.
        filename = filename.substring(filename.lastIndexOf('/')+1);
        
        // Classes are tried in registration order, and the first whose NAME is a prefix of the
        // base name wins.
        for(Class<?> handlerClass : handlers) {
            try {
                // Find handler by name
                String name = (String)handlerClass.getDeclaredField("NAME").get(null);
                if(filename.startsWith(name)) {
                    // A class also needs a public constructor taking (Context, ImportTask); if it
                    // is missing or throws, the search moves on to the next class.
                    Constructor<?> constructor = handlerClass.getConstructor(new Class[] { Context.class, ImportTask.class });
                    handler = (ImportHandler)constructor.newInstance(context, task);
                    break;
                }
            } catch(Exception e) {
                // Skip invalid and errored handler declaration
            }
        }
        // Null when no registered class matches; ImportTask then dismisses its dialog and shows an
        // unsupported-structure toast.
        return handler;
    }
    
    public static int nameResourceFor(String filename) {
        int nameId = android.R.string.unknownName;
        filename = filename.substring(filename.lastIndexOf('/')+1);
        
        for(Class<?> handlerClass : handlers) {
            try {
                // Find handler by name
                String name = (String)handlerClass.getDeclaredField("NAME").get(null);
                if(filename.startsWith(name)) {
                    nameId = handlerClass.getDeclaredField("NAMEID").getInt(null);
                    break;
                }
            } catch(Exception e) {
                // Skip invalid and errored handler declaration
            }
        }
        
        return nameId;
    }

    public int getNameResId() {
        int nameId = android.R.string.unknownName;
        try {
            nameId = getClass().getDeclaredField("NAMEID").getInt(null);
        } catch(Exception e) {
            // Static NAMEID is not provided correctly
        }
        return nameId;
    }

    /**
     * Adds message to be displayed to user at the end of the import.
     */
    public void addMessage(CharSequence message) {
        // The first message starts the buffer with no separator and later ones are joined by a
        // newline, e.g. "a" then "b" gives "a\nb".
        if(messages == null) {
            messages = new StringBuilder(message);
        } else {
            messages.append('\n');
            messages.append(message);
        }
    }

    public StringBuilder getMessages() {
        return messages;
    }

    public boolean hasMessages() {
        return messages != null && messages.length() > 0;
    }

    public void countFailure() {
        failureCount++;
    }
    
    public int getFailureCount() {
        return failureCount;
    }
    
    protected void setEntryCount(int count) {
        entryCount = count;
    }
    
    public int getEntryCount() {
        return entryCount;
    }
    
    /**
     * @return true if the user is warned about incomplete data before import.
     */
    public boolean requiresFile() {
        // ImportTask asks the user to confirm before starting only when this returns true and that
        // warning has not been hidden in the preferences.
        return false;
    }
    
    // Registered handlers
    private static Vector<Class<?>> handlers = new Vector<Class<?>>();
    static {
        handlers.add(ContactsImporter.class); 
        handlers.add(SmsImporter.class); 
        handlers.add(PlaylistImporter.class);
        handlers.add(CalendarImporter.class);
        handlers.add(BookmarkImporter.class);
        // VcardImporter is registered only when MainActivity.sdkVersion is above 4; because lookup
        // stops at the first prefix match, this order decides which class handles a name that
        // several NAME values prefix.
        if(MainActivity.sdkVersion>4)
        handlers.add(VcardImporter.class);
    }
}
