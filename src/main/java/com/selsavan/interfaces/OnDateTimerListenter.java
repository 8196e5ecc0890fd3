/*
 * Receives a chosen year, month, day, hour and minute as ints.
 */
package com.selsavan.interfaces;

public interface OnDateTimerListenter
{
	public abstract void onDateTimerSet(int year, int monthOfYear,
			int dayOfMonth, int hourOfDay, int minute);
}
