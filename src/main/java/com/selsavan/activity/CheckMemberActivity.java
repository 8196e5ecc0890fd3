package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.ActivityJoinRefuseDialog;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.CheckMemberModel;
import com.selsavan.model.CircleMemberModel;
import com.selsavan.model.PostPicModel;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CircularImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 申请加入园圈审核
 */
public class CheckMemberActivity extends BaseActivity implements View.OnClickListener {

	private long circle_id;
	private long target_id;
	private long activity_id;
	private int type;
	private CheckMemberModel member;
	private CircleMemberModel CirclsMember;
	private TextView tvAge;
	private Button btn_commit;
	private Button btn_refuse;
	private Button btn_ignore;
	private ActivityJoinRefuseDialog dialog;
	private String content = "";
	private LoadProgressDialog progressDlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_member);
		progressDlg= new LoadProgressDialog(this);
		dialog  = new ActivityJoinRefuseDialog(this, new SelsaVanMsgListener(){
			@Override
			public void retuenResult(Object result, boolean isError) {
				if(!isError&&result!=null){
					content = (String)result;
					progressDlg.setMessage("正在提交数据");
					progressDlg.show();
					if(type==1){
						postConmit2(1);
					}else{
						postConmit(1);
					}
					
				}
			}
			
		});
		init();
	}

	private void init() {
		Intent intent = getIntent();
		type = getIntent().getIntExtra("type", 0);
		circle_id = getIntent().getLongExtra("circle_id", 0);
		target_id = getIntent().getLongExtra("target_id", 0);
		activity_id = intent.getLongExtra("activity_id", 1);
		if(type==1){
			CirclsMember = (CircleMemberModel)intent.getSerializableExtra("member");
		}else{
			member = (CheckMemberModel)intent.getSerializableExtra("member");
		}
		initView();
	}

	private void initView() {
		RelativeLayout ibt_back=(RelativeLayout)findViewById(R.id.rl_back_icon);
		tvAge=(TextView) findViewById(R.id.tv_age);
		ImageView iv_age=(ImageView) findViewById(R.id.iv_age);
		RelativeLayout rl_age=(RelativeLayout) findViewById(R.id.rl_age);
		ibt_back.setOnClickListener(this);
		CircularImage civ_headicon=(CircularImage) findViewById(R.id.civ_headicon);
		TextView tv_name=(TextView) findViewById(R.id.tv_name);
		TextView tv_desc=(TextView) findViewById(R.id.tv_desc);
		TextView wenzi1 = (TextView)findViewById(R.id.wenzi1);
		TextView wenzi2 = (TextView)findViewById(R.id.wenzi2);
		TextView tv_sign = (TextView)findViewById(R.id.tv_sign);
		if(type==1){//园圈
			if(CirclsMember!=null){
				
				String imgurl=CirclsMember.getHeadicon();
			if (imgurl!=null&&!imgurl.trim().equals("")) {
				
				imgurl=OssFileUrlParser.parseOssFileUrl(imgurl, 100, 100);
				
				MyApp.getCCBmp().display(civ_headicon,imgurl);
				
			}
			tv_name.setText(CirclsMember.getNickname());
			if(CirclsMember.getSign()!=null){
				tv_sign.setVisibility(View.VISIBLE);
				tv_desc.setText(CirclsMember.getSign());
			}else if(CirclsMember.getDesc()!=null){
				tv_sign.setVisibility(View.GONE);
				tv_desc.setText(CirclsMember.getDesc());
			}
			}
			wenzi1.setVisibility(View.GONE);
			wenzi2.setVisibility(View.GONE);
		}else{
			if (member!=null) {
				
				String imgurl=member.getUser_headicon();
			if (imgurl!=null&&!imgurl.trim().equals("")) {
				
				imgurl=OssFileUrlParser.parseOssFileUrl(imgurl, 100, 100);
				
				MyApp.getCCBmp().display(civ_headicon,imgurl);
				
			}
			tv_name.setText(member.getUser_name());
			if(member.getDesc()!=null){
				tv_desc.setText(member.getUser_desc());
			}
			
		}
		}
		
		civ_headicon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long targetUid;
				if(type==1){
					targetUid = CirclsMember.getUser_id();
				}else{
					targetUid = member.getUser_id();
				}
				Intent intent = new Intent(CheckMemberActivity.this,MsgUserDataActivity.class);
				intent.putExtra("target_user_id", targetUid);
				startActivity(intent);
			}
		});
		
		if(member!=null){
			String b=TimeStampParser.timeStampToDateNorTime(member.getBirth());
			String age=TimeStampParser.getAge(b);
			if(member.getSex()==0){ //0    男1女
				rl_age.setBackgroundResource(R.drawable.nan_age_shape);
				iv_age.setImageResource(R.drawable.nan);
				tvAge.setTextColor(this.getResources().getColor(R.color.nan));
				   tvAge.setText(age);
			
			}else{
				rl_age.setBackgroundResource(R.drawable.nv_age_shape);
				iv_age.setImageResource(R.drawable.nv);
				tvAge.setTextColor(this.getResources().getColor(R.color.nv));
				   tvAge.setText(age);
			}
		}else if(CirclsMember!=null){
			String b=TimeStampParser.timeStampToDateNorTime(CirclsMember.getBirth());
			String age=TimeStampParser.getAge(b);
			if(CirclsMember.getSex()==0){ //0    男1女
				rl_age.setBackgroundResource(R.drawable.nan_age_shape);
				iv_age.setImageResource(R.drawable.nan);
				tvAge.setTextColor(this.getResources().getColor(R.color.nan));
				   tvAge.setText(age);
			}else{
				rl_age.setBackgroundResource(R.drawable.nv_age_shape);
				iv_age.setImageResource(R.drawable.nv);
				tvAge.setTextColor(this.getResources().getColor(R.color.nv));
				   tvAge.setText(age);
			}
			
		}
		
		if (member!=null) {
			if(member.getImg()==null){
				View picView = (View)findViewById(R.id.wenzi1);
				picView.setVisibility(View.INVISIBLE);
			}else{
				ImageView iv_pic=(ImageView) findViewById(R.id.iv_pic);
				
				String imgUrl=member.getImg();
				imgUrl=OssFileUrlParser.parseOssFileUrl(imgUrl, 500, 500);
				
				MyApp.getCCBmp().display(iv_pic,imgUrl);
				iv_pic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						String imgurl = member.getImg();
						if(imgurl==null||imgurl.trim().equals("")){
							return;
						}
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						List<String> imgurls = new ArrayList<String>();
						imgurls.add(imgurl);
						List<PostPicModel> picModels=getPicModels(imgurls, 500, 500);
						bundle.putInt("pagenum", 0);
						bundle.putInt("photoType", 2);
						bundle.putSerializable("pics", (Serializable)picModels);
						intent.putExtras(bundle);
						intent.setClass(CheckMemberActivity.this, PhotoDetailActivity.class);
						startActivity(intent);
					}
				});
			}
			
			if(member.getDesc()==null){
				View descView = (View)findViewById(R.id.wenzi2);
				descView.setVisibility(View.INVISIBLE);
			}else{
				TextView tv_content=(TextView) findViewById(R.id.tv_content);
				tv_content.setText(member.getDesc());
			}
		}
		
		
		
		
		btn_ignore=(Button) findViewById(R.id.tv_ignore);
		btn_ignore.setOnClickListener(this);
		btn_refuse=(Button) findViewById(R.id.tv_refuse);
		btn_refuse.setOnClickListener(this);
		btn_commit=(Button) findViewById(R.id.tv_commit);
		btn_commit.setOnClickListener(this);
	 
		
	}
	
	private void postConmit(final int op){
		int id = member.getId();
		String url ="http://app.circles.example/AppServer/activity/confirm";
		AjaxParams params = new AjaxParams();
		if(op==1){
		   params.put("content", content);
		}
		params.put("id", id+"");
		params.put("activity_id", activity_id+"");
		params.put("op", op+"");
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				progressDlg.dismiss();
				JSONObject obj = JSON.parseObject(result);
				int code = obj.getIntValue("code");
				String msg ="";
				if(code==0){
					if(op==0){
						msg = "已忽略";
					}else{
						if(op==1){
							msg = "已拒绝";
						}else{
							msg = "审核成功";
						}
					}
					T.ShortToast(msg);
					Intent intent = new Intent();
					CheckMemberActivity.this.setResult(1, intent);
					CheckMemberActivity.this.finish();
				}else{
					T.ShortToast(msg);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				T.ShortToast("网络不给力，请稍后再试");
				progressDlg.dismiss();
			}
			
		});
	}
	
