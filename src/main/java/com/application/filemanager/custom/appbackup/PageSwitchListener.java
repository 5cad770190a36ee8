package com.application.filemanager.custom.appbackup;

/**
 * Page 0 is requested on reload and when an archived row is off screen.
 */
public interface PageSwitchListener
{
	/**
	 * Switch the pager to page number {@code n}.
	 */
	void switchPage(int n);
}
