/*
 * Starts the timetable stub once and downloads each packet file through SysUtils.DownloadData. It
 * then checks the set with checkData and loads it. The tests assert what the readers made of
 * stops, notes, calendar, lines, routes, chronometers and trips. Two packets are read: location 2
 * packet 12 in version 1, and location 5 packet 52 in version 0. The two differ in the direction
 * byte and in the width of chrono note ids.
 */
package Structures.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Structures.Utils.Settings;
import Structures.Utils.SysUtils;
import Structures.Utils.TDateTime;

import android.content.Context;

import jrm50.jrm.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.TimetableServer;

/**
 * The offline readers of TLoadData on a packet's files downloaded from the timetable server replacement, loaded as
 * TSharedData.LoadOffLineData loads them.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineReadersTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class and routes the app's requests through the stub as a proxy.
        TimetableServer.useAsProxy(TimetableServer.start());
    }

    private static TSharedData load(int location, int packet, int version) {
        Context context = RuntimeEnvironment.getApplication();
        TSharedData data = new TSharedData();
        data.Context = context;
        data.PackageName = context.getPackageName();
        data.DataLocation = location;
        data.DataPacket = packet;
        data.DataVersion = version;
        data.Settings = new Settings(context);
        // Every file must download, and a failure names the file in its message.
        for (String name : new String[] {"chrono", "kalendar", "linky", "poznamky", "spoje", "zastavky", "jrtypes", "body"})
            assertTrue(name, SysUtils.DownloadData(location, packet, name, data.PackageName));
        // nothing reads the transfers file, and the server has none
        assertFalse(SysUtils.DownloadData(location, packet, "prestupy", data.PackageName));
        // checkData is asserted before loading, so a broken file set fails here rather than inside
        // a reader.
        assertTrue(data.checkData());
        data.LoadOffLineData();
        return data;
    }

    /**
     * Returns the first trip of the direction that departs at hh:mm, or null. Spoje is indexed by
     * direction 0 or 1.
     */
    private static TSpoj spoj(TLinka linka, int smer, int hh, int mm) {
        for (int i = 0; i < linka.Spoje[smer].size(); i++)
            if (linka.Spoje[smer].getSpojByIndex(i).HH == hh && linka.Spoje[smer].getSpojByIndex(i).MM == mm) return linka.Spoje[smer].getSpojByIndex(i);
        return null;
    }

    @Test
    public void linesRoutesTripsNotesAndCalendar() {
        TSharedData data = load(2, 12, 1);

        assertEquals(30, data.DataZastavky.size());
        assertEquals("Masarykovo náměstí", data.DataZastavky.getZastavkaById("6").nazev_zastavky);
        assertTrue(data.DataZastavky.getZastavkaById("5").pref_prestup);

        assertEquals(5, data.DataPoznamky.size());
        assertEquals(4, data.DataPoznamky.getPoznamkaById("3").code);
        assertFalse(data.DataPoznamky.getPoznamkaById("4").casova);
        assertEquals(R.drawable.vozik, data.DataPoznamky.getPoznamkaById("4").pictogram);
        // Tuesday 24.12.2030 runs as a Saturday
        assertEquals(2, data.DataKalendar.getKalendarItemById("24.12.2030").getCodePoznamky());

        assertEquals(3, data.DataLinky.size());
        TLinka tram = data.DataLinky.getLinkaById("1     ");
        TLinka bus = data.DataLinky.getLinkaById("37    ");
        assertEquals(R.drawable.tramvaj, tram.typ_dopravy);
        assertEquals(R.drawable.autobus, bus.typ_dopravy);
        assertEquals(R.drawable.trolejbus, data.DataLinky.getLinkaById("105   ").typ_dopravy);
        // 1.6.2019 lies before the packet's lines are valid, so isValid rejects it.
        assertTrue(bus.isValid((short) 2030, (byte) 12, (byte) 24, 0));
        assertFalse(bus.isValid((short) 2019, (byte) 6, (byte) 1, 0));

        // the direction text of location 2 names direction A; B is named by the first stop
        assertEquals("Svinov přes Karolinu", bus.Smery.getSmerById("0").popis_smeru);
        assertEquals("Hrabůvka, kostel", bus.Smery.getSmerById("1").popis_smeru);
        assertEquals(5, bus.Trasy.getTrasaById("4").id_zastavky);
        // staviA and staviB are separate flags for each direction. Tarif 1 has only the first set,
        // and tarif 10 does not have the first.
        assertTrue(bus.Trasy.getTrasaById("1").staviA);
        assertFalse(bus.Trasy.getTrasaById("1").staviB);
        assertFalse(bus.Trasy.getTrasaById("10").staviA);

        // the express pattern skips tarif 7 (running time 255) and counts on from tarif 6
        TChronometr express = bus.Chrono[0].getChronometrById("4");
        // The skipped stop reads as -1. Later stops count minutes from the trip start: 12 at tarif
        // 6 and 16 at tarif 8.
        assertEquals(-1, express.getChronometrItemById("7").doba_jizdy_pocatek);
        assertEquals(12, express.getChronometrItemById("6").doba_jizdy_pocatek);
        assertEquals(16, express.getChronometrItemById("8").doba_jizdy_pocatek);
        // Tarif 10 is the stop from which OdjezdyRulesTest finds no departures in direction 0.
        assertEquals(10, express.getKonecna());
        // The 07:05 trip of direction 0 uses the express chronometer 4.
        assertEquals(4, spoj(bus, 0, 7, 5).Chronometr.id_chronometr);

        // trip notes split into time notes and others; a two-byte chrono note (version 1) at tarif 6
        TSpoj rano = spoj(tram, 0, 7, 0);
        // code 1 comes from the trip's time notes, while the non-time note @ sits in
        // spoj_poznamky.
        assertEquals(1, rano.code);
        assertEquals("@", rano.spoj_poznamky.getPoznamkaByIndex(0).oznaceni_poznamky);
        assertEquals("x", rano.chrono_poznamky.getChronoPoznamkyById("6").getPoznamkaByIndex(0).oznaceni_poznamky);
        // A trip without chrono notes has null here, not an empty collection.
        assertNull(spoj(tram, 0, 6, 30).chrono_poznamky);
        // Direction 1 keeps its own chronometers in Chrono[1].
        assertEquals(20, tram.Chrono[1].getChronometrById("2").getChronometrItemById("1").doba_jizdy_pocatek);

        // the line timetable of Karolina on a workday at 7:00 and on the exception date
        assertEquals("07:08", data.getOdjezdy("15.12.2026", new TDateTime((byte) 15, (byte) 12, (short) 2026), "1     ", 0, 5).get(5).textHHMM);
        // With the Saturday timetable the trams leave at 05:15, 06:15 and 07:15. Index 2 reaches
        // Karolina at 07:23.
        assertEquals("07:23", data.getOdjezdy("24.12.2030", new TDateTime((byte) 24, (byte) 12, (short) 2030), "1     ", 0, 5).get(2).textHHMM);
    }

    @Test
    public void otherLocationVersion0() {
        TSharedData data = load(5, 52, 0);
        TLinka bus = data.DataLinky.getLinkaById("31    ");
        // no direction byte outside locations 1 and 2, so the next lines still read right
        assertEquals(3, data.DataLinky.size());
        assertEquals(R.drawable.tramvaj, data.DataLinky.getLinkaById("3     ").typ_dopravy);
        assertEquals("Kudlov", bus.Smery.getSmerById("0").popis_smeru);
        // a one-byte chrono note id (version 0)
        assertEquals("x", spoj(bus, 0, 5, 15).chrono_poznamky.getChronoPoznamkyById("3").getPoznamkaByIndex(0).oznaceni_poznamky);
    }
}
