/*
 * Emoticon support has three parts: twenty codes held in public fields, a map from each code to
 * its drawable filled once in the static block, and getSmiledText, which lays image spans over
 * known codes in text. A new emoticon needs a field, a drawable and a put line kept in step.
 * containsKey lets callers test a token against the same map.
 */
package com.selsavan.util;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.selsavan.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：每个字段名与表情图片同名，字段值是写进文字里的表情代码，如"[微笑]"。
 * 表情面板按字段名反射取得代码，所以字段须为public static。
 */
public class SmileUtils {
	public static final String ee_1 = "[微笑]";
	public static final String ee_2 = "[大笑]";
	public static final String ee_3 = "[呲牙]";
	public static final String ee_4 = "[偷笑]";
	public static final String ee_5 = "[害羞]";
	public static final String ee_6 = "[调皮]";
	public static final String ee_7 = "[惊讶]";
	public static final String ee_8 = "[流泪]";
	public static final String ee_9 = "[大哭]";
	public static final String ee_10 = "[生气]";
	public static final String ee_11 = "[疑问]";
	public static final String ee_12 = "[晕]";
	public static final String ee_13 = "[睡觉]";
	public static final String ee_14 = "[酷]";
	public static final String ee_15 = "[色]";
	public static final String ee_16 = "[亲亲]";
	public static final String ee_17 = "[再见]";
	public static final String ee_18 = "[鼓掌]";
	public static final String ee_19 = "[强]";
	public static final String ee_20 = "[握手]";

	private static final Map<String, Integer> emoticons = new HashMap<String, Integer>();
	/**
	 * Matches one bracket pair with no brackets inside; in '[[微笑]' only '[微笑]' matches, and '[]'
	 * never does.
	 */
	private static final Pattern pattern = Pattern.compile("\\[[^\\[\\]]+\\]");

	static {
		// A repeated code would replace the earlier image in the map.
		emoticons.put(ee_1, R.drawable.ee_1);
		emoticons.put(ee_2, R.drawable.ee_2);
		emoticons.put(ee_3, R.drawable.ee_3);
		emoticons.put(ee_4, R.drawable.ee_4);
		emoticons.put(ee_5, R.drawable.ee_5);
		emoticons.put(ee_6, R.drawable.ee_6);
		emoticons.put(ee_7, R.drawable.ee_7);
		emoticons.put(ee_8, R.drawable.ee_8);
		emoticons.put(ee_9, R.drawable.ee_9);
		emoticons.put(ee_10, R.drawable.ee_10);
		emoticons.put(ee_11, R.drawable.ee_11);
		emoticons.put(ee_12, R.drawable.ee_12);
		emoticons.put(ee_13, R.drawable.ee_13);
		emoticons.put(ee_14, R.drawable.ee_14);
		emoticons.put(ee_15, R.drawable.ee_15);
		emoticons.put(ee_16, R.drawable.ee_16);
		emoticons.put(ee_17, R.drawable.ee_17);
		emoticons.put(ee_18, R.drawable.ee_18);
		emoticons.put(ee_19, R.drawable.ee_19);
		emoticons.put(ee_20, R.drawable.ee_20);
	}

	/**
	 * 把文字里的表情代码换成表情图片，例如"好[微笑]"的后四个字显示为ee_1。
	 * 不认识的方括号内容保持文字。
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		// The factory copies text into a new Spannable, so the caller's CharSequence is left
		// unchanged.
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			// The lookup is exact, so extra spaces inside the brackets mean no image.
			Integer resId = emoticons.get(matcher.group());
			if (resId != null) {
				// Exclusive on both sides, so text typed at either edge of the code is not pulled
				// into the image span.
				spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/**
	 * Exact match against the twenty codes, brackets included.
	 */
	public static boolean containsKey(String key) {
		return emoticons.containsKey(key);
	}
}
