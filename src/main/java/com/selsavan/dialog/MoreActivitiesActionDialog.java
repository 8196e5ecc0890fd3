/*
 * Bottom menu of actions on one activity record. show(Activities) stores the record and picks
 * which buttons appear; the click handlers then call the activity or report message managers with
 * that record. Server calls are covered by a LoadProgressDialog. A successful cancel reports 1
 * (cancel activity) or 2 (cancel join) to the constructor's listener and then closes this dialog.
 * The context must be an Activity, because it is cast for sharing.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.interfaces.ReportDialogListener;
import com.selsavan.model.Activities;
import com.selsavan.msgs.ActivitiesMsgManager;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;

public class MoreActivitiesActionDialog extends Dialog{
	private Activity activty;
	private ActivityJoinRefuseDialog reasonDialog;
	private ReportDialog crdlg;
	private Activities model = null;
	private LoadProgressDialog progressDlg;
	private RelativeLayout rlCancleActBtn;
	private RelativeLayout rlCancleJoinBtn;
	private RelativeLayout rlReportBtn;
	private RelativeLayout rlShareBtn;
	private TextView removeActiesTv;
	private boolean hasExpired = false;
	
	public MoreActivitiesActionDialog(Context context, final SelsaVanMsgListener rcListener) {
		super(context, R.style.dialogstyle3);
		setContentView(R.layout.layout_more_activities_action_dialog);
		findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
		
		//取消理由对话框
		reasonDialog = new ActivityJoinRefuseDialog(context, new SelsaVanMsgListener() {
			@Override
			public void retuenResult(Object obj, boolean isError) {
				// Handles the reason typed into the reason dialog. A null reason is ignored, an
				// empty one only triggers a prompt, and anything else is sent with the activity id
				// to cancleActivity.
				if(!isError){
					String reasonStr = (String)obj;
					if(reasonStr!=null){
						if(reasonStr.equals("")){
							T.ShortToast("请输入取消理由");
							return;
						}
											
						if(model !=null){
							progressDlg.setMessage("正在取消活动");
							progressDlg.show();	
							ActivitiesMsgManager.cancleActivity(model.getActivity_id(), reasonStr,new SelsaVanMsgListener() {
								@Override
								public void retuenResult(Object obj, boolean isError) {
									// The progress dialog closes before the result is examined, so
									// it goes away on both success and error. On error, obj is
									// read as the message string.
									progressDlg.dismiss();	
									if(!isError){
										if(moreListener != null){
											moreListener.retuenResult(1, false);
										}
										dismiss();
									}else{
										String msg = (String)obj;
										T.ShortToast(msg);
									}
								}
							});
						}	
						
					}
				}
			}
		});
		
		//举报
		crdlg  = new ReportDialog(context, new ReportDialogListener() {
			@Override
			public void setting(int reason_id, int positon) {
				// Posts a report for the current activity id with the fixed code 7 and the chosen
				// reason id. Only success gives feedback; errors are dropped.
				CommonMsgManager.postRepost(7, model.getActivity_id(), reason_id, "", new SelsaVanMsgListener() {
					@Override
					public void retuenResult(Object obj, boolean isError) {
						if(!isError){
							T.ShortToast("举报成功");
						}
					}
				});				
			}
		});
		
		activty = (Activity)context;
		moreListener = rcListener;
		progressDlg = new LoadProgressDialog(context);
		rlCancleActBtn = (RelativeLayout)findViewById(R.id.cancle_act_btn);
		rlCancleJoinBtn = (RelativeLayout)findViewById(R.id.cancle_join);
		rlReportBtn = (RelativeLayout)findViewById(R.id.report_btn);
		rlShareBtn  = (RelativeLayout)findViewById(R.id.share_btn);
		removeActiesTv = (TextView)findViewById(R.id.cancle_tv_id);
		
		rlCancleActBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// While the activity has not ended, the owner must give a reason first. Once show
				// has found it ended, the cancel request goes straight out with an empty reason.
				if(!hasExpired){
					reasonDialog.show(1);
				}else{
					if(model !=null){
						progressDlg.setMessage("正在取消活动");
						progressDlg.show();	
						ActivitiesMsgManager.cancleActivity(model.getActivity_id(), "",new SelsaVanMsgListener() {
							@Override
							public void retuenResult(Object obj, boolean isError) {
								progressDlg.dismiss();	
								if(!isError){
									if(moreListener != null){
										moreListener.retuenResult(1, false);
									}
									dismiss();
								}else{
									String msg = (String)obj;
									T.ShortToast(msg);
								}
							}
						});
					}
				}
			}
		});
		
		rlCancleJoinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(model !=null){
					// When voted_type is 2, join cancellation is refused locally and the menu
					// closes without a request. Otherwise updateJoinActivities is sent with 1, and
					// success reports 2 to moreListener.
					if(model.getVoted_type()==2){
						T.ShortToast("此类型活动不能取消报名");
						dismiss();
						return;
					}
					
					progressDlg.setMessage("正在取消报名");
					progressDlg.show();	
					ActivitiesMsgManager.updateJoinActivities(model.getActivity_id(), 1,new SelsaVanMsgListener() {		
						@Override
						public void retuenResult(Object obj, boolean isError) {
							progressDlg.dismiss();	
							if(!isError){
								if(moreListener != null){
									moreListener.retuenResult(2, false);
								}
								dismiss();
							}else{
								String msg = (String)obj;
								T.ShortToast(msg);
							}
						}
					});
				}
			}
		});
		
		rlReportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The report dialog is its own window, so it stays open after this menu is
				// dismissed.
				crdlg.show();
				dismiss();
			}
		});
		
		
		rlShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(model == null)
					return;
				
				// When present, the cover is turned into a 200 by 200 image address. The share
				// link carries activity_id as its query, and the text is the start and end dates
				// joined by a dash.
				String imgUrl = "";
				if(model.getCover() != null){			
					 imgUrl = OssFileUrlParser.parseOssFileUrl(model.getCover(),200,200);
				}
			
				
				String url = "http://share.example/AppServer/fengxian/activity?";
				url += "activity_id="+model.getActivity_id();
				String title = "";
				if(model.getName() != null){
					title = model.getName() ;
				}
				long startTime = model.getStart_time();
				long endTime = model.getEnd_time();
				String strStartTime = TimeStampParser.getDateDay(startTime) ;
				String strEndTime = TimeStampParser.getDateDay(endTime) ;
				String content = strStartTime+" - "+strEndTime;				
				ShareSdkDialog.showShare(activty, url, title, content,imgUrl);
			}
		});
		
	}
	
	public void show(Activities act){
		this.model = act;
		
		// The activity's owner sees only the cancel or delete action. Everyone else sees report,
		// plus cancel join when they have joined but not voted.
		if(model.getUser_id() == MyApp.getInstance().getUserId_2()){
			rlCancleActBtn.setVisibility(View.VISIBLE);
			rlCancleJoinBtn.setVisibility(View.GONE);
			rlReportBtn.setVisibility(View.GONE);
			// End times are compared in seconds, so currentTimeMillis is divided by 1000. Example:
			// end 1000 and now 1001 s sets hasExpired and the delete wording.
			long  currentTime = System.currentTimeMillis()/1000;
			if(currentTime>model.getEnd_time()){
				hasExpired = true;
				removeActiesTv.setText("删除活动");
			}else{
				hasExpired = false;
				removeActiesTv.setText("取消活动");
			}
			
		}else{
			// is_join 1 with is_vote 1 hides cancel join, is_join 1 alone shows it, and anything
			// else shows report only.
			if(model.getIs_join()==1 && model.getIs_vote()==1){
				rlCancleActBtn.setVisibility(View.GONE);
				rlCancleJoinBtn.setVisibility(View.GONE);
				rlReportBtn.setVisibility(View.VISIBLE);
			}else if(model.getIs_join()==1){
				rlCancleActBtn.setVisibility(View.GONE);	
				rlCancleJoinBtn.setVisibility(View.VISIBLE);
				rlReportBtn.setVisibility(View.VISIBLE);
			}else{
				rlCancleActBtn.setVisibility(View.GONE);	
				rlCancleJoinBtn.setVisibility(View.GONE);
				rlReportBtn.setVisibility(View.VISIBLE);
			}
		}		
		super.show();
	}
	
	/**
	 * Receives 1 or 2 on a successful cancel. It may be null, in which case the menu just closes.
	 */
	private SelsaVanMsgListener moreListener;
}
