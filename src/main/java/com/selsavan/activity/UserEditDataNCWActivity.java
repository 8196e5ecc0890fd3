/*
 * Edits one text field, which is nickname, profession or company depending on the "title" extra;
 * the same extra also sets the header, the starting text and the hint. Confirming returns result
 * code 1 with "activityClass", a "type" and the trimmed text, which is the format
 * UserEditDataActivity's onActivityResult reads. A nickname must be at least 2 characters after
 * trimming, and back closes the screen without setting a result.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.tools.T;
import com.selsavan.util.UIUtil;

/**
 * 昵称、公司、职业
 */
public class UserEditDataNCWActivity extends BaseActivity {
	/**
	 * Drives every branch in this class; on return, any title other than the nickname or
	 * profession titles is reported as type "company".
	 */
	private String title;
	private TextView activity_head_title_id;
	private EditText et_nwc;
	private String profession;
	private String company;
	private String nickname;
	private ImageView iv_cancel;
	private String etHint = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_dataedit_ncw);
		init();
		toskip();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void toskip() {
		findViewById(R.id.rl_back_icon).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No result is set, so the caller keeps the text it already showed.
				finish();
			}
		});
		findViewById(R.id.tv_head_right).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String content = et_nwc.getText().toString().trim();
						if (title.equals("昵称")) {
							content = et_nwc.getText().toString().trim();
							if (title.equals("昵称")) {
								// Only the nickname is validated: for example, " a " trims to 1
								// character, is rejected with a toast, and the screen stays open.
								if (content.length() < 2) {
									T.ShortToast("至少2个字");
									return;
								}
							} else if (title.equals("职业")) {

							}
						}
						Intent intent = new Intent();
						Bundle temp = new Bundle();
						temp.putString("activityClass", "UserEditDataNCWActivity");
						if (title.equals("昵称")) {
							temp.putString("type", "nickname");
						} else if (title.equals("职业")) {
							temp.putString("type", "profession");
						} else {
							temp.putString("type", "company");
						}
						temp.putString("textcontent", content);

						intent.putExtras(temp);
						setResult(1, intent);
						finish();
					}

				});
	}

	private void init() {
		// Requires the extras bundle and the title; every later branch compares against it.
		title = getIntent().getExtras().getString("title");
		activity_head_title_id = (TextView) findViewById(R.id.activity_head_title_id);
		activity_head_title_id.setText(title);
		et_nwc = (EditText) findViewById(R.id.et_nwc);
		// UIUtil applies a limit of 12 to every title, and the nickname title also gets this
		// class's own watcher with 14.
		UIUtil.LimitWordNum(et_nwc, 12);
		if (title.equals("昵称")) {
			nickname = getIntent().getExtras().getString("nickname");
			et_nwc.setText(nickname);
		} else if (title.equals("公司")) {
			company = getIntent().getExtras().getString("company");
			et_nwc.setText(company);
		} else if (title.equals("职业")) {
			profession = getIntent().getExtras().getString("profession");
			et_nwc.setText(profession);
		}
		if (title.equals("昵称")) {
			etHint = getResources().getString(R.string.user_edit_data_nickname_hint);
			LimitWordNum(et_nwc, 14);
		} else if (title.equals("职业")) {
			etHint = getResources().getString(R.string.user_edit_data_work_hint);
		} else {
			etHint = getResources().getString(R.string.user_edit_data_company_hint);
		}
		et_nwc.setHint(etHint);
		iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_nwc.setText("");
			}
		});
	}

	/**
	 * After each edit, if the CharSequence saved in beforeTextChanged is longer than maxWords,
	 * deletes the text from one before the selection start to the selection end, then sets the
	 * text again and restores the cursor to the saved start.
	 */
	private void LimitWordNum(final EditText editText, final int maxWords) {
		if (editText != null) {
			editText.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				private int selectionStart;
				private int selectionEnd;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					temp = s;
				}

				@Override
				public void afterTextChanged(Editable s) {
					selectionStart = editText.getSelectionStart();
					selectionEnd = editText.getSelectionEnd();
					if (temp.length() > maxWords) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart;
						editText.setText(s);
						editText.setSelection(tempSelection);
					}
				}
			});
		}
	}

	/**
	 * Repeats the confirm button's nickname check: fewer than 2 trimmed characters shows a toast
	 * and returns.
	 */
	public void submit() {
		String text = et_nwc.getText().toString().trim();
		if (title.equals("昵称")) {
			if (text.length() < 2) {
				T.ShortToast("至少2个字");
				return;
			}
		} else if (title.equals("职业")) {
		} else {
		}
	}
}
