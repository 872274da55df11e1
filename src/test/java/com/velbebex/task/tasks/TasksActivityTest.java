/*
 * Robolectric tests that drive TasksActivity and the screens it opens only through taps and the
 * files under sdcard/velbebex: task files in date folders, done flags under if_task, and
 * setting.inf for a chosen day. setUp wipes that tree and grants storage before each test. The
 * helpers launch a screen, follow the intent the last screen started, read list labels and the
 * count text, and pump the main looper while real time passes for network threads.
 */
package com.velbebex.task.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import quote.QuoteServer;

@RunWith(RobolectricTestRunner.class)
public class TasksActivityTest {

	private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Built in the same pattern as NewTaskActivity's save path, so files written here count as
	 * today's tasks; JUnit makes a new instance per test, so it is computed per test.
	 */
	private final String todayDir = "sdcard/velbebex/tasks/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/task/";

	@Before
	public void setUp() {
		// Relative to the working directory, as in the app, so each test starts with no tasks,
		// flags or setting.inf.
		FileUtil.deleteFile("sdcard/velbebex");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
	}

	private static <T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** The activity that from's last startActivity opened, after checking its class. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Pops the queued intent; if the screen started nothing, getComponent fails with a
		// NullPointerException instead of an assertion.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the captured intent so any extras it carries reach the new screen.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static <T extends View> T view(Activity activity, int id) {
		return activity.findViewById(id);
	}

	private static View row(TasksActivity activity, int position) {
		ListView list = view(activity, R.id.listview2);
		// A null convertView makes the adapter inflate a fresh row on each call.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> labels(TasksActivity activity) {
		List<String> labels = new ArrayList<>();
		ListAdapter adapter = ((ListView) view(activity, R.id.listview2)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			labels.add(((TextView) row(activity, i).findViewById(R.id.textview3)).getText().toString());
		}
		return labels;
	}

	private static String count(Activity activity) {
		return ((TextView) view(activity, R.id.textview3)).getText().toString();
	}

	private static void idle(long millis) throws InterruptedException {
		// Real time must pass so background request threads finish, while the looper runs what
		// they post every 20 ms; idle(1000) gives about 50 rounds.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void listsTodaysTasksByNameInReversedListingOrderOnceStorageIsGranted() {
		for (String title : new String[] {"a", "b", "c"}) {
			FileUtil.writeFile(todayDir + title, title);
		}
		// Derived from File.list and reversed rather than hard-coded, since listing order depends
		// on the file system.
		List<String> expected = new ArrayList<>(List.of(new File(todayDir).list()));
		Collections.reverse(expected);
		// Denied after setUp's grant so launching must ask with request code 1000 and shows no
		// adapter until the result arrives.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);

		TasksActivity activity = launch(TasksActivity.class);
		assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertNull(((ListView) view(activity, R.id.listview2)).getAdapter());

		activity.onRequestPermissionsResult(1000, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals(expected, labels(activity));
		assertEquals("(3)", count(activity));
		assertEquals(View.GONE, view(activity, R.id.no_have).getVisibility());
	}

	@Test
	public void emptyDayShowsNoTasks() {
		TasksActivity activity = launch(TasksActivity.class);
		assertEquals("(0)", count(activity));
		assertEquals(View.VISIBLE, view(activity, R.id.no_have).getVisibility());
	}

	@Test
	public void showsAQuoteFromTheServiceAndStaysHiddenWithoutOneOrOnABadBody() throws Exception {
		// With nothing listening on the proxy port the request fails and the quote view stays
		// hidden. The http.proxyPort property must be set, or Integer.getInteger gives null and
		// unboxing throws.
		TasksActivity offline = launch(TasksActivity.class);
		idle(1000);
		assertEquals(View.GONE, view(offline, R.id.textview4).getVisibility());
		assertEquals("(0)", count(offline));

		QuoteServer server = new QuoteServer(Integer.getInteger("http.proxyPort"));
		try {
			TextView quote = view(launch(TasksActivity.class), R.id.textview4);
			// Polls up to 100 times 50 ms, about five seconds, stopping once the quote shows.
			for (int i = 0; i < 100 && quote.getVisibility() != View.VISIBLE; i++) {
				idle(50);
			}
			assertEquals(View.VISIBLE, quote.getVisibility());
			assertTrue(quote.getText().toString(), QuoteServer.QUOTES.contains(quote.getText().toString()));
		} finally {
			server.stop();
		}

		// Answers every path with 200 and an HTML body of unknown length, so a reachable service
		// with a non-JSON body must also leave the quote hidden.
		HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		busy.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("<html>busy</html>".getBytes());
			exchange.close();
		});
		busy.start();
		try {
			TextView quote = view(launch(TasksActivity.class), R.id.textview4);
			idle(1000);
			assertEquals(View.GONE, quote.getVisibility());
		} finally {
			busy.stop(0);
		}
	}

	@Test
	public void tapMarksATaskDoneWithTheSoundAndTapAgainNotDone() {
		List<DataSource> played = new ArrayList<>();
		// Records every data source a MediaPlayer is given, so the list size counts sounds played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo();
		});
		FileUtil.writeFile(todayDir + "a", "a");
		// The flag path appends the task file's absolute path, which begins with a separator;
		// java.io.File collapses the resulting double slash.
		String flag = "sdcard/velbebex/if_task/" + new File(todayDir + "a").getAbsolutePath();
		View row = row(launch(TasksActivity.class), 0);
		ImageView check = row.findViewById(R.id.check);
		// Launching alone writes "no" for a task without a flag.
		assertEquals("no", FileUtil.readFile(flag));

		row.findViewById(R.id.linear6).performClick();
		assertEquals("yes", FileUtil.readFile(flag));
		assertEquals(R.drawable.ic_check_box_black, shadowOf(check.getDrawable()).getCreatedFromResId());
		assertEquals(1, played.size());

		row.findViewById(R.id.linear6).performClick();
		assertEquals("no", FileUtil.readFile(flag));
		assertEquals(R.drawable.ic_crop_din_black, shadowOf(check.getDrawable()).getCreatedFromResId());
		// Unmarking plays nothing, so the count stays at one.
		assertEquals(1, played.size());
	}

	@Test
	public void longPressDeletesOnlyWhenConfirmed() {
		FileUtil.writeFile(todayDir + "a", "a");
		String flag = "sdcard/velbebex/if_task/" + new File(todayDir + "a").getAbsolutePath();
		FileUtil.writeFile(flag, "yes");
		TasksActivity activity = launch(TasksActivity.class);

		row(activity, 0).findViewById(R.id.linear6).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Dialog button handlers are posted, so the looper must run before the file is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FileUtil.isExistFile(todayDir + "a"));

		row(activity, 0).findViewById(R.id.linear6).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(FileUtil.isExistFile(todayDir + "a"));
		assertFalse(FileUtil.isExistFile(flag));
		assertEquals("(0)", count(next(activity, TasksActivity.class)));
	}

	@Test
	public void anotherDayIsListedUntilTodayIsPickedAgain() {
		// Placed in another day's folder, so it must not appear until that day is chosen.
		FileUtil.writeFile("sdcard/velbebex/tasks/2021/03/05/task/old", "old");
		TasksActivity list = launch(TasksActivity.class);
		view(list, R.id.f2).performClick();
		TaskDateActivity date = next(list, TaskDateActivity.class);

		((DatePicker) view(date, R.id.datepicker1)).updateDate(2021, 2, 5);
		assertEquals("sdcard/velbebex/tasks/2021/03/05/task", FileUtil.readFile("sdcard/velbebex/setting.inf"));
		view(date, R.id.textview3).performClick();
		list = next(date, TasksActivity.class);
		assertEquals(List.of("old"), labels(list));
		// The new-task button is hidden while another day is shown.
		assertEquals(View.INVISIBLE, view(list, R.id.f1).getVisibility());

		date = launch(TaskDateActivity.class);
		// Back keeps the chosen day in setting.inf.
		date.onBackPressed();
		assertTrue(FileUtil.isExistFile("sdcard/velbebex/setting.inf"));
		next(date, TasksActivity.class);

		date = launch(TaskDateActivity.class);
		DatePicker picker = view(date, R.id.datepicker1);
		// The picker opens on today, so it is moved away first; only then does setting it back to
		// today count as a change and delete setting.inf.
		picker.updateDate(2021, 2, 5);
		Calendar now = Calendar.getInstance();
		picker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		view(date, R.id.textview3).performClick();
		assertFalse(FileUtil.isExistFile("sdcard/velbebex/setting.inf"));
		assertEquals(View.VISIBLE, view(next(date, TasksActivity.class), R.id.f1).getVisibility());
	}

	@Test
	public void newTaskButtonSavesTitledTasksForToday() {
		TasksActivity list = launch(TasksActivity.class);
		view(list, R.id.f1).performClick();
		NewTaskActivity newTask = next(list, NewTaskActivity.class);

		// An empty title keeps the screen open and creates no folder.
		view(newTask, R.id.save).performClick();
		assertFalse(newTask.isFinishing());
		assertFalse(FileUtil.isExistFile(todayDir));

		for (String title : new String[] {"first", "second"}) {
			((EditText) view(newTask, R.id.edittext1)).setText(title);
			view(newTask, R.id.save).performClick();
			// Each save opens the list, from which the new-task button is tapped again for the
			// next title.
			list = next(newTask, TasksActivity.class);
			view(list, R.id.f1).performClick();
			newTask = next(list, NewTaskActivity.class);
		}
		// A fresh launch rereads the folder; containsAll is used since listing order isn't fixed.
		list = launch(TasksActivity.class);
		assertEquals("(2)", count(list));
		assertTrue(labels(list).containsAll(List.of("first", "second")));
	}

	@Test
	public void moreButtonOpensMoreAndBackReturnsToTheList() {
		TasksActivity list = launch(TasksActivity.class);
		view(list, R.id.f3).performClick();
		MoreActivity more = next(list, MoreActivity.class);
		more.onBackPressed();
		assertEquals("(0)", count(next(more, TasksActivity.class)));
	}
}
