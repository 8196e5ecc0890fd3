/*
 * Lets the user pick personal signature tags from a server dictionary and returns the selection.
 * onCreate reads the current "sign" and an optional "MaxCount", sets up the SignAdapter grid and
 * calls postDictionary, whose callback parses the JSON list and fills the adapter with names. The
 * confirm button calls setResult, which returns the adapter's selected signs; the back button
 * finishes without a result.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.selsavan.R;
import com.selsavan.adapter.SignAdapter;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.DictionaryModel;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.tools.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 个性签名
 */
public class SignActivity extends BaseActivity {
	
	private TextView tvTitle;
	private List<String> signs = new ArrayList<String>();
    private GridView gridView;
    private SignAdapter signAdapter;
	private String userSign = ""; //用户选择的签名
	
	/**
	 * Defaults to 3 and is replaced by the "MaxCount" extra; the adapter is told the value only
	 * when it differs from 3.
	 */
	private int MaxCount = 3;  //设置最多只能选择多少个
	
	private List<DictionaryModel> dicList = new ArrayList<DictionaryModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sign_activity);

		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SignActivity.this.finish();
			}
		});
		
		findViewById(R.id.activity_head_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult();
			}
		});
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		userSign = getIntent().getStringExtra("sign");
		MaxCount = getIntent().getIntExtra("MaxCount", 3);
		gridView = (GridView) findViewById(R.id.list_grid_id);
		signAdapter = new SignAdapter(SignActivity.this, userSign);
		if(MaxCount!=3)
			signAdapter.setMaxCount(MaxCount);
        gridView.setAdapter(signAdapter);
        postDictionary();
        
	}
	
	/**
	 * Returns result code 1 and an "activityClass" tag of "SignActivity", the same pairing that
	 * SelectCameraActivity checks on its own results.
	 */
	private void setResult() {
		Intent intent = new Intent();
		String strSign = signAdapter.getSelectedSigns();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "SignActivity");
		 bundle.putString("sign", strSign);
		intent.putExtras(bundle); // 将bundle对象存放到intent中
		setResult(1, intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void postDictionary() {
		// Requests dictionary type 1. On success, data is a JSON array string, and its items'
		// names replace the previous grid entries.
		CommonMsgManager.postGetDictionary(1, new SelsaVanMsgListener() {
			
			@Override
			public void retuenResult(Object data, boolean isError) {
				if (!isError) {
					if (data!=null) {
						String sData = (String)data;
						dicList = JSONArray.parseArray(sData, DictionaryModel.class);
						signs.clear();
						for (int i = 0; i < dicList.size(); i++) {
							
							signs.add(dicList.get(i).getName());
						}
						signAdapter.setDatas(signs);
					}
				}else {
					// On failure a non-null data value is shown as a short toast, and the grid
					// keeps whatever entries it already had.
					if (data!=null) {
						T.ShortToast((String)data);
					}
				}
			}
		});
	}
}
