/*
 * Checks the offline start: with data downloaded, the main screen must show the packet valid
 * today, its dates and its stops. Without data for the city it must show the no-data message and
 * the update button. Each test writes its settings before `main()` so the screen loads in that
 * state.
 */
package jrm50.jrm;

import static jrm50.jrm.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Structures.Utils.TDateTime;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import widgets.ComboBox;

/** The offline start picks today's packet from the packets list and reads its files; a city without data says so. */
@RunWith(RobolectricTestRunner.class)
public class OfflineLoadTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
	}

	@Test
	public void loadsPacketValidTodayIntoMainCombo() {
		AppTestSupport.settings(2, 0, 0);
		AppTestSupport.download(2);
		jrm main = AppTestSupport.main();
		// packets 11 (2019, version 0) and 12 (1.1.2020 - 31.12.2099, version 1): today only 12 is valid
		assertEquals(12, main.SharedData.DataPacket);
		assertEquals(1, main.SharedData.DataVersion);
		// The label is message2 followed by the packet's first and last day, each formatted by
		// `TDateTime.getDateText`, so the expected text uses the same formatter.
		assertEquals(main.getString(R.string.message2_CZ) + " " + new TDateTime((byte) 1, (byte) 1, (short) 2020).getDateText() + " - "
				+ new TDateTime((byte) 31, (byte) 12, (short) 2099).getDateText(), ((TextView) main.findViewById(R.id.packet)).getText().toString());
		// The update-packet header stays hidden when a valid packet is loaded; the test below
		// expects it visible when none is.
		assertEquals(View.GONE, main.findViewById(R.id.header2).getVisibility());
		assertEquals(30, main.SharedData.DataZastavky.size());
		ComboBox combo = (ComboBox) main.findViewById(R.id.combobox_zastavky_main);
		// The main combo starts on stop id 1, whose text is expected to be Hlavní nádraží.
		assertEquals(1, combo.getSelectedId());
		assertEquals("Hlavní nádraží", ((TextView) combo.findViewById(R.id.combobox_text)).getText().toString());
	}

	@Test
	public void cityWithoutDataShowsMessage3AndUpdateButton() {
		AppTestSupport.settings(5, 0, 1);
		jrm main = AppTestSupport.main();
		// -1 for the packet and a null stop list are what the screen holds when the city has no
		// data.
		assertEquals(-1, main.SharedData.DataPacket);
		assertNull(main.SharedData.DataZastavky);
		assertEquals(main.getString(R.string.message3_SK), ((TextView) main.findViewById(R.id.packet)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.header2).getVisibility());
	}
}
