/*
 * Shows the community home screen: a list header with a news carousel or the community cover, a
 * row of circle-category cards and a tab bar, above a list that switches between recommended posts
 * and recommended circles. Loading runs as a chain. postGetIndex fetches the community and its
 * circle types, setHeadCommunityData builds the carousel, and setCircleTypeData builds the
 * category cards and then requests the first page for the tab named by beSelectedIndex. page, row
 * and beSelectedIndex are shared by the first-page fetches and loadMore. isAdd and the no-network
 * adapter's isSet flag record what is attached to the XListView, so the header and footer are not
 * attached twice. onResume restarts the chain when the screen is first shown or when the app-wide
 * community id differs from curCommunityId.
 */
package com.selsavan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.util.DensityUtil;
import com.selsavan.R;
import com.selsavan.activity.ArticleDetailActivity;
import com.selsavan.activity.CommunityCircleListActivity;
import com.selsavan.activity.CommunityMemberActivity;
import com.selsavan.activity.CommunityNearbyActivity;
import com.selsavan.activity.CommunityNewsActivity;
import com.selsavan.activity.MessageNotifyActivity;
import com.selsavan.activity.WebViewActivity;
import com.selsavan.adapter.HotPostStickyAdapter;
import com.selsavan.adapter.NoneNetAdaper;
import com.selsavan.adapter.SelsaVanFragmentPageerAdapter;
import com.selsavan.adapter.RecommdCircleStickyAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.interfaces.ListScrollDistanceCalculator;
import com.selsavan.model.Circle;
import com.selsavan.model.CommunityCircleType;
import com.selsavan.model.CommunityModel;
import com.selsavan.model.EmArtical;
import com.selsavan.model.EmArticalPost;
import com.selsavan.model.EmPhotoPost;
import com.selsavan.model.EmSharePost;
import com.selsavan.model.Post;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.NetUtil;
import com.selsavan.util.OssFileUrlParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Every click handler navigates through getActivity(), so the results of its
 * startActivityForResult calls go to the host activity's onActivityResult, not to this fragment.
 */
public class RcCommunityFragment extends Fragment {

    private XListView xListView;

    /**
     * headView is the list header holding the carousel and, inside ll_item, the sticky tab bar;
     * footer sits under the list only while isAdd is true.
     */
    private View headView,footer;

	private ViewPager viewPager;

	private SelsaVanFragmentPageerAdapter fragmentAapter;

    /**
     * Carousel pages; this same list is handed to the pager adapter in initHeadView, refilled in
     * place by setNews and passed again through setFragments after each rebuild.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

	private TextView tvNews;

    //点的集合
    private  List<ImageView> pointList;
    //上一个图片下标
    private int lastPosition = 0;
    //新闻列表
    private List<Post> sumNews = new ArrayList<Post>();
    //新闻集合
    private List<String> newsDescList = new ArrayList<String>();

	private LinearLayout llPoint;

    private TextView rcNameTv;
    /**
     * Replaced wholesale by each first-page post fetch and appended to by loadMore; its size
     * decides whether the footer stays when the user switches back to the posts tab.
     */
    List<Post>  posts = new ArrayList<Post>(); //帖子
    /**
     * Same role as posts for the circles tab: replaced by postGetRecommendCircles, extended by
     * loadMore, and checked for emptiness on tab switch.
     */
    List<Circle> cirlces = new  ArrayList<Circle>();//圈子
    //无网络时显示的view
    private NoneNetAdaper noneNetAdapter;
	/**
	 * Tab bar plus circle-category row, inflated on its own and added into headView's ll_item
	 * container by initHeadView.
	 */
	private View stickHeadView;
    private LinearLayout llRoot;
    private ImageView noneIv;
	private RelativeLayout rlBottom;
    private LinearLayout llCirclesRoot;
    private RelativeLayout noneRl;
    private View  rootCircleView;
    private TextView tvCommunityName;
    private RelativeLayout rlCHead;

    private HotPostStickyAdapter hotPostAdapter;
    private RecommdCircleStickyAdapter recmdCircleAdapter;

    public TextView hotPostTv; //热门帖子主题
    public TextView recommandCircleTv;//推荐圈子主题
    public LinearLayout llPostIndicator; //热门帖子指示器
    public LinearLayout llCirclesIndicator;//推荐圈子指示器

    /**
     * Cleared by setCircleTypeData just before the cards are rebuilt, so its size tells
     * createCircleClassifyView whether the card being built is the first one in the row.
     */
    private List<ViewHolder> holders = new ArrayList<ViewHolder>();//动态创建的控件集合

    /**
     * 0 for the posts tab, 1 for the circles tab; it selects the adapter, the first-page request
     * and the loadMore endpoint.
     */
    private int beSelectedIndex = 0;
    private List<CommunityCircleType> circleTypes = new ArrayList<CommunityCircleType>();

