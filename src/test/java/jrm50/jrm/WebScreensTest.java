/*
 * Checks the addresses and markup the web screens load. For JR, each test builds an intent with
 * the same extras a caller would send and reads the last URL from the WebView's shadow. For Maps,
 * the main screen's `pokus` starts the screen, and the loaded markup is compared with what the
 * server replacement returns for the same request.
 */
package jrm50.jrm;

import static jrm50.jrm.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Structures.Data.TLoadData;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web screens: JR loads the timetable page of a line (type 1) or of a journey (type 2) from its extras,
 * and Maps, opened by the main screen's pokus, loads the departure map page the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	static String loaded(JR jr) {
		// The shadow's last address passed to `loadUrl`, available once `setup()` has created the
		// activity.
		return shadowOf((WebView) jr.findViewById(R.id.webkit)).getLastLoadedUrl();
	}

	@Test
	public void timetablePageOfALineAndOfAJourney() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JR.class);
		// Type 1 uses `linka`, `smer` and `tarif`; the expected query lists them in that order,
		// then location and packet, and ends with `denni=0&sdruz=0`, which no extra supplies.
		intent.putExtra("type", 1).putExtra("location", 2).putExtra("packet", 12);
		intent.putExtra("linka", "1").putExtra("smer", 0).putExtra("tarif", 3);
		assertEquals("http://www.transit-data.example/jrw50/php/data/JR_android.php?type=1&linka=1&smer=0&tarif=3&location=2&packet=12&denni=0&sdruz=0",
				loaded(Robolectric.buildActivity(JR.class, intent).setup().get()));

		intent = new Intent(RuntimeEnvironment.getApplication(), JR.class);
		intent.putExtra("type", 2).putExtra("location", 2).putExtra("packet", 12);
		// For type 2 the `od` and `do` extras appear in the query as `odz` and `doz`.
		intent.putExtra("od", 1).putExtra("do", 15).putExtra("datum", "1.7.2030").putExtra("hh", 7).putExtra("mm", 0);
		assertEquals("http://www.transit-data.example/jrw50/php/data/JR_android.php?type=2&odz=1&doz=15&datum=1.7.2030&hh=7&mm=0&location=2&packet=12&denni=0&sdruz=0",
				loaded(Robolectric.buildActivity(JR.class, intent).setup().get()));
	}

	@Test
	public void departureMapPageFromTheMainScreen() throws Exception {
		server();
		settings(2, 1, 0);
		jrm main = AppTestSupport.main();
		// `pokus` is called directly, and must start Maps through an intent.
		main.pokus();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Maps.class.getName(), intent.getComponent().getClassName());
		Maps maps = Robolectric.buildActivity(Maps.class, intent).setup().get();
		settle();
		// the page the server answers is loaded as markup, not as an address
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) maps.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
		// The expected markup is fetched from the same server replacement, so the test checks that
		// the screen loads exactly what the server answers.
		assertEquals(TLoadData.getJSONfromURL("http://www.timetables.example/jrw50/php/data/DepartureMapForMobile.php?location=2"), page.data);
		assertEquals("text/html", page.mimeType);
	}
}
