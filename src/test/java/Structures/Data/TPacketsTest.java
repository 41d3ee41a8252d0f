/*
 * Fetches location 2's packet list from the stub server, stores it and reads it back offline. It
 * then checks which packet getPacketByDate picks on and just beyond each validity boundary.
 */
package Structures.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Structures.Utils.TDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jrm50.jrm.AppTestSupport;

/** The packet chosen by date from a city's packets list, as the server replacement gives it and the app stores it. */
@RunWith(RobolectricTestRunner.class)
public class TPacketsTest {

	static TDateTime date(int d, int m, int y) {
		// The casts narrow the values, so d and m must fit in a byte and y in a short.
		return new TDateTime((byte) d, (byte) m, (short) y);
	}

	@Test
	public void packetByDate() throws Exception {
		AppTestSupport.server();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Ostrava: packet 11 valid 1.1.2019 - 31.12.2019 (expired), packet 12 valid 1.1.2020 - 31.12.2099
		assertTrue(TLoadData.getPacketsDataOnLine(TLoadData.getJSONfromURL("http://www.timetables.example/jrw50/php/data/ListPacketsJSON_1.php?location=2"), 2, pkg));
		TSharedData data = new TSharedData();
		assertTrue(TLoadData.getPacketsDataOffLine(2, data, pkg));
		assertEquals(2, data.DataPackets.size());
		assertEquals(12, data.DataPackets.getPacketByDate(date(1, 1, 2020)).packet);
		assertEquals(12, data.DataPackets.getPacketByDate(date(31, 12, 2099)).packet);
		// 15.6.2031 falls in packet 12, which has format version 1, while packet 11 has version 0.
		assertEquals(1, data.DataPackets.getPacketByDate(date(15, 6, 2031)).version);
		assertEquals(11, data.DataPackets.getPacketByDate(date(31, 12, 2019)).packet);
		assertEquals(0, data.DataPackets.getPacketByDate(date(1, 1, 2019)).version);
		// Both ends of each range count as valid. The day before the first packet and the day
		// after the last give null.
		assertNull(data.DataPackets.getPacketByDate(date(31, 12, 2018)));
		assertNull(data.DataPackets.getPacketByDate(date(1, 1, 2100)));
		// a newer packet valid from 1.1.2030 is chosen over packet 12 from that day on
		TPacket newer = new TPacket();
		newer.packet = 13;
		newer.platny_od = date(1, 1, 2030);
		newer.platny_do = date(31, 12, 2099);
		data.DataPackets.addPacket(newer);
		assertEquals(12, data.DataPackets.getPacketByDate(date(31, 12, 2029)).packet);
		// The day before, packet 12 is still the one chosen.
		assertEquals(13, data.DataPackets.getPacketByDate(date(1, 1, 2030)).packet);
	}
}
