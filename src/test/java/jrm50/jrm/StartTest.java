/*
 * Checks the first start and saving of the settings. The first run must write settings.xml with
 * the device's language and open the Parametry dialog. Later changes made in that dialog must
 * reach storage whether it closes with home or back. `saved()` reads the stored settings back
 * through a new `Settings` object, so the asserts check the file on disk rather than the screen's
 * own copy.
 */
package jrm50.jrm;

import static jrm50.jrm.AppTestSupport.PACKAGE;
import static jrm50.jrm.AppTestSupport.home;
import static jrm50.jrm.AppTestSupport.pick;
import static jrm50.jrm.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Structures.Utils.Settings;

import android.app.Dialog;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import widgets.ComboBox;

/** The first start and a change of the settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
	}

	/**
	 * A fresh instance loaded from storage, so the asserts see only what was actually written.
	 */
	static Settings saved() {
		Settings settings = new Settings(RuntimeEnvironment.getApplication());
		settings.LoadSettings(RuntimeEnvironment.getApplication(), PACKAGE);
		return settings;
	}

	/**
	 * The title is the second child of an action bar; the same layout is read from the main screen
	 * and from the settings dialog.
	 */
	static String title(android.view.View actionBar) {
		return ((TextView) ((ViewGroup) actionBar).getChildAt(1)).getText().toString();
	}

	/** A first run on a Slovak device: settings.xml written with language 1, the settings dialog open in Slovak. */
	@Test
	@Config(qualifiers = "sk")
	public void firstRunTakesLanguageAndOpensSettings() throws Exception {
		jrm main = AppTestSupport.main();
		// Read as raw UTF-8 text from external storage, so the assert checks the written XML
		// elements themselves.
		String xml = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Android/data/" + PACKAGE + "/settings/settings.xml").toPath()), "UTF-8");
		// The XML is passed as the failure message, so a failing run shows what was written.
		assertTrue(xml, xml.contains("<location>-1</location>") && xml.contains("<language>1</language>"));
		assertEquals(1, main.SharedData.Settings.language);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof Parametry && dialog.isShowing());
		assertEquals(main.getString(R.string.message24_SK), title(dialog.findViewById(R.id.actionbarsettings)));
	}

	/** Settings opened from the action bar: city, mode and language changed, home saves them and reloads online. */
	@Test
	public void settingsChangeIsSavedAndDataReloaded() {
		AppTestSupport.settings(2, 0, 0);
		AppTestSupport.download(2);
		jrm main = AppTestSupport.main();
		assertEquals(30, main.SharedData.ComboZastavky.size());
		assertEquals("Hlavní nádraží", main.SharedData.ComboZastavky.get(0).text);

		// Action-bar view 0 opens the settings, while MenuTest uses view 1 for the menu.
		main.actionBar.getViewAt(0).performClick();
		Parametry dialog = (Parametry) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Row 1 of the location combo is saved as location 5, which the title shows as Zlín.
		pick((ComboBox) dialog.findViewById(R.id.combobox_location), 1);
		pick((ComboBox) dialog.findViewById(R.id.combobox_connection), 1);
		pick((ComboBox) dialog.findViewById(R.id.combobox_language), 1);
		// Home saves and closes the dialog; `settle()` waits for the online reload that follows.
		home(dialog.findViewById(R.id.actionbarsettings)).performClick();
		settle();

		assertFalse(dialog.isShowing());
		Settings settings = saved();
		assertEquals(5, settings.location);
		assertEquals(1, settings.connection_type);
		assertEquals(1, settings.language);
		assertEquals("Zlín", title(main.actionBar));
		assertEquals(5, main.SharedData.DataLocation);
		// Packet 52 is the one loaded for location 5 online, replacing the offline packet of
		// location 2.
		assertEquals(52, main.SharedData.DataPacket);
		// The combo list is rebuilt from the new stop data; the next line checks it is not the old
		// list.
		assertEquals(main.SharedData.DataZastavky.getZastavkaByIndex(0).nazev_zastavky, main.SharedData.ComboZastavky.get(0).text);
		assertFalse("Hlavní nádraží".equals(main.SharedData.ComboZastavky.get(0).text));
	}

	/** A change of the language alone is saved too when the dialog closes with back. */
	@Test
	public void languageAloneIsSavedOnBack() {
		AppTestSupport.settings(2, 0, 0);
		jrm main = AppTestSupport.main();
		main.actionBar.getViewAt(0).performClick();
		Parametry dialog = (Parametry) ShadowDialog.getLatestDialog();
		pick((ComboBox) dialog.findViewById(R.id.combobox_language), 1);
		// Closed with back instead of home, to check that this path saves as well.
		dialog.onBackPressed();
		settle();
		assertEquals(1, saved().language);
	}
}
