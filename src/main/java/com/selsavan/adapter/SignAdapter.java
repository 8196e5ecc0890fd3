/*
 * Shows a list of tags that the user can toggle, allowing at most MaxCount selections by click.
 * Selected tags are tracked in two places: map holds selected row positions, and selectedSignd
 * holds the tag names, each followed by three spaces. Tags named in the initial string are marked
 * selected both in setDatas and when their rows are bound. Each click updates both structures and
 * refreshes the list. getSelectedSigns builds its result from map alone.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsavan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签列表
 * 
 */
public class SignAdapter extends BaseAdapter {

	private List<String> signs = new ArrayList<String>();
	private Activity activity;
	private LayoutInflater mInflater;

	/**
	 * Keys are row positions, so an entry refers to a tag only for the list it was added under;
	 * setDatas adds entries but never removes any.
	 */
	private Map<Integer, String> map = new HashMap<Integer, String>();  //选择了哪个

	private int MaxCount = 3;
	/**
	 * Tag names separated by three spaces, for example "A   B   "; null is treated as no tags by
	 * both helpers.
	 */
	private String selectedSignd = "";
	
	public SignAdapter(Activity act, String signd) {
		this.activity = act;
		this.mInflater = LayoutInflater.from(activity);
		selectedSignd = signd;
	}

	public void setDatas(List<String> types) {
		if (types != null) {
			this.signs = types;
			for (int i = 0; i < types.size(); i++) {
				// Preselects every tag named in selectedSignd, even when that exceeds MaxCount.
				if (containsSign(types.get(i)) && !map.containsKey(i)) {
					map.put(i, types.get(i));
				}
			}
			notifyDataSetChanged();
		}
	}
	
	public void setMaxCount(int count) {
		this.MaxCount = count;
	}
	
	
	@Override
	public int getCount() {
		return signs.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();

			view = this.mInflater.inflate(R.layout.item_sign_adapter,
					null);
			holder.signNameTv = (TextView) view.findViewById(R.id.sign_name_id);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final String signName = signs.get(pos);
		
		holder.signNameTv.setText(signName);
		
		// Each whole tag in selectedSignd is preselected. Preselection bypasses MaxCount.
		if (containsSign(signName)) {
			if (!map.containsKey(pos)) {
				map.put(pos, signName);
			}
		}
		
		holder.signNameTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if (map.containsKey(pos)) {
					map.remove(pos);
					// The tag must be removed from selectedSignd here. Otherwise the rebind triggered below
					// would find the tag still contained in it and select it again.
					selectedSignd = removeSign(signName);
				}else{
					int size = map.size();
					
					// When MaxCount tags are already selected, a click on an unselected tag
					// changes nothing but still refreshes the list.
					if (size < MaxCount) {
						if (!map.containsKey(pos)) {
							map.put(pos, signName);
							// Removing the name before appending keeps each tag once. With "A   B
							// " and a click on C, the string becomes "A   B   C   ".
							selectedSignd = removeSign(signName) + signName + "   ";
						}
					}
				}
				SignAdapter.this.notifyDataSetChanged();
			}
		});
		
		// The colours are set in both branches because a recycled row may carry the previous row's
		// styling.
		if (!map.containsKey(pos)) {
			holder.signNameTv.setTextColor(activity.getResources().getColor(
					R.color.font_color2));
			holder.signNameTv.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.layer_gray_frame_corner));
		} else if (map.containsKey(pos)) {
			holder.signNameTv.setTextColor(activity.getResources().getColor(
					R.color.font_color4));
			holder.signNameTv.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.layer_deep_blue_frame_corner));
		}
		
		return view;
	}
	
	
	public String getSelectedSigns(){
		String strSigns = "";
		
		// HashMap values come in no guaranteed order, so the result may not follow row order. Each
		// tag is followed by three spaces, and an empty selection gives an empty string.
		for (String value : map.values()) {
			strSigns += value + "   ";
		}
		
		return strSigns;
	}

	private boolean containsSign(String name) {
		if (selectedSignd == null) return false;
		// split drops trailing empty strings, so "A   B   " yields A and B; each piece is trimmed
		// before an exact, case-sensitive comparison.
		for (String s : selectedSignd.split("   ")) {
			if (s.trim().equals(name)) return true;
		}
		return false;
	}

	private String removeSign(String name) {
		String result = "";
		if (selectedSignd == null) return result;
		for (String s : selectedSignd.split("   ")) {
			// Rebuilds the string without the name, skipping blank pieces and normalising each
			// kept tag to one trailing three-space separator.
			if (s.trim().length() > 0 && !s.trim().equals(name)) result += s.trim() + "   ";
		}
		return result;
	}

	private class ViewHolder {
		public TextView signNameTv;
	}

}
