/*
 * Shows a bottom menu of actions on another user in a chat: edit a name entry, add or remove them
 * from the blacklist, block or unblock their messages, report them, or cancel. Callers must use
 * show(long,int,int,int,int), which stores the target's ids and flags in fields and sets the
 * labels before the dialog appears. The click listeners read those fields only when tapped, so
 * each action uses the values from the latest show call. Blacklist and blocking requests go
 * through UserMsgManager, and this dialog closes only when the callback reports no error.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.MsgReportActivity;
import com.selsavan.activity.UserAlbumEditNameActivity;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.DialogListener;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.msgs.UserMsgManager;
import com.selsavan.tools.T;

public class MsgUserDataMoreDialog extends Dialog{
	/**
	 * Kept as an Activity rather than a Context because the edit-name option needs
	 * startActivityForResult.
	 */
	private Activity context;
	private TextView tvState;
	private TextView tvDesc;
	private TextView addBlackList;
	private BackListDialog backListDialog;
	
	private long 	target_id;
	/**
	 * 0 means the target is not on the blacklist; any other value is treated as already listed.
	 */
	private int is_black=0;
	/**
	 * 0 means the target's messages are not blocked yet, so the third option blocks them; any
	 * other value unblocks them.
	 */
	private int inRcBackList=0;
	private int rc_id;
	private int relation ;
	public MsgUserDataMoreDialog(final Activity context){
		super(context, R.style.dialogstyle3);
		this.context = context;
		// The layout must be set before findViewById below and in init(), or every lookup returns
		// null.
		RelativeLayout view  = (RelativeLayout)View.inflate(context , R.layout.layout_dialog_msg_user_data_more, null);
		setContentView(view);
		tvState = (TextView)findViewById(R.id.tv_state);
		
		// Confirmation step before adding to the blacklist; it opens only from the add branch of
		// the second option.
		backListDialog = new BackListDialog(context, new DialogListener() {
			
			@Override
			public void retuenResult(int itemId) {
				// Only item 1 confirms; any other item leaves both dialogs open.
				if(itemId==1){
					// Passes 1 to add the user; the remove branch in init() passes 0.
					UserMsgManager.operateBlackList(target_id, 1, new SelsaVanMsgListener() {						
						@Override
						public void retuenResult(Object data, boolean isError) {
							if(!isError){
								T.ShortToast("添加成功");
								// Closes the confirmation first and then this menu, so neither is
								// left on screen.
								backListDialog.dismiss();
								dismiss();
							}
						}
					});
				}
				
			}
		});
		
		init();
	}
	
	private void init(){
		tvDesc = (TextView)findViewById(R.id.tv_manage1);
		tvDesc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,UserAlbumEditNameActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("target_user_id", target_id);
				intent.putExtra("rcid", String.valueOf(rc_id));
				// Request code 1 sends the result to the host activity's onActivityResult, not to
				// this dialog.
				context.startActivityForResult(intent, 1);
			}
		});
		addBlackList = (TextView) findViewById(R.id.tv_manage2);
		addBlackList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Chooses between adding and removing from the current is_black. Adding goes
				// through the confirmation dialog, while removing is sent at once without asking.
				if(is_black==0){
					backListDialog.show();
				}else{
					UserMsgManager.operateBlackList(target_id, 0, new SelsaVanMsgListener() {
						
						@Override
						public void retuenResult(Object data, boolean isError) {
							if(!isError){
								T.ShortToast("成功取消");
								dismiss();
							}
						}
					});
				}
				
			}
		});
		
		findViewById(R.id.ll_manage3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built on each tap, so every request gets its own progress dialog for its
				// callback to close.
				final LoadProgressDialog progressDlg=new LoadProgressDialog(context);
				if(inRcBackList==0){
					progressDlg.setMessage("正在屏蔽用户消息");
					progressDlg.show();
					UserMsgManager.pushBlackList(String.valueOf(rc_id),new SelsaVanMsgListener() {
						
						@Override
						public void retuenResult(Object data, boolean isError) {							
							// The progress dialog closes on both success and error, but the menu
							// stays open after an error so the user can try again.
							progressDlg.dismiss();
							if(!isError){
								dismiss();
							}
						}
					});
				}else{
					progressDlg.setMessage("正在取消屏蔽用户消息");
					progressDlg.show();
					UserMsgManager.pullUpBlacklist(String.valueOf(rc_id), new SelsaVanMsgListener() {						
						@Override
						public void retuenResult(Object data, boolean isError) {
							progressDlg.dismiss();
							if(!isError){
								dismiss();
							}
						}
					});
				}
			}
		});
		findViewById(R.id.tv_manage4).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,MsgReportActivity.class);
				intent.putExtra("target_id", target_id);
				context.startActivity(intent);
				dismiss();
			}
		});
		findViewById(R.id.tv_manage_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
	}
	
	public void show(long target_id,int is_black,int rc_id,int inRcBackList,int relation){
		this.target_id = target_id;
		this.is_black = is_black;
		this.inRcBackList = inRcBackList;
		this.rc_id = rc_id;
		this.relation = relation;
		// Labels are set only when the target is not the signed-in user; for one's own id the
		// layout's default texts are shown.
		if(MyApp.getInstance().getUserId_2()!=target_id){
			if(is_black==0){
				addBlackList.setText("加入黑名单");
			}else{
				addBlackList.setText("取消黑名单");
			}
			if(inRcBackList==0){
				// tvState shows whether the target's messages currently get through, based on
				// inRcBackList.
				tvState.setText("(开)");
			}else{
				tvState.setText("(关)");
			}
			// Only relation 1 keeps the edit-name option.
			if(relation!=1){
				tvDesc.setVisibility(View.GONE);
			}
		}
		super.show();
	}
}
