/*
 * Loads a downloaded location 2 packet into a fresh TSharedData and lists a line's departures at a
 * stop as space-separated times. From those lists it checks which trips run on a date and at which
 * stops.
 */
package Structures.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import Structures.Utils.Settings;
import Structures.Utils.SysUtils;
import Structures.Utils.TListOdjezdy;

import android.content.Context;

import java.util.ArrayList;

import jrm50.jrm.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline departures of a line at a stop (TSharedData.getOdjezdy): which trips run on a date, and where. */
@RunWith(RobolectricTestRunner.class)
public class OdjezdyRulesTest {

	static TSharedData data;

	/**
	 * Each test calls load itself, so every test works on its own data. The packet number is
	 * whatever AppTestSupport.download returns.
	 */
	static void load() throws Exception {
		AppTestSupport.server();
		Context context = RuntimeEnvironment.getApplication();
		data = new TSharedData();
		data.Context = context;
		data.PackageName = context.getPackageName();
		data.DataLocation = 2;
		data.DataPacket = AppTestSupport.download(2);
		data.DataVersion = 1;
		data.Settings = new Settings(context);
		data.LoadOffLineData();
	}

	static String odjezdy(String day, String linka, int smer, int tarif) {
		// The date goes in both as text and as the TDateTime parsed from it.
		ArrayList<TListOdjezdy> list = data.getOdjezdy(day, SysUtils.StringDate2DateTime(day), linka, smer, tarif);
		String ret = "";
		// An empty list gives the empty string after trim, which the terminus check relies on.
		for (int i = 0; i < list.size(); i++) ret += list.get(i).textHHMM + " ";
		return ret.trim();
	}

	@Test
	public void timeNotesByCalendarThenWeekday() throws Exception {
		load();
		// tram 1 from Hlavní nádraží: workdays every 30 minutes from 04:30, weekends hourly from 05:15, 23:30 daily
		String tuesday = odjezdy("17.12.2030", "1     ", 0, 1);
		String saturday = odjezdy("21.12.2030", "1     ", 0, 1);
		String sunday = odjezdy("22.12.2030", "1     ", 0, 1);
		assertTrue(tuesday, tuesday.startsWith("04:30 05:00 05:30") && tuesday.endsWith("22:00 22:30 23:30"));
		assertTrue(sunday, sunday.startsWith("05:15 06:15") && sunday.endsWith("22:15 23:30"));
		// Saturday and Sunday share the weekend timetable, so their lists match exactly.
		assertEquals(sunday, saturday);
		// Tuesday 24.12.2030 runs as its calendar note says (Saturday), not as its weekday
		assertEquals(saturday, odjezdy("24.12.2030", "1     ", 0, 1));
		assertNotEquals(tuesday, odjezdy("24.12.2030", "1     ", 0, 1));
	}

	@Test
	public void stopsATripSkipsAndTheTerminus() throws Exception {
		load();
		// bus 37: the express trips (hourly from 05:05) skip tarif 7 and pass tarif 6 twelve minutes after their start
		String stop6 = odjezdy("17.12.2030", "37    ", 0, 6);
		String stop7 = odjezdy("17.12.2030", "37    ", 0, 7);
		assertTrue(stop6, stop6.contains("05:17") && stop6.contains("20:17"));
		// Stop 7 lists 16 fewer departures than stop 6, one for each hourly express from 05:05 to
		// 20:05.
		assertEquals(stop6.split(" ").length - 16, stop7.split(" ").length);
		// nothing departs from the terminus in its own direction
		assertEquals("", odjezdy("17.12.2030", "37    ", 0, 10));
	}
}
