/*
 * Shows post search results and draws each occurrence of the search key in the preview text in a
 * highlight color. setPosts and setKeyWord only replace fields, and the list shows the new values
 * after notifyDataSetChanged. getView picks the content model by post_type and fills the text and
 * first image. It then reads the text back from the view to apply the highlight, and finally sets
 * author, date and comment count.
 */
package com.selsavan.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.model.EmArticalPost;
import com.selsavan.model.EmPhotoPost;
import com.selsavan.model.EmSharePost;
import com.selsavan.model.EmVedioPost;
import com.selsavan.model.Post;
import com.selsavan.util.TimeStampParser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleAdapter extends BaseAdapter {

    private String searchchar;
    private List<Post> posts;
    private Context mContext;

    public ArticleAdapter(Context context, String key) {
        this.mContext = context;
        this.searchchar = key;
    }

    /**
     * Does not notify the list. getCount treats a null list as empty.
     */
    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    public void setKeyWord(String key) {
        this.searchchar = key;
    }

    @Override
    public int getCount() {
        return posts == null ? 0 : posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Post post = posts.get(position);
        int post_type = post.getPost_type();
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_search_article, null);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.tv_publish_date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_article_comment_count = (TextView) convertView.findViewById(R.id.tv_article_comment_count);
            viewHolder.iv_content_pic = (ImageView) convertView.findViewById(R.id.iv_content_pic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Text and image are cleared first, so a recycled row shows nothing stale when post_type
        // matches no branch or the content is null.
        viewHolder.tv_content.setText("");
        viewHolder.iv_content_pic.setImageDrawable(null);
        // post_type 0 to 3 chooses which content class getContent is cast to. Each branch takes
        // the text and, where present, the first or only image, displayed with 100 and 100.
        if (post_type == 0) {//相册帖子
            EmPhotoPost emPost = (EmPhotoPost) post.getContent();
            if (emPost != null) {
                viewHolder.tv_content.setText(emPost.getData());
                if(emPost.getPhotoes()!=null && emPost.getPhotoes().size()>0){
                    MyApp.getCCBmp().display(viewHolder.iv_content_pic,emPost.getPhotoes().get(0),100,100);
                }
            }
        } else if (post_type == 1) {//分享帖子
            EmSharePost emPost = (EmSharePost) post.getContent();
            if (emPost != null) {
                viewHolder.tv_content.setText(emPost.getDesc());
                if(emPost.getImg() != null){
                    MyApp.getCCBmp().display(viewHolder.iv_content_pic,emPost.getImg(),100,100);
                }
            }
        } else if (post_type == 2) {//文章
            EmArticalPost emPost = (EmArticalPost) post.getContent();
            if (emPost != null) {
                viewHolder.tv_content.setText(emPost.getContent());
                if(emPost.getEmArticals() != null && emPost.getEmArticals().size() > 0){
                    MyApp.getCCBmp().display(viewHolder.iv_content_pic,emPost.getEmArticals().get(0).getImg(),100,100);
                }
            }
        } else if (post_type == 3) {//视频帖子
            EmVedioPost emPost = (EmVedioPost) post.getContent();
            if (emPost != null) {
                viewHolder.tv_content.setText(emPost.getData());
                MyApp.getCCBmp().display(viewHolder.iv_content_pic,emPost.getImg(),100,100);
            }
        }

        //显示并设置颜色
        String content = viewHolder.tv_content.getText().toString();
        if (content != null && !content.trim().equals("") && searchchar != null && !searchchar.trim().equals("")) {
            // Pattern.quote makes the key match literally, so a key such as "a.b" matches only
            // that string and not "axb". Matching is case-sensitive.
            Pattern regex = Pattern.compile(Pattern.quote(searchchar));
            Matcher matcher = regex.matcher(content);
            SpannableStringBuilder build = new SpannableStringBuilder(content);
            while (matcher.find()) {
                // Each match gets a new span object because setting an already attached span again
                // moves it rather than adding a second one. With key "ab" and text "ab cab", spans
                // cover 0 to 2 and 4 to 6.
                build.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_color5)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.tv_content.setText(build);
        }
        viewHolder.tv_user_name.setText(post.getUser_name());
        viewHolder.tv_publish_date.setText(TimeStampParser.timeStampToDateParse(post.getCreate_time()));
        viewHolder.tv_article_comment_count.setText(String.valueOf(post.getComment_count()));
        return convertView;
    }


    private class ViewHolder {
        TextView tv_content;
        TextView tv_user_name;
        TextView tv_publish_date;
        TextView tv_article_comment_count;
        ImageView iv_content_pic;
    }

}
