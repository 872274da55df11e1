/*
 * Shows the task files for one day as a checkable list, together with a line of text fetched over
 * the network. On setup it lists either the directory stored in sdcard/velbebex/setting.inf, which
 * TaskDateActivity writes, or today's tasks directory. It reverses that listing into two parallel
 * lists and binds them to listview2. Each task's done state lives in a flag file under
 * sdcard/velbebex/if_task/ holding "yes" or "no": a tap flips it, and a confirmed long press
 * deletes the task and its flag, then restarts this activity to rebuild the list. The three bottom
 * buttons open other screens and finish this one.
 */
package com.velbebex.task.tasks;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TasksActivity extends Activity {
	
	private Timer _timer = new Timer();
	private double counterQ = 0;
	private double counterW = 0;
	private double counterE = 0;
	private double counterR = 0;
	private double valuePpp = 0;
	private double index = 0;
	private double valueB = 0;
	private double valueV = 0;
	/**
	 * Replaced with each parsed response body.
	 */
	private HashMap<String, Object> responseMap = new HashMap<>();
	private double valueX = 0;
	private double valueY = 0;
	private double valueYuv = 0;
	
	/**
	 * Task paths in reverse listing order. The adapter reads display names and flag paths from
	 * here by position, so this list must stay parallel to taskItems.
	 */
	private ArrayList<String> taskFiles = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> taskItems = new ArrayList<>();
	/**
	 * Raw directory listing filled by FileUtil.listDir. It is only read from, to size and fill the
	 * two lists below.
	 */
	private ArrayList<String> listedFiles = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> unusedItems = new ArrayList<>();
	private ArrayList<String> alltheday = new ArrayList<>();
	private ArrayList<String> yes = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> yest = new ArrayList<>();
	private ArrayList<String> yester = new ArrayList<>();
	
	private LinearLayout backgroundLayout;
	private LinearLayout linear8;
	private LinearLayout linear4;
	private LinearLayout linear13;
	private LinearLayout today;
	private LinearLayout linear12;
	private TextView textview1;
	private TextView textview3;
	private TextView textview4;
	private ListView listview2;
	private LinearLayout linear11;
	private LinearLayout moreButton;
	private LinearLayout newTaskButton;
	private LinearLayout dateButton;
	private ImageView imageview3;
	private ImageView imageview1;
	private ImageView imageview2;
	private TextView textview5;
	private LinearLayout no_have;
	
	private TimerTask pollTask;
	private ObjectAnimator slideAnimator = new ObjectAnimator();
	private ObjectAnimator scaleAnimator = new ObjectAnimator();
	private ObjectAnimator fadeAnimator = new ObjectAnimator();
	private Notification notification;
	private SharedPreferences prefs;
	private Calendar nowCalendar = Calendar.getInstance();
	private AlertDialog.Builder deleteDialog;
	private SoundPool soundPool;
	private MediaPlayer mediaPlayer;
	private RequestNetwork requestNetwork;
	private RequestNetwork.RequestListener _quote_request_listener;
	private Intent newTaskIntent = new Intent();
	private Intent screenIntent = new Intent();
	private Calendar todayCalendar = Calendar.getInstance();
	private DatePickerDialog datePickerDialog;
	private Calendar allthemo = Calendar.getInstance();
	private TimerTask refreshTask;
	private Calendar opadn = Calendar.getInstance();
	private Calendar recordCalendar = Calendar.getInstance();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.tasks);
		initialize(_savedInstanceState);
		// Storage is needed to read the task directories. Setup runs at once only if neither
		// permission is denied; otherwise it waits for the permission result.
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
		// Any result for request code 1000 continues setup, whatever grantResults hold.
		if (requestCode == 1000) {
			initializeLogic();
		}
	}
	private void initialize(Bundle _savedInstanceState) {
		backgroundLayout = (LinearLayout) findViewById(R.id.bgi666);
		linear8 = (LinearLayout) findViewById(R.id.linear8);
		linear4 = (LinearLayout) findViewById(R.id.linear4);
		linear13 = (LinearLayout) findViewById(R.id.linear13);
		today = (LinearLayout) findViewById(R.id.today);
		linear12 = (LinearLayout) findViewById(R.id.linear12);
		textview1 = (TextView) findViewById(R.id.textview1);
		textview3 = (TextView) findViewById(R.id.textview3);
		textview4 = (TextView) findViewById(R.id.textview4);
		listview2 = (ListView) findViewById(R.id.listview2);
		linear11 = (LinearLayout) findViewById(R.id.linear11);
		moreButton = (LinearLayout) findViewById(R.id.f3);
		newTaskButton = (LinearLayout) findViewById(R.id.f1);
		dateButton = (LinearLayout) findViewById(R.id.f2);
		imageview3 = (ImageView) findViewById(R.id.imageview3);
		imageview1 = (ImageView) findViewById(R.id.imageview1);
		imageview2 = (ImageView) findViewById(R.id.imageview2);
		textview5 = (TextView) findViewById(R.id.textview5);
		no_have = (LinearLayout) findViewById(R.id.no_have);
		prefs = getSharedPreferences("velbebex", Activity.MODE_PRIVATE);
		deleteDialog = new AlertDialog.Builder(this);
		requestNetwork = new RequestNetwork(this);
		datePickerDialog = new DatePickerDialog(this);
		
		// Each navigation button starts its target and finishes this activity, so coming back
		// means a new instance whose onCreate lists the files again.
		moreButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View _view) {
					screenIntent.setClass(getApplicationContext(), MoreActivity.class);
					startActivity(screenIntent);
					finish();
				}
			});
		
		newTaskButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View _view) {
					newTaskIntent.setClass(getApplicationContext(), NewTaskActivity.class);
					startActivity(newTaskIntent);
					finish();
				}
			});
		
		dateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View _view) {
					screenIntent.setClass(getApplicationContext(), TaskDateActivity.class);
					startActivity(screenIntent);
					finish();
				}
			});
		
		// Must be assigned here because initializeLogic, which runs after initialize, passes this
		// listener to the request started by _yiju_api.
		_quote_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				// Expects a JSON object with a "content" field; textview4 becomes visible only
				// once such a response arrives, and an error or any other body leaves it untouched.
				try {
					responseMap = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					
					textview4.setText(responseMap.get("content").toString());
					textview4.setVisibility(View.VISIBLE);
				} catch (Exception _e) {
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				
			}
		};
	}
	
	private void initializeLogic() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		overridePendingTransition(0, 0);
		_yiju_api();
		// Starting at alpha 0 and giving only the end value makes linear8 fade from transparent to
		// opaque over the animator's default duration.
		linear8.setAlpha(0);
		fadeAnimator.setTarget(linear8);
		fadeAnimator.setPropertyName("alpha");
		fadeAnimator.setFloatValues(1);
		fadeAnimator.start();
		
		// 读取过去任务
		
		if (FileUtil.isExistFile("sdcard/velbebex/setting.inf")) {
			imageview2.getDrawable().setColorFilter(Color.parseColor("#ff0d47a1"), PorterDuff.Mode.SRC_IN);
			newTaskButton.setVisibility(View.INVISIBLE);
			FileUtil.listDir(FileUtil.readFile("sdcard/velbebex/setting.inf"), listedFiles);
			// index starts at the size and counts down, so both lists get the listing reversed:
			// [a, b, c] is stored as c, b, a.
			index = listedFiles.size();
			for(int i = 0; i < listedFiles.size(); i++) {
				taskFiles.add(listedFiles.get((int)(index - 1)));
				{
					HashMap<String, Object> _item = new HashMap<>();
					_item.put("File", listedFiles.get((int)(index - 1)));
					taskItems.add(_item);
				}
				index--;
			}
			// The count text also serves as the empty test below: zero files gives "(0)".
			textview3.setText("(".concat(String.valueOf(listedFiles.size()).concat(")")));
			listview2.setAdapter(new Listview2Adapter(taskItems));
		}
		else {
			imageview2.getDrawable().setColorFilter(Color.parseColor("#ff000000"), PorterDuff.Mode.SRC_IN);
			newTaskButton.setVisibility(View.VISIBLE);
			// Kept in a field because the adapter rebuilds the same yyyy/MM/dd path from it to
			// strip display names.
			todayCalendar = Calendar.getInstance();
			// Builds sdcard/velbebex/tasks/yyyy/MM/dd/task/ for the current day. This has the same
			// shape as the path TaskDateActivity writes, but with a trailing slash.
			FileUtil.listDir("sdcard/velbebex/tasks/".concat(new SimpleDateFormat("yyyy/MM/dd").format(todayCalendar.getTime()).concat("/task/")), listedFiles);
			index = listedFiles.size();
			for(int i = 0; i < listedFiles.size(); i++) {
				taskFiles.add(listedFiles.get((int)(index - 1)));
				{
					HashMap<String, Object> _item = new HashMap<>();
					_item.put("File", listedFiles.get((int)(index - 1)));
					taskItems.add(_item);
				}
				index--;
			}
			textview3.setText("(".concat(String.valueOf(listedFiles.size()).concat(")")));
			listview2.setAdapter(new Listview2Adapter(taskItems));
		}
		// Shows the empty placeholder by comparing the rendered count text, so it depends on the
		// "(n)" format set above.
		if (textview3.getText().toString().equals("(0)")) {
			no_have.setVisibility(View.VISIBLE);
		}
		else {
			no_have.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Draws one row per map in _data but takes each row's text from the outer taskFiles by
	 * position, so both lists must keep the same order and length.
	 */
	public class Listview2Adapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> _data;
		public Listview2Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		@Override
		public int getCount() {
			return _data.size();
		}
		@Override
		public HashMap<String, Object> getItem(int _index) {
			return _data.get(_index);
		}
		@Override
		public long getItemId(int _index) {
			return _index;
		}
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			// Rows may be recycled. Text, colour, icon and listeners are all set again below, so a
			// reused row does not keep an earlier task's state.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.task_list, null);
			}
			
			final LinearLayout linear10 = (LinearLayout) _view.findViewById(R.id.linear10);
			final LinearLayout linear6 = (LinearLayout) _view.findViewById(R.id.linear6);
			final ImageView check = (ImageView) _view.findViewById(R.id.check);
			final TextView textview3 = (TextView) _view.findViewById(R.id.textview3);
			
			textview3.setText(taskFiles.get(_position));
			if (FileUtil.isExistFile("sdcard/velbebex/setting.inf")) {
				// Cuts "/" + directory + "/" out of the full path so only the part after the task
				// directory is shown. A path without that substring is shown whole.
				textview3.setText(textview3.getText().toString().replace("/".concat(FileUtil.readFile("sdcard/velbebex/setting.inf").concat("/")), ""));
			}
			else {
				// Same stripping for the default directory, built from todayCalendar as set in
				// initializeLogic.
				textview3.setText(textview3.getText().toString().replace("/sdcard/velbebex/tasks/".concat(new SimpleDateFormat("yyyy/MM/dd").format(todayCalendar.getTime()).concat("/task/")), ""));
			}
			// Any flag content other than "yes" counts as not done and is rewritten as "no", so a
			// flag file exists for each row drawn.
			if (FileUtil.readFile("sdcard/velbebex/if_task/".concat(taskFiles.get(_position))).equals("yes")) {
				check.setImageResource(R.drawable.ic_check_box_black);
				textview3.setTextColor(0xFF757575);
			}
			else {
				FileUtil.writeFile("sdcard/velbebex/if_task/".concat(taskFiles.get(_position)), "no");
				check.setImageResource(R.drawable.ic_crop_din_black);
				textview3.setTextColor(Color.BLACK);
			}
			
			linear6.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						// Reads the flag file again on each tap instead of caching it, so the file
						// stays the only record of the done state.
						if (FileUtil.readFile("sdcard/velbebex/if_task/".concat(taskFiles.get(_position))).equals("yes")) {
							FileUtil.writeFile("sdcard/velbebex/if_task/".concat(taskFiles.get(_position)), "no");
							check.setImageResource(R.drawable.ic_crop_din_black);
							textview3.setTextColor(Color.BLACK);
						}
						else {
							FileUtil.writeFile("sdcard/velbebex/if_task/".concat(taskFiles.get(_position)), "yes");
							check.setImageResource(R.drawable.ic_check_box_black);
							textview3.setTextColor(0xFF757575);
							// The previous player is released before a new one is created, so only
							// one completion sound holds resources at a time.
							if (mediaPlayer != null) { mediaPlayer.release(); } mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.su_by_hmu); mediaPlayer.start();
						}
					}
				});
			
			// Long press asks for confirmation, deletes the task file and its flag file, then
			// restarts this activity without animation so the list is rebuilt. Returning true
			// stops the long press from also counting as a tap.
			linear6.setOnLongClickListener(new  View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View _view){
					deleteDialog.setTitle("确认删除");
					deleteDialog.setIcon(R.drawable.ic_close_black);
					deleteDialog.setMessage("您是否要删除所选项目？"); 
					deleteDialog.setPositiveButton("是", new DialogInterface.OnClickListener() { 
							@Override 
							public void onClick(DialogInterface _dialog, int _which) {
								// Both deletes use the full path held at this row's position, so
								// the flag path matches the one the row read.
								FileUtil.deleteFile(taskFiles.get(_position));
								FileUtil.deleteFile("sdcard/velbebex/if_task/".concat(taskFiles.get(_position)));
								screenIntent.setClass(getApplicationContext(), TasksActivity.class);
								startActivity(screenIntent);
								overridePendingTransition(0, 0);
								finish();
							}
					}); 
					// Cancelling only closes the dialog and leaves the list unchanged.
					deleteDialog.setNegativeButton("否", new DialogInterface.OnClickListener() { 
							@Override
							public void onClick(DialogInterface _dialog, int _which) {
								
							}
					}); 
					// deleteDialog is one builder shared by all rows. Each long press overwrites
					// its buttons before showing it, so the dialog acts on the row last pressed.
					deleteDialog.create().show(); 
					
					return true;
					}
			});
			
			return _view;
		}
	}
	
	/**
	 * Sends a GET with an empty body. The reply goes to _quote_request_listener, which fills
	 * textview4.
	 */
	public void _yiju_api() {
		requestNetwork.startRequestNetwork("GET", "http://yijuzhan.com/api/word.php?m=json", "", _quote_request_listener);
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
		// For 3 and 5 this returns nextInt(3) + 3, one of 3, 4 or 5. A _max below _min gives a
		// bound of zero or less, which Random.nextInt rejects.
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		// Only positions marked checked are kept, in the array's key order.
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
		// Converts a dp value to pixels for this display.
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
