/*
 * Checks TDateTime's date and time texts, that a date text parses back through
 * SysUtils.StringDate2DateTime, and how a date picks the time-bound notes (casova) that apply on
 * its weekday. The note helper builds a TPoznamka by hand so each case sets only id, label, casova
 * flag and code.
 */
package Structures.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import Structures.Data.TPoznamka;
import Structures.Data.TPoznamky;

import org.junit.Test;

public class TDateTimeTest {

    private static TPoznamka note(int id, String oznaceni, boolean casova, long code) {
        TPoznamka p = new TPoznamka();
        p.id_poznamky = id;
        p.oznaceni_poznamky = oznaceni;
        p.casova = casova;
        p.code = code;
        return p;
    }

    @Test
    public void textsAndReadBack() {
        // Day and month are unpadded in getDateText and zero-padded in getDateText_, so 5 March
        // 2024 gives 5.3.2024 and 2024-03-05.
        TDateTime d = new TDateTime((byte) 5, (byte) 3, (short) 2024);
        assertEquals("5.3.2024", d.getDateText());
        assertEquals("2024-03-05", d.getDateText_());
        TDateTime back = SysUtils.StringDate2DateTime(d.getDateText());
        assertEquals(d.getDateText(), back.getDateText());
        assertEquals("07:05", new TDateTime((byte) 7, (byte) 5).getTimeText());
    }

    @Test
    public void timeNotesByWeekday() {
        TPoznamky all = new TPoznamky();
        all.addPoznamka(note(1, "X", true, 1), "1");
        all.addPoznamka(note(2, "6", true, 2), "2");
        all.addPoznamka(note(3, "+", true, 4), "3");
        // Note 4 shares note 1's label but has casova false and code 0, so the Wednesday case also
        // runs with a non-time-bound note of that label present.
        all.addPoznamka(note(4, "X", false, 0), "4");
        // Wednesday 6.3.2024, Saturday 9.3.2024, Sunday 10.3.2024
        assertEquals(1, new TDateTime((byte) 6, (byte) 3, (short) 2024).getCodeByDay(null, all));
        assertEquals(2, new TDateTime((byte) 9, (byte) 3, (short) 2024).getCodeByDay(null, all));
        assertEquals(4, new TDateTime((byte) 10, (byte) 3, (short) 2024).getCodeByDay(null, all));
        // Sunday 7.1.2024, January of a leap year
        assertEquals(4, new TDateTime((byte) 7, (byte) 1, (short) 2024).getCodeByDay(null, all));

        // a connection's own notes are used instead of all notes
        TPoznamky spoj = new TPoznamky();
        spoj.addPoznamka(all.getPoznamkaById("2"), "2");
        // spoj holds only note 2, so Saturday's list has exactly that note and Wednesday's list
        // lacks it.
        TPoznamky sobota = new TDateTime((byte) 9, (byte) 3, (short) 2024).getCasPoznByDay(spoj, all);
        assertEquals(1, sobota.size());
        assertNotNull(sobota.getPoznamkaById("2"));
        assertNull(new TDateTime((byte) 6, (byte) 3, (short) 2024).getCasPoznByDay(spoj, all).getPoznamkaById("2"));
    }
}
