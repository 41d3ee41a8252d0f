/*
 * Shows TListTrasaData rows, each with a time, a stop name and an optional line section, in a
 * full-screen translucent dialog, and reports the id of a tapped row to an OnSelectedListener. The
 * constructor takes the rows, a c_tarif value to highlight and a flag that decides whether rows
 * can be picked. Show() displays the dialog, and SetTitle() sets the action bar title afterwards.
 * Rows whose cas is the placeholder "-- : --" are drawn grey and can never be chosen. Rows whose
 * c_tarif matches the given value are drawn in red on a highlighted background.
 */
package widgets;

import Structures.Utils.TListTrasaData;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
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

public class ListTrasa {
	/**
	 * Styles each trasa_rows view according to the row's time placeholder, tariff match and line
	 * data.
	 */
	public class MyCustomAdapterList extends ArrayAdapter<TListTrasaData> {
		private ArrayList<TListTrasaData> myarraylist = new ArrayList<TListTrasaData>();
		
		private float scale;

		public MyCustomAdapterList(Context context, float scale,
				int textViewResourceId, ArrayList<TListTrasaData> values) {
			super(context, textViewResourceId, values);
			this.myarraylist = values;
			this.scale = scale;
		}

		/**
		 * Builds a full-width, vertically centred label, sized by list_text_size in pixels.
		 */
		private TextView getNewTextView(Context context, String text) {
			TextView newText = new TextView(context);
			newText.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams) newText.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

