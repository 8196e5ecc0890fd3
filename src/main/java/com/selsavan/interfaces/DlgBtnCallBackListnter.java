/*
 * Callback invoked with the View whose button was clicked.
 */
package com.selsavan.interfaces;

import android.view.View;

public abstract interface DlgBtnCallBackListnter
{
	public abstract void OnBtnClick(View view);
}
