/*
 * Static helper that initialises ShareSDK and opens its one-key share menu for a title, text, link
 * and image, without silent sharing.
 */
package com.selsavan.dialog;

import android.app.Activity;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.selsavan.activity.MainActivity;

public class ShareSdkDialog {
	public static void showShare(Activity activity,String shareUrl,String title,String shareContent,String imgUrl) {
		ShareSDK.initSDK(activity);
		OnekeyShare oks = new OnekeyShare();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(title);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(shareContent);
		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		if (imgUrl == null || imgUrl.trim().equals("")) {
			// A null or blank imgUrl adds the default local image path; setImageUrl below still
			// runs with the value given.
			oks.setImagePath(MainActivity.defalut_img_path);
		}
		oks.setImageUrl(imgUrl);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(shareUrl);
		// 跳转链接
		oks.setTitleUrl(shareUrl);

		// 是否直接分享（true则直接分享）
		oks.setSilent(false);

		// 显示分享菜单
		oks.show(activity);
	}
}
