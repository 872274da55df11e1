/*
 * Shows the more layout; back starts a new TasksActivity with no transition and finishes this
 * screen instead of only finishing.
 */
package com.velbebex.task.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** More screen: a title only; the back key returns to the task list. */
public class MoreActivity extends Activity {
	
	private Intent taskIntent = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.more);
	}
	
	@Override
	public void onBackPressed() {
		taskIntent.setClass(getApplicationContext(), TasksActivity.class);
		startActivity(taskIntent);
		overridePendingTransition(0, 0);
		finish();
	}
}
