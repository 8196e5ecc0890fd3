/*
 * Binds a list of JMessage notifications to list rows and opens a matching screen when a row is
 * tapped. setDatas supplies the list, and getCount reports one placeholder row while the list is
 * empty. getView inflates a row once and caches its views in a ViewHolder tag. It then picks one
 * of five layout groups by the message's msgid and fills it with names, coloured keywords, images
 * and a relative time, with setColor doing the colouring. A tap goes to setOnAction, which picks
 * the target activity from the same msgid, uses jumpToActivity for comment notifications and, for
 * ids 1, 5, 6 and 7, asks MyApp to remove the message.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.ActivitiesDetailActivity;
import com.selsavan.activity.ArticleDetailActivity;
import com.selsavan.activity.CheckNotifyActivity;
import com.selsavan.activity.CircleDetailActivity;
import com.selsavan.activity.PhotoCommentNotifyActivity;
import com.selsavan.activity.PostDetailActivity;
import com.selsavan.activity.SharePostCommentsActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.JMessage;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageNotifyAdapter extends BaseAdapter {

    /**
     * Fixed text sent as the "content" extra to CheckNotifyActivity when a message with id 150 or
     * 153 is tapped; it is read nowhere else.
     */
    private final String Msg1="你好，您上传的资料无法验证您的地理属性，需重新上传才能加入社区。感谢您的理解和支持。";
    /**
     * Sent as the "reason" extra together with Msg1 for ids 150 and 153.
     */
    private final String reason1="资料无法验证您的地理属性，需要重新上传才能加入社区。";

    /**
     * Used to inflate rows, to read the highlight colour and to start every target screen, so
     * results for request code 1 come back to this activity.
     */
    private Activity activity;
    /**
     * Starts empty, so getCount and getView take the placeholder path until setDatas runs;
     * setDatas keeps the caller's list reference, not a copy.
     */
    private List<JMessage> messsages=new ArrayList<JMessage>();
    /**
     * Height in pixels written into the placeholder row's layout params when there are no
     * messages.
     */
    private int heght;

    /**
     * Only stores the activity and the placeholder height; no rows have data until setDatas is
     * called.
     */
    public MessageNotifyAdapter(Activity act,int heght){
        this.activity=act;
        this.heght=heght;
    }

    /**
     * A null list is ignored, so the current list and rows stay as they were. Otherwise the given
     * list becomes the backing list and the view is told to redraw; a caller that edits that list
     * later must notify again.
     */
    public void setDatas(List<JMessage> jMsgs){
        if(jMsgs!=null){
            messsages=jMsgs;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // An empty or null list still yields one row, which getView fills with the no-message
        // placeholder. Example: 0 messages give a count of 1, 3 messages give 3.
        return (messsages==null||messsages.size()==0)?1:messsages.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are not exposed as items, so every position returns null; getView reads the list
        // directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {

        ViewHolder holder=null;
        // A row is inflated only when no recycled view is offered. All view lookups happen once
        // here and are cached in a holder stored as the view's tag, which the else branch reads
        // back.
        if(view==null){
            holder=new ViewHolder();
            view= LayoutInflater.from(activity).inflate(R.layout.item_message_notify_adapter,null);

            // llItem is shown or hidden as a whole against the placeholder and receives the click
            // listener; the next three views form group 1, a title with a count line and no image
            // or time.
            holder.llItem=(LinearLayout)view.findViewById(R.id.ll_item);
            holder.rlNotifyMsg1=(RelativeLayout)view.findViewById(R.id.rl_notify_message_id1);
            holder.commentCountTv=(TextView)view.findViewById(R.id.comment_count_id);
            holder.tipTitleTv=(TextView)view.findViewById(R.id.tip_title_tv_id);

            // Group 2 has an avatar, a title, a picture, a content line and a time.
            holder.rlNotifymsg2=(RelativeLayout)view.findViewById(R.id.rl_notify_message_id2);
            holder.headIcon2=(ImageView) view.findViewById(R.id.head_con);
            holder.title2Tv=(TextView) view.findViewById(R.id.tv_title);
            holder.bg2Iv=(ImageView)view.findViewById(R.id.bg_iv_id);
            holder.content2Tv=(TextView) view.findViewById(R.id.content_tv_id);


            holder.time2Tv=(TextView) view.findViewById(R.id.time_tv_id);


            // Group 3 has an avatar, title, content and time but no picture.
            holder.rlNotifymsg3=(RelativeLayout)view.findViewById(R.id.rl_notify_message_id3);
            holder.headIcon3=(ImageView) view.findViewById(R.id.head_con3);
            holder.title3Tv=(TextView) view.findViewById(R.id.tv_title3);
            holder.content3Tv=(TextView) view.findViewById(R.id.tv_content3);


            holder.time3Tv=(TextView) view.findViewById(R.id.time_tv_id3);

            // Group 4 is text only: title, content and time.
            holder.rlNotifymsg4=(RelativeLayout)view.findViewById(R.id.rl_notify_message_id4);
            holder.title4Tv=(TextView) view.findViewById(R.id.tv_title4);
            holder.content4Tv=(TextView) view.findViewById(R.id.tv_content4);
            holder.time4Tv=(TextView) view.findViewById(R.id.time_tv_id4);

            // Group 5 has a title, picture, content and time but no avatar.
            holder.rlNotifymsg5=(RelativeLayout)view.findViewById(R.id.rl_notify_message_id5);
            holder.title5Tv=(TextView) view.findViewById(R.id.tv_title5);
            holder.bg5Iv=(ImageView)view.findViewById(R.id.bg_iv_id5);
            holder.content5Tv=(TextView) view.findViewById(R.id.content_tv_id5);
            holder.time5Tv=(TextView) view.findViewById(R.id.time_tv_id5);


            // Placeholder shown in place of llItem when there are no messages.
            holder.rl_no_msg=(RelativeLayout)view.findViewById(R.id.rl_no_msg);


            view.setTag(holder);
        }else {
            holder=(ViewHolder)view.getTag();
        }

        // Each path sets both the placeholder and llItem visibility, because a recycled view may
        // come from the other path with the opposite state.
        if(messsages!=null && messsages.size()!=0){
            holder.rl_no_msg.setVisibility(View.GONE);
            holder.llItem.setVisibility(View.VISIBLE);
        // Declared final so the click listener created at the end of this path can capture this
        // row's message.
        final  JMessage model = messsages.get(pos);
            // A recycled row may still hold images from an earlier message. Clearing all four
            // image views first keeps a branch that loads no image, or a message lacking one, from
            // showing a stale picture.
            holder.headIcon2.setImageDrawable(null);
            holder.headIcon3.setImageDrawable(null);
            holder.bg2Iv.setImageDrawable(null);
            holder.bg5Iv.setImageDrawable(null);

        // Every branch sets all five groups, showing one and hiding four. Group 1 serves ids 1, 5,
        // 6 and 8. Group 2 serves 3, 4, 7, 22, 85 and 151. Group 3 serves 2, 80, 81, 83, 84, 86,
        // 150, 152 and 156. Group 4 serves 82, 87, 88, 90, 91, 93, 153, 155, 157 and 158. Group 5
        // serves 92 and 154.
        if (model.getMsgid() == 1) {//您报名的###活动有变化,点击查看
            holder.rlNotifyMsg1.setVisibility(View.VISIBLE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            // Group 1 shows a bracketed category tag in front of the title and the message count
            // below it; ids 5, 6 and 8 follow the same shape with another tag and a comment-count
            // wording.
            holder.tipTitleTv.setText("[活动]"+model.getTitle());
            holder.commentCountTv.setText("新增 "+String.valueOf(model.getMsgCount())+"人报名");

        }else
        if (model.getMsgid() == 2) {//您参与的活动已被组织者取消,点击查看详细
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.VISIBLE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);


            // The avatar is loaded only when headicon is present. Otherwise the ImageView is
            // cleared.
            if (model.getHeadicon() != null) {
                String headIcon = OssFileUrlParser.parseOssFileUrl(model.getHeadicon(), 80, 80);
                MyApp.getCCBmp().display(holder.headIcon3, headIcon);
            }
            // The title line is written only when a title exists. The two calls colour the
            // nickname and then the title in one string, the second call building on the spans the
            // first one left in the view.
            if (model.getTitle() != null) {
                String content = model.getNickname() + "已取消" + model.getTitle() + " 活动";

                setColor(content, model.getNickname(), holder.title3Tv);

                setColor(content, model.getTitle(), holder.title3Tv);
            }

            holder.content3Tv.setText("活动已取消, 请点击查看详细");

            // Every branch that shows a time formats create_time through
            // TimeStampParser.getTimeDesc the same way.
            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time3Tv.setText(strTime);
        }else
        if (model.getMsgid() == 3) {//您报名的活动"+name+"审核已通过
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.VISIBLE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);

            if (model.getHeadicon() != null) {
                String headIcon = OssFileUrlParser.parseOssFileUrl(model.getHeadicon(), 80, 80);
                MyApp.getCCBmp().display(holder.headIcon2, headIcon);
            }

            // Ids 3, 4 and 22 name the person from handle_name, while ids 7 and 151 use nickname.
            // Only that name is coloured, and the message title goes to the content line below.
            String strTitle=model.getHandle_name()+"同意你报名活动成功";

            setColor(strTitle,model.getHandle_name(),holder.title2Tv);
            // Group 2's picture comes from img for ids 3, 4, 7, 22 and 151; id 85 uses
            // circle_avatar instead.
            if (model.getImg() != null) {
                String img = OssFileUrlParser.parseOssFileUrl(model.getImg(), 80, 80);
                MyApp.getCCBmp().display(holder.bg2Iv, img);
            }
            holder.content2Tv.setText(model.getTitle());

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time2Tv.setText(strTime);

        }else
        if (model.getMsgid() == 4) {//您报名的"+name+"活动审核未通过
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.VISIBLE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            if (model.getHeadicon() != null) {
                String headIcon = OssFileUrlParser.parseOssFileUrl(model.getHeadicon(), 80, 80);
                MyApp.getCCBmp().display(holder.headIcon2, headIcon);
            }
            String strTitle=model.getHandle_name()+"拒绝你活动报名";

            setColor(strTitle,model.getHandle_name(),holder.title2Tv);
            if (model.getImg() != null) {
                String img = OssFileUrlParser.parseOssFileUrl(model.getImg(), 80, 80);
                MyApp.getCCBmp().display(holder.bg2Iv, img);
            }
            holder.content2Tv.setText(model.getTitle());

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time2Tv.setText(strTime);
        }else
        if (model.getMsgid() == 5) {//您有新的评论,点击查看
            holder.rlNotifyMsg1.setVisibility(View.VISIBLE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            holder.tipTitleTv.setText("[圈子帖子]"+model.getTitle());
            holder.commentCountTv.setText(String.valueOf(model.getMsgCount())+"条新评论");

        }else
        if (model.getMsgid() == 6) {//您有新的评论,点击查看
            holder.rlNotifyMsg1.setVisibility(View.VISIBLE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            holder.tipTitleTv.setText("[活动帖子]"+model.getTitle());
            holder.commentCountTv.setText(String.valueOf(model.getMsgCount())+"条新评论");
        }else
        if (model.getMsgid() == 7) {//有人评论您的动态,点击查看
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.VISIBLE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            if (model.getHeadicon() != null) {
                String headIcon = OssFileUrlParser.parseOssFileUrl(model.getHeadicon(), 80, 80);
                MyApp.getCCBmp().display(holder.headIcon2, headIcon);
            }
            String strTitle=model.getNickname()+"回复了";

            // A reply_user_id of 0 addresses the reader, otherwise the reply target's nickname is
            // used. Example: nickname "A", reply_user_id 5, reply_nickname "B", content "hi" give
            // "A回复了Bhi"; with reply_user_id 0 it is "A回复了你: hi".
            if(model.getReply_user_id()==0){
                strTitle+="你: ";
            }else{
                strTitle+=model.getReply_nickname();
            }

            if(model.getContent()!=null){
                strTitle+=model.getContent();
            }


            // Every occurrence of the nickname is coloured, including one that appears inside the
            // appended reply text.
            setColor(strTitle,model.getNickname(),holder.title2Tv);
            if (model.getImg() != null) {
                String img = OssFileUrlParser.parseOssFileUrl(model.getImg(), 80, 80);
                MyApp.getCCBmp().display(holder.bg2Iv, img);
            }
            holder.content2Tv.setText(model.getTitle());

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time2Tv.setText(strTime);
        }else
        if (model.getMsgid() == 8) {//您的相册有新的评论,点击查看
            holder.rlNotifyMsg1.setVisibility(View.VISIBLE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            holder.tipTitleTv.setText("[相册]"+model.getTitle());
            holder.commentCountTv.setText(String.valueOf(model.getMsgCount())+"条新评论");
        }else
        if (model.getMsgid() == 80) {//您申请的###同意加入
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.VISIBLE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            if (model.getHeadicon() != null) {
                String headIcon = OssFileUrlParser.parseOssFileUrl(model.getHeadicon(), 80, 80);
                MyApp.getCCBmp().display(holder.headIcon3, headIcon);
            }

            // Nickname "A" and name "B" give "A同意了你加入 B". The first call colours index 0 to 1; the
            // second call also colours index 8 to 9.
            String content=model.getNickname()+"同意了你加入 "+model.getName();

            setColor(content,model.getNickname(),holder.title3Tv);

            setColor(content,model.getName(),holder.title3Tv);

            holder.content3Tv.setText("很高兴你成为我们中的一份子");

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time3Tv.setText(strTime);
        }else
        if (model.getMsgid() == 81) {//您被###踢出
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.VISIBLE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            if (model.getHeadicon() != null) {
                String headIcon = OssFileUrlParser.parseOssFileUrl(model.getHeadicon(), 80, 80);
                MyApp.getCCBmp().display(holder.headIcon3, headIcon);
            }

            // A null name becomes an empty string here, so the title never ends in the text
            // "null"; only the nickname is coloured.
            String content=model.getNickname()+"将你踢出  "+(model.getName()==null?"":model.getName());

            setColor(content,model.getNickname(),holder.title3Tv);

            holder.content3Tv.setText("点击查看更多");

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time3Tv.setText(strTime);
        }else
        if (model.getMsgid() == 83) {//您申请的### 审核通过
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.VISIBLE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            if (model.getHeadicon() != null) {
                String headIcon = OssFileUrlParser.parseOssFileUrl(model.getHeadicon(), 80, 80);
                MyApp.getCCBmp().display(holder.headIcon3, headIcon);
            }

            // With a null name, Java string concatenation puts the text "null" into the title. The
            // second setColor call then returns at once, leaving only the nickname coloured.
            String content=model.getNickname()+"审核通过你成为  "+model.getName()+"管理员";

            setColor(content,model.getNickname(),holder.title3Tv);

            setColor(content,model.getName(),holder.title3Tv);

            holder.content3Tv.setText("点击查看更多");

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time3Tv.setText(strTime);
        }else
        if (model.getMsgid() == 84) {//您申请的### 审核拒绝
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.VISIBLE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            if (model.getHeadicon() != null) {
                String headIcon = OssFileUrlParser.parseOssFileUrl(model.getHeadicon(), 80, 80);
                MyApp.getCCBmp().display(holder.headIcon3, headIcon);
            }

            String content=model.getNickname()+"审核拒绝你成为  "+model.getName()+"管理员";

            setColor(content,model.getNickname(),holder.title3Tv);

            setColor(content,model.getName(),holder.title3Tv);

            // In groups 3 and 4, ids 82, 84, 86, 91, 93, 150, 156, 157 and 158 show the message's
            // own content on the detail line; the other ids in those groups use fixed wording.
            holder.content3Tv.setText(model.getContent());

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time3Tv.setText(strTime);
        }else
        if (model.getMsgid() == 85) {//###同意你申请创建
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.VISIBLE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            if (model.getHeadicon() != null) {
                String headIcon = OssFileUrlParser.parseOssFileUrl(model.getHeadicon(), 80, 80);
                MyApp.getCCBmp().display(holder.headIcon2, headIcon);
            }

            // Id 85 is the only group-2 case that colours two names. Its content line shows the
            // name rather than the title.
            String content=model.getNickname()+"同意你申请创建"+model.getName()+"圈子";

            setColor(content,model.getNickname(),holder.title2Tv);

            setColor(content,model.getName(),holder.title2Tv);

            if (model.getCircle_avatar() != null) {
                String img = OssFileUrlParser.parseOssFileUrl(model.getCircle_avatar(), 80, 80);
                MyApp.getCCBmp().display(holder.bg2Iv, img);//圈子头像
            }
            holder.content2Tv.setText(model.getName());

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time2Tv.setText(strTime);
        }else
        if (model.getMsgid() == 86) {//您申请的###被拒绝,点击查看详情
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.VISIBLE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            if (model.getHeadicon() != null) {
                String headIcon = OssFileUrlParser.parseOssFileUrl(model.getHeadicon(), 80, 80);
                MyApp.getCCBmp().display(holder.headIcon3, headIcon);
            }

            String content=model.getNickname()+"拒绝你申请创建  "+model.getName()+"圈子";

            setColor(content,model.getNickname(),holder.title3Tv);

            setColor(content,model.getName(),holder.title3Tv);

            holder.content3Tv.setText(model.getContent());

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time3Tv.setText(strTime);
        }else
        if (model.getMsgid() == 87) {//欢迎加入###
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.VISIBLE);
            holder.rlNotifymsg5.setVisibility(View.GONE);

            // Group-4 branches colour only the name, because that group has no avatar and no
            // person is named in the title.
            String content="欢迎加入 "+model.getName();

            setColor(content,model.getName(),holder.title4Tv);

            holder.content4Tv.setText("很高兴你能成为我们中的一份子");

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time4Tv.setText(strTime);
        }else
        if (model.getMsgid() == 88) {//你已被踢出###
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.VISIBLE);
            holder.rlNotifymsg5.setVisibility(View.GONE);

            String content="你已被踢出"+model.getName();

            setColor(content,model.getName(),holder.title4Tv);

            holder.content4Tv.setText("点击查看更多");

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time4Tv.setText(strTime);
        }else
        if (model.getMsgid() == 90) {//审核通过你成为###管理员
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.VISIBLE);
            holder.rlNotifymsg5.setVisibility(View.GONE);

            String content="审核通过你成为"+model.getName()+"管理员";

            setColor(content,model.getName(),holder.title4Tv);

            holder.content4Tv.setText("点击查看更多");

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time4Tv.setText(strTime);
        }else
        if (model.getMsgid() == 91) {//审核拒绝你成为###管理员
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.VISIBLE);
            holder.rlNotifymsg5.setVisibility(View.GONE);

            String content="审核拒绝你成为"+model.getName()+"管理员";

            setColor(content,model.getName(),holder.title4Tv);

            holder.content4Tv.setText(model.getContent());

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time4Tv.setText(strTime);
        }else
        if (model.getMsgid() == 92) {//审核通过你申请创建###圈子
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.VISIBLE);

            // Id 92 puts the name in both the title and the content line and shows circle_avatar
            // as the picture, like id 85 but without an avatar.
            String content="审核通过你申请创建"+model.getName()+"圈子";

            setColor(content,model.getName(),holder.title5Tv);

            if (model.getCircle_avatar() != null) {
                String img = OssFileUrlParser.parseOssFileUrl(model.getCircle_avatar(), 80, 80);
                MyApp.getCCBmp().display(holder.bg5Iv, img);
            }
            holder.content5Tv.setText(model.getName());

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time5Tv.setText(strTime);
        }else
        if (model.getMsgid() == 93) {//审核拒绝你申请创建###圈子
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.VISIBLE);
            holder.rlNotifymsg5.setVisibility(View.GONE);

            String content="审核拒绝你申请创建"+model.getName()+"圈子";

            setColor(content,model.getName(),holder.title4Tv);

            holder.content4Tv.setText(model.getContent());

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time4Tv.setText(strTime);
        }else
        if (model.getMsgid() == 150) {//申请入驻社区未通过
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.VISIBLE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            if (model.getHeadicon() != null) {
                String headIcon = OssFileUrlParser.parseOssFileUrl(model.getHeadicon(), 80, 80);
                MyApp.getCCBmp().display(holder.headIcon3, headIcon);
            }

            // A null name is replaced by an empty string for the text. The second setColor call
            // then receives null and returns, keeping the nickname colouring.
            String content=model.getNickname()+"拒绝你加入"+(model.getName()==null?"":model.getName());

            setColor(content,model.getNickname(),holder.title3Tv);

            setColor(content,model.getName(),holder.title3Tv);
            holder.content3Tv.setText(model.getContent());

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time3Tv.setText(strTime);
        }else
        if (model.getMsgid() == 151) {//同意你的活动申请
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.VISIBLE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            if (model.getHeadicon() != null) {
                String headIcon = OssFileUrlParser.parseOssFileUrl(model.getHeadicon(), 80, 80);
                MyApp.getCCBmp().display(holder.headIcon2, headIcon);
            }
            String strTitle=model.getNickname()+" 同意了你的活动申请";

            setColor(strTitle,model.getNickname(),holder.title2Tv);
            if (model.getImg() != null) {
                String img = OssFileUrlParser.parseOssFileUrl(model.getImg(), 80, 80);
                MyApp.getCCBmp().display(holder.bg2Iv, img);
            }
            holder.content2Tv.setText(model.getTitle());

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time2Tv.setText(strTime);
        }else
        if (model.getMsgid() == 22) {//被###踢出活动,点击查看详情
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.VISIBLE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            if (model.getHeadicon() != null) {
                String headIcon = OssFileUrlParser.parseOssFileUrl(model.getHeadicon(), 80, 80);
                MyApp.getCCBmp().display(holder.headIcon2, headIcon);
            }
            String strTitle=model.getHandle_name()+" 把你踢出活动";

            setColor(strTitle,model.getHandle_name(),holder.title2Tv);
            if (model.getImg() != null) {
                String img = OssFileUrlParser.parseOssFileUrl(model.getImg(), 80, 80);
                MyApp.getCCBmp().display(holder.bg2Iv, img);
            }
            holder.content2Tv.setText(model.getTitle());

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time2Tv.setText(strTime);
        }else
        if (model.getMsgid() == 152) {//拒绝你的活动申请
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.VISIBLE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            if (model.getHeadicon() != null) {
                String headIcon = OssFileUrlParser.parseOssFileUrl(model.getHeadicon(), 80, 80);
                MyApp.getCCBmp().display(holder.headIcon3, headIcon);
            }
            String strTitle=model.getNickname()+" 拒绝了你的活动申请";

            setColor(strTitle,model.getNickname(),holder.title3Tv);

            holder.content3Tv.setText("你发布的活动未通过审核, 请查看更多");

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time3Tv.setText(strTime);
        }else
        if (model.getMsgid() == 155) {//拒绝你的活动申请
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.VISIBLE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            // Ids 155 and 154 have fixed titles, so the text is set directly instead of through
            // setColor; the plain string replaces any coloured text left from an earlier bind.
            String strTitle="拒绝你的活动申请";

            holder.title4Tv.setText(strTitle);

            holder.content4Tv.setText("你发布的活动未通过审核, 请查看更多");

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time4Tv.setText(strTime);
        }else
        if (model.getMsgid() == 154) {//同意你的活动申请
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.VISIBLE);

            String strTitle="同意你的活动申请";

            holder.title5Tv.setText(strTitle);
            if (model.getImg() != null) {
                String img = OssFileUrlParser.parseOssFileUrl(model.getImg(), 80, 80);
                MyApp.getCCBmp().display(holder.bg5Iv, img);
            }
            holder.content5Tv.setText(model.getTitle());

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time5Tv.setText(strTime);
        }else
        if (model.getMsgid() == 153) {//申请加入社区未通过
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.VISIBLE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            // Id 153 uses group 4 with the name coloured after a fixed prefix and fixed detail
            // wording.
            String strTitle="抱歉，你未能加入"+model.getName();

            setColor(strTitle,model.getName(),holder.title4Tv);
            holder.content4Tv.setText("你的加入申请未能通过, 请查看更多");

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time4Tv.setText(strTime);
        }else
        if (model.getMsgid() == 156) {//###管理员去权
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.VISIBLE);
            holder.rlNotifymsg4.setVisibility(View.GONE);
            holder.rlNotifymsg5.setVisibility(View.GONE);
            if (model.getHeadicon() != null) {
                String headIcon = OssFileUrlParser.parseOssFileUrl(model.getHeadicon(), 80, 80);
                MyApp.getCCBmp().display(holder.headIcon3, headIcon);
            }

            // Both the nickname and the name are coloured; the content line shows the message's
            // content.
            String content=model.getNickname()+"把你去权"+model.getName()+" 管理员权限";

            setColor(content,model.getNickname(),holder.title3Tv);

            setColor(content,model.getName(),holder.title3Tv);

            holder.content3Tv.setText(model.getContent());

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time3Tv.setText(strTime);
        }else
        if (model.getMsgid() == 157) {//你的管理员权限被去权
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.VISIBLE);
            holder.rlNotifymsg5.setVisibility(View.GONE);

            String content="你已被去权"+model.getName()+"管理员权限";

            setColor(content,model.getName(),holder.title4Tv);

            holder.content4Tv.setText(model.getContent());

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time4Tv.setText(strTime);
        }else
        if (model.getMsgid() == 158) {//你的超级管理员权限被去权
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.VISIBLE);
            holder.rlNotifymsg5.setVisibility(View.GONE);

            String content="你已被去权"+model.getName()+"超级管理员权限";

            setColor(content,model.getName(),holder.title4Tv);

            holder.content4Tv.setText(model.getContent());

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time4Tv.setText(strTime);
        }else
        if (model.getMsgid() == 82) {//举报处理结果
            holder.rlNotifyMsg1.setVisibility(View.GONE);
            holder.rlNotifymsg2.setVisibility(View.GONE);
            holder.rlNotifymsg3.setVisibility(View.GONE);
            holder.rlNotifymsg4.setVisibility(View.VISIBLE);
            holder.rlNotifymsg5.setVisibility(View.GONE);

            // Id 82 has no name to colour, so the title is fixed and the detail comes from the
            // message content.
            holder.title4Tv.setText("举报处理结果");

            holder.content4Tv.setText(model.getContent());

            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.time4Tv.setText(strTime);
        }


        // A new listener is attached on every bind, so a recycled row always opens the message it
        // now shows. The placeholder path attaches none, since llItem is hidden there.
        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnAction(model);
            }
        });

        }
        else{
            holder.rl_no_msg.setVisibility(View.VISIBLE);
            holder.llItem.setVisibility(View.GONE);
            // The cast requires rl_no_msg's layout params to be LinearLayout.LayoutParams. Setting
            // the params again makes the view apply the changed height of heght pixels.
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)holder.rl_no_msg.getLayoutParams();
            params.height=heght;
            holder.rl_no_msg.setLayoutParams(params);
        }

        return view;
    }


    /**
     * One holder per inflated row, stored as its tag. It keeps the views of all five groups and
     * the placeholder so getView can switch between them without new lookups.
     */
    private class ViewHolder{
        public LinearLayout llItem;
        public RelativeLayout rlNotifyMsg1;
        public TextView commentCountTv;
        public TextView tipTitleTv;

        public RelativeLayout rlNotifymsg2;
        public ImageView headIcon2;
        public TextView title2Tv;
        public ImageView bg2Iv;
        public TextView content2Tv;
        public TextView time2Tv;

        public RelativeLayout rlNotifymsg3;
        public ImageView headIcon3;
        public TextView title3Tv;
        public TextView content3Tv;
        public TextView time3Tv;

        public RelativeLayout rlNotifymsg4;
        public TextView title4Tv;
        public TextView content4Tv;
        public TextView time4Tv;

        public RelativeLayout rlNotifymsg5;
        public TextView title5Tv;
        public ImageView bg5Iv;
        public TextView content5Tv;
        public TextView time5Tv;


        public RelativeLayout rl_no_msg;
    }



    /**
     * Opens the screen for the tapped message's msgid. Most branches start with request code 1;
     * ids 150 and 153 start without a result. Ids 80, 83, 87 and 90 do nothing, and any id not
     * listed also falls through with no effect.
     */
    private void setOnAction(JMessage model) {
        //点击进入相应的activity
        if (model.getMsgid() == 1) {//报名的活动有变化 点击跳到活动页面
            // Ids 1, 3, 22, 151 and 154 all open ActivitiesDetailActivity with assign_id as
            // "activities_id"; only id 1 also removes the message afterwards.
            Intent intent=new Intent();
            intent.setClass(activity,ActivitiesDetailActivity.class);
            intent.putExtra("activities_id", model.getAssign_id());
            activity.startActivityForResult(intent, 1);
            //点击后删除此条message
            MyApp.getInstance().removeJmessageByAssignId(model.getMsgid(),model.getAssign_id());

        } else if(model.getMsgid()==2){//活动取消原因页
            // CheckNotifyActivity receives three string extras, "title", "content" and "reason".
            // Here "content" wraps the message title in fixed wording and "reason" carries the
            // message's own content.
            Intent intent=new Intent();
            intent.setClass(activity,CheckNotifyActivity.class);

            intent.putExtra("title","活动已取消");
            String content="你好，"+model.getTitle()+"活动已被组织者取消";
            intent.putExtra("content",content);
            intent.putExtra("reason",model.getContent());
            activity.startActivityForResult(intent,1);

        } else if(model.getMsgid()==3){//活动报名审核通过
            Intent intent=new Intent();
            intent.setClass(activity,ActivitiesDetailActivity.class);
            intent.putExtra("activities_id", model.getAssign_id());
            activity.startActivityForResult(intent, 1);
        }else if(model.getMsgid()==4){//活动报名审核未通过
            Intent intent=new Intent();
            intent.setClass(activity,CheckNotifyActivity.class);

            intent.putExtra("title","活动报名失败");
            String content="你好，"+"您报名的"+model.getTitle()+"活动"+"已被拒绝";
            intent.putExtra("content",content);
            intent.putExtra("reason",model.getContent());
            activity.startActivityForResult(intent,1);
        }else if(model.getMsgid()==5){//圈子帖子评论
            // Ids 5, 6 and 7 go through jumpToActivity with relation as the post type. Ids 5 and 6
            // then remove by msgid and assign_id, while id 7 also passes user_id to narrow the
            // removal.
            jumpToActivity(model.getAssign_id(),model.getUser_id(),model.getCircle_id(),model.getMsgid(),model.getRelation());
            //点击后删除此条message
            MyApp.getInstance().removeJmessageByAssignId(model.getMsgid(),model.getAssign_id());
        }else if(model.getMsgid()==6){//活动帖子评论
            jumpToActivity(model.getAssign_id(),model.getUser_id(),model.getCircle_id(),model.getMsgid(),model.getRelation());
            //点击后删除此条message
            MyApp.getInstance().removeJmessageByAssignId(model.getMsgid(),model.getAssign_id());
        }else
        if(model.getMsgid()==7){//有人回复自己的动态评论
            jumpToActivity(model.getAssign_id(),model.getUser_id(),model.getCircle_id(),model.getMsgid(),model.getRelation());
            //点击后删除此条message,这里只删除该分享和该用户的通知消息
            MyApp.getInstance().removeJMessageByUid(model.getMsgid(),model.getAssign_id(),model.getUser_id());
        }else if(model.getMsgid()==8){//相册评论页
            // The photo comment screen receives assign_id, the message count and the title as
            // "name".
            Intent intent=new Intent();
            intent.setClass(activity,PhotoCommentNotifyActivity.class);
            intent.putExtra("assignid",model.getAssign_id());
            intent.putExtra("msgcount",model.getMsgCount());
            intent.putExtra("name",model.getTitle());
            activity.startActivityForResult(intent,1);
        }else if(model.getMsgid()==80) {//申请加入圈子同意, 无跳转


        }else if(model.getMsgid()==81){//退社消息页面
            Intent intent=new Intent();
            intent.setClass(activity,CheckNotifyActivity.class);

            intent.putExtra("title","退社消息");
            String content="你好，您被管理员踢出"+model.getName();
            intent.putExtra("content",content);
            // For ids 81 and 88 both "content" and "reason" are built from name, and the message
            // content is not passed.
            intent.putExtra("reason","您已不符合"+model.getName()+"相关规章准则，已被管理员进行了退社");
            activity.startActivityForResult(intent,1);

        }else if(model.getMsgid()==82) {//举报处理结果页面
            Intent intent = new Intent();
            intent.setClass(activity, CheckNotifyActivity.class);

            intent.putExtra("title", "举报处理结果");
            intent.putExtra("content", model.getContent());
            // An empty reason is passed rather than omitting the extra.
            intent.putExtra("reason", "");
            activity.startActivityForResult(intent, 1);
        }else if(model.getMsgid()==83) {//审核通过你成为###管理员, 无跳转

        }else if(model.getMsgid()==84) {//管理员申请审核拒绝
            Intent intent=new Intent();
            intent.setClass(activity,CheckNotifyActivity.class);

            intent.putExtra("title","管理员审核不通过");
            // Ids 84 and 91 send identical extras. The same holds for 86 and 93, for 152 and 155,
            // for 81 and 88, for 150 and 153, and for 156 and 157.
            String content = "\u4f60\u597d\uff0c \u60a8\u63d0\u4ea4\u7533\u8bf7\u6210\u4e3a"+ model.getName()+"\u7ba1\u7406\u5458\u5df2\u88ab\u62d2\u7edd";
            intent.putExtra("content",content);
            intent.putExtra("reason",model.getContent());
            activity.startActivityForResult(intent,1);
        }else if(model.getMsgid()==85){//申请创建圈子通过页面
            // Ids 85 and 92 open CircleDetailActivity with assign_id passed as "circle_id".
            Intent intent=new Intent();
            intent.setClass(activity,CircleDetailActivity.class);
            intent.putExtra("circle_id",model.getAssign_id());
            activity.startActivityForResult(intent, 1);
        }else if(model.getMsgid()==86){//异常信息页
            Intent intent=new Intent();
            intent.setClass(activity,CheckNotifyActivity.class);

            intent.putExtra("title","申请创建圈拒绝");
            String content = "\u4f60\u597d\uff0c\u4f60\u63d0\u4ea4\u7533\u8bf7\u521b\u5efa\u7684"+ model.getName()+"\u5708\u5b50\u5df2\u88ab\u62d2\u7edd";
            intent.putExtra("content",content);
            intent.putExtra("reason",model.getContent());
            activity.startActivityForResult(intent,1);
        }
        else if(model.getMsgid()==87) {//欢迎加入###, 无跳转

        }else if(model.getMsgid()==88){//被社区踢出页面
            Intent intent=new Intent();
            intent.setClass(activity,CheckNotifyActivity.class);

            intent.putExtra("title","退社消息");
            String content="你好，您被管理员踢出"+model.getName();
            intent.putExtra("content",content);
            intent.putExtra("reason","您已不符合"+model.getName()+"相关规章准则，已被管理员进行了退社");
            activity.startActivityForResult(intent,1);
        }else if(model.getMsgid()==90) {//审核通过你成为###管理员, 无跳转

        }else if(model.getMsgid()==91){//审核拒绝你成为###管理员
            Intent intent=new Intent();
            intent.setClass(activity,CheckNotifyActivity.class);

            intent.putExtra("title","管理员审核不通过");
            String content = "\u4f60\u597d\uff0c \u60a8\u63d0\u4ea4\u7533\u8bf7\u6210\u4e3a"+ model.getName()+"\u7ba1\u7406\u5458\u5df2\u88ab\u62d2\u7edd";
            intent.putExtra("content",content);
            intent.putExtra("reason",model.getContent());
            activity.startActivityForResult(intent,1);
        }else if(model.getMsgid()==92) {//审核通过你申请创建###圈子
            Intent intent=new Intent();
            intent.setClass(activity,CircleDetailActivity.class);
            intent.putExtra("circle_id",model.getAssign_id());
            activity.startActivityForResult(intent, 1);
        }else if(model.getMsgid()==93){//审核拒绝你申请创建###圈子
            Intent intent=new Intent();
            intent.setClass(activity,CheckNotifyActivity.class);

            intent.putExtra("title","申请创建圈拒绝");
            String content = "\u4f60\u597d\uff0c\u4f60\u63d0\u4ea4\u7533\u8bf7\u521b\u5efa\u7684"+ model.getName()+"\u5708\u5b50\u5df2\u88ab\u62d2\u7edd";
            intent.putExtra("content",content);
            intent.putExtra("reason",model.getContent());
            activity.startActivityForResult(intent,1);
        }else if(model.getMsgid()==150) {//申请加入社区未通过
            Intent intent=new Intent();
            intent.setClass(activity,CheckNotifyActivity.class);

            intent.putExtra("title","申请加入社区未通过");
            // Ids 150 and 153 send the fixed Msg1 and reason1 texts and use startActivity, so no
            // result returns to the activity.
            intent.putExtra("content",Msg1);
            intent.putExtra("reason",reason1);
            activity.startActivity(intent);
        }else if(model.getMsgid()==151) {//同意你的活动申请
            Intent intent=new Intent();
            intent.setClass(activity,ActivitiesDetailActivity.class);
            intent.putExtra("activities_id", model.getAssign_id());
            activity.startActivityForResult(intent, 1);
        }
        else if(model.getMsgid()==22) {//被踢出活动,点击查看详情
            Intent intent=new Intent();
            intent.setClass(activity,ActivitiesDetailActivity.class);
            intent.putExtra("activities_id", model.getAssign_id());
            activity.startActivityForResult(intent, 1);
        }
        else if(model.getMsgid()==152) {//拒绝你的活动申请
            Intent intent=new Intent();
            intent.setClass(activity,CheckNotifyActivity.class);

            intent.putExtra("title","审核社区活动拒绝");
            String content = "\u4f60\u597d\uff0c\u60a8\u63d0\u4ea4\u7684"+ model.getTitle()+"\u6d3b\u52a8\u5ba1\u6838\u4e0d\u901a\u8fc7";
            intent.putExtra("content",content);
            intent.putExtra("reason",model.getContent());
            activity.startActivityForResult(intent,1);
        }
        else if(model.getMsgid()==155) {//拒绝你的活动申请
            Intent intent=new Intent();
            intent.setClass(activity,CheckNotifyActivity.class);

            intent.putExtra("title","审核社区活动拒绝");
            String content = "\u4f60\u597d\uff0c\u60a8\u63d0\u4ea4\u7684"+ model.getTitle()+"\u6d3b\u52a8\u5ba1\u6838\u4e0d\u901a\u8fc7";
            intent.putExtra("content",content);
            intent.putExtra("reason",model.getContent());
            activity.startActivityForResult(intent,1);
        }
        else if(model.getMsgid()==154) {//同意你的活动申请
            Intent intent=new Intent();
            intent.setClass(activity,ActivitiesDetailActivity.class);
            intent.putExtra("activities_id", model.getAssign_id());
            activity.startActivityForResult(intent, 1);
        }
        else if(model.getMsgid()==153) {//申请加入社区未通过
            Intent intent=new Intent();
            intent.setClass(activity,CheckNotifyActivity.class);

            intent.putExtra("title","申请加入社区未通过");
            intent.putExtra("content",Msg1);
            intent.putExtra("reason",reason1);
            activity.startActivity(intent);
        }else if(model.getMsgid()==156){//管理员去权
            Intent intent=new Intent();
            intent.setClass(activity,CheckNotifyActivity.class);

            intent.putExtra("title","管理员去权");
            // Ids 156 and 157 send the same title and wording, with "content" built from name and
            // "reason" from the message content.
            String content="你好，您已取消"+model.getName()+"管理员权限";
            intent.putExtra("content",content);
            intent.putExtra("reason",model.getContent());
            activity.startActivityForResult(intent,1);

        }else if(model.getMsgid()==157){//你的管理员权限被去权
            Intent intent=new Intent();
            intent.setClass(activity,CheckNotifyActivity.class);

            intent.putExtra("title","管理员去权");
            String content="你好，您已取消"+model.getName()+"管理员权限";
            intent.putExtra("content",content);
            intent.putExtra("reason",model.getContent());
            activity.startActivityForResult(intent,1);

        }
        else if(model.getMsgid()==158){//你的超级管理员权限被去权
            Intent intent=new Intent();
            intent.setClass(activity,CheckNotifyActivity.class);

            // Id 158 differs from 157 only in the title and the permission wording.
            intent.putExtra("title","超级管理员去权");
            String content="你好，您已取消"+model.getName()+"超级管理员权限";
            intent.putExtra("content",content);
            intent.putExtra("reason",model.getContent());
            activity.startActivityForResult(intent,1);

        }
    }

    /**
     * Builds one intent for a comment notification. msgId picks the post_random extras and
     * postType picks the target class, so the same intent can carry extras meant for either
     * screen.
     */
    private void jumpToActivity(long assignId, long uid,long circleId,int msgId,int postType){
        Intent intent = new Intent();
        // "hasload" and "postid" are added on every path, before the target class is chosen.
        intent.putExtra("hasload", true);
        intent.putExtra("postid", assignId);

        // Only ids 5, 6 and 7 reach this method from setOnAction; any other msgId keeps the
        // default 0 and is treated like id 5.
        int postRandom=0;
        if(msgId==5){//圈子帖子评论
            postRandom=0;
        }else
        if(msgId==6){//活动帖子评论
            postRandom=1;
        }else
        if(msgId==7){//分享帖子评论
            postRandom=2;
        }

        // postType 0 and 3 both open PostDetailActivity, 1 opens SharePostCommentsActivity with
        // extra "post_id" and "circle_id", and 2 opens ArticleDetailActivity; other values set no
        // class.
        if(postType==0){//post
            intent.setClass(activity, PostDetailActivity.class);
        }else
        if(postType==1){//share
            intent.setClass(activity, SharePostCommentsActivity.class);
            intent.putExtra("post_id", assignId);
            intent.putExtra("circle_id", circleId);
        }else if(postType==2){//article
            intent.setClass(activity, ArticleDetailActivity.class);
        }else if(postType==3){//给管理员的活动圈子消息
            intent.setClass(activity, PostDetailActivity.class);
        }

        // Example: msgId 7, postType 1, assignId 10, uid 3, circleId 4 opens
        // SharePostCommentsActivity with hasload true, postid 10, post_id 10, circle_id 4, type
        // "dynamic", dynamicPostId 10 and dynamicUserId 3. With msgId 5 the circle goes under
        // "circleid" instead.
        if(postRandom==0){//圈子帖子评论
            intent.putExtra("post_random", 0);
            intent.putExtra("circleid", circleId);
        }else
        if(postRandom==1){//活动帖子评论
            intent.putExtra("post_random", 1);
        }else
        if(postRandom==2){//分享帖子评论
            intent.putExtra("type", "dynamic");
            intent.putExtra("dynamicPostId", assignId);
            intent.putExtra("dynamicUserId", uid);
        }

        // Every path uses request code 1, the same code setOnAction uses.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Colours every occurrence of keyWorld inside content and writes the result into textView. It
     * can be called twice on one view, once per name, to colour two names in one title.
     */
    private void setColor(String content, String keyWorld,TextView textView) {
        // A null or blank content or keyword returns without touching the view, so the view keeps
        // whatever text it already had.
        if (content == null || content.trim().equals("") || keyWorld == null
                || keyWorld.trim().equals("")) {
            return;
        }
        // Quoting makes the keyword match literally, so a name containing regex characters such as
        // "+" or "(" is found as written.
        Pattern p = Pattern.compile(Pattern.quote(keyWorld));
        Matcher m = p.matcher(content);
        // The comparison is on plain text. When the view already shows this exact string, its
        // spanned text is reused; otherwise, as on a row recycled from another message, the
        // builder starts from the unstyled content and no old spans carry over.
        SpannableStringBuilder style = new SpannableStringBuilder(
                content.equals(textView.getText().toString()) ? textView.getText() : content);
        // Each match gets its own span in colour font_color5. Example: content "A同意了你加入 B" with
        // keyword "B" colours index 8 to 9 only.
        while (m.find()) {
            // 把匹配到的关键词设成高亮颜色
            style.setSpan(new ForegroundColorSpan(activity.getResources()
                            .getColor(R.color.font_color5)), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Spans set by an earlier call on the same view are kept when content equals its text.
        textView.setText(style);
    }
}
