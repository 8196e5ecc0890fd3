/*
 * Lets the user type a school name of at most 12 characters and returns it to the calling
 * activity. Confirming sends result code 1 with the trimmed text, and the back icon closes the
 * screen without setting a result. The activity registers itself with AppManager on creation and
 * finishes through it on destroy.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selsavan.R;
import com.selsavan.app.AppManager;
import com.selsavan.util.UIUtil;

public class UserEditDataSchoolActivity extends BaseActivity {
    private EditText et_school;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_dataedit_school);
		AppManager.getAppManager().addActivity(this);
		init();
		toskip();
	 
	}
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        AppManager.getAppManager().finishActivity(this);
	    }
	private void toskip() {
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
	}
	private void init() {
		et_school=(EditText) findViewById(R.id.et_school);
		// UIUtil applies the 12-character limit while the user types.
		UIUtil.LimitWordNum(et_school, 12);
		findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent1=new Intent();
				Bundle bundle1=new Bundle();
				// The text is trimmed, so an entry of only spaces comes back as an empty string.
				bundle1.putString("school",et_school.getText().toString().trim());
				// The caller reads activityClass to tell which editor produced the result.
				bundle1.putString("activityClass", "UserEditDataSchoolActivity");
				intent1.putExtras(bundle1);
				setResult(1, intent1);
				finish();
			}

		});
	}
 
	

}
