/*
 * Holds full server endpoint addresses as public string constants, each built from a private
 * scheme, host and base path. Every public field is the base address followed by a controller and
 * action path such as "user/userLogin", so the whole set moves to another server when HTTP or HOST
 * changes. The class has no methods and no mutable state, so callers only read its fields. Some
 * fields share one path under different names, and some similar names lead to different paths, so
 * the literal path, not the field name, decides which server action is reached.
 */
package com.selsavan.common;

/**
 * Only static members are declared, so the class is used through its name. Every public field is
 * final and built from literals alone, so each value is fixed and cannot change while the program
 * runs.
 */
public class URLs {

	/**
	 * Scheme prefix for the base address. Every public URL inherits it through URL_API_HOST, so
	 * all endpoints here use plain HTTP, and changing this one literal switches every endpoint
	 * together.
	 */
	private static final String HTTP = "http://";

	private static final String HOST = "app.example/AppServer";

	private static final String URL_API_HOST = HTTP + HOST + "/";

	private static final String URL_SPLITTER = "/";

	public final static String CHECK_UPDATE_URL = URL_API_HOST
			+ "version";

	/**
	 * Plain account login at "user/userLogin". The third-party login further down uses a separate
	 * "user/otherUserLogin" path, so the two flows reach different server actions and cannot be
	 * swapped.
	 */
	public final static String USERS_LOGIN = URL_API_HOST
			+ "user/userLogin";

	/**
	 * 第三方账号登录
	 */
	public final static String USER_OTHER_LOGIN = URL_API_HOST + "user/otherUserLogin";

	/**
	 * 绑定用户
	 */
	public final static String USER_BINDING = URL_API_HOST + "user/userBinding";

	/**
	 * 第三方账号绑定用户
	 */
	public final static String USER_OTHER_BINDING = URL_API_HOST + "user/otherBindingUser";

	public final static String GET_SEND_IDENTIFY_CODE_URL = URL_API_HOST + "user/userSendIdentifyCode";

	/**
	 * Same string as VALIDATE_VERIFICATION_CODE: both end in "user/checkIdentifyCode". They are
	 * separate fields, so editing the path in one leaves the other still pointing at the old
	 * action.
	 */
	public final static String GET_CHECK_IDENTIFY_CODE_URL = URL_API_HOST + "user/checkIdentifyCode";
	
	/**
	 * Password change at "user/updateUserPwd". It is a different action from USER_FORGOTRWD, which
	 * resolves to "user/forgotPwd", although both concern passwords.
	 */
	public final static String GET_UPDATE_USER_PWD_URL = URL_API_HOST + "user/updateUserPwd";

	/**
	 * Send path without the "user" prefix inside the action name, which GET_SEND_IDENTIFY_CODE_URL
	 * carries. The two fields share no text past "user/".
	 */
	public final static String SEND_VERIFICATION_CODE = URL_API_HOST
			+ "user/sendIdentifyCode";

	/**
	 * Its value is identical to GET_CHECK_IDENTIFY_CODE_URL's, so both fields reach one server
	 * action. Keep them in step if the check path ever changes.
	 */
	public final static String VALIDATE_VERIFICATION_CODE = URL_API_HOST
			+ "user/checkIdentifyCode";

	/**
	 * Registration at "user/userRegister". Like every field here it is a complete absolute URL, so
	 * it needs no further prefix before use, only whatever parameters the request carries.
	 */
	public final static String USER_REGISTER = URL_API_HOST
			+ "user/userRegister";

	public final static String USER_FORGOTRWD = URL_API_HOST
			+ "user/forgotPwd";

    /**
     * Collection listing under the "mine" controller. A separate field, COMMON_COLLECTION, points
     * at "common/collection", which is a different controller and action.
     */
    public final static String MINE_GET_COLLECTION_URL = URL_API_HOST + "mine/getCollection";


