/*
 * Shows a menu for starting a new post (photo, video, event or article) for a circle or for news.
 * Which fields the options send depends on the show overload called last.
 * show(long,String,String,long) targets a circle, show(long,int) targets an assign id with a given
 * random flag, and show(String) switches to a type such as "news". Each option first asks MyApp
 * whether the user is a community member. The screen opens only if that check passes, and its
 * result returns to the host activity with request code 1.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.selsavan.R;
import com.selsavan.activity.PublishActivitiesActivity;
import com.selsavan.activity.PublishArticleActivity;
import com.selsavan.activity.PublishPostActivity;
import com.selsavan.activity.RecorderVideoActivity;
import com.selsavan.app.MyApp;

public class PostToSikpDialog extends Dialog{

	private Activity act;

	/**
	 * Each show overload sets only some of these fields. Values it does not touch keep whatever an
	 * earlier call on this instance stored.
	 */
	private long assign_id=0;
	private int post_random ;
	private String circle_headicon;
	private String circle_name;
	private long community_id;

	/**
	 * Only show(String) changes this. While it is "news", the photo and article options send just
	 * the type and leave out the circle extras.
	 */
	private String type = "other";

	public PostToSikpDialog(Context context) {
		super(context, R.style.dialogstyle);
		act =(Activity) context;
		setContentView(R.layout.layout_dialog_post);
		findViewById(R.id.iv_photo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the membership check fails, the dialog stays open and nothing is started.
				if(MyApp.getInstance().verificateCommunityMembers(act)) {
					Intent intent = new Intent(act, PublishPostActivity.class);
					if (type.equals("news")) {
						intent.putExtra("type", "news");
					} else {
						intent.putExtra("assign_id", assign_id);
						intent.putExtra("circlename", circle_name);
						intent.putExtra("circlenpic", circle_headicon);
						intent.putExtra("post_random", post_random);
						intent.putExtra("community_id",community_id);
					}

					act.startActivityForResult(intent, 1);
					dismiss();
				}
			}
		});
		findViewById(R.id.iv_essay).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(MyApp.getInstance().verificateCommunityMembers(act)) {
					Intent intent = new Intent();
					intent.setClass(act, RecorderVideoActivity.class);
					intent.putExtra("isPost", true);
					// The video screen uses its own key names (postrandom, assignid), which differ
					// from the publish screens above.
					intent.putExtra("postrandom", post_random);
					intent.putExtra("assignid", assign_id);
					intent.putExtra("circlename", circle_name);
					intent.putExtra("community_id", community_id);
					act.startActivityForResult(intent, 1);
					dismiss();
				}
			}
		});

		findViewById(R.id.iv_activity).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(MyApp.getInstance().verificateCommunityMembers(act)) {
					Intent intent = new Intent(act, PublishActivitiesActivity.class);
					// The event screen receives the same id as circle_id instead of assign_id.
					intent.putExtra("circle_id", assign_id);
					act.startActivityForResult(intent, 1);
					dismiss();
				}
			}
		});

		findViewById(R.id.iv_article).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(MyApp.getInstance().verificateCommunityMembers(act)) {
					Intent intent = new Intent(act, PublishArticleActivity.class);
					if (type.equals("news")) {
						intent.putExtra("type", "news");
					} else {
						intent.putExtra("assign_id", assign_id);
						intent.putExtra("circlename", circle_name);
						intent.putExtra("post_random", post_random);
						intent.putExtra("community_id", community_id);
					}
					act.startActivityForResult(intent, 1);
					dismiss();
				}
			}
		});
		findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void show(long circle_id,String circle_name,String circle_headicon,long community_id){
		this.assign_id = circle_id;
		this.circle_name = circle_name;
		this.circle_headicon = circle_headicon;
		// A circle target always uses random flag 0, overwriting any value from show(long,int).
		this.post_random = 0;
		this.community_id = community_id;
		super.show();		
	}

	public void show(long assign_id, int post_random){
		this.assign_id = assign_id;
		this.post_random = post_random;
		// Hides the event option for this kind of target.
		findViewById(R.id.ll_activity).setVisibility(View.GONE);
		super.show();
	}

	public void show(String type){
		this.type = type;
		// Hides the ll_bottom section of the layout for a type-based target.
		findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		super.show();
	}
}
