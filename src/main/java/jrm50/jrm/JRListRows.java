/*
 * Shows the departure times of one line, direction and stop for a date, with the line, stop,
 * direction and date read from the launching intent and the timetable taken from a shared data
 * object. onCreate fills the header and registers three action-bar actions (save as favourite,
 * show notes, back), then calls loadData. loadData asks the shared data for the departures,
 * gathers the distinct notes of those trips into a notes dialog, and binds the departures to the
 * list through the inner adapter. Each row shows its time, note markers in brackets and its end
 * stop. Tapping a row's route icon builds that trip's stop list, either computed locally or
 * fetched online depending on the connection setting; picking a stop there reloads the screen for
 * that stop through loadData.
 */
package jrm50.jrm;

import Structures.Data.TDataBridge;
import Structures.Data.TLinka;
import Structures.Data.TLoadData;
import Structures.Data.TOblibene;
import Structures.Data.TOblibeneItem;
import Structures.Data.TPoznamky;
import Structures.Data.TSharedData;
import Structures.Data.TSmer;
import Structures.Data.TSpoj;
import Structures.Data.TTrasa;
import Structures.Utils.SysUtils;
import Structures.Utils.TListOdjezdy;
import Structures.Utils.TListPoznamkyData;
import Structures.Utils.TListTrasaData;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;

import widgets.ListPoznamky;
import widgets.ListTrasa;
import widgets.Wait;

public class JRListRows extends Activity {
	/**
	 * location and packet are passed on when favourites are saved and when online requests are
	 * made.
	 */
	public int location;
	public int packet;
	/**
	 * datum is shown in the header and parsed to a date for lookups; _datum is only sent in the
	 * online departures request.
	 */
	public String datum;
	public String _datum;
	private ListView listview;
	public  String id_linky;
	public int id_smeru;
	public  int id_tarif;
	/**
	 * Index of the last departure flagged HI, used to scroll the list to it.
	 */
	private int hi_position=0;
	private ArrayList<TListOdjezdy> myarraylist = null;
	private ArrayList<TListPoznamkyData> myarraylistpoznamky = null;
	private ListPoznamky listpoznamky = null;
	public  TSharedData SharedData =null;
	private float scale;
	/**
	 * The activity itself, kept so the anonymous listeners and Wait actions can open dialogs on
	 * it.
	 */
	private Context thisContext=null;

