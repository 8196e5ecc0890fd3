/*
 * Shows a profile edit screen filled from intent extras and lets the user open a child screen for
 * each field, plus a date picker for the birth date. Every child screen is started with request
 * code 1 and replies with result code 1 and an "activityClass" extra, which onActivityResult uses
 * to decide which TextView or the avatar to update. On confirm, submit reads the values back from
 * the TextViews into the shared PostParams, uploads a cropped avatar first if there is one, and
 * post sends the form. When the server answers with code 0, the cached User is updated and
 * returnData hands the edited values back to the caller; without a successful post, no result is
 * set.
 */
package com.selsavan.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.User;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.tools.DateUtil;
import com.selsavan.tools.NetUtil;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UserEditDataActivity extends BaseActivity {
	private ImageView iv_icon;
	private TextView tv_nickname;
	private TextView tv_birth;
	private TextView tv_school;
	private TextView tv_company;
	private TextView tv_work;
	private TextView tv_label;
	private TextView tv_sign;
	private LinearLayout ll_birth;
	private static final int DATE_DIALOG = 0;
	/**
	 * Reused for every picked date: the year, month and day are overwritten, but the time of day
	 * stays as it was when the activity was created.
	 */
	private Calendar setCale = Calendar.getInstance();
	/**
	 * Set when the date dialog is built and used as the "today" limit; future dates are rejected
	 * by comparing against it.
	 */
	private Calendar c = null;
	/**
	 * Created once in onCreate, so latitude and longitude are captured only then; the other fields
	 * are filled by submit.
	 */
	private PostParams params;
	/**
	 * Current avatar path, replaced by UserHeadiconCreateActivity's result and sent as is when no
	 * cropped bitmap is pending.
	 */
	private String headicon;
	private String nickname;
	private String birth;
	private String college;
	private String profession;
	private String company;
	private String desc;
	private String sign;
	private String bgs;
	/**
	 * Cropped avatar taken over from MyApp; this activity recycles the previous one when a new
	 * crop arrives.
	 */
	private Bitmap bitmap;
	/**
	 * True after a crop and cleared only after a successful upload, so a failed upload is tried
	 * again on the next submit.
	 */
	private Boolean ischange = false;
	private int sex;
	/**
	 * Milliseconds from the intent, replaced by the millis of an accepted date pick and returned
	 * by returnData.
	 */
	private long bitrhTime;
	/**
	 * Gate for returnData: only a post answered with code 0 sets it to true.
	 */
	private Boolean isPostSuccess = false;
	/**
	 * Decides whether bgs is included in the returned bundle.
	 */
	private boolean changeBg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_edit_data);
		params = new PostParams();
		// Location is read once here; a later change in position is not reflected in the posted
		// form.
		params.latitude = String.valueOf(MyApp.getInstance().getLatitude());
		params.longitude = String.valueOf(MyApp.getInstance().getLongitude());
		init();
		toskip();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * Copies the intent extras into fields and shows them; a null extra leaves the layout's
	 * default text in place.
	 */
	public void init() {
		headicon = getIntent().getStringExtra("headicon");
		nickname = getIntent().getStringExtra("nickname");
		birth = getIntent().getStringExtra("birth");
		college = getIntent().getStringExtra("college");
		profession = getIntent().getStringExtra("profession");
		company = getIntent().getStringExtra("company");
		desc = getIntent().getStringExtra("desc");
		sign = getIntent().getStringExtra("sign");
		bgs = getIntent().getStringExtra("bgs");
		sex = getIntent().getIntExtra("sex", 0);
		bitrhTime = getIntent().getLongExtra("bitrhTime", 0);

		// 初始化头像
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		// A null or whitespace-only path skips loading, and the image is requested at 200x200
		// through OssFileUrlParser.
		if (headicon != null && !headicon.trim().equals("")) {
			String url = OssFileUrlParser.parseOssFileUrl(headicon, 200, 200);
			MyApp.getCCBmp().display(iv_icon, url);
		}

		// 初始化昵称
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		if (nickname != null)
			tv_nickname.setText(nickname);

		// 初始化生日
		tv_birth = (TextView) findViewById(R.id.tv_birth);
		if (birth != null)
			tv_birth.setText(birth);
		// Kept as a field because toskip attaches the date touch listener to it.
		ll_birth = (LinearLayout) findViewById(R.id.ll_birth);

		// 初始化学校
		tv_school = (TextView) findViewById(R.id.tv_school);
		if (college != null)
			tv_school.setText(college);

		// 初始化职业
		tv_work = (TextView) findViewById(R.id.tv_work);
		if (profession != null)
			tv_work.setText(profession);

		// 初始化公司
		tv_company = (TextView) findViewById(R.id.tv_company);
		if (company != null)
			tv_company.setText(company);

		// 初始化简介
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		if (desc != null)
			tv_sign.setText(desc);

		// 初始化标签
		tv_label = (TextView) findViewById(R.id.tv_label);
		if (sign != null)
			tv_label.setText(sign);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked because every child is started with 1; the sender is
		// identified by the "activityClass" extra instead.
		if (resultCode == 1 && data != null) {
			Bundle bundle = data.getExtras();
			String activityClass = bundle.getString("activityClass");
			if (activityClass.equals("SignActivity")) {// 标签
				String strSign = bundle.getString("sign");
				tv_label.setText(strSign);
			} else if (activityClass != null && activityClass.trim().equals("LoaderImgActivity")) {
				boolean isCut = bundle.getBoolean("iscut");
				// 证明是被裁剪过的，需要取出裁剪后bitmap
				if (isCut) {
					// The cropped bitmap is passed through MyApp's static slot; clearing it
					// afterwards keeps a later crop from picking up this one.
					Bitmap corpBitmap = MyApp.getBitmap();
					iv_icon.setImageBitmap(corpBitmap);
					if (this.bitmap != null && !this.bitmap.isRecycled()) {
						this.bitmap.recycle();
					}
					this.bitmap = corpBitmap;
					this.ischange = true;
					MyApp.setBitmap(null);
				}
			} else if (activityClass != null && activityClass.equals("UserEditDataNCWActivity")) { 
				String type = bundle.getString("type");
				String textContent = bundle.getString("textcontent");
				// These type values match what UserEditDataNCWActivity returns: "nickname",
				// "profession", or "company" for any other title.
				if (type.equals("nickname")) { // 昵称
					tv_nickname.setText(textContent);
				} else if (type.equals("company")) { // 公司
					tv_company.setText(textContent);
				} else if (type.equals("profession")) { // 职业
					tv_work.setText(textContent);
				}
			} else if (activityClass != null && activityClass.equals("UserEditDataSignActivity")) { 
				String textContent = bundle.getString("textcontent");
				tv_sign.setText(textContent);
			} else if (activityClass != null && activityClass.equals("UserHeadiconCreateActivity")) { 
				ArrayList<String> paths = bundle.getStringArrayList("paths");
				if (paths != null) {
					// Only the first path is used; bgs and changeBg are taken from the same result
					// and sent back later by returnData.
					headicon = paths.get(0);
					if (paths.get(0) != null && !paths.get(0).trim().equals("")) {
						String url = OssFileUrlParser.parseOssFileUrl(paths.get(0), 200, 200);
						MyApp.getCCBmp().display(iv_icon, url);
					}
					this.bgs = bundle.getString("bgs");
					this.changeBg = bundle.getBoolean("changeBg", false);
				}
			} else if (activityClass != null && activityClass.equals("UserEditDataSchoolActivity")) { 
				String school = bundle.getString("school");
				tv_school.setText(school);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							setCale.set(Calendar.YEAR, year);
							setCale.set(Calendar.MONTH, month);
							setCale.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							// Compares year, then month (zero-based), then day, in that order. For
							// example, with today at month 5, day 10, picking month 5, day 11
							// shows the toast, while month 4, day 30 is accepted.
							int nowYear = c.get(Calendar.YEAR);
							int nowMonth = c.get(Calendar.MONTH);
							int nowDay = c.get(Calendar.DAY_OF_MONTH);
							if (year > nowYear) {
								T.ShortToast("设置生日超出当前时间");
							} else if (year == nowYear) {
								if (month > nowMonth) {
									T.ShortToast("设置生日超出当前时间");
								} else if (month == nowMonth) {
									if (dayOfMonth > nowDay) {
										T.ShortToast("设置生日超出当前时间");
									} else {
										// Each accepted branch stores the millis of setCale and
										// shows the date formatted by DateUtil; a rejected date
										// changes neither.
										bitrhTime = setCale.getTimeInMillis();
										tv_birth.setText(DateUtil.getDateFormat(setCale));
									}
								} else {
									bitrhTime = setCale.getTimeInMillis();
									tv_birth.setText(DateUtil.getDateFormat(setCale));
								}
							} else {
								bitrhTime = setCale.getTimeInMillis();
								tv_birth.setText(DateUtil.getDateFormat(setCale));
							}

						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			((DatePickerDialog) dialog).getDatePicker().init(
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH),
					new OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							if (isDateAfter(view))
								view.init(
										c.get(Calendar.YEAR),
										c.get(Calendar.MONTH),
										c.get(Calendar.DAY_OF_MONTH), this);
						}

						private boolean isDateAfter(DatePicker tempView) {
							// Uses the same year, month, day ordering as onDateSet, so both checks
							// agree on what counts as a future date.
							return tempView.getYear() > c
									.get(Calendar.YEAR)
									|| (tempView.getYear() == c
											.get(Calendar.YEAR) && tempView
											.getMonth() > c.get(Calendar.MONTH))
									|| (tempView.getYear() == c
											.get(Calendar.YEAR)
											&& tempView.getMonth() == c
													.get(Calendar.MONTH) && tempView
											.getDayOfMonth() > c
											.get(Calendar.DAY_OF_MONTH));
						}
					});
			break;
		}
		return dialog;
	}

	/**
	 * Wires the header buttons and field rows; each child screen is started with request code 1,
	 * which onActivityResult relies on.
	 */
	public void toskip() {
		findViewById(R.id.rl_back_icon).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// returnData sets a result only after a successful post, so leaving here otherwise
				// returns nothing to the caller.
				returnData();
				finish();
			}
		});
		findViewById(R.id.activity_head_edit).setOnClickListener(new OnClickListener() { // 完成
					@Override
					public void onClick(View v) {
						// Only network availability is checked; submit runs even if no field was
						// changed.
						if ((NetUtil.isOpenNetwork())) {
							submit();
						} else {
							T.ShortToast("请查看网络");
						}
					}
				});
		findViewById(R.id.ll_icon).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(UserEditDataActivity.this,
								UserHeadiconCreateActivity.class);
						// Forwards the current profile values so the avatar screen can show them.
						intent.putExtra("bgs", bgs);
						intent.putExtra("headicon", headicon);
						intent.putExtra("nickname", nickname);
						intent.putExtra("birth", birth);
						intent.putExtra("sex", sex);
						intent.putExtra("bitrhTime", bitrhTime);
						startActivityForResult(intent, 1);
					}
				});
		findViewById(R.id.ll_nickname)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserEditDataActivity.this,
								UserEditDataNCWActivity.class);
						intent.putExtra("title", "昵称");
						intent.putExtra("nickname", nickname);
						startActivityForResult(intent, 1);
					}
				});
		ll_birth.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, and showDialog reuses the dialog already
				// built by onCreateDialog.
				showDialog(DATE_DIALOG);
				return true;
			}
		});
		findViewById(R.id.ll_school).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserEditDataActivity.this,
						UserEditDataSchoolActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		findViewById(R.id.ll_work).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserEditDataActivity.this,
						UserEditDataNCWActivity.class);
				intent.putExtra("title", "职业");
				intent.putExtra("profession", profession);
				startActivityForResult(intent, 1);
			}
		});
		findViewById(R.id.ll_company).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserEditDataActivity.this,
						UserEditDataNCWActivity.class);
				intent.putExtra("title", "公司");
				intent.putExtra("company", company);
				startActivityForResult(intent, 1);
			}
		});
		findViewById(R.id.ll_sign).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserEditDataActivity.this,
						UserEditDataSignActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		findViewById(R.id.ll_label).setOnClickListener(new OnClickListener() { //标签

					@Override
					public void onClick(View v) {
						String strSign = "";
						// getEditableText is null when the TextView's text is not editable, in
						// which case an empty label is sent to SignActivity.
						if (tv_label.getEditableText() != null) {
							strSign = tv_label.getEditableText().toString();
						}
						Intent intent = new Intent();
						intent.setClass(UserEditDataActivity.this,
								SignActivity.class);
						intent.putExtra("sign", strSign);
						startActivityForResult(intent, 1);
					}
				});
	}

	/**
	 * Values are read from the TextViews rather than the fields, so whatever onActivityResult last
	 * displayed is what gets posted.
	 */
	private void submit() {
		String pattern = "yyyy-MM-dd";
		this.isPostSuccess = false;
		this.params.nickname = tv_nickname.getText().toString();
		this.params.college = tv_school.getText().toString();
		this.params.profession = tv_work.getText().toString();
		this.params.company = tv_company.getText().toString();
		this.params.desc = tv_sign.getText().toString();
		this.params.sign = tv_label.getText().toString();
		// Overwrites birth with the displayed text so that returnData returns the same string.
		this.birth = tv_birth.getText().toString();
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Date date;
		try {
			// Converts "yyyy-MM-dd" to epoch seconds; for example, 1,000,000,000,000 ms becomes
			// "1000000000". If the text does not parse, params.birth keeps its earlier value,
			// which is null on the first submit.
			date = format.parse(birth);
			this.params.birth = String.valueOf(date.getTime() / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The cropped avatar is uploaded before posting; the callback posts with the returned URL,
		// and on error it shows the toast on the UI thread without posting.
		if (ischange) {
			OssFileManager.getInstace(this).uploadAsyncFileCache(
					this.bitmap, new SelsaVanMsgListener() {
						@Override
						public void retuenResult(Object data, boolean isError) {
							if (isError) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										T.ShortToast("修改失败");
									}
								});
								return;
							}
							ischange = false;
							params.headiconUrl = (String) data;
							post(params);
						}
					});
		} else {
			this.params.headiconUrl = this.headicon;
			post(params);
		}

	}

	/**
	 * Builds the form from params and cancels the API client's pending task before sending, so
	 * only this request goes through.
	 */
	private void post(final PostParams params) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("nickname", params.nickname);
		ajaxParams.put("headicon", params.headiconUrl);
		ajaxParams.put("college", params.college);
		ajaxParams.put("profession", params.profession);
		ajaxParams.put("company", params.company);
		ajaxParams.put("desc", params.desc);
		ajaxParams.put("sign", params.sign);
		ajaxParams.put("birth", params.birth);
		ajaxParams.put("latitude", params.latitude);
		ajaxParams.put("longitude", params.longitude);
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://api.bookapp.example/AppServer/user/updateUserData",
				ajaxParams,new BaseAjaxCallBack<String>(){
					@Override
					protected void onMySuccess(String result) {
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						// On code 0, the cached user is updated and also stored as JSON under
						// "login_user", then the data is returned and the screen finishes.
						if (code == 0) {
							isPostSuccess = true;
							User user = MyApp.getUser_2();
							if (user != null) {
								user.setNickname(params.nickname);
								user.setHeadicon(params.headiconUrl);
								user.setProfession(params.profession);
								user.setDesc(params.desc);
								user.setSign(params.sign);
								user.setCollege(params.college);
								user.setCompany(params.company);
								try{
								// birth is a seconds string; if it does not parse as a long, the
								// user's stored birth is left unchanged.
								long mBirth=Long.parseLong(params.birth);
								user.setBirth(mBirth);
								}
								catch(NumberFormatException n){
									
									//返回字符串解析java Long异常
								}
								MyApp.setUser(user);
								MyApp.getCache().put("login_user",JSON.toJSONString(user));
							}
                            T.ShortToast("修改成功");
                            returnData();
    						finish();
						} else {
							String msg = jsonResult.getString("msg");
							isPostSuccess = false;
							T.ShortToast("修改失败");
						}
					}
				});
	}

	public void returnData() {
		// The bundle follows the same convention the children use here: result code 1 plus
		// "activityClass". bgs is added only when a background change was reported.
		if (this.isPostSuccess) {
			Intent intent = new Intent();
			Bundle temp = new Bundle();
			temp.putString("activityClass", "UserEditDataActivity");
			temp.putBoolean("isPostSuccess", true);
			temp.putString("nickname", this.params.nickname);
			temp.putString("headicon", this.params.headiconUrl);
			temp.putString("college", this.params.college);
			temp.putString("profession", this.params.profession);
			temp.putString("company", this.params.company);
			temp.putString("desc", this.params.desc);
			temp.putString("sign", this.params.sign);
			temp.putString("birth", this.birth);
			temp.putLong("bitrhTime", this.bitrhTime);
			if(changeBg){
				temp.putString("bgs", this.bgs);
			}
			intent.putExtras(temp);
			setResult(1, intent);
		}
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first back-key event goes through returnData and finish; repeated events
			// fall through to the superclass.
			if (event.getRepeatCount() == 0) {
				returnData();
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Form values shared by submit, post and returnData; all are strings, with birth held as epoch
	 * seconds.
	 */
	private class PostParams {
		private String nickname;
		private String headiconUrl;
		private String college;
		private String profession;
		private String company;
		private String desc;
		private String sign;
		private String latitude;
		private String longitude;
		private String birth;
	}
}
