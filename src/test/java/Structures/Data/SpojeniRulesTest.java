/*
 * Loads location 2 packet 12 through the stub server and renders each connection as
 * comma-separated parts. Each part shows departure, line, from stop, to stop and arrival. The
 * tests check the offline search results for given times and dates. They also pass a hand-made
 * JSON answer to the online parser.
 */
package Structures.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Structures.Utils.Settings;
import Structures.Utils.SysUtils;
import Structures.Utils.TDateTime;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.TimetableServer;

/**
 * The offline connection search (TSharedData.getSpojeni) on Ostrava's current packet: the earliest arrival first,
 * departures at or after the asked time within two hours, a transfer where no line runs through, the day's time
 * notes from the calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class SpojeniRulesTest {

	@BeforeClass
	public static void server() throws Exception {
		TimetableServer.useAsProxy(TimetableServer.start());
	}

	static TSharedData load() {
		Context context = RuntimeEnvironment.getApplication();
		TSharedData data = new TSharedData();
		data.Context = context;
		data.PackageName = context.getPackageName();
		data.DataLocation = 2;
		data.DataPacket = 12;
		data.DataVersion = 1;
		data.Settings = new Settings(context);
		for (String name : new String[] {"chrono", "kalendar", "linky", "poznamky", "spoje", "zastavky", "jrtypes", "body"})
			SysUtils.DownloadData(2, 12, name, data.PackageName);
		data.LoadOffLineData();
		return data;
	}

	static String text(TSpojeni spojeni) {
		String s = "";
		for (TPartSpojeni p : spojeni.PartSpoje)
			s += (s.isEmpty() ? "" : ", ") + p.text_odjezd + " " + p.nazev_linky.trim() + " " + p.od_zastavky.nazev_zastavky + " - " + p.do_zastavky.nazev_zastavky + " " + p.text_prijezd;
		return s;
	}

	static String first(ArrayList<TSpojeni> list) {
		return list.isEmpty() ? "" : text(list.get(0));
	}

	@Test
	public void earliestArrivalsFromTheAskedTime() throws Exception {
		TSharedData data = load();
		TDateTime monday = new TDateTime((byte) 7, (byte) 1, (short) 2030);
		// Hlavní nádraží (1) to Vítkovice, Mírové náměstí (15): no line serves both, tram 1 meets bus 37 at Karolina
		ArrayList<TSpojeni> list = data.getSpojeni("1", "15", monday, 7 * 60);
		assertEquals(3, list.size());
		// The tram reaches Karolina at 07:08 and the bus leaves at 07:13, a five-minute transfer.
		assertEquals("07:00 1 Hlavní nádraží - Karolina 07:08, 07:13 37 Karolina - Vítkovice, Mírové náměstí 07:17", text(list.get(0)));
		assertEquals("07:30 1 Hlavní nádraží - Karolina 07:38, 07:53 37 Karolina - Vítkovice, Mírové náměstí 07:57", text(list.get(1)));
		assertEquals("08:00 1 Hlavní nádraží - Karolina 08:08, 08:13 37 Karolina - Vítkovice, Mírové náměstí 08:17", text(list.get(2)));
		// a minute later the 07:00 tram is gone; after the last bus at Karolina (22:53) nothing is left that day
		assertEquals("07:30 1 Hlavní nádraží - Karolina 07:38, 07:53 37 Karolina - Vítkovice, Mírové náměstí 07:57", first(data.getSpojeni("1", "15", monday, 7 * 60 + 1)));
		assertTrue(data.getSpojeni("1", "15", monday, 22 * 60 + 50).isEmpty());
		// where one line serves both stops, one part of one trip
		assertEquals("07:00 1 Hlavní nádraží - Stodolní 07:14", first(data.getSpojeni("1", "8", monday, 7 * 60)));
		// from a stop to itself there is no connection, as online; the search ends
		FutureTask<ArrayList<TSpojeni>> same = new FutureTask<ArrayList<TSpojeni>>(() -> data.getSpojeni("1", "1", monday, 7 * 60));
		Thread search = new Thread(same);
		search.setDaemon(true);
		search.start();
		assertTrue(same.get(60, TimeUnit.SECONDS).isEmpty());
	}

	@Test
	public void onlineConnectionsNumberedFromOne() {
		// odjezd is text and prijezd a number. 420 and 434 minutes are 07:00 and 07:14.
		String part = "\"odjezd\":\"420\",\"prijezd\":434,\"c_linky\":\"1\",\"nazev_linky\":\"1\",\"doprava\":\"A\",\"od_zastavky\":1,\"do_zastavky\":8,\"c_spoje\":0,\"od_nazev\":\"\",\"do_nazev\":\"\"";
		ArrayList<TSpojeni> list = TLoadData.getSpojeniOnLine("[{\"cislo_spoje\":1," + part + "},{\"cislo_spoje\":3," + part + "}]", load());
		assertEquals(2, list.size());
		// The stop names come from the loaded data, since the JSON's own names are empty.
		assertEquals("07:00 1 Hlavní nádraží - Stodolní 07:14", text(list.get(1)));
	}

	@Test
	public void aCalendarDayRunsItsOwnTrips() {
		// Tuesday 24.12.2030 runs as a Saturday: hourly trams at :15, buses at Karolina at :53
		assertEquals("07:15 1 Hlavní nádraží - Karolina 07:23, 07:53 37 Karolina - Vítkovice, Mírové náměstí 07:57",
				first(load().getSpojeni("1", "15", new TDateTime((byte) 24, (byte) 12, (short) 2030), 7 * 60)));
	}
}
