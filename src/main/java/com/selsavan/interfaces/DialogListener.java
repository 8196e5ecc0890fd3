/*
 * Callback that hands an integer result back to its caller.
 */
package com.selsavan.interfaces;

public interface DialogListener {
	public void retuenResult(int result); 
}
