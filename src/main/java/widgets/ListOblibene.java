/*
 * Shows the given TListOblibeneData rows in a full-screen translucent dialog with an action bar,
 * and reports the id of a tapped row to an OnSelectedListener. The constructor builds the dialog,
 * the list and every handler, and Show() then displays it and applies the full-screen window
 * parameters. Deleting one row removes its entry from the shared DataOblibene store and rebuilds
 * the rows from that store, keeping only entries that match the current DataLocation and
 * connection type. It then saves the store through TLoadData and rebinds the list. The caller's
 * list, the adapter's list and the item click handler all hold the same ArrayList object, so
 * rebuilding it in place keeps all three in step.
 */
package widgets;

import Structures.Data.TDataBridge;
import Structures.Data.TLoadData;
import Structures.Data.TSharedData;
import Structures.Utils.TListOblibeneData;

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

public class ListOblibene {
	/**
	 * Binds each TListOblibeneData to an inflated oblibene_rows view, showing its text and wiring
	 * that row's delete button.
	 */
	public class MyCustomAdapterList extends ArrayAdapter<TListOblibeneData> {
		/**
		 * The constructor replaces this with the list passed in, so the adapter edits the dialog's
		 * own list rather than a private copy.
		 */
		private ArrayList<TListOblibeneData> myarraylist = new ArrayList<TListOblibeneData>();
		private float scale;

		public MyCustomAdapterList(Context context, float scale,
				int textViewResourceId, ArrayList<TListOblibeneData> values) {
			super(context, textViewResourceId, values);
			this.myarraylist = values;
			this.scale = scale;
		}

