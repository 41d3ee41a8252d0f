/*
 * Drives the line-timetable flow the way a user would and checks that offline and online data give
 * the same departures. `open` starts the server replacement and writes the settings, downloads
 * data only for offline mode, and starts the main screen. It then clicks buttons found by their
 * visible text and uses `next` to turn each started intent into a live activity. `rows` reads the
 * departure list's adapter into strings that can be compared. The order matters: the server and
 * the settings must be in place before `main()` runs, so the app starts in the chosen mode.
 */
package jrm50.jrm;

import static jrm50.jrm.AppTestSupport.download;
import static jrm50.jrm.AppTestSupport.pick;
import static jrm50.jrm.AppTestSupport.server;
import static jrm50.jrm.AppTestSupport.settings;
import static jrm50.jrm.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import widgets.ComboBox;

/** The line timetable from the main screen's button to the departure list, offline and online. */
@RunWith(RobolectricTestRunner.class)
public class LineTimetableTest {

	/** The button bound to the handler of that text, searched in a view tree. */
	static Button button(View view, String text) {
		// Depth-first search in child order, so when several buttons share a text the earliest one
		// in the tree wins; `contentEquals` compares with the button's `CharSequence` without
		// calling `toString` on it first.
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = button(((ViewGroup) view).getChildAt(i), text);
				if (b != null) return b;
			}
		// Returns null when neither this view nor any descendant matches; callers click the result
		// straight away, so a missing button ends the test with an exception.
		return null;
	}

	/** Starts the next screen the activity asked for. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Robolectric records started intents instead of launching them; this takes the most
		// recent one off the queue, so each call uses it up.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// `setup()` runs create, start and resume, and `settle()` then lets pending work finish,
		// so the screen's data is in place before the caller reads it.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The rows of a departure list as "time > end stop". */
	static ArrayList<String> rows(Activity list) {
		ListView view = (ListView) list.findViewById(R.id.listJR);
		ArrayList<String> ret = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row for each position, so no reused
			// row carries text over from another position.
			View row = view.getAdapter().getView(i, null, view);
			ret.add(((TextView) row.findViewById(R.id.odjezd)).getText() + " > " + ((TextView) row.findViewById(R.id.konecna)).getText());
		}
		return ret;
	}

	/** Tram 1, direction B, stop Karolina on Wednesday 2.10.2030, chosen as a user in the line timetable screen. */
	static JRListRows open(int mode) throws Exception {
		server();
		settings(2, mode, 0);
		// Only offline mode needs the timetable files on the device; online mode is answered by
		// the server replacement started above.
		if (mode == 0) download(2);
		jrm main = AppTestSupport.main();
		button(main.getWindow().getDecorView(), "Jízdní řád linky").performClick();
		LinkaJR screen = next(main, LinkaJR.class);
		((DatePicker) screen.findViewById(R.id.datebox_JRlinky).findViewById(R.id.date_spinner)).updateDate(2030, 9, 2);
		// The picks follow the screen's order of line, direction, route; each index is a row
		// position in that combo's list as it stands when picked.
		pick((ComboBox) screen.findViewById(R.id.combobox_linky), 0);
		pick((ComboBox) screen.findViewById(R.id.combobox_smery), 1);
		pick((ComboBox) screen.findViewById(R.id.combobox_trasy), 5);
		button(screen.getWindow().getDecorView(), "Zobrazit").performClick();
		return next(screen, JRListRows.class);
	}

	@Test
	public void offlineAndOnlineListTheSameDepartures() throws Exception {
		JRListRows offline = open(0);
		assertEquals("Karolina", ((TextView) offline.actionBarset.getChildAt(1)).getText().toString());
		assertTrue(((TextView) offline.findViewById(R.id.header_linka)).getText().toString().contains("2.10.2030"));
		// The offline rows are the reference: the online run must give the same strings in the
		// same order.
		ArrayList<String> expected = rows(offline);
		JRListRows online = open(1);
		assertEquals(expected, rows(online));
		// Checked as well so that both modes cannot pass by listing nothing.
		assertFalse(expected.isEmpty());
	}
}
