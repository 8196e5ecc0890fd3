/*
 * Two-choice wheel picker built on the gender layout that returns the chosen index in one step.
 * The wheel change listener keeps beSelected current. The sure button hands it to the listener
 * with a false flag before dismissing, and cancel dismisses silently.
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

public class SelectedVotedOptionDialog extends Dialog {
    private WheelView wheelView;
    private Activity activity;
    private String[] contents = {"组织者发布", "报名成员发布"};
    private int beSelected = 0;

    public SelectedVotedOptionDialog(Context context, final SelsaVanMsgListener listener) {
        super(context, R.style.dialogstyle3);
        setContentView(R.layout.layout_selected_gender_dialog);
        // Cast requires an Activity context; it is kept only to create the ArrayWheelAdapter.
        activity = (Activity) context;
        getWindow().setWindowAnimations(R.style.dialoganimstyle);
        findViewById(R.id.btn_cancle_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_sure_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case sure just closes the dialog.
                if (listener != null) {
                    listener.retuenResult(beSelected, false);
                }
                dismiss();
            }
        });
        wheelView = (WheelView) findViewById(R.id.id_gender);

        OnWheelChangedListener wheelChangeListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheelView == wheel) {
                    // Reports the index into contents, 0 or 1, not the label text.
                    beSelected = wheelView.getCurrentItem();
                }
            }
        };
        wheelView.addChangingListener(wheelChangeListener);
        wheelView.setViewAdapter(new ArrayWheelAdapter<String>(activity, contents));
        wheelView.setVisibleItems(7);
        wheelView.setCurrentItem(4);
    }
}
