/*
 * Flattens month groups of community news into one list for a ListView and records which rows
 * start a group, so that only those rows show a year and month header. getView fills each row from
 * the news item and falls back to the embedded post's title and image where the item has none. It
 * sends clicks, by post type, to the article screen or the share-comments screen through
 * startActivityForResult with request code 1. The community name put into that intent is whatever
 * setCommunityName last stored.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.ArticleDetailActivity;
import com.selsavan.activity.SharePostCommentsActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.CommunityNewsModel;
import com.selsavan.model.EmPhotoPost;
import com.selsavan.model.EmSharePost;
import com.selsavan.model.EmVedioPost;
import com.selsavan.util.OssFileUrlParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区要闻列表：按年月分组，每组第一条上方显示"年月"。
 * 点击文章进入文章详情，分享/链接类要闻进入要闻评论页；图片、视频要闻没有详情页。
 * 分享和图片要闻发布时标题为空，标题取自内容
 */
public class CommunityNewsListAdapter extends BaseAdapter {
	private Activity activity;
	private String communityName;
	private List<CommunityNewsModel> newsList = new ArrayList<CommunityNewsModel>();
	/**
	 * Runs parallel to newsList: entry i is true when newsList[i] was the first item of its group,
	 * and setData always adds to both lists together so their lengths match.
	 */
	private List<Boolean> firstInGroup = new ArrayList<Boolean>();

	public CommunityNewsListAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	/**
	 * Example: groups [[a,b],[c]] give newsList [a,b,c] and firstInGroup [true,false,true]. A null
	 * argument leaves both lists empty, and an empty group adds nothing.
	 */
	public void setData(List<List<CommunityNewsModel>> groups) {
		newsList.clear();
		firstInGroup.clear();
		if (groups != null) {
			for (List<CommunityNewsModel> group : groups) {
				for (int i = 0; i < group.size(); i++) {
					newsList.add(group.get(i));
					firstInGroup.add(i == 0);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_community_news, null);
			holder = new ViewHolder();
			holder.dateTv = (TextView) convertView.findViewById(R.id.tv_date);
			holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.coverIv = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			holder.countTv = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CommunityNewsModel news = newsList.get(position);
		// Rows are recycled, so the header must be shown or hidden explicitly on every bind, not
		// only when it is needed.
		if (firstInGroup.get(position)) {
			holder.dateTv.setVisibility(View.VISIBLE);
			holder.dateTv.setText(news.getYear() + "年" + news.getMonth() + "月");
		} else {
			holder.dateTv.setVisibility(View.GONE);
		}

		Object content = news.getContent();
		String title = news.getTitle();
		String cover = news.getCover();
		// A blank title is replaced from the post: a share post gives its own title and image, a
		// photo post gives its text and first photo, and a video post gives only an image. The
		// cover fallback runs only when the cover is null, not when it is an empty string.
		if (content instanceof EmSharePost) {
			if (title == null || title.trim().equals("")) {
				title = ((EmSharePost) content).getTitle();
			}
			if (cover == null) {
				cover = ((EmSharePost) content).getImg();
			}
		} else if (content instanceof EmPhotoPost) {
			EmPhotoPost photoPost = (EmPhotoPost) content;
			if (title == null || title.trim().equals("")) {
				title = photoPost.getData();
			}
			if (cover == null && photoPost.getPhotoes() != null && photoPost.getPhotoes().size() > 0) {
				cover = photoPost.getPhotoes().get(0);
			}
		} else if (content instanceof EmVedioPost && cover == null) {
			cover = ((EmVedioPost) content).getImg();
		}
		holder.titleTv.setText(title);
		// A null or blank cover hides the image view. Otherwise the image is requested at 200x200
		// through OssFileUrlParser.
		if (cover != null && !cover.trim().equals("")) {
			holder.coverIv.setVisibility(View.VISIBLE);
			MyApp.getCCBmp().display(holder.coverIv, OssFileUrlParser.parseOssFileUrl(cover, 200, 200));
		} else {
			holder.coverIv.setVisibility(View.GONE);
		}
		holder.countTv.setText(news.getView_count() + "阅读  " + news.getComment_count() + "评论  "
				+ news.getPraise_count() + "赞");

		// The listener is set again on each bind so a recycled row opens its current news. Post
		// type 2 opens the article, types 1, 4 and 5 open the comments page, and any other type
		// does nothing.
		holder.llItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				int type = news.getPost_type();
				if (type == 2) {
					intent.setClass(activity, ArticleDetailActivity.class);
				} else if (type == 1 || type == 4 || type == 5) {
					intent.setClass(activity, SharePostCommentsActivity.class);
				} else {
					return;
				}
				intent.putExtra("type", "news");
				intent.putExtra("communityName", communityName);
				intent.putExtra("community_news_id", news.getCommunity_news_id());
				activity.startActivityForResult(intent, 1);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView dateTv;
		LinearLayout llItem;
		ImageView coverIv;
		TextView titleTv;
		TextView countTv;
	}
}
