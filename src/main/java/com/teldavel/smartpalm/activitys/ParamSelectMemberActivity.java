/*
 * Builds a SQL-style selection string for filtering members and hands it back to the calling
 * activity under PARAM_STRING. Date fields are filled by DatePickerActivity, and the address by
 * SelectAddressActivity, through onActivityResult; the request code tells which field a result
 * belongs to. The two dialog choices are stored as view tags. When OK is pressed, setResultParam
 * reads every input, including addressParam and the tags, and joins one clause per filled filter
 * with AND.
 */
package com.teldavel.smartpalm.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.utils.TimeUtils;
import com.teldavel.smartpalm.utils.Utils;

import java.util.List;

public class ParamSelectMemberActivity extends BaseFragmentActivity implements View.OnClickListener{

	/**
	 * These date views are never typed into; their text comes only from the date picker result and
	 * is read back as a date string when the query is built.
	 */
	private TextView mTextBirthdayStart, mTextBirthdayEnd;
	private TextView mTextNextBuyDateStart, mTextNextBuyDateEnd;
	private TextView mTextRegisterDateStart, mTextRegisterDateEnd;
	private EditText mTotalCodeStart, mTotalCodeEnd;
	private EditText mMemberDesc;
	private TextView mTextSelectAddress;
	private TextView mTextSelectProduce, mTextSelectImto;
	private EditText mAddressDesc;
	
	/**
	 * Extra key under which the finished selection string is returned with RESULT_OK.
	 */
	public static final String PARAM_STRING = "param_string";
	
	/**
	 * Each date field has its own request code, so onActivityResult knows which view to fill and
	 * which start/end pair to compare.
	 */
	public static final int REQUEST_CODE_BIRTHDAY_START = 1;
	public static final int REQUEST_CODE_BIRTHDAY_END = 2;
	public static final int REQUEST_CODE_NEXT_BUY_START = 3;
	public static final int REQUEST_CODE_NEXT_BUY_END = 4;
	public static final int REQUEST_CODE_REGISTER_START = 5;
	public static final int REQUEST_CODE_REGISTER_END = 6;
	public static final int REQUEST_CODE_ADDRESS = 7;
	
