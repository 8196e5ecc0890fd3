/*
 * Shows one album: a header with the cover, description and counts, then a paged photo list, with
 * owner-only photo adding and deleting. Refreshing calls postGetAlbumTitle, whose success replaces
 * albumTitle and calls upHeadUi, which fills the header and then calls postGetPhotos for page 0;
 * loadMore appends later pages using the shared page counter. For the owner, the manage dialog
 * switches the adapter into selection mode, and the bottom bar sends the chosen ids to
 * postDeletePhoto, which removes the stored files and restarts the header-then-photos chain.
 * Picked images come back through onActivityResult, are uploaded by uploadFiles and registered by
 * postAddPhoto, which also ends by reloading the header.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.AlbumDetailAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.AlbumManageDialog;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.dialog.ViewLoadingDialog;
import com.selsavan.interfaces.DialogListener;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.AlbumModel;
import com.selsavan.model.AlbumPhotosModel;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.pulltorefresh.XListView.IXListViewListener;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册页面
 */
public class UserAlbumDetailActivity extends BaseActivity {
	/**
	 * Zero-based page index sent to getPhotos; it is advanced only after a full page arrives, so
	 * it names the next page loadMore will fetch, and onRefresh and postGetPhotos reset it to 0.
	 */
	private int page = 0;
	/**
	 * Page size; a response with at least this many photos is taken to mean more may follow.
	 */
	private int row = 20;
	private TextView tvHeadRight,tvPhotoCount,tvCommentCount,tvPraiseCount,tvAlbumName,tvAlnumDesc;
	private XListView xlvAlbumDetail;
	/**
	 * Photos handed to the adapter: replaced by the first page and appended to by each later page.
	 */
	private List<AlbumPhotosModel> albumList = new ArrayList<AlbumPhotosModel>();
	private AlbumDetailAdapter adapter;
	private View headView;// 头部View
	private long album_id;
	private String albumName;
	private ImageView ivAlbumCover;
	/**
	 * Header data, replaced on each successful getAlbumTitle response; the manage dialog gets it,
	 * and postAddPhoto reads its name.
	 */
	private AlbumModel albumTitle = new AlbumModel();
	private Boolean isManageMode=false;
	private RelativeLayout rlCancel;
	private List<String> delImgPaths = new ArrayList<String>(); // 要删除的图片的路径
	private String headRightText;
	private AlbumManageDialog manageDialog;
	private LoadProgressDialog progressDlg;
	private OssFileManager ossFileManager;
	private String photo_ids;
	private List<String> filePaths =new ArrayList<String>();
	/**
	 * Whose album is shown; equality with myUserId decides whether the manage button and add-photo
	 * entry exist.
	 */
	private long target_id = 0;
	private long myUserId = MyApp.getInstance().getUserId_2();
	private ViewLoadingDialog viewDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_album_detail_activity);
		// Extras are read before toSkip and initView because both branch on target_id.
		album_id = getIntent().getLongExtra("album_id", 0);
		albumName = getIntent().getStringExtra("name");
		target_id = getIntent().getLongExtra("target_id", 0);
		// A missing or zero target_id means the album is the current user's own.
		if(target_id==0){
			target_id = myUserId;
		}
		FrameLayout root = (FrameLayout) findViewById(R.id.fr_root);
		viewDlg = new ViewLoadingDialog(this, root);
		// This overlay stays until the photo request answers or a header or photo request fails.
		viewDlg.show();

		manageDialog = new AlbumManageDialog(this);
		progressDlg = new LoadProgressDialog(this);
		ossFileManager = OssFileManager.getInstace(this);

		// toSkip assigns tvHeadRight, which the dialog listener set up in initView later writes
		// to.
		toSkip();
		initView();
	}

	private void toSkip() {
		findViewById(R.id.rl_back_icon).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tvHeadRight = (TextView) findViewById(R.id.tv_head_right);
		// Only the owner gets the header button, and its label carries the mode: "管理" opens the
		// manage dialog, and any other label (set to "取消" in selection mode) leaves selection
		// mode.
		if(target_id == myUserId){
			tvHeadRight.setVisibility(View.VISIBLE);
			headRightText = tvHeadRight.getText().toString();
			tvHeadRight.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					headRightText = tvHeadRight.getText().toString();
					// The current label is read on each click because the dialog listener changes
					// it.
					if(headRightText.equals("管理")){
						manageDialog.show(albumTitle);
					}else{
						tvHeadRight.setText("管理");
						adapter.setIsShow(false);
						tvHeadRight.setTextColor(getResources().getColor(R.color.font_color2));
						isManageMode = false;
						rlCancel.setVisibility(View.GONE);
					}
				}
			});
		}else{
			tvHeadRight.setVisibility(View.GONE);
		}
	}
	
	private void initView() {
		tvAlbumName = (TextView) findViewById(R.id.activity_head_title_id);
		xlvAlbumDetail = (XListView) findViewById(R.id.xlv_album_detail);
		rlCancel = (RelativeLayout) findViewById(R.id.rl_cancel);
		/**
		 * headView
		 */
		headView = View.inflate(this, R.layout.head_album_detail, null);
		
		/* head */
		ivAlbumCover = (ImageView) headView.findViewById(R.id.iv_album_cover);
		tvAlnumDesc = (TextView) headView.findViewById(R.id.tv_alnum_desc);		
		tvPhotoCount = (TextView) headView.findViewById(R.id.tv_photo_count);
		tvCommentCount = (TextView) headView.findViewById(R.id.tv_comment_count);
		tvPraiseCount = (TextView) headView.findViewById(R.id.tv_praise_count);
		tvAlbumName.setText(albumName);
		
		// The album header becomes the list's first row and scrolls with the photos.
		xlvAlbumDetail.addHeaderView(headView);
		adapter = new AlbumDetailAdapter(this,0,0);
		xlvAlbumDetail.setAdapter(adapter);
		xlvAlbumDetail.setXListViewListener(new IXListViewListener() {
			// A pull reloads the header first; the photos follow from upHeadUi, so both stay
			// consistent.
			public void onRefresh() {
				page = 0;
				postGetAlbumTitle();
			}
			
			public void onLoadMore() {
				loadMore();		
				
			}
		});		
		xlvAlbumDetail.setPullRefreshEnable(true);
		// Loading more stays off until a response returns a full page.
		xlvAlbumDetail.setPullLoadEnable(false);
		xlvAlbumDetail.autoRefresh();
		
		/**
		 * 弹出框选择操作
		 */
		manageDialog.setDialogListener(new DialogListener() {
			public void retuenResult(int itemId) {
				switch (itemId) {				
				// Item 2 enters selection mode: the adapter shows selection marks, the bottom
				// delete bar appears and the button reads "取消"; other items do nothing here.
				case 2:
					isManageMode = true;
					adapter.setIsShow(true);
					rlCancel.setVisibility(View.VISIBLE);
					tvHeadRight.setText("取消");
					tvHeadRight.setTextColor(getResources().getColor(R.color.deep_bule_color));
					break;
				default:
					break;
				}
			}
		});
		
		/**
		 * 给底部的布局添加点击事件
		 */
		rlCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				delImgPaths.clear();
				delImgPaths = adapter.getDelImgPaths();
				// The selected ids are serialized as a JSON array string into photo_ids, which
				// postDeletePhoto sends as its parameter.
				photo_ids = JSONArray.toJSONString(delImgPaths);
				List<String> delFilePath = adapter.getDelFilePaths();
				// The request goes out only when at least one photo is selected.
				if(delImgPaths!=null && delImgPaths.size()!=0){
					progressDlg.show();
					progressDlg.setMessage("正在删除相片...");
					postDeletePhoto(delFilePath);
				}else{
					T.ShortToast("请选择要删除相片");
				}
			}
		});

		if (target_id == myUserId) {
			headView.findViewById(R.id.tv_add_photo).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UserAlbumDetailActivity.this,
							UserAlbumPublishphotoActivity.class);
					intent.putExtra("album_id", album_id);
					startActivityForResult(intent, 1);
					finish();
				}
			});
		}else{
			headView.findViewById(R.id.tv_add_photo).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills the header from albumTitle, hides the comment and praise rows unless their flag is 1,
	 * passes both flags to the adapter, and then calls postGetPhotos, so the photo list always
	 * loads after the header.
	 */
	private void upHeadUi(){
		//封面图
		String imgUrl = albumTitle.getCover();
		if (imgUrl!=null && !(imgUrl.trim().equals(""))) {
			// The cover is displayed only when a non-blank URL exists, requested through
			// OssFileUrlParser at 500 by 500.
			String url = OssFileUrlParser.parseOssFileUrl(imgUrl, 500, 500);
             MyApp.getCCBmp().display(ivAlbumCover, url);
		}
		tvAlnumDesc.setText(albumTitle.getDesc());
		tvPhotoCount.setText(String.valueOf(albumTitle.getPhoto_count())+"张");
		if(albumTitle.getIs_comment()==1){
			findViewById(R.id.ll_comment_count).setVisibility(View.VISIBLE);
			tvCommentCount.setText(String.valueOf(albumTitle.getComment_count())+"条");
		}else{
			findViewById(R.id.ll_comment_count).setVisibility(View.GONE);
		}

		if(albumTitle.getIs_praise()==1){
			findViewById(R.id.ll_praise_count).setVisibility(View.VISIBLE);
			tvPraiseCount.setText(String.valueOf(albumTitle.getPraise_count()));
		}else{
			findViewById(R.id.ll_praise_count).setVisibility(View.GONE);
		}
		adapter.setPraAndCom(albumTitle.getIs_praise(),albumTitle.getIs_comment());
		postGetPhotos();
	}

	/**
	 * 相册添加照片
	 * 
	 * @param photos
	 *            OSS路径的JSON数组
	 */
	private void postAddPhoto(String photos) {
		AjaxParams params = new AjaxParams();
		params.put("album_id", String.valueOf(album_id));
		params.put("photos", photos);
		params.put("album_name",albumTitle.getName());
		params.put("address", "");
		// Each request first cancels whatever the shared client has in flight, so only the newest
		// request from this screen completes; chained calls start inside the previous success
		// callback, after that request has already finished.
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/photo/addPhotoToAlbum", params,new BaseAjaxCallBack<String>() {
			protected void onMySuccess(String result) {
				JSONObject jsonResult = JSON.parseObject(result);
				int code = jsonResult.getIntValue("code");
				if (code == 0) {
					T.ShortToast("上传成功");
					// A successful add reloads the header, which in turn reloads the photos from
					// page 0.
					postGetAlbumTitle();
					
				}else {
					String msg = jsonResult.getString("msg");
					T.ShortToast(msg);
				}
			}
		});
	}
	
	/**
	 * 删除相片
	 */
	private void postDeletePhoto(final List<String> delFilePath) {
		AjaxParams params = new AjaxParams();
		params.put("album_id", String.valueOf(album_id));
		params.put("photo_ids", photo_ids);
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/photo/deletePhoto", params,
				new BaseAjaxCallBack<String>() {
					protected void onMySuccess(String result) {
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							progressDlg.dismiss();
							// Stored files are removed only after the server confirms; each URL is
							// converted by parseOssOldPrefixUrl into the object path that
							// removeObj is given.
							if(delFilePath!=null && delFilePath.size()>0){
								for (int i = 0; i < delFilePath.size(); i++) {
									String pathStr = OssFileUrlParser.parseOssOldPrefixUrl(delFilePath.get(i));
									ossFileManager.removeObj(pathStr);
								}
							}
							postGetAlbumTitle();
						}else {
							String msg = jsonResult.getString("msg");
							progressDlg.dismiss();
							T.ShortToast(msg);
						}
					}
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						progressDlg.dismiss();
					}
				});
	}

	/**
	 * 获取相册基本信息
	 */
	private void postGetAlbumTitle() {
		AjaxParams params = new AjaxParams();
		params.put("album_id", String.valueOf(album_id));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/photo/getAlbumTitle",params, new BaseAjaxCallBack<String>() {
			protected void onMySuccess(String result) {
				// The refresh indicator stops on any response, whatever its code.
				xlvAlbumDetail.stopRefresh();
				JSONObject jsonResult = JSON.parseObject(result);
				int code = jsonResult.getIntValue("code");
				if (code == 0) {
					String data = jsonResult.getString("data");
					albumTitle = JSON.parseObject(data, AlbumModel.class);
					upHeadUi();
				}else {
					String msg = jsonResult.getString("msg");
					// On an error code upHeadUi never runs, so the loading overlay must be
					// dismissed here.
					viewDlg.dismiss();
					T.ShortToast(msg);
				}
			}
			
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				viewDlg.dismiss();
				xlvAlbumDetail.stopRefresh();
			}
		});
	}

	/**
	 * 获取相片
	 */
	private void postGetPhotos() {
		// Always fetches page 0 and replaces the list; for example 20 photos with row 20 enable
		// loading more and set page to 1, while 7 photos disable it and leave page at 0.
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("album_id", String.valueOf(album_id));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/photo/getPhotos", params,new BaseAjaxCallBack<String>() {
					protected void onMySuccess(String result) {
						viewDlg.dismiss();
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							String data = jsonResult.getString("data");
							List<AlbumPhotosModel> datas = JSON.parseArray(data,AlbumPhotosModel.class);
							if (datas.size() >= row) {			
								xlvAlbumDetail.setPullLoadEnable(true);
								page++;
							} else {
								xlvAlbumDetail.setPullLoadEnable(false);
							}
							albumList.clear();
							albumList.addAll(datas);
							adapter.setData(albumList);
						}else {
							String msg = jsonResult.getString("msg");
							T.ShortToast(msg);
						}
					}
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);	
						viewDlg.dismiss();
					}
				});
	}
	
	/**
	 * loadMore
	 */
	private void loadMore() {
		AjaxParams params = new AjaxParams();
		params.put("album_id", String.valueOf(album_id));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/photo/getPhotos", params,new BaseAjaxCallBack<String>() {
			// The load-more footer is stopped first so it resets whatever the response code.
			protected void onMySuccess(String result) {xlvAlbumDetail.stopLoadMore();
				JSONObject jsonResult = JSON.parseObject(result);
				int code = jsonResult.getIntValue("code");
				if (code == 0) {
					String data = jsonResult.getString("data");
					List<AlbumPhotosModel> datas = JSON.parseArray(data,AlbumPhotosModel.class);
					if (datas.size() >= row) {
						xlvAlbumDetail.setPullLoadEnable(true);
						page++;
					} else {
						xlvAlbumDetail.setPullLoadEnable(false);
					}
					// Later pages are appended, unlike postGetPhotos which clears the list first.
					albumList.addAll(datas);
					adapter.setData(albumList);
				}else {
					String msg = jsonResult.getString("msg");
					T.ShortToast(msg);
				}
			}
			
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				xlvAlbumDetail.stopLoadMore();
			}
		});
	}
	
	/**
	 * activity跳转回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning screens report with result code 1 and name themselves in the "activityClass"
		// extra, which selects the branch below.
		if (resultCode == 1 && data != null) {
			Bundle bundle = data.getExtras();
			String activityClass = bundle.getString("activityClass");
			if (activityClass.equals("LoaderImgActivity")) {
				 boolean isCut = bundle.getBoolean("iscut",false);
				// Only uncropped picks are uploaded; a cropped result is ignored here.
				if (isCut==false) {
					String[] imgs = bundle.getStringArray("imgs");
					filePaths = new ArrayList<String>();
					for (int i = 0; i < imgs.length; i++) {
						filePaths.add(imgs[i]);
					}
					uploadFiles(filePaths);
				}
			}else if(activityClass.equals("UserAlbumCreateUpdateActivity")){
				Intent intent = new Intent();
				Bundle bundle2 = new Bundle();
				bundle2.putString("activityClass", "UserAlbumDetailActivity");
				intent.putExtras(bundle2);
				setResult(1, intent);
				finish();
			}
		}
	}
	
	/**
	 * 批量上传文件。
	 * 
	 * @param filePaths
	 *            地址String集合（String：文件地址）
	 */
	private void uploadFiles(List<String> filePaths) {
		// List.remove(Object) drops only the first empty path, if any.
		filePaths.remove("");
		// On success the callback's data is the list of uploaded paths, sent as a JSON array to
		// postAddPhoto; on error it is a message string.
		OssFileManager.getInstace(this).uploadAsyncArrayFileCache(filePaths,1000,1000, new SelsaVanMsgListener() {
			@SuppressWarnings("unchecked")
			public void retuenResult(Object data, boolean isError) {
				if (isError == false) {
					List<String> paths = (List<String>) data;
					String photos = JSONArray.toJSONString(paths);
					postAddPhoto(photos);
				} else {
					String strMsg = (String) data;
					T.ShortToast(strMsg);
				}
			}
		});
	}
	
}
