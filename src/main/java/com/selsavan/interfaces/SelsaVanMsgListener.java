/*
 * Returns a result object and whether the operation succeeded.
 */
package com.selsavan.interfaces;

public interface SelsaVanMsgListener {
	public void retuenResult(Object obj, boolean isSuc); 
}
