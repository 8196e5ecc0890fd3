/*
 * Confirm/cancel dialog that shows a message, a confirm-button label and an icon. Each Show
 * variant stores the listener, fills in the texts and opens the dialog; confirm closes it and then
 * calls the listener if one is set. The Handler constructor also sends a message with what 909
 * when cancel is tapped, while the plain constructor's cancel only closes.
 */
package com.selsavan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.interfaces.DlgBtnCallBackListnter;

/**
 *@Description: 确认取消dialog 
 */
public class AlertAddDlg extends Dialog {

    private TextView alertMsgTextView;
    private TextView btnTextView;
    /**
     * Set only by the two-argument constructor; it stays null otherwise, so cancel sends nothing.
     */
    private Handler handle;
    private DlgBtnCallBackListnter listener;

    /**
     * The icon is left as it is: the layout's icon on first use, otherwise whatever an earlier
     * Show call set.
     */
    public void Show(String content,String btnContent,DlgBtnCallBackListnter listener){
        this.listener = listener;
        alertMsgTextView.setText(content);
        btnTextView.setText(btnContent);
        this.show();
    }
    private ImageView dlgIcon;
    /**
     * isAdd picks the add-friend icon; otherwise the warning icon is shown.
     */
    public void Show(String content,String btnContent,boolean isAdd,DlgBtnCallBackListnter listener){
        if(isAdd)
            dlgIcon.setImageResource(R.drawable.icon_jiahaoyou_layout);
        else
            dlgIcon.setImageResource(R.drawable.icon_warningnotice);
        this.listener = listener;
        alertMsgTextView.setText(content);
        btnTextView.setText(btnContent);
        this.show();
    }

    /**
     * Same as Show with isAdd, except that the non-add case uses a different drawable.
     */
    public void Show2(String content,String btnContent,boolean isAdd,DlgBtnCallBackListnter listener){
        if(isAdd)
            dlgIcon.setImageResource(R.drawable.icon_jiahaoyou_layout);
        else
            dlgIcon.setImageResource(R.drawable.icon_shequ_layoutxl);
        this.listener = listener;
        alertMsgTextView.setText(content);
        btnTextView.setText(btnContent);
        this.show();
    }
    public AlertAddDlg(Context context) {
        super(context , R.style.MyDialog);
        this.setContentView(R.layout.layout_add_alert_dlg);
        alertMsgTextView = (TextView)findViewById(R.id.dialog_alert_msg_id);
        btnTextView = (TextView)findViewById(R.id.sure_btn_name_id);
        dlgIcon = (ImageView)findViewById(R.id.dlg_icon_id);
        findViewById(R.id.cancle_btn_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        findViewById(R.id.sure_btn_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, and a listener is called only if a
                // Show call stored one.
                dismiss();
                if(listener != null){
                    listener.OnBtnClick(v);
                }
            }
        });
    }
public AlertAddDlg(Context context,Handler h) {
    super(context , R.style.MyDialog);
    handle = h;
    this.setContentView(R.layout.layout_add_alert_dlg);
    alertMsgTextView = (TextView)findViewById(R.id.dialog_alert_msg_id);
    btnTextView = (TextView)findViewById(R.id.sure_btn_name_id);
    dlgIcon = (ImageView)findViewById(R.id.dlg_icon_id);
    findViewById(R.id.cancle_btn_id).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            dismiss();
            if(handle!=null){
                Message msg = Message.obtain();
                // The receiving handler must check for this what value to tell a cancel apart from
                // its other messages.
                msg.what =909;
                handle.sendMessage(msg);
            }
        }
    });

    findViewById(R.id.sure_btn_id).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if(listener != null){
                listener.OnBtnClick(v);
            }
        }
    });
}
}
