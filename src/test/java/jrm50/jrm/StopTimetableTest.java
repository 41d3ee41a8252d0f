/*
 * Drives the stop-timetable flow as a user would and checks that offline and online data give the
 * same departures. It reuses `button`, `next` and `rows` from LineTimetableTest. `open` starts the
 * server, writes settings, downloads data only for offline mode, starts the main screen and steps
 * through the stop-timetable screen. `server()` and `settings()` run before the main screen is
 * created.
 */
package jrm50.jrm;

import static jrm50.jrm.AppTestSupport.download;
import static jrm50.jrm.AppTestSupport.pick;
import static jrm50.jrm.AppTestSupport.server;
import static jrm50.jrm.AppTestSupport.settings;
import static jrm50.jrm.AppTestSupport.settle;
import static jrm50.jrm.LineTimetableTest.button;
import static jrm50.jrm.LineTimetableTest.next;
import static jrm50.jrm.LineTimetableTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.DatePicker;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import widgets.ComboBox;

/** The stop timetable from the main screen's button to the departure list, offline and online. */
@RunWith(RobolectricTestRunner.class)
public class StopTimetableTest {

	/** Stop Karolina, its second line, direction B on Saturday 5.10.2030, chosen as a user in the stop timetable screen. */
	static JRListRows open(int mode) throws Exception {
		server();
		settings(2, mode, 0);
		// Only offline mode needs the data downloaded first; online mode is answered by the server
		// replacement.
		if (mode == 0) download(2);
		jrm main = AppTestSupport.main();
		button(main.getWindow().getDecorView(), "Jízdní řád zastávky").performClick();
		ZastavkaJR screen = next(main, ZastavkaJR.class);
		((DatePicker) screen.findViewById(R.id.datebox_zastavkyJR).findViewById(R.id.date_spinner)).updateDate(2030, 9, 5);
		pick((ComboBox) screen.findViewById(R.id.combobox_zastavky), 4);
		pick((ComboBox) screen.findViewById(R.id.combobox_linky), 1);
		assertEquals("37", ((TextView) screen.findViewById(R.id.combobox_linky).findViewById(R.id.combobox_text)).getText().toString().trim());
		pick((ComboBox) screen.findViewById(R.id.combobox_smery), 1);
		button(screen.getWindow().getDecorView(), "Zobrazit").performClick();
		return next(screen, JRListRows.class);
	}

	@Test
	public void offlineAndOnlineListTheSameDepartures() throws Exception {
		JRListRows offline = open(0);
		assertEquals("Karolina", ((TextView) offline.actionBarset.getChildAt(1)).getText().toString());
		ArrayList<String> expected = rows(offline);
		assertEquals(rows(open(1)), expected);
		// Checked as well so that both modes cannot pass by listing nothing.
		assertFalse(expected.isEmpty());
	}
}
