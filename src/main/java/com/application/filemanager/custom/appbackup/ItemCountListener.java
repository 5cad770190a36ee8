package com.application.filemanager.custom.appbackup;

/**
 * Reports the list size and the number of checked rows after a selection changes.
 */
public interface ItemCountListener {
	/**	 * Update the item counts.	 *
	 * @param itemCount    we need the size of the current list	 * @param checkedCount how many are selected	 */
	void onCountChanged(int itemCount, int checkedCount);
}
