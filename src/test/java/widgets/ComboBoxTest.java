/*
 * Robolectric tests of ComboBox inside a real Activity. setUp sends every id the selection
 * listener reports into called, and fills list with ids 10, 20 and 30. Each test then checks
 * getSelectedId against that log: one moves the selection by index, the other opens the picker
 * dialog by a click, filters it by typing, and taps a row. JUnit makes a new instance for each
 * test, so both lists start empty.
 */
package widgets;

import static org.junit.Assert.assertEquals;

import Structures.Utils.TComboListData;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jrm50.jrm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ComboBoxTest {
	private ComboBox combo;
	/**
	 * Ids in the order the listener got them; the tests compare its toString form, such as "[20,
	 * 30]".
	 */
	private final ArrayList<Integer> called = new ArrayList<Integer>();
	private final ArrayList<TComboListData> list = new ArrayList<TComboListData>();

	private void add(int id, String text) {
		TComboListData d = new TComboListData();
		d.id = id;
		d.text = text;
		list.add(d);
	}

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		combo = new ComboBox(activity, null);
		combo.setOnSelectedListener(new ComboBox.OnSelectedListener() {
			@Override
			public void OnSelected(int id) {
				called.add(id);
			}
		});
		add(10, "Náměstí Míru");
		add(20, "Želivského");
		add(30, "ZELENÁ LIŠKA");
	}

	@Test
	public void selectionRule() {
		combo.setStringList(list, 1);
		assertEquals(20, combo.getSelectedId());
		assertEquals("Želivského", ((TextView) combo.findViewById(R.id.combobox_text)).getText().toString());
		// With a null list the expected ids still come from the entries given above, so the
		// earlier list stays in use and only the index changes.
		combo.setStringList(null, 2);
		assertEquals(30, combo.getSelectedId());
		combo.setStringList(null, 3);
		// Index 3 is past the last entry (index 2): the expected id is -1 and called gains
		// nothing, so an out-of-range index reports no selection and no callback.
		assertEquals(-1, combo.getSelectedId());
		assertEquals("[20, 30]", called.toString());
	}

	@Test
	public void searchFoldsCaseAndDiacritics() {
		combo.setEnableSearch(true);
		combo.setStringList(list, 0);
		combo.findViewById(R.id.combobox_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.combobox_search)).setText("zel");
		ListView listview = (ListView) dialog.findViewById(R.id.combobox_listview);
		// "zel" must match Želivského and ZELENÁ LIŠKA but not Náměstí Míru, so a count of 2 needs
		// both case and the caron on Ž ignored.
		assertEquals(2, listview.getAdapter().getCount());
		// Position 1 of the filtered rows is ZELENÁ LIŠKA (id 30), not the second entry of list
		// (id 20).
		listview.performItemClick(null, 1, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(30, combo.getSelectedId());
		// The 10 comes from the starting index 0, before the dialog opened.
		assertEquals("[10, 30]", called.toString());
	}
}