	/**
	 * Reads from "user/getDataByUserId". USER_GET_USER_DETAIL further down is a different action,
	 * "user/getUserDetail", and so are the two lookups keyed by RcID.
	 */
	public final static String GET_USER_DATA_URL = URL_API_HOST + "user/getDataByUserId";

	/**
	 * Resolves to ".../user/updateUserData". Avatar and background image updates are separate
	 * fields under the "mine" controller, UPDATE_USER_ICON and UPDATE_USER_BG_URL, and do not go
	 * through this path.
	 */
	public final static String UPDATA_USER_DATA_URL = URL_API_HOST + "user/updateUserData";

	/**
	 * Logout at "user/userLogout", in the same controller as login and registration.
	 */
	public final static String SET_USER_LOGOUT_URL = URL_API_HOST + "user/userLogout";

	/**
	 * The action name ends in "updateJPushID". The operands here are separated by a tab rather
	 * than a space, which has no effect on the value; several later fields are written the same
	 * way.
	 */
	public final static String UPDATE_J_PUSH_URL = URL_API_HOST	+ "user/updateJPushID";

	/**
	 * Location update in the user controller. GET_GAOED_UPDATE_USER_URL further down sends
	 * location data to a different controller and action, so the two are not interchangeable.
	 */
	public final static String UPDATE_LOCATION = URL_API_HOST + "user/updateLocation";

	/**
	 * Resolves to ".../user/updateLoginTime", a separate action from the login itself at
	 * USERS_LOGIN.
	 */
	public final static String UPDATE_LOGIN_TIME = URL_API_HOST	+ "user/updateLoginTime";

	/**
	 * 更新用户头像
	 */
	public final static String UPDATE_USER_ICON = URL_API_HOST	+ "mine/updateUserIcon";

	/**
	 * 我的页面首页
	 */
	public final static String GET_USER_MINE_URL = URL_API_HOST + "mine/getIndex";

	/**
	 * 获取我的页面动态
	 */
	public final static String GET_MINE_GET_DYNAMIC = URL_API_HOST	+ "mine/getDynamic";

	/**
	 * 获取我的页面特定动态
	 */
	public final static String GET_DYNAMIC_POST_DETAIL_URL = URL_API_HOST	+ "mine/getSinglPost";

	/**
	 * 赞动态
	 */
	public final static String GET_MINE_PRAISE_DYNAMIC = URL_API_HOST	+ "mine/praiseDynamic";

	/**
	 * 获取自己的圈子
	 */
	public final static String GET_MINE_COMMUNITY_URL = URL_API_HOST + "mine/getCommunity";

	/**
	 * 获取自己的帖子
	 */
	public final static String GET_MINE_GETPOST_URL = URL_API_HOST	+ "mine/getPost";
	/**
	 * 我的活动
	 */
	public final static String GET_MINE_ACTIVITY_URL =  URL_API_HOST	+ "mine/getActivity";
	/**
	 * 我的评论
	 */
	public final static String GET_MINE_COMMENT_URL = URL_API_HOST	+ "mine/getComment";

	/**
	 * 获取人员基本信息
	 */
	public final static String USER_GET_USER_DETAIL = URL_API_HOST + "user/getUserDetail";
	
	/**
	 * Plural lookup whose path ends in "getUserDetailByRcIDs", one letter longer than the
	 * "getUserDetailByRcID" path of GET_USER_DETAIL_BY_CRID further down. The field names differ
	 * more (RCIDS against CRID) than the paths do, so check the literal when choosing between
	 * them.
	 */
	public final static String GET_USERS_DETAILS_BY_RCIDS = URL_API_HOST + "user/getUserDetailByRcIDs";

	/**
	 * 更新背景图片
	 */
	public final static String UPDATE_USER_BG_URL = URL_API_HOST + "mine/updateUserBg";

	/**
	 * 增加新的动态
	 */
	public final static String MINE_ADD_DYNAMIC_URL = URL_API_HOST + "mine/addDynamic";

