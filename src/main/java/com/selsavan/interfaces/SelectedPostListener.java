/*
 * Callback passing a Post, an integer type and its list position.
 */
package com.selsavan.interfaces;

import com.selsavan.model.Post;

/**
 * 设置精华，申请精华
 *
 */
public interface SelectedPostListener {
	public void setting(Post member, int type, int position);
}
