/*
 * Starts the main screen online for a city and checks which of its two layouts shows: maplayer
 * with the advert web view, or noramllayer with the buttons. Each test must go through start,
 * which starts the timetable server and writes the settings before the activity is built.
 */
package jrm50.jrm;

import static jrm50.jrm.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Adverts online: the city's advert from ListAdvertJSON is shown in the main web view for its delka seconds,
 * then the main buttons come back; a city with no advert shows the buttons at once.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertTest {

	jrm start(int location) throws Exception {
		server();
		// Connection mode 1 is online, language 0.
		settings(location, 1, 0);
		jrm main = AppTestSupport.main();
		return main;
	}

	@Test
	public void advertShownForItsSecondsThenHidden() throws Exception {
		jrm main = start(2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.maplayer).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.noramllayer).getVisibility());
		assertEquals("http://www.timetables.example/reklama/ostrava.html", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());

		// idleFor moves the looper's clock on without real waiting; after 4 seconds the advert of
		// city 2 is still up and by the fifth it has gone, which brackets its delka.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.VISIBLE, main.findViewById(R.id.maplayer).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, main.findViewById(R.id.maplayer).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.noramllayer).getVisibility());
	}

	@Test
	public void cityWithoutAdvertShowsTheButtons() throws Exception {
		jrm main = start(5);
		assertEquals(View.GONE, main.findViewById(R.id.maplayer).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.noramllayer).getVisibility());
	}
}
