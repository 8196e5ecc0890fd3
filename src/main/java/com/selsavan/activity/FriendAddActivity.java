/*
 * Builds a friend-search filter screen: the user picks a tag, a distance, a sex and an age range,
 * then opens a result screen with those choices. Each checkbox listener writes its value into the
 * shared fields distance and sex and keeps its group to one ticked box. The age dialog writes
 * startAge and endAge, and the SignActivity result writes sign. randomSelect fills all four
 * filters at random, taking the tag from a dictionary list fetched through CommonMsgManager. The
 * confirm button reads the fields and opens NearByUserActivity when a distance is set, otherwise
 * SearchUserActivity.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.selsavan.R;
import com.selsavan.dialog.SelectedAgeDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.DictionaryModel;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.tools.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FriendAddActivity extends BaseActivity {
	private TextView tvLabel;
	private CheckBox cbSelect,cbDistance1,cbDistance2,cbDistance3,cbDistance4;
	private CheckBox cbSex1,cbSex2,cbSex3;
	private Random random;
	private TextView tvSearch,tvAge;
	/**
	 * Last index returned by the age dialog, used to pick the label from ages.
	 */
	private int ageIndex=0;
	/**
	 * Position 0 is the unlimited choice. Positions 1 to 5 map to the ranges set both in the age
	 * dialog listener and in randomSelect, so the two mappings must stay in step with this array.
	 */
	private String[] ages= {"不限","10-18岁","19-25岁","26-30岁","31-35岁","35岁以上"};
	private LinearLayout llRandom;
	private SelectedAgeDialog ageDialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_friend_add_activity);
		// One generator shared by randomSelect for the tag position and the distance, sex and age
		// picks.
		random=new Random();
		// toSkip must run before initView, because initView ends in setSelected, which writes to
		// tvAge, and tvAge is looked up in toSkip.
		toSkip();
		initView();
	}
	
	/**
	 * A value of -1 in startAge, endAge, sex or distance means no limit, and sign is empty when no
	 * tag is chosen. The confirm button sends these fields, not the checkbox states.
	 */
	private int startAge=-1;private int endAge=-1;
	private int sex=-1;
	private int distance=-1;
	private String sign="";
	private void toSkip() {
		tvAge=(TextView)findViewById(R.id.tv_age);
		// Tapping ll_random fills every filter at random through randomSelect.
		findViewById(R.id.ll_random).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				randomSelect();
			}
		});
		findViewById(R.id.rl_back_icon).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
		tvLabel=(TextView)findViewById(R.id.tv_label);
		findViewById(R.id.rl_label).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label text is passed on as shown, including any leading '#' added by this
				// screen. getEditableText returns null when the label's text is not editable, and
				// then an empty string is sent.
				String strSign="";
				if(tvLabel.getEditableText()!=null){
					strSign=tvLabel.getEditableText().toString();
				}
				Intent intent = new Intent();
				intent.setClass(FriendAddActivity.this, SignActivity.class);
				intent.putExtra("sign", strSign);
				intent.putExtra("MaxCount", 1);
				// Request code 1. onActivityResult decides by resultCode and the returned
				// activityClass extra, not by this code.
				startActivityForResult(intent,1);
			}
		});
		
		// The dialog is created once and reused on every ll_select_age tap. Its listener expects
		// an Integer from 0 to 5, because the value indexes ages. For example, index 3 shows
		// ages[3] and sets startAge 26 and endAge 30.
		ageDialog=new SelectedAgeDialog(FriendAddActivity.this, new SelsaVanMsgListener(){
			@Override
			public void retuenResult(Object obj, boolean isFailed) {
				if(!isFailed){
					if(obj != null){
						ageIndex=(Integer) obj;
						String age=ages[ageIndex];
						tvAge.setText(age);
						// Index 0 clears both bounds to -1. Index 5 is open-ended in the label, so
						// it gets the upper bound 100.
						if(ageIndex==0){
							startAge=-1;endAge=-1;
						}else if(ageIndex==1){
							startAge=10;endAge=18;
						}else if(ageIndex==2){
							startAge=19;endAge=25;
						}else if(ageIndex==3){
							startAge=26;endAge=30;
						}else if(ageIndex==4){
							startAge=31;endAge=35;
						}else if(ageIndex==5){
							startAge=36;endAge=100;
						}
					}
				}
			}
		});
		findViewById(R.id.ll_select_age).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ageDialog.show();
			}
		});
	}
	
	private void initView() {
		tvSearch=(TextView)findViewById(R.id.tv_search);
		// The drawable needs bounds before an ImageSpan can draw it. Here it is a square with the
		// sousuo_size dimension as its side.
		Drawable drawable=getResources().getDrawable(R.drawable.sousuo);
		drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.sousuo_size), getResources().getDimensionPixelSize(R.dimen.sousuo_size));
		SpannableString spannable =new SpannableString("图片 搜索");
		ImageSpan span =new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
		// The span covers characters 0 and 1, so the icon is drawn in their place, followed by the
		// space and the remaining text.
		spannable.setSpan(span, 0, 2,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tvSearch.setText(spannable);
		tvSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(FriendAddActivity.this,CommunityMemberSearchActivity.class);
				startActivity(intent);
			}
		});
		
		
		// cbSelect is ticked whenever a tag is set, and cleared when the tag is emptied in
		// onActivityResult.
		cbSelect=(CheckBox)findViewById(R.id.cb_select);
		cbDistance1=(CheckBox)findViewById(R.id.cb_distance1);
		cbDistance2=(CheckBox)findViewById(R.id.cb_distance2);
		cbDistance3=(CheckBox)findViewById(R.id.cb_distance3);
		cbDistance4=(CheckBox)findViewById(R.id.cb_distance4);
		cbSex1=(CheckBox)findViewById(R.id.cb_sex1);
		cbSex2=(CheckBox)findViewById(R.id.cb_sex2);
		cbSex3=(CheckBox)findViewById(R.id.cb_sex3);
		// This call must come after all eight checkboxes are found, because each listener touches
		// the others and setCheckBoxEvent ends by calling setSelected.
		setCheckBoxEvent();
		findViewById(R.id.cancle_tv_id).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendAddActivity.this.finish();
			}
		});
		findViewById(R.id.sure_btn_id).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A set distance sends the search to NearByUserActivity with that distance. For
				// example, distance 5000 with age index 2 sends startage 19, endage 25 and
				// distance 5000. With distance -1, SearchUserActivity gets the same extras without
				// a distance.
				if(distance!=-1){
					Intent intent =new Intent();
					intent.setClass(FriendAddActivity.this, NearByUserActivity.class);
					intent.putExtra("startage", startAge);
					intent.putExtra("endage", endAge);
					intent.putExtra("distance", distance);
					intent.putExtra("sign", sign);
					intent.putExtra("sex", sex);
					startActivityForResult(intent,1);
				}else{
					Intent intent =new Intent();
					intent.setClass(FriendAddActivity.this, SearchUserActivity.class);
					intent.putExtra("startage", startAge);
					intent.putExtra("endage", endAge);
					intent.putExtra("sign", sign);
					intent.putExtra("sex", sex);
					startActivityForResult(intent,1);
				}
			}
		});
	}
	
	private void setCheckBoxEvent() {
		cbDistance1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Boolean isCheck=cbDistance1.isChecked();
				// Clearing this box while its value is selected deselects it, and the filter goes
				// back to unlimited. A tick while its value is already set (randomSelect sets the
				// value before ticking the box) keeps the value.
				if(distance==1000 && distance!=-1 && !isCheck){
					if(distance==1000){
						distance=-1;
					}
					cbDistance1.setTextColor(getResources().getColor(R.color.font_color2));
				}else{
					if(isCheck){
						distance=1000;
						// Clearing the other boxes fires their listeners. distance is already
						// 1000, so none of them matches its own clear branch and none resets the
						// value.
						cbDistance2.setChecked(false);
						cbDistance3.setChecked(false);
						cbDistance4.setChecked(false);
						
						cbDistance1.setTextColor(getResources().getColor(R.color.deep_bule_color));
						cbDistance2.setTextColor(getResources().getColor(R.color.font_color2));
						cbDistance3.setTextColor(getResources().getColor(R.color.font_color2));
						cbDistance4.setTextColor(getResources().getColor(R.color.font_color2));
					}
				}
			}
		});
		cbDistance2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Boolean isCheck=cbDistance2.isChecked();
				// Same rule as the first box, for 5000: unticking the box that owns the current
				// value returns distance to -1, and ticking it selects it alone.
				if(distance==5000 && distance!=-1 && !isCheck){
					if(distance==5000){
						distance=-1;
					}
					cbDistance2.setTextColor(getResources().getColor(R.color.font_color2));
				}else{
					if(isCheck){
						distance=5000;
						cbDistance1.setChecked(false);
						cbDistance3.setChecked(false);
						cbDistance4.setChecked(false);
						
						cbDistance1.setTextColor(getResources().getColor(R.color.font_color2));
						cbDistance2.setTextColor(getResources().getColor(R.color.deep_bule_color));
						cbDistance3.setTextColor(getResources().getColor(R.color.font_color2));
						cbDistance4.setTextColor(getResources().getColor(R.color.font_color2));
					}
				}
			}
		});
		cbDistance3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Boolean isCheck=cbDistance3.isChecked();
				// Same rule for 10000.
				if(distance==10000 && distance!=-1 && !isCheck){
					if(distance==10000){
						distance=-1;
					}
					cbDistance3.setTextColor(getResources().getColor(R.color.font_color2));
				}else{
					if(isCheck){
						distance=10000;	
						cbDistance1.setChecked(false);
						cbDistance2.setChecked(false);
						cbDistance4.setChecked(false);
						
						cbDistance1.setTextColor(getResources().getColor(R.color.font_color2));
						cbDistance2.setTextColor(getResources().getColor(R.color.font_color2));
						cbDistance3.setTextColor(getResources().getColor(R.color.deep_bule_color));
						cbDistance4.setTextColor(getResources().getColor(R.color.font_color2));
					}
				}
			}
		});
		cbDistance4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Boolean isCheck=cbDistance4.isChecked();
				// This box stands for no distance limit. Ticking it clears distance to -1 and
				// unticks the other three. Unticking it only recolors it and leaves distance
				// unchanged.
				if(isCheck){
					distance=-1;
					cbDistance1.setChecked(false);
					cbDistance2.setChecked(false);
					cbDistance3.setChecked(false);
					
					cbDistance1.setTextColor(getResources().getColor(R.color.font_color2));
					cbDistance2.setTextColor(getResources().getColor(R.color.font_color2));
					cbDistance3.setTextColor(getResources().getColor(R.color.font_color2));
					cbDistance4.setTextColor(getResources().getColor(R.color.deep_bule_color));
				}else{
					cbDistance4.setTextColor(getResources().getColor(R.color.font_color2));
				}
			}
		});
		
		cbSex1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Boolean isCheck=cbSex1.isChecked();
				// cbSex1 selects sex 0 and cbSex2 selects 1. Unticking the box that owns the
				// current value returns sex to -1, just as the distance boxes do.
				if(sex==0 && sex!=-1 && !isCheck){
					if(sex==0){
						sex=-1;
					}
					cbSex1.setTextColor(getResources().getColor(R.color.font_color2));
				}else{
					if(isCheck){
						sex=0;
						cbSex2.setChecked(false);
						cbSex3.setChecked(false);
						
						cbSex1.setTextColor(getResources().getColor(R.color.deep_bule_color));
						cbSex2.setTextColor(getResources().getColor(R.color.font_color2));
						cbSex3.setTextColor(getResources().getColor(R.color.font_color2));
					}
				}
			}
		});
		cbSex2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Boolean isCheck=cbSex2.isChecked();
				if(sex==1 && sex!=-1 && !isCheck){
					if(sex==1){
						sex=-1;
					}
					cbSex2.setTextColor(getResources().getColor(R.color.font_color2));
				}else{
					if(isCheck){
						sex=1;
						cbSex1.setChecked(false);
						cbSex3.setChecked(false);
						
						cbSex1.setTextColor(getResources().getColor(R.color.font_color2));
						cbSex2.setTextColor(getResources().getColor(R.color.deep_bule_color));
						cbSex3.setTextColor(getResources().getColor(R.color.font_color2));
					}
				}
			}
		});
		
		cbSex3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Boolean isCheck=cbSex3.isChecked();
				// Like the last distance box, cbSex3 means no limit. Ticking it sets sex to -1 and
				// unticks the other two. Unticking it only recolors it.
				if(isCheck){
					sex=-1;
					cbSex1.setChecked(false);
					cbSex2.setChecked(false);
					
					cbSex1.setTextColor(getResources().getColor(R.color.font_color2));
					cbSex2.setTextColor(getResources().getColor(R.color.font_color2));
					cbSex3.setTextColor(getResources().getColor(R.color.deep_bule_color));
				}else{
					cbSex3.setTextColor(getResources().getColor(R.color.font_color2));
				}
			}
		});
		// setSelected runs after all listeners are attached, so its setChecked calls pass through
		// them. The defaults therefore leave sex and distance at -1, with only the unlimited boxes
		// ticked.
		setSelected();
	}
	
	/**
	 * Replaced by the parsed list on each successful dictionary response.
	 */
	private List<DictionaryModel> dicList=new ArrayList<DictionaryModel>();
	private void randomSelect(){
		//sign
		CommonMsgManager.postGetDictionary(1, new SelsaVanMsgListener(){
			@Override
			public void retuenResult(Object obj, boolean isFailed) {
				if(!isFailed){
					if(obj!=null){
						// On success the response is a JSON array string, parsed into
						// DictionaryModel entries.
						dicList=JSONArray.parseArray((String)obj, DictionaryModel.class);
						if(dicList!=null && !dicList.isEmpty()){
							int i=dicList.size();
							// The empty-list guard above matters because nextInt(0) throws
							// IllegalArgumentException. With 4 entries, pos is 0 to 3, and that
							// entry's name becomes both the label text "#name" and sign.
							int pos=random.nextInt(i);
							tvLabel.setText("#"+dicList.get(pos).getName());
							sign=dicList.get(pos).getName();
							cbSelect.setChecked(true);
						}
					}
				}else{
					if(obj!=null){
						T.ShortToast((String)obj);
					}
				}
			}
		});
		
		//distance
		int d = random.nextInt(4);
		switch (d) {
		case 0:
			distance=1000;
			cbDistance1.setChecked(true);
			cbDistance2.setChecked(false);
			cbDistance3.setChecked(false);
			cbDistance4.setChecked(false);
			
			cbDistance1.setTextColor(getResources().getColor(R.color.deep_bule_color));
			cbDistance2.setTextColor(getResources().getColor(R.color.font_color2));
			cbDistance3.setTextColor(getResources().getColor(R.color.font_color2));
			cbDistance4.setTextColor(getResources().getColor(R.color.font_color2));
			break;
		case 1:
			distance=5000;
			cbDistance1.setChecked(false);
			cbDistance2.setChecked(true);
			cbDistance3.setChecked(false);
			cbDistance4.setChecked(false);
			
			cbDistance1.setTextColor(getResources().getColor(R.color.font_color2));
			cbDistance2.setTextColor(getResources().getColor(R.color.deep_bule_color));
			cbDistance3.setTextColor(getResources().getColor(R.color.font_color2));
			cbDistance4.setTextColor(getResources().getColor(R.color.font_color2));
			break;
		case 2:
			distance=10000;	
			cbDistance1.setChecked(false);
			cbDistance2.setChecked(false);
			cbDistance3.setChecked(true);
			cbDistance4.setChecked(false);
			
			cbDistance1.setTextColor(getResources().getColor(R.color.font_color2));
			cbDistance2.setTextColor(getResources().getColor(R.color.font_color2));
			cbDistance3.setTextColor(getResources().getColor(R.color.deep_bule_color));
			cbDistance4.setTextColor(getResources().getColor(R.color.font_color2));
			break;
		case 3:
			distance=-1;
			cbDistance1.setChecked(false);
			cbDistance2.setChecked(false);
			cbDistance3.setChecked(false);
			cbDistance4.setChecked(true);
			
			cbDistance1.setTextColor(getResources().getColor(R.color.font_color2));
			cbDistance2.setTextColor(getResources().getColor(R.color.font_color2));
			cbDistance3.setTextColor(getResources().getColor(R.color.font_color2));
			cbDistance4.setTextColor(getResources().getColor(R.color.deep_bule_color));
			break;

		default:
			distance=-1;
			cbDistance1.setChecked(false);
			cbDistance2.setChecked(false);
			cbDistance3.setChecked(false);
			cbDistance4.setChecked(false);
			
			cbDistance1.setTextColor(getResources().getColor(R.color.font_color2));
			cbDistance2.setTextColor(getResources().getColor(R.color.font_color2));
			cbDistance3.setTextColor(getResources().getColor(R.color.font_color2));
			cbDistance4.setTextColor(getResources().getColor(R.color.font_color2));
			break;
		}
		
		//sex
		//-1为不限，0为男，1为女
		int s = random.nextInt(3);
		switch (s) {
		case 0:
			sex=0;
			cbSex1.setChecked(true);
			cbSex2.setChecked(false);
			cbSex3.setChecked(false);
			
			cbSex1.setTextColor(getResources().getColor(R.color.deep_bule_color));
			cbSex2.setTextColor(getResources().getColor(R.color.font_color2));
			cbSex3.setTextColor(getResources().getColor(R.color.font_color2));
			break;
		case 1:
			sex=1;
			cbSex1.setChecked(false);
			cbSex2.setChecked(true);
			cbSex3.setChecked(false);
			
			cbSex1.setTextColor(getResources().getColor(R.color.font_color2));
			cbSex2.setTextColor(getResources().getColor(R.color.deep_bule_color));
			cbSex3.setTextColor(getResources().getColor(R.color.font_color2));
			break;
		case 2:
			sex=-1;	
			cbSex1.setChecked(false);
			cbSex2.setChecked(false);
			cbSex3.setChecked(true);
			
			cbSex1.setTextColor(getResources().getColor(R.color.font_color2));
			cbSex2.setTextColor(getResources().getColor(R.color.font_color2));
			cbSex3.setTextColor(getResources().getColor(R.color.deep_bule_color));
			break;

		default:
			sex=-1;
			cbSex1.setChecked(false);
			cbSex2.setChecked(false);
			cbSex3.setChecked(false);
			
			cbSex1.setTextColor(getResources().getColor(R.color.font_color2));
			cbSex2.setTextColor(getResources().getColor(R.color.font_color2));
			cbSex3.setTextColor(getResources().getColor(R.color.font_color2));
			break;
		}
		
		//age 0,1,2,3,4,5
		int agepos = random.nextInt(6);
		tvAge.setText(ages[agepos]);
		switch (agepos) {
		case 0:
			startAge=-1;endAge=-1;
			break;
		case 1:
			startAge=10;endAge=18;
			break;
		case 2:
			startAge=19;endAge=25;
			break;
		case 3:
			startAge=26;endAge=30;
			break;
		case 4:
			startAge=31;endAge=35;
			break;
		case 5:
			startAge=36;endAge=100;
			break;

		default:
			startAge=-1;endAge=-1;
			break;
		}
	}
	
	/**
	 * Resets the sex and distance groups to their unlimited boxes and shows the first age label.
	 * startAge and endAge are not touched here, and they start at -1.
	 */
	private void setSelected(){
		cbSex1.setChecked(false);
		cbSex2.setChecked(false);
		cbSex3.setChecked(true);
		
		cbSex1.setTextColor(getResources().getColor(R.color.font_color2));
		cbSex2.setTextColor(getResources().getColor(R.color.font_color2));
		cbSex3.setTextColor(getResources().getColor(R.color.deep_bule_color));
		
		cbDistance1.setChecked(false);
		cbDistance2.setChecked(false);
		cbDistance3.setChecked(false);
		cbDistance4.setChecked(true);
		
		cbDistance1.setTextColor(getResources().getColor(R.color.font_color2));
		cbDistance2.setTextColor(getResources().getColor(R.color.font_color2));
		cbDistance3.setTextColor(getResources().getColor(R.color.font_color2));
		cbDistance4.setTextColor(getResources().getColor(R.color.deep_bule_color));
		
		tvAge.setText(ages[0]);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1 is handled. The requestCode is not checked, so a result from any
		// screen started here with code 1 reaches this method. The activityClass extra decides
		// whether it is a tag.
		if(resultCode==1){
			if(data!=null){
				Bundle bundle=data.getExtras();
				// When resultCode is 1 and data is non-null, the returned extras must include
				// activityClass, and from SignActivity also sign, because both are dereferenced
				// without null checks.
				if (bundle.getString("activityClass").equals("SignActivity")) {
					String strSign=bundle.getString("sign");
					// The tag is trimmed before use. For example, "  hiking " becomes label
					// "#hiking" and sign "hiking", and cbSelect is ticked. A blank result clears
					// the label, the sign and the checkbox.
					strSign=strSign.trim();
					if(!strSign.equals("")){
						tvLabel.setText("#"+strSign);
						sign=strSign;
						cbSelect.setChecked(true);
					}else{
						cbSelect.setChecked(false);
						sign="";
						tvLabel.setText("");
					}
				}
			}
		}
	}
}
