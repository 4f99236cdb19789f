/*
 * Declares one no-argument, no-result callback method, onReporterRecordButtonClick, for
 * implementing classes to provide.
 */
package de.obvovan.tagesschau.interfaces;

public interface IOnReporterRecordButtonClickListener {
	public void onReporterRecordButtonClick();
}
