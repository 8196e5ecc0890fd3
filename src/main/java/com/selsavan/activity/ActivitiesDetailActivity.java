/*
 * Shows one activity's detail page: a list header with the activity's cover, organizer, time, cost
 * and joined members, above a list that switches between a posts tab (selectedSwitch 0) and a
 * vote-options tab (selectedSwitch 1), each with its own adapter, data list and paging state.
 * onCreate reads the activity id and membership flag from the Intent, wires the buttons and starts
 * a refresh. The refresh listener calls loadFirstDatas, whose single detail request fills
 * activitiesModel and both lists, then calls setHeadView to derive every label and visibility from
 * the model's fields. loadMoreDatas pages only the visible tab, and isPostMore/isVotedMore restore
 * pull-to-load when the user switches tabs. Every exit goes through setResult(boolean), which
 * returns result code 1 with an isRemove flag.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.PostAdapter;
import com.selsavan.adapter.VotedItemAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.dialog.MoreActivitiesActionDialog;
import com.selsavan.dialog.PostToSikpDialog;
import com.selsavan.dialog.ViewLoadingDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.Activities;
import com.selsavan.model.Post;
import com.selsavan.model.PostPicModel;
import com.selsavan.model.Vote;
import com.selsavan.msgs.ActivitiesMsgManager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivitiesDetailActivity extends BaseActivity {

    /**
     * Read from the "activities_id" extra, defaulting to 0 when absent, and sent with every
     * request this screen makes.
     */
    private long activitiesId;
    private XListView xListView;
    private VotedItemAdapter voteAdapter;
    private PostAdapter postAdapter;
    private View headView;

    private RelativeLayout rlDy;
    private RelativeLayout rlOption;
    private LinearLayout llSegments;
    private LinearLayout llDySingleSegment;
    private TextView dyTv;
    private TextView optionTv;
    private ImageView DyIndicatorIv;
    private ImageView optionIndicatorIv;

    private LinearLayout llBtnVoted;
    private TextView btnVotedTv;
    private TextView msgCountTv;


    private TextView titleTv;
    private TextView nickNameTv;
    private TextView phoneTv;
    private ImageView bgIv;
    private ImageView headIv;
    private TextView activitiesTimeTv;
    private TextView activitiesAddressTv;
    private TextView activitiesDescTv;
    private TextView joinCountTv;
    private TextView costTv;
    /**
     * Six fixed avatar slots in the header; setHeadView fills at most six joined members even when
     * more are reported.
     */
    private ImageView[] headIvs= new ImageView[6];
    /**
     * Data for the posts tab: replaced on each refresh and appended to by load-more, so it keeps
     * every page fetched since the last refresh.
     */
    private List<Post> posts = new ArrayList<Post>();
    /**
     * Data for the vote tab, kept with the same replace-then-append rule as posts.
     */
    private List<Vote> votes = new ArrayList<Vote>();
    /**
     * Null until the first detail response arrives; each click handler checks it before reading
     * fields.
     */
    private Activities activitiesModel;
    private TextView joinTv;
    private int sort_type=1;
    /**
     * Page size sent with each request and also the "more data" test: a page holding at least 20
     * items enables pull-to-load, a shorter one disables it.
     */
    private int pagecount=20;
    /**
     * Which tab is shown: 0 for posts, 1 for vote options. It picks the attached adapter and the
     * request that load-more sends.
     */
    private int selectedSwitch = 0;
    //当前数据页数
    private int postPage = 0;
    //是否还有更多数据
    private boolean isPostMore = false;
    //当前数据页数
    private int votePage = 0;
    //是否还有更多数据
    private boolean isVotedMore = false;
    private boolean defaultShow = false;
    private RelativeLayout rlAddedVoted;
    private PostToSikpDialog postSkipDlg;
    /**
     * From the "isMember" extra, defaulting to 1. Any other value makes setHeadView hide the post
     * bar, the bottom bar and the vote button.
     */
    private int isMember = 1;
    private MoreActivitiesActionDialog moreDlg;
    private ViewLoadingDialog viewLoadDlg;
    /**
     * Join operation code passed to updateJoinActivities; the join callback reads it back to
     * decide what to update.
     */
    private int op;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activities_detail_activity);

        /**
         * 获得传递的参数，即活动id
         */
        activitiesId = getIntent().getLongExtra("activities_id", 0);
        isMember = getIntent().getIntExtra("isMember", 1);
        postSkipDlg = new PostToSikpDialog(this);
        // Result is an Integer action code: 1 finishes the screen with isRemove true, and 2 sets
        // the cached join state to 0 (the state setHeadView labels as pending review) without
        // redrawing the header.
        moreDlg = new MoreActivitiesActionDialog(this, new SelsaVanMsgListener() {
            @Override
            public void retuenResult(Object result, boolean isError) {
                if (!isError) {
                    int action = (Integer) result;
                    if (action == 1) {
                        setResult(true);
                    } else if (action == 2) {
                        if (activitiesModel != null) {
                            activitiesModel.setIs_join(0);
                        }
                    }
                }
            }
        });

        //返回按钮
        findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with isRemove false, the same as the system back key.
                setResult(false);
            }
        });

        //发帖
        findViewById(R.id.rl_post_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting rules by is_post: the organizer may always post; 1 allows only joined
                // users (is_join 1); 2 allows only the organizer; any other value allows everyone.
                // For example, is_post 1 with is_join 2 only passes a message to T.ShortToast.
                if (activitiesModel == null) return;
                if (activitiesModel.getUser_id() == MyApp.getInstance().getUserId_2()) {
                    postSkipDlg.show(activitiesModel.getActivity_id(), 1);
                } else if (activitiesModel.getIs_post() == 1) {
                    if (activitiesModel.getIs_join() == 1){
                        postSkipDlg.show(activitiesModel.getActivity_id(), 1);
                    } else {
                        T.ShortToast("只有参加者可以发帖");
                    }
                } else if (activitiesModel.getIs_post() == 2) {
                    T.ShortToast("只有活动发布人可以发帖");
                } else {
                    postSkipDlg.show(activitiesModel.getActivity_id(), 1);
                }
            }
        });

        //报名
        findViewById(R.id.rl_bottom_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: community membership, then model loaded, then end
                // time. Model times are in seconds, which is why the current millis are divided by
                // 1000.
                if (!MyApp.getInstance().verificateCommunityMembers(ActivitiesDetailActivity.this)) {
                    return;
                }
                if (activitiesModel == null) return;
                long now=System.currentTimeMillis()/1000;
                if(now>activitiesModel.getEnd_time()){
                    return;
                }
                // The organizer or a joined user opens the group chat for chat_room_id as chatType
                // 2; nothing happens when the model has no chat room id.
                if(activitiesModel.getUser_id()==MyApp.getInstance().getUserId_2()
                        ||activitiesModel.getIs_join()==1){
                    if (activitiesModel.getChat_room_id() != null) {
                        Intent intent = new Intent();
                        intent.setClass(ActivitiesDetailActivity.this, ChatActivity.class);
                        String groupId = activitiesModel.getChat_room_id();
                        intent.putExtra("chatType", 2);
                        intent.putExtra("groupId", groupId);
                        startActivity(intent);
                    }

    			}else{
    				// voted_type 2 always routes a non-joined user to the registration screen
    				// (request code 1); otherwise only is_join 2 sends a direct join request.
    				if(activitiesModel.getVoted_type()==2){
    					Intent intent = new Intent();
		                intent.setClass(ActivitiesDetailActivity.this, RegistrationActivity.class);
		                intent.putExtra("activity_id", activitiesModel.getActivity_id());
		                startActivityForResult(intent, 1);
    				}else if(activitiesModel.getIs_join()==2){
    					// The join deadline is join_end_time, or start_time when join_end_time is
    					// 0. For example, join_end_time 0, start_time 5000 and now 5001 makes the
    					// tap do nothing.
    					long joinEndTime = activitiesModel.getJoin_end_time();
    					if (joinEndTime == 0) {
    						joinEndTime = activitiesModel.getStart_time();
    					}
    					if (now > joinEndTime) {
    						return;
    					}
    					// On success with op 0 the label and cached is_join move to pending (0)
    					// right away, then getActivitiesDetail refetches the header. On error the
    					// result is the message string.
    					op=0;
				        ActivitiesMsgManager.updateJoinActivities(activitiesModel.getActivity_id(), op,
				        		new SelsaVanMsgListener() {
				            @Override
				            public void retuenResult(Object result, boolean isError) {
				                if (!isError) {
				                    if (op == 0) {
				                        T.ShortToast("报名成功");
				                        joinTv.setText("报名审核中");
				                        activitiesModel.setIs_join(0);
				                    } 
				                    getActivitiesDetail();
				                } else {
				                    String msg = (String) result;
				                    T.ShortToast(msg);
				                }
				            }
				        });
    				}
    			}	
            }
        });

        //更多
        findViewById(R.id.btn_more_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more dialog needs the loaded model, so taps before the first response are
                // ignored.
                if (activitiesModel != null) {
                    moreDlg.show(activitiesModel);
                }
            }
        });
        // The loading overlay is placed inside fl_root and is dismissed in the loadFirstDatas
        // callback whether that request succeeds or fails.
        FrameLayout flRoot = (FrameLayout) findViewById(R.id.fl_root);
        viewLoadDlg = new ViewLoadingDialog(this, flRoot);
        viewLoadDlg.show();
        xListView = (XListView) findViewById(R.id.xlv_activities);
        // The header must be inflated before initView, because initView binds its child views
        // through headView.
        headView = LayoutInflater.from(this).inflate(R.layout.head_activities_layout, null);
        xListView.addHeaderView(headView);
        initView();
        // The posts tab starts selected with load-more off; load-more is turned on only when the
        // first response returns a full page.
        setIndicatorActivited(0);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.autoRefresh();
    }

    /**
     * Binds the header and bottom views, creates both adapters with the posts adapter attached
     * first, and installs the list, tab and vote handlers.
     */
    private void initView() {
        joinTv = (TextView) findViewById(R.id.btn_join_tv);
        bgIv = (ImageView) headView.findViewById(R.id.bg_iv);
        titleTv = (TextView) headView.findViewById(R.id.title_tv);
        headIv = (ImageView) headView.findViewById(R.id.head_iv);
        nickNameTv = (TextView) headView.findViewById(R.id.nick_name_tv);
        phoneTv = (TextView) headView.findViewById(R.id.phone_tv);
        activitiesTimeTv = (TextView) headView.findViewById(R.id.activities_time_id);
        activitiesDescTv = (TextView) headView.findViewById(R.id.activities_desc_id);
        activitiesAddressTv = (TextView) headView.findViewById(R.id.activities_address_id);
        joinCountTv = (TextView) headView.findViewById(R.id.join_count_id);
        costTv = (TextView) headView.findViewById(R.id.activities_cost_id);
        headIvs[0]=(ImageView)headView.findViewById(R.id.head_iv1);
        headIvs[1]=(ImageView)headView.findViewById(R.id.head_iv2);
        headIvs[2]=(ImageView)headView.findViewById(R.id.head_iv3);
        headIvs[3]=(ImageView)headView.findViewById(R.id.head_iv4);
        headIvs[4]=(ImageView)headView.findViewById(R.id.head_iv5);
        headIvs[5]=(ImageView)headView.findViewById(R.id.head_iv6);
        llSegments = (LinearLayout) headView.findViewById(R.id.ll_segment_id);
        rlDy = (RelativeLayout) headView.findViewById(R.id.rl_dy_id);
        DyIndicatorIv = (ImageView) headView.findViewById(R.id.dy_iv_indicator);
        rlOption = (RelativeLayout)headView.findViewById(R.id.rl_option_id);
        optionIndicatorIv = (ImageView) headView.findViewById(R.id.option_iv_indicator);
        llDySingleSegment = (LinearLayout) headView.findViewById(R.id.ll_dy_title_id);
        llBtnVoted = (LinearLayout) headView.findViewById(R.id.ll_voted_id);
        rlAddedVoted = (RelativeLayout) headView.findViewById(R.id.rl_added_voted_id);
        btnVotedTv = (TextView) headView.findViewById(R.id.btn_vote_id);
        msgCountTv = (TextView) headView.findViewById(R.id.activity_msg_id);
        dyTv = (TextView) headView.findViewById(R.id.dy_tv_id);
        optionTv = (TextView) headView.findViewById(R.id.option_tv_id);


        postAdapter = new PostAdapter(this, 1, activitiesId);
        voteAdapter = new VotedItemAdapter(this);

        xListView.setAdapter(postAdapter);
        // Pull-down runs loadFirstDatas and pull-up runs loadMoreDatas, so each tab's paging state
        // lives in the fields that those two methods update.
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadFirstDatas();
            }

            @Override
            public void onLoadMore() {
                loadMoreDatas();
            }
        });

        // Switching back to posts does nothing when posts are already shown. Otherwise it
        // reattaches postAdapter, restores pull-to-load from isPostMore, hides the vote button and
        // rebinds the cached posts without a request.
        rlDy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedSwitch == 0) {
                    return;
                }

                setIndicatorActivited(0);
                selectedSwitch = 0;
                xListView.setAdapter(postAdapter);

                if (isPostMore) {
                    xListView.setPullLoadEnable(true);
                } else {
                    xListView.setPullLoadEnable(false);
                }

                //隐藏“投票”按钮
                llBtnVoted.setVisibility(View.GONE);

                postAdapter.setDatas(posts);
            }
        });

        // A vote is ignored before the model loads, after the end time, or when the user has
        // already voted (is_vote 1). A selected id of 0 means no option was chosen.
        findViewById(R.id.rl_set_voted_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if (activitiesModel == null) {
                    return;
                }
                long now=System.currentTimeMillis()/1000;
                if(now>activitiesModel.getEnd_time())return;
            	if (activitiesModel.getIs_vote() == 1) {
                    return;
                }

                if (voteAdapter.getSelectedId() == 0) {
                    T.ShortToast("请选择投票选项");
                    return;
                }

                if (!MyApp.getInstance().verificateCommunityMembers(ActivitiesDetailActivity.this)) {
                    return;
                }

                // On success the screen updates locally instead of refetching. For example, a
                // vote_count of 7 becomes 8, the adapter is told the user has voted, and the
                // chosen option's own count is incremented.
                ActivitiesMsgManager.votedActivities(activitiesId, voteAdapter.getSelectedId(), new SelsaVanMsgListener() {
                    @Override
                    public void retuenResult(Object result, boolean isError) {
                        if (!isError) {
                            activitiesModel.setIs_vote(1);
                            activitiesModel.setVote_count(activitiesModel.getVote_count()+1);
                            voteAdapter.setVoted(activitiesModel.getVote_count(), true);
                            // setVoteItemCount returns null when the model or its vote list is
                            // missing; the adapter is then only notified rather than given new
                            // data.
                            List<Vote> votes = setVoteItemCount(voteAdapter.getSelectedId());
                            if (selectedSwitch == 1) {
                                btnVotedTv.setText("已投票");
                                if (votes != null) {
                                    voteAdapter.setDatas(votes);
                                } else {
                                    voteAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            String msg = (String) result;
                            T.ShortToast(msg);
                        }
                    }
                });
            }
        });

        // Opens the add-option screen for this activity; setHeadView decides whether this row is
        // visible at all.
        rlAddedVoted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activitiesModel != null) {
                    Intent intent = new Intent();
                    intent.setClass(ActivitiesDetailActivity.this, PublishVoteItemActivity.class);
                    intent.putExtra("activityid", activitiesModel.getActivity_id());
                    startActivity(intent);
                }
            }
        });
        
        // Switching to the vote tab needs the loaded model. The vote button appears only for
        // members, only when voting is enabled (is_voted 1), and only when at least one option
        // exists.
        rlOption.setOnClickListener(new View.OnClickListener() { //切换到投票选项
			@Override
			public void onClick(View v) {
				if(activitiesModel == null||selectedSwitch==1){
					return;
				}
				setIndicatorActivited(1);
				selectedSwitch =1;
				xListView.setAdapter(voteAdapter);

				if(isVotedMore) {
					xListView.setPullLoadEnable(true);
				} else {
					xListView.setPullLoadEnable(false);
				}
				if(isMember==1){
					if(activitiesModel.getIs_voted()==1){
						if(votes.size()!=0){
			                llBtnVoted.setVisibility(View.VISIBLE);
						}else{
							llBtnVoted.setVisibility(View.GONE);
						}	
					} else {
						llBtnVoted.setVisibility(View.GONE);
					}
				}else{
					llBtnVoted.setVisibility(View.GONE);
				}	
				voteAdapter.setDatas(votes);
			}
		});
		
        // Opens the participant list with the organizer id under request code 1, after the same
        // membership check the join button uses.
        headView.findViewById(R.id.ll_join_member).setOnClickListener(new View.OnClickListener() { //参加名单
			@Override
			public void onClick(View v) {
				if (!MyApp.getInstance().verificateCommunityMembers(ActivitiesDetailActivity.this)) {
					return;
				}
				if (activitiesModel == null) return;
				Intent intent = new Intent();
                intent.setClass(ActivitiesDetailActivity.this, PartakeActivity.class);
                intent.putExtra("activities_id", activitiesModel.getActivity_id());
                intent.putExtra("ower_id", activitiesModel.getUser_id());
                startActivityForResult(intent, 1);
			}
		});
    }

    /**
     * Increments the count of the first option whose id matches selectedId and stops there. With
     * no match the list is returned unchanged. The list comes from activitiesModel rather than the
     * votes field.
     */
    private List<Vote> setVoteItemCount(long selectedId) {
        if (activitiesModel == null) {
            return null;
        }

        List<Vote> votes = activitiesModel.getVotes();
        if (votes == null) {
            return null;
        }

        for (int i = 0; i < votes.size(); i++) {
            Vote vote = votes.get(i);
            if (vote.getId() == selectedId) {
                int oldCount = vote.getVote_count();
                vote.setVote_count(oldCount+1);
                break;
            }
        }
        return votes;
    }

    //设置活动主体布局
    private void setHeadView() {
        // Rebuilds every header label and bar visibility from activitiesModel; it runs after each
        // detail response, so every branch must set its view explicitly or keep the previous
        // state.
        if (activitiesModel == null) return;

        String bgUrl;
        // The cover is shown only when present, passed through OssFileUrlParser with 600, 600
        // before display.
        if(activitiesModel.getCover()!=null) {
            bgUrl = activitiesModel.getCover();
            bgUrl = OssFileUrlParser.parseOssFileUrl(bgUrl, 600, 600);
            MyApp.getCCBmp().display(bgIv, bgUrl);
        }
        // The click reads getCover at tap time, so it uses whichever model is current, and opens
        // PhotoDetailActivity on a single picture at index 0 with photoType 2.
        bgIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activitiesModel.getCover() != null) {
            		Intent intent = new Intent();
            		Bundle bundle = new Bundle();
            		List<String> posterUrls = new ArrayList<String>();
            		posterUrls.add(activitiesModel.getCover());
                    List<PostPicModel> modelUrls = PostPicModel.getPicModels(posterUrls, 600, 600);
                    bundle.putInt("pagenum",0);
                    bundle.putInt("photoType",2);
                    bundle.putSerializable("pics", (Serializable) modelUrls);
            		intent.putExtras(bundle);
                     intent.setClass(ActivitiesDetailActivity.this, PhotoDetailActivity.class);
                     startActivity(intent);
            	}

            }
        });

        SimpleDateFormat dateformat = new SimpleDateFormat("MM月dd日  HH:mm");
        // Model times are in seconds; multiplying by 1000L converts them to the milliseconds Date
        // expects, using long arithmetic.
        Date beginTime = new Date(activitiesModel.getStart_time() * 1000L);
        Date endTime = new Date(activitiesModel.getEnd_time() * 1000L);
        String beginTimeStr = dateformat.format(beginTime);
        String endTimeStr = dateformat.format(endTime);
        String abbTimeStr = new StringBuilder(beginTimeStr).append(" - ").append(endTimeStr).toString();
        activitiesTimeTv.setText(abbTimeStr);

        // The post button follows the same is_post rules as its click handler, and values other
        // than 1, 2 or 3 leave it as it was. The isMember block at the end of this method sets the
        // final visibility anyway.
        if (activitiesModel.getIs_post() == 1) {
            if (activitiesModel.getIs_join() == 1){
                findViewById(R.id.rl_post_id).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.rl_post_id).setVisibility(View.GONE);
            }
        } else if (activitiesModel.getIs_post() == 2) {
            if (activitiesModel.getUser_id() == MyApp.getInstance().getUserId_2()) {
                findViewById(R.id.rl_post_id).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.rl_post_id).setVisibility(View.GONE);
            }
        }   else if (activitiesModel.getIs_post() == 3) {
            findViewById(R.id.rl_post_id).setVisibility(View.VISIBLE);
        }

        // A cost of 0 shows the free label; otherwise the amount gets a per-person suffix, so 30
        // becomes "30元/人".
        if (activitiesModel.getCost() == 0) {
            costTv.setText("免费");
        } else {
            costTv.setText(new StringBuilder(String.valueOf(activitiesModel.getCost())).append("元/人").toString());
        }

        String imgUrl;
        if (activitiesModel.getUser_headicon() != null) {
            imgUrl = activitiesModel.getUser_headicon();
            imgUrl = OssFileUrlParser.parseOssFileUrl(imgUrl, 100, 100);
            MyApp.getCCBmp().display(headIv, imgUrl);
        }

        if (activitiesModel.getUser_name() != null) {
            nickNameTv.setText(activitiesModel.getUser_name());
        }

        // The phone number is shown only to joined users (is_join 1) and others see a placeholder;
        // a null phone leaves the previous text.
        if (activitiesModel.getPhone() != null) {
            if (activitiesModel.getIs_join() == 1) {
                phoneTv.setText(activitiesModel.getPhone());
            } else {
                phoneTv.setText("报名后可查看");
            }
        }

        if (activitiesModel.getAddress() != null) {
            activitiesAddressTv.setText(activitiesModel.getAddress());
        }
        if (activitiesModel.getDesc() != null) {
            activitiesDescTv.setText(activitiesModel.getDesc());
        }
        joinCountTv.setText(String.valueOf(activitiesModel.getMember_count()));

        // The two-tab segment is shown only when voting is enabled; nothing here hides it again.
        if (activitiesModel.getIs_voted() == 1) {//是否设置投票，如果设置显示两个分类
            llSegments.setVisibility(View.VISIBLE);
            llDySingleSegment.setVisibility(View.GONE);
        }
        // Each entry is a JSON string holding user_headicon. Slots 0 to min(count, 6) minus 1 are
        // shown and loaded, and slots beyond the count are left untouched.
        List<String> heads=activitiesModel.getJoinsHeadIcons();
        if(heads!=null&&heads.size()>0){
        	int headCount = heads.size();
        	for(int i=0;i<headIvs.length;i++){
        		if(i<headCount) {
					headIvs[i].setVisibility(View.VISIBLE);
					JSONObject jsonObj = JSONObject.parseObject(heads.get(i));
					String imgUrl2= jsonObj.getString("user_headicon");
					imgUrl2 = OssFileUrlParser.parseOssFileUrl(imgUrl2, 80, 80);
					MyApp.getCCBmp().display(headIvs[i],imgUrl2);
        		}   		
        	}
        }

        if (activitiesModel.getIs_vote() == 1) {
            btnVotedTv.setText("已投票");
        } else {
            btnVotedTv.setText("投票");
        }

        // Uses the non-short-circuit &, so both conditions are always evaluated; the bottom bar is
        // hidden when voted_type is 2 and the user has joined.
        boolean hasNotJoinToVote = (activitiesModel.getVoted_type() == 2
                & activitiesModel.getIs_join() == 1);
        if (hasNotJoinToVote) {
            findViewById(R.id.rl_bottom_id).setVisibility(View.GONE);
        }

        /**
         * 如果是成员
         * 如果已设置“投票”状态
         * 如果有投票项
         * 处在“投票”选项卡，显示“投票”按钮
         */
        if (isMember == 1) {
        	// The vote button is visible only for a member, with voting enabled, with at least one
        	// option, and while the vote tab is showing; every other combination hides it.
        	if(activitiesModel.getIs_voted()==1){
        		if(votes.size()!=0){
                	if(selectedSwitch==1){
                        llBtnVoted.setVisibility(View.VISIBLE);
                    }else{
                        llBtnVoted.setVisibility(View.GONE);
                    }
                }else{
                    llBtnVoted.setVisibility(View.GONE);
                }
        	}else{
        		llBtnVoted.setVisibility(View.GONE);
        	}
        } else {
            llBtnVoted.setVisibility(View.GONE);
        }
        // After the end time the label reads ended. Otherwise the label depends on role: the
        // organizer or a joined user sees the chat room, is_join 2 sees join or deadline passed,
        // and is_join 0 sees pending. For example, is_join 2, join_end_time 0, start_time 1000 and
        // now 1200 gives the deadline-passed label.
        long now=System.currentTimeMillis()/1000;
        if(now>activitiesModel.getEnd_time()){
        	findViewById(R.id.rl_bottom_id).setVisibility(View.GONE);
        	joinTv.setText("活动已结束");
        }else{
            long joinEndTime = activitiesModel.getJoin_end_time();
            if (joinEndTime == 0) {
                joinEndTime = activitiesModel.getStart_time();
            }
        	if(activitiesModel.getUser_id()==MyApp.getInstance().getUserId_2()){
        		joinTv.setText("聊天室");
        	}else if(activitiesModel.getIs_join()==1){
        		joinTv.setText("聊天室");
        	}else if(activitiesModel.getIs_join()==2){
        		if(now>joinEndTime){
        			joinTv.setText("报名已截止");
        		}else{
        			joinTv.setText("报名");
        		}
        	}else if(activitiesModel.getIs_join()==0){
        		joinTv.setText("报名审核中");
        	}
        }
        // The adapter gets the total vote count and whether this user already voted; it is redrawn
        // here only while the vote tab is showing.
        boolean isRemove = activitiesModel.getIs_vote()==1? true:false;
        voteAdapter.setVoted(activitiesModel.getVote_count(),isRemove);
        if(selectedSwitch==1){
            voteAdapter.notifyDataSetChanged();
        }

        // Only the organizer of an activity with voting enabled and voted_type 1 sees the
        // add-option row.
        if (activitiesModel.getIs_voted() == 1
                && activitiesModel.getVoted_type() == 1
                && activitiesModel.getUser_id() == MyApp.getInstance().getUserId_2()) {
            rlAddedVoted.setVisibility(View.VISIBLE);
        } else {
            rlAddedVoted.setVisibility(View.GONE);
        }

        // setStatues receives false for voted_type 1 and true for any other type.
        if (activitiesModel.getVoted_type() == 1) {
            voteAdapter.setStatues(false);
        } else {
            voteAdapter.setStatues(true);
        }

        // The badge counting entries that need confirmation is shown only to the organizer, only
        // when positive, and capped at 99, so 150 shows "99".
        if (activitiesModel.getUser_id() == MyApp.getInstance().getUserId_2()) {
            long needConfirmCount = activitiesModel.getNeedConfirmCount();
            if (needConfirmCount <= 0) {
                msgCountTv.setVisibility(View.GONE);
            } else {
                msgCountTv.setVisibility(View.VISIBLE);
                if (needConfirmCount > 99) needConfirmCount = 99;
                msgCountTv.setText(String.valueOf(needConfirmCount));
            }
        } else {
            msgCountTv.setVisibility(View.GONE);
        }

        // This block runs last, so it decides the final visibility of both the post bar and the
        // bottom bar, overriding what the earlier branches set.
        if (isMember == 1) {
            findViewById(R.id.rl_post_id).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_bottom_id).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_post_id).setVisibility(View.GONE);
            findViewById(R.id.rl_bottom_id).setVisibility(View.GONE);
        }
    }

    /**
     * 设置segments的选中状态和相关文字颜色
     * @param index
     */
    private void setIndicatorActivited(int index) {
        // Index 0 highlights the posts tab and 1 the vote tab; any other index changes nothing.
        if (index == 0) {
            DyIndicatorIv.setBackgroundColor(getResources().getColor(R.color.activied_indicator));
            optionIndicatorIv.setBackgroundColor(getResources().getColor(R.color.normal_indicator));
            dyTv.setTextColor(getResources().getColor(R.color.font_color4));
            optionTv.setTextColor(getResources().getColor(R.color.font_color1));
        } else if (index == 1) {
            DyIndicatorIv.setBackgroundColor(getResources().getColor(R.color.normal_indicator));
            optionIndicatorIv.setBackgroundColor(getResources().getColor(R.color.activied_indicator));
            dyTv.setTextColor(getResources().getColor(R.color.font_color1));
            optionTv.setTextColor(getResources().getColor(R.color.font_color4));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getActivitiesDetail() {

        // Refetches page 0 after a join request but updates only the model and the header; the
        // lists and paging counters are left alone, and a null result is ignored.
        ActivitiesMsgManager.getActivitiesDetail(activitiesId, sort_type, 0, pagecount, new SelsaVanMsgListener() {
            @Override
            public void retuenResult(Object result, boolean isError) {
                Activities model = (Activities) result;
                if (model != null) {
                    activitiesModel = model;
                    setHeadView();
                }
            }
        });
    }

    //第一次下载或刷新
    private void loadFirstDatas() {
        // Both tabs' first pages come from this one detail call, so both tabs' counters are reset
        // here.
        int page = 0;
        //重置页数
        postPage = 0;
        votePage = 0;
        // Always asks for page 0; the counters were reset above so that a later load-more
        // continues from the first page.
        ActivitiesMsgManager.getActivitiesDetail(activitiesId, sort_type, page, pagecount, new SelsaVanMsgListener() {
            @Override
            public void retuenResult(Object result, boolean isError) {
                // Runs before the error check, so the overlay and refresh spinner stop even when
                // the request fails.
                viewLoadDlg.dismiss();
                xListView.stopRefresh();
                if (!isError) {
                    Activities model = (Activities) result;
                    activitiesModel = model;
                    setHeadView();

                    // Posts are replaced only when the response has a list. A full page, for
                    // example 20 items, sets isPostMore and moves postPage to 1; 12 items clears
                    // it.
                    List<Post> lPosts = model.getPosts();
                    if (lPosts != null) {
                        posts = lPosts;
                        if (posts.size() >= pagecount) {
                            xListView.setPullLoadEnable(true);
                            isPostMore = true;
                            postPage++;
                        } else {
                            xListView.setPullLoadEnable(false);
                            isPostMore = false;
                        }
                    }
                    // The vote options follow the same full-page rule. The submit row is shown
                    // when voted_type is 1 and options exist, and it is not hidden again here.
                    List<Vote> kVotes=model.getVotes();
                    if(kVotes!=null){
                    	votes=kVotes;
                    	if (activitiesModel.getVoted_type() == 1 && votes.size()!=0) {
                            findViewById(R.id.rl_set_voted_id).setVisibility(View.VISIBLE);
                        }
                    	if (votes.size() >= pagecount) {
                            xListView.setPullLoadEnable(true);
                            isVotedMore = true;
                            votePage++;
                        } else {
                            xListView.setPullLoadEnable(false);
                            isVotedMore = false;
                        }
                    }
                    // Both blocks above set pull-to-load, so it is set once more here from the
                    // visible tab's list. A null list leaves the earlier setting in place.
                    if (selectedSwitch == 0) {
                        postAdapter.setDatas(posts);
                        if (lPosts != null) {
                            if (lPosts.size() >= pagecount) {
                                xListView.setPullLoadEnable(true);
                            } else {
                                xListView.setPullLoadEnable(false);
                            }
                        }
                    } else if (selectedSwitch == 1) {
                    	  if(kVotes!=null){
                    		  if (votes.size() >= pagecount) {
                                  xListView.setPullLoadEnable(true);
                              } else {
                                  xListView.setPullLoadEnable(false);
                              }
                    	  }
                    	 voteAdapter.setDatas(votes);
                    }
                }
            }
        });

    }

    //加载更多
    private void loadMoreDatas() {
        // Requests the next page only for the tab visible when the pull happens, using that tab's
        // page counter.
        if(selectedSwitch==0){
            ActivitiesMsgManager.getActivitiesPost(activitiesId, sort_type, postPage, pagecount, new SelsaVanMsgListener() {
                @Override
                public void retuenResult(Object result, boolean isError) {
                    xListView.stopLoadMore();
                    if (!isError) {
                        List<Post> lPosts = (List<Post>) result;
                        if (lPosts != null) {
                            posts.addAll(lPosts);
                            // isPostMore and postPage are always updated, but pull-to-load and the
                            // adapter are touched only if the posts tab is still showing, since
                            // the user may have switched tabs while the request ran.
                            if (lPosts.size() >= pagecount) {
                                isPostMore = true;
                                postPage++;
                                if (selectedSwitch == 0) {
                                    xListView.setPullLoadEnable(true);
                                }
                            } else {
                                isPostMore = false;
                                if (selectedSwitch == 0) {
                                    xListView.setPullLoadEnable(false);
                                }
                            }

                            if (selectedSwitch == 0) {
                                postAdapter.setDatas(posts);
                            }
                        }
                    }
                }

            });
        }else if(selectedSwitch==1){
        	// Same paging as posts, using votePage and isVotedMore for the vote tab.
        	ActivitiesMsgManager.getActivitiesVoted(activitiesId, sort_type, votePage, pagecount,
        			new SelsaVanMsgListener() {
        		@Override
        		public void retuenResult(Object result, boolean isError) {
        			xListView.stopLoadMore();
        			if (!isError) {
        				List<Vote> kVotes = (List<Vote>) result;
        				if (kVotes != null) {
        					votes.addAll(kVotes);
        					if (kVotes.size() >= pagecount) {
        						isVotedMore = true;
        						votePage++;
        						if (selectedSwitch == 1) {
        							xListView.setPullLoadEnable(true);
        						}
        					} else {
        						isVotedMore = false;
        						if (selectedSwitch == 1) {
        							xListView.setPullLoadEnable(false);
        						}
        					}
        				}
                     
        				if(selectedSwitch == 1){
                        	  voteAdapter.setDatas(votes);
                          }
        			}
        		}
        	});
        }	
    }

    @Override
    public void onBackPressed() {
        // Does not call the superclass; it finishes through setResult(false) so the caller always
        // receives the result bundle.
        setResult(false);
    }
    
    /**
     * Overloads Activity.setResult: it tags the result with this class's name and the isRemove
     * flag, returns result code 1 and finishes.
     */
    private void setResult(boolean isRemove) {
        Intent intent = new Intent();
    	Bundle bundle = new Bundle();
        bundle.putString("activityClass", "ActivitiesDetailActivity");
        bundle.putBoolean("isRemove", isRemove);
        intent.putExtras(bundle);
        setResult(1,intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 with data is handled, and a full reload runs only when the returning
        // screen reports one of the four publish screen names.
        if (resultCode == 1) {
        	if(data==null){
        		return;
        	}
        	Bundle bundle = data.getExtras();
            String activityClass = bundle.getString("activityClass");
            if (activityClass.equals("PublishPostActivity")
                    || activityClass.equals("PublishVedioActivity")
                    || activityClass.equals("PublishActivitiesActivity")
                    || activityClass.equals("PublishArticleActivity")) {
                loadFirstDatas();
            }
        }
    }
}
