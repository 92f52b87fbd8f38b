/*
 * Shows the delivery addresses the server returns for a phone number passed in the launching
 * intent, and in exchange mode hands the tapped address back to the caller. onCreate shows the
 * loading layout and starts the request. The request's listener fills the DeliveryListAdapter, and
 * onItemClick reads the tapped entry back out of that adapter. The public key constants name the
 * extras of the result intent, so a caller reads the picked address with them.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.adapter.DeliveryListAdapter;
import com.teldavel.smartpalm.control.ApiResultListener;
import com.teldavel.smartpalm.control.NetRequestControl;
import com.teldavel.smartpalm.net.api.ApiUserAddress;

public class AddressManagerActivity extends BaseFragmentActivity implements
        View.OnClickListener,AdapterView.OnItemClickListener {

	/**
	 * Result-intent keys. ADDRESS carries the province, city, county and town names joined with no
	 * separator, and DETAIL_ADDRESS carries the street-level text.
	 */
	public static final String ADDRESS = "address";
	public static final String DETAIL_ADDRESS = "detail_address";
	public static final String DELIVERY_NAME = "delivery_name";
	public static final String DELIVERY_NUMBER = "delivery_number";
	public static final String DELIVERY_ZIPCODE = "delivery_zipcode";

	/**
	 * Keys for the region ids, not names, of the picked address in the result intent.
	 */
	public static final String RESULT_CODE_PROVINCE_ID = "province_id";
	public static final String RESULT_CODE_CITY_ID = "city_id";
	public static final String RESULT_CODE_COUNTY_ID = "county_id";
	public static final String RESULT_CODE_TOWN_ID = "town_id";

	private DeliveryListAdapter mAdapter;
	private ListView mListView ;
	private TextView mEmptyView;
	private View mLoadingView;
	/**
	 * Set from the "exchange" intent extra; while it is false, tapping a row does nothing.
	 */
	private boolean bExchange = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.address_manager);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		mLoadingView = findViewById(R.id.loading_layout);
		mLoadingView.setVisibility(View.VISIBLE);
		mAdapter = new DeliveryListAdapter(this);
		mListView = (ListView) findViewById(R.id.list_delivery);
		mListView.setAdapter(mAdapter);
		mEmptyView = (TextView) findViewById(R.id.empty);
		// The "bundle_contact_num" extra selects whose addresses are fetched; the request starts
		// before the item listener is attached.
		String phoneNumber = getIntent().getStringExtra(
				"bundle_contact_num");
		loadAddress(phoneNumber);
		bExchange = getIntent().getBooleanExtra("exchange", false);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	private void loadAddress(String phoneNum) {
		new NetRequestControl().coinAddress(this, phoneNum,
				new ApiResultListener<ApiUserAddress.AddressResponse>() {

					@Override
					public void onResult(ApiUserAddress.AddressResponse address,
							boolean isFinished) {
						// The listener may be called before the request is done, so the loading
						// layout stays up until isFinished is true.
						if (isFinished) {
							mLoadingView.setVisibility(View.GONE);
						}
						// Return code 0 fills the list; any other code goes to the base class,
						// which toasts a message for the codes it knows.
						switch (address.getRetCode()) {
						case 0:
							if (mAdapter != null) {
								// An empty list installs the empty-state view, which ListView then
								// shows in place of the rows.
								if (address.getList().size() <= 0) {
									mListView.setEmptyView(mEmptyView);
								}
								mAdapter.setAddress(address.getList());
								mAdapter.notifyDataSetChanged();
							}
							break;
						default:
							onNetErrorResponse(address.getRetCode());
							break;
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		if (bExchange) {
			ApiUserAddress.Address address = (ApiUserAddress.Address) adapterView.getAdapter().getItem(pos);
			// Missing names become empty strings so the joined ADDRESS text never contains the
			// word null; for example province "P", city "C" and no county or town give "PC".
			String province = address.getProvname() == null ? "" : address
					.getProvname();
			String city = address.getCityname() == null ? "" : address
					.getCityname();
			String county = address.getAreaname() == null ? "" : address
					.getAreaname();
			String town = address.getVillagename() == null ? "" : address
					.getVillagename();
			String detailAddress = address.getAddress() == null ? "" : address
					.getAddress();
			Intent intent = new Intent();
			intent.putExtra(RESULT_CODE_PROVINCE_ID, address.getProvince());
			intent.putExtra(RESULT_CODE_CITY_ID, address.getCity());
			intent.putExtra(RESULT_CODE_COUNTY_ID, address.getArea());
			intent.putExtra(RESULT_CODE_TOWN_ID, address.getVillage());
			intent.putExtra(DELIVERY_NAME, address.getConsigneeName());
			intent.putExtra(DELIVERY_NUMBER, address.getMobile());
			intent.putExtra(ADDRESS, province + city + county + town);
			intent.putExtra(DETAIL_ADDRESS, detailAddress);
			intent.putExtra(DELIVERY_ZIPCODE, address.getZipCode());
			// -1 is the value of Activity.RESULT_OK; the caller receives this intent in
			// onActivityResult, and this screen closes.
			setResult(-1, intent);
			finish();
		}
	}
	
}
