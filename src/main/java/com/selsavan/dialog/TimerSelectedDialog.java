/*
 * Builds and immediately shows a 24-hour time picker in an AlertDialog, so creating the object is
 * enough to display it. Confirming stores the picked hour and minute in fields and sends them to
 * the listener as a zero-padded "HH:mm" string with a false flag. Cancel only cancels the dialog.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.selsavan.R;
import com.selsavan.interfaces.SelsaVanMsgListener;

import java.util.Calendar;

public class TimerSelectedDialog {
    private int mHour, mMinutes;
    private Calendar calendar;
    private android.app.AlertDialog.Builder builder;
    private TimePicker timePicker;

    public TimerSelectedDialog(Activity activity, final SelsaVanMsgListener listener) {
        builder = new android.app.AlertDialog.Builder(activity);
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_timer_selected_dialog, null);
        timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        // The hour starts at the current hour of day, but the minute starts at a fixed 12.
        timePicker.setCurrentMinute(12);
        builder.setTitle("设置时间");
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mHour = timePicker.getCurrentHour();
                mMinutes = timePicker.getCurrentMinute();
                // 不足两位时补0
                StringBuilder strBulL=new StringBuilder().append(mHour < 10 ? "0" + mHour : String.valueOf(mHour))
                        .append(":").append( mMinutes < 10 ? "0" + mMinutes : String.valueOf(mMinutes));
                // Pads single digits, e.g. hour 9 and minute 5 give "09:05", while 14 and 30 give
                // "14:30".
                if (listener!=null){
                    listener.retuenResult(strBulL.toString(),false);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Returns 0 until the positive button has been clicked, and after that the last confirmed
     * value.
     */
    public int getHour() {
        return mHour;
    }

    public int getMinutes() {
        return mMinutes;
    }
}
