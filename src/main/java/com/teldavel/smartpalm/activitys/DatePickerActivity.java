/*
 * Lets the user pick a date and returns it to the caller as text. The TYPE extra chooses the rule:
 * TYPE_NORMAL accepts any date, TYPE_BIRTHDAY accepts roughly four years back to one year ahead,
 * and TYPE_NEXT_BUY_DATE accepts today or later. The change listener copies an accepted date into
 * the select fields. For a rejected date it shows a warning and resets both the picker and the
 * fields to today. OK sends the select fields back, and Cancel closes without a result.
 */
package com.teldavel.smartpalm.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.utils.Utils;

import java.util.Calendar;

/**
 * 选择日期
 */
public class DatePickerActivity extends Activity {
    /**
     * TYPE is the intent extra key read in onCreate; when the extra is missing the screen falls
     * back to TYPE_NORMAL.
     */
    public static final String TYPE = "type";
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_BIRTHDAY =1;
    public static final int TYPE_NEXT_BUY_DATE = 2;

    public static final String SELECT_DATE = "selectDate";
    /**
     * Passed to setResult on OK. It is 1 rather than RESULT_OK, so callers must compare against
     * this constant. Cancel sets no result, so the caller receives RESULT_CANCELED.
     */
    public static final int RESULT_CODE = 1;

    /**
     * Both calendars are created in onCreate. currCalendar stays fixed as the reference for now,
     * while the range checks overwrite the date fields of selectCalendar.
     */
    private Calendar selectCalendar;
    private Calendar currCalendar;

    private int selectYear,selectMonthOfYear,selectDayOfMonth;
    private int currYear,currMonthOfYear,currDayOfMonth;

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_picker);

        type = getIntent().getIntExtra(TYPE,TYPE_NORMAL);

        currCalendar = Calendar.getInstance();
        selectCalendar = Calendar.getInstance();

        currYear = currCalendar.get(Calendar.YEAR);
        currMonthOfYear = selectCalendar.get(Calendar.MONTH);
        currDayOfMonth = selectCalendar.get(Calendar.DAY_OF_MONTH);

        selectYear = selectCalendar.get(Calendar.YEAR);
        selectMonthOfYear = selectCalendar.get(Calendar.MONTH);
        selectDayOfMonth = selectCalendar.get(Calendar.DAY_OF_MONTH);

        Button mBtnOk = (Button) findViewById(R.id.btn_select_date_ok);
        Button mBtnCancel = (Button) findViewById(R.id.btn_select_date_cancel);

        DatePicker datePicker = (DatePicker)findViewById(R.id.datepicker);
        // The picker opens on today. The same listener instance is attached again when a rejected
        // date is reset.
        datePicker.init(selectYear, selectMonthOfYear, selectDayOfMonth, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Log.i("DatePickerActivity", "year = " + year + " monthOfYear = " +monthOfYear +" dayOfMonth = "+dayOfMonth);
                        if (type ==TYPE_NORMAL || (type == TYPE_BIRTHDAY && isDateChanged2(year, monthOfYear, dayOfMonth)) ||
                                (type == TYPE_NEXT_BUY_DATE && isDateChanged(year, monthOfYear, dayOfMonth))) {
                            selectYear = year;
                            selectMonthOfYear = monthOfYear;
                            selectDayOfMonth = dayOfMonth;
                        }else{
                            //超出有效范围，恢复为当前日期
                            if(type == TYPE_BIRTHDAY){
                                Utils.toast(DatePickerActivity.this,R.string.warn_birthday_range_over);
                            }else if(type == TYPE_NEXT_BUY_DATE){
                                Utils.toast(DatePickerActivity.this,R.string.warn_next_buy_date_range_over);
                            }
                            // The selection fields are reset to today too, so OK returns the
                            // date the picker shows.
                            selectYear = currYear;
                            selectMonthOfYear = currMonthOfYear;
                            selectDayOfMonth = currDayOfMonth;
                            view.init(currYear,currMonthOfYear,currDayOfMonth,this);
                        }
                    }

                    // selectCalendar keeps the time of day from its creation, which is no earlier
                    // than currCalendar's. Picking today therefore passes, and any earlier day
                    // fails.
                    private boolean isDateChanged(int year,int month,int day){
                        selectCalendar.set(Calendar.YEAR, year);
                        selectCalendar.set(Calendar.MONTH, month);
                        selectCalendar.set(Calendar.DAY_OF_MONTH, day);
                        Log.i("DatePickerActivity"," result = " + !selectCalendar.before(currCalendar));
                        return !selectCalendar.before(currCalendar);
                    }

                    // The bounds are rebuilt from the current moment on each change, and both
                    // comparisons are strict.
                    private boolean isDateChanged2(int year,int month,int day){
                        Calendar beforeDate = Calendar.getInstance();
                        beforeDate.add(Calendar.YEAR, -4);

                        Calendar afterDate = Calendar.getInstance();
                        afterDate.add(Calendar.YEAR, 1);

                        selectCalendar.set(Calendar.YEAR, year);
                        selectCalendar.set(Calendar.MONTH, month);
                        selectCalendar.set(Calendar.DAY_OF_MONTH, day);
                        return selectCalendar.after(beforeDate) && selectCalendar.before(afterDate);
                    }
                });

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar months are zero-based, hence the +1, and no zero padding is added;
                // month index 2 and day 5 produce "year-3-5".
                String date = selectYear + "-" + (selectMonthOfYear + 1) + "-" + selectDayOfMonth;
                Log.i("DatePickerActivity", "date = " + date);
                Intent intent = new Intent();
                intent.putExtra(SELECT_DATE, date);
                setResult(RESULT_CODE, intent);
                DatePickerActivity.this.finish();
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerActivity.this.finish();
            }
        });
    }

}