	/**
	 * 动态详情中删除评论
	 */
	public final static String DEL_POST_COMMENT = URL_API_HOST + "mine/delPostComment";

	/**
	 * 动态详情中添加评论
	 */
	public final static String ADD_POST_COMMENT = URL_API_HOST + "mine/addPostComment";

	/**
	 * 获取动态评论
	 */
	public final static String GET_POST_COMMENT = URL_API_HOST + "mine/getPostComment";

	/**
	 * 获取动态评论的子评论
	 */
	public final static String GET_POST_SUB_COMMENT = URL_API_HOST
			+ "mine/getPostSubComment";
	/**
	 * 删除动态
	 */
	public final static String DELETE_DYNAMIC = URL_API_HOST + "mine/delDynamic";

	/**
	 * 获取我关注的人的动态
	 */
	public final static String CIRCLE_GET_DYNAMIC_CONCERNED =  URL_API_HOST + "mine/getDynamicConcerned";

	//-----------------通讯录相关---------------------
	/**
	 * 拉取所有好友
	 */
	public final static String GET_ALL_FRIENDS =  URL_API_HOST + "friend/getAllFriends";
	/**
	 * 加入黑名单相关
	 */
	public final static String FRIEND_OPERATE_BALACK_LIST = URL_API_HOST + "friend/operateBlacklist";
	/**
	 * 备注
	 */
	public final static String FRIEND_ALIAS = URL_API_HOST + "friend/alias";

	/**
	 * 获取用户黑名单
	 */
	public final static String GET_BLACK_LIST =  URL_API_HOST + "friend/getBlacklist";

	/**
	 * 搜索黑名单
	 */
	public final static String FRIEND_SEARCH_BALACK_LIST = URL_API_HOST + "friend/searchBlacklist";

	/**
	 * 关注
	 */
	public final static String GET_FRIEND_ATTENTION_URL = URL_API_HOST	+ "friend/attention";

	/**
	 * 取消关注
	 */
	public final static String GET_FRIEND_CANCEL_ATTENTION_URL = URL_API_HOST + "friend/cancelAttention";

	/**
	 * 获取已关注的所有人
	 */
	public final static String GET_FRIEND_GET_ATTENTION_URL = URL_API_HOST + "friend/getAttention";

	/**
	 * 获取粉丝
	 */
	public final static String GET_FRIEND_GET_FANS_URL = URL_API_HOST + "friend/getFans";

	/**
	 * 获取好友
	 */
	public final static String GET_FRIEND_GET_FRIENDS_URL = URL_API_HOST + "friend/getFriends";

	//-----------------通讯录相关---------------------

	/**
	 * 按类型获取圈子
	 */
	public final static String COMMUNITY_GET_CIRCLE_BY_TYPE =  URL_API_HOST + "community/getCirclesByType";
	/**
	 * 圈子主页
	 */
	public final static String COMMUNITY_GET_INDEX = URL_API_HOST
			+ "community/getIndex";

	/**
	 * 精华帖
	 */
	public final static String CIRCLE_ESSENCE_URL = URL_API_HOST
			+ "circle/getEssencePost";
	/**
	 * 举报
	 */
	public final static String CIRCLE_REPORT_POST_URL = URL_API_HOST
			+ "circle/reportPost";

	/**
	 * 删除帖子
	 */
	public final static String CIRCLE_DEL_POST_URL = URL_API_HOST
			+ "circle/delPost";
	/**
	 * 设置精华
	 */
	public final static String CIRCLE_SET_POST_ESSENCE_URL = URL_API_HOST
			+ "circle/setPostEssence";

	/**
	 * 置顶
	 */
	public final static String CIRCLE_SET_POST_TOP_URL = URL_API_HOST
			+ "circle/setPostTop";
	/**
	 * 最新主题
	 */
	public final static String CIRCLE_DETAIL_URL = URL_API_HOST
			+ "circle/getDetail";
	/**
	 * 我的主题
	 */
	public final static String CIRCLE_MECOMMENT_URL = URL_API_HOST
			+ "circle/getMeCommentPost";
	/**
	 * 根据UNID获取帖子
	 */
	public final static String GET_CIRCLE_POST_DETAIL = URL_API_HOST
			+ "circle/getPost";