    /**
     * Next page index to request. It is reset to 0 on refresh or tab switch and only advanced when
     * a full page arrives, e.g. 20 posts for page 0 move it to 1, while 7 posts leave it at 0.
     */
    private int page = 0;
    private int row = 20;

    /**
     * Last community parsed from the index response; actionCommunityNews and the list button do
     * nothing while it is null.
     */
    private CommunityModel community;
    /**
     * Community id recorded when the last index load started; onResume compares it with the
     * app-wide id to decide whether to reload.
     */
    private long curCommunityId = 0;

    /**
     * Whether footer is currently attached; every add checks it is false and every remove checks
     * it is true, so the footer is not added twice or removed when absent.
     */
    private boolean isAdd = false;
    /**
     * True until the first onResume load starts; while true, a pull-to-refresh gesture issues no
     * request.
     */
    private boolean isFirstVirsual = true;
    private FirstLoadingDialog loadDlg;

    /**
     * Carousel image strings for the pages currently built. Null until the first build for the
     * current view.
     */
    private List<String> newsBgs = null;
    /**
     * Set by setHeadCommunityData when the image strings of the new news differ from newsBgs,
     * which triggers a rebuild of pages, captions and dots.
     */
    private boolean isChangeBg = false;
    /**
     * Image strings collected by setBgStr for the news now being applied, in sumNews order;
     * compared with newsBgs and then copied into it.
     */
    private List<String> oriNewsBgs = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page, list header, footer and sticky tab header are inflated separately; the sticky
        // header is later placed inside headView by initHeadView.
        View view = inflater.inflate(R.layout.layout_rc_community_fragment,null);
        xListView = (XListView) view.findViewById(R.id.stick_list_view_id);

        headView = inflater.inflate(R.layout.head_communty_layout,null);
        footer =  inflater.inflate(R.layout.item_listview_footer, null);
        stickHeadView = inflater.inflate(R.layout.head_community_sticky_layout,null);

        rlCHead = (RelativeLayout) view.findViewById(R.id.rl_c_head);
        rcNameTv = (TextView) view.findViewById(R.id.c_tv_community_name);

        RelativeLayout rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
        // Loading dialog bound to the root layout; onResume shows it and whichever callback ends
        // the load chain dismisses it.
        loadDlg = new FirstLoadingDialog(getActivity(),rlRoot);

