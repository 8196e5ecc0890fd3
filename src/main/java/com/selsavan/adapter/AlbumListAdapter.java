/*
 * Shows a user's albums as rows with a cover, photo count, name, description and lock icon. When
 * there are no albums it shows a single placeholder row instead. The placeholder stays hidden
 * until setData first runs, so nothing flashes before data arrives. When isOther is 0, tapping the
 * placeholder's tv_desc3 opens UserAlbumCreateUpdateActivity with action "createAlbum", after
 * MyApp.verificateBand passes. Otherwise the placeholder shows a fixed message and its other two
 * lines are hidden.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.UserAlbumCreateUpdateActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.AlbumModel;
import com.selsavan.util.OssFileUrlParser;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends BaseAdapter {

	private List<AlbumModel> albums = new ArrayList<AlbumModel>();
	private Activity act;
	private boolean defaultShow = false;// 默认不显示（否则进入页面时会先闪一下“添加相册”界面）
	/**
	 * 0 selects the placeholder variant that links to album creation; any other value selects the
	 * read-only message.
	 */
	private int isOther = 0;

	public AlbumListAdapter(Activity activity,int isOther) {
		this.act = activity;
		this.defaultShow = false;
		this.isOther = isOther;
	}

	/**
	 * Sets defaultShow to true even for a null or empty list, so from then on an empty list shows
	 * the placeholder.
	 */
	public void setData(List<AlbumModel> albums) {
		this.albums = albums;
		defaultShow = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list still reports 1 so that the placeholder row is drawn. getView
		// repeats the same test to choose between the album layout and the placeholder.
		if (albums != null && albums.size() != 0) {
			return albums.size();
		} else {
			return 1;
		}
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView ivAlbumCover;
		RelativeLayout rl_album_cover;
		TextView tvPhotoNum;
		TextView tvAlbumName;
		ImageView tvLockIcon;
		TextView tvAlbumDesc;
		LinearLayout ll_have_pic;
		LinearLayout ll_no_picture;
		TextView tv_desc1;
		TextView tv_desc2;
		TextView tv_desc3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(act, R.layout.item_my_album, null);
			holder.ivAlbumCover = (ImageView) convertView.findViewById(R.id.iv_album_cover);
			holder.tvPhotoNum = (TextView) convertView.findViewById(R.id.tv_photo_num);
			holder.tvAlbumName = (TextView) convertView.findViewById(R.id.tv_album_name);
			holder.tvLockIcon = (ImageView) convertView.findViewById(R.id.iv_lock_icon);
			holder.tvAlbumDesc = (TextView) convertView.findViewById(R.id.tv_album_desc);
			holder.rl_album_cover = (RelativeLayout) convertView.findViewById(R.id.rl_album_cover);
			holder.ll_have_pic = (LinearLayout) convertView.findViewById(R.id.ll_have_pic);
			holder.ll_no_picture = (LinearLayout) convertView.findViewById(R.id.ll_no_picture);
			holder.tv_desc1 = (TextView) convertView.findViewById(R.id.tv_desc1);
			holder.tv_desc2 = (TextView) convertView.findViewById(R.id.tv_desc2);
			holder.tv_desc3 = (TextView) convertView.findViewById(R.id.tv_desc3);
			
			convertView.setTag(holder);
		} else { // 复用转化view
			holder = (ViewHolder) convertView.getTag();
		}
		if (albums != null && albums.size() != 0) {
			holder.ll_no_picture.setVisibility(View.GONE);
			holder.ll_have_pic.setVisibility(View.VISIBLE);
			String imgUrl = albums.get(position).getCover();
			// A cover image is shown only when getIs_password() is 0 and the cover is non-blank,
			// and it is requested through OssFileUrlParser with 200 by 200. Example: is_password 1
			// with a cover URL shows rl_album_cover instead of the image, and the lock icon below
			// becomes visible.
			if (albums.get(position).getIs_password() == 0 && imgUrl != null && !imgUrl.trim().equals("")) {
				String url = OssFileUrlParser.parseOssFileUrl(imgUrl, 200, 200);
				MyApp.getCCBmp().display(holder.ivAlbumCover, url);
				holder.rl_album_cover.setVisibility(View.GONE);
				holder.ivAlbumCover.setVisibility(View.VISIBLE);
			} else {
				holder.rl_album_cover.setVisibility(View.VISIBLE);
				holder.ivAlbumCover.setVisibility(View.GONE);
			}
			// String.valueOf is needed because setText with an int would be treated as a string
			// resource id.
			holder.tvPhotoNum.setText(String.valueOf(albums.get(position).getPhoto_count()));
			holder.tvAlbumName.setText(albums.get(position).getName());
			holder.tvAlbumDesc.setText(albums.get(position).getDesc());
			if (albums.get(position).getIs_password() == 0) {
				holder.tvLockIcon.setVisibility(View.GONE);
			} else {
				holder.tvLockIcon.setVisibility(View.VISIBLE);
			}
		} else {
			holder.ll_have_pic.setVisibility(View.GONE);
			// Before the first setData the placeholder is hidden, since defaultShow is still
			// false.
			if (!defaultShow) {// true 解决进入时的闪动
				holder.ll_no_picture.setVisibility(View.GONE);
			}else {
				holder.ll_no_picture.setVisibility(View.VISIBLE);
				if (isOther == 0) {
					// The listener is set on each bind of the placeholder. Request code 1 returns
					// the creation result to the activity.
					holder.tv_desc3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 判断是否已绑定
    						if (MyApp.getInstance().verificateBand(act)) {
    							// 跳转至创建相册界面
    							Intent intent = new Intent(act, UserAlbumCreateUpdateActivity.class);
    							intent.putExtra("action", "createAlbum");
    							act.startActivityForResult(intent, 1);
    						}
						}
					});
				}else {
					// Replaces the first line's text for another user's empty album list and hides
					// the other two lines.
					holder.tv_desc1.setText("TA还没上传过照片");
					holder.tv_desc2.setVisibility(View.GONE);
					holder.tv_desc3.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}
}
