/*
 * Inflates the datebox layout into itself and binds its DatePicker to one TDateTime. The picker
 * starts at today, and every change is written back into outputDate and shown as D.M.YYYY text, so
 * the field and the text stay in step. The date_layout row swaps backgrounds as press feedback and
 * opens or closes the picker section on click.
 */
package widgets;

import Structures.Utils.TDateTime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import jrm50.jrm.R;

/**
 * Compound view that shows the chosen date as text, built like Time. Tapping the date_layout row
 * toggles whether the picker section datelayout is visible. outputDate starts as today and follows
 * the picker.
 */
public class Calendar extends LinearLayout {

	private LayoutInflater mInflater;

	private DatePicker datepicker;
	/**
	 * Set once in the constructor, then rewritten by the picker listener on every change.
	 */
	private final TextView textDate;

	public TDateTime outputDate = null;

	public Calendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.addView(mInflater.inflate(R.layout.datebox, this, false));

		datepicker = (DatePicker) findViewById(R.id.date_spinner);
		textDate = (TextView) findViewById(R.id.date_text);
		outputDate = new TDateTime();
		textDate.setText(outputDate.getDateText());

		// DatePicker months run 0-11, TDateTime months 1-12.
		datepicker.init(outputDate.Year, outputDate.Month - 1, outputDate.Day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int month, int day) {
				// outputDate is updated in place, so anyone holding the reference sees the new date.
				outputDate.Day = (byte) day;
				outputDate.Month = (byte) (month + 1);
				outputDate.Year = (short) year;
				textDate.setText(outputDate.getDateText());
			}
		});

		LinearLayout ll = (LinearLayout) findViewById(R.id.date_layout);
		ll.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down shows the highlighted background and up or cancel restores the normal one.
				// Moves leave the current background in place.
				if (event.getAction() == MotionEvent.ACTION_DOWN) v.setBackgroundResource(R.drawable.combobox_hi);
				else if (event.getAction() != MotionEvent.ACTION_MOVE) v.setBackgroundResource(R.drawable.combobox);
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});
		ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout c = (LinearLayout) findViewById(R.id.datelayout);
				// This flips between VISIBLE and GONE, and a section left INVISIBLE becomes
				// VISIBLE.
				c.setVisibility(c.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}
}
