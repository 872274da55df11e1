/*
 * Lets the user pick a day whose task list the task screen should show, and passes that choice
 * through a settings file instead of the intent. Each date change pads the month and day to two
 * digits in the "date" preferences and writes the matching tasks directory path into
 * sdcard/velbebex/setting.inf. Leaving by the text button or the back key starts TasksActivity and
 * finishes this screen. The text button first removes setting.inf when it points at today, so the
 * task screen goes back to listing today's directory. initialize looks up the views first, and
 * initializeLogic then waits on the storage permission check.
 */
package com.velbebex.task.tasks;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class TaskDateActivity extends Activity {
	
	/**
	 * Counters used by initializeLogic while building labels. They are held as double and cast to
	 * long when printed, so 2000.0 prints as "2000".
	 */
	private double year = 0;
	private double month = 0;
	private double day = 0;
	
	/**
	 * Filled once in initializeLogic: 22 year labels starting at 2000, 12 month labels and 31 day
	 * labels, each number followed by its unit character.
	 */
	private ArrayList<String> yearLabels = new ArrayList<>();
	private ArrayList<String> monthLabels = new ArrayList<>();
	private ArrayList<String> dayLabels = new ArrayList<>();
	
	private LinearLayout linear8;
	private LinearLayout linear17;
	private DatePicker datepicker1;
	private LinearLayout linear18;
	private TextView textview4;
	private TextView textview3;
	
	private Intent taskIntent = new Intent();
	private Calendar calendar = Calendar.getInstance();
	private SharedPreferences prefs;
	private DatePickerDialog datePickerDialog;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.task_date);
		initialize(_savedInstanceState);
		// From API 23 storage access is granted at run time. initializeLogic runs at once only
		// when neither permission is denied; otherwise it waits for onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if ((checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) 
							!= PackageManager.PERMISSION_DENIED)
					&& (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) 
							!= PackageManager.PERMISSION_DENIED)) {
				initializeLogic();
			} 
			else {
				 requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, 
				 		android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
			}
		} 
		else {
			initializeLogic();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Runs initializeLogic for request code 1000 whatever grantResults hold, so setup also
		// goes ahead after a refusal.
		if (requestCode == 1000) {
			initializeLogic();
		}
	}
	private void initialize(Bundle _savedInstanceState) {
		
		// 这里是控件id
		
		linear8 = (LinearLayout) findViewById(R.id.linear8);
		linear17 = (LinearLayout) findViewById(R.id.linear17);
		datepicker1 = (DatePicker) findViewById(R.id.datepicker1);
		linear18 = (LinearLayout) findViewById(R.id.linear18);
		textview4 = (TextView) findViewById(R.id.textview4);
		textview3 = (TextView) findViewById(R.id.textview3);
		datePickerDialog = new DatePickerDialog(this);
		prefs = getSharedPreferences("date", Activity.MODE_PRIVATE);
		
		//初始化DatePicker控件
		final Calendar c = Calendar.getInstance();
		// The picker starts on the current day. setting.inf is written only from this listener,
		// not by init itself.
		datepicker1.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener(){
			@Override
			public void onDateChanged(DatePicker view, int year, int month, int day){
				// month is zero-based; pad the displayed month to two digits
				if (month + 1 < 10){
					// Month 2 is stored as "03" and month 9 as "10", since the stored value is
					// month + 1.
					prefs.edit().putString("m", "0" + String.valueOf(month + 1)).commit();
				}
				else {
					prefs.edit().putString("m", String.valueOf(month + 1)).commit();
				}
				// Day is already 1-based, so it is padded as it is: 7 becomes "07" and 12 stays
				// "12".
				if (day < 10){
					prefs.edit().putString("d", "0" + String.valueOf(day)).commit();
				}
				else {
					prefs.edit().putString("d", String.valueOf(day)).commit();
				}
					// Reads back the padded values stored just above, while the year goes in
					// unpadded. The result is sdcard/velbebex/tasks/<year>/<MM>/<dd>/task with no
					// trailing slash, and TasksActivity lists it while the file exists.
					FileUtil.writeFile("sdcard/velbebex/setting.inf",
					"sdcard/velbebex/tasks/" + String.valueOf(year) + "/" + prefs.getString("m", "") + "/" + prefs.getString("d", "") + "/task");
			}
		});
		// Returning true consumes the long press, so nothing else on the picker reacts to it.
		datepicker1.setOnLongClickListener(new  View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View _view){
			return true;
			}
		});
		
		textview3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View _view) {
					calendar = Calendar.getInstance();
					// Compares against today in the same yyyy/MM/dd form the stored path uses.
					// Picking today again clears the setting so TasksActivity shows today's
					// directory, while any other chosen date is kept.
					if (FileUtil.readFile("sdcard/velbebex/setting.inf").contains(new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime()))) {
						FileUtil.deleteFile("sdcard/velbebex/setting.inf");
					}
					taskIntent.setClass(getApplicationContext(), TasksActivity.class);
					startActivity(taskIntent);
					// Zero animations make the switch back to the task list instant.
					overridePendingTransition(0, 0);
					finish();
				}
			});
	}
	
	private void initializeLogic() {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		calendar = Calendar.getInstance();
		// Labels start at 2000 and go up by one per pass, giving 22 entries from "2000年" to
		// "2021年".
		year = 2000;
		for(int i = 0; i < 22; i++) {
			yearLabels.add(String.valueOf((long)(year)).concat("年"));
			year++;
		}
		
		month = 1;
		for(int i = 0; i < 12; i++) {
			monthLabels.add(String.valueOf((long)(month)).concat("月"));
			month++;
		}
		
		day = 1;
		for(int i = 0; i < 31; i++) {
			dayLabels.add(String.valueOf((long)(day)).concat("日"));
			day++;
		}
	}
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	@Override
	public void onBackPressed() {
		taskIntent.setClass(getApplicationContext(), TasksActivity.class);
		startActivity(taskIntent);
		overridePendingTransition(0, 0);
		finish();
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts a dp value to pixels using the current display density.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
