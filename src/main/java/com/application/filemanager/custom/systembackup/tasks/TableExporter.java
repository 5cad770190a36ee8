/*
 * Writes the rows of one content-provider table to an XML file. exportTo queries the table and
 * checks or settles the column list. It then writes a header, one element per row with the row's
 * non-null values as attributes, and a footer; subclasses can add element content through
 * writeRowExtras. Progress goes out through task.publish. It returns the number of rows written, 0
 * when there is nothing to export, or -1 on cancel, and getFilenames gives back the kept file's
 * name or null.
 */
package com.application.filemanager.custom.systembackup.tasks;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.application.filemanager.custom.systembackup.ColumnUtils;

import file.filemanagerpro.filemanagefree2018.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Vector;

public abstract class TableExporter extends Exporter {
    protected Context context;
    private Uri contentUri;
    private String tag = null;
    private String[] columns = null;
    private boolean strictColumns = false;
    private String sortOrder = null;
    private String selection = null;
    private String filename = null;
    private String[] optionalColumns = null;
    
    protected TableExporter() {
        super(null);
    }

    /**
     * Exports the rows of contentUri as tag elements. With strictColumns every one of columns must
     * exist; optionalColumns are added where the table has them.
     */
    protected TableExporter(BackupTask task, Uri contentUri, String tag, String[] columns, String[] optionalColumns,
            boolean strictColumns, String selection, String sortOrder) {
        super(task);
        this.context = task.getContext();
        this.contentUri = contentUri;
        this.tag = tag;
        this.columns = columns;
        this.optionalColumns = optionalColumns;
        this.strictColumns = strictColumns;
        this.selection = selection;
        this.sortOrder = sortOrder;
    }
    
    @Override
    public final int exportTo(String filename) throws Exception {
        this.filename = filename;
        int rows = 0;

        // No projection is passed, so the cursor carries every column and the checks below see the
        // table's full column list.
        Cursor cursor = context.getContentResolver().query(contentUri, null, selection, null, sortOrder);

        // In strict mode a null cursor or any missing required column fails the export with the
        // unsupported-structure message.
        if(strictColumns && columns != null) {
            if(cursor == null || 
                    !hasColumns(cursor.getColumnNames(), columns)) {
                
                if(cursor != null) {
                    cursor.close();
                }
                // Unsupported database structure
                throw new Exception(context.getString(R.string.error_unsupporteddatabasestructure));
            }
            
            if(optionalColumns != null && optionalColumns.length > 0) {
                // E.g. columns [a, b] and optional [c, d] on a table with a, b and c give [a, b,
                // c]; the result replaces the columns field.
                columns = mergeColumns(cursor.getColumnNames(), columns, optionalColumns);
            }
        } else if(cursor == null || columns == null) {
            // A null cursor yields 0 rows and no file name. With no column list, all cursor
            // columns are exported.
            if(cursor == null) {
                this.filename = null;
                return rows;
            }
            
            // Without a column list every cursor column is exported, and that list is stored in
            // the field.
            columns = cursor.getColumnNames();
        }
        
        int count = cursor.getCount();
        if(count == 0) {
            // An empty result writes no file and clears the name, so getFilenames reports null.
            this.filename = null;
            cursor.close();
        } else {
            // Publishes the total with code 1 and resets the position to 0 with code 2, as the
            // importers do.
            task.publish(1, count);
            task.publish(2, 0);
            int cc = columns.length;

            // Get column indexes
            int[] columnIndex = new int[cc];
            for(int i = 0; i < cc; i++) {
                // getColumnIndex gives -1 for a column the cursor lacks; if reading it fails in
                // the loop, the catch leaves that attribute out.
                columnIndex[i] = cursor.getColumnIndex(columns[i]);
            }
            
            // Open the XML output
            PrintWriter printWriter = new PrintWriter(filename, "utf-8");
            BufferedWriter writer = new BufferedWriter(printWriter);
            writeHeader(writer, tag, count);
            
            int rowCount = 0;
            // Cancel is checked before each row; stopping early still writes the footer and closes
            // the file before it is deleted below.
            while(!canceled && cursor.moveToNext()) {
                writer.write('<'); // Open the element tag
                writer.write(tag);
                String value;
                for(int i = 0; i < cc; i++) {
                    try {
                        value = cursor.getString(columnIndex[i]);
                        
                        // Null values and the _id column are left out; on import a missing
                        // attribute becomes null and takes no part in matching.
                        if(value != null && !"_id".equals(columns[i])) {
                        
                            writer.write(' '); // Column separator
                            writer.write(columns[i]);
                            writer.write("=\"");
                            // htmlEncode escapes markup characters such as <, & and quotes so the
                            // value stays a valid attribute.
                            writer.write(TextUtils.htmlEncode(value));
                            writer.write('"');
                        }
                    } catch(Exception ex) {
                        // Skip unreadable values
                    }
                }
                writer.write('>');
                writeRowExtras(cursor, writer);
                writer.write("</");
                writer.write(tag);
                writer.write(">\n");
                task.publish(2, ++rowCount);
            }
            cursor.close();
            
            // Close the XML
            writeFooter(writer, tag);
            // Closing flushes the buffer into the PrintWriter and closes it.
            writer.close();
            // PrintWriter keeps write errors (e.g. a full storage) to itself: a file it could not
            // write whole is deleted and the export fails.
            if(printWriter.checkError()) {
                new File(filename).delete();
                throw new IOException("Could not write " + filename);
            }
            
            if(!canceled) {
                rows = count;
            } else {
                // Delete the file on cancel
                new File(filename).delete();
                this.filename = null;
                // -1 tells the caller the export was canceled.
                rows = -1;
            }
        }
        return rows;
    }

    private String[] mergeColumns(String[] srcColumns, String[] basicColumns, String[] optionalColumns) {
        Vector<String> columns = new Vector<String>();
        for(String column : basicColumns) {
            columns.add(column);
        }
        for(String column : optionalColumns) {
            if(ColumnUtils.indexOfColumn(srcColumns, column) > -1) {
                columns.add(column);
            }
        }
        
        return columns.toArray(new String[0]);
    }

    /**
     * True when every requested column occurs in srcColumns; a null or empty list counts as
     * satisfied.
     */
    protected boolean hasColumns(String[] srcColumns, String[] columns) {
        boolean hasColumns = true;
        int cc = columns != null ? columns.length : 0;
        for(int i = 0; i < cc; i++) {
            if(ColumnUtils.indexOfColumn(srcColumns, columns[i]) == -1) {
                hasColumns = false;
                break;
            }
        }
        return hasColumns;
    }

    /**
     * Override to write row extras.
     */
    public void writeRowExtras(Cursor cursor, Writer writer) {
        
    }

    @Override
    public String[] getFilenames() {
        // Holds the last exportTo target, or null after an empty, null-cursor or canceled export.
        return new String[] {filename};
    }
    
}
