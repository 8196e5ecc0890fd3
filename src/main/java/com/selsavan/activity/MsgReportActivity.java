/*
 * Shows report reasons loaded from a dictionary and sends a report about target_id with the chosen
 * reason and optional notes. onCreate reads target_id, and init wires the back and confirm buttons
 * and the list adapter, then requests dictionary type 4. The reply fills dicList, and the reason
 * names go into dataList for the adapter. Confirm maps the adapter's checked position back into
 * dicList to get the reason's type_id, then posts the report and finishes on success.
 */
package com.selsavan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSONArray;
import com.selsavan.R;
import com.selsavan.adapter.MsgReportAdapter;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.DictionaryModel;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.tools.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天之举报
 *
 */
public class MsgReportActivity extends BaseActivity {
	private EditText etContent; // 举报内容

	private ListView lvReport;// 举报原因列表
	private MsgReportAdapter adapter;

	/**
	 * Never reassigned, so every report is sent with type 1.
	 */
	private int type = 1; // 举报类型
	private long target_id;// 目标ID
	private int reason_id;// 原因
	private String notes;// 备注
	/**
	 * Positions in dataList match indexes here, so the adapter's checked position maps straight
	 * back to an entry.
	 */
	private List<DictionaryModel> dicList = new ArrayList<DictionaryModel>();// 字典
	private List<String> dataList = new ArrayList<String>();// 数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_msg_user_report_activity);
		target_id = getIntent().getLongExtra("target_id", 0L);
		init();
	}

	private void init() {
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs a non-zero target and a checked reason; otherwise the tap does nothing.
				if (target_id != 0 && adapter.getIsCheck()) {
					reason_id = dicList.get(adapter.getCurposition())
							.getType_id();
					notes = etContent.getText().toString().trim();
					postCommonReport(type, target_id, reason_id, notes);
				}
			}
		});
		etContent = (EditText) findViewById(R.id.et_content);
		lvReport = (ListView) findViewById(R.id.lv_report);
		adapter = new MsgReportAdapter(this);
		lvReport.setAdapter(adapter);
		postCommonGetDictionary();
	}

	private void postCommonGetDictionary() {
		new AjaxParams();
		CommonMsgManager.postGetDictionary(4,
				new SelsaVanMsgListener() {
					@Override
					public void retuenResult(Object data, boolean isError) {
						if (!isError) {
							if (data != null) {
								// The reply is JSON text, parsed into entries that replace
								// dicList.
								dicList = JSONArray.parseArray((String) data,
										DictionaryModel.class);
								dataList.clear();
								for (int i = 0; i < dicList.size(); i++) {
									if (dicList != null) {
										dataList.add(dicList.get(i).getName());
									}
									// Called inside the loop, once per entry, so the last call
									// hands over the full list; with an empty dictionary it is
									// never called.
									adapter.setData(dataList);
								}
							}
						} else {
							if (data != null) {
								T.ShortToast((String) data);
							}
						}

					}
				});
	}

	private void postCommonReport(int type, long target_id, int reason_id,
			String notes) {
		new AjaxParams();
		CommonMsgManager.postRepost(type, target_id, reason_id, notes,
				new SelsaVanMsgListener() {

					@Override
					public void retuenResult(Object data, boolean isError) {
						// Any returned message is passed to T.ShortToast whatever the outcome; the
						// screen closes only when isError is false.
						if (data != null) {
							T.ShortToast((String) data);
						}
						if (!isError) {
							finish();
						}
					}
				});
	}

}
