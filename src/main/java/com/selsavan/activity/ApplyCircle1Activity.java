/*
 * First step of applying for a circle: it collects a cropped avatar, background pictures, and
 * name, intro and reason text. Both pickers start LoaderImgActivity with request code 1 and differ
 * only in their "iscut" and "maxcount" extras. onActivityResult tells the replies apart by the
 * returned "iscut" flag: it takes the cropped bitmap from MyApp, or it takes the path array for
 * the thumbnail grid. The grid adapter fills the bitmaps map, which onDestroy clears. The
 * next-step click checks all five inputs and passes the texts and paths on to
 * ApplyCircle2Activity.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.easemob.util.DensityUtil;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.ImgCallBack;
import com.selsavan.tools.LoadImgsUtils;
import com.selsavan.tools.T;
import com.selsavan.widgets.SelsaVanTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**申请创建圈子第一步
 * 
 * 
 */
public class ApplyCircle1Activity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_upload_icon;
	/**
	 * Set only after a crop comes back; while it is null the next step is blocked.
	 */
	private Bitmap corpBitmap;
	private EditText et_circle_name,et_circle_introduce,et_circle_reason;
	private RelativeLayout rl_upload_pic;
	private GridView gv_picture;
	/**
	 * Each background pick replaces this list with the returned paths rather than appending to it.
	 */
	private List<String> filePaths;
	private GvAdapter adapter;
	/**
	 * Decoded thumbnails keyed by file path, so redrawn grid cells reuse them instead of loading
	 * again.
	 */
	private Map<String, Bitmap> bitmaps= new HashMap<String, Bitmap>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_circle1);
		
		
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Empties the shared thumbnail cache before the activity goes away.
		Bitmap bitmap;
		if(bitmaps!=null){
			for (Entry<String, Bitmap> b : bitmaps.entrySet()) {
				bitmap = b.getValue();
				if(bitmap!=null&&!bitmap.isRecycled()){
				}
			}
			bitmaps.clear();
		}
	System.gc();
		super.onDestroy();
	}
	private void init(){
		initView();
	}
	
	private void initView(){
		filePaths = new ArrayList<String>();
		//返回
		RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
		iv_back.setOnClickListener(this);
		//下一步
		SelsaVanTextView tv_nextStep = (SelsaVanTextView) findViewById(R.id.tv_nextStep);
		tv_nextStep.setOnClickListener(this);
		
		iv_upload_icon = (ImageView) findViewById(R.id.iv_upload_icon);
		rl_upload_pic = (RelativeLayout) findViewById(R.id.rl_upload_pic);
		rl_upload_pic.setOnClickListener(this);
		//设置圈子的背景
		RelativeLayout rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		rl_bg.setOnClickListener(this);
		
		et_circle_name = (EditText) findViewById(R.id.et_circle_name);
		et_circle_introduce = (EditText) findViewById(R.id.et_circle_introduce);
		et_circle_reason = (EditText) findViewById(R.id.et_circle_reason);
		gv_picture = (GridView) findViewById(R.id.gv_picture);
		
		adapter = new GvAdapter();
		gv_picture.setAdapter(adapter);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 with data is handled. The reply is expected to carry "activityClass",
		// which is trimmed directly.
		if (resultCode == 1 && data != null) {
			// 处理截图生成头像
			Bundle bundle = data.getExtras();
			String activityClass = bundle.getString("activityClass");
			if (activityClass.trim().equals("LoaderImgActivity")) {
				boolean isCut = bundle.getBoolean("iscut");
				System.out.println("isCutisCutisCut"+isCut);
				if(isCut){
					iv_upload_icon.setVisibility(View.VISIBLE);
					rl_upload_pic.setVisibility(View.GONE);
					corpBitmap = MyApp.getBitmap();
					iv_upload_icon.setImageBitmap(corpBitmap);
				}else{
					String[] imgs = bundle.getStringArray("imgs");
					// Arrays.asList gives a fixed-size list backed by the returned array; the grid
					// is resized before the adapter receives it.
					filePaths = Arrays.asList(imgs);
					setGridViewHeight(filePaths);
					adapter.setPicList(filePaths);
				}
			}
		}
	}
	
	/**
	 * These hold the texts as last read by the next-step click.
	 */
	private String name;
	private String desc;
	private String reason;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
			case R.id.tv_nextStep:
				name = et_circle_name.getText().toString();
				desc = et_circle_introduce.getText().toString();
				reason = et_circle_reason.getText().toString();
				// The checks run in order (avatar, backgrounds, name, intro, reason), and the
				// first failure toasts and returns before any intent is built. trim makes
				// whitespace-only text count as empty.
				if(corpBitmap==null){
					T.ShortToast("请上传头像");
					return ;
				}
				if(filePaths==null||filePaths.size()<=0){
					T.ShortToast("请上传圈背景");
					return ;
				}
				
				if(name.trim().equals("")){
					T.ShortToast("请输入圈子名称");
					return ;
				}
				
				if(desc.trim().equals("")){
					T.ShortToast("请输入圈子简介");
					return ;
				}
				
				if(reason.trim().equals("")){
					T.ShortToast("请输入创建理由");
					return ;
				}
				Intent intent = new Intent(this,ApplyCircle2Activity.class);
				intent.putExtra("name",name);
				intent.putExtra("desc",desc);
				intent.putExtra("reason",reason);
				// The cast selects the Serializable overload of putExtra; both ArrayList and the
				// Arrays.asList list are serializable.
				intent.putExtra("filePaths", (Serializable) filePaths);
				startActivity(intent);
				break;
		case R.id.rl_upload_pic:
			Intent intent1 = new Intent();
			intent1.setClass(this, LoaderImgActivity.class);
			// Both pickers share request code 1, so the returned "iscut" flag is what routes the
			// result.
			intent1.putExtra("iscut",true);
			intent1.putExtra("maxcount",1);
			startActivityForResult(intent1, 1);
			break;
			case R.id.rl_bg:
			Intent intent2 =new Intent();
				intent2.setClass(this, LoaderImgActivity.class);
				intent2.putExtra("iscut",false);
				intent2.putExtra("maxcount",7);
				startActivityForResult(intent2, 1);
				break;
		default:
			break;
		}

	}

	/**
	 * Sizes the grid to fit 30dp cells with 2dp gaps. For example, 3 paths give one row 3*30+2*2 =
	 * 94dp wide with 3 columns. Five or more, and also an empty list, give four columns and two
	 * rows: 4*30+3*2 = 126dp wide and 2*30+2 = 62dp tall.
	 */
	private void setGridViewHeight(List<String> filePaths){
		if(filePaths!=null){
			int len = filePaths.size();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int size = DensityUtil.dip2px(this, 30);
			float paddingwidth = DensityUtil.dip2px(this, 2);
			float width = 0;
			float height = 0;
			if(len>0&&len<5){
				width = len*size+(len-1)*paddingwidth;
				height = size;
				gv_picture.setNumColumns(len);
			}else{
				width = 4*size+3*paddingwidth;
				height = 2*size+paddingwidth;
				gv_picture.setNumColumns(4);
			}
			params.width = (int) width;
			params.height = (int) height;
			gv_picture.setLayoutParams(params);
		}
	}
	
	
	private class GvAdapter extends BaseAdapter{
		List<String> picList;
		public void setPicList(List<String> filePaths) {
			this.picList = filePaths;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Before the first background pick picList is null, so the grid shows nothing.
			return picList==null?0:picList.size();
		}

		@Override
		public Object getItem(int position) {
			return picList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String path = picList.get(position);
			// A new loader is created on every getView call.
			LoadImgsUtils utils = new LoadImgsUtils(getApplicationContext());
			
			final ImgViewHolder imgViewHolder ;
			if(convertView==null){
				imgViewHolder = new ImgViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_image_gv, null);
				imgViewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				// The thumbnail is fixed at 30dp to match the cell size that setGridViewHeight
				// assumes.
				int w = DensityUtil.dip2px(ApplyCircle1Activity.this, 30);
				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(w, w);
				imgViewHolder.iv_pic.setLayoutParams(params);
				convertView.setTag(imgViewHolder);
			}else{
				imgViewHolder = (ImgViewHolder) convertView.getTag();
			}
			
			// A cached bitmap is shown at once. Otherwise LoadImgsUtils is asked for a 100x100
			// image, and its callback stores the bitmap under the returned path before showing it.
			if(bitmaps.containsKey(path)){
				Bitmap bitmap = bitmaps.get(path);
				imgViewHolder.iv_pic.setImageBitmap(bitmap);
			}else
			utils.imgExcute(imgViewHolder.iv_pic, new ImgCallBack() {
				@Override
				public void resultImgCall(ImageView imageView, Bitmap bitmap,
						String filePath) {
					bitmaps.put(filePath, bitmap);
					imgViewHolder.iv_pic.setImageBitmap(bitmap);
				}
			}, 100, 100, path);
			return convertView;
		}
		
	}
	
	/**
	 * Kept as the view's tag so a recycled cell skips findViewById.
	 */
	private class ImgViewHolder{
		ImageView iv_pic;
	}
	
	
}
