/*
 * Replaces the paste action: the first clipboard item is turned into plain text, run through
 * SmileUtils.getSmiledText and put over the selection. With an empty clipboard the default
 * handling runs.
 */
package com.selsavan.widgets;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selsavan.util.SmileUtils;

/**
 * 输入框：粘贴的文字按纯文本插入，其中的表情代码显示为表情
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context) {
		super(context);
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			ClipboardManager clipboard = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = clipboard.getPrimaryClip();
			if (clip != null && clip.getItemCount() > 0) {
				String text = clip.getItemAt(0).coerceToText(getContext()).toString();
				// Min and max cover a selection made backwards, and max(0, …) a missing one
				// reported as -1; a selection from 5 back to 2 is replaced as 2..5.
				int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
				int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
				getText().replace(start, end, SmileUtils.getSmiledText(getContext(), text));
				return true;
			}
		}
		return super.onTextContextMenuItem(id);
	}
}
