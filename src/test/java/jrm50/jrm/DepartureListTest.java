/*
 * Opens bus 37's stop timetable in both connection modes and walks the route detail dialog,
 * choosing another stop in it, then the notes legend and the add-favourite button of the action
 * bar. The favourite is read back from the saved file for that mode, so the save must be done by
 * the time the click returns.
 */
package jrm50.jrm;

import static jrm50.jrm.LineTimetableTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Structures.Data.TLoadData;
import Structures.Data.TOblibeneItem;
import Structures.Data.TSharedData;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The departure list's route detail with another stop chosen, its notes legend and a favourite added. */
@RunWith(RobolectricTestRunner.class)
public class DepartureListTest {

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void routeDetailOtherStopNotesAndFavourite() throws Exception {
		// Mode 0 runs offline and 1 online, the same values as the connection setting.
		for (int mode = 0; mode < 2; mode++) {
			// bus 37 towards Hrabůvka at Karolina on a Saturday; its first trip leaves Svinov 05:50, Vítkovice 06:02, Karolina 06:06
			JRListRows screen = StopTimetableTest.open(mode);
			ListView list = (ListView) screen.findViewById(R.id.listJR);
			list.getAdapter().getView(0, null, list).findViewById(R.id.detail_trasa).performClick();
			AppTestSupport.settle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			ListView trasa = (ListView) dialog.findViewById(R.id.trasa_list);
			// Row 4 is Vítkovice at 06:02 and row 6 Karolina at 06:06, the stop the screen was
			// opened for.
			assertEquals(10, trasa.getAdapter().getCount());
			View vitkovice = trasa.getAdapter().getView(4, null, trasa);
			assertEquals("Vítkovice, Mírové náměstí", text(vitkovice, R.id.trasalist_zastavka));
			assertEquals("06 : 02", text(vitkovice, R.id.trasalist_cas));
			assertEquals("06 : 06", text(trasa.getAdapter().getView(6, null, trasa), R.id.trasalist_cas));
			// Tapping another stop closes the dialog and shows the list for that stop: the title
			// and first row now show Vítkovice at 06:02.
			Shadows.shadowOf(trasa).performItemClick(4);
			AppTestSupport.settle();
			assertTrue(!dialog.isShowing());
			assertEquals("Vítkovice, Mírové náměstí", ((TextView) screen.actionBarset.getChildAt(1)).getText().toString());
			assertEquals("06:02 > Konečná : Hrabůvka, kostel", rows(screen).get(0));

			// notes legend: the low-floor note of these trips
			screen.actionBarset.getViewAt(1).performClick();
			ListView poznamky = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.poznamky_list);
			assertEquals(1, poznamky.getAdapter().getCount());
			// The legend row is the note's text after a leading dash.
			assertEquals(" - Spoj s nízkopodlažním vozidlem", text(poznamky.getAdapter().getView(0, null, poznamky), R.id.poznamkylist_row));

			// favourite: the list as now shown, saved for the city
			screen.actionBarset.getViewAt(0).performClick();
			assertEquals(screen.getString(R.string.message31_CZ), ShadowToast.getTextOfLatestToast());
			TSharedData loaded = new TSharedData();
			assertTrue(TLoadData.LoadOblibene(screen.getPackageName(), 2, mode, loaded));
			// The newest favourite is taken as the last loaded item.
			TOblibeneItem item = loaded.DataOblibene.getOblibeneItemByIndex(loaded.DataOblibene.size() - 1);
			assertNotNull(item);
			assertEquals(6, item.trasa);
			assertEquals(1, item.smer);
			assertEquals(mode, item.type_connection);
			assertEquals("5.10.2030", item.datum.getDateText());
			// The saved text names the stop chosen in the detail, not the one the screen opened
			// at.
			assertTrue(item.text, item.text.contains("Vítkovice"));
		}
	}
}
