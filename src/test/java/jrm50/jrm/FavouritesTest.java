/*
 * Drives favourites end to end: addFavourite opens a JRListRows as the line timetable would and
 * taps the action bar's first item to save one, favourites opens the Oblíbené dialog, opened
 * builds the departure list a tap there starts, and load reads city 2's mode 0 favourites file
 * straight from storage. Tests go server, settings, optionally download, then the main screen,
 * since the main screen holds the saved favourites once started.
 */
package jrm50.jrm;

import static jrm50.jrm.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Structures.Data.TLoadData;
import Structures.Data.TOblibene;
import Structures.Data.TOblibeneItem;
import Structures.Data.TSharedData;
import Structures.Utils.TDateTime;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Favourites: the main screen's Oblíbené lists the favourites of the city and connection mode, a tap opens the
 * favourite's departure list (offline from the loaded data, online asked of the server), a row's delete button removes
 * one and the action bar's delete removes all; each change is saved and is what the next start loads.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Before
	public void start() throws Exception {
		server();
	}

	/**
	 * Depth-first search for the first Button with exactly this text; null if none.
	 */
	static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) return b;
		}
		return null;
	}

	/** Taps Oblíbené on the main screen and returns the favourites list shown. */
	static ListView favourites(jrm main) {
		button(main.getWindow().getDecorView(), "Oblíbené").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (ListView) dialog.findViewById(R.id.oblibene_list);
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row) {
		return ((TextView) row.findViewById(R.id.oblibenelist_row)).getText().toString();
	}

	/** Opens the departure list of a line at a stop as the line timetable does, and adds it to the favourites. */
	static void addFavourite(int packet, String linka, int smer, int tarif) {
		Bundle b = new Bundle();
		b.putInt("location", 2);
		b.putInt("packet", packet);
		b.putString("datum", new TDateTime().getDateText());
		b.putString("idLinky", linka);
		b.putInt("idSmeru", smer);
		b.putInt("idTarif", tarif);
		// The extras carry city, packet, date text, line id, direction and idTarif for JRListRows.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JRListRows.class).putExtras(b);
		JRListRows rows = Robolectric.buildActivity(JRListRows.class, intent).setup().get();
		rows.actionBarset.getViewAt(0).performClick();
	}

	/** The departure list a tap on a favourite opens. */
	static JRListRows opened(jrm main) {
		// Settling first lets the tap's background work start the activity before its intent is
		// read.
		settle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(JRListRows.class.getName(), intent.getComponent().getClassName());
		JRListRows rows = Robolectric.buildActivity(JRListRows.class, intent).setup().get();
		settle();
		return rows;
	}

	static String title(JRListRows rows) {
		// The title is the action bar's second child.
		return ((TextView) ((ViewGroup) rows.actionBarset).getChildAt(1)).getText().toString();
	}

	static TOblibene load() {
		TSharedData data = new TSharedData();
		// Connection mode 0 only; after a delete of all, the loaded DataOblibene is null, not
		// empty.
		TLoadData.LoadOblibene(PACKAGE, 2, 0, data);
		return data.DataOblibene;
	}

	@Test
	public void offlineListedOpenedDeletedOneAndAll() throws Exception {
		settings(2, 0, 0);
		int packet = download(2);
		jrm main = AppTestSupport.main();
		String linka = main.SharedData.DataLinky.getLinkaByIndex(0).id_linky;
		// Two favourites of the first line, direction 0, with idTarif 1 and 5; the one with 5 is
		// listed second and reads Karolina.
		addFavourite(packet, linka, 0, 1);
		addFavourite(packet, linka, 0, 5);

		ListView list = favourites(main);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(text(row(list, 1)).contains("Karolina"));
		shadowOf(list).performItemClick(1);
		JRListRows rows = opened(main);
		assertEquals("Karolina", title(rows));
		assertTrue(((TextView) rows.findViewById(R.id.header_linka)).getText().toString().startsWith(main.SharedData.DataLinky.getLinkaById(linka).nazev_linky.trim() + " - ("));

		// a row's delete removes that favourite, and the saved file holds the other
		list = favourites(main);
		// Deleting row 0 leaves the idTarif 5 favourite, so the list, the dialog and the file
		// agree on one item with trasa 5.
		row(list, 0).findViewById(R.id.oblibenelist_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(text(row(list, 0)).contains("Karolina"));
		assertEquals(1, load().size());
		assertEquals(5, load().getOblibeneItemByIndex(0).trasa);

		// the action bar's delete removes all; Oblíbené then only says there are none
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ActionBar) dialog.findViewById(R.id.actionbaroblibene)).getViewAt(0).performClick();
		// Delete-all closes the dialog, empties SharedData and leaves load returning null.
		assertFalse(dialog.isShowing());
		assertEquals(0, main.SharedData.DataOblibene.size());
		assertNull(load());
		// With none left, Oblíbené shows the message5_CZ toast and opens no new dialog, so the
		// latest dialog is still the closed one.
		button(main.getWindow().getDecorView(), "Oblíbené").performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message5_CZ), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() == dialog);
	}

	/**
	 * Builds a favourite for city 2, packet 12; tarif is stored in trasa, which the online test
	 * later matches to a Trasy id of the line.
	 */
	static TOblibeneItem item(int connection, String linka, int smer, int tarif, String text) {
		TOblibeneItem item = new TOblibeneItem();
		item.location = 2;
		item.packet = 12;
		item.type_connection = connection;
		item.linka = linka;
		item.smer = smer;
		item.trasa = tarif;
		item.text = text;
		item.datum = new TDateTime();
		return item;
	}

	@Test
	public void savedFavouritesLoadAtStartAndOnlineOnesOpenFromTheServer() throws Exception {
		TSharedData saved = new TSharedData();
		saved.DataOblibene = new TOblibene();
		saved.DataOblibene.addOblibeneItem(item(0, "1", 0, 1, "offline"));
		saved.DataOblibene.addOblibeneItem(item(1, "37", 1, 2, "37 - online"));
		// Written straight to storage before the main screen starts, so the start must load both
		// items.
		assertTrue(TLoadData.SaveOblibene(PACKAGE, 2, saved));

		settings(2, 1, 0);
		jrm main = AppTestSupport.main();
		// Loading keeps both modes' items in saved order, so the online one is at index 1.
		TOblibeneItem loaded = main.SharedData.DataOblibene.getOblibeneItemByIndex(1);
		assertEquals(2, main.SharedData.DataOblibene.size());
		assertEquals("37", loaded.linka);
		assertEquals(1, loaded.smer);
		assertEquals(2, loaded.trasa);
		assertEquals(12, loaded.packet);
		assertEquals(new TDateTime().getDateText(), loaded.datum.getDateText());

		// online lists only the online favourite, and opens it with the server's data
		ListView list = favourites(main);
		// The dialog lists by the online setting, so only the mode 1 item appears.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("37 - online", text(row(list, 0)));
		shadowOf(list).performItemClick(0);
		JRListRows rows = opened(main);
		assertEquals(main.SharedData.DataLinky.getLinkaById("37").Trasy.getTrasaById("2").nazev_zastavky, title(rows));
		assertTrue(((TextView) rows.findViewById(R.id.header_linka)).getText().toString().startsWith("37 - ("));
	}
}
