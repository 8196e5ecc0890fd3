/*
 * Builds and submits a new event for a circle: the screen collects title, description, address,
 * cover image, start, end and optional signup-deadline times, people limit, fee, phone, approval
 * and voting switches, and image vote options, then hands them to HttpPostSender.publishActivities
 * along with a progress notification. onCreate wires the buttons and dialogs, and
 * setActivitiesView binds the views and adds two vote rows. Address, cover and row images come
 * back through onActivityResult, told apart by the returned activityClass and iscut extras. The
 * submit button runs publishActivityies, which checks fields in a fixed order, gathers vote rows
 * into voteMap through setVotedItems, then calls postVotedItem and finishes. Shared state links
 * these steps: timeSign picks which time group the single picker fills, selectedHolder marks the
 * row waiting for an image, and paths stops one file being used on two rows.
 */
package com.selsavan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.dialog.AlertAddDlg;
import com.selsavan.dialog.DateTimerPickerDialog;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.dialog.SelectedPostRandomDialog;
import com.selsavan.dialog.SelectedVotedOptionDialog;
import com.selsavan.interfaces.DlgBtnCallBackListnter;
import com.selsavan.interfaces.ImgCallBack;
import com.selsavan.interfaces.OnDateTimerListenter;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.VoteItem;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.notications.Notifications;
import com.selsavan.tools.LoadImgsUtils;
import com.selsavan.tools.T;
import com.selsavan.util.HttpPostSender;
import com.selsavan.util.TimeStampParser;
import com.selsavan.util.ValidatorUtil;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishActivitiesActivity extends BaseActivity {


	private EditText titleEt;

	private RelativeLayout rlTakePhoto;

	private ImageView bgIv;

	private EditText descEt;

	private TextView curLenTv;

	private EditText addressEt;

	private TextView reportTimeTv;
	private TextView startTimeTv;
	private TextView endedTimeTv;

	private EditText peopleLimitEt;

	private TextView authorityTv;

	private TextView votedWayTv;

	private EditText feeEt; // 活动费用 选填

	private EditText phoneEt;
	private ToggleButton applySelectedTb;
	private ToggleButton votedSelectedTb;

	private LinearLayout llVoted;

	private RelativeLayout rlAddedVoted;

	private RelativeLayout rlVoteType;

	private LoadProgressDialog dialog;
	private AlertAddDlg alertAdddialog;
	private Bitmap bgBitmap;

	private String bgFilePath = "";
	/**
	 * Read from the "circle_id" intent extra in onCreate, 0 when the extra is absent, and sent
	 * unchanged with the publish request.
	 */
	private long circle_id = 0;
	/**
	 * One holder per vote option row, in display order; its size caps the rows at 10 and gives
	 * each new row its label number.
	 */
	private List<ViewHolder> holders = new ArrayList<ViewHolder>();
	/**
	 * Row that launched the image picker; set on click and cleared only after an image is
	 * accepted, so a rejected duplicate leaves the same row selected.
	 */
	private ViewHolder selectedHolder = null;
	/**
	 * Keyed by image file path and filled by setVotedItems; each value carries the row
	 * description, and uploadVoteItem adds the uploaded URL.
	 */
	private Map<String, VoteItem> voteMap = new HashMap<String, VoteItem>();
	private boolean isVoted = false;
	private boolean isConfirm = false;
	private int voteOption = 1;
	private LoadImgsUtils utils;

	private double latitude = 0;
	private double longitude = 0;
	private String address = "";
	/**
	 * 1 means the organizer posts the options and the rows are shown; 2 means signed-up members
	 * post and the rows are hidden. The value is sent as is.
	 */
	private int selectedVotedIndex = 1;
	/**
	 * Viewing permission code: 3 is the unrestricted default, 2 organizer only, 1 all signed-up
	 * members, as set by postRandomDlg's callback.
	 */
	private int selectedPostRandom = 3;

	private String cover = "";
	/**
	 * Image paths currently shown on vote rows, used to reject picking the same file twice;
	 * removeHolder drops a row's entry with the row.
	 */
	private List<String> paths = new ArrayList<String>();
	private SelectedPostRandomDialog postRandomDlg;
	private SelectedVotedOptionDialog votedOptionDlg;
	private DateTimerPickerDialog dateTimerDlg;

	/**
	 * Listeners registered here read the dialog fields only when clicked, so creating
	 * postRandomDlg, votedOptionDlg and dateTimerDlg further down still works, because no click
	 * arrives before onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_publish_activities_activity);
		circle_id = getIntent().getLongExtra("circle_id", 0);

		dialog = new LoadProgressDialog(PublishActivitiesActivity.this);
		alertAdddialog = new AlertAddDlg(PublishActivitiesActivity.this);
		// Asks before leaving, the same way onBackPressed does; finish runs only from the dialog's
		// confirm button.
		findViewById(R.id.rl_back_icon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertAdddialog.Show("是否放弃发布活动", "确定",
								new DlgBtnCallBackListnter() {

									@Override
									public void OnBtnClick(View view) {
										alertAdddialog.dismiss();
										finish();
									}
								});
					}
				});

		findViewById(R.id.sure_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// publishActivityies finishes the screen only when every check passes;
						// otherwise it shows a toast and the form stays open.
						InputMethodManager manager = ((InputMethodManager) PublishActivitiesActivity.this
								.getSystemService(Activity.INPUT_METHOD_SERVICE));
						manager.hideSoftInputFromWindow(PublishActivitiesActivity.this
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						publishActivityies();
					}
				});

		findViewById(R.id.rl_select_address).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(PublishActivitiesActivity.this,
								CirclesSelectedAddressActivity.class);
						// The picker always opens with zero coordinates and an empty address, not
						// the current choice. Its result shares request code 1 with the image
						// pickers, so onActivityResult tells them apart by the returned
						// activityClass.
						intent.putExtra("latitude", 0);
						intent.putExtra("longitude", 0);
						intent.putExtra("address", "");
						startActivityForResult(intent, 1);
					}
				});
		findViewById(R.id.rl_vote_way_tv_id).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						votedOptionDlg.show();
					}
				});

		findViewById(R.id.rl_authority_tv_id).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						postRandomDlg.show();
					}
				});
		findViewById(R.id.rl_select_date).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// timeSign tells the shared picker callback which group to fill: 3 is the
						// signup deadline, 1 the start, 2 the end.
						timeSign = 3;
						dateTimerDlg.show("报名结束时间");
					}
				});

		findViewById(R.id.rl_start_time_date).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						timeSign = 1;
						dateTimerDlg.show("开始时间");
					}
				});
		findViewById(R.id.rl_end_time_date).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						timeSign = 2;
						dateTimerDlg.show("结束时间");
					}
				});

		// Dialog positions map to codes that differ from them: position 0 gives 3, 1 gives 2, and
		// 2 gives 1. An error or any other position leaves the current value.
		postRandomDlg = new SelectedPostRandomDialog(
				PublishActivitiesActivity.this, new SelsaVanMsgListener() {

					@Override
					public void retuenResult(Object data, boolean isError) {
						if (!isError) {
							int pos = (Integer) data;
							if (pos == 1) {
								selectedPostRandom = 2;
								authorityTv.setText("组织者");
							} else if (pos == 2) {
								selectedPostRandom = 1;
								authorityTv.setText("所有已报名成员");
							} else if (pos == 0) {
								selectedPostRandom = 3;
								authorityTv.setText("不限");
							}
						}
					}
				});
		// Position 0 selects organizer-posted options and shows the rows and add button; position
		// 1 hides them. Hidden rows keep their text and images.
		votedOptionDlg = new SelectedVotedOptionDialog(
				PublishActivitiesActivity.this, new SelsaVanMsgListener() {

					@Override
					public void retuenResult(Object data, boolean isError) {

						if (!isError) {
							int pos = (Integer) data;
							if (pos == 0) {
								selectedVotedIndex = 1;
								votedWayTv.setText("组织者发布");
								llVoted.setVisibility(View.VISIBLE);
								rlAddedVoted.setVisibility(View.VISIBLE);
							} else if (pos == 1) {
								selectedVotedIndex = 2;
								votedWayTv.setText("报名成员发布");
								rlAddedVoted.setVisibility(View.GONE);
								llVoted.setVisibility(View.GONE);
							}
						}
					}
				});

		dateTimerDlg = new DateTimerPickerDialog(PublishActivitiesActivity.this,
				" ", new OnDateTimerListenter() {
					@Override
					public void onDateTimerSet(int year, int month, int day, int hour,int minute) {
						// No zero padding is applied, so hour 9 and minute 5 display as "9:5";
						// month is shown exactly as the dialog reports it.
						String strTime = year + "/" + month + "/" + day + " "
								+ hour + ":" + minute;
						if (timeSign == 1) {
							s_year = year;
							s_month = month;
							s_day = day;
							s_hour = hour;
							s_minute = minute;
							startTimeTv.setText(strTime);
						} else if (timeSign == 2) {
							e_year = year;
							e_month = month;
							e_day = day;
							e_hour = hour;
							e_minute = minute;
							endedTimeTv.setText(strTime);
						} else if (timeSign == 3) {
							a_e_year = year;
							a_e_month = month;
							a_e_day = day;
							a_e_hour = hour;
							a_e_minute = minute;
							reportTimeTv.setText(strTime);
						}
						
						// Reset after each pick so the callback can only fill a group right after
						// one of the three time rows was clicked.
						timeSign = 0;
					}

				});
		utils = new LoadImgsUtils(PublishActivitiesActivity.this);
		setActivitiesView();
	}

	private int timeSign;
	/**
	 * Start time parts; s_year still 0 means no start was picked, which publishActivityies
	 * rejects.
	 */
	private int s_year;
	private int s_month;
	private int s_day;
	private int s_hour;
	private int s_minute;

	/**
	 * End time parts, with the same rule: e_year 0 means not picked.
	 */
	private int e_year;
	private int e_month;
	private int e_day;
	private int e_hour;
	private int e_minute;
	
	/**
	 * Optional signup deadline; a_e_year 0 means unset, in which case postVotedItem sends the end
	 * time as the deadline.
	 */
	private int a_e_year;
	private int a_e_month;
	private int a_e_day;
	private int a_e_hour;
	private int a_e_minute;

	/**
	 * Binds the views, hides the voting sections, wires the pickers and toggles, sets the toggle
	 * defaults, adds two starting vote rows and attaches the length limits.
	 */
	private void setActivitiesView() {
		titleEt = (EditText) findViewById(R.id.title_et);
		rlTakePhoto = (RelativeLayout) findViewById(R.id.rl_take_photo);
		bgIv = (ImageView) findViewById(R.id.bg_iv);

		descEt = (EditText) findViewById(R.id.desc_et);
		curLenTv = (TextView) findViewById(R.id.cur_len_tv);

		addressEt = (EditText) findViewById(R.id.address_et);
		reportTimeTv = (TextView) findViewById(R.id.none_select_date_tv);
		startTimeTv = (TextView) findViewById(R.id.start_v_time_tv);
		endedTimeTv = (TextView) findViewById(R.id.end_v_time_tv);
		peopleLimitEt = (EditText) findViewById(R.id.people_limits_et);
		authorityTv = (TextView) findViewById(R.id.authority_tv_id);
		votedWayTv = (TextView) findViewById(R.id.publish_way_type_tv);
		feeEt = (EditText) findViewById(R.id.activities_fee_et);
		phoneEt = (EditText) findViewById(R.id.activities_phone_et);
		applySelectedTb = (ToggleButton) findViewById(R.id.tb_report_selected);
		votedSelectedTb = (ToggleButton) findViewById(R.id.tb_voted_selected);
		llVoted = (LinearLayout) findViewById(R.id.ll_voted_id);
		rlAddedVoted = (RelativeLayout)findViewById(R.id.rl_add_voted);
		rlVoteType = (RelativeLayout)findViewById(R.id.rl_publish_way);
		// Voting starts off, so the option rows, add row and mode row begin hidden, matching
		// setToggleOff further down.
		rlAddedVoted.setVisibility(View.GONE);
		llVoted.removeAllViews();
		llVoted.setVisibility(View.GONE);
		rlVoteType.setVisibility(View.GONE);
		rlTakePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PublishActivitiesActivity.this,
						LoaderImgActivity.class);
				// Cover picker requests cropping at 1400:1000, a 7:5 ratio; the cropped result
				// arrives through the iscut branch of onActivityResult.
				intent.putExtra("iscut", true);
				intent.putExtra("maxcount", 1);
				intent.putExtra("aspectX", 1400);
				intent.putExtra("aspectY", 1000);
				startActivityForResult(intent, 1);
			}
		});
		bgIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PublishActivitiesActivity.this,
						LoaderImgActivity.class);
				intent.putExtra("iscut", true);
				intent.putExtra("maxcount", 1);
				intent.putExtra("aspectX", 1400);
				intent.putExtra("aspectY", 1000);
				startActivityForResult(intent, 1);
			}
		});
		findViewById(R.id.rl_add).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cap counts every row in holders, including the two built at startup.
				if(holders.size() >= 10){
					T.ShortToast("投票项已达到最大数");
				}else {
					View view = createItem();
					if (view != null) {
						llVoted.addView(view);
					}
				}
			}
		});
		applySelectedTb
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

					@Override
					public void onToggle(boolean on) {
						// Sent as confirmSwitch, 1 when on and 0 when off.
						isConfirm = on;
					}
				});
		votedSelectedTb
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

					@Override
					public void onToggle(boolean on) {
						// Becomes voteSwitch in postVotedItem; switching off hides every vote
						// section but keeps the rows and their contents.
						isVoted = on;
						if (!on) {
							rlVoteType.setVisibility(View.GONE);
							llVoted.setVisibility(View.GONE);
							rlAddedVoted.setVisibility(View.GONE);
						} else {
							rlVoteType.setVisibility(View.VISIBLE);
							// The selected vote mode decides whether turning voting on shows
							// the option list and the add row.
							if (selectedVotedIndex == 1) {
								llVoted.setVisibility(View.VISIBLE);
								rlAddedVoted.setVisibility(View.VISIBLE);
							} else {
								llVoted.setVisibility(View.GONE);
								rlAddedVoted.setVisibility(View.GONE);
							}
						}
					}
				});
		// The flags are also assigned directly below, so they hold the defaults whether or not
		// these calls reach the toggle listeners.
		applySelectedTb.setToggleOn(); // 默认需要批准
		votedSelectedTb.setToggleOff(); // 默认不需要组委会投票
		isVoted = false;
		isConfirm = true;

		// Two empty rows are built up front; createItem labels them 选项1 and 选项2 from the holders
		// size.
		View view = createItem();
		if (view != null) {
			llVoted.addView(view);
		}

		view = createItem();
	if (view != null) {
			llVoted.addView(view);
		}

		// Updates the counter with the current length. When temp is longer than 500, it deletes
		// the character just before the cursor, resets the text and restores the cursor. Example:
		// the 501st character typed at cursor 201 removes the range 200 to 201.
		descEt.addTextChangedListener(new TextWatcher() {
			private CharSequence temp; // 监听前的文本
			private int selectionStart;
			private int selectionEnd;
			private int MaxLen = 500; // 设置最大输入长度

			@Override
			public void afterTextChanged(Editable s) {
				if (MaxLen > 0) {
					int number = s.length();
					
					curLenTv.setText(number + "");
					selectionStart = descEt.getSelectionStart();
					selectionEnd = descEt.getSelectionEnd();

					if (temp.length() > MaxLen) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart;
						descEt.setText(s);
						descEt.setSelection(tempSelection);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// Same trimming as the description watcher, with a 60-character limit and no counter.
		titleEt.addTextChangedListener(new TextWatcher() {
			private CharSequence temp; // 监听前的文本
			private int selectionStart;
			private int selectionEnd;
			private int MaxLen = 60; // 设置最大输入长度

			@Override
			public void afterTextChanged(Editable s) {
				if (MaxLen > 0) {

					selectionStart = titleEt.getSelectionStart();
					selectionEnd = titleEt.getSelectionEnd();

					if (temp.length() > MaxLen) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart;
						titleEt.setText(s);
						titleEt.setSelection(tempSelection);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		alertAdddialog.Show("是否放弃发布活动", "确定", new DlgBtnCallBackListnter() {

			@Override
			public void OnBtnClick(View view) {
				alertAdddialog.dismiss();
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearAll();
		System.gc();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1 && data != null) {
			Bundle bundle = data.getExtras();
			String activityClass = bundle.getString("activityClass");
			if (activityClass.trim().equals("CirclesSelectedAddressActivity")) {
				latitude = bundle.getDouble("latitude");
				longitude = bundle.getDouble("longitude");
				address = bundle.getString("address");
				addressEt.setText(address);
			} else if (activityClass.trim().equals("LoaderImgActivity")) {
				boolean iscut = bundle.getBoolean("iscut", false);
				// A row image is loaded at 200 by 200 into the selected row's photo; nothing
				// happens when no row is selected.
				if (!iscut) {
					String imgs[] = bundle.getStringArray("imgs");
					if (imgs != null && imgs.length > 0) {
						final String filePath = imgs[0];
						if (selectedHolder != null) {
							utils.imgExcute(selectedHolder.photoIv,
									new ImgCallBack() {

										@Override
										public void resultImgCall(
												ImageView imageView,
												Bitmap bitmap, String filePath) {

											if (bitmap != null) {
												// The callback's filePath parameter hides the outer
												// one, and it is checked against every row's path,
												// including this row's current image.
												boolean isSame = false;
												for (int i = 0; i < paths
														.size(); i++) {
													if (paths.get(i).equals(
															filePath)) {
														isSame = true;
													}
												}
												if (isSame) {
													T.ShortToast("该图片已被添加");
												} else {
													paths.add(filePath);
													selectedHolder.photoIv
															.setImageBitmap(bitmap);
													selectedHolder.rlTakePhoto
															.setVisibility(View.GONE);
													selectedHolder.rlBeTaken
															.setVisibility(View.VISIBLE);
													selectedHolder.filePath = filePath;
													// The row's old bitmap is recycled only after the
													// new one is on screen, so the view never shows a
													// recycled bitmap.
													if (selectedHolder.bitmap != null
															&& !selectedHolder.bitmap
																	.isRecycled()) {
														selectedHolder.bitmap
																.recycle();
													}
													selectedHolder.bitmap = bitmap;
													selectedHolder = null;
												}
											}
										}

									}, 200, 200, filePath);
						}
					}
				} else {
					// The cropped cover comes from MyApp.getBitmap(); the previous cover is
					// recycled. A non-null bgBitmap is what publishActivityies accepts as an
					// uploaded cover.
					Bitmap bitmap = MyApp.getBitmap();
					if (bitmap != null) {
						rlTakePhoto.setVisibility(View.GONE);
						bgIv.setImageBitmap(bitmap);
						bgIv.setVisibility(View.VISIBLE);
						if (bgBitmap != null && !bgBitmap.isRecycled()) {
							bgBitmap.recycle();
						}
						bgBitmap = bitmap;
					}
				}
			}
		}
	}

	/**
	 * Click handlers find their row through getViewHolder instead of the captured holder. The
	 * label uses the size before the add, and the caller must add the returned view to llVoted.
	 */
	private View createItem() {
		final ViewHolder holder = new ViewHolder();
		View view = View.inflate(PublishActivitiesActivity.this,
				R.layout.item_voted_layout, null);
		holder.view = view;
		holder.rlTakePhoto = (RelativeLayout) view
				.findViewById(R.id.rl_take_photo);
		holder.itemValueTv = (TextView) view.findViewById(R.id.item_value_id);
		holder.contentEt = (EditText) view.findViewById(R.id.content_et_id);
		holder.rlBeTaken = (RelativeLayout) view.findViewById(R.id.rl_be_take);
		holder.photoIv = (ImageView) view.findViewById(R.id.photo);
		holder.cancleIv = (ImageView) view.findViewById(R.id.iv_cancel);
		holder.contentEt.setTypeface(MyApp.getFont());
	
		holder.rlTakePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder holder = getViewHolder(v);
				if (holder != null) {
					selectedHolder = holder;
					Intent intent = new Intent();
					intent.setClass(PublishActivitiesActivity.this,
							LoaderImgActivity.class);
					// Row pickers send no iscut extra, unlike the cover picker in
					// setActivitiesView.
					intent.putExtra("maxcount", 1);
					startActivityForResult(intent, 1);
				}
			}
		});
		holder.photoIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder holder = getViewHolder(v);
				if (holder != null) {
					selectedHolder = holder;
					Intent intent = new Intent();
					intent.setClass(PublishActivitiesActivity.this,
							LoaderImgActivity.class);
					intent.putExtra("maxcount", 1);
					startActivityForResult(intent, 1);
				}
			}
		});
		holder.cancleIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removal then relabeling: with rows 1, 2 and 3, removing the second makes the
				// third read 选项2.
				ViewHolder holder = getViewHolder(v);
				removeHolder(holder);
				refreshViewHolder();
			}
		});
		int size = holders.size();
		holder.itemValueTv.setText("选项" + (size + 1));
		holders.add(holder);
		return view;
	}

	/**
	 * Linear scan matching by reference against each row's photo, take-photo area and cancel icon;
	 * returns null when the view belongs to no listed row.
	 */
	public ViewHolder getViewHolder(View v) {
		ViewHolder holder = null;
		for (int i = 0; i < holders.size(); i++) {
			ViewHolder tempHolder = holders.get(i);
			if (tempHolder.photoIv == v || tempHolder.rlTakePhoto == v
					|| tempHolder.cancleIv == v) {
				holder = tempHolder;
				break;
			}
		}
		return holder;
	}

	/**
	 * Null is ignored. The row view is detached, its bitmap recycled, and the row dropped from
	 * holders and its image path from paths.
	 */
	private void removeHolder(ViewHolder holder) {
		if (holder != null) {
			llVoted.removeView(holder.view);
			if (holder.bitmap != null && !holder.bitmap.isRecycled()) {
				holder.bitmap.recycle();
			}
			holders.remove(holder);
			paths.remove(holder.filePath);
		}
	}

	// 重新设置ViewHolder中的Index
	private void refreshViewHolder() {
		// Labels follow list order, so this must run after removeHolder has taken the row out of
		// holders.
		for (int i = 0; i < holders.size(); i++) {
			ViewHolder holder = holders.get(i);
			if (holder != null) {
				holder.itemValueTv.setText("选项" + (i + 1));
			}
		}
	}

	/**
	 * Recycles every row bitmap and the cover, then empties holders and nulls bgBitmap so nothing
	 * refers to recycled bitmaps.
	 */
	private void clearAll() {
		for (int i = 0; i < holders.size(); i++) {
			ViewHolder holder = holders.get(i);
			if (holder.bitmap != null && !holder.bitmap.isRecycled()) {
				holder.bitmap.recycle();
			}
		}
		holders.clear();

		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
		}
		bgBitmap = null;
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: membership, title,
	 * description, address, cover, phone present, phone valid, start picked, end picked, start not
	 * past, end after start, deadline, vote rows.
	 */
	private void publishActivityies() {
		String strTitle = titleEt.getEditableText().toString();
		String strDesc = descEt.getEditableText().toString();
		String strAddress = addressEt.getEditableText().toString();

		String strPhone = phoneEt.getEditableText().toString();
		// Returns without a toast from this method when MyApp reports the check failed.
		if (!MyApp.getInstance().verificateCommunityMembers(
				PublishActivitiesActivity.this)) {
			return;
		}
		if (strTitle == null || strTitle.trim().equals("")) {
			T.ShortToast("请输入活动标题");
			return;
		}

		if (strDesc == null || strDesc.trim().equals("")) {
			T.ShortToast("请输入活动简介");
			return;
		}
		if (strAddress == null || strAddress.trim().equals("")) {
			T.ShortToast("请输入活动地点");
			return;
		}

		if (bgBitmap == null) {
			T.ShortToast("请上传活动封面");
			return;
		}

		if (strPhone == null || strPhone.trim().equals("")) {
			T.ShortToast("请输入联系方式");
			return;
		}

		if (!ValidatorUtil.validPhone(strPhone)) {
			T.ShortToast("请输入正确的联系方式");
			return;
		}

		if (s_year == 0) {
			T.ShortToast("请设置活动开始时间");
			return;
		}

		if (e_year == 0) {
			T.ShortToast("请设置活动结束时间");
			return;
		}
		// 判断设置的活动时间是否正确
		String strDate = s_year + "-" + s_month + "-" + s_day + " " + s_hour
				+ ":" + s_minute + ":00";
		// nowTime is converted from milliseconds to seconds for comparison with the parsed start;
		// the start must not lie before it.
		long statStampTime = TimeStampParser.dateToTimeStamp(strDate);
		long nowTime = System.currentTimeMillis() / 1000;
		if (nowTime > statStampTime) {
			T.ShortToast("活动开始时间设置错误");
			return;
		}

		strDate = e_year + "-" + e_month + "-" + e_day + " " + e_hour + ":"
				+ e_minute + ":00";
		long endStampTime = TimeStampParser.dateToTimeStamp(strDate);
		// Equal times fail too: a start of 1000 and an end of 1000 is rejected.
		if (statStampTime >= endStampTime) {
			T.ShortToast("设置活动时间不正确");
			return;
		}
		if (a_e_year > 0) {
			//截止时间判断
			strDate = a_e_year + "-" + a_e_month + "-" + a_e_day + " " + a_e_hour + ":"
					+ a_e_minute + ":00";
			long deadlineStampTime = TimeStampParser.dateToTimeStamp(strDate);
			// A deadline equal to the start is accepted; only one later than the start is
			// rejected.
			if(deadlineStampTime > statStampTime){
				T.ShortToast("报名截止时间不能超过活动开始时间");
				return;
			}
		}
		//判断是否正确设置投票内容
		if (isVoted && selectedVotedIndex == 1) {
			// 是否有设置投票
			if (!setVotedItems()) {
				T.ShortToast("请设置投票描述");
				return;
			}
		}
		// Sends directly with the current voteMap and closes the screen at once; progress is
		// reported through the notification.
		postVotedItem();
		finish();
	}

	/**
	 * Uploads each voteMap image at 1000 by 1000, passing a running index i, and stores each
	 * returned URL on its VoteItem. HashMap key order decides the index order.
	 */
	private void uploadVoteItem() {
		step = 0;
		int i = 0;
		for (final String filePath : voteMap.keySet()) {
			OssFileManager.getInstace(PublishActivitiesActivity.this)
					.uploadAsyncArrayFileCache(filePath, utils, 1000, 1000, i,
							new SelsaVanMsgListener() {

								@Override
								public void retuenResult(Object data,
										boolean isError) {
									step++;
									if (!isError) {
										String url = (String) data;
										if (voteMap.containsKey(filePath)) {
											VoteItem item = voteMap
													.get(filePath);
											item.setImg(url);
										}
										// step counts every callback, errors included, but
										// postVotedItem runs only from a successful callback that
										// brings step up to the map size. Example: with 3 items,
										// the third callback must succeed.
										if (step >= voteMap.size()) { // 已经完成所有操作
											runOnUiThread(new Runnable() {
												public void run() {
													postVotedItem();
												}
											});
										}
									}
								}
							});
			i++;
		}
	}

	private int step = 0;

	/**
	 * Rebuilds every request value from the views and time fields, so it depends on
	 * publishActivityies having validated them first.
	 */
	private void postVotedItem() {
		String strTitle = titleEt.getEditableText().toString();
		String strDesc = descEt.getEditableText().toString();
		String strAddress = addressEt.getEditableText().toString();

		String strPhone = phoneEt.getEditableText().toString();
		int voteSwitch = 0;
		if (isVoted) {
			voteSwitch = 1;
		}
		int confirmSwitch = 0;
		if (isConfirm) {
			confirmSwitch = 1;
		}
		String strDate = s_year + "-" + s_month + "-" + s_day + " " + s_hour
				+ ":" + s_minute + ":00";
		long statStampTime = TimeStampParser.dateToTimeStamp(strDate);

		strDate = e_year + "-" + e_month + "-" + e_day + " " + e_hour + ":"
				+ e_minute + ":00";
		long endStampTime = TimeStampParser.dateToTimeStamp(strDate);
		
		// 截止时间
		long deadlineStampTime = endStampTime;
		// Without a chosen signup deadline, the end time is sent as the deadline.
		if(a_e_year != 0) {
			strDate = a_e_year + "-" + a_e_month + "-" + a_e_day + " " + a_e_hour + ":"
					+ a_e_minute + ":00";
			deadlineStampTime = TimeStampParser.dateToTimeStamp(strDate);
		}
		// 参加人数限制
		String strPeopleLimit = peopleLimitEt.getEditableText().toString();
		// 活动费用
		String strFee = feeEt.getEditableText().toString();

		// Blank or non-numeric input leaves 0: "abc" gives join_limit 0, fee "12.5" gives cost
		// 12.5, and a blank fee gives 0.
		int join_limit = 0;
		try {
			join_limit = Integer.parseInt(strPeopleLimit);
		} catch (NumberFormatException e) {
		}
		float cost = 0.0f;
		try {
			cost = Float.parseFloat(strFee);
		} catch (NumberFormatException e) {
		}

		// The notification is shown first and then handed to the sender with the request.
		Notifications notification = new Notifications(
				(int) System.currentTimeMillis() / 1000);
		notification.showCustomProgressNotify(MyApp.getContext(), "正在发布活动",
				R.drawable.logo2);
		HttpPostSender.getInstance().publishActivities(voteMap, bgBitmap,
				strTitle, strDesc, strAddress, statStampTime, endStampTime, deadlineStampTime,
				join_limit, cost, strPhone, confirmSwitch, voteSwitch,
				selectedVotedIndex, circle_id, latitude, longitude,
				selectedPostRandom, notification);
	}

	// 收集带图片的投票项，有图片却缺少描述时返回false
	private boolean setVotedItems() {
		// Cleared first so earlier attempts leave no stale entries. Rows without an image are
		// skipped whatever their text, and paths keeps two rows from sharing a key.
		voteMap.clear();
		for (int i = 0; i < holders.size(); i++) {
			ViewHolder holder = holders.get(i);
			if (holder.filePath == null || holder.filePath.trim().equals("")) {
			} else {
				String filePath = holder.filePath;
				String desc = holder.contentEt.getEditableText().toString();
				if (desc == null || desc.trim().equals("")) {
					return false;
				}
				VoteItem item = new VoteItem();
				item.setDesc(desc);
				voteMap.put(filePath, item);
			}
		}
		
		return true;
	}

	/**
	 * Returns result code 1 with activityClass "PublishActivitiesActivity", the same convention
	 * onActivityResult reads, and then closes the screen.
	 */
	private void setResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "PublishActivitiesActivity");
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}

	/**
	 * State of one vote option row. The bitmap belongs to the row and is recycled on replacement,
	 * removal or destroy; filePath is also its key in paths and voteMap.
	 */
	private class ViewHolder {
		public View view;
		public RelativeLayout rlTakePhoto;
		public TextView itemValueTv;
		public EditText contentEt;
		public RelativeLayout rlBeTaken;
		public ImageView photoIv;
		public ImageView cancleIv;
		public Bitmap bitmap;
		public String filePath;
	}
}
