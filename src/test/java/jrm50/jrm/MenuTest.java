/*
 * Checks both menus of the main screen by tapping each item and reading what Robolectric records.
 * Started activities are read with `getNextStartedActivity`, dialogs with
 * `ShadowDialog.getLatestDialog` and messages with `ShadowToast`. Because these read the most
 * recent item, each step must use up or dismiss what the previous step produced.
 */
package jrm50.jrm;

import static jrm50.jrm.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu of the main screen's action bar (a context menu) and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Before
	public void setUp() throws Exception {
		// The server replacement is started before any screen exists, since both tests create the
		// main screen.
		AppTestSupport.server();
	}

	/** Each context menu row, as a user taps it, opens its screen or dialog; the last one quits. */
	@Test
	public void contextMenuItemsOpenTheirScreens() {
		AppTestSupport.settings(2, 0, 0);
		AppTestSupport.download(2);
		jrm main = AppTestSupport.main();
		// Takes the permission prompt off the queue, so the first menu item's intent is not mixed
		// up with it.
		shadowOf(main).getNextStartedActivity(); // the location permission prompt
		// Indexed like the menu rows; null rows start no activity. Row 6 shows a favourites toast
		// and row 7 quits, as the asserts after the loop check.
		Class<?>[] screens = { LinkaJR.class, ZastavkaJR.class, OdjezdyJR.class, Spojeni.class, Parametry.class, Download.class, null, null };
		for (int i = 0; i < screens.length; i++) {
			// The menu is reopened on every pass because a tap on an item closes it.
			main.actionBar.getViewAt(1).performClick();
			AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(8, menu.getListView().getAdapter().getCount());
			shadowOf(menu.getListView()).performItemClick(i);
			// Parametry is a Dialog, not an activity, so it is found as the latest dialog and
			// dismissed, leaving the menu as the latest dialog on the next pass.
			if (screens[i] == Parametry.class) {
				Dialog settings = ShadowDialog.getLatestDialog();
				assertTrue(settings instanceof Parametry && settings.isShowing());
				settings.dismiss();
			} else if (screens[i] != null) {
				Intent intent = shadowOf(main).getNextStartedActivity();
				assertEquals(screens[i].getName(), intent.getComponent().getClassName());
				// Checked only when the intent carries the extra; 2 matches the first argument
				// passed to `settings` above.
				if (intent.hasExtra("location")) assertEquals(2, intent.getIntExtra("location", -1));
			}
		}
		// favourites: none saved yet
		assertEquals(main.getString(R.string.message5_CZ), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	/** The Slovak options menu: without data a timetable item only says so; exit finishes. */
	@Test
	public void optionsMenuWithoutData() {
		AppTestSupport.settings(5, 0, 1);
		jrm main = AppTestSupport.main();
		Menu menu = shadowOf(main).getOptionsMenu();
		assertEquals(8, menu.size());
		assertEquals("Cestovný poriadok linky", menu.getItem(0).getTitle().toString());
		shadowOf(main).getNextStartedActivity(); // the location permission prompt
		shadowOf(main).clickMenuItem(R.id.m_jr_linky);
		// Null means tapping the timetable item without data started no screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.message4_SK), ShadowToast.getTextOfLatestToast());
		// The no-data message leaves the app running; only the exit item finishes it.
		assertFalse(main.isFinishing());
		shadowOf(main).clickMenuItem(R.id.m_exit);
		assertTrue(main.isFinishing());
	}
}
