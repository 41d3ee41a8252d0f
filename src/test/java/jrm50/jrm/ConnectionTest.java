/*
 * Runs one connection search through the screens as a user would and checks the rows and the route
 * detail against fixed expected texts, once with downloaded data and once online. search starts
 * from the main screen, so server, then settings, then download for offline, must come before it.
 */
package jrm50.jrm;

import static jrm50.jrm.AppTestSupport.*;
import static jrm50.jrm.DeparturesTest.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import widgets.ComboBox;

/**
 * A connection search with a transfer on the Spojeni screen (Monday 7.1.2030 07:00, Hlavní nádraží to
 * Vítkovice, Mírové náměstí: tram 1 to Karolina, bus 37 on) and its route detail, offline and online.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	@Before
	public void start() throws Exception {
		server();
	}

	/**
	 * Flattens a row depth-first into its non-empty trimmed TextView texts joined by |, so a row
	 * reads like 1|07:00 Hlavní nádraží|07:08 Karolina.
	 */
	static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString().trim();
		String s = "";
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			if (!t.isEmpty()) s += (s.isEmpty() ? "" : "|") + t;
		}
		return s;
	}

	static void search() {
		jrm main = AppTestSupport.main();
		click(main, "Spojení");
		Activity spojeni = next(main, Spojeni.class);
		((DatePicker) spojeni.findViewById(R.id.datebox_spojeni).findViewById(R.id.date_spinner)).updateDate(2030, 0, 7);
		TimePicker time = (TimePicker) spojeni.findViewById(R.id.time_spinner);
		time.setHour(7);
		time.setMinute(0);
		// Positions 0 and 14 must be the two stops of the expected rows; a change in stop order
		// shows up in the row assertion below.
		pick((ComboBox) spojeni.findViewById(R.id.combobox_zezastavky), 0);
		pick((ComboBox) spojeni.findViewById(R.id.combobox_dozastavky), 14);
		click(spojeni, "Vyhledat spojení");
		Activity list = next(spojeni, JRListRowsSpojeni.class);

		ListView rows = (ListView) list.findViewById(R.id.listJRSpojeni);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) shown.add(texts(rows.getAdapter().getView(i, null, rows)));
		// Each row is line, departure, arrival at Karolina, then the second leg; the wait at
		// Karolina is 5 minutes in the first and third rows (07:08 to 07:13) and 15 in the second
		// (07:38 to 07:53).
		assertEquals(Arrays.asList("1|07:00 Hlavní nádraží|07:08 Karolina|37|07:13 Karolina|07:17 Vítkovice, Mírové náměstí",
				"1|07:30 Hlavní nádraží|07:38 Karolina|37|07:53 Karolina|07:57 Vítkovice, Mírové náměstí",
				"1|08:00 Hlavní nádraží|08:08 Karolina|37|08:13 Karolina|08:17 Vítkovice, Mírové náměstí"), shown);

		rows.getAdapter().getView(0, null, rows).findViewById(R.id.detail_trasa_spojeni).performClick();
		ListView trasa = trasa();
		shown.clear();
		for (int i = 0; i < trasa.getAdapter().getCount(); i++) shown.add(texts(trasa.getAdapter().getView(i, null, trasa)));
		// The detail lists every stop with HH : MM times; the transfer row repeats Karolina with
		// the second line and the 5-minute wait between 07:08 and 07:13.
		assertEquals(Arrays.asList("07 : 00|Hlavní nádraží|1", "07 : 02|Přívoz, Hlučínská", "07 : 04|Náměstí Svatopluka Čecha", "07 : 06|Křižíkova", "07 : 08|Karolina",
				"07 : 13|Karolina|37|Čas na přestup : 5 minut", "07 : 15|Sad Boženy Němcové", "07 : 17|Vítkovice, Mírové náměstí"), shown);

		// left and come back to, then turned: the connections are still shown
		Activity again = Robolectric.buildActivity(JRListRowsSpojeni.class, list.getIntent()).setup().pause().stop().restart().start().resume().recreate().get();
		assertEquals(3, ((ListView) again.findViewById(R.id.listJRSpojeni)).getAdapter().getCount());
	}

	@Test
	public void offline() {
		settings(2, 0, 0);
		download(2);
		search();
	}

	@Test
	public void online() {
		settings(2, 1, 0);
		search();
	}
}
