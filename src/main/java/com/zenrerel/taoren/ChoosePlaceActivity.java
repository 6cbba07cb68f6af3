/*
 * Starts one administrative-area location request on create and shows a list whose first row is
 * always the no-place choice. The first location callback stops further updates. On success with a
 * known city, it stores province, city and coordinates in fields and adds district and city rows.
 * Tapping any row returns those fields plus the row's name and address, then finishes.
 */
package com.zenrerel.taoren;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.zenrerel.adapter.ChoosePlaceAdapter;
import com.zenrerel.taoren.bean.LocMapBean;
import com.zenrerel.utils.QueenActivity;
import com.zenrerel.utils.Utils;

import java.util.ArrayList;

/**
 * 选择地理位置: 定位后列出所在的区县和城市, 另有"不显示地理位置".
 * 返回 city, province, city_name, city_address, city_long, city_lati.
 */
public class ChoosePlaceActivity extends BaseActivity implements TencentLocationListener {

	/** 调用方按这个名字清空位置 (ChoosePlaceAdapter 也按它隐藏地址) */
	private static final String NO_PLACE = "不显示地理位置";

	private Button backBtn;
	private TextView titleTV;
	private TextView statusTV;
	private ListView placeLV;

	/**
	 * Row 0 is the no-place entry, then the district if known, then the city; rows are indexed
	 * directly by list position.
	 */
	private ArrayList<LocMapBean> places = new ArrayList<LocMapBean>();
	private ChoosePlaceAdapter adapter;
	private TencentLocationManager mLocationManager;

	/**
	 * Empty until a fix arrives, so a pick made before then returns empty strings for these four
	 * values.
	 */
	private String province = "";
	private String city = "";
	private String longitude = "";
	private String latitude = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_place_activity);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText(R.string.choose_place_title);
		statusTV = (TextView) findViewById(R.id.place_status_tv);
		placeLV = (ListView) findViewById(R.id.place_lv);

		places.add(place(NO_PLACE, ""));
		adapter = new ChoosePlaceAdapter(places, this);
		placeLV.setAdapter(adapter);
		placeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LocMapBean bean = places.get(position);
				Intent data = new Intent();
				// These four values come from the fix, not the row, so even the no-place row
				// returns the located city and coordinates. Only name and address differ between
				// rows.
				data.putExtra("city", city);
				data.putExtra("province", province);
				data.putExtra("city_name", bean.getName());
				data.putExtra("city_address", bean.getAddress());
				data.putExtra("city_long", longitude);
				data.putExtra("city_lati", latitude);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		statusTV.setText(R.string.choose_place_locating);
		mLocationManager = TencentLocationManager.getInstance(this);
		// Coordinates are GCJ-02, so city_long and city_lati are in that system rather than raw
		// WGS-84.
		mLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
		// The admin-area level asks for province, city and district along with the coordinates.
		TencentLocationRequest request = TencentLocationRequest.create()
				.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
		mLocationManager.requestLocationUpdates(request, this);
	}

	private static LocMapBean place(String name, String address) {
		LocMapBean bean = new LocMapBean();
		bean.name = name;
		bean.address = address;
		return bean;
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error, String reason) {
		// Updates stop after the first callback, success or not, so rows are added at most once.
		mLocationManager.removeUpdates(this);
		if (error != TencentLocation.ERROR_OK) {
			statusTV.setText(R.string.choose_place_no_fix);
			Utils.Log("定位失败: " + reason);
			return;
		}
		longitude = location.getLongitude() + "";
		latitude = location.getLatitude() + "";
		province = location.getProvince();
		city = location.getCity();
		String district = location.getDistrict();
		// Coordinates and province are already stored, so the no-place row still returns them.
		if (TextUtils.isEmpty(city)) {
			// 有坐标但不知道在哪个城市: 只能选择不显示
			statusTV.setText(R.string.choose_place_no_city);
			return;
		}
		statusTV.setVisibility(View.GONE);
		// 区县在前, 城市在后; 地址写到省市区
		if (!TextUtils.isEmpty(district)) {
			// Inserted at index 1 so it sits after the no-place row. For example, province P, city
			// C and district D give the rows: no place, D (PCD), C (PC).
			places.add(1, place(district, province + city + district));
		}
		places.add(place(city, province + city));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Also covers leaving the screen before a fix arrives, while updates are still running.
		mLocationManager.removeUpdates(this);
		QueenActivity.finishSingleActivity(this);
		super.onDestroy();
	}
}