	/**
	 * 获取更多帖子
	 */
	public final static String CIRCLE_MOREPOST_URL = URL_API_HOST
			+ "circle/getMorePost";
	/**
	 * 签到
	 */
	public final static String CIRCLE_SIGN_URL = URL_API_HOST
			+ "circle/sign";

	/**
	 * 获取当前社区主题
	 */
	public final static String GET_SELECT_CIRCLE_URL = URL_API_HOST
			+ "circle/getCirclesInJoinCommunity";

	/**
	 * 搜索帖子
	 */
	public final static String GET_SEARCH_INFO_URL = URL_API_HOST
			+ "circle/searchPost";

	/**
	 * 加入圈子
	 */
	public final static String CIRCLE_JOIN_URL = URL_API_HOST
			+ "circle/joinCircle";
	/**
	 * 获取已加入的圈子
	 */
	public final static String GET_JOIN_CIRCLE = URL_API_HOST
			+ "circle/getJoinCircles";

	/**
	 * 最后更新关注人的帖子
	 */
	public final static String GET_LAST_UPDATE_ATTENTION_USER = URL_API_HOST
			+ "circle/getLastUpdateAttentionUser";
	/**
	 * 退圈
	 */
	public final static String CIRCLE_LEAVE_CIRCLE_URL = URL_API_HOST
			+ "circle/leaveCircle";

	// 帖子详情
	/**
	 * 发布评论
	 */
	public final static String PUBLISH_COMMENT_URL = URL_API_HOST
			+ "postcomment/push";
	/**
	 * 获取更多评论
	 */
	public final static String GET_POST_COMMENTS_URL = URL_API_HOST
			+ "postcomment/get";
	/**
	 * 获取更多子评论
	 */
	public final static String GET_SUB_COMMENTS_URL = URL_API_HOST
			+ "postcomment/getSub";
	/**
	 * 删除评论
	 */
	public final static String DELETE_COMMENT_URL = URL_API_HOST
			+ "postcomment/delete";
	/**
	 * 评论点赞
	 */
	public final static String UPDATE_COMMENT_PRAISE_URL = URL_API_HOST
			+ "postpraise/update";

	// 活动相关
	/**
	 * 添加活动
	 */
	public final static String PUBLISH_ACTIVITIES_URL = URL_API_HOST
			+ "activity/push";

	/**
	 * 获取活动列表
	 */
	public final static String GET_ACTIVITIES_URL = URL_API_HOST
			+ "activity/get";

	/**
	 * 取消活动
	 */
	public final static String CANCLE_ACTIVITIES_URL = URL_API_HOST
			+ "activity/cancel";
	/**
	 * 获取已确认加入活动的成员
	 */
	public final static String GET_CONFIRMED_ACTIVITY_MEMBER_URL = URL_API_HOST
			+ "activity/getConfirmed";
	/**
	 * 获取需要确认的成员
	 */
	public final static String GET_NEEDCONFIR_MEMBER_URL = URL_API_HOST
			+ "activity/getNeedConfirm";

	/**
	 * 获取加入了的活动的用户的详细信息
	 */
	public final static String GET_CONFIRMEDETAIL_ACTIVITY_MEMBER_URL = URL_API_HOST
			+ "activity/getConfirmDetail";
	/**
	 * 确认加入
	 */
	public final static String GET_CONFIRMED_MEMBER_URL = URL_API_HOST
			+ "activity/confirm";
	/**
	 * 活动加入
	 */
	public final static String JOIN_ACTIVITIES_URL = URL_API_HOST
			+ "activity/jion";

	/**
	 * 投票方式加入
	 */
	public final static String JOIN_VOTE_ACTIVITIES_URL = URL_API_HOST
			+ "activity/jionVote";

