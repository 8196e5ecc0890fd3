/*
 * Shared string constants, including a style block for loaded pages. The block pads the body by
 * 10px with border-box sizing and no horizontal scroll. It also gives images inside common
 * container tags automatic height and a 5px bottom margin, along with full width.
 */
package com.selsavan.common;

public class Config {
    public static final String CONST_PASSWORD = "YOUR_CONST_PASSWORD";
    public static final String LOCAL_CONFIG = "local_config";
    public static final String SOUND_VERATER = "sound_verater";
    public static final String CUR_COMMUNITY = "cur_community";
    public static final String LOGIN_USER = "login_user";
    public static final String CUR_MINE_INFO_STRING = "cur_mine_info";
    public static final String MY_JOIN_CIRCLES = "mine_join_circles";
    // 浏览器加载网页的时候调整图片的宽度填充屏幕
    public static final String WEB_CSS = "<style type='text/css'>"
            + "body{width:100%;"
            + "height:auto;"
            + "padding:10px;"
            + "margin:0;box-sizing: border-box; overflow-x: hidden; }"
            + " li > img, a > img, ol > img, th > img, ul > img, samp > img, br > img,"
            + "link > img, div > img, span > img, strong > img,"
            + "td > img, p > img{width:100%;"
            + "height:auto;"
            + "margin-bottom:5px;}" + "</style>";

}
