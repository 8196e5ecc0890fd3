/*
 * Update prompt that shows a Version's name, update time, size and description and reports the
 * user's choice to a Handler as a message code. It cannot be cancelled with back or outside taps,
 * so one of the two buttons must close it. The later button sends 902 when update_mode is 1 and
 * 903 otherwise, and the now button sends 904. With no version set, either button only dismisses.
 */
package com.selsavan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.model.Version;
import com.selsavan.util.TimeStampParser;

public class VersionDialog extends Dialog {
    private TextView versionTitle, updateTimeTv, versionDescTv, versionSizeTv;
    private Version version;
    private Handler handle;

    public VersionDialog(Context context, Handler h) {
        super(context, R.style.MyLordDialog);
        setContentView(R.layout.layout_version_dialog);
        setCancelable(false);
        handle = h;
        findViewById(R.id.rl_late_update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (version == null) {
                    dismiss();
                } else {

                    // Message.obtain takes a pooled message; it is sent only when a Handler was
                    // supplied, but the dialog closes either way.
                    Message message = Message.obtain();
                    if (version.getUpdate_mode() == 1) {
                        message.what = 902;
                    } else {
                        message.what = 903;
                    }
                    if (handle != null) {
                        handle.sendMessage(message);
                    }
                    dismiss();
                }

            }
        });
        findViewById(R.id.rl_now_update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (version == null) {
                    dismiss();
                } else {
                    Message message = Message.obtain();
                    message.what = 904;
                    if (handle != null) {
                        handle.sendMessage(message);
                    }
                    dismiss();
                }
            }
        });
        versionTitle = (TextView) findViewById(R.id.vserion_title_id);
        updateTimeTv = (TextView) findViewById(R.id.update_time_id);
        versionDescTv = (TextView) findViewById(R.id.version_content_id);
        versionSizeTv = (TextView) findViewById(R.id.vserion_size_id);
    }

    public void show(Version v) {
        this.version = v;
        if (version != null) {
            String name = "版本:" + version.getVersion_name();
            versionTitle.setText(name);
            String strUpdate, updateTime;
            // An update time of 0 leaves the time text untouched, so it keeps whatever an earlier
            // show call set.
            if (version.getUpdate_time() != 0) {
                strUpdate = TimeStampParser.timeStampToDateParse(version.getUpdate_time());
                updateTime = "更新时间:" + strUpdate;
                updateTimeTv.setText(updateTime);
            }
            // Size is shown as given with an MB suffix, e.g. size 12 shows as 大小:12MB.
            versionSizeTv.setText("大小:" + version.getSize() + "MB");
            versionDescTv.setText(version.getVersion_description());
        }
        // Shows even when v is null; the text views then keep their layout or previous values and
        // both buttons just dismiss.
        super.show();
    }
}