		private TextView getNewTextView(Context context, String text) {
			TextView newText = new TextView(context);
			newText.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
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
		 * Reuses convertView when the ListView supplies one and inflates oblibene_rows otherwise.
		 * The icon container is emptied on every bind because a recycled row may still hold views
		 * from another position. Text is set only for rows whose picture is -1.
		 */
		@Override
		public View getView(final int internal_pos, View convertView,
				final ViewGroup parent) {

			// Take some conversion view, if it is not null

			View row = convertView;

			// We show listview rows
			if (row == null) {
				// We create the view - row
				mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = mInflater.inflate(R.layout.oblibene_rows, parent, false);
			}

			// Get rows - TextView

			TextView mn = (TextView) row
					.findViewById(R.id.oblibenelist_row);
			LinearLayout ll = (LinearLayout) row.findViewById(R.id.oblibenelist_icon);	
			ll.removeAllViews();
			if (myarraylist.get(internal_pos).picture == -1) {
				mn.setText(myarraylist.get(internal_pos).text);
			}
			ImageView buttonDelete = (ImageView) row.findViewById(R.id.oblibenelist_delete);
			// The listener captures internal_pos, so it is set again on every bind; a recycled row
			// keeping its old listener would act on the position it showed before.
			buttonDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// id holds the index into DataOblibene, the row position only indexes the filtered list
					SharedData.DataOblibene.removeOblibeneItem(myarraylist.get(internal_pos).id);
					
					// The list is cleared and refilled in place rather than replaced, so the outer
					// click handler, which reads the same object, sees the new rows. Each id is
					// recomputed from the entry's current index i. Example: if store entries 1 and
					// 3 match the location and connection type, the rows get ids 1 and 3.
					myarraylist.clear();
					for (int i=0;i<SharedData.DataOblibene.size();i++){
						if (SharedData.DataOblibene.getOblibeneItemByIndex(i).location == SharedData.DataLocation && SharedData.DataOblibene.getOblibeneItemByIndex(i).type_connection == SharedData.Settings.connection_type){
							TListOblibeneData tmp = new TListOblibeneData();
							tmp.id = i;
							tmp.text =  SharedData.DataOblibene.getOblibeneItemByIndex(i).text;
							tmp.picture = -1;
							myarraylist.add(tmp);
						}
					}
					
					// Saves the store after the change, then gives the ListView a fresh adapter so
					// it redraws with the rebuilt rows. When no matching row is left the dialog
					// closes.
					TLoadData.SaveOblibene(apkname, SharedData.DataLocation, SharedData);
					mListView.setAdapter(new MyCustomAdapterList(mContext,mContext.getResources().getDisplayMetrics().density, R.layout.oblibene_rows, myarraylist));

						if (myarraylist.isEmpty())
							dialog.dismiss();
				}
			});
			return row;
		}
	}
	
	/**
	 * Receives the id of a tapped row. The item click handler calls it directly, so it must be set
	 * before a row can be tapped.
	 */
	private OnSelectedListener listener;
	
	public interface OnSelectedListener {
	    public void OnSelected(int id);
	}
	public void setOnSelectedListener( OnSelectedListener l ) {
		listener = l;
	}

	/**
	 * The window attributes are applied after show(), so the dialog fills the screen with the
	 * width and height prepared in the constructor.
	 */
	public void Show(){
		dialog.show();
		dialog.getWindow().setAttributes(lWindowParams);
	}
	
	public ListView pListView = null;
	private LayoutInflater mInflater;
	private ArrayList<TListOblibeneData> myarraylist = null;
	/**
	 * -1 until a row is tapped, then the id of that row.
	 */
	private int selectedId = -1;
	private Context mContext = null;
	/**
	 * Passed to TLoadData.SaveOblibene together with the current location each time the store is
	 * written.
	 */
	private String apkname = null;
	public TSharedData SharedData;
	private  Dialog dialog;
	WindowManager.LayoutParams lWindowParams;
	private ListView mListView;
	public com.markupartist.android.widget.ActionBar actionBar;
	
	public int getSelectedId(){
		return selectedId;
	}

	/**
	 * Casts TDataBridge.object to TSharedData, so the bridge must already hold one. Width and
	 * height are set on a copy of the dialog's window attributes, and Show() applies that copy.
	 */
	public ListOblibene(Context context,
			ArrayList<TListOblibeneData> arraylist, String apkLocation) {
		super();
		myarraylist = arraylist;
		mContext = context;
		apkname = apkLocation;
		SharedData = (TSharedData) TDataBridge.object;
		dialog = new Dialog(context, R.style.Theme_Dialog_Translucent);

		lWindowParams = new WindowManager.LayoutParams();
		lWindowParams.copyFrom(dialog.getWindow().getAttributes());
		lWindowParams.width = WindowManager.LayoutParams.FILL_PARENT;
		lWindowParams.height = WindowManager.LayoutParams.FILL_PARENT;

		dialog.setContentView(R.layout.oblibene_list);
		
		actionBar = (com.markupartist.android.widget.ActionBar) dialog.findViewById(R.id.actionbaroblibene);
		
		// Clears every stored entry, not only the rows shown for the current location, then saves
		// the store and closes the dialog.
		ActionBar.IntentAction action = new ActionBar.IntentAction(context, new ActionBar.ClickAction() {
				
				@Override
				public void onClick() {
					SharedData.DataOblibene.clear();
					TLoadData.SaveOblibene(apkname, SharedData.DataLocation, SharedData);
					dialog.dismiss();
				}
			}, R.drawable.delete);
        
        actionBar.addAction(action);
        
        // The back action only closes the dialog, so selectedId and the store are left unchanged.
        actionBar.setHomeAction(new ActionBar.IntentAction(context, new ActionBar.ClickAction() {
			
			@Override
			public void onClick() {
				dialog.dismiss();
			}
		}, R.drawable.ic_back));
		
        actionBar.setTitle("Oblíbené");	
		
		mListView = (ListView) dialog.findViewById(R.id.oblibene_list);
		mListView.setAdapter(new MyCustomAdapterList(context, context
				.getResources().getDisplayMetrics().density,
				R.layout.oblibene_rows, myarraylist));

		mListView.requestFocus();
		
		// Stores the row's id, closes the dialog and then notifies the listener, which can
		// therefore also read the id through getSelectedId().
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					selectedId = myarraylist.get(position).id;
					dialog.dismiss();
					listener.OnSelected(selectedId);
			}

		});

	}

	public void delete_oblibene(View view){
	}
}
