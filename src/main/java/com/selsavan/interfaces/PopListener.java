/*
 * Hands back a chosen position object together with an integer type.
 */
package com.selsavan.interfaces;

public interface PopListener {
	public void retuenResult(Object postion, int type); 
}
