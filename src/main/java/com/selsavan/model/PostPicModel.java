/*
 * Pairs an image url with a second url derived from it by OssFileUrlParser, plus a photoId;
 * getPicModels builds one such pair per input url.
 */
package com.selsavan.model;

import com.selsavan.util.OssFileUrlParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostPicModel implements Serializable{
    private long photoId;
    private String imgurl;
    private String smallimgurl;

    public long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getSmallimgurl() {
        return smallimgurl;
    }

    public void setSmallimgurl(String smallimgurl) {
        this.smallimgurl = smallimgurl;
    }

    /**
     * Walks urls in order and keeps the same order in the result; an empty list gives an empty
     * list, and photoId stays 0 on every model because nothing here sets it.
     */
    public static List<PostPicModel> getPicModels(List<String> urls, int w, int h){
        List<PostPicModel> models=new ArrayList<>();
        for(int i=0;i<urls.size();i++){
            String url=urls.get(i);
            String url_small= OssFileUrlParser.parseOssFileUrl(url, w, h);
            PostPicModel model=new PostPicModel();
            model.setImgurl(url);
            model.setSmallimgurl(url_small);
            models.add(model);
        }
        return models;
    }
}
