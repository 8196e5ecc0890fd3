/*
 * Lets the user pick one of two options on a wheel and reports the chosen index through a second
 * confirmation step. The sure button only opens SelectGenderConfirmDialog. That dialog's callback
 * closes this one and forwards beSelectGender to the caller's listener, with true when the confirm
 * result is 0 and false otherwise. The wheel listener keeps beSelectGender in step with the wheel,
 * and the cancel button closes without notifying anyone.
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

public class SelectedGenderDialog extends Dialog {
    private WheelView mViewGender;
    private Activity activity;
    private SelectGenderConfirmDialog confirmDialog;
    private int isConfirm;
    private String[] genders = {"男", "女"};
    private int beSelectGender = 0;

    public SelectedGenderDialog(Context context, final SelsaVanMsgListener listener) {
        super(context, R.style.dialogstyle3);
        setContentView(R.layout.layout_selected_gender_dialog);
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        activity = (Activity) context;
        confirmDialog = new SelectGenderConfirmDialog(activity, new SelsaVanMsgListener() {
            @Override
            public void retuenResult(Object obj, boolean bfalse) {
                // The confirm dialog must pass an Integer; 0 is reported as confirmed and any
                // other value as cancelled.
                isConfirm = (Integer)obj;
                dismiss();
                if(isConfirm==0){//确认
                    if (listener != null) {
                        listener.retuenResult(beSelectGender,true);
                    }
                }else{//取消
                    if (listener != null) {
                        listener.retuenResult(beSelectGender,false);
                    }
                }
            }
        });
        findViewById(R.id.btn_cancle_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_sure_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.show();
            }
        });
        mViewGender = (WheelView) findViewById(R.id.id_gender);
        getWindow().setWindowAnimations(R.style.dialoganimstyle);
        OnWheelChangedListener wheelChangeListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel == mViewGender) {
                    int pos = mViewGender.getCurrentItem();
                    // Stays 0 until the wheel fires a change, so confirming without scrolling
                    // reports index 0.
                    beSelectGender = pos;
                }
            }
        };
        mViewGender.addChangingListener(wheelChangeListener);
        mViewGender.setViewAdapter(new ArrayWheelAdapter<String>(activity, genders));
        mViewGender.setVisibleItems(7);
        mViewGender.setCurrentItem(4);
    }
}
