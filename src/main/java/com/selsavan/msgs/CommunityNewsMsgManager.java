/*
 * Handles community news comments: it loads comment pages and their reply pages, posts a comment
 * or reply, sends a praise flag, and deletes news items and comments. Each static method fills
 * AjaxParams, calls cancleTask on the shared client from MyApp, then posts. The anonymous
 * BaseAjaxCallBack parses the JSON reply and branches on code. The two read methods turn data into
 * lists of DynamicComment or DynamicSubcomment, while the four write methods report an empty
 * string on success. Server errors, parse exceptions and transport failures all reach the
 * SelsaVanMsgListener as a String with true.
 */
package com.selsavan.msgs;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.DynamicComment;
import com.selsavan.model.DynamicSubcomment;

import java.util.List;

public class CommunityNewsMsgManager {

    private static char[] group_id;

    /**
     * 获取社区点评
     *
     * @param community_news_id
     * @param page
     * @param row
     * @param row_sub
     * @param listener
     */
    public static void getNewsComment(long community_news_id, int page, int row, int row_sub,
    		final SelsaVanMsgListener listener) {

        // A fresh AjaxParams is built per call, so fields from one request never carry into
        // another.
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("community_news_id", String.valueOf(community_news_id));
        ajaxParams.put("page", String.valueOf(page));
        ajaxParams.put("row", String.valueOf(row));
        // page, row and row_sub are forwarded as text with no range check, so 0 or a negative
        // value such as -5 reaches the server as "0" or "-5".
        ajaxParams.put("row_sub", String.valueOf(row_sub));

        // cancleTask on the shared client precedes the post in every method of this class, reads
        // and writes alike.
        MyApp.getApiClient().cancleTask();
        MyApp.getApiClient().post("http://app.example/AppServer/communitynews/getComment", ajaxParams,
                new BaseAjaxCallBack<String>() {
                    @Override
                    protected void onMySuccess(String result) {
                        try {
                            JSONObject obj = JSON.parseObject(result);
                            // A missing code reads as 0 through getIntValue and therefore counts
                            // as success.
                            int code = obj.getIntValue("code");
                            if (code == 0) {

                                String data = obj.getString("data");
                                // parseArray maps the data text onto DynamicComment; an empty JSON
                                // array gives an empty list, and elements that cannot be mapped
                                // throw into the catch, which reports the exception text.
                                List<DynamicComment> newsCommentList = JSON.parseArray(data, DynamicComment.class);

                                if (listener != null) {
                                    // The listener receives a List here but a String on every
                                    // error path, so it must test the flag before casting the
                                    // result.
                                    listener.retuenResult(newsCommentList, false);
                                }
                            } else {
                                String msg = obj.getString("msg");
                                if (listener != null) {
                                    listener.retuenResult(msg, true);
                                }
                            }
                        } catch (Exception e) {
                            // Because the listener call sits inside the try, an exception thrown
                            // by the listener itself lands here and triggers a second call with
                            // true.
                            String msg = e.getMessage();
                            if (listener != null) {
                                listener.retuenResult(msg, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        String msg = "";
                        // Transport details in errorNo and strMsg are discarded in favour of a
                        // fixed text saying the network is weak and to retry later.
                        msg = "网络信号不给力，请您稍后再试";
                        if (listener != null) {
                            listener.retuenResult(msg, true);
                        }
                    }

                });
    }

    /**
     * 获取社区点评回复
     *
     * @param comment_id
     * @param page
     * @param row
     * @param listener
     */
    public static void getNewsSubComment(long comment_id, int page, int row, final SelsaVanMsgListener listener) {

        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("comment_id", String.valueOf(comment_id));
        ajaxParams.put("page", String.valueOf(page));
        // comment_id, page and row are sent as given text, e.g. page 2 and row 10 travel as "2"
        // and "10".
        ajaxParams.put("row", String.valueOf(row));

        MyApp.getApiClient().cancleTask();
        // Reply paging uses page and row only; unlike getNewsComment, this request sends no
        // row_sub.
        MyApp.getApiClient().post("http://app.example/AppServer/communitynews/getSubComment", ajaxParams,
                new BaseAjaxCallBack<String>() {
                    @Override
                    protected void onMySuccess(String result) {
                        try {
                            JSONObject obj = JSON.parseObject(result);
                            int code = obj.getIntValue("code");
                            if (code == 0) {

                                String data = obj.getString("data");
                                // Elements are mapped onto DynamicSubcomment; as with the
                                // top-level list, a mapping error is reported through the catch
                                // with true.
                                List<DynamicSubcomment> newsSubCommentList = JSON.parseArray(data, DynamicSubcomment.class);

                                if (listener != null) {
                                    listener.retuenResult(newsSubCommentList, false);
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
     * 社区点评发表/回复
     *
     * @param parent_id
     * @param content
     * @param listener
     */
    public static void commentNews(long community_news_id, long target_user_id,
                                   long parent_id, String content, final SelsaVanMsgListener listener) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("community_news_id", String.valueOf(community_news_id));
        ajaxParams.put("target_user_id", String.valueOf(target_user_id));
        ajaxParams.put("parent_id", String.valueOf(parent_id));
        // All three ids are always sent, so a new comment and a reply differ only in the values
        // the caller passes; content is put unconverted and is not checked for empty text.
        ajaxParams.put("content", content);


        MyApp.getApiClient().cancleTask();
        // Only code decides between the empty success string and the server's msg, exactly as in
        // the praise and delete methods below.
        MyApp.getApiClient().post("http://app.example/AppServer/communitynews/commentNews", ajaxParams,
                new BaseAjaxCallBack<String>() {
                    @Override
                    protected void onMySuccess(String result) {
                        try {
                            JSONObject obj = JSON.parseObject(result);
                            int code = obj.getIntValue("code");
                            if (code == 0) {

                                // Success has no payload: any data in the reply is discarded and
                                // the listener receives an empty string with false.
                                String data = "";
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
                            // A malformed reply, for example plain text instead of JSON, makes
                            // parseObject throw and lands here with true.
                            String msg = e.getMessage();
                            if (listener != null) {
                                listener.retuenResult(msg, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, final String strMsg) {
                        String msg = "";
                        msg = "网络信号不给力，请您稍后再试";
                        if (listener != null) {
                            listener.retuenResult(msg, true);
                        }
                    }

                });
    }

    /**
     * 点赞/取消点赞
     *
     * @param target_id
     * @param type
     * @param is_praise
     * @param listener
     */
    public static void praiseNews(long target_id, int type, int is_praise, final SelsaVanMsgListener listener) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("target_id", String.valueOf(target_id));
        ajaxParams.put("type", String.valueOf(type));
        // is_praise is forwarded as any int without checking it against a fixed set of values; 1
        // is sent as "1".
        ajaxParams.put("is_praise", String.valueOf(is_praise));


        MyApp.getApiClient().cancleTask();
        MyApp.getApiClient().post("http://app.example/AppServer/communitynews/praiseNews", ajaxParams,
                new BaseAjaxCallBack<String>() {
                    @Override
                    protected void onMySuccess(String result) {
                        try {
                            JSONObject obj = JSON.parseObject(result);
                            int code = obj.getIntValue("code");
                            if (code == 0) {

                                String data = "";
                                if (listener != null) {
                                    // The listener learns only that the praise request succeeded;
                                    // any count in the reply is discarded, so a displayed tally
                                    // must be adjusted by the caller.
                                    listener.retuenResult(data, false);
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
     * 新闻删除
     *
     * @param community_news_id
     * @param listener
     */

    public static void deleteNews(long community_news_id, final SelsaVanMsgListener listener) {
        AjaxParams ajaxParams = new AjaxParams();
        // Only the news id is sent; the listener gets no id back on success, so the caller must
        // keep track of which item it asked to delete.
        ajaxParams.put("community_news_id", String.valueOf(community_news_id));

        MyApp.getApiClient().cancleTask();
        MyApp.getApiClient().post("http://app.example/AppServer/communitynews/delete", ajaxParams,
                new BaseAjaxCallBack<String>() {
                    @Override
                    protected void onMySuccess(String result) {
                        try {
                            JSONObject obj = JSON.parseObject(result);
                            int code = obj.getIntValue("code");
                            // code 0 is the only success value; any other code, e.g. 1, sends the
                            // server's msg with true.
                            if (code == 0) {

                                String data = "";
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
     * 点评删除
     *
     * @param comment_id
     * @param listener
     */
    public static void deleteNewsComment(long comment_id, final SelsaVanMsgListener listener) {
        AjaxParams ajaxParams = new AjaxParams();
        // comment_id is the only field; like deleteNews, success carries an empty string and no
        // echo of the deleted id.
        ajaxParams.put("comment_id", String.valueOf(comment_id));


        MyApp.getApiClient().cancleTask();
        MyApp.getApiClient().post("http://app.example/AppServer/communitynews/deleteComment", ajaxParams,
                new BaseAjaxCallBack<String>() {
                    @Override
                    protected void onMySuccess(String result) {
                        try {
                            JSONObject obj = JSON.parseObject(result);
                            int code = obj.getIntValue("code");
                            if (code == 0) {

                                String data = "";
                                if (listener != null) {
                                    listener.retuenResult(data, false);
                                }
                            } else {
                                // If the reply has no msg member, getString returns null and the
                                // listener gets null with true.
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
                            // As in the other methods, a transport failure reaches the listener
                            // with the fixed weak-network text and true.
                            listener.retuenResult(msg, true);
                        }
                    }

                });
    }
}