        view.findViewById(R.id.c_members_iv_id).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CommunityMemberActivity.class);
                getActivity().startActivity(intent);
            }
        });

        //消息通知
        view.findViewById(R.id.c_message_iv_id).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MessageNotifyActivity.class);
                getActivity().startActivityForResult(intent, 1);
            }
        });

        hotPostAdapter = new HotPostStickyAdapter(getActivity());
        recmdCircleAdapter = new RecommdCircleStickyAdapter(getActivity());

        // The header is added before setAdapter because on older Android versions ListView rejects
        // addHeaderView once an adapter is set.
        xListView.addHeaderView(headView);
        xListView.setAdapter(hotPostAdapter);
        xListView.setFocuse(true);

        // The view and its pager adapter are new, so the carousel comparison state is reset;
        // otherwise setHeadCommunityData could find unchanged images and skip building pages for
        // the fresh adapter. noneNetAdapter is also created before initHeadView, whose offline
        // branch calls setNoneNet.
        curCommunityId = MyApp.getInstance().getCommunityId();
        newsBgs = null;
        oriNewsBgs.clear();
        lastPosition = 0;
        //无网络时需要显示的adapter
        noneNetAdapter = new NoneNetAdaper(getActivity(), xListView);

        //头部
        initHeadView();
        tvCommunityName = (TextView) view.findViewById(R.id.tv_community_name);

        //切换社区
        view.findViewById(R.id.cur_selected_community).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CommunityNearbyActivity.class);
                getActivity().startActivity(intent);
            }
        });

        //社区成员
        view.findViewById(R.id.members_iv_id).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CommunityMemberActivity.class);
                getActivity().startActivity(intent);
            }
        });

        //列表
        view.findViewById(R.id.rl_liebiao).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list button needs the community name, so it does nothing until an index load
                // has set community.
                if(community != null){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),CommunityNewsActivity.class);
                    intent.putExtra("communityName",community.getCommunity_name());
                    getActivity().startActivityForResult(intent, 1);
                }
            }
        });


        // Fades in the top bar rlCHead as the list header scrolls out of view.
        ListScrollDistanceCalculator listener = new ListScrollDistanceCalculator(xListView, headView);
        listener.setScrollDistanceListener(new ListScrollDistanceCalculator.ScrollDistanceListener() {
            @Override
            public void onScrollDistanceChanged(int distance) {
                // Only negative distances count, and alpha is |distance| / 200 clamped to 1. For
                // example, -50 gives 0.25, -300 gives 1.5 which is clamped to 1.0, and any
                // positive distance gives 0, fully transparent.
                int newDis = 0;
                if(distance<0) {
                    newDis = distance;
                }else {
                    newDis = 0;
                }

                float alaph = (float)Math.abs(newDis)/200;
                if(alaph > 1.0){
                    rlCHead.setAlpha(1.0f);
                }else{
                    rlCHead.setAlpha(alaph);
                }
            }

            @Override
            public void onScrollDistanceDelta(int delta) {

            }
        });

        xListView.setOnScrollListener(listener);

        // Fills the header from the cached community right away, before the network result
        // arrives.
        CommunityModel  scommunity =  MyApp.getInstance().getCurCommunity();
        if(scommunity != null){
            setHeadCommunityData(scommunity);
        }

        return  view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on the first resume, or when the app-wide community id no longer equals the one
        // recorded by the last setRefresh; otherwise returning to the screen keeps the current
        // data.
        if(isFirstVirsual || (curCommunityId != MyApp.getInstance().getCommunityId())){
            loadDlg.show();
            setRefresh();
            isFirstVirsual = false;
        }
    }

    /**
     * 初始化头部
     */
    private void initHeadView() {
        // Must run after noneNetAdapter exists, since the offline branch below calls setNoneNet.
        viewPager = (ViewPager) headView.findViewById(R.id.view_pager_id);
        noneIv = (ImageView) headView.findViewById(R.id.none_iv_id);
        rlBottom = (RelativeLayout) headView.findViewById(R.id.rl_bottom);
        llRoot = (LinearLayout) headView.findViewById(R.id.ll_item);
        tvNews = (TextView) headView.findViewById(R.id.tv_news);
        llPoint  = (LinearLayout) headView.findViewById(R.id.ll_point);

        // The child fragment manager is used because the carousel pages are fragments nested
        // inside this fragment.
        fragmentAapter = new SelsaVanFragmentPageerAdapter(getChildFragmentManager(),fragments);
        viewPager.setAdapter(fragmentAapter);

        //粘性头部
        llRoot.addView(stickHeadView);
        //热门帖子
        llCirclesRoot = (LinearLayout) stickHeadView.findViewById(R.id.ll_circles_root_id);
        hotPostTv = (TextView) stickHeadView.findViewById(R.id.post_tv_id);
        llPostIndicator = (LinearLayout) stickHeadView.findViewById(R.id.ll_indicator_post);
        //推荐
        recommandCircleTv = (TextView) stickHeadView.findViewById(R.id.circle_tv_id);
        llCirclesIndicator = (LinearLayout) stickHeadView.findViewById(R.id.ll_indicator_circle);

        //无推荐
        noneRl = (RelativeLayout) stickHeadView.findViewById(R.id.none_cirles_id);

        //包含圈子分类的view 个数大于0时 显示，否则隐藏
        rootCircleView = stickHeadView.findViewById(R.id.ll_root);

        //帖子
        stickHeadView.findViewById(R.id.rl_hot_post).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already active does nothing. Otherwise the footer is
                // kept only if posts already holds items, the posts adapter is set, and page 0 is
                // fetched again, which replaces posts.
                if(beSelectedIndex != 0){
                    setActiviesIndicator(0);
                    if(posts.size() == 0){
                        if(isAdd){
                            xListView.removeFooterView(footer);
                            isAdd = false;
                        }
                    }else{
                        if(!isAdd){
                            xListView.addFooterView(footer);
                            isAdd = true;
                        }
                    }
                    xListView.setAdapter(hotPostAdapter);
                    beSelectedIndex = 0;
                    //更新数据
                    page = 0;
                    postGetRecommendPost();
                }
            }
        });

        //圈子
        stickHeadView.findViewById(R.id.rl_recommand_circles).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the posts tab: the footer follows whether cirlces is empty, the
                // circles adapter is set, and page 0 of circles is fetched again.
                if (beSelectedIndex != 1) {
                    setActiviesIndicator(1);
                    if (cirlces.size() == 0) {
                        if (isAdd) {
                            xListView.removeFooterView(footer);
                            isAdd = false;
                        }
                    } else {
                        if (!isAdd) {
                            xListView.addFooterView(footer);
                            isAdd = true;
                        }
                    }
                    xListView.setAdapter(recmdCircleAdapter);
                    beSelectedIndex = 1;
                    //更新数据
                    page = 0;
                    postGetRecommendCircles();
                }
            }
        });

        //默认选择状态
        setActiviesIndicator(0);
        //设置头部数据
        if(NetUtil.isOpenNetwork()){
            // With a network the index is requested at creation, and onResume requests it again
            // through setRefresh; without one the offline adapter replaces the header.
            postGetIndex();
        }else{
            //如果没有网络
            setNoneNet();
        }

        // onRefresh restarts the chain from the index request, and onLoadMore asks for the next
        // page of the current tab.
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if(!isFirstVirsual){
                    page = 0;
                    postGetIndex();
                }
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; the first-page callbacks enable it only when a full page of
        // row items arrives.
        xListView.setPullLoadEnable(false);
        //动画刷新
        xListView.autoRefresh();
    }

    /**
     * 社区新闻消息
     */
    public void actionCommunityNews(){
        // Opens the news behind the current carousel dot: lastPosition indexes sumNews, which
        // holds only types 1, 2, 4 and 5. The bounds check makes this a no-op when there is no
        // news or the index is out of range.
        if (community != null && sumNews != null && sumNews.size() > lastPosition && lastPosition >= 0) {
            Post news = sumNews.get(lastPosition);
            //跳转到对应的新闻页面
            if (news.getPost_type() == 0) {
                //图片新闻没有详情页面
            } else if (news.getPost_type() == 1) {
                // Type 1 content is an EmSharePost; its url is passed, or an empty string when the
                // content is null.
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("type", "news");
                intent.putExtra("communityName", community.getCommunity_name());
                intent.putExtra("community_news_id", news.getCommunity_news_id());
                EmSharePost emPost = (EmSharePost) news.getContent();
                String url = "";
                if (emPost != null) {
                    url = emPost.getUrl();
                }
                intent.putExtra("url", url);
                getActivity().startActivityForResult(intent, 1);
            } else if (news.getPost_type() == 2) {
                // Type 2 opens the article detail screen by news id only, with no url.
                Intent intent = new Intent();
                intent.setClass(getActivity(), ArticleDetailActivity.class);
                intent.putExtra("type", "news");
                intent.putExtra("communityName", community.getCommunity_name());
                intent.putExtra("community_news_id", news.getCommunity_news_id());
                getActivity().startActivityForResult(intent, 1);
            } else if (news.getPost_type() == 4) {
                // Type 4 content is itself the url string handed to the web view.
                String content = (String) news.getContent();
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("type", "news");
                intent.putExtra("communityName", community.getCommunity_name());
                intent.putExtra("community_news_id", news.getCommunity_news_id());
                intent.putExtra("url", content);
                getActivity().startActivityForResult(intent, 1);
            } else if (news.getPost_type() == 5) {
                // Type 5 content is passed as content with isRaw set to true, not as a url.
                String content = (String) news.getContent();
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("type", "news");
                intent.putExtra("content", content);
                intent.putExtra("communityName", community.getCommunity_name());
                intent.putExtra("community_news_id", news.getCommunity_news_id());
                intent.putExtra("isRaw",true);
                getActivity().startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * 设置指标
     *
     * @param index 0表示帖子 1 表示推荐圈子
     */
    private void setActiviesIndicator(int index) {
        // Index 0 highlights the posts tab and 1 the circles tab, each with the opposite colours
        // for the other tab; any other index leaves the colours as they are.
        if (index == 0) {
            hotPostTv.setTextColor(getActivity().getResources().getColor(R.color.font_color4));
            llPostIndicator.setBackgroundColor(getActivity().getResources().getColor(R.color.activied_indicator));

            recommandCircleTv.setTextColor(getActivity().getResources().getColor(R.color.font_color1));
            llCirclesIndicator.setBackgroundColor(getActivity().getResources().getColor(R.color.normal_indicator));
        } else if (index == 1) {
            hotPostTv.setTextColor(getActivity().getResources().getColor(R.color.font_color1));
            llPostIndicator.setBackgroundColor(getActivity().getResources().getColor(R.color.normal_indicator));

            recommandCircleTv.setTextColor(getActivity().getResources().getColor(R.color.font_color4));
            llCirclesIndicator.setBackgroundColor(getActivity().getResources().getColor(R.color.activied_indicator));
        }
    }

    //创建圈子分类视图
    public View createCircleClassifyView(final CommunityCircleType circleType){
        // Builds one category card. A non-blank cover is requested at 200 by 200 through
        // OssFileUrlParser; a null or blank cover leaves the inflated image in place.
        View view = View.inflate(getActivity(),R.layout.item_circle_classify,null);
        ViewHolder holder = new ViewHolder();
        holder.view = view;

        holder.rlItem = (LinearLayout) view.findViewById(R.id.rl_item);
        holder.bgIv = (ImageView) view.findViewById(R.id.circle_bg_iv);
        holder.circleClassifyNameTv= (TextView) view.findViewById(R.id.circle_classify_name_tv);
        holder.circleCountTv= (TextView) view.findViewById(R.id.circle_count_tv_id);

        String imgUrl = circleType.getCover();
        if(imgUrl != null && !imgUrl.trim().equals("")){
            String url = OssFileUrlParser.parseOssFileUrl(imgUrl,200,200);
            MyApp.getCCBmp().display(holder.bgIv,url);
        }

        holder.circleClassifyNameTv.setText(circleType.getType_name());
        holder.circleCountTv.setText(String.valueOf(circleType.getCircle_count()));
        // The card opens the circle list for its category, passing type_id and type_name.
        holder.rlItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CommunityCircleListActivity.class);
                intent.putExtra("type_id",circleType.getType_id());
                intent.putExtra("type_name",circleType.getType_name());
                getActivity().startActivity(intent);
            }
        });

        // Only while holders is empty does a card get a fixed 108 x 145 dp size with zero left
        // margin. holders is cleared whenever the category views are rebuilt.
        if(holders.size() == 0){
            int w = DensityUtil.dip2px(getActivity(),108);
            int h = DensityUtil.dip2px(getActivity(),145);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,h);
            params.leftMargin = 0;
            holder.rlItem.setLayoutParams(params);
        }

        // Every card is recorded, which makes holders non-empty for the next card in the same
        // rebuild.
        holders.add(holder);
        return  view;
    }

    /**
     * 设置头部数据
     */
    private void setHeadCommunityData(CommunityModel community) {
        // With news the carousel and dots are shown; with no news list or an empty one, the cover
        // image and description take their place.
        if(community.getNewsList() != null && community.getNewsList().size() != 0){
            //有新闻时隐藏
            rlBottom.setVisibility(View.VISIBLE);
            llPoint.setVisibility(View.VISIBLE);
            noneIv.setVisibility( View.GONE );
            viewPager.setVisibility(View.VISIBLE);

            // Only types 1, 2, 4 and 5 are kept, so sumNews can be shorter than the news list and
            // type 0 entries do not reach the carousel.
            sumNews.clear();
            int i = 0;
            for(; i < community.getNewsList().size();i++){
                if(community.getNewsList().get(i).getPost_type() == 1 || community.getNewsList().get(i).getPost_type() == 2 ||
                        community.getNewsList().get(i).getPost_type() == 4 || community.getNewsList().get(i).getPost_type() == 5){
                    sumNews.add(community.getNewsList().get(i));
                }
            }

            // Later builds compare image strings. For example, old [a, b] and new [a, c] differ at
            // index 1, and old [a, b] and new [a] differ in size; both set isChangeBg. Identical
            // lists leave the pages, captions and dots as they were built before.
            if(newsBgs != null){
                isChangeBg = false;
                oriNewsBgs.clear();
                //判断新闻是否更改，如果新闻更改，则重新生成
                for(i = 0; i < sumNews.size(); i++){
                    setBgStr(sumNews.get(i));
                }

                if(oriNewsBgs.size() != newsBgs.size()){
                    isChangeBg = true;
                }else{
                    for(i=0; i < oriNewsBgs.size(); i++){
                        if(!oriNewsBgs.get(i).equals(newsBgs.get(i))){
                            isChangeBg = true;
                        }
                    }
                }

                if(isChangeBg){
                    // Rebuild: pages and captions are regenerated, newsBgs takes the new image
                    // list, and the adapter receives the refilled fragments.
                    newsBgs.clear();
                    fragments.clear();
                    newsDescList.clear();
                    for(i = 0; i < sumNews.size();i++){
                        setNews(sumNews.get(i));
                    }

                    for(i=0; i < oriNewsBgs.size();i++){
                        newsBgs.add(oriNewsBgs.get(i));
                    }

                    fragmentAapter.setFragments(fragments);
                    if(newsDescList.size() > 0){
                        tvNews.setText(newsDescList.get(0));
                    }
                    // One dot per carousel page, with the dot at lastPosition enabled.
                    setPoint(fragments.size(),llPoint);
                }
            }else{
                // The first build for this view always creates the pages and records the images
                // for the next comparison.
                newsBgs = new ArrayList<String>();
                fragments.clear();
                newsDescList.clear();
                for(i = 0; i < sumNews.size();i++){
                    setNews(sumNews.get(i));
                    setBgStr(sumNews.get(i));
                }

                for(i=0; i < oriNewsBgs.size();i++){
                    newsBgs.add(oriNewsBgs.get(i));
                }

                fragmentAapter.setFragments(fragments);

                if(newsDescList.size() > 0){
                    tvNews.setText(newsDescList.get(0));
                }
                setPoint(fragments.size(),llPoint);
            }

        }else{
            // No news: the cover is shown at 500 by 500; the description appears in the bottom bar
            // with the dots hidden, or the bar is hidden when there is no description.
            noneIv.setVisibility( View.VISIBLE );
            viewPager.setVisibility(View.GONE);
            if(community.getCover() != null){
                String cover = OssFileUrlParser.parseOssFileUrl(community.getCover(),500,500);
                MyApp.getCCBmp().display(noneIv,cover);
            }

            if(community.getDesc() != null){
                rlBottom.setVisibility(View.VISIBLE);
                llPoint.setVisibility(View.GONE);
                tvNews.setText(community.getDesc());
            }else{
                rlBottom.setVisibility(View.GONE);
            }
        }

        // The community name is written to both the header and the fading top bar.
        tvCommunityName.setText(community.getCommunity_name());
        rcNameTv.setText(community.getCommunity_name());

        // Set again on every call; the new listener replaces the previous one.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                if(newsDescList == null){
                    return ;
                }

                // The caption follows the position reported while scrolling; the bounds check is
                // needed because a news without a title adds no caption, so captions can be fewer
                // than pages.
                if(i < newsDescList.size()){
                    tvNews.setText(newsDescList.get(i));
                }
            }

            @Override
            public void onPageSelected(int i) {
                //设置点的切换
                int position = i % pointList.size();
                pointList.get(position).setEnabled(true);
                pointList.get(lastPosition).setEnabled(false);
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }


    /**
     * Adds the raw image string each news would show to oriNewsBgs: the share image for type 1,
     * the first article's image for type 2, or the cover for types 4 and 5. A news without one
     * adds nothing. These are the strings before OssFileUrlParser, so the comparison works on
     * server values.
     */
    private void setBgStr(Post news){
        if(news.getPost_type() == 1){
            EmSharePost sharePost = (EmSharePost) news.getContent();
            if(sharePost != null){
                if(sharePost.getImg() != null){
                    oriNewsBgs.add(sharePost.getImg());
                }
            }
        }else if(news.getPost_type() == 2){
            EmArticalPost articalPost = (EmArticalPost) news.getContent();
            if(articalPost != null){
                if(articalPost.getEmArticals() != null && articalPost.getEmArticals().size() > 0){
                    EmArtical emArtical = articalPost.getEmArticals().get(0);
                    if(emArtical.getImg() != null){
                        oriNewsBgs.add(emArtical.getImg());
                    }
                }
            }
        }else if(news.getPost_type() == 4){
            if(news.getCover() != null){
                oriNewsBgs.add(news.getCover());
            }
        }else if(news.getPost_type() == 5){
            if(news.getCover() != null){
                oriNewsBgs.add(news.getCover());
            }
        }
    }

    /**
     * 设置新闻数据
     * @param news
     */
    private void setNews(Post news){
        // Appends a caption to newsDescList and a PictureFragment page to fragments, each only
        // when its source is non-null, so one news may add one, both or neither. Images of types
        // 0, 1 and 2 go through OssFileUrlParser at 500 by 500, while covers of types 4 and 5 are
        // passed unchanged.
        if(news.getPost_type() == 0){
            EmPhotoPost photoPost = (EmPhotoPost) news.getContent();
            if(photoPost != null){
                String data = photoPost.getData();
                if(data != null){
                    newsDescList.add(data);
                }
                List<String> photoes = photoPost.getPhotoes();
                if(photoes != null && photoes.size() > 0){
                    String imgurl = OssFileUrlParser.parseOssFileUrl(photoes.get(0),500,500);
                    fragments.add(PictureFragment.newInstance(2,imgurl));
                }
            }
        }else if(news.getPost_type() == 1){
            EmSharePost sharePost = (EmSharePost) news.getContent();
            if(sharePost != null){
                if(sharePost.getTitle() != null){
                    newsDescList.add(sharePost.getTitle());
                }
                if(sharePost.getImg() != null){
                    String imgUrl = OssFileUrlParser.parseOssFileUrl(sharePost.getImg(),500,500);
                    fragments.add(PictureFragment.newInstance(2,imgUrl));
                }
            }
        }else if(news.getPost_type() == 2){
            EmArticalPost articalPost = (EmArticalPost) news.getContent();
            if(news.getTitle() != null){
                newsDescList.add(news.getTitle());
            }
            if(articalPost != null){
                if(articalPost.getEmArticals() != null && articalPost.getEmArticals().size() > 0){
                    EmArtical emArtical = articalPost.getEmArticals().get(0);
                    if(emArtical.getImg() != null){
                        String imgUrl = OssFileUrlParser.parseOssFileUrl(emArtical.getImg(),500,500);
                        fragments.add(PictureFragment.newInstance(2,imgUrl));
                    }
                }
            }
        }else if(news.getPost_type() == 4){
            if(news.getTitle() != null){
                newsDescList.add(news.getTitle());
            }
            if(news.getCover() != null){
                fragments.add(PictureFragment.newInstance(2,news.getCover()));
            }
        }else if(news.getPost_type() == 5){
            if(news.getTitle() != null){
                newsDescList.add(news.getTitle());
            }
            if(news.getCover() != null){
                fragments.add(PictureFragment.newInstance(2,news.getCover()));
            }
        }
    }

    //设置轮播图小点
    private void setPoint(int listSize,LinearLayout llPoint){
        // Recreates one dot per page. lastPosition is kept while it is still valid and reset to 0
        // otherwise, e.g. lastPosition 3 with 2 pages becomes 0. rightMargin is in pixels.
        pointList = new ArrayList<ImageView>();
        if(lastPosition >= listSize){
            lastPosition = 0;
        }
        //添加之前移除所有的子view
        llPoint.removeAllViews();
        for (int i=0;i<listSize;i++){
            ImageView point = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin=7;
            point.setLayoutParams(layoutParams);
            point.setBackgroundResource(R.drawable.point_small_bg_selector);
            if (i==lastPosition){
                point.setEnabled(true);
            }else{
                point.setEnabled(false);
            }
            pointList.add(point);
            llPoint.addView(point);
        }
    }

    /**
     *设置圈子类型
     */
    private void setCircleTypeData(List<CommunityCircleType> circleTypes){

        //移除所有的分类view
        llCirclesRoot.removeAllViews();
        // holders is cleared together with the views, so the first new card gets the fixed size
        // again.
        holders.clear();

        if(circleTypes.size() > 0)  {
            noneRl.setVisibility(View.GONE);
            rootCircleView.setVisibility(View.VISIBLE);
        }else{
            noneRl.setVisibility(View.VISIBLE);
            rootCircleView.setVisibility(View.GONE);
        }

        //添加圈子分类
        for(int i =0; i < circleTypes.size();i++){
            View view = createCircleClassifyView(circleTypes.get(i));
            llCirclesRoot.addView(view);
        }

        // Ends by fetching the first page of the active tab; that callback stops the refresh and
        // dismisses loadDlg on a successful response.
        if(beSelectedIndex == 0){
            postGetRecommendPost();
        }else{
            postGetRecommendCircles();
        }
    }

    /**
     * 获取首页数据
     */
    private void postGetIndex(){
        // Starts the load chain with a request that carries no parameters.
        AjaxParams params = new AjaxParams();
        MyApp.getApiClient().cancleTask();
        MyApp.getApiClient().post("http://api.example/AppServer/community/getIndex", params, new BaseAjaxCallBack<String>() {
            @Override
            protected void onMySuccess(String result) {
                // The response may arrive after the fragment has left its activity; nothing is
                // touched then.
                if(getActivity() == null){
                    return;
                }
                headView.setVisibility(View.VISIBLE);
                // A successful response restores the header and the tab adapter if the offline
                // adapter had been installed.
                hasNoneNet();
                JSONObject jsonResult = JSON.parseObject(result);
                int code = jsonResult.getIntValue("code");
                if (code == 0){
                    String communityStr = jsonResult.getString("community");
                    community = JSON.parseObject(communityStr,CommunityModel.class);
                    // Stored app-wide so that the next onCreateView can show the community
                    // immediately.
                    if(community != null){
                        MyApp.getInstance().setCommunity(community);
                        setHeadCommunityData(community); //设置社区显示数据
                    }

                    String circleTypeStr = jsonResult.getString("circle_type");
                    circleTypes = JSON.parseArray(circleTypeStr, CommunityCircleType.class);

                    // Circle types are applied on the UI thread, and setCircleTypeData then
                    // requests the tab's list.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setCircleTypeData(circleTypes);
                        }
                    });
                }else{
                    // A non-zero code ends the chain here, so the refresh and dialog are stopped
                    // and the server's msg is shown.
                    xListView.stopRefresh();
                    loadDlg.dismiss();
                    String msg = jsonResult.getString("msg");
                    com.selsavan.tools.T.ShortToast(msg);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                xListView.stopRefresh();
                loadDlg.dismiss();
                setNoneNet();
            }
        });
    }

    /**
     * 获取推荐帖子
     */
    private void postGetRecommendPost(){
        // Requests one page of posts using page as set by the caller, and the response replaces
        // posts. A full page, 20 of 20, enables load-more and advances page; a shorter page
        // disables it and attaches the footer if it is non-empty, e.g. 7 posts.
        AjaxParams params = new AjaxParams();
        params.put("page",String.valueOf(page));
        params.put("row",String.valueOf(row));
        MyApp.getApiClient().post("http://api.example/AppServer/community/getRecommendPost", params, new BaseAjaxCallBack<String>() {
            @Override
            protected void onMySuccess(String result) {
                xListView.stopRefresh();
                loadDlg.dismiss();
                JSONObject jsonResult = JSON.parseObject(result);
                int code = jsonResult.getIntValue("code");
                if (code == 0){
                    String data = jsonResult.getString("data");
                    List<Post> postList = JSON.parseArray(data,Post.class);
                    posts.clear();
                    posts = postList;
                    hotPostAdapter.setDatas(posts);
                    if(postList.size() >= row){
                        xListView.setPullLoadEnable(true);
                        page++;
                    }else{
                        xListView.setPullLoadEnable(false);
                        if(postList.size() > 0){
                            if(!isAdd){
                                xListView.addFooterView(footer);
                                isAdd = true;
                            }
                        }
                    }
                }else{
                    String msg = jsonResult.getString("msg");
                    com.selsavan.tools.T.ShortToast(msg);
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                xListView.stopRefresh();
                loadDlg.dismiss();
            }
        });
    }

    /**
     * 获取推荐圈子
     */
    private void postGetRecommendCircles(){
        // Same paging rule as the posts fetch, but here the footer is attached whenever the result
        // is non-empty, full page or not.
        AjaxParams params = new AjaxParams();
        params.put("page",String.valueOf(page));
        params.put("row",String.valueOf(row));
        MyApp.getApiClient().post("http://api.example/AppServer/community/getRecommendCircles", params, new BaseAjaxCallBack<String>() {
            @Override
            protected void onMySuccess(String result) {
                xListView.stopRefresh();
                loadDlg.dismiss();
                JSONObject jsonResult = JSON.parseObject(result);
                int code = jsonResult.getIntValue("code");
                if (code == 0){
                    String data = jsonResult.getString("data");
                    List<Circle> circleList = JSON.parseArray(data,Circle.class);
                    if(circleList.size() >= row){
                        xListView.setPullLoadEnable(true);
                        page++;
                    }else{
                        xListView.setPullLoadEnable(false);
                    }
                    cirlces.clear();
                    cirlces = circleList;
                    recmdCircleAdapter.setDatas(cirlces);
                    if(circleList.size() > 0){
                        if(!isAdd){
                            xListView.addFooterView(footer);
                            isAdd = true;
                        }
                    }
                }else{
                    String msg = jsonResult.getString("msg");
                    com.selsavan.tools.T.ShortToast(msg);
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                xListView.stopRefresh();
                loadDlg.dismiss();
            }
        });
    }

    /**
     * 上拉加载更多
     */
    private void loadMore(){
        // The endpoint and the list to extend follow beSelectedIndex at the moment of the request.
        AjaxParams params = new AjaxParams();
        params.put("page",String.valueOf(page));
        params.put("row",String.valueOf(row));
        String url;
        if(beSelectedIndex == 0){
            url = "http://api.example/AppServer/community/getRecommendPost";
        }else{
            url = "http://api.example/AppServer/community/getRecommendCircles";
        }
        // Snapshot of tab and page. The response is dropped if either changed meanwhile; e.g. a
        // request for posts page 2 followed by a switch to circles (index 1, page 0) would
        // otherwise append posts data after a reset.
        final int requestIndex = beSelectedIndex;
        final int requestPage = page;
        MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
            @Override
            protected void onMySuccess(String result) {
                xListView.stopLoadMore();
                if(requestIndex != beSelectedIndex || requestPage != page){
                    return;
                }
                JSONObject jsonResult = JSON.parseObject(result);
                int code = jsonResult.getIntValue("code");
                if (code == 0){
                    String data = jsonResult.getString("data");
                    // Results are appended rather than replacing the list, and page advances only
                    // on a full page, as in the first-page fetches.
                    if(beSelectedIndex == 0){
                        List<Post> postList = JSON.parseArray(data,Post.class);
                        if(postList.size() >= row){
                            xListView.setPullLoadEnable(true);
                            page++;
                        }else{
                            xListView.setPullLoadEnable(false);
                        }
                        posts.addAll(postList);
                        hotPostAdapter.setDatas(posts);
                    }else{
                        List<Circle> circleList = JSON.parseArray(data, Circle.class);
                        if(circleList.size() >= row){
                            xListView.setPullLoadEnable(true);
                            page++;
                        }else{
                            xListView.setPullLoadEnable(false);
                        }
                        cirlces.addAll(circleList);
                        recmdCircleAdapter.setDatas(cirlces);
                    }
                }else{
                    String msg = jsonResult.getString("msg");
                    com.selsavan.tools.T.ShortToast(msg);
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                xListView.stopLoadMore();
            }
        });
    }

    //创建ViewHolder类
    private class ViewHolder
    {
        public View view;
        public LinearLayout rlItem;
        public  TextView circleClassifyNameTv;
        public TextView circleCountTv;
        public ImageView bgIv;
    }

    //重新加载社区数据
    public void setRefresh(){
        // Resets paging, restarts the chain, and records the current community id so that onResume
        // does not reload again for the same community.
        page = 0;
        postGetIndex();
        curCommunityId = MyApp.getInstance().getCommunityId();
    }

    /**
     * 添加无网络视图
     */
    public void setNoneNet(){
        // The isSet guard keeps the header from being removed twice; the offline adapter replaces
        // whichever tab adapter was set.
        if(!noneNetAdapter.isSet()){
            xListView.removeHeaderView(headView);
            xListView.setAdapter(noneNetAdapter);
            noneNetAdapter.setSet(true);
        }
    }

    /**
     * 没有了无网络链接时调用
     */
    private void hasNoneNet(){
        // Reverses setNoneNet: the header is re-added before the adapter is set, then the active
        // tab's adapter is restored and the flag cleared.
        if(noneNetAdapter.isSet()){
            xListView.addHeaderView(headView);

            if(beSelectedIndex == 0){
                xListView.setAdapter(hotPostAdapter);
            }else{
                xListView.setAdapter(recmdCircleAdapter);
            }
            noneNetAdapter.setSet(false);
        }
    }
}
