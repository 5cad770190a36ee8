/*
 * Picks and runs an exporter for a backup id. create looks the id up in exporterClasses and builds
 * the class by reflection through its BackupTask constructor. export then takes the file name from
 * the class's static NAME and hands the full path to the subclass's exportTo. Subclasses frame
 * their XML with writeHeader and writeFooter, which must be given the same record tag. cancel only
 * sets the canceled flag, which subclasses can read.
 */
package com.application.filemanager.custom.systembackup.tasks;

import com.application.filemanager.custom.appbackup.BackupUtils;
import com.application.filemanager.folders.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * Base of the backup exporters. Each kind is registered under its backup id and writes
 * <NAME>_export_<millis>.xml into the backup folder, NAME being the static field of the class.
 * The file starts with a root element carrying the record count and the date.
 */
public abstract class Exporter {
    /** Exporter classes by backup id; ids without an exporter hold null. */
    static final Class<?>[] exporterClasses = { null, null, null, SmsBodyExporter.class, null, null, null, null,
            ContactExporter.class };

    protected BackupTask task;
    protected boolean canceled;

    protected Exporter(BackupTask task) {
        this.task = task;
    }

    /**
     * Creates the exporter registered for the id, or an EmptyExporter when there is none.
     */
    public static Exporter create(int id, BackupTask task) {
        // An id outside the table, such as -1 or 9, maps to null just like an empty slot, so both
        // cases end in the empty exporter.
        Class<?> exporterClass = (id >= 0 && id < exporterClasses.length) ? exporterClasses[id] : null;
        if (exporterClass != null) {
            try {
                // This needs a public constructor that takes exactly one BackupTask. Any failure
                // to find or run it is swallowed, including an exception thrown inside that
                // constructor.
                return (Exporter) exporterClass.getConstructor(BackupTask.class).newInstance(task);
            } catch (Exception e) {
                // Falls back to the empty exporter below
            }
        }
        return new EmptyExporter();
    }

    /**
     * Writes the backup into the given file and returns the number of records written.
     */
    public abstract int exportTo(String path) throws Exception;

    public abstract String[] getFilenames();

    /**
     * Exports into a new file in the backup folder. Checked exceptions are rethrown unwrapped.
     */
    public int export() {
        try {
            File folder = MainActivity.backupDirectory;
            folder.mkdirs();
            String name = getClass().getSimpleName();
            try {
                // getDeclaredField sees only fields declared on the concrete class, not inherited
                // ones. A NAME that is not public makes get throw IllegalAccessException, and the
                // outer catch rethrows it.
                name = (String) getClass().getDeclaredField("NAME").get(null);
            } catch (NoSuchFieldException e) {
                // No NAME declared: the class name stands for it
            }
            // For example, NAME "sms" at millis 1000 gives sms_export_1000.xml inside the backup
            // folder.
            return exportTo(new File(folder, name + "_export_" + System.currentTimeMillis() + ".xml").toString());
        } catch (Throwable e) {
            // The throwable leaves as it is, checked or not. The throw keyword only satisfies the
            // compiler, because rethrow never returns normally.
            throw rethrow(e);
        }
    }

    public void cancel() {
        canceled = true;
    }

    /**
     * @return the backup id this class is registered under, -1 if none.
     */
    public int getId() {
        for (int i = 0; i < exporterClasses.length; i++) {
            // Classes must match exactly, so a subclass of a registered exporter reports -1.
            if (getClass().equals(exporterClasses[i]))
                return i;
        }
        return -1;
    }

    public int getTitleRes() {
        return BackupUtils.getBackupTitleRes(getId());
    }

    /**
     * Writes the XML declaration and the root element, e.g. <messages count="2" date="...">
     * for the record tag "message".
     */
    protected void writeHeader(Writer writer, String tag, int count) throws IOException {
        writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<");
        writer.write(tag);
        // The root tag is the record tag plus "s", so writeFooter must be given the same tag to
        // close it.
        writer.write("s count=\"" + count + "\" date=\"" + System.currentTimeMillis() + "\">\n");
    }

    protected void writeFooter(Writer writer, String tag) throws IOException {
        writer.write("</");
        writer.write(tag);
        writer.write("s>\n");
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged
        // without being wrapped.
        throw (T) thrown;
    }
}
