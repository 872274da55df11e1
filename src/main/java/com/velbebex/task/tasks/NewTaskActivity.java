/*
 * Takes a task title and saves it as a file under today's date folder, named by the title and
 * holding the title as content, then returns to a new task list. Both saving and back start a
 * fresh TasksActivity and finish this screen, so the list is rebuilt.
 */
package com.velbebex.task.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * New task screen. Saving writes a file named by the title into today's task folder, the one
 * TasksActivity lists when setting.inf is absent.
 */
public class NewTaskActivity extends Activity {
	
	private EditText edittext1;
	private TextView save;
	
	private Intent taskIntent = new Intent();
	private Calendar calendar = Calendar.getInstance();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.new_task);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	private void initialize(Bundle _savedInstanceState) {
		edittext1 = (EditText) findViewById(R.id.edittext1);
		save = (TextView) findViewById(R.id.save);
		
		save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View _view) {
					// The title is the file name, so an empty one writes nothing.
					if (edittext1.getText().toString().equals("")) {
						showMessage("请输入任务");
						return;
					}
					// Refreshed on each tap, since the field was set when the activity was created
					// and the folder must follow the date of saving.
					calendar = Calendar.getInstance();
					// The yyyy/MM/dd pattern yields three nested folders, giving
					// sdcard/velbebex/tasks/<year>/<month>/<day>/task/<title>, relative to the
					// working directory. Saving a title that already exists replaces that file
					// with the same content.
					FileUtil.writeFile("sdcard/velbebex/tasks/".concat(new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime()).concat("/task/").concat(edittext1.getText().toString())), edittext1.getText().toString());
					taskIntent.setClass(getApplicationContext(), TasksActivity.class);
					startActivity(taskIntent);
					overridePendingTransition(0, 0);
					finish();
				}
			});
	}
	
	private void initializeLogic() {
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onBackPressed() {
		// A new TasksActivity is started rather than returning to the previous one, and this
		// screen finishes so it leaves no stack entry.
		taskIntent.setClass(getApplicationContext(), TasksActivity.class);
		startActivity(taskIntent);
		overridePendingTransition(0, 0);
		finish();
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
}
