/*
 * Lets the user drill down through four place levels (province, city, county, town) and returns
 * the chosen chain to the caller. onCreate first clears the local address store when its timestamp
 * is more than a month old, then requests provinces. Tapping an item records its index and
 * requests the next level through getPlaceList, whose callback swaps the adapter data, caches the
 * list and advances addressLevel. The previous-level button redisplays a cached list, and OK walks
 * the cached lists with the selected indices to build the result Intent.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.AddressListAdapter;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.model.ApiAddressDb;
import com.teldavel.smartpalm.net.api.ApiPlaceGet.Place;
import com.teldavel.smartpalm.net.api.ApiPlaceGet.PlaceResponse;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;

import java.util.Calendar;
import java.util.List;

public class SelectAddressActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Result extra holding the selected names joined with no separator, e.g. "A" followed by "B"
	 * gives "AB".
	 */
	public static final String ADDRESS = "address";
	/**
	 * Preference key for the time, in milliseconds, of the last successful province load;
	 * needUpdateAddress compares against it.
	 */
	public static final String ADDRESS_UPDATE_TIME = "address_update_time";
	
	public static final int RESULT_CODE = 0;
	public static final String RESULT_CODE_PROVINCE_ID = "province_id";
	public static final String RESULT_CODE_PROVINCE_NAME = "province_name";
	public static final String RESULT_CODE_CITY_ID = "city_id";
	public static final String RESULT_CODE_CITY_NAME = "city_name";
	public static final String RESULT_CODE_COUNTY_ID = "county_id";
	public static final String RESULT_CODE_COUNTY_NAME = "county_name";
	public static final String RESULT_CODE_TOWN_ID = "town_id";
	public static final String RESULT_CODE_TOWN_NAME = "town_name";
	
	private static final int PROVINCE = 0;
	private static final int CITY     = 1;
	private static final int COUNTY   = 2;
	private static final int TOWN     = 3;
	
	private ListView mListAddress;
	private Button btnPrevious;
	private AddressListAdapter mAdapter;
	/**
	 * Level whose list is on screen; it only advances in the getPlaceList callback after data
	 * arrives, and the previous-level button decrements it.
	 */
	private int addressLevel = PROVINCE;
	private List<Place> provinceList;
	private List<Place> cityList;
	private List<Place> countyList;
	private List<Place> townList;
	/**
	 * Index of the chosen row in the matching cached list, or -1 for none; OK includes a level
	 * only when this index and every index above it are set and in range.
	 */
	private int selectedProvince = -1;
	private int selectedCity     = -1;
	private int selectedCounty   = -1;
	private int selectedTown     = -1;
	private ProgressBar mLoadBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
		mListAddress = (ListView)findViewById(R.id.list_address);
		btnPrevious = (Button)findViewById(R.id.btn_previous_level);
		Button btnOk = (Button)findViewById(R.id.btn_dialog_ok);
		Button btnCancel = (Button)findViewById(R.id.btn_dialog_cancel);
		mAdapter = new AddressListAdapter(this);
		mListAddress.setAdapter(mAdapter);
		mListAddress.setOnItemClickListener(addressItemClickListener);
		mLoadBar = (ProgressBar) findViewById(R.id.pb_loading);
		
		btnPrevious.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		btnPrevious.setVisibility(View.INVISIBLE);
		mLoadBar.setVisibility(View.VISIBLE);
		
		/** check whether to update address data */
		if (needUpdateAddress()) {
			ApiAddressDb mDb = new ApiAddressDb(this);
			// The delete runs before the province request below, so that request follows the
			// cleared store.
			mDb.deleteAddress();
		}
		// Starts at the province level with an empty parent id and no row marked (-1).
		getPlaceList(PROVINCE, "", -1);
	}
	
	/**
	 * True when the stored timestamp is earlier than this moment one month ago, and always true
	 * with the default 0 (nothing stored). For example, a timestamp from 40 days ago is less than
	 * now minus one month, so the data is refreshed.
	 */
	private boolean needUpdateAddress() {
		long updateTime = SharedPreferencesUtils.getLongPreference(this, ADDRESS_UPDATE_TIME, 0);
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -1);
		long lastMonthTime = calendar.getTimeInMillis();
		return updateTime < lastMonthTime ? true : false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_previous_level:
			// Going back reuses the cached list and its remembered index, so no request is made.
			// The button is hidden at PROVINCE, so it cannot lower the level past that.
			addressLevel--;
			switch (addressLevel) {
			case PROVINCE:
				mAdapter.setData(provinceList, selectedProvince);
				btnPrevious.setVisibility(View.INVISIBLE);
				break;
			case CITY:
				mAdapter.setData(cityList, selectedCity);
				break;
			case COUNTY:
				mAdapter.setData(countyList, selectedCounty);
				break;
			default:
				break;
			}
			break;
			
		case R.id.btn_dialog_ok:
			Intent intent = new Intent();
			String address = "";
			// Each deeper level is nested inside the one above, so a town is added only when
			// province, city and county are all selected. The size checks skip an index that falls
			// outside its cached list.
			if (provinceList != null && selectedProvince != -1 && selectedProvince < provinceList.size()) {
				Place province = provinceList.get(selectedProvince);
				address += province.getName();
				intent.putExtra(RESULT_CODE_PROVINCE_ID, Long.valueOf(province.getId()));
				intent.putExtra(RESULT_CODE_PROVINCE_NAME, province.getName());
				
				if (cityList != null && selectedCity != -1 && selectedCity < cityList.size()) {
					Place city = cityList.get(selectedCity);
					address += city.getName();
					intent.putExtra(RESULT_CODE_CITY_ID, Long.valueOf(city.getId()));
					intent.putExtra(RESULT_CODE_CITY_NAME, city.getName());
					
					if (countyList != null && selectedCounty != -1 && selectedCounty < countyList.size()) {
						Place county = countyList.get(selectedCounty);
						address += county.getName();
						intent.putExtra(RESULT_CODE_COUNTY_ID, Long.valueOf(county.getId()));
						intent.putExtra(RESULT_CODE_COUNTY_NAME, county.getName());
						
						if (townList != null && selectedTown != -1 && selectedTown < townList.size()) {
							Place town = townList.get(selectedTown);
							address += town.getName();
							intent.putExtra(RESULT_CODE_TOWN_ID, Long.valueOf(town.getId()));
							intent.putExtra(RESULT_CODE_TOWN_NAME, town.getName());
						}
					}
				}
			}
			// The address stays empty when no province was chosen, but the Intent is still
			// returned with RESULT_CODE.
			intent.putExtra(ADDRESS, address);
			setResult(RESULT_CODE, intent);
			finish();
			break;
			
		case R.id.btn_dialog_cancel:
			finish();
			break;
		default: 
			break;
		}
	}
	
	private AdapterView.OnItemClickListener addressItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
			// Marks the tapped row in the adapter before the level-specific handling.
			mAdapter.checkedItem(position);
			
			switch (addressLevel) {
			case PROVINCE:
				// Choosing a province invalidates any deeper choices, so the city, county and town
				// indices are reset before the city list is requested with this province's id.
				selectedProvince = position;
				selectedCity = -1;
				selectedCounty = -1;
				selectedTown = -1;
				mLoadBar.setVisibility(View.VISIBLE);
				Place province = (Place) mAdapter.getItem(selectedProvince);
				getPlaceList(CITY, province.getId(), -1);
				break;
			case CITY:
				selectedCity = position;
				selectedCounty = -1;
				selectedTown = -1;
				mLoadBar.setVisibility(View.VISIBLE);
				Place city = (Place) mAdapter.getItem(selectedCity);
				getPlaceList(COUNTY, city.getId(), -1);
				break;
			case COUNTY:
				selectedCounty = position;
				selectedTown = -1;
				mLoadBar.setVisibility(View.VISIBLE);
				Place county = (Place) mAdapter.getItem(selectedCounty);
				getPlaceList(TOWN, county.getId(), -1);
				break;
			// Town is the last level, so only the index is recorded and no further request is
			// made; OK then reads it.
			case TOWN:
				addressLevel = TOWN;
				selectedTown = position;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * type is the level to load, id the parent place id (empty for provinces) and pos the row to
	 * mark, -1 for none. The level changes only on a successful response, so a failed request
	 * leaves the previous list and level in place.
	 */
	private void getPlaceList(final int type, String id, final int pos) {
		NetRequestControl mControl = new NetRequestControl();
		mControl.placeGet(this, type, id, new ApiResultListener<PlaceResponse>() {

			@Override
			public void onResult(PlaceResponse response, boolean isFinished) {
				// The spinner is hidden only when the listener reports the request as finished.
				if (isFinished) {
					mLoadBar.setVisibility(View.GONE);
				}
				// Return code 0 is success; any other code goes to onNetErrorResponse and the
				// displayed list is left unchanged.
				switch (response.getRetCode()) {
				case 0:
					if (mAdapter != null) {
						mAdapter.setData(response.getPlaces(), pos);
						addressLevel = type;
						switch (type) {
						case PROVINCE:
							btnPrevious.setVisibility(View.INVISIBLE);
							// Caching each level's list lets the previous-level button restore it
							// without a new request.
							provinceList = response.getPlaces();
							// The time is recorded only after provinces load successfully, which
							// restarts the one-month window checked by needUpdateAddress.
							SharedPreferencesUtils.setLongPreference(SelectAddressActivity.this,
									ADDRESS_UPDATE_TIME, System.currentTimeMillis());
							break;
						case CITY:
							btnPrevious.setVisibility(View.VISIBLE);
							cityList = response.getPlaces();
							break;
						case COUNTY:
							btnPrevious.setVisibility(View.VISIBLE);
							countyList = response.getPlaces();
							break;
						case TOWN:
							btnPrevious.setVisibility(View.VISIBLE);
							townList = response.getPlaces();
							break;
						default:
							break;
						}
					}
					break;
				default:
					onNetErrorResponse(response.getRetCode());
					break;
				}
			}
			
		});
	}
}
