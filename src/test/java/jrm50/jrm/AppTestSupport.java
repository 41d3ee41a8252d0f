/*
 * Helpers shared by the app tests: TimetableServer made the JVM's proxy, a settle loop that waits
 * out the app's AsyncTask work and posted messages, and user steps such as picking in a combo,
 * saving settings and downloading a city. Tests call server before building any activity, then
 * settings or download, then main; pick and the screen helpers rely on settle having drained the
 * pool before they read a view.
 */
package jrm50.jrm;

import static org.robolectric.Shadows.shadowOf;

import Structures.Data.TLoadData;
import Structures.Utils.Settings;
import Structures.Utils.SysUtils;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.TimetableServer;
import widgets.ComboBox;

/**
 * What the tests and the start share: the timetable server replacement as the JVM's proxy, waiting for the app's
 * background work, and the steps a user takes (picking in a combo, settings, a downloaded city).
 */
public class AppTestSupport {

	public static final String PACKAGE = "jrm50.jrm";
	/**
	 * -1 until the server has been started; being static, one server serves every test class in
	 * the JVM.
	 */
	static int port = -1;

	/** Starts the server replacement once and points the JVM's proxy settings at it. */
	public static void server() throws Exception {
		if (port == -1) port = TimetableServer.start();
		TimetableServer.useAsProxy(port);
	}

	/** Grants the location permission, as a user accepting the prompt would. */
	public static void grantLocation() {
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** Runs the main looper until the app's background tasks have finished and nothing more is posted. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		// Stops after three quiet rounds in a row or after 2000 rounds; with the 10 ms sleep per
		// round that caps the wait at about 20 seconds of sleep plus looper time.
		for (int i = 0; i < 2000 && quiet < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// a task just handed to the pool may not show as active yet: every round waits a little
			quiet = (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) ? quiet + 1 : 0;
			// An interrupt ends the wait early, with work possibly still running.
			try { Thread.sleep(10); } catch (InterruptedException e) { return; }
		}
	}

	/** Starts the main screen, the app's launcher activity, and lets its loading finish. */
	public static jrm main() {
		// setup runs create, start and resume; settle then lets the loading tasks the screen
		// started finish.
		jrm main = Robolectric.buildActivity(jrm.class).setup().get();
		settle();
		return main;
	}

	/** Picks the entry at position in a combo as a user does: a tap opens its list, a tap on the entry. */
	public static void pick(ComboBox combo, int position) {
		combo.findViewById(R.id.combobox_layout).performClick();
		// The list is read from the newest dialog, so no other dialog may open between the click
		// and this line.
		Dialog list = ShadowDialog.getLatestDialog();
		ListView listView = (ListView) list.findViewById(R.id.combobox_listview);
		shadowOf(listView).performItemClick(position);
		settle();
	}

	/** Writes the settings a user would have chosen: city, connection mode (0 offline, 1 online), language. */
	public static void settings(int location, int connection, int language) {
		Settings settings = new Settings(RuntimeEnvironment.getApplication());
		settings.location = location;
		settings.connection_type = connection;
		settings.language = language;
		settings.SaveSettings(PACKAGE);
	}

	/** Downloads a city's current packet and its packets list, as the download screen does. */
	public static int download(int location) {
		// The packet number comes from the city's packet list answer and names each data file
		// fetched next.
		int packet = TLoadData.getPacketDataOnLine(TLoadData.getJSONfromURL("http://www.transit-data.example/jrw50/php/data/ListPacketJSON_1.php?location=" + location));
		for (String name : new String[] { "chrono", "kalendar", "linky", "poznamky", "prestupy", "spoje", "zastavky", "jrtypes", "body" })
			SysUtils.DownloadData(location, packet, name, PACKAGE);
		TLoadData.getPacketsDataOnLine(TLoadData.getJSONfromURL("http://www.timetables.example/jrw50/php/data/ListPacketsJSON_1.php?location=" + location), location, PACKAGE);
		return packet;
	}

	/** The home button of one of the app's action bars. */
	public static View home(View actionBar) {
		return ((android.view.ViewGroup) actionBar).getChildAt(0);
	}
}
