/*
 * Lets the user search for an address by text and returns its coordinates to the caller. Each
 * non-blank edit asks AMap Inputtips for suggestions, which fill the list through the adapter.
 * Choosing an entry stores its name in poiName and starts an async geocode query. The first
 * geocode match supplies the latitude and longitude, and setResult hands them back with result
 * code 1.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.selsavan.R;
import com.selsavan.adapter.AddressAdapter;
import com.selsavan.interfaces.SelsaVanMsgListener2;
import com.selsavan.model.AddressModel;

import java.util.ArrayList;
import java.util.List;

public class SearchAddressActivity extends BaseActivity implements
		GeocodeSearch.OnGeocodeSearchListener, TextWatcher {
	private double latitude;
	private double longitude;
	private String poiName;
	private String poiAddress;

	private Inputtips inputTips;
	private GeocodeSearch geocoderSearch;

	private AddressAdapter adapter;

	private ListView listView;
	private EditText searchEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search_address_activity);
		findViewById(R.id.activity_return_id).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.cncle_tv_id).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing the text fires onTextChanged with an empty string, which
						// requests no tips, so the list is emptied here directly.
						searchEt.setText("");
						List<AddressModel> listString = new ArrayList<AddressModel>();
						adapter.setDatas(listString);
					}
				});
		listView = (ListView) findViewById(R.id.address_list_id);
		searchEt = (EditText) findViewById(R.id.searcher_et_id);
		adapter = new AddressAdapter(this, new SelsaVanMsgListener2() {
			@Override
			public void retuenResult(Object data, Object data2, boolean isError) {
				if (!isError) {
					String strAddress = (String) data;
					String cityCode = (String) data2;
					if (strAddress == null) {
						strAddress = "";
					}
					// poiName is saved before the async query because onGeocodeSearched needs it
					// to build the returned address.
					poiName = strAddress;
					if (cityCode == null) {
						cityCode = "";
					}
					// 按地址名称和城市编码进行地理编码查询
					GeocodeQuery query = new GeocodeQuery(strAddress, cityCode);
					geocoderSearch.getFromLocationNameAsyn(query);
				}
			}
		});
		listView.setAdapter(adapter);

		inputTips = new Inputtips(this, new Inputtips.InputtipsListener() {

			@Override
			public void onGetInputtips(List<Tip> tipList, int rCode) {
				// Results are shown only when rCode is 0. Each tip becomes a model holding just
				// its name, with the other three fields empty.
				if (rCode == 0) {
					List<AddressModel> listString = new ArrayList<AddressModel>();
					for (int i = 0; i < tipList.size(); i++) {
						AddressModel model = new AddressModel("", "", "",
								tipList.get(i).getName());
						listString.add(model);// 添加联想词进入数组

					}
					// The adapter is updated through runOnUiThread, so the list changes on the UI
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.setDatas(listString);// 刷新适配器
						}
					});
				}
			}
		});

		searchEt.addTextChangedListener(this);// 添加文本监听

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		final String newText = s.toString().trim();
		if (newText != null && !newText.trim().equals("")) {
			try {
				// The empty second argument puts no city limit on the suggestions.
				inputTips.requestInputtips(newText, "");// 第一个参数表示提示关键字
			} catch (AMapException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onGeocodeSearched(final GeocodeResult result, int rCode) {
		// With a non-zero rCode or no matches, nothing is returned and the screen stays open.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				latitude = address.getLatLonPoint().getLatitude();
				longitude = address.getLatLonPoint().getLongitude();
				// The province, city and chosen name are joined without separators.
				poiAddress = address.getProvince() + address.getCity()
						+ poiName;
				setResult();

			}
		}

	}

	private void setResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The "activityClass" tag lets a caller's onActivityResult tell this result apart from
		// other screens that also return code 1.
		bundle.putString("activityClass", "SearchAddressActivity");
		bundle.putDouble("latitude", latitude);
		bundle.putDouble("longitude", longitude);
		bundle.putString("address", poiAddress);
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}
}
