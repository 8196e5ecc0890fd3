/*
 * Shows toasts with the application context from MyApp; Toast requires a Looper thread, normally
 * the main thread. The int overload turns a string resource id into text first.
 */
package com.selsavan.tools;

import android.widget.Toast;

import com.selsavan.app.MyApp;

public class T {
	public static void show(String text, int duration) {
		Toast.makeText(MyApp.getContext(), text, duration).show();
	}
	public static void ShortToast(String text){
		Toast.makeText(MyApp.getContext(), text, Toast.LENGTH_SHORT).show();
	}
	public static void ShortToast(int id){
		Toast.makeText(MyApp.getContext(), MyApp.getContext().getText(id), Toast.LENGTH_SHORT).show();
	}
	public static void LongToast(String text){
		Toast.makeText(MyApp.getContext(), text, Toast.LENGTH_LONG).show();
	}
}
