/*
 * Lets the user pick a city from two linked lists: provinces on one side, and on the other the
 * cities of the province last tapped. The data is read once from a raw JSON resource into parallel
 * lists. loadCities must fill provinces and citiesOfProvince before the province adapter is built.
 * showProvince then copies one province's cities into the shared cities list that the city adapter
 * displays. Tapping a city returns a City with both names as the "city" extra and closes; an
 * incoming "city" extra opens its province first.
 */
package com.zenrerel.taoren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerel.taoren.bean.City;
import com.zenrerel.utils.QueenActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 选择城市: 左边省份, 右边该省的城市; 点城市返回 City (extra "city").
 * 省市列表在 res/raw/city.json: [{"province": "...", "cities": ["...", ...]}, ...]
 */
public class CitySelect1Activity extends BaseActivity {

	private Button backBtn;
	private TextView titleTV;
	private ListView provinceLV;
	private ListView cityLV;

	/**
	 * Parallel to citiesOfProvince: index i of both lists describes the same JSON entry, so a
	 * province position also indexes its cities.
	 */
	private ArrayList<String> provinces = new ArrayList<String>();
	private ArrayList<ArrayList<String>> citiesOfProvince = new ArrayList<ArrayList<String>>();
	/**
	 * Backing list of cityAdapter; showProvince refills it in place and notifies, rather than
	 * building a new adapter.
	 */
	private ArrayList<String> cities = new ArrayList<String>();
	private ArrayAdapter<String> cityAdapter;
	/**
	 * Null until a province is tapped. The city list stays empty until then, so a city click
	 * always finds it set.
	 */
	private String selectedProvince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select_activity);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText(R.string.city_select_title);
		provinceLV = (ListView) findViewById(R.id.province_lv);
		cityLV = (ListView) findViewById(R.id.city_lv);

		loadCities();

		provinceLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		provinceLV.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, provinces));
		cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities);
		cityLV.setAdapter(cityAdapter);

		provinceLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showProvince(position);
			}
		});
		cityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				City city = new City();
				city.province = selectedProvince;
				city.city = cities.get(position);
				Intent data = new Intent();
				data.putExtra("city", city);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		// 已选过城市时先打开它所在的省
		City current = getIntent().getParcelableExtra("city");
		// indexOf gives -1 for a province that is not in the resource, as it does when no city
		// came in, and then nothing is preselected.
		int index = current == null ? -1 : provinces.indexOf(current.getProvince());
		if (index >= 0) {
			provinceLV.setItemChecked(index, true);
			provinceLV.setSelection(index);
			showProvince(index);
		}
	}

	private void showProvince(int position) {
		selectedProvince = provinces.get(position);
		// Example: tapping position 2 replaces the shown cities with citiesOfProvince.get(2) and
		// scrolls back to the first one.
		cities.clear();
		cities.addAll(citiesOfProvince.get(position));
		cityAdapter.notifyDataSetChanged();
		cityLV.setSelection(0);
	}

	/** 读 res/raw/city.json */
	private void loadCities() {
		InputStream in = getResources().openRawResource(R.raw.city);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The whole resource is buffered in memory and decoded as UTF-8 before parsing.
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				JSONArray names = item.getJSONArray("cities");
				ArrayList<String> list = new ArrayList<String>();
				for (int j = 0; j < names.length(); j++) {
					list.add(names.getString(j));
				}
				// The province is added only after its cities parsed, and the two adds follow each
				// other, so a malformed entry stops the loop without leaving the lists at
				// different lengths; entries before it remain.
				provinces.add(item.getString("province"));
				citiesOfProvince.add(list);
			}
		} catch (IOException e) {
			// On a read or parse error the stack trace is printed and the screen shows whatever
			// entries were loaded, possibly none.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		QueenActivity.finishSingleActivity(this);
		super.onDestroy();
	}
}
