/*
 * Callback taking a list position and an integer type for an action.
 */
package com.selsavan.interfaces;

public interface ReportDialogListener {
	public void setting(int position, int type); 
}
