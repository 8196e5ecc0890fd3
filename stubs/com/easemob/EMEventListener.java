// Stand-in for the EaseMob chat SDK (com.easemob): chat event listener.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