			newText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
					.getResources().getDimension(R.dimen.list_text_size));
			newText.setTextColor(Color.parseColor("#000000"));
			newText.setText(text);
			return newText;
		}

		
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
		 * Disabled rows take no clicks. With clicks turned off every row is disabled; otherwise
		 * only placeholder rows are. Example: with clicable true, cas "-- : --" gives false and
		 * any other cas gives true.
		 */
		@Override
		public boolean isEnabled(int position) {
			if (!isClicable)
				return false;
			 return myarraylist.get(position).cas.compareTo("-- : --") != 0;
			
		}
		
		/**
		 * Text colour and background are set in each of the three branches, because a recycled row
		 * keeps whatever the previous position set. The placeholder check comes first, so a
		 * placeholder row whose c_tarif matches is still drawn grey.
		 */
		@Override
		public View getView(int position, View convertView,
				final ViewGroup parent) {

			View row = convertView;

			// We show listview rows
			if (row == null) {
				// We create the view - row
				mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = mInflater.inflate(R.layout.trasa_rows, parent, false);
				
			}
			// Get rows - TextView
			TextView mn_cas = (TextView) row.findViewById(R.id.trasalist_cas);
			TextView mn_zastavka = (TextView) row.findViewById(R.id.trasalist_zastavka);
			
			if (myarraylist.get(position).cas.compareTo("-- : --") == 0){
				mn_cas.setTextColor(Color.parseColor("#7A7A7A"));
				mn_zastavka.setTextColor(Color.parseColor("#7A7A7A"));	
				row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_selector));
			} else if (myarraylist.get(position).c_tarif == mc_tarif) {
				mn_cas.setTextColor(Color.parseColor("#FF0000"));
				mn_zastavka.setTextColor(Color.parseColor("#FF0000"));	
				row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_element_hi));

			} else {
				mn_cas.setTextColor(Color.parseColor("#000000"));
				mn_zastavka.setTextColor(Color.parseColor("#000000"));	
				row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_selector));
			}
			
			LinearLayout ll_s_linka = (LinearLayout) row.findViewById(R.id.Layout_linka_trasa);
			// The line section is hidden when spoj_linka is null. Otherwise it shows the transport
			// icon, the trimmed line name and the trimmed info. Non-empty info adds 10 px of top
			// padding and shows the delay icon. The else branch resets both, so a recycled row
			// does not keep them.
			if (myarraylist.get(position).spoj_linka != null){
				ll_s_linka.setVisibility(View.VISIBLE);
				((ImageView)row.findViewById(R.id.doprava_trasa)).setImageResource(myarraylist.get(position).spoj_linka.typ_dopravy);
				((TextView)row.findViewById(R.id.linka_trasa)).setText(myarraylist.get(position).spoj_linka.nazev_linky.trim());
				((TextView)row.findViewById(R.id.info_trasa)).setText(myarraylist.get(position).spoj_linka.info.trim());
				ImageView imageDelay = ((ImageView)row.findViewById(R.id.imageDelay));
				
				if (!myarraylist.get(position).spoj_linka.info.trim().isEmpty()){
					ll_s_linka.setPadding(0, 10, 0, 0);
					imageDelay.setVisibility(View.VISIBLE);
				} else {
					ll_s_linka.setPadding(0, 0, 0, 0);
					imageDelay.setVisibility(View.GONE);
				}
			} else {
				ll_s_linka.setVisibility(View.GONE);
			}
			

			mn_cas.setText(myarraylist.get(position).cas);
			mn_zastavka.setText(myarraylist.get(position).zastavka);
		    return row;
		}
	}

	private OnSelectedListener listener;

	public interface OnSelectedListener {
		public void OnSelected(int id);
	}

	/**
	 * Relies on the constructor having found the action bar. The constructor sets an empty title,
	 * so callers set the real one here.
	 */
	public void SetTitle(String text){
		title = text;
		actionBarset.setTitle(title);
	}
	
	public void setOnSelectedListener(OnSelectedListener l) {
		listener = l;
	}

	/**
	 * Applies the full-screen parameters prepared in the constructor, after show().
	 */
	public void Show() {
		dialog.show();
		dialog.getWindow().setAttributes(lWindowParams);
	}

	public ListView pListView = null;
	private LayoutInflater mInflater;
	private ArrayList<TListTrasaData> myarraylist = null;
	private int selectedId = -1;
	private Context mContext = null;
	/**
	 * Read by both isEnabled and the click handler, so the two stay consistent about whether rows
	 * can be picked.
	 */
	private boolean isClicable = true;
	private String title = "";
	/**
	 * Compared with each row's c_tarif in getView to pick the highlighted rows. It is 0 until the
	 * constructor sets it.
	 */
	private int mc_tarif = 0;
	
	com.markupartist.android.widget.ActionBar actionBarset;
	private ListView mListView;
	
	private  Dialog dialog;
	private WindowManager.LayoutParams lWindowParams;

	public int getSelectedId() {
		return selectedId;
	}

	/**
	 * Width and height are set on a copy of the dialog's window attributes, which Show() applies
	 * later. The list is bound by reference.
	 */
	public ListTrasa(Context context,
			ArrayList<TListTrasaData> arraylist, int c_tarif, boolean clicable) {
		super();
		myarraylist = arraylist;
		mContext = context;
		mc_tarif = c_tarif;
		isClicable = clicable;
		dialog = new Dialog(context, R.style.Theme_Dialog_Translucent);
		dialog.setContentView(R.layout.trasa_list);
		
		lWindowParams = new WindowManager.LayoutParams();
		lWindowParams.copyFrom(dialog.getWindow().getAttributes());
		lWindowParams.width = WindowManager.LayoutParams.FILL_PARENT;
		lWindowParams.height = WindowManager.LayoutParams.FILL_PARENT;
		
		mListView = (ListView) dialog.findViewById(R.id.trasa_list);
		actionBarset = (ActionBar) dialog.findViewById(R.id.actionbardialog);
		
		actionBarset.setHomeAction(new ActionBar.IntentAction(mContext, new ActionBar.ClickAction() {
				@Override
				public void onClick() {
					dialog.dismiss();
				}
			}, R.drawable.ic_back));
		actionBarset.setTitle(title);

		mListView.setAdapter(new MyCustomAdapterList(context, context
				.getResources().getDisplayMetrics().density,
				R.layout.trasa_rows, myarraylist));

		mListView.requestFocus();
		
		mListView.setCacheColorHint(Color.WHITE);
		// Repeats the clickable and placeholder checks from isEnabled before a row is picked. The
		// handler then stores the row's id, closes the dialog and calls the listener, which must
		// already be set. When clicks are off only the row background changes.
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							final View view, int position, long id) {
						view.setBackgroundResource(R.drawable.list_element);
						if (isClicable){
							if (myarraylist.get(position).cas.compareTo("-- : --") != 0){
							
								selectedId = myarraylist.get(position).id;
								dialog.dismiss();
								listener.OnSelected(selectedId);
							}
						} else
							view.setBackgroundResource(R.drawable.list_element);
					}

				});
	}

}
