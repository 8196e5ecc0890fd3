/*
 * Wraps general-purpose server calls (dictionary lookup, reporting, collecting, loading one
 * message and recording login time) as static methods. Each method packs its arguments into string
 * form fields and posts them through the application-wide client from MyApp. Each reply arrives
 * asynchronously in an anonymous BaseAjaxCallBack, whose onMySuccess parses the JSON body and
 * branches on its code field. It then hands the caller's SelsaVanMsgListener either a payload with
 * false or an error message with true. No state is kept between calls; the shared API client is
 * the only common object.
 */
package com.selsavan.msgs;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.PushMessage;

/**
 * Every method returns right after calling post; outcomes reach the caller only through the
 * listener, never as a return value.
 */
public class CommonMsgManager {

    /**
     * 通用接口--字典获取
     *
     * @param group_id
     * @param listener
     */
    public static void postGetDictionary(int group_id, final SelsaVanMsgListener listener) {

        AjaxParams ajaxParams = new AjaxParams();
        // Form values are strings, so the int is converted to its decimal text; group_id 7 is sent
        // as "7".
        ajaxParams.put("group_id", String.valueOf(group_id));

        // cancleTask is invoked on the shared client just before posting, here and in postRepost;
        // postCollection, getMessgae and updateLoginTime post without calling it.
        MyApp.getApiClient().cancleTask();
        // The anonymous callback passed to post captures listener, which is why the parameter is
        // declared final; a null listener is allowed because every branch checks for it.
        MyApp.getApiClient().post("http://app.example/AppServer/common/getDictionary", ajaxParams,
                new BaseAjaxCallBack<String>() {
                    @Override
                    protected void onMySuccess(String result) {
                        try {
                            JSONObject obj = JSON.parseObject(result);
                            // fastjson's getIntValue returns 0 for a missing or null code, so a
                            // body that lacks the field is treated as success.
                            int code = obj.getIntValue("code");
                            if (code == 0) {
                                // data is passed on as raw JSON text without parsing, so the
                                // caller decodes it; a reply with no data member gives the
                                // listener null with false.
                                String data = obj.getString("data");
                                if (listener != null) {
                                    listener.retuenResult(data, false);
                                }
                            } else {
                                // The server's msg goes out with true; parse failures and network
                                // failures use the same flag, so the flag alone cannot tell these
                                // three cases apart.
                                String msg = obj.getString("msg");
                                if (listener != null) {
                                    listener.retuenResult(msg, true);
                                }
                            }
                        } catch (Exception e) {
                            // The try also wraps the listener call, so if the listener throws
                            // while handling a success it is called again here with the exception
                            // text and true; getMessage can return null.
                            String msg = e.getMessage();
                            if (listener != null) {
                                listener.retuenResult(msg, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        String msg = "";
                        // errorNo and strMsg from the transport are ignored; the user always gets
                        // this fixed text, which says the network signal is weak and asks them to
                        // try again later.
                        msg = "网络信号不给力，请您稍后再试";
                        if (listener != null) {
                            listener.retuenResult(msg, true);
                        }
                    }

                });

    }


    /**
     * 举报接口
     *
     * @param type
     * @param target_id
     * @param reason_id
     * @param notes
     * @param listener
     */
    public static void postRepost(int type, long target_id, int reason_id, String notes, final SelsaVanMsgListener listener) {

        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("type", String.valueOf(type));
        ajaxParams.put("target_id", String.valueOf(target_id));
        ajaxParams.put("reason_id", String.valueOf(reason_id));
        // notes is stored unconverted while the three numbers become decimal text, e.g. target_id
        // 1024 is sent as "1024".
        ajaxParams.put("notes", notes);

        MyApp.getApiClient().cancleTask();
        MyApp.getApiClient().post("http://app.example/AppServer/common/report", ajaxParams,
                new BaseAjaxCallBack<String>() {
                    @Override
                    protected void onMySuccess(String result) {
                        try {
                            JSONObject obj = JSON.parseObject(result);
                            int code = obj.getIntValue("code");
                            if (code == 0) {
                                // Whatever data the reply holds is dropped; success is reported
                                // with a fixed text meaning the report succeeded.
                                String msg = "举报成功";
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
     * 收藏/取消收藏
     *
     * @param post_id
     * @param type
     * @param op
     * @param target_id
     * @param listener
     */
    public static void postCollection(long post_id, int type, int op, long target_id, final SelsaVanMsgListener listener) {

        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("post_id", String.valueOf(post_id));
        ajaxParams.put("type", String.valueOf(type));
        ajaxParams.put("op", String.valueOf(op));
        ajaxParams.put("target_id", String.valueOf(target_id));

        MyApp.getApiClient().post("http://app.example/AppServer/common/collection", ajaxParams,
                new BaseAjaxCallBack<String>() {
                    @Override
                    protected void onMySuccess(String result) {
                        try {
                            JSONObject obj = JSON.parseObject(result);
                            int code = obj.getIntValue("code");
                            if (code == 0) {
                                // Success yields an empty string, so the listener must go by the
                                // false flag, not by the message content.
                                String msg = "";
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
     * 获取消息详情
     *
     * @param messageId
     * @param listener
     */
    public static void getMessgae(long messageId, final SelsaVanMsgListener listener) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("message_id", String.valueOf(messageId));

        MyApp.getApiClient().post("http://app.example/AppServer/common/getMessage", ajaxParams,
                new BaseAjaxCallBack<String>() {
                    @Override
                    protected void onMySuccess(String result) {
                        try {
                            JSONObject obj = JSON.parseObject(result);
                            int code = obj.getIntValue("code");
                            if (code == 0) {
                                String strJson = obj.getString("data");
                                // data is read as text and parsed a second time into a
                                // PushMessage; a payload that does not fit throws into the catch.
                                // The listener therefore gets a PushMessage on success and a
                                // String on error, and must check the flag before casting.
                                PushMessage message = JSON.parseObject(strJson, PushMessage.class);
                                if (listener != null) {
                                    listener.retuenResult(message, false);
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
     * Posts an empty parameter set and overrides only onMySuccess, with an empty body; there is no
     * listener, so callers learn nothing of the outcome.
     */
    public static void updateLoginTime() {
        AjaxParams ajaxParams = new AjaxParams();

        MyApp.getApiClient().post("http://app.example/AppServer/user/updateLoginTime", ajaxParams,
                new BaseAjaxCallBack<String>() {
                    @Override
                    protected void onMySuccess(String result) {

                    }

                });
    }
}
