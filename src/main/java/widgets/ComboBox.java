/*
 * Keeps the entry list and the index of the selected entry, shows that entry in its own row and
 * opens a dialog listing the entries on tap. The dialog shows filterlist, which is rebuilt from
 * myarraylist whenever the search text changes. A tap in the dialog maps the entry back to its
 * index in myarraylist, selects it and closes the dialog. Every selection goes through select,
 * which updates the row and notifies the listener, so both code-driven and user choices reach it.
 */
package widgets;

import Structures.Utils.SysUtils;
import Structures.Utils.TComboListData;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jrm50.jrm.R;

/**
 * Picker view showing the selected entry's text (and picture). Tapping it opens the list of
 * entries; with search enabled the list has a field that filters the entries by text without
 * regard to case or Czech diacritics.
 */
public class ComboBox extends LinearLayout {

	public interface OnSelectedListener {
		void OnSelected(int id);
	}

	/**
	 * setStringList assigns the caller's list itself, so later changes the caller makes to that
	 * list show up here.
	 */
	private ArrayList<TComboListData> myarraylist = new ArrayList<TComboListData>();
	/**
	 * Holds the same objects as myarraylist, narrowed by the search. The dialog's adapter holds
	 * this exact instance, so it is cleared and refilled in place and never replaced.
	 */
	private ArrayList<TComboListData> filterlist = new ArrayList<TComboListData>();
	/**
	 * Index into myarraylist, or -1 when nothing is selected.
	 */
	private int selected = -1;
	private boolean enableSearch = false;
	private OnSelectedListener listener = null;
	private LayoutInflater mInflater;
	private Context mContext;

	public ComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.addView(mInflater.inflate(R.layout.combobox, this, false));

		LinearLayout ll = (LinearLayout) findViewById(R.id.combobox_layout);
		ll.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same press feedback as in Calendar. Returning false lets the click listener run.
				if (event.getAction() == MotionEvent.ACTION_DOWN) v.setBackgroundResource(R.drawable.combobox_hi);
				else if (event.getAction() != MotionEvent.ACTION_MOVE) v.setBackgroundResource(R.drawable.combobox);
				return false;
			}
		});
		ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Show();
			}
		});
	}

	public void setEnableSearch(boolean enable) {
		enableSearch = enable;
	}

	public void setOnSelectedListener(OnSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the entries (null keeps them) and selects the one at position, which calls the
	 * listener with its id. A position outside the list selects nothing.
	 */
	public void setStringList(ArrayList<TComboListData> list, int position) {
		if (list != null) myarraylist = list;
		select(position);
	}

	public int getSelectedId() {
		// Reports the entry's id, not its position: with ids 10, 20 and 30 and position 1 selected
		// this gives 20.
		return (selected == -1) ? -1 : myarraylist.get(selected).id;
	}

	private void select(int position) {
		// Any position out of range clears the row and leaves the listener uncalled. This covers
		// -1 and every position on an empty list.
		if (position < 0 || position >= myarraylist.size()) {
			selected = -1;
			((TextView) findViewById(R.id.combobox_text)).setText("");
			findViewById(R.id.combobox_picture).setVisibility(View.GONE);
			return;
		}
		selected = position;
		showItem(findViewById(R.id.combobox_layout), myarraylist.get(position));
		// The listener fires on every valid selection, including a repeat of the current one and
		// calls from setStringList.
		if (listener != null) listener.OnSelected(myarraylist.get(position).id);
	}

	private void showItem(View row, TComboListData item) {
		((TextView) row.findViewById(R.id.combobox_text)).setText(item.text);
		ImageView picture = (ImageView) row.findViewById(R.id.combobox_picture);
		// Only positive values count as pictures, so both 0 and the -1 default hide the image.
		if (item.picture > 0) {
			picture.setImageResource(item.picture);
			picture.setVisibility(View.VISIBLE);
		} else picture.setVisibility(View.GONE);
	}

	// entries whose text contains the searched text, both folded to upper case without diacritics
	private void filter(String text) {
		// Each entry's text is folded with the same flags as the search text, so the two are
		// compared like for like.
		String hledany = SysUtils.convertstr(text.toCharArray(), true, true);
		filterlist.clear();
		for (int i = 0; i < myarraylist.size(); i++) {
			if (SysUtils.convertstr(myarraylist.get(i).text.toCharArray(), true, true).contains(hledany))
				filterlist.add(myarraylist.get(i));
		}
	}

	private void Show() {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.combobox_list);

		// Rebuilds filterlist before the adapter is made, so a search from an earlier opening does
		// not carry over.
		filter("");
		final ArrayAdapter<TComboListData> adapter = new ArrayAdapter<TComboListData>(mContext, R.layout.combobox, filterlist) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled. showItem overwrites a reused row's text and picture, and
				// hides a stale picture.
				View row = (convertView != null) ? convertView : mInflater.inflate(R.layout.combobox, parent, false);
				showItem(row, filterlist.get(position));
				return row;
			}
		};
		ListView list = (ListView) dialog.findViewById(R.id.combobox_listview);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// indexOf compares entries by object identity, since TComboListData has no equals
				// of its own. The position in the filtered list therefore maps back to that
				// entry's index in the full list.
				select(myarraylist.indexOf(filterlist.get(position)));
				dialog.dismiss();
			}
		});

		EditText search = (EditText) dialog.findViewById(R.id.combobox_search);
		// With search off the field is hidden but still wired, so the list stays unfiltered.
		search.setVisibility(enableSearch ? View.VISIBLE : View.GONE);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit refilters in place and tells the adapter that its backing list
				// changed.
				filter(s.toString());
				adapter.notifyDataSetChanged();
			}
		});

		dialog.show();
	}
}
