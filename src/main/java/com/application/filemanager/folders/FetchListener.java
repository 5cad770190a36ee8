/*
 * Single callback carrying a result code, item list, info text and extra items.
 */
package com.application.filemanager.folders;

import com.application.filemanager.custom.FileItem;

import java.util.List;

public interface FetchListener {
     void onFetchResult(int opCode,List<FileItem> rawData, String info, List<FileItem> extra);
}
