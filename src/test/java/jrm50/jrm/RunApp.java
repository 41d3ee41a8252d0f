/*
 * Starts the real main screen with the server replacement answering, and can finish the first-run
 * settings from command-line properties. When the settings dialog is open and a city is given, it
 * picks the city and an optional connection mode, closes the dialog with home, and in offline mode
 * clicks the header's first child to fetch data. `print` then writes the screen's title, packet
 * text, mode, header visibility and stop list to standard output.
 */
package jrm50.jrm;

import static jrm50.jrm.AppTestSupport.home;
import static jrm50.jrm.AppTestSupport.pick;
import static jrm50.jrm.AppTestSupport.settle;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import widgets.ComboBox;

/**
 * The app's start: its host here is Robolectric, so this runs the real launcher activity there, with the timetable
 * server replacement answering, and prints what the main screen shows. Kept out of the default test run:
 *   mvn test -Dtest=RunApp [-Dcity=N -Dmode=0|1]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		AppTestSupport.server();
		AppTestSupport.grantLocation();
		jrm main = AppTestSupport.main();
		// Either property is null when it is not passed with -D on the command line.
		String city = System.getProperty("city"), mode = System.getProperty("mode");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Acts only when a city is given and the settings dialog is open, as on a first run;
		// otherwise the screen is printed as it started.
		if (city != null && dialog instanceof Parametry && dialog.isShowing()) {
			Parametry settings = (Parametry) dialog;
			// `parseInt` throws NumberFormatException on non-numeric input; `GetIndexLocation`
			// turns the city code into its row position in the location combo.
			pick((ComboBox) settings.findViewById(R.id.combobox_location), main.SharedData.Settings.GetIndexLocation(Integer.parseInt(city)));
			// Unlike the city, the mode is used directly as the row index in the connection combo.
			if (mode != null) pick((ComboBox) settings.findViewById(R.id.combobox_connection), Integer.parseInt(mode));
			// Home in the dialog's action bar closes it, and `settle()` lets the reload that
			// follows finish.
			home(settings.findViewById(R.id.actionbarsettings)).performClick();
			settle();
			// Mode 0 is offline, which needs data fetched through the first child of header2
			// before stops can be listed.
			if (main.SharedData.Settings.connection_type == 0) {
				((ViewGroup) main.findViewById(R.id.header2)).getChildAt(0).performClick();
				settle();
			}
		}
		print(main);
	}

	static void print(jrm main) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Still open here means no city was given, so nothing else on the screen is worth
		// printing.
		if (dialog instanceof Parametry && dialog.isShowing()) {
			System.out.println("The settings dialog is open: choose a city (-Dcity=N) and a connection mode (-Dmode=0|1).");
			return;
		}
		System.out.println("== " + ((TextView) ((ViewGroup) main.findViewById(R.id.actionbar)).getChildAt(1)).getText());
		System.out.println("packet:     " + ((TextView) main.findViewById(R.id.packet)).getText());
		// `connection_type` indexes the connections array, so a mode outside its range would throw
		// there.
		System.out.println("connection: " + main.getResources().getStringArray(R.array.connections)[main.SharedData.Settings.connection_type]);
		System.out.println("update packet button shown: " + (main.findViewById(R.id.header2).getVisibility() == View.VISIBLE));
		// Null when no data is loaded, so the stop list is skipped.
		if (main.SharedData.ComboZastavky != null)
			for (Structures.Utils.TComboListData stop : main.SharedData.ComboZastavky) System.out.println("stop " + stop.id + ": " + stop.text);
	}
}
