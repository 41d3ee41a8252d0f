/*
 * Compound view that inflates the timebox layout, keeps a TDateTime in step with its TimePicker
 * and shows that time as text. Each picker change updates the public outputTime object in place,
 * so code holding it reads the latest hour and minute. Touching the time_layout row highlights it.
 * Releasing inside the row's bounds shows or hides the timelayout view.
 */
package widgets;

import Structures.Utils.TDateTime;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import jrm50.jrm.R;

public class Time extends LinearLayout {

    private LayoutInflater mInflater;
    
    private LinearLayout mTimeView;

	private TimePicker timepicker;
	private final TextView     textTime;
	
	private java.util.Calendar _calendar;
	private Button btnSelectDate;
	private GridView calendarView;
	private Button currentMonth;
	private ImageView nextMonth;
	private ImageView prevMonth;
	
	private int month, year;
	@SuppressWarnings("unused")
	private final DateFormat dateFormatter = new DateFormat();
	private static final String dateTemplate = "MMMM yyyy";
	
	

	/**
	 * Created in the constructor from the picker's initial time and then changed in place, never
	 * replaced.
	 */
	public TDateTime outputTime = null;
	
    /**
     * The inflated layout is added to this view before the findViewById calls, which search this
     * view's children.
     */
    public Time(Context context, AttributeSet attrs) {
        super(context, attrs);       
        defcontext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTimeView = (LinearLayout) mInflater.inflate(R.layout.timebox, null);
		this.addView(mTimeView);
		
		timepicker = (TimePicker) findViewById(R.id.time_spinner);
        textTime = (TextView) findViewById(R.id.time_text);
        // Hour and minute are narrowed to byte, which holds 0-23 and 0-59 without loss.
        outputTime = new TDateTime((byte)timepicker.getHour(),(byte)timepicker.getMinute());
        textTime.setText(outputTime.getTimeText());

        timepicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hour, int minute) {
				// Changes the existing TDateTime rather than creating a new one, so references to
				// outputTime stay current.
				outputTime.H = (byte) timepicker.getHour();
				outputTime.M = (byte) timepicker.getMinute();
				textTime.setText(outputTime.getTimeText());
			}
		});
		
        
        LinearLayout ll = (LinearLayout)findViewById(R.id.time_layout);
        
        ll.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// absCoords ends up as left, top, right and bottom of the touched view in screen
				// coordinates, so they can be compared with the raw event position. Example: a 300
				// by 50 view at (100, 200) gives 100, 200, 400, 250.
				int [] absCoords = new int[4];
				//okrajova poloha
		        v.getLocationOnScreen(absCoords);
		        absCoords[2]=absCoords[0]+v.getWidth();
		        absCoords[3]=absCoords[1]+v.getHeight();
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					v.setBackgroundResource(R.drawable.combobox_hi);
					break;
					}
				// A release outside the bounds only restores the background. A release inside
				// toggles timelayout between visible and gone. With the bounds above, a release at
				// raw x 450 does not toggle.
				case MotionEvent.ACTION_UP:{
					v.setBackgroundResource(R.drawable.combobox);
					if (absCoords[0]>event.getRawX()||absCoords[1]>event.getRawY()||absCoords[2]<event.getRawX()||absCoords[3]<event.getRawY()){
						return true;
					}
					LinearLayout c = (LinearLayout)findViewById(R.id.timelayout);
					if (c.getVisibility() == View.VISIBLE){
						c.setVisibility(View.GONE);
					} else
						c.setVisibility(View.VISIBLE);
					break;	
				}
				case MotionEvent.ACTION_CANCEL:{
					v.setBackgroundResource(R.drawable.combobox);
					break;
				}
				case MotionEvent.ACTION_OUTSIDE:{
					v.setBackgroundResource(R.drawable.combobox);
					break;
				}
				// During a move the highlight stays only while the finger is inside the bounds.
				case MotionEvent.ACTION_MOVE:{
					if ((absCoords[0]>event.getRawX()||absCoords[1]>event.getRawY()||absCoords[2]<event.getRawX()||absCoords[3]<event.getRawY())){
						v.setBackgroundResource(R.drawable.combobox);
					} else {
						v.setBackgroundResource(R.drawable.combobox_hi);
					}
					break;
				}
				default:
					break;
					
				}
				
				// Returning true for every action, including the down event, keeps the later move
				// and up events coming to this listener.
				return true;

			}
		});
       
    }
	
	private final String[] weekdays = new String[] {"Po", "Út", "St", "Čt", "Pá", "So", "Ne"};
	private String[] months = new String[12];
	
	 private Context defcontext;
}
