/*
 * A chat input bar with buttons to toggle the soft keyboard, pick gallery images and take a photo,
 * plus a hidden expression panel. The inflating constructor wires all three buttons. The camera
 * path is kept in a field so the hosting activity can read it with getCamPhotoPath once its result
 * arrives. The picker and the camera both start with request code 1.
 */
package com.selsavan.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.selsavan.R;
import com.selsavan.activity.LoaderImgActivity;
import com.selsavan.tools.StringUtils;
import com.selsavan.tools.T;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 聊天输入栏：软键盘切换、相册选图、拍照及表情区域
 */
public class KeyboardEmojiView extends LinearLayout{

	private InputMethodManager manager;
	private PasteEditText pasteEditTv;
	private Activity context;
	private ImageButton iv_keyboard;
	private boolean isOpen;
	private InputMethodManager imm;
	private LinearLayout llExpression; //表情的布局view
	private ViewPager viewPager;  //表情显示的pager
	
	private String theLarge;//相机拍照保存的图片地址
	
	/**
	 * Builds no child views and wires no buttons, so every view field stays null; only the
	 * AttributeSet constructor, which layout inflation uses, sets them up.
	 */
	public KeyboardEmojiView(Context context) {
		super(context, null);
	}
	
	/**
	 * The context is cast to Activity, so this view must be inflated with an activity context or
	 * construction throws ClassCastException.
	 */
	public KeyboardEmojiView(Context context,AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_keyboard_emoji_view, null);
		
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive with no arguments reports whether any view is active for input, not whether the
		// keyboard is on screen, so the starting state is only approximate.
		isOpen = imm.isActive();
		
		addView(view);
		llExpression = (LinearLayout)view.findViewById(R.id.ll_expression_id);
		viewPager = (ViewPager) view.findViewById(R.id.vpager);
		this.context =(Activity) context;
		manager  = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		//添加事件监听
		view.findViewById(R.id.btn_pic_iv_id).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到本地相册选图
				Intent intent = new Intent();
				intent.setClass(KeyboardEmojiView.this.context, LoaderImgActivity.class);
				// Opens the picker without cropping and with a limit of 50 images, using request
				// code 1, the same code the camera uses.
				intent.putExtra("iscut", false);
				intent.putExtra("maxcount", 50);
				KeyboardEmojiView.this.context.startActivityForResult(intent, 1);
			}
		});
		//添加事件监听
		view.findViewById(R.id.btn_emoji_iv_id).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCameraPhoto();
			}
		});
		iv_keyboard=(ImageButton) view.findViewById(R.id.ibt_keyboard);
        iv_keyboard.setSelected(false);
		iv_keyboard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both branches make the same toggle call and differ only in the flag and the
				// button's selected state; selected means this button just hid the keyboard.
				if(isOpen){
                    iv_keyboard.setSelected(true);
					isOpen=false;
					  imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}else{
                    iv_keyboard.setSelected(false);
					isOpen=true;
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	}

	/**
	 * When external storage is not mounted, savePath stays empty and the method returns after a
	 * toast; otherwise it creates the folder if needed.
	 */
	private void setCameraPhoto() {
    	String savePath = "";
    	//检测sd卡是否存在
        if (Environment.getExternalStorageState().equals(
        		Environment.MEDIA_MOUNTED)) 
        {
        	savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/selsavan/Camera/";
        	File savedir = new File(savePath);
        	if (!savedir.exists()) {
        		savedir.mkdirs();
        	}
        }
         
        // 没有挂载SD卡，无法保存文件
        if (StringUtils.isEmpty(savePath)) 
        {
        	T.ShortToast("没有挂载SD卡，无法保存文件");
            return;
        }
 
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // The name is selsaVan_ followed by a 14-digit timestamp to the second and .jpg.
        String fileName = "selsaVan_" + timeStamp + ".jpg";// 照片命名
        File out = new File(savePath, fileName);
        Uri uri = Uri.fromFile(out);
        // Stored before the camera starts so getCamPhotoPath can return it when the result
        // arrives; the file exists only if the camera app saved it.
        theLarge = savePath + fileName;// 该照片的绝对路径
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        context.startActivityForResult(intent, 1);
	}
	
	/**
	 * 获取拍照所获取的图片路径
	 */
	public String getCamPhotoPath()
	{
		// Returns an empty string, not null, if no photo has been requested yet.
		return (theLarge == null) ? "" : theLarge;
	}
	
	/**
	 * 设置当前编辑框
	 * @param pasteEditTv
	 */
	public void setCurrentEditText(PasteEditText pasteEditTv)
	{
		// A null argument is ignored, and the previous edit text stays current.
		if(pasteEditTv != null)
		{
			this.pasteEditTv = pasteEditTv;
		}
	}
	
	/**
	 * 获取当前的EditText
	 */
	public PasteEditText getPasteEditText()
	{
		return this.pasteEditTv;
	}
	
	/**
	 * 获取表情容器
	 */
	public ViewPager getViewPager()
	{
		return this.viewPager;
	}
	
	/**
	 * 隐藏输入键盘
	 */
	private void hideKeyboard() {
		// Without a current edit text there is no window token to use, so nothing is hidden.
		if (pasteEditTv != null) {
			manager.hideSoftInputFromWindow(pasteEditTv.getWindowToken(), 0);
		}
	}
	
	private void showFaceView() {
		// The keyboard is hidden before the panel appears, so the two are never on screen
		// together.
		hideKeyboard();
		llExpression.setVisibility(View.VISIBLE);
	}
	

	private void hideFaceView() {
		llExpression.setVisibility(View.GONE);
	}
}
