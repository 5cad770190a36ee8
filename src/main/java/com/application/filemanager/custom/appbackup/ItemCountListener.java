package com.application.filemanager.custom.appbackup;

/**
 * Reports a page and the number of its checked rows after a selection changes.
 */
public interface ItemCountListener {
	/**	 * Update the item counts.	 *
	 * @param page         the page whose selection changed: 0 installed, 1 archived	 * @param checkedCount how many are selected	 */
	void onCountChanged(int page, int checkedCount);
}