	public ActionBar actionBarset;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 thisContext=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jr_rows);
		this.scale = this.getResources().getDisplayMetrics().density;
	
		// The launching intent must carry these extras; getInt yields 0 for a key that is absent.
		Bundle extras = getIntent().getExtras();
		location = extras.getInt("location");
		packet = extras.getInt("packet");
		datum = extras.getString("datum");
		_datum= extras.getString("_datum");
		id_linky = extras.getString("idLinky");
		id_smeru = extras.getInt("idSmeru");
		id_tarif = extras.getInt("idTarif");
		// The timetable data comes from a static bridge object, which must already hold a
		// TSharedData before this screen starts.
		SharedData = (TSharedData)TDataBridge.object;
		listview = (ListView) findViewById(R.id.listJR);
		((TextView)findViewById(R.id.header_linka)).setText(SharedData.DataLinky.getLinkaById(id_linky).nazev_linky.trim()+" - ( "+datum+" ) ");
		((ImageView)findViewById(R.id.header_linka_icon_doprava)).setImageResource(SharedData.DataLinky.getLinkaById(id_linky).typ_dopravy);	
		 
		actionBarset = (ActionBar) findViewById(R.id.actionbarrowjr);
		// Favourite action: builds an item from the current line, stop and direction, appends it
		// to the shared favourites, persists them and shows a confirmation.
		ActionBar.IntentAction action =new ActionBar.IntentAction(this,new ActionBar.ClickAction() {
		    @Override
		    public void onClick() {
			TOblibeneItem oblibene = new TOblibeneItem();
            oblibene.datum = SysUtils.StringDate2DateTime(datum);
			oblibene.linka=id_linky;
			oblibene.trasa=id_tarif;
			oblibene.smer=id_smeru;
			oblibene.location=location;
			oblibene.packet=packet;
			oblibene.type_connection=SharedData.Settings.connection_type;
			// Label combines the line name, the name of the stop for the current id_tarif and the
			// direction description; because loadData updates id_tarif, the label follows the stop
			// the user last picked.
			oblibene.text=SharedData.DataLinky.getLinkaById(id_linky).nazev_linky.trim()+" - "+SharedData.DataLinky.getLinkaById(id_linky).Trasy.getTrasaById(String.valueOf(id_tarif)).nazev_zastavky+" ( "+SharedData.DataLinky.getLinkaById(id_linky).Smery.getSmerById(String.valueOf(id_smeru)).popis_smeru+" ) ";
			// Favourites container is created on first use so addOblibeneItem has a target.
			if(SharedData.DataOblibene==null){SharedData.DataOblibene=new TOblibene();}
			SharedData.DataOblibene.addOblibeneItem(oblibene);
			
			// Saved right after adding, so the stored favourites match the in-memory list.
			TLoadData.SaveOblibene(getPackageName(),location,SharedData);
			
			String message = "";
            // Only language 0 and 1 pick a message; any other value shows a toast with an empty
            // string.
            if (SharedData.Settings.language==0) {message = getApplicationContext().getResources().getString(R.string.message31_CZ);}
            if (SharedData.Settings.language==1) {message = getApplicationContext().getResources().getString(R.string.message31_SK);}
			Toast toast = Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG);
			toast.show();
		    }
	    },R.drawable.oblibene);
	    actionBarset.addAction(action);
	    
        // Notes action: listpoznamky is built by loadData, which onCreate runs before the user can
        // tap this.
        action =new ActionBar.IntentAction(this,new ActionBar.ClickAction() {
		    @Override
		    public void onClick() {
			PoznamkyShow();
		    }
	    },R.drawable.book);      
        actionBarset.addAction(action);
        actionBarset.setHomeAction(new ActionBar.IntentAction(this,new ActionBar.ClickAction() {
			@Override
		    public void onClick() {finish();}
		},R.drawable.ic_back));
       
		loadData(id_tarif);
	}
	/**
	 * Rebuilds the departures, notes and list for one stop; called from onCreate and again after a
	 * stop is chosen in a route dialog.
	 */
	private void loadData(int id_tarif) {
		// Stored in the field so the favourite, the titles and later dialogs use the newly chosen
		// stop.
		this.id_tarif=id_tarif;
		
		myarraylist =SharedData.getOdjezdy(datum,SysUtils.StringDate2DateTime(datum),id_linky,id_smeru,this.id_tarif);
		hi_position=0;
		// If several departures are flagged HI the last one wins, e.g. flags at indexes 3 and 7
		// give 7; with none flagged the index stays 0.
		for (int i = 0; i < myarraylist.size(); i++) {
			if (myarraylist.get(i).HI==true) {hi_position=i;}
		}
		
		// An empty result hides the list and shows the label instead, and the reverse otherwise.
		if(myarraylist.isEmpty()) {((TextView) findViewById(R.id.label_nejede)).setVisibility(View.VISIBLE);((ListView) findViewById(R.id.listJR)).setVisibility(View.GONE);} else {((TextView) findViewById(R.id.label_nejede)).setVisibility(View.GONE);((ListView) findViewById(R.id.listJR)).setVisibility(View.VISIBLE);}
		myarraylistpoznamky = new ArrayList<TListPoznamkyData>();
		// Used as a set keyed by note id, so each note appears once in the notes dialog.
		TPoznamky poznamky = new TPoznamky();
		
		if (!myarraylist.isEmpty()) {
			
		// Each departure's trip notes are added first, then its stop notes; only the first note
		// with a given id is kept, e.g. trips with notes {2,5} and {5,9} give 2, 5, 9 in that
		// order.
		for (int i = 0; i < myarraylist.size(); i++) {	
			TSpoj spoj = myarraylist.get(i).spoj;
            if(spoj.spoj_poznamky!=null){
    		for (int j = 0; j < spoj.spoj_poznamky.size(); j++) {
    			if(poznamky.getPoznamkaById(String.valueOf(spoj.spoj_poznamky.getPoznamkaByIndex(j).id_poznamky))==null)
    			poznamky.addPoznamka(spoj.spoj_poznamky.getPoznamkaByIndex(j),String.valueOf(spoj.spoj_poznamky.getPoznamkaByIndex(j).id_poznamky)); 
    		}
            }
    		// Stop notes are looked up by the departure's tarifni_cislo, so only notes tied to
    		// this stop on the trip are collected.
    		if (spoj.chrono_poznamky!=null&&spoj.chrono_poznamky.size()>0&&spoj.chrono_poznamky.getChronoPoznamkyById(String.valueOf(myarraylist.get(i).tarifni_cislo))!=null) {
                for (int j = 0; j < spoj.chrono_poznamky.getChronoPoznamkyById(String.valueOf(myarraylist.get(i).tarifni_cislo)).size(); j++) {
    			  if(poznamky.getPoznamkaById(String.valueOf(spoj.chrono_poznamky.getChronoPoznamkyById(String.valueOf(myarraylist.get(i).tarifni_cislo)).getPoznamkaByIndex(j).id_poznamky))==null) 	  
    			poznamky.addPoznamka(spoj.chrono_poznamky.getChronoPoznamkyById(String.valueOf(myarraylist.get(i).tarifni_cislo)).getPoznamkaByIndex(j),String.valueOf(spoj.chrono_poznamky.getChronoPoznamkyById(String.valueOf(myarraylist.get(i).tarifni_cislo)).getPoznamkaByIndex(j).id_poznamky));	  
    		    }
    		}
     	}
		}
		// Copies the collected notes into the plain records the notes dialog displays.
		for (int i = 0; i < poznamky.size(); i++) {
			TListPoznamkyData obj = new TListPoznamkyData();
			obj.id = poznamky.getPoznamkaByIndex(i).id_poznamky;
			obj.text = poznamky.getPoznamkaByIndex(i).popis_poznamky;
			obj.oznaceni = poznamky.getPoznamkaByIndex(i).oznaceni_poznamky;
			obj.picture = poznamky.getPoznamkaByIndex(i).pictogram;
			myarraylistpoznamky.add(obj);
		}
	

		// Dialog is recreated on each load so it reflects the current stop's notes.
		listpoznamky = new ListPoznamky(this,myarraylistpoznamky);
		
		
		// Rows are inflated from row_odjezd inside getCustomView, not from the resource given
		// here.
		StableArrayAdapter adapter = new StableArrayAdapter(this,R.layout.jr_rows, myarraylist);
		listview.setAdapter(adapter);
		// Scrolls one row before the highlighted departure, e.g. hi_position 7 selects position 6.
		listview.setSelection(hi_position-1);
		listview.setCacheColorHint(Color.WHITE);
		
	
		// Title is the stop name; any exception while resolving the route yields an empty title.
		try {actionBarset.setTitle(SharedData.DataLinky.getLinkaById(id_linky).Trasy.getTrasaById(String.valueOf(id_tarif)).nazev_zastavky);} catch (Exception c){actionBarset.setTitle("");}
		}
	private void PoznamkyShow() {listpoznamky.Show();
	}
	
	
	
	/**
	 * Draws each departure row; rows are disabled through isEnabled, so interaction happens only
	 * through the route icon in each row.
	 */
	private class StableArrayAdapter extends ArrayAdapter<TListOdjezdy> {
		Context mContext;
		/**
		 * Same list instance that was handed to the ArrayAdapter superclass.
		 */
		ArrayList<TListOdjezdy> myarraylist;
	 	public StableArrayAdapter(Context context, int resource,ArrayList<TListOdjezdy> myarraylist) {
			super(context, resource, myarraylist);
			this.myarraylist = myarraylist;
			this.mContext = context;
			}
	 	
	 	
	/**
	 * Text marker for a row: wrap-content, vertically centred, black, with its size taken in
	 * pixels from a dimension resource.
	 */
	private TextView getNewTextView(Context context,String text) {
		 	TextView view = new TextView(context);
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutparams.gravity=Gravity.CENTER_VERTICAL;
			view.setLayoutParams(layoutparams);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.pozn_text_size));
			view.setTextColor(Color.parseColor("#000000"));
			view.setText(text);
			return view;
	    }
			
		/**
		 * Square icon marker whose side comes from a dimension resource.
		 */
		private ImageView getNewImageView(Context context,int picture) {
     		ImageView view = new ImageView(context);
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.pozn_icon_size), (int)getResources().getDimension(R.dimen.pozn_icon_size));
 			layoutparams.gravity=Gravity.CENTER_VERTICAL;
			view.setLayoutParams(layoutparams);
 			view.setImageResource(picture);
			return view;
	    }	
		
		/**
		 * Drop-down and normal views share one builder.
		 */
		public View getDropDownView(int position, View convertView,ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}
		
		
		
		/**
		 * Direction and line id are copied into finals so the click and Wait callbacks can use
		 * them; they hold the values current when the row was bound.
		 */
		public    View getCustomView(final int internal_position, View convertView, ViewGroup parent) {
		 	final int smer=id_smeru;
		 	final String idLinky= id_linky;

	     
			View row;
			// A recycled row is reused; a new one is inflated only when none is offered.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.row_odjezd, parent, false);

			}
			else {
				row = convertView;
			
			}	
			
			// Background marks the HI departure; it is set on every bind because recycled rows
			// keep the old background.
			if(myarraylist.get(internal_position).HI==true) {row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_element_hi));} else {row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_selector));} 
			((TextView) row.findViewById(R.id.odjezd)).setText(myarraylist.get(internal_position).textHHMM);
			// Brackets are drawn only when the trip has trip notes or notes for this stop.
			boolean zavorka=false;
            ((LinearLayout) row.findViewById(R.id.l_odjezd)).removeAllViews();
			
           
            if (myarraylist.get(internal_position).spoj.spoj_poznamky!=null&&myarraylist.get(internal_position).spoj.spoj_poznamky.size()>0){zavorka=true;}
     	    if (myarraylist.get(internal_position).spoj.chrono_poznamky!=null&&myarraylist.get(internal_position).spoj.chrono_poznamky.getChronoPoznamkyById(String.valueOf(myarraylist.get(internal_position).tarifni_cislo))!=null&&myarraylist.get(internal_position).spoj.chrono_poznamky.getChronoPoznamkyById(String.valueOf(myarraylist.get(internal_position).tarifni_cislo)).size()>0){zavorka=true;}
            
            // nextText puts ", " before every marker except the first, across both note lists,
            // e.g. two trip notes and one stop note give "( A, B, C )".
            boolean nextText=false;
            if(zavorka==true) {((LinearLayout) row.findViewById(R.id.l_odjezd)).addView(getNewTextView(mContext, "( "));} 
       	    if(myarraylist.get(internal_position).spoj.spoj_poznamky!=null)	 {
 	         for (int x = 0; x < myarraylist.get(internal_position).spoj.spoj_poznamky.size(); x++) {
 	          if(nextText==true) {((LinearLayout) row.findViewById(R.id.l_odjezd)).addView(getNewTextView(mContext,", "));}
 	          // A pictogram above -1 is used as an image resource; otherwise the note's text label
 	          // is shown.
 	          if(myarraylist.get(internal_position).spoj.spoj_poznamky.getPoznamkaByIndex(x).pictogram>-1) {((LinearLayout) row.findViewById(R.id.l_odjezd)).addView(getNewImageView(mContext,myarraylist.get(internal_position).spoj.spoj_poznamky.getPoznamkaByIndex(x).pictogram));} else {((LinearLayout) row.findViewById(R.id.l_odjezd)).addView(getNewTextView(mContext,myarraylist.get(internal_position).spoj.spoj_poznamky.getPoznamkaByIndex(x).oznaceni_poznamky));}
 	          nextText=true;
 	         }
 	         }
 	         
 	          // Stop notes for this departure's tarifni_cislo follow the trip notes in the same
 	          // bracket.
 	          if (myarraylist.get(internal_position).spoj.chrono_poznamky!=null&& myarraylist.get(internal_position).spoj.chrono_poznamky.getChronoPoznamkyById(String.valueOf(myarraylist.get(internal_position).tarifni_cislo))!=null)    {
 	         for (int x = 0; x < myarraylist.get(internal_position).spoj.chrono_poznamky.getChronoPoznamkyById(String.valueOf(myarraylist.get(internal_position).tarifni_cislo)).size(); x++) {
 	          if(nextText==true) {((LinearLayout) row.findViewById(R.id.l_odjezd)).addView(getNewTextView(mContext,", "));}
 	          if(myarraylist.get(internal_position).spoj.chrono_poznamky.getChronoPoznamkyById(String.valueOf(myarraylist.get(internal_position).tarifni_cislo)).getPoznamkaByIndex(x).pictogram>-1) {((LinearLayout) row.findViewById(R.id.l_odjezd)).addView(getNewImageView(mContext,myarraylist.get(internal_position).spoj.chrono_poznamky.getChronoPoznamkyById(String.valueOf(myarraylist.get(internal_position).tarifni_cislo)).getPoznamkaByIndex(x).pictogram));} else {((LinearLayout) row.findViewById(R.id.l_odjezd)).addView(getNewTextView(mContext,myarraylist.get(internal_position).spoj.chrono_poznamky.getChronoPoznamkyById(String.valueOf(myarraylist.get(internal_position).tarifni_cislo)).getPoznamkaByIndex(x).oznaceni_poznamky));}
 	          nextText=true;
 	         }
 	         }
 	        if(zavorka==true) {
 	        	((LinearLayout) row.findViewById(R.id.l_odjezd)).addView(getNewTextView(mContext," )"));

 	        } 
            
			// Label text depends on the language; with no end stop only the label and colon are
			// shown.
			String r="";
            if (SharedData.Settings.language==0) {r = getApplicationContext().getResources().getString(R.string.message32_CZ);}
            if (SharedData.Settings.language==1) {r = getApplicationContext().getResources().getString(R.string.message32_SK);}
			if(myarraylist.get(internal_position).konecna!=null)	{((TextView) row.findViewById(R.id.konecna)).setText(r + " : "+myarraylist.get(internal_position).konecna.nazev_zastavky);} else {((TextView) row.findViewById(R.id.konecna)).setText(r + " : ");}
			((ImageView) row.findViewById(R.id.detail_trasa)).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {			
					// Filled in OnDo and read in OnFinish to open the route dialog.
					final ArrayList<TListTrasaData>myarraylisttrasa_inner  = new ArrayList<TListTrasaData>();
					
					Wait wait = new Wait(thisContext, "");
					wait.AddAction(new Wait.Action() {
					@Override
					public void OnDo() {
					 // Connection type 0 builds the stop list from local data; any other value
					 // fetches it from the online service.
					 if (SharedData.Settings.connection_type == 0) {
						  
					 // Direction 0 walks the route from first to last stop using the line's
					 // chronometer table for that direction; other directions walk it backwards
					 // using the trip's own chronometer.
					 if (smer==0) {	for (int i = 0; i < myarraylist.get(internal_position).linka.Trasy.size(); i++){

							 TSpoj spoj = myarraylist.get(internal_position).spoj;
						     String prijezd="-- : --";
						     // Minutes from the trip's start to this stop; -1 keeps the
						     // placeholder time.
						     int doba = SharedData.DataLinky.getLinkaById(idLinky).Chrono[smer].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getChronometrItemById(String.valueOf(myarraylist.get(internal_position).linka.Trasy.getTrasaByIndex(i).tarifni_cislo)).doba_jizdy_pocatek;
						     if(doba!=(-1)){
						     // Arrival in minutes past midnight, e.g. start 7:50 plus 25 gives
						     // 495, so HW 8 and MW 15, shown as "08 : 15"; past midnight HW passes
						     // 23, e.g. 23:50 plus 20 gives 24 : 10.
						     int c = (spoj.HH*60+spoj.MM+doba);	 
						     int HW=c/60;
						     int MW =(c-(HW*60));
						    
							 prijezd=(HW<10 ? "0"+HW  : HW)+" : "+(MW<10 ? "0"+MW  : MW);}					
							 TListTrasaData obj = new TListTrasaData();
					          // Position in the displayed list.
					          obj.id = i;
					          obj.cas = prijezd;
					          obj.zastavka = myarraylist.get(internal_position).linka.Trasy.getTrasaByIndex(i).nazev_zastavky;
					          obj.c_tarif =  myarraylist.get(internal_position).linka.Trasy.getTrasaByIndex(i).tarifni_cislo;
					          // Writes each stop's tarif number and name to standard output.
					          System.out.println(obj.c_tarif+" | "+obj.zastavka);
					          myarraylisttrasa_inner.add(obj);
					 }
					 
					 } else {	// opposite direction: walk the route from its last stop
						 // Reversed walk for the opposite direction.
						 for (int i = myarraylist.get(internal_position).linka.Trasy.size()-1; i >=0; i--){
						 
						    int doba =myarraylist.get(internal_position).spoj.Chronometr.getChronometrItemById(String.valueOf(myarraylist.get(internal_position).linka.Trasy.getTrasaByIndex(i).tarifni_cislo)).doba_jizdy_pocatek;
							 TSpoj spoj = myarraylist.get(internal_position).spoj;
							 String prijezd="-- : --";
						     if(doba!=(-1)){
						     int c = (spoj.HH*60+spoj.MM+doba);	 
						     int HW=c/60;
						     int MW =(c-(HW*60));
						    
							 prijezd=(HW<10 ? "0"+HW  : HW)+" : "+(MW<10 ? "0"+MW  : MW);}
						     
							 TListTrasaData obj = new TListTrasaData();
					          // Numbering still starts at 0 for the first stop shown, e.g. with 5
					          // stops index 4 gets id 0.
					          obj.id = myarraylist.get(internal_position).linka.Trasy.size()-1-i;
					          obj.cas = prijezd;
					          obj.zastavka = myarraylist.get(internal_position).linka.Trasy.getTrasaByIndex(i).nazev_zastavky;
					          obj.c_tarif =  myarraylist.get(internal_position).linka.Trasy.getTrasaByIndex(i).tarifni_cislo;
					          myarraylisttrasa_inner.add(obj);
					   }
					 }}else {
						 TSpoj spoj = myarraylist.get(internal_position).spoj;
						 // Online mode sends the line, trip id, location and packet and parses the
						 // reply against the line's route.
						 myarraylisttrasa_inner.addAll(TLoadData.getJizdaDataOnLine(TLoadData.getJSONfromURL("http://www.transit-data.example/jrw50/php/data/ListJizdaJSON_1.php?linka="+idLinky+"&spoj="+spoj.id_spoje+"&location="+location+"&packet="+packet),myarraylist.get(internal_position).linka.Trasy,SharedData,-1,-1));
					 }
					}
					@Override
					public void OnFinish() {
					 // No dialog opens when the stop list is empty.
					 if(!myarraylisttrasa_inner.isEmpty()){
					 // The dialog receives the current departure's tarif number along with the
					 // stop list.
					 ListTrasa trasa = new ListTrasa(thisContext,myarraylisttrasa_inner,myarraylist.get(internal_position).tarifni_cislo,true); 
					 trasa.setOnSelectedListener(new ListTrasa.OnSelectedListener() {
						@Override
						public void OnSelected(int position) {
							// Position -1 means nothing was chosen, so the screen stays as it is.
							if (position!=-1) {
							TLinka linka =SharedData.DataLinky.getLinkaById(id_linky);	 	
							TSmer smer_data=linka.Smery.getSmerById(String.valueOf(smer));
							// Stop record for the chosen stop, looked up by its tarif number.
							TTrasa trasa_data = linka.Trasy.getTrasaById(String.valueOf(myarraylisttrasa_inner.get(position).c_tarif));
							Wait wait = new Wait(thisContext, "");
							wait.AddAction(new Wait.Action() {
							@Override
							public void OnDo() {
								// Online mode first loads the departures of the chosen stop into
								// the shared data; with local data OnDo does nothing and the
								// reload reads what is already held.
								if (SharedData.Settings.connection_type == 1) {
								String stringJSONa ="http://www.transit-data.example/jrw50/php/data/ListSpojeJSON_1.php?linka="+linka.id_linky+"&smer="+smer_data.id_smeru+"&tarif="+myarraylisttrasa_inner.get(position).c_tarif+"&datum="+_datum+"&location="+location+"&packet="+packet;	 
								TLoadData.getSpojeDataOnLine(TLoadData.getJSONfromURL(stringJSONa),linka,smer_data,trasa_data,SharedData);
								}
							}
							@Override
							public void OnFinish() {
							 // Reloads this screen for the chosen stop.
							 loadData(myarraylisttrasa_inner.get(position).c_tarif);
							}
							});
							wait.Run();
							}
						}
						 
					 });
					 

		        // Title uses the screen's current stop; any failure while resolving it leaves the
		        // title empty.
		        try{trasa.SetTitle(SharedData.DataLinky.getLinkaById(id_linky).nazev_linky+" - "+SharedData.DataLinky.getLinkaById(id_linky).Trasy.getTrasaById(String.valueOf(id_tarif)).nazev_zastavky);} catch (Exception c){trasa.SetTitle("");}
		  
		        trasa.Show();
					 }
					}
					});
					wait.Run();
					 
					
				}	 
			});
			 
			return row;
		}
		
		
		/**
		 * Every row reports disabled, so list items cannot be selected or clicked; only the route
		 * icon responds.
		 */
		@Override
		public boolean isEnabled(int position) {
		return false;
		}
		
	}




}
