/*
 * Calls two parsing entry points directly, without any screen. `getJSON` registers a callback on a
 * `WebAppInterface`, passes it a nearby-stops JSON string and returns the list the callback
 * received. The second test feeds `Data`'s parsers small JSON arrays and checks the typed records
 * they return.
 */
package jrm50.jrm;

import static org.junit.Assert.assertEquals;

import Structures.Data.TLinka;
import Structures.Data.TPacket;
import Structures.Data.TZastavka;
import Structures.Data.WebAppInterface;
import Structures.Utils.TComboListData;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Public calls: WebAppInterface.getJSON (nearby stops JSON from the page to a combo list) and Data's parsers.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	/**
	 * Written only by the callback; reset to null before each call, so a call whose callback never
	 * runs returns null instead of an earlier list.
	 */
	ArrayList<TComboListData> combo;

	ArrayList<TComboListData> getJSON(String json) {
		combo = null;
		WebAppInterface web = new WebAppInterface(RuntimeEnvironment.getApplication());
		web.AddAction(new WebAppInterface.Action() {
			@Override
			public void OnFinish(ArrayList<TComboListData> zas) {
				// The caller reads `combo` right after `web.getJSON` returns, so this relies on
				// `OnFinish` running before that call returns.
				combo = zas;
			}
		});
		web.getJSON(json);
		return combo;
	}

	@Test
	public void nearbyStopsToComboListLeavingOutUnnamedOnes() {
		ArrayList<TComboListData> list = getJSON("[{\"ID\":5,\"Name\":\"Karolina\",\"Lat\":\"49.832\",\"Lon\":\"18.283\"},"
				+ "{\"ID\":9,\"Name\":\"\",\"Lat\":\"49.8\",\"Lon\":\"18.2\"},{\"ID\":8,\"Name\":\"Stodolní\",\"Lat\":\"49.8372\",\"Lon\":\"18.2823\"}]");
		// Three input records give 2 rows: the one with an empty name (ID 9) is dropped, and the
		// order of the rest is kept.
		assertEquals(2, list.size());
		assertEquals(5, list.get(0).id);
		assertEquals("Karolina", list.get(0).text);
		assertEquals(8, list.get(1).id);
		// a page that sends no JSON still gets its (empty) answer
		assertEquals(0, getJSON("not json").size());
	}

	@Test
	public void dataParsers() {
		Data data = new Data();
		Vector linky = data.getLinkyData("[{\"idlinky\":\"1\",\"nazev\":\"1\",\"doprava\":\"A\"},{\"idlinky\":\"37\",\"nazev\":\"37\",\"doprava\":\"T\"},"
				+ "{\"idlinky\":\"105\",\"nazev\":\"105\",\"doprava\":\"O\"}]");
		assertEquals(3, linky.size());
		assertEquals("37", ((TLinka) linky.get(1)).id_linky);
		// The `doprava` letters map to icons as asserted: "A" gives tramvaj, "T" gives autobus and
		// "O" gives trolejbus.
		assertEquals(R.drawable.tramvaj, ((TLinka) linky.get(0)).typ_dopravy);
		assertEquals(R.drawable.autobus, ((TLinka) linky.get(1)).typ_dopravy);
		assertEquals(R.drawable.trolejbus, ((TLinka) linky.get(2)).typ_dopravy);

		Vector zastavky = data.getZastavkyData("[{\"idzastavky\":5,\"nazev\":\"Karolina\",\"loca\":\"49.8320\",\"locb\":\"18.2830\"}]");
		TZastavka karolina = (TZastavka) zastavky.get(0);
		assertEquals(5, karolina.id_zastavky);
		assertEquals("Karolina", karolina.nazev_zastavky);
		// Coordinates stay strings exactly as sent, trailing zero included, not parsed numbers.
		assertEquals("49.8320", karolina.loca);
		assertEquals("18.2830", karolina.locb);

		// Input order is kept: the first record, packet 12, is at index 0, so no sorting is
		// applied.
		assertEquals(12, ((TPacket) data.getPacketData("[{\"packet\":12},{\"packet\":11}]").get(0)).packet);
		assertEquals(2, data.getSmeryData("[{\"smer\":\"Dubina\",\"ab\":0,\"spoju\":60,\"tarif\":9},{\"smer\":\"Poruba\",\"ab\":1,\"spoju\":60,\"tarif\":1}]").size());
		// a record missing a field ends the parse, keeping the records before it
		assertEquals(1, data.getTrasyData("[{\"idzastavky\":1,\"tarif\":1,\"nazev\":\"Hlavní nádraží\"},{\"idzastavky\":2},{\"idzastavky\":3,\"tarif\":3,\"nazev\":\"Křižíkova\"}]").size());
	}
}
