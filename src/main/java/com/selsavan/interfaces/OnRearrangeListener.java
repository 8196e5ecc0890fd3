/*
 * Notified when an item moves from one index to another.
 */
package com.selsavan.interfaces;

public interface OnRearrangeListener {
	public abstract void onRearrange(int oldIndex, int newIndex);
}
