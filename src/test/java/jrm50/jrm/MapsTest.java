/*
 * Checks the online map features on the Ostrava data. Each map fragment is shown as a ListView
 * whose rows are markers, with each item's `toString` as the marker title. A tap is simulated with
 * `performItemClick`, and the selection is read back from the screen's ComboBox text. `online()`
 * sets up the server, the location permission, online settings and a fake GPS fix before the main
 * screen is created. The nearest-stop asserts depend on that fix lying next to Karolina. `open`
 * clicks a main-screen button and builds the activity from the intent the click started.
 */
package jrm50.jrm;

import static jrm50.jrm.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Structures.Data.TBodOkoli;
import Structures.Utils.SysUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Online maps (Ostrava): the stop markers and own position on the main, departures and connection screens, a
 * tap on a marker selecting its stop, the nearest stop to the GPS fix and the place search near a typed place.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	/**
	 * The main screen created in `online()`; every test starts from it.
	 */
	jrm main;

	@Before
	public void online() throws Exception {
		server();
		// Granted before the main screen exists, so the screen can ask for location updates when
		// it is created.
		grantLocation();
		settings(2, 1, 0);
		// a GPS fix a few metres from the stop Karolina (49.8320, 18.2830)
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// The fix is 0.0002 degrees from Karolina in each axis, far closer than any other stop, so
		// every nearest-stop lookup must pick Karolina.
		fix.setLatitude(49.8322);
		fix.setLongitude(18.2828);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The shadow returns this fix as the last known GPS location, which the nearest-stop
		// asserts below depend on.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		main = AppTestSupport.main();
	}

	/**
	 * Unlike `LineTimetableTest.button`, this keeps every exact-text match in tree order, so
	 * callers can choose one; the connection screen has two "Hledat okolí" buttons, 0 for the from
	 * side and 1 for the to side.
	 */
	static ArrayList<Button> buttons(View v, String text, ArrayList<Button> found) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) found.add((Button) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), text, found);
		return found;
	}

	static Button button(Activity a, String text, int n) {
		// `get(n)` throws IndexOutOfBoundsException when fewer than n+1 buttons carry the text.
		return buttons(a.getWindow().getDecorView(), text, new ArrayList<Button>()).get(n);
	}

	static ListView map(FragmentActivity a, int id) {
		// `findFragmentById` finds the map fragment by its container id; its view is either the
		// marker ListView itself or a wrapper whose first child is that ListView.
		View v = a.getSupportFragmentManager().findFragmentById(id).getView();
		// WorkMapFragment wraps the map's view in a FrameLayout
		return (ListView) (v instanceof ListView ? v : ((ViewGroup) v).getChildAt(0));
	}

	/** The row of the marker titled title, -1 when there is none. */
	static int marker(ListView map, String title) {
		// Linear scan comparing each item's `toString` with the title; the first match wins.
		for (int i = 0; i < map.getAdapter().getCount(); i++) if (title.equals(map.getAdapter().getItem(i).toString())) return i;
		return -1;
	}

	static String combo(Activity a, int id) {
		// The ComboBox shows its current choice in its child `combobox_text`, which is where every
		// selection assert reads.
		return ((TextView) a.findViewById(id).findViewById(R.id.combobox_text)).getText().toString();
	}

	<T extends Activity> T open(String buttonText, Class<T> type) {
		// Clicks the first button with that text, and `settle()` lets the click's work finish
		// before the started intent is read.
		button(main, buttonText, 0).performClick();
		settle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return a;
	}

	/** The main screen's GPS updates end with the screen. */
	@Test
	public void locationUpdatesEndWithTheMainScreen() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Counted relative to `before` because `online()` has already created a main screen with
		// its own listener.
		int before = shadowOf(lm).getLocationUpdateListeners().size();
		ActivityController<jrm> screen = Robolectric.buildActivity(jrm.class).setup();
		settle();
		assertEquals(before + 1, shadowOf(lm).getLocationUpdateListeners().size());
		// After pause, stop and destroy the count must drop back to `before`, which shows the new
		// screen removed its listener.
		screen.pause().stop().destroy();
		assertEquals(before, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void mainMapShowsStopsAndPositionAndMarkerTapSelectsStop() {
		ListView map = map(main, R.id.map_main);
		// 29 of the 30 stops have coordinates, and one marker is the own position
		assertEquals(30, map.getAdapter().getCount());
		assertTrue(marker(map, "Moje pozice") >= 0);
		// A tap on a marker row must set the main screen's stop combo to that stop.
		shadowOf(map).performItemClick(marker(map, "Stodolní"));
		assertEquals("Stodolní", combo(main, R.id.combobox_zastavky_main));
		// the own-position button keeps one own-position marker
		main.findViewById(R.id.myLocation).performClick();
		// Still 30 after the button, so the own-position marker is replaced, not added a second
		// time.
		assertEquals(30, map.getAdapter().getCount());
	}

	@Test
	public void departuresNearestStopAndPlaceSearch() {
		OdjezdyJR odjezdy = open("Odjezdy", OdjezdyJR.class);
		// With the fix beside Karolina, the nearest-stop button must select Karolina.
		button(odjezdy, "Nejbližší zastávka", 0).performClick();
		assertEquals("Karolina", combo(odjezdy, R.id.combobox_zastavky));

		((EditText) odjezdy.findViewById(R.id.edit_okoli)).setText("Masarykovo náměstí");
		button(odjezdy, "Hledat okolí", 0).performClick();
		ListView map = map(odjezdy, R.id.map);
		// the place and the stops within 0.003 degrees of it
		assertTrue(marker(map, "Sad Boženy Němcové") >= 0);
		// Karolina is more than 0.003 degrees from the searched place, so it must not appear among
		// the results.
		assertEquals(-1, marker(map, "Karolina"));
		// a tap on a stop selects it and shows its departures
		shadowOf(map).performItemClick(marker(map, "Sad Boženy Němcové"));
		assertEquals("Sad Boženy Němcové", combo(odjezdy, R.id.combobox_zastavky));
		// Lets the work started by the selection finish, so the departures screen's intent is
		// recorded before it is read.
		settle();
		assertEquals(JRListRowsOdjezdy.class.getName(), shadowOf(odjezdy).getNextStartedActivity().getComponent().getClassName());

		// a reserved character in the text reaches the search whole: only the place in Vítkovice
		((EditText) odjezdy.findViewById(R.id.edit_okoli)).setText("Ostrava & Vítkovice");
		button(odjezdy, "Hledat okolí", 0).performClick();
		map = map(odjezdy, R.id.map);
		assertTrue(marker(map, "Dolní oblast Vítkovice") >= 0);
		// The earlier place is gone from the map, so a new search rebuilds the markers instead of
		// adding to them.
		assertEquals(-1, marker(map, "Masarykovo náměstí"));
	}

	@Test
	public void connectionMapsNearestStopAndPlaceSearch() {
		Spojeni spojeni = open("Spojení", Spojeni.class);
		// the from-map shows the own position and the stops, and selects the nearest stop
		ListView od = map(spojeni, R.id.map_spojeni_od), _do = map(spojeni, R.id.map_spojeni_do);
		// The from-map has 30 markers, the 29 stops plus the own position; the to-map has 29
		// because it has no own-position marker.
		assertEquals(30, od.getAdapter().getCount());
		assertEquals(29, _do.getAdapter().getCount());
		// The from combo is set to the nearest stop as soon as the screen opens.
		assertEquals("Karolina", combo(spojeni, R.id.combobox_zezastavky));

		shadowOf(_do).performItemClick(marker(_do, "Stodolní"));
		assertEquals("Stodolní", combo(spojeni, R.id.combobox_dozastavky));

		// place search on the to-map: the place and the stops within 0.003 degrees of it, a tap selects one
		((EditText) spojeni.findViewById(R.id.edit_okoliTo)).setText("Masarykovo náměstí");
		// Index 1 is the to side's "Hledat okolí" button.
		button(spojeni, "Hledat okolí", 1).performClick();
		// After the search the to-map holds only the place and its nearby stops, so Stodolní is
		// gone.
		assertEquals(-1, marker(_do, "Stodolní"));
		shadowOf(_do).performItemClick(marker(_do, "Sad Boženy Němcové"));
		assertEquals("Sad Boženy Němcové", combo(spojeni, R.id.combobox_dozastavky));

		// on the from-map the from-combo then lists only the stops near the place
		((EditText) spojeni.findViewById(R.id.edit_okoliFrom)).setText("Masarykovo náměstí");
		button(spojeni, "Hledat okolí", 0).performClick();
		assertEquals(-1, marker(od, "Karolina"));
		// After the from-side search the from combo shows the place name, not a stop.
		assertEquals("Masarykovo náměstí", combo(spojeni, R.id.combobox_zezastavky));
		shadowOf(od).performItemClick(marker(od, "Sad Boženy Němcové"));
		assertEquals("Sad Boženy Němcové", combo(spojeni, R.id.combobox_zezastavky));
		// taps on the to-map, after its place search and after its own-position button, still select in its full list
		shadowOf(_do).performItemClick(marker(_do, "Sad Boženy Němcové"));
		assertEquals("Sad Boženy Němcové", combo(spojeni, R.id.combobox_dozastavky));
		// The to side's own-position handler, called directly with null in place of the clicked
		// view.
		spojeni.changePositionTo(null);
		shadowOf(_do).performItemClick(marker(_do, "Stodolní"));
		assertEquals("Stodolní", combo(spojeni, R.id.combobox_dozastavky));

		// the from side's own-position button shows all the stops again and selects the nearest one
		spojeni.changePositionFrom(null);
		// Back to 30 markers, so the from-map's full stop list and own position are restored.
		assertEquals(30, od.getAdapter().getCount());
		assertEquals("Karolina", combo(spojeni, R.id.combobox_zezastavky));
		shadowOf(od).performItemClick(marker(od, "Stodolní"));
		assertEquals("Stodolní", combo(spojeni, R.id.combobox_zezastavky));
	}

	@Test
	public void cityCentreIsThePlaceSearchResultForTheCity() {
		// The expected centre is compared within 1e-9, which checks `getCenterCity`'s coordinates
		// for the city in SharedData exactly.
		TBodOkoli centre = SysUtils.getCenterCity(main.SharedData);
		assertEquals(49.8209, centre.lat, 1e-9);
		assertEquals(18.2625, centre.lng, 1e-9);
	}
}
