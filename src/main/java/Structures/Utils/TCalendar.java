/*
 * Holds one date. The constructor ignores all its arguments and always sets outputDate to the
 * current date and time.
 */
package Structures.Utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Date holder of the main screen's departure searches: outputDate is today.
 */
public class TCalendar {
    public TDateTime outputDate = null;

    public TCalendar(Context context, AttributeSet attrs, boolean today)
    {
        outputDate = new TDateTime();
    }
}