private void postConmit2(final int op){
	String url ="http://app.circles.example/AppServer/circle/confirmMember";
		AjaxParams params = new AjaxParams();
		if(op==1){
			params.put("content", content);
		}
		params.put("circle_id", circle_id+"");
		params.put("target_id", target_id+"");
		params.put("op", op+"");
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				progressDlg.dismiss();
				JSONObject obj = JSON.parseObject(result);
				int code = obj.getIntValue("code");
				String msg ="";
				if(code==0){
					if(op==0){
						msg = "已忽略";
					}else{
						if(op==1){
							msg = "已拒绝";
						}else{
							msg = "审核成功";
						}
					}
					T.ShortToast(msg);
					Intent intent = new Intent();
					CheckMemberActivity.this.setResult(1, intent);
					CheckMemberActivity.this.finish();
				}else{
					T.ShortToast(msg);
				}
				setResult();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				T.ShortToast("网络信号不给力，请稍后再试");
				progressDlg.dismiss();
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_commit:
			progressDlg.setMessage("正在提交数据");
			progressDlg.show();
			if(type==1){
				postConmit2(2);
			}else{
				postConmit(2);
			}
			break;
		case R.id.tv_ignore:
			progressDlg.setMessage("正在提交数据");
			progressDlg.show();
			if(type==1){
				postConmit2(0);
			}else{
				postConmit(0);
			}
			break;
		case R.id.tv_refuse:
			dialog.show();
			break;
		case R.id.rl_back_icon:
			setResult();
			break;
		}
	}
	
	private void setResult(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "CheckMemberActivity");
		intent.putExtras(bundle);
		CheckMemberActivity.this.setResult(1, intent);
		CheckMemberActivity.this.finish();
	}

	
	
	
	
	private List<PostPicModel> getPicModels(List<String> imgurls,int w,int h) {
		List<PostPicModel> picModels = new ArrayList<PostPicModel>();
		for(int index=0;index<imgurls.size();index++){
			String imgUrl = imgurls.get(index);
			String smallUrl = OssFileUrlParser.parseOssFileUrl(imgUrl, w, h);
			PostPicModel model = new PostPicModel();
			model.setImgurl(imgUrl);
			model.setSmallimgurl(smallUrl);
			picModels.add(model);
		}
		return picModels;
	}
	
}
