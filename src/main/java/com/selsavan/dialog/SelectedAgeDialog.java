/*
 * Lets the user pick an age range from a wheel of six entries. On confirm, the selected index goes
 * to the listener passed to the constructor. A changing listener on the wheel records the current
 * item in beSelectGender. The sure button sends that int through retuenResult with isError false
 * and then closes the dialog.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.selsavan.R;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.widget.wheel.OnWheelChangedListener;
import com.selsavan.widget.wheel.WheelView;
import com.selsavan.widget.wheel.adapters.ArrayWheelAdapter;

public class SelectedAgeDialog extends Dialog{
	
	private Activity activity;

	private WheelView mViewGender;
	/**
	 * The index sent to the listener points into this array; 0 is the first entry and 5 the last.
	 */
	private String genders[] = new String[] { "不限", "10-18岁", "19-25岁", "26-30岁","31-35岁","35岁以上"};
	/**
	 * Starts at 0 and changes only when the wheel's changing listener fires. If no change event
	 * arrives, confirming sends 0.
	 */
	private int beSelectGender = 0;
	
	private int isConfirm;

	public SelectedAgeDialog(Context context,final SelsaVanMsgListener listener) {
		super(context, R.style.dialogstyle3);
		setContentView(R.layout.layout_selected_age_dialog);
		activity =(Activity) context;
		
		findViewById(R.id.btn_sure_id).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					// The int is boxed to an Integer as the listener's Object argument.
					listener.retuenResult(beSelectGender, false);
				}
				dismiss();
			}
		});
				
		
		mViewGender = (WheelView) findViewById(R.id.id_gender);
		getWindow().setWindowAnimations(R.style.dialoganimstyle);
		
		OnWheelChangedListener wheelChangeListener = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel == mViewGender) {
					int pos = mViewGender.getCurrentItem();
					beSelectGender = pos;
				}
			}
		};
		
		
		// Registered before setCurrentItem below, so the initial jump to item 2 also passes
		// through this listener if the wheel reports programmatic changes.
		mViewGender.addChangingListener(wheelChangeListener);
		
		mViewGender.setViewAdapter(new ArrayWheelAdapter<String>(activity, genders));
		// Six visible items match the six entries, so every range shows at once.
		mViewGender.setVisibleItems(6);
		mViewGender.setCurrentItem(2);
	}
}
