/*
 * Takes an image path and an output size from the intent, cuts the largest centered region with
 * the output's aspect ratio, scales it to that size and previews it. Commit hands the bitmap to
 * MyApp.setBitmap and returns result code 1. A missing path or an undecodable image shows a toast
 * and closes the screen.
 */
package com.selsavan.cropimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selsavan.R;
import com.selsavan.activity.BaseActivity;
import com.selsavan.app.MyApp;
import com.selsavan.tools.T;

/**
 * 裁剪图片：按aspectX:aspectY比例截取图片中间部分并缩放为aspectX x aspectY，
 * 结果经MyApp.setBitmap交给调用方
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
	private Bitmap cropBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		findViewById(R.id.rl_back_icon).setOnClickListener(this);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		// Without these extras the output is 400 by 400.
		int outW = getIntent().getIntExtra("aspectX", 400);
		int outH = getIntent().getIntExtra("aspectY", 400);
		cropBitmap = crop(getIntent().getStringExtra("filepath"), outW, outH);
		if (cropBitmap == null) {
			T.ShortToast("图片无法读取");
			finish();
			return;
		}
		((ImageView) findViewById(R.id.iv_crop)).setImageBitmap(cropBitmap);
	}

	private Bitmap crop(String path, int outW, int outH) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// 按输出大小缩小采样，节省内存
		int sample = 1;
		// Doubles the sample while one more halving still covers both output sides. For a
		// 4000x3000 image and a 400x400 output it stops at 4, because 3000/8 = 375 < 400, so the
		// image decodes at 1000x750.
		while (opts.outWidth / (sample * 2) >= outW && opts.outHeight / (sample * 2) >= outH) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if (src == null) {
			return null;
		}
		int w = src.getWidth(), h = src.getHeight();
		// 取与输出同比例的最大中间区域
		int cw = w, ch = w * outH / outW;
		// For 1000x750 at 400x400, ch starts at 1000, which is more than 750, so the region
		// becomes 750x750 at x offset (1000-750)/2 = 125.
		if (ch > h) {
			ch = h;
			cw = h * outW / outH;
		}
		Bitmap part = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
		Bitmap out = Bitmap.createScaledBitmap(part, outW, outH, true);
		// createBitmap can return src itself when the region covers the whole image, and recycling
		// it then would also recycle part.
		if (part != src) {
			src.recycle();
		}
		return out;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.btn_commit:
			MyApp.setBitmap(cropBitmap);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("activityClass", "CropImageActivity");
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
