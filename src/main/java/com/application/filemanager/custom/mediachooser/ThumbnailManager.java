/*
 * Holds one lazily created shared instance whose thumbnailLoader field callers assign and read.
 */
package com.application.filemanager.custom.mediachooser;

public class ThumbnailManager {
	private static ThumbnailManager instance;
	public ThumbnailLoader thumbnailLoader;
	
	public static ThumbnailManager getInstance(){
		if (instance == null)
			instance = new ThumbnailManager();
		return instance;
	}
}
