/*
 * Fills a grid with expression names and, on a tap, edits the current EditText. Each name other
 * than "delete_expression" is looked up by reflection as a public static String field of
 * SmileUtils, and that field's value goes through SmileUtils.getSmiledText before being appended.
 * The delete entry removes a whole bracketed token before the cursor when SmileUtils knows it,
 * otherwise one character. setCurrentEditText switches the target; the empty constructor leaves no
 * target, so taps do nothing until one is set.
 */
package com.selsavan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.selsavan.R;
import com.selsavan.adapter.ExpressionAdapter;
import com.selsavan.util.SmileUtils;
import com.selsavan.widgets.ExpandGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Expression1Fragment extends Fragment {
	private List<String> resList = new ArrayList<String>();
	private EditText pasteEditTv;
	private ExpandGridView gv;
	
	public Expression1Fragment(){
		
	}
	
	/**
	 * The list is stored as given; each entry is a SmileUtils field name or "delete_expression".
	 */
	public Expression1Fragment(EditText pasteEditTv,List<String> resList){
		this.pasteEditTv = pasteEditTv;
		this.resList = resList;
	}
	
	public void setCurrentEditText(EditText editTv){
		// A null argument is ignored, so the earlier target stays in place.
		if(editTv != null){
			this.pasteEditTv = editTv;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_expression1_fragment, null);
		gv = (ExpandGridView) view.findViewById(R.id.gridview);
		setGridView();
		return view;
	}
	
	private void setGridView(){
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(getActivity(), 1, resList);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(pasteEditTv!=null){
					String filename = (String) expressionAdapter.getItem(position);
	                try {
	                    if (!"delete_expression".equals(filename)) { // 不是删除键，显示表情
	                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
	                        Class<?> clz = Class.forName("com.selsavan.util.SmileUtils");
	                        // getField finds only public fields; an unknown name throws
	                        // NoSuchFieldException, which the catch below swallows, so the tap has
	                        // no effect. get(null) works only for a static field.
	                        Field field = clz.getField(filename);
	                        pasteEditTv.append(SmileUtils.getSmiledText(getActivity(),(String) field.get(null)));
	                    } else { // 删除文字或者表情
	                        if (!TextUtils.isEmpty(pasteEditTv.getText())) {
	                            int selectionStart = pasteEditTv.getSelectionStart();// 获取光标的位置
	                            // At position 0 there is nothing before the cursor to delete.
	                            if (selectionStart > 0) {
	                                String body = pasteEditTv.getText().toString();
	                                String tempStr = body.substring(0, selectionStart);
	                                // Example: text "hi[abc]" with the cursor at 7 gives i = 2 and
	                                // cs = "[abc]". If SmileUtils.containsKey accepts it,
	                                // positions 2 to 7 are deleted; otherwise only "]" goes.
	                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
	                                if (i != -1) {
	                                    CharSequence cs = tempStr.substring(i, selectionStart);
	                                    if (SmileUtils.containsKey(cs.toString()))
	                                        pasteEditTv.getEditableText().delete(i, selectionStart);
	                                    else
	                                        pasteEditTv.getEditableText().delete(selectionStart - 1, selectionStart);
	                                } else {
	                                    // With no "[" before the cursor, only the character just
	                                    // before it is removed.
	                                    pasteEditTv.getEditableText().delete(selectionStart - 1, selectionStart);
	                                }
	                            }
	                        }

	                    }
	                } catch (Exception e) {
	                }
				}
			}
		});
	}
}
