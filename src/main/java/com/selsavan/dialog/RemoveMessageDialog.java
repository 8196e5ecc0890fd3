/*
 * Asks the user to confirm deleting a conversation message. The confirmed message is passed to the
 * listener given at construction. show(ContactorMessage) stores the message, and the clean button
 * returns it through retuenResult with isError false.
 */
package com.selsavan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.selsavan.R;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.ContactorMessage;

public class RemoveMessageDialog extends Dialog{
	private ContactorMessage message;
	private SelsaVanMsgListener rcListener;

	public RemoveMessageDialog(Context context,SelsaVanMsgListener listener){
		super(context, R.style.dialogstyle3);
		setContentView(R.layout.layout_remove_message_dialog);
		rcListener = listener;
		getWindow().setWindowAnimations(R.style.dialoganimstyle);
		findViewById(R.id.btn_clean).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			   // With no listener or no stored message, nothing is reported, but the dialog still
			   // closes.
			   if(rcListener!=null&&message!=null){
				   rcListener.retuenResult(message, false);
			   }
			   dismiss();
			}
			
		});
		findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	/**
	 * The stored message stays after dismiss until the next call replaces it.
	 */
	public void show(ContactorMessage messsage){
		this.message = messsage;
		super.show();
	}
}
