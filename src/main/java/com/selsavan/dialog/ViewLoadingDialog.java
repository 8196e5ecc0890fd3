/*
 * Shows a loading overlay by adding an inflated view with three spinning icons to the given
 * FrameLayout, and keeps it up for at least 800 ms. show() starts the animations and a one-shot
 * timer thread; when the timer ends it posts to a Handler, which calls dismiss(). The two flags
 * make the overlay go away on the second of two dismiss() calls, one from the timer and one from
 * the caller, whichever order they come in.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selsavan.R;

/**
 * 自定义的全局加载对话框
 */
public class ViewLoadingDialog {

	/**
	 * Created once in the constructor and started by show().
	 */
	private Thread thread = null;// 用来监测指定时间后停止旋转动画
	/**
	 * Set by the timer once 800 ms have passed; show() clears it.
	 */
	private boolean isTimover = true;// 指定时间已过的标志位
	private Animation rotateAmin = null;// 旋转动画
	private Activity activity;// activiy对象
	private FrameLayout rootView;// 全局的root对象
	private View view;// dialog所在的存放地
	private ImageView loadIv1;// 加载的图标
	private ImageView loadIv2;// 加载的图标
	private ImageView loadIv3;// 加载的图标

	/**
	 * Built with no Looper argument, so it binds to the thread that creates the dialog, and the
	 * timer's dismiss() runs there instead of on the worker thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// rotateAmin is null once the overlay has been removed, so a late timer message does
			// nothing.
			if (rotateAmin != null) {
				dismiss();
			}

		}
	};

	/**
	 * show() sets this and every dismiss() clears it; a dismiss() that finds it set only clears
	 * it, so the first of the two dismiss() calls is absorbed.
	 */
	private boolean hasLoadOver = false;// 是否提前加载完成

	/**
	 * 自定义对话框构造方法
	 * 
	 * @param actity
	 * @param root
	 */
	public ViewLoadingDialog(Activity actity, FrameLayout root) {
		activity = actity;
		view = LayoutInflater.from(activity).inflate(R.layout.layout_view_load,
				null);
		loadIv1 = (ImageView) view.findViewById(R.id.load_iv1);
		loadIv2 = (ImageView) view.findViewById(R.id.load_iv2);
		loadIv3 = (ImageView) view.findViewById(R.id.load_iv3);
		rootView = root;
		// 拦截点击，避免点击穿透到下层视图
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		thread = new Thread() {

			@Override
			public void run() {
				try {
					sleep(800);// 800毫秒后就停止加载
					isTimover = true;// 标志位变为true
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
				}
			};
		};
	}

	/**
	 * 对话框显示
	 */
	public void show() {
		view.setVisibility(View.VISIBLE);
		rootView.addView(view);
		rotateAmin = AnimationUtils.loadAnimation(activity,
				R.anim.rotate_load_amin);
		Animation rotateAmin2 = AnimationUtils.loadAnimation(activity,
				R.anim.rotate_load_anim2);
		Animation rotateAmin3 = AnimationUtils.loadAnimation(activity,
				R.anim.rotate_load_amin);
		loadIv1.startAnimation(rotateAmin);
		loadIv2.startAnimation(rotateAmin2);
		loadIv3.startAnimation(rotateAmin3);

		isTimover = false;// 标志位变为false
		hasLoadOver = true;// 加载未完成
		// The timer runs alongside the caller's work; its end is what allows removal.
		thread.start();// 开始计时
	}

	/**
	 * 隐藏对话框
	 */
	public void dismiss() {

		// Example: the caller dismisses at 300 ms while isTimover is false, so nothing is removed
		// and hasLoadOver becomes false; at 800 ms the handler's dismiss() sees isTimover true and
		// hasLoadOver false and removes the view. If the caller is slower, the handler's call only
		// clears hasLoadOver and the caller's later call removes the view.
		if (isTimover && !hasLoadOver) {
			if (rotateAmin != null) {
				rootView.removeView(view);
				loadIv1.clearAnimation();
				loadIv2.clearAnimation();
				loadIv3.clearAnimation();
				// Marks the overlay as removed; the handler checks this before calling dismiss().
				rotateAmin = null;
			}
		}
		hasLoadOver = false;// 加载完成
	}
}
