/*
 * Offers edit, manage and cancel actions for one album. show(AlbumModel) stores the album that the
 * edit button reads. setDialogListener must be called before edit or manage is tapped, because
 * both call the listener directly. Edit reports 1 to the listener and starts the album edit screen
 * with the album's fields as extras; manage reports 2.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.selsavan.R;
import com.selsavan.activity.UserAlbumCreateUpdateActivity;
import com.selsavan.interfaces.DialogListener;
import com.selsavan.model.AlbumModel;

public class AlbumManageDialog extends Dialog{

	private DialogListener mlistener=null;
	private Activity act;
	private AlbumModel albumTitle;

	public AlbumManageDialog(Context context) {
		super(context,R.style.dialogstyle);
		act=(Activity)context;
		setContentView(R.layout.layout_dialog_album_manage);
		init();
	}

	public void setDialogListener(DialogListener mlistener){
		this.mlistener=mlistener;
	}
	private void init() {
		findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is told first, and the edit screen is started afterwards.
				AlbumManageDialog.this.mlistener.retuenResult(1);
				Intent intent=new Intent(act,UserAlbumCreateUpdateActivity.class);
				intent.putExtra("action", "updateAlbum");
				intent.putExtra("album_name", albumTitle.getName());
				intent.putExtra("album_id", albumTitle.getAlbum_id());
				intent.putExtra("album_desc", albumTitle.getDesc());
				intent.putExtra("cover", albumTitle.getCover());
				intent.putExtra("is_password", albumTitle.getIs_password());
				intent.putExtra("is_comment", albumTitle.getIs_comment());
				intent.putExtra("is_praise", albumTitle.getIs_praise());
				intent.putExtra("is_notice", albumTitle.getIs_notice());
				// Started from act with request code 1, so the result comes back to that activity.
				act.startActivityForResult(intent, 1);
				dismiss();
			}
		});
		findViewById(R.id.tv_manage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlbumManageDialog.this.mlistener.retuenResult(2);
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

	/**
	 * The album must be supplied here; a plain show() leaves it null, and tapping edit would then
	 * fail.
	 */
	public void show(AlbumModel albumTitle) {
		this.albumTitle=albumTitle;
		super.show();
	}
}