	/**
	 * 获取活动详细信息
	 */
	public final static String GET_ACTIVITIES_DETAIL_URLS = URL_API_HOST
			+ "activity/getDetail";
	/**
	 * 获取投票详细信息
	 */
	public final static String GET_VOTED_URLS = URL_API_HOST
			+ "activity/getMoreVotes";
	/**
	 * 投票
	 */
	public final static String VOTE_ACTIVITES_URL = URL_API_HOST
			+ "activity/vote";
	/**
	 * 获取特定活动主题内容的接口
	 */
	public final static String GET_ACTIVITIES_POST_URLS = URL_API_HOST
			+ "activityPost/get";
	/**
	 * 获取活动主题帖子详情
	 */
	public final static String GET_ACTIVITIES_POST_DETAIL_URL = URL_API_HOST
			+ "activityPost/getPost";
	/**
	 * 删除活动主题帖子
	 */
	public final static String ACTIVITY_DEL_POST = URL_API_HOST
			+ "activityPost/delPost";
	/**
	 * 添加投票项
	 */
	public final static String PUBLISH_VOTE_ITEMS = URL_API_HOST
			+ "activity/addVoteItem";

	/**
	 * 被踢
	 */
	public final static String ACTIVITY_KICKED = URL_API_HOST
			+ "activity/kicked";

	/**
	 * 活动主题发帖
	 */
	public final static String PUBLISH_ACTIVITIES_POST_URL = URL_API_HOST
			+ "activityPost/push";

	/**
	 * 活动帖子发布评论
	 */
	public final static String PUBLISH_ACTIVITIES_POST_COMMENT_URL = URL_API_HOST
			+ "activitypostcomment/push";

	/**
	 * 获取活动帖子评论
	 */
	public final static String GET_ACTIVITIES_POST_COMMENT_URL = URL_API_HOST
			+ "activitypostcomment/get";

	/**
	 * 获取活动帖子子评论
	 */
	public final static String GET_ACTIVITIES_POST_SUB_COMMENT_URL = URL_API_HOST
			+ "activitypostcomment/getSub";

	/**
	 * 删除活动帖子评论
	 */
	public final static String REMOVE_ACTIVITIES_POST_COMMENT_URL = URL_API_HOST
			+ "activitypostcomment/delete";

	/**
	 * 活动帖子点赞
	 */
	public final static String UPDATE_ACTIVITIES_POST_PRAISE_URL = URL_API_HOST
			+ "activitypostpraise/update";

	/**
	 * 社区页面
	 */
	public final static String COMMUNITY_GET_NEWS = URL_API_HOST
			+ "communitynews/getNews";
	/**
	 * 社区成员点开进入社区页面
	 */
	public final static String COMMUNITY_GET_ROLE = URL_API_HOST
			+ "community/getRoleByUID";
	/**
	 * 获取更多新闻
	 */
	public final static String COMMUNITY_NEWS_LIST = URL_API_HOST
			+ "communitynews/getNewsList";
	/**
	 * 获取发言权限
	 */
	public final static String GET_CHAT_POST_PERMISSION_URL = URL_API_HOST
			+ "circle/getSpeechAllow";
	/**
	 * 设置发言权限
	 */
	public final static String SET_CHAT_POST_PERMISSION_URL = URL_API_HOST
			+ "circle/setSpeechAllow";

	/**
	 * 获取圈子设置
	 */
	public final static String GET_CIRCLE_CONFIG_URL = URL_API_HOST
			+ "circle/getCircleConfig";
	/**
	 * 设置圈子
	 */
	public final static String SET_CIRCLE_CONFIG_URL = URL_API_HOST
			+ "circle/setCircleConfig";
	/**
	 * 获取圈子信息
	 */
	public final static String GET_CIRCLE_INFO_URL = URL_API_HOST
			+ "circle/getCircleInfo";

