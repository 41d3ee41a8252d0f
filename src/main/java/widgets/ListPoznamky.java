/*
 * Shows TListPoznamkyData rows in a full-screen translucent dialog whose action bar offers only a
 * back action. The constructor builds the dialog, binds the adapter and sets the click and touch
 * handlers, and Show() displays the dialog. Each row shows either a text label or an icon,
 * followed by the row text. Every row is disabled, so the list is for display and reports no
 * selection.
 */
package widgets;

import Structures.Utils.TListPoznamkyData;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;

import jrm50.jrm.R;

public class ListPoznamky {
	/**
	 * Fills poznamky_rows views, placing a label or an image in each row's icon slot and the entry
	 * text beside it.
	 */
	public class MyCustomAdapterList extends ArrayAdapter<TListPoznamkyData> {
		private ArrayList<TListPoznamkyData> myarraylist = new ArrayList<TListPoznamkyData>();
		private float scale;

		public MyCustomAdapterList(Context context, float scale,
				int textViewResourceId, ArrayList<TListPoznamkyData> values) {
			super(context, textViewResourceId, values);
			this.myarraylist = values;
			this.scale = scale;
		}

		/**
		 * Builds the small label placed in the icon slot when an entry has no picture. Its size is
		 * pozn_text_size in pixels and it is vertically centred.
		 */
		private TextView getNewTextView(Context context, String text) {
			TextView newText = new TextView(context);
			newText.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams) newText.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

			newText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
					.getResources().getDimension(R.dimen.pozn_text_size));
			newText.setTextColor(Color.parseColor("#000000"));
			newText.setText(text);
			return newText;
		}

		/**
		 * Builds a square image, pozn_icon_size pixels on each side, for an entry that carries a
		 * drawable resource id.
		 */
		private ImageView getNewImageView(Context context, int picture) {
			ImageView newImage = new ImageView(context);

			int imgsize = (int) context.getResources().getDimension(
					R.dimen.pozn_icon_size);
			newImage.setLayoutParams(new LinearLayout.LayoutParams(imgsize,
					imgsize));
			((LinearLayout.LayoutParams) newImage.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
			newImage.setImageResource(picture);
			return newImage;
		}

		/**
		 * Reuses or inflates a row, then empties the icon slot so a recycled row does not keep the
		 * previous entry's label or image. A picture of -1 means the oznaceni text becomes the
		 * label; any other value is used as a drawable resource id. In both cases the text gets a
		 * " - " prefix, so text "abc" shows as " - abc".
		 */
		@Override
		public View getView(int position, View convertView,
				final ViewGroup parent) {

			// Take some conversion view, if it is not null

			View row = convertView;

			// We show listview rows
			if (row == null) {
				// We create the view - row
				mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = mInflater.inflate(R.layout.poznamky_rows, parent, false);
			}

			// Get rows - TextView

			TextView mn = (TextView) row
					.findViewById(R.id.poznamkylist_row);
			LinearLayout ll = (LinearLayout) row.findViewById(R.id.poznamkylist_icon);	
			ll.removeAllViews();
			if (myarraylist.get(position).picture == -1) {
				ll.addView(getNewTextView(mContext,myarraylist.get(position).oznaceni));
				mn.setText(" - " + myarraylist.get(position).text);
			} else {
				ll.addView(getNewImageView(mContext,myarraylist.get(position).picture));
				mn.setText(" - " + myarraylist.get(position).text);
			}

			return row;
		}

		/**
		 * Returning false for every position disables all rows, so none can be selected.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	
	}
	
	private  Dialog dialog;
	private WindowManager.LayoutParams lWindowParams;

	/**
	 * Builds the full-screen window parameters from the dialog's current attributes on each call
	 * and applies them after show(). This local copy is used, not the lWindowParams field.
	 */
	public void Show(){
		 WindowManager.LayoutParams lWindowParams;
		 lWindowParams = new WindowManager.LayoutParams();
		 lWindowParams.copyFrom(dialog.getWindow().getAttributes());
		 lWindowParams.width = WindowManager.LayoutParams.FILL_PARENT;
		 lWindowParams.height = WindowManager.LayoutParams.FILL_PARENT;

		dialog.show();
		dialog.getWindow().setAttributes(lWindowParams);
	}
	
	public ListView pListView = null;
	private LayoutInflater mInflater;
	private ArrayList<TListPoznamkyData> myarraylist = null;
	private int selectedId = -1;
	private Context mContext = null;

	/**
	 * Keeps the caller's list by reference and hands that same list to the adapter. The dialog and
	 * action bar are created once per instance.
	 */
	public ListPoznamky(Context context,
			ArrayList<TListPoznamkyData> arraylist) {
		super();
		myarraylist = arraylist;
		mContext = context;
		dialog = new Dialog(context, R.style.Theme_Dialog_Translucent);
		dialog.setContentView(R.layout.poznamky_list);
		actionBarset = (ActionBar) dialog.findViewById(R.id.actionbarpoznamky);
		actionBarset.setHomeAction(new ActionBar.IntentAction(mContext, new ActionBar.ClickAction() {
				@Override
				public void onClick() {
					dialog.dismiss();
				}
			}, R.drawable.ic_back));
		actionBarset.setTitle("Poznámky");
		
		mListView = (ListView) dialog.findViewById(R.id.poznamky_list);
		mListView.setAdapter(new MyCustomAdapterList(context, context
				.getResources().getDisplayMetrics().density,
				R.layout.poznamky_rows, myarraylist));

		mListView.requestFocus();
		
		// Only changes the tapped row's background; no id is stored and no listener is called.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				view.setBackgroundResource(R.drawable.list_element);
			}

		});
		
		// Every event except ACTION_DOWN goes to the list's own onTouchEvent. A down event only
		// sets the list's background and is not passed on. Returning true marks every event as
		// handled.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() != android.view.MotionEvent.ACTION_DOWN)
					view.onTouchEvent(event);
				else
					view.setBackgroundResource(R.drawable.list_element);
				return true;
			}
		});

	}

	
	public com.markupartist.android.widget.ActionBar actionBarset;
	private ListView mListView;
	
}
