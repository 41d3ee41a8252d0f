/*
 * Starts the main screen offline for city 2 with no data, which shows header2 and the no-data
 * packet text, then downloads through the Download screen or header2's first button and checks
 * both the files on external storage and the reloaded screen. assertLoaded is the common end
 * state: header2 hidden, packet 12 loaded and 30 stops in the stop combo.
 */
package jrm50.jrm;

import static jrm50.jrm.AppTestSupport.PACKAGE;
import static jrm50.jrm.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A city's data downloaded through the Download screen and through the update-packet button. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	jrm main;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.settings(2, 0, 0);
		main = AppTestSupport.main();
		assertEquals(View.VISIBLE, main.findViewById(R.id.header2).getVisibility());
		assertEquals(main.getString(R.string.message3_CZ), ((TextView) main.findViewById(R.id.packet)).getText().toString());
	}

	static File data(String name) {
		// Data files sit under the package's folder in external storage, named
		// city_name_packet.dat plus city_packets.xml.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + PACKAGE + "/data/" + name);
	}

	void assertLoaded() {
		assertEquals(View.GONE, main.findViewById(R.id.header2).getVisibility());
		assertEquals(12, main.SharedData.DataPacket);
		assertTrue(((TextView) main.findViewById(R.id.packet)).getText().toString().startsWith(main.getString(R.string.message2_CZ)));
		assertEquals(30, main.SharedData.ComboZastavky.size());
	}

	/** Another city's row only downloads; the current city's row downloads and reloads, and the screen closes. */
	@Test
	public void downloadScreenDownloadsCityAndReloadsCurrentOne() {
		shadowOf(main).clickMenuItem(R.id.m_download);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Download.class.getName(), intent.getComponent().getClassName());
		Download download = Robolectric.buildActivity(Download.class, intent).setup().get();
		ListView list = (ListView) download.findViewById(R.id.download_location);
		// The list holds two cities, Ostrava at 0 and Zlín at 1.
		assertEquals(2, list.getAdapter().getCount());

		// Downloading city 5 writes its files, packet 52's stop file among them, but leaves the
		// screen as it was: header2 shown, DataPacket still -1.
		shadowOf(list).performItemClick(1); // Zlín
		settle();
		assertTrue(data("5_zastavky_52.dat").exists());
		assertTrue(data("5_packets.xml").exists());
		assertEquals(View.VISIBLE, main.findViewById(R.id.header2).getVisibility());
		assertEquals(-1, main.SharedData.DataPacket);

		// A fresh Download screen is built from the same intent for the second pick.
		download = Robolectric.buildActivity(Download.class, intent).setup().get();
		list = (ListView) download.findViewById(R.id.download_location);
		shadowOf(list).performItemClick(0); // Ostrava, the current city
		settle();
		for (String name : new String[] { "chrono", "kalendar", "linky", "poznamky", "spoje", "zastavky", "jrtypes", "body" })
			assertTrue(name, data("2_" + name + "_12.dat").exists());
		assertTrue(data("2_packets.xml").exists());
		// Picking the current city also closes the Download screen.
		assertTrue(download.isFinishing());
		assertLoaded();
	}

	/** The update-packet button in header2 downloads the current city's packet and reloads it. */
	@Test
	public void updatePacketButtonDownloadsAndReloads() {
		((ViewGroup) main.findViewById(R.id.header2)).getChildAt(0).performClick();
		settle();
		assertTrue(data("2_packets.xml").exists());
		assertLoaded();
	}
}