	/**
	 * 获取当前用户在当前圈子中的权限
	 */
	public final static String GET_USER_POWER_OF_CIRCLE = URL_API_HOST
			+ "circle/getUserPowerOfCircle";

	/**
	 * 发布图文
	 */
	public final static String POST_IMAGETEXT_URL = URL_API_HOST
			+ "post/push";

	/**
	 * 搜个人
	 */
	public final static String GET_SEARCH_MEMBER_URL = URL_API_HOST
			+ "circle/searchMember";

	/**
	 * 设置成员权限
	 */
	public final static String GET_Member_Power_URL = URL_API_HOST
			+ "circle/setMemberPower";

	/**
	 * 获取待确认人员
	 */
	public final static String GET_CIRCLE_CONFIRMMEMBER_URL = URL_API_HOST
			+ "circle/confirmMember";

	/**
	 * 获取成员
	 */
	public final static String GET_CIRCLE_MEMBER_URL = URL_API_HOST
			+ "circle/getMember";

	/**
	 * 根据RcID查询用户基本信息
	 */
	public final static String GET_USER_DETAIL_BY_CRID = URL_API_HOST
			+ "user/getUserDetailByRcID";



	/**
	 * 修改圈子信息
	 */
	public final static String MODIFY_CIRCLE_INFO_URL = URL_API_HOST
			+ "circle/updateCircleInfo";

	/**
	 * 获取推荐的圈子
	 */
	public final static String COMMUNITY_GET_RECOMMEND_CIRCLES = URL_API_HOST
			+ "community/getRecommendCircles";

	/**
	 * 搜个圈子
	 */
	public final static String COMMUNITY_NEARBY_SEARCH = URL_API_HOST
			+ "community/srhCommunityByKeyword";
	/**
	 * 获取推荐的帖子
	 */
	public final static String COMMUNITY_GET_RECOMMEND_POST = URL_API_HOST
			+ "community/getRecommendPost";
	/**
	 * 根据ID获取社区
	 */
	public final static String GET_COMMUNITY_BY_ID_URL = URL_API_HOST
			+ "community/getCommunityByID";
	/**
	 * 搜个圈子成员
	 */
	public final static String COMMUNITY_SEARCH_MEMBER = URL_API_HOST
			+ "community/searchMembers";
	/**
	 * 获取圈子成员
	 */
	public final static String COMMUNITY_GET_MEMBERS = URL_API_HOST
			+ "community/getCommunityMembers";
	/**
	 * 申请加入圈子
	 */
	public final static String APPLY_POWER_OF_COMMUNITY_URL = URL_API_HOST
			+ "apply/applyPowerOfCommunity";
	/**
	 * 邀请码加入
	 */
	public final static String JOIN_COMMUNITY_BY_INVITATION = URL_API_HOST
			+ "apply/joinCommunityByInvitation";
	/**
	 * 申请创建圈子
	 */
	public final static String APPLY_CREATE_CIRCLE = URL_API_HOST
			+ "apply/createCircle";

	/**
	 * 我的相册
	 */
	public final static String ALBUM_GET_URL = URL_API_HOST
			+ "album/getAlbumList";

	/**
	 * 相册内容
	 */
	public final static String ALBUM_GET_PHOTOS_URL = URL_API_HOST
			+ "photo/getPhotos";

	/**
	 * 获取相册标题
	 */
	public final static String ALBUM_GET_TITLE_URL = URL_API_HOST
			+ "photo/getAlbumTitle";
	/*
	 * 获取图片标题
	 */
	public final static String ALBUM_GET_PHOTO_TITLE_URL = URL_API_HOST
			+ "photo/getPhotoTitle";

	/*
	 * 删除图片
	 */
	public final static String ALBUM_DELETE_PHOTO_URL = URL_API_HOST
			+ "photo/deletePhoto";

	/*
	 * 图片评论
	 */
	public final static String ALBUM_COMMENT_URL = URL_API_HOST
			+ "photo/commentPhoto";

