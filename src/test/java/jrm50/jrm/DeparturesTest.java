/*
 * Drives the three ways to a departure list, from a chosen stop, from the default stop and through
 * OdjezdyJR with a set date and stop, then compares every list with TimetableServer's answer and
 * checks each departure's route detail. Because the screens read the clock, noon shifts the
 * default time zone before each test and restore puts it back after. The static helpers click,
 * find, next, trasa and pause are reused by other test classes; each waits with settle so the
 * background tasks that fill a screen have run before it is read.
 */
package jrm50.jrm;

import static jrm50.jrm.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import Structures.Data.TLoadData;
import Structures.Utils.TListOdjezdy;
import Structures.Utils.TListTrasaData;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import widgets.ComboBox;

/**
 * Next departures from a stop (main showJR and showJRDefault, the OdjezdyJR screen), "Další odjezdy" and the
 * route detail of a departure, offline and online. The screens take the time of day from the clock, so the default time
 * zone is moved to make it about noon, and each list is checked against the server's answer for the same stop, date
 * and minute.
 */
@RunWith(RobolectricTestRunner.class)
public class DeparturesTest {

	/**
	 * Read when the test instance is made, before noon changes the default.
	 */
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void noon() throws Exception {
		server();
		// From m, the minutes since UTC midnight, this gives an offset in -720..719 that puts
		// local time at 12:00; the 36 hours added keep the value positive before %. At 09:30 UTC m
		// is 570: (720 - 570 + 2160) % 1440 - 720 = 150, so GMT+02:30; at 20:00 UTC m is 1200 and
		// the result is -480, so GMT-08:00.
		int offset = (int) ((12 * 60 - System.currentTimeMillis() / 60000 % (24 * 60) + 36 * 60) % (24 * 60)) - 12 * 60;
		// Builds a GMT+hh:mm or GMT-hh:mm id from the sign and the offset's hours and minutes.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	static void click(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		v.performClick();
		settle();
	}

	static View find(View v, String text) {
		// Depth-first; the first Button whose text equals text exactly wins, and null comes back
		// if none does.
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	/** The screen that from starts, once the task that starts it is done (settle can return before its thread runs). */
	static Activity next(Activity from, Class<? extends Activity> type) {
		Intent intent = null;
		// the main screen's permission request is an intent too, with no component
		for (int i = 0; i < 500 && (intent == null || intent.getComponent() == null); i++) {
			pause();
			intent = shadowOf(from).getNextStartedActivity();
		}
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The started screen is built from the captured intent, as Robolectric does not launch it
		// by itself.
		Activity a = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return a;
	}

	/** The route detail dialog, once the background task that fills it is done. */
	static ListView trasa() {
		ListView trasa = null;
		// Polls until the latest dialog holds a trasa_list; after 500 rounds it returns null.
		for (int i = 0; i < 500 && trasa == null; i++) {
			pause();
			trasa = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.trasa_list);
		}
		return trasa;
	}

	static void pause() {
		try { Thread.sleep(10); } catch (InterruptedException e) { }
		settle();
	}