	/**
	 * Stays null until an address result arrives. After that it holds the id conditions joined by
	 * AND, or an empty string if the result carried no ids.
	 */
	private String addressParam;
	/**
	 * Filled once in initView from the contact database. It stays null when the list is null or
	 * empty, and in that case selectProduce shows nothing.
	 */
	private String[] produceArea;
	/**
	 * Display labels only: the filter stores the chosen position, not the label text.
	 */
	private static final String[] imtoArea = new String[]{"0段", "1段", "2段", "3段", "4段"};
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_param_select_member);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.title_params_select);
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		TextView ok = (TextView)findViewById(R.id.ok);
		ok.setOnClickListener(this);
		
		// Must run after setContentView, because every findViewById in initView needs the inflated
		// layout.
		initView();
	}

	private void initView() {
		mTextBirthdayStart = (TextView)findViewById(R.id.tv_birthday_date_start);
		mTextBirthdayEnd = (TextView)findViewById(R.id.tv_birthday_date_end);
		mTextNextBuyDateStart = (TextView)findViewById(R.id.tv_next_buy_date_start);
		mTextNextBuyDateEnd = (TextView)findViewById(R.id.tv_next_buy_date_end);
		mTextRegisterDateStart = (TextView)findViewById(R.id.tv_register_date_start);
		mTextRegisterDateEnd = (TextView)findViewById(R.id.tv_register_date_end);
		mTotalCodeStart = (EditText)findViewById(R.id.edit_total_code_start);
		mTotalCodeEnd = (EditText)findViewById(R.id.edit_total_code_end);
		mMemberDesc = (EditText)findViewById(R.id.edit_member_desc);
		mTextSelectAddress = (TextView)findViewById(R.id.tv_select_address);
		mAddressDesc = (EditText)findViewById(R.id.edit_address_desc);
		mTextSelectProduce = (TextView)findViewById(R.id.tv_selection_produce);
		mTextSelectImto = (TextView)findViewById(R.id.tv_selection_imto);
		
		mTextBirthdayStart.setOnClickListener(this);
		mTextBirthdayEnd.setOnClickListener(this);
		mTextNextBuyDateStart.setOnClickListener(this);
		mTextNextBuyDateEnd.setOnClickListener(this);
		mTextRegisterDateStart.setOnClickListener(this);
		mTextRegisterDateEnd.setOnClickListener(this);
		mTextSelectAddress.setOnClickListener(this);
		mTextSelectProduce.setOnClickListener(this);
		mTextSelectImto.setOnClickListener(this);
		
		List<String>imto_ssnames = new ApiContactDb(this).getImtoSSNameList();
		if(imto_ssnames != null && imto_ssnames.size() > 0){
			// The array is presized to the list length, so toArray fills this array instead of
			// allocating a new one.
			produceArea = new String[imto_ssnames.size()];
			
			imto_ssnames.toArray(produceArea);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_select_address:
			Intent intentAddress = new Intent(this, SelectAddressActivity.class);
			startActivityForResult(intentAddress, REQUEST_CODE_ADDRESS);
			break;
			
		case R.id.tv_birthday_date_start:
			// All six date fields open the same picker with type 0; they differ only in the
			// request code that routes the result back.
			Intent intentBirthdayStart = new Intent(this, DatePickerActivity.class);
			intentBirthdayStart.putExtra("type", 0);
			startActivityForResult(intentBirthdayStart, REQUEST_CODE_BIRTHDAY_START);
			break;
		case R.id.tv_birthday_date_end:
			Intent intentBirthdayEnd = new Intent(this, DatePickerActivity.class);
			intentBirthdayEnd.putExtra("type", 0);
			startActivityForResult(intentBirthdayEnd, REQUEST_CODE_BIRTHDAY_END);
			break;
		case R.id.tv_next_buy_date_start:
			Intent intentNextBuyStart = new Intent(this, DatePickerActivity.class);
			intentNextBuyStart.putExtra("type", 0);
			startActivityForResult(intentNextBuyStart, REQUEST_CODE_NEXT_BUY_START);
			break;
		case R.id.tv_next_buy_date_end:
			Intent intentNextBuyEnd = new Intent(this, DatePickerActivity.class);
			intentNextBuyEnd.putExtra("type", 0);
			startActivityForResult(intentNextBuyEnd, REQUEST_CODE_NEXT_BUY_END);
			break;
		case R.id.tv_register_date_start:
			Intent intentRegisterStart = new Intent(this, DatePickerActivity.class);
			intentRegisterStart.putExtra("type", 0);
			startActivityForResult(intentRegisterStart, REQUEST_CODE_REGISTER_START);
			break;
		case R.id.tv_register_date_end:
			Intent intentRegisterEnd = new Intent(this, DatePickerActivity.class);
			intentRegisterEnd.putExtra("type", 0);
			startActivityForResult(intentRegisterEnd, REQUEST_CODE_REGISTER_END);
			break;
		case R.id.tv_selection_produce:
			selectProduce();
			
			break;
		case R.id.tv_selection_imto:
			selectImto();
			
			break;
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			setResultParam();
			break;
		}
	}

	/**
	 * A range filter is used only when both its ends are filled; a single filled end is silently
	 * ignored. Clause order is fixed: birthday, next purchase, register date, total code,
	 * description, address ids, address text, imto, imto_ssname. An early return keeps the screen
	 * open with no result set.
	 */
	private void setResultParam() {
		String birthdayStart = mTextBirthdayStart.getText().toString();
		String birthdayEnd = mTextBirthdayEnd.getText().toString();
		String nextBuyDateStart = mTextNextBuyDateStart.getText().toString();
		String nextBuyDateEnd = mTextNextBuyDateEnd.getText().toString();
		String registerDateStart = mTextRegisterDateStart.getText().toString();
		String registerDateEnd = mTextRegisterDateEnd.getText().toString();
		String totalCodeStart = mTotalCodeStart.getText().toString().trim();
		String totalCodeEnd = mTotalCodeEnd.getText().toString().trim();
		String memberDesc = mMemberDesc.getText().toString();
		String addressDesc = mAddressDesc.getText().toString();
		String imto = (String)mTextSelectImto.getTag();
		String imto_ssname = (String)mTextSelectProduce.getTag();
		
		// Starts as null; TextUtils.isEmpty treats null as empty, so each ternary below either
		// starts the string with the first clause or appends " AND " plus the new one.
		String param = null;
		if(!TextUtils.isEmpty(birthdayStart) && !TextUtils.isEmpty(birthdayEnd)){
			// The picked date strings are converted to numbers by TimeUtils.dateToMillion, and the
			// end bound is exclusive (<). For example, if only birthday and a description "a'b"
			// are set, the result is (birthday >= 'S' AND birthday < 'E') AND describe LIKE
			// '%a''b%', with S and E the converted values.
			long start = TimeUtils.dateToMillion(birthdayStart);
			long end = TimeUtils.dateToMillion(birthdayEnd);
			String birthdayParam = "birthday >= "
					+"'"+start+"'"+" AND "+"birthday < "+"'"+end+"'";
			param = "("+birthdayParam+")";
		}
		
		if(!TextUtils.isEmpty(nextBuyDateStart) && !TextUtils.isEmpty(nextBuyDateEnd)){
			long start = TimeUtils.dateToMillion(nextBuyDateStart);
			long end = TimeUtils.dateToMillion(nextBuyDateEnd);
			String saleParam = "cons_nextsalesdate >= "
					+"'"+start+"'"+" AND "+"cons_nextsalesdate < "+"'"+end+"'";
			param = TextUtils.isEmpty(param) ? "("+saleParam+")" :param+" AND ("+saleParam+")";
		}
		
		if(!TextUtils.isEmpty(registerDateStart) && !TextUtils.isEmpty(registerDateEnd)){
			long start = TimeUtils.dateToMillion(registerDateStart);
			long end = TimeUtils.dateToMillion(registerDateEnd);
			String registerParam = "register_date >= "
					+"'"+start+"'"+" AND "+"register_date < "+"'"+end+"'";
			param = TextUtils.isEmpty(param) ? "("+registerParam+")" :param+" AND ("+registerParam+")";
			
		}
		
		if(!TextUtils.isEmpty(totalCodeStart) && !TextUtils.isEmpty(totalCodeEnd)){
			int start;
			int end;
			// Both ends must parse as int, otherwise the warning toast shows and nothing is
			// returned. For example, "abc" fails to parse, and "10" to "5" fails the start > end
			// check, while "5" to "5" passes because the upper bound is inclusive.
			try{
				start = Integer.valueOf(totalCodeStart);
				end = Integer.valueOf(totalCodeEnd);
			}catch(NumberFormatException e){
				Utils.toast(this, R.string.warn_start_code_error);
				return;
			}
			if(start > end){
				Utils.toast(this, R.string.warn_start_code_error);
				return;
			}
			
			// The clause uses the trimmed text the user typed, not the parsed ints.
			String totalCodeParam = "cons_totalcode >= "
					+"'"+totalCodeStart+"'"+" AND "+"cons_totalcode <= "+"'"+totalCodeEnd+"'";
			param = TextUtils.isEmpty(param) ? "("+totalCodeParam+")" :param+" AND ("+totalCodeParam+")";
			
		}
		
		if(!TextUtils.isEmpty(memberDesc)){
			// quotes are doubled so the text stays inside the SQL literal
			String memberDescLikeParam = "describe LIKE "+"'%"+memberDesc.replace("'", "''")+"%'";
			param = TextUtils.isEmpty(param) ? memberDescLikeParam :param+" AND "+memberDescLikeParam;
				
		}
		
		// The address id conditions are appended as they are, without parentheses around the
		// group.
		if(!TextUtils.isEmpty(addressParam)){
			param = TextUtils.isEmpty(param) ? addressParam :param+" AND "+addressParam;
		}
		
		if(!TextUtils.isEmpty(addressDesc)){
			String addressDescLikeParam = "adress LIKE "+"'%"+addressDesc.replace("'", "''")+"%'";
			param = TextUtils.isEmpty(param) ? addressDescLikeParam :param+" AND "+addressDescLikeParam;
						
		}
		
		// imto is the dialog position stored as a tag, so it is null until the user picks one.
		// Choosing "2段", for example, gives imto_name = '2'.
		if(imto != null){
			String imtoParam = "imto_name = "+"'"+imto+"'";
			param = TextUtils.isEmpty(param) ? imtoParam :param+" AND "+imtoParam;		
		}
		
		if(!TextUtils.isEmpty(imto_ssname)){
			String imtoSsnameParam = "imto_ssname = "+"'"+imto_ssname.replace("'", "''")+"'";
			Log.d("zzz", "imtoSsnameParam"+imtoSsnameParam);
			param = TextUtils.isEmpty(param) ? imtoSsnameParam :param+" AND "+imtoSsnameParam;	
		}
		
		
		Log.i("ParamSelectActivity", "sql selection = "+param);
		// With no filter at all, the user is warned and stays on this screen.
		if(TextUtils.isEmpty(param)){ 
			
			Utils.toast(this, R.string.warn_no_selection_params);
			return;
		}
		
		Intent intentOk = new Intent();
		intentOk.putExtra(PARAM_STRING, param);
		setResult(Activity.RESULT_OK, intentOk);
		finish();
	}

	/**
	 * Does nothing when produceArea is null. No item is preselected (-1), and choosing an item
	 * closes the dialog.
	 */
	private void selectProduce(){
		if(produceArea != null){
			new AlertDialog.Builder(this)
			.setSingleChoiceItems(produceArea, -1, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
					
					// The tag is what setResultParam reads; the text only shows the choice to the
					// user.
					mTextSelectProduce.setTag(produceArea[which]);
					mTextSelectProduce.setText(produceArea[which]);
					dialog.dismiss();
				}
			}).create().show();
		}
	}
	private void selectImto(){
		new AlertDialog.Builder(this)
		.setSingleChoiceItems(imtoArea, -1, new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
				
				// The position index, not the label, is saved as the tag.
				mTextSelectImto.setTag(String.valueOf(which));
				mTextSelectImto.setText(imtoArea[which]);
				dialog.dismiss();
			}
		}).create().show();
	}
		
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_BIRTHDAY_START:
			if(data != null){
				// The new date is set first and then both ends are read back, so the check
				// compares the new value against the other end. The view just set is the one
				// passed in, so it is the one that gets cleared if the pair is out of order.
				mTextBirthdayStart.setText(data.getStringExtra("selectDate"));
				String birthdayStart = mTextBirthdayStart.getText().toString();	
				String birthdayEnd = mTextBirthdayEnd.getText().toString();
				checkSelectDate(birthdayStart, birthdayEnd, mTextBirthdayStart);
			}
			break;
		case REQUEST_CODE_BIRTHDAY_END:
			
			if(data != null){
				mTextBirthdayEnd.setText(data.getStringExtra("selectDate"));
				String birthdayStart = mTextBirthdayStart.getText().toString();	
				String birthdayEnd = mTextBirthdayEnd.getText().toString();
				checkSelectDate(birthdayStart, birthdayEnd, mTextBirthdayEnd);
			}
			break;
		case REQUEST_CODE_NEXT_BUY_START:
			if(data != null){
				mTextNextBuyDateStart.setText(data.getStringExtra("selectDate"));
				String nextByDateStart = mTextNextBuyDateStart.getText().toString();	
				String nextByDateEnd = mTextNextBuyDateEnd.getText().toString();
				checkSelectDate(nextByDateStart, nextByDateEnd, mTextNextBuyDateStart);
			}
			break;
		case REQUEST_CODE_NEXT_BUY_END:
			if(data != null){
				mTextNextBuyDateEnd.setText(data.getStringExtra("selectDate"));
				String nextByDateStart = mTextNextBuyDateStart.getText().toString();	
				String nextByDateEnd = mTextNextBuyDateEnd.getText().toString();
				checkSelectDate(nextByDateStart, nextByDateEnd, mTextNextBuyDateEnd);
			}
			break;
		case REQUEST_CODE_REGISTER_START:
			if(data != null){
				mTextRegisterDateStart.setText(data.getStringExtra("selectDate"));
				String registerDateStart = mTextRegisterDateStart.getText().toString();	
				String registerDateEnd = mTextRegisterDateEnd.getText().toString();
				checkSelectDate(registerDateStart, registerDateEnd, mTextRegisterDateStart);
			}
			break;
		case REQUEST_CODE_REGISTER_END:
			if(data != null){
				mTextRegisterDateEnd.setText(data.getStringExtra("selectDate"));
				String registerDateStart = mTextRegisterDateStart.getText().toString();	
				String registerDateEnd = mTextRegisterDateEnd.getText().toString();
				checkSelectDate(registerDateStart, registerDateEnd, mTextRegisterDateEnd);
			}
			break;
		case REQUEST_CODE_ADDRESS:
			if(data != null){
				// Reset on each address result, so a new choice replaces the old conditions
				// instead of adding to them.
				addressParam = "";
				mTextSelectAddress.setText(data.getStringExtra("address"));
				// A missing id comes back as the -1 default and adds nothing. For example,
				// province 3, city 5 and the rest absent give "province_id = 3 AND city_id = 5".
				long provinceId = data.getLongExtra("province_id", -1);
				long cityId = data.getLongExtra("city_id", -1);
				long countyId = data.getLongExtra("county_id", -1);
				long townId = data.getLongExtra("town_id", -1);
				addressParam += provinceId == -1 ? "":"province_id = "+provinceId;
				addressParam += cityId == -1 ? "":" AND city_id = "+cityId;
				addressParam += countyId == -1 ? "":" AND area_id = "+countyId;
				addressParam += townId == -1 ? "":" AND town_id = "+townId;
			}
			break;
			
		default:
			
			break;
		}
	}
	
	/**
	 * Compares only when both ends are filled. If the start is after the end, it empties the given
	 * view and shows a warning; equal dates are allowed.
	 */
	private void checkSelectDate(String startDate, String endDate, TextView textView){
		if(!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)){
			long start = TimeUtils.dateToMillion(startDate);
			long end = TimeUtils.dateToMillion(endDate);
			if(start > end){
				textView.setText(null);
				Utils.toast(this, R.string.warn_start_date_error);
			}
		}
	}
	

}
