/*
 * Shows a list of report reasons that are loaded from the server each time the dialog opens.
 * Choosing one passes its reason id and list position to the caller's listener. show() requests
 * dictionary type 2 from CommonMsgManager and parses the returned JSON into DictionaryModel items
 * for ReportAdapter. The adapter calls back through an inner listener, which forwards the choice
 * to mListener and closes the dialog.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSONArray;
import com.selsavan.R;
import com.selsavan.adapter.ReportAdapter;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.interfaces.ReportDialogListener;
import com.selsavan.model.DictionaryModel;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.tools.T;

import java.util.ArrayList;
import java.util.List;

public class ReportDialog extends Dialog{
	private Activity act;
	private ListView lvReport;
	private ReportAdapter adapter;
	private TextView tv_cancel;
	/**
	 * Must not be null: the inner callback calls it without a check when a reason is picked.
	 */
	private ReportDialogListener mListener = null;

	private List<DictionaryModel> dicList = new ArrayList<DictionaryModel>();
	private List<String> nameList = new ArrayList<String>();
	private List<Integer> reasonList = new ArrayList<Integer>();

	public ReportDialog(Context context,ReportDialogListener mListener) {
		super(context, R.style.dialogstyle);
		act = (Activity) context;
		this.mListener = mListener;
		setContentView(R.layout.layout_dialog_circle_report);
		init();
	}

	private void init(){
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		lvReport = (ListView) findViewById(R.id.lv_report);
		// The adapter also receives this dialog.
		adapter = new ReportAdapter(act, this, new ReportDialogListener() {

			@Override
			public void setting(int reason_id, int positon) {
				mListener.setting(reason_id, positon);
				dismiss();
			}
		});
		lvReport.setAdapter(adapter);
	}

	@Override
	public void show(){
		// The fetch starts before the dialog appears, so the list shows the adapter's previous
		// data until the callback delivers new items.
		postCommonGetDictionary();
		super.show();
	}

	private void postCommonGetDictionary() {
		new AjaxParams();
		CommonMsgManager.postGetDictionary(2,new SelsaVanMsgListener() {
			@Override
			public void retuenResult(Object data, boolean isError) {
				if(!isError){
					if(data!=null){
						// On success, data is a JSON array string; each element becomes one
						// DictionaryModel row, and the whole list replaces the adapter's data.
						dicList = JSONArray.parseArray((String)data, DictionaryModel.class);
						adapter.setData(dicList);
					}
				}else{
					// On error, data is treated as the message to show, if one was given.
					if(data!=null){
						T.ShortToast((String)data);
					}
				}
			}
		});
	}
}