	/** The departures the screen shows, and the same asked of the server for its stop, date and minute, pocet a line and direction. */
	static ListView departures(JRListRowsOdjezdy list, String stop, int pocet) {
		assertEquals(stop, ((TextView) ((ViewGroup) list.findViewById(R.id.actionbarrowjrodjezdy)).getChildAt(1)).getText());
		ListView rows = (ListView) list.findViewById(R.id.listJROdjezdy);
		List<String> shown = new ArrayList<String>(), server = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			// Each row reads time, line and terminal, the terminal view already carrying the
			// Konečná : prefix that the server strings add by hand.
			shown.add(((TextView) row.findViewById(R.id.odjezd_odjezdy)).getText() + " " + ((TextView) row.findViewById(R.id.linka_odjezdy)).getText() + " "
					+ ((TextView) row.findViewById(R.id.konecna_odjezdy)).getText());
		}
		// The query takes the screen's own stop id, time and date, so both sides describe the same
		// minute; packet 12 is fixed in it.
		for (TListOdjezdy o : TLoadData.getOdjezdyOnLine(TLoadData.getJSONfromURL("http://www.timetables.example/jrw50/php/data/ListOdjezdyJSON_1.php?location=2&packet=12&zastavka="
				+ list.id_zastavky + "&cas=" + list.cas + "&datum=" + list._datum + "&pocet=" + pocet), list.SharedData))
			server.add(o.textHHMM + " " + o.nazev_linky.trim() + " Konečná : " + o.konecna.nazev_zastavky);
		assertEquals(server, shown);
		return rows;
	}

	static void departures() {
		jrm main = AppTestSupport.main();
		// Position 7 of the main combo has to be Stodolní, as the title check requires.
		pick((ComboBox) main.findViewById(R.id.combobox_zastavky_main), 7);
		click(main, "Odjezdy ze zastávky");
		departures((JRListRowsOdjezdy) next(main, JRListRowsOdjezdy.class), "Stodolní", 1);
		click(main, "Odjezdy z výchozí zastávky");
		departures((JRListRowsOdjezdy) next(main, JRListRowsOdjezdy.class), "Bartovice", 1);

		click(main, "Odjezdy");
		Activity odjezdy = next(main, OdjezdyJR.class);
		// Monday 7.1.2030, Karolina (lines 1 and 37, both directions)
		((DatePicker) odjezdy.findViewById(R.id.datebox_odjezdyJR).findViewById(R.id.date_spinner)).updateDate(2030, 0, 7);
		pick((ComboBox) odjezdy.findViewById(R.id.combobox_zastavky), 4);
		click(odjezdy, "Zobrazit");
		JRListRowsOdjezdy list = (JRListRowsOdjezdy) next(odjezdy, JRListRowsOdjezdy.class);
		assertEquals("7.1.2030", list.datum);
		ListView rows = departures(list, "Karolina", 1);
		assertEquals(4, rows.getAdapter().getCount());
		// each tap on "Další odjezdy" adds the next departure of each line and direction, in time order
		click(list, "Další odjezdy");
		assertEquals(8, departures(list, "Karolina", 2).getAdapter().getCount());
		click(list, "Další odjezdy");
		assertEquals(12, departures(list, "Karolina", 3).getAdapter().getCount());

		// the route detail of each departure: its trip's times in travel order, the departure's own at Karolina
		for (int i = 0; i < 4; i++) {
			TListOdjezdy odjezd = (TListOdjezdy) rows.getAdapter().getItem(i);
			rows.getAdapter().getView(i, null, rows).findViewById(R.id.detail_trasa_odjezdy).performClick();
			ListView trasa = trasa();
			String karolina = null, last = "";
			for (int j = 0; j < trasa.getAdapter().getCount(); j++) {
				TListTrasaData t = (TListTrasaData) trasa.getAdapter().getItem(j);
				if (t.zastavka.equals("Karolina")) karolina = t.cas;
				// Times are zero-padded HH : MM strings, so string order is time order; rows
				// starting with -- have no time and neither fail the check nor move last.
				assertFalse(t.cas + " after " + last, t.cas.compareTo(last) < 0 && !t.cas.startsWith("--"));
				if (!t.cas.startsWith("--")) last = t.cas;
			}
			// The detail writes 07:08 as 07 : 08, so textHHMM is spaced the same way before
			// comparing.
			assertEquals(odjezd.textHHMM.replace(":", " : "), karolina);
			assertEquals(odjezd.konecna.nazev_zastavky, ((TListTrasaData) trasa.getAdapter().getItem(trasa.getAdapter().getCount() - 1)).zastavka);
		}
	}

	@Test
	public void offline() {
		settings(2, 0, 0);
		download(2);
		departures();
	}

	@Test
	public void online() {
		settings(2, 1, 0);
		departures();
	}

	/** With no data downloaded, the default stop's departures end in the no-data message, as the chosen stop's do. */
	@Test
	public void defaultStopWithoutData() {
		settings(2, 0, 0);
		jrm main = AppTestSupport.main();
		click(main, "Odjezdy z výchozí zastávky");
		// With nothing downloaded offline, the click ends in the message4_CZ toast rather than a
		// list.
		assertEquals(main.getString(R.string.message4_CZ), ShadowToast.getTextOfLatestToast());
	}
}
