/*
 * An Android screen with two modes, chosen by the intent's "type" extra: mode 0 edits an album
 * name and returns it to the caller, and mode 1 edits a remark alias for another user and posts it
 * to the server before returning. onCreate reads the extras before init and toSkip, because both
 * branch on type. A text watcher caps input at 15 characters, and the caller receives result code
 * 1 with an "activityClass" key so it can tell this screen's result apart.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.msgs.UserMsgManager;
import com.selsavan.tools.T;

/**
 * 编辑相册名称
 * 修改备注名称
 * */
public class UserAlbumEditNameActivity extends BaseActivity{
	
	private EditText etAlbumName;
	/**
	 * Any type other than 0 or 1 leaves the title and hint unset, and the confirm button then does
	 * nothing.
	 */
	private int type=0;//区分修改相册的名称的type==0和编辑备注的type==1
	/**
	 * While this is 0, submitAlias sends nothing and the screen stays open.
	 */
	private long target_id=0;//目标用户的id
	private TextView title;
	private String rc_id="";//目标用户的rcid
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_album_edit_name);
		type=getIntent().getIntExtra("type",0);
		target_id=getIntent().getLongExtra("target_user_id", 0);
		rc_id=getIntent().getStringExtra("rcid");
		init();
		toSkip();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void init() {
		title=(TextView) findViewById(R.id.activity_head_title_id);
		etAlbumName=(EditText)findViewById(R.id.et_album_name);
		LimitWordNum(etAlbumName, 15);
		if(type==0){
			title.setText("相册的名称");
			etAlbumName.setHint("请填写相册名称，2-15字");
		}else if(type==1){
			title.setText("修改备注");
			etAlbumName.setHint("请输入备注名称, 15字以内");
			// Prefills the field with the alias already stored in MyApp for this rcid, so the user
			// edits the current remark rather than starting blank.
			if(rc_id!=null){
				String aliase=MyApp.getInstance().getAliseByRcid(rc_id);
				if(aliase!=null){
					etAlbumName.setText(aliase);
				}	
			}
		}
	}
	private void toSkip() {
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_head_right).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(type==0){
					submit();
				}else if(type==1){//如果是编辑备注
					submitAlias();
				}
			}
			
		});
		findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etAlbumName.setText("");
			}
		});
	}
	/**
	 * 确定
	 * */
	public void submit(){
		String album = etAlbumName.getText().toString().trim();
		// The length is checked after trimming, so "  a " counts as 1 and is rejected; the upper
		// bound of 15 comes from LimitWordNum, not from here.
		if(album.length()<2){
			T.ShortToast("至少2个字");
		}else{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("activityClass", "UserAlbumEditNameActivity");
			bundle.putString("editName", album);
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
		}
	}
	/**
	 * 上传备注到服务器--编辑备注的名称
	 * */
	private void submitAlias(){
		final String text = etAlbumName.getText().toString().trim();
		if(target_id!=0){//上传备注
			UserMsgManager.postAlias(target_id, text, new SelsaVanMsgListener(){

				@Override
				public void retuenResult(Object data, boolean isError) {
					if(!isError){
						// An empty trimmed alias is still posted; the toast then reports that the
						// remark was removed instead of changed.
						if(text.equals("")){
							T.ShortToast("取消了备注");
						}else{
							T.ShortToast("修改成功");
						}
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("activityClass", "UserAlbumEditNameActivity");
						// The result is set and the screen finishes only after the server reports
						// success; on error the user stays here to retry.
						bundle.putString("alias", text);
						intent.putExtras(bundle);
						setResult(1,intent);
						UserAlbumEditNameActivity.this.finish();
					}else{
						T.ShortToast("修改失败");
					}
				}
				
			});
			
		}
	}
	public void LimitWordNum(final EditText editText, final int maxNum) {
		if (editText != null) {
			editText.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				private int selectionStart;
				private int selectionEnd;

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					temp = s;
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				// When the text has grown past maxNum, deletes from one character before the
				// cursor through the selection end, writes the shortened text back and restores
				// the cursor position.
				public void afterTextChanged(Editable s) {
					selectionStart = editText.getSelectionStart();
					selectionEnd = editText.getSelectionEnd();
					if (temp.length() > maxNum) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart;
						editText.setText(s);
						editText.setSelection(tempSelection);
					}
				}
			});
		}
	}

}
