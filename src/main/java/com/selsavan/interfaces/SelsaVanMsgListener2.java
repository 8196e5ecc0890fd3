package com.selsavan.interfaces;

/**
 * Same shape as SelsaVanMsgListener but with two payload objects.
 */
public interface SelsaVanMsgListener2 {
	
	/**
	 * 公共
	 */
	public void retuenResult(Object obj,Object obj2, boolean isSuc); 
}
