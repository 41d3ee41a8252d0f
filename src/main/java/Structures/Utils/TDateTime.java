/*
 * Holds a calendar date and a time of day as small integer fields and turns them into the text
 * forms the app shows and sends. The note helpers work from the weekday this date falls on. They
 * pick the time notes that apply on that day and fold their codes into one bit mask.
 */
package Structures.Utils;

import Structures.Data.TPoznamka;
import Structures.Data.TPoznamky;

import java.util.Calendar;

/**
 * Date (Day, Month, Year) and time (H, M). getDateText gives "D.M.YYYY", the form
 * SysUtils.StringDate2DateTime reads and the calendar items are keyed by; getDateText_ gives
 * "YYYY-MM-DD", the form of the server's datum parameters.
 */
public class TDateTime {
    public byte Day;
    public byte Month;
    public short Year;
    public byte H;
    public byte M;

    // today with the current time
    public TDateTime()
    {
        Calendar c = Calendar.getInstance();
        Day   = (byte) c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so 1 is added to keep Month in 1..12.
        Month = (byte) (c.get(Calendar.MONTH) + 1);
        Year  = (short) c.get(Calendar.YEAR);
        H     = (byte) c.get(Calendar.HOUR_OF_DAY);
        M     = (byte) c.get(Calendar.MINUTE);
    }

    /**
     * H and M keep their default 0.
     */
    public TDateTime(byte day, byte month, short year)
    {
        Day = day;
        Month = month;
        Year = year;
    }

    // today with the given time
    public TDateTime(byte hour, byte minute)
    {
        // this() reads the clock for the date, then the given hour and minute overwrite the
        // current time.
        this();
        H = hour;
        M = minute;
    }

    public String getDateText()
    {
        // There is no zero padding: 5 January 2030 gives "5.1.2030".
        return Day + "." + Month + "." + Year;
    }

    public String getDateText_()
    {
        // Month and day are padded to two digits: 5 January 2030 gives "2030-01-05".
        return Year + "-" + (Month < 10 ? "0" : "") + Month + "-" + (Day < 10 ? "0" : "") + Day;
    }

    public String getTimeText()
    {
        // Both parts are padded: H 7 and M 5 give "07:05".
        return (H < 10 ? "0" : "") + H + ":" + (M < 10 ? "0" : "") + M;
    }

    // Time notes of notes (of all when notes is null) that apply on this weekday: "X" Monday to
    // Friday, a digit 1..7 on that day, "+" on Sunday.
    public TPoznamky getCasPoznByDay(TPoznamky notes, TPoznamky all)
    {
        TPoznamky ret = new TPoznamky();
        TPoznamky src = (notes != null) ? notes : all;
        if (src == null) return ret;

        // den is matched both as a number and as its decimal digit, so a note marked "3" applies
        // when den is 3.
        int den = SysUtils.getTypeDay(this);
        String znak = String.valueOf(den);
        for (int i = 0; i < src.size(); i++)
        {
            TPoznamka poznamka = src.getPoznamkaByIndex(i);
            // This skips null entries, notes that are not time notes and notes without a mark. The
            // mark is trimmed, so " X" still counts as "X".
            if (poznamka == null || !poznamka.casova || poznamka.oznaceni_poznamky == null) continue;
            String oznaceni = poznamka.oznaceni_poznamky.trim();
            if ((oznaceni.equals("X") && den <= 5) || oznaceni.equals(znak) || (oznaceni.equals("+") && den == 7))
            {
                // Each matching note is added under its id as text.
                ret.addPoznamka(poznamka, String.valueOf(poznamka.id_poznamky));
            }
        }
        return ret;
    }

    /**
     * Gives the bit mask of the time notes that apply on this date's weekday, built from
     * getCasPoznByDay's selection.
     */
    public long getCodeByDay(TPoznamky notes, TPoznamky all)
    {
        long code = 0;
        TPoznamky poz = getCasPoznByDay(notes, all);
        for (int i = 0; i < poz.size(); i++)
        {
            // OR merges the codes: notes with codes 1 and 4 give 5. With no matching note the
            // result stays 0.
            code = code | poz.getPoznamkaByIndex(i).code;
        }
        return code;
    }
}
