/*
 * Three-button dialog: save reports 1 and report reports 2 to the listener set through
 * setDialogListener, and cancel only closes. The listener must be set before save or report is
 * tapped, because both call it directly; each button also closes the dialog.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.selsavan.R;
import com.selsavan.interfaces.DialogListener;
import com.selsavan.model.AlbumModel;

public class AlbumPreViewDialog extends Dialog{

	private DialogListener mlistener=null;
	private Activity act;
	private AlbumModel albumTitle;

	public AlbumPreViewDialog(Context context) {
		super(context,R.style.dialogstyle);
		act=(Activity)context;
		setContentView(R.layout.layout_dialog_album_preview);
		init();
	}

	public void setDialogListener(DialogListener mlistener){
		this.mlistener=mlistener;
	}
	private void init() {
		findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlbumPreViewDialog.this.mlistener.retuenResult(1);
				dismiss();
			}
		});
		findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlbumPreViewDialog.this.mlistener.retuenResult(2);
				dismiss();
			}
		});
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
