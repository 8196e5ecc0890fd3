/*
 * Sends actions on posts (deleting a post, praising, commenting and deleting a comment) and loads
 * a single post, each through the shared client from MyApp. Every static method fills AjaxParams
 * and posts; the anonymous BaseAjaxCallBack parses the JSON reply, branches on code and calls the
 * SelsaVanMsgListener. Success payloads differ per method: delDynamic passes the data text,
 * praiseDynamic and addPostComment an empty string, delPostComment a fixed text, and
 * getDymicPostDetail a DynamicModel. Every failure arrives as a String with true. Only
 * getDymicPostDetail posts without calling cancleTask first.
 */
package com.selsavan.msgs;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.DynamicModel;

public class DynamicMsgManager {

    /**
     * 删除动态贴子
     *
     * @param user_post_id
     * @param page
     * @param row
     * @param listener
     */
    public static void delDynamic(long user_post_id, int page, int row, final SelsaVanMsgListener listener) {

        // Each call builds a fresh AjaxParams, so fields from earlier requests are never carried
        // over.
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("user_post_id", String.valueOf(user_post_id));
        ajaxParams.put("page", String.valueOf(page));
        // delDynamic sends page and row along with the id, as text such as "1" and "20"; the code
        // does not use them itself.
        ajaxParams.put("row", String.valueOf(row));

        MyApp.getApiClient().cancleTask();
        MyApp.getApiClient().post("http://app.example/AppServer/mine/delDynamic", ajaxParams,
                new BaseAjaxCallBack<String>() {
                    @Override
                    protected void onMySuccess(String result) {
                        try {
                            JSONObject obj = JSON.parseObject(result);
                            int code = obj.getIntValue("code");
                            // getIntValue turns a missing code into 0, so such a reply follows the
                            // success branch.
                            if (code == 0) {

                                // The data text is forwarded unparsed, so the caller decides how
                                // to read what the server returns after the delete.
                                String data = obj.getString("data");
                                if (listener != null) {
                                    listener.retuenResult(data, false);
                                }
                            } else {
                                String msg = obj.getString("msg");
                                if (listener != null) {
                                    listener.retuenResult(msg, true);
                                }
                            }
                        } catch (Exception e) {
                            // Listener exceptions thrown inside the try end up here too, causing a
                            // second call with true and the exception's text, which may be null.
                            String msg = e.getMessage();
                            if (listener != null) {
                                listener.retuenResult(msg, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        String msg = "";
                        msg = "网络信号不给力，请您稍后再试";
                        if (listener != null) {
                            listener.retuenResult(msg, true);
                        }
                    }

                });
    }


    /**
     * 点赞或取消点赞
     *
     * @param type
     * @param target_id
     * @param listener
     */
    public static void praiseDynamic(int type, long target_id, final SelsaVanMsgListener listener) {

        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("type", String.valueOf(type));
        // Parameter order here is type then target_id; the two travel as separate text fields with
        // no check on type.
        ajaxParams.put("target_id", String.valueOf(target_id));

        MyApp.getApiClient().cancleTask();
        // The final listener is captured by the anonymous callback so it can still be called after
        // praiseDynamic has returned.
        MyApp.getApiClient().post("http://app.example/AppServer/mine/praiseDynamic", ajaxParams,
                new BaseAjaxCallBack<String>() {
                    @Override
                    protected void onMySuccess(String result) {
                        try {
                            JSONObject obj = JSON.parseObject(result);
                            int code = obj.getIntValue("code");
                            if (code == 0) {

                                String msg = "";
                                if (listener != null) {
                                    // Nothing from the reply reaches the listener on success, just
                                    // an empty string with false.
                                    listener.retuenResult(msg, false);
                                }
                            } else {
                                String msg = obj.getString("msg");
                                // A non-zero code forwards the server's msg, which is null if the
                                // reply has no msg member.
                                if (listener != null) {
                                    listener.retuenResult(msg, true);
                                }
                            }
                        } catch (Exception e) {
                            String msg = e.getMessage();
                            if (listener != null) {
                                listener.retuenResult(msg, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        String msg = "";
                        msg = "网络信号不给力，请您稍后再试";
                        if (listener != null) {
                            listener.retuenResult(msg, true);
                        }
                    }

                });
    }


    /**
     * 评论贴子
     *
     * @param parent_id
     * @param target_user_id
     * @param post_id
     * @param content
     * @param listener
     */
    public static void addPostComment(long target_user_id, long parent_id, long post_id, String content, final SelsaVanMsgListener listener) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("target_user_id", String.valueOf(target_user_id));
        ajaxParams.put("parent_id", String.valueOf(parent_id));
        ajaxParams.put("post_id", String.valueOf(post_id));
        // The signature order is target_user_id, parent_id, post_id, and all three are long, so
        // passing them in another order still compiles and sends the ids under the wrong keys.
        ajaxParams.put("content", content);

        MyApp.getApiClient().cancleTask();
        MyApp.getApiClient().post("http://app.example/AppServer/mine/addPostComment", ajaxParams,
                new BaseAjaxCallBack<String>() {
                    @Override
                    protected void onMySuccess(String result) {
                        try {
                            JSONObject obj = JSON.parseObject(result);
                            int code = obj.getIntValue("code");
                            if (code == 0) {

                                String msg = "";
                                if (listener != null) {
                                    // Like praiseDynamic, a successful comment yields an empty
                                    // string; the created comment is not returned.
                                    listener.retuenResult(msg, false);
                                }
                            } else {
                                String msg = obj.getString("msg");
                                if (listener != null) {
                                    listener.retuenResult(msg, true);
                                }
                            }
                        } catch (Exception e) {
                            String msg = e.getMessage();
                            if (listener != null) {
                                listener.retuenResult(msg, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        String msg = "";
                        msg = "网络信号不给力，请您稍后再试";
                        if (listener != null) {
                            listener.retuenResult(msg, true);
                        }
                    }

                });
    }


    /**
     * 删除评论
     *
     * @param comment_id
     * @param listener
     */
    public static void delPostComment(long comment_id, final SelsaVanMsgListener listener) {
        AjaxParams ajaxParams = new AjaxParams();
        // comment_id is the only field; the listener is not told which comment was removed.
        ajaxParams.put("comment_id", String.valueOf(comment_id));


        MyApp.getApiClient().cancleTask();
        MyApp.getApiClient().post("http://app.example/AppServer/mine/delPostComment", ajaxParams,
                new BaseAjaxCallBack<String>() {
                    @Override
                    protected void onMySuccess(String result) {
                        try {
                            JSONObject obj = JSON.parseObject(result);
                            int code = obj.getIntValue("code");
                            if (code == 0) {

                                // Unlike the other write calls here, success comes with a fixed
                                // text meaning the deletion succeeded.
                                String msg = "删除成功";
                                if (listener != null) {
                                    listener.retuenResult(msg, false);
                                }
                            } else {
                                String msg = obj.getString("msg");
                                if (listener != null) {
                                    listener.retuenResult(msg, true);
                                }
                            }
                        } catch (Exception e) {
                            String msg = e.getMessage();
                            if (listener != null) {
                                listener.retuenResult(msg, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        String msg = "";
                        msg = "网络信号不给力，请您稍后再试";
                        if (listener != null) {
                            listener.retuenResult(msg, true);
                        }
                    }

                });
    }

    /**
     * 获取动态贴子详情
     *
     * @param postId
     * @param listener
     */
    public static void getDymicPostDetail(long postId, final SelsaVanMsgListener listener) {

        AjaxParams ajaxParams = new AjaxParams();
        // postId is sent under the key user_post_id, the same key delDynamic uses for its id.
        ajaxParams.put("user_post_id", String.valueOf(postId));

        // No cancleTask precedes this post, making this the one method in the class that does not
        // call it.
        MyApp.getApiClient().post("http://app.example/AppServer/mine/getSinglPost", ajaxParams,
                new BaseAjaxCallBack<String>() {
                    @Override
                    protected void onMySuccess(String result) {
                        try {
                            JSONObject obj = JSON.parseObject(result);
                            int code = obj.getIntValue("code");
                            if (code == 0) {
                                // getObject maps the data member straight into a DynamicModel
                                // without an intermediate string step; a mismatch throws into the
                                // catch. The listener gets a DynamicModel on success but a String
                                // on error.
                                DynamicModel post = obj.getObject("data", DynamicModel.class);
                                if (listener != null) {
                                    listener.retuenResult(post, false);
                                }
                            } else {
                                String msg = obj.getString("msg");
                                if (listener != null) {
                                    listener.retuenResult(msg, true);
                                }
                            }
                        } catch (Exception e) {
                            // Catches parse or mapping failures and listener exceptions alike and
                            // reports them with true.
                            String msg = e.getMessage();
                            if (listener != null) {
                                listener.retuenResult(msg, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        String msg = "";
                        // The fixed weak-network text replaces whatever errorNo and strMsg the
                        // transport supplied.
                        msg = "网络信号不给力，请您稍后再试";
                        if (listener != null) {
                            listener.retuenResult(msg, true);
                        }
                    }

                });
    }
}
