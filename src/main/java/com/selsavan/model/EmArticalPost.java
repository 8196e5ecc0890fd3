/*
 * Wraps an article post: content is plain text, and article is a JSON array string that
 * getEmArticals parses into EmArtical objects and caches.
 */
package com.selsavan.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class EmArticalPost {
	private String content;
	private String article;
	private List<EmArtical> emArticals;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getArticle() {
		return article;
	}
	public void setArticle(String article) {
		this.article = article;
	}
	/**
	 * A cached list is reused only when it is non-empty. On a parse exception this returns null
	 * and leaves the earlier cache as it was.
	 */
	public List<EmArtical> getEmArticals() {
		if(article == null || article.trim().equals(""))
			return null;
		if(emArticals != null && emArticals.size() > 0)
			return emArticals;
		try{
		emArticals = JSON.parseArray(article, EmArtical.class);
		}catch(Exception e){
			return null;
		}
		return emArticals;
	}
}