	/**
	 * 获取图片评论列表
	 */
	public final static String ALBUM_PHOTO_COMMENT_URL = URL_API_HOST
			+ "photo/getPhotoComment";
	/**
	 * 获取图片子评论
	 */
	public final static String ALBUM_PHOTO_SUBCOMMENT_URL = URL_API_HOST
			+ "photo/getPhotoSubComment";

	/*
	 * 删除图片评论
	 */
	public final static String ALBUM_DEL_PHOTO_COMMENT_URL = URL_API_HOST
			+ "photo/delPhotoComment";

	/*
	 * 赞图片
	 */
	public final static String ALBUM_PRAISE_URL = URL_API_HOST
			+ "photo/praisePhoto";

	/*
	 * 删除相册
	 */
	public final static String ALBUM_DELETE_URL = URL_API_HOST
			+ "album/deleteAlbum";

	/*
	 * 更新相册信息
	 */
	public final static String ALBUM_UPDATE_INFO_URL = URL_API_HOST
			+ "album/updateAlbumInfo";

	/*
	 * 校验相册密码
	 */
	public final static String ALBUM_CHECK_PWD_URL = URL_API_HOST
			+ "album/checkAlbumPwd";

	/*
	 * 创建相册
	 */
	public final static String ALBUM_CREATE_URL = URL_API_HOST
			+ "album/createAlbum";

	/*
	 * 添加图片到相册
	 */
	public final static String ALBUM_ADD_PHOTO_URL = URL_API_HOST
			+ "photo/addPhotoToAlbum";

	/**
	 * 举报
	 */
	public final static String COMMON_REPORT = URL_API_HOST
			+ "common/report";

	/**
	 * 收藏
	 */
	public final static String COMMON_COLLECTION = URL_API_HOST
			+ "common/collection";

	/**
	 * 上报经纬度
	 */
	public final static String GET_GAOED_UPDATE_USER_URL = URL_API_HOST
			+ "gaode/updateUser";

	/**
	 * 上获取附近用户
	 */
	public final static String GET_GAODE_AROUND_USER_URL = URL_API_HOST
			+ "gaode/getAroundUser";
	/**
	 * 上获取周围用户
	 */
	public final static String GET_GAODE_LOCAL_USER_URL = URL_API_HOST
			+ "gaode/getLocalUser";
	/**
	 * 获取附近圈子
	 */
	public final static String GET_GAODE_NEARBY_COMMUNITY_URL = URL_API_HOST
			+ "gaode/getLocalCommunity";

	/**
	 * 几个数据字典
	 */
	public final static String COMMON_GET_DICTIONARY = URL_API_HOST + "common/getDictionary";

	/**
	 * 获取消息
	 */
	public final static String COMMON_GET_MESSAGE = URL_API_HOST + "common/getMessage";
	/**
	 * 发布资讯
	 */
	public final static String  COMMUNITY_PUBLISH_NEWS= URL_API_HOST
			+ "communitynews/releaseNews";

	/**
	 * 获取资讯评论
	 */
	public static final String COMMUNITYNEWS_GETCOMMENT =  URL_API_HOST + "communitynews/getComment";

	/**
	 * 给新闻评论 commentNews
	 */
	public static final String COMMUNITYNEWS_COMMENTNEWS =  URL_API_HOST + "communitynews/commentNews";

	/**
	 * 新闻赞
	 */
	public static final String COMMUNITYNEWS_PRAISENEWS =  URL_API_HOST + "communitynews/praiseNews";

	/**
	 * 删除新闻
	 */
	public static final String COMMUNITYNEWS_DELETE =  URL_API_HOST + "communitynews/delete";

	/**
	 * 删除新闻评论
	 */
	public static final String COMMUNITYNEWS_DELETECOMMENT =  URL_API_HOST + "communitynews/deleteComment";

	/**
	 * 获取新闻子评论
	 */
	public static final String COMMUNITYNEWS_GETSUBCOMMENT =  URL_API_HOST + "communitynews/getSubComment";
}
