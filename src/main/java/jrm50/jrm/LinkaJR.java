/*
 * Screen that lets the user pick a line, then a direction, then a stop, and then opens the
 * timetable for that choice in JRListRows. Each picker is filled through a Wait action. OnDo
 * downloads JSON into the shared TSharedData when connection_type is not 0, and OnFinish reads
 * that shared data to build TComboListData items for a ComboBox. Choosing a line rebuilds the
 * direction combo, and choosing a direction rebuilds the stop combo, so each combo depends on the
 * one above it. showJR reads the three selected ids back out of SharedData and passes the line,
 * direction, tariff number and date to JRListRows.
 */
package jrm50.jrm;

import Structures.Data.TDataBridge;
import Structures.Data.TLinka;
import Structures.Data.TLoadData;
import Structures.Data.TSharedData;
import Structures.Data.TSmer;
import Structures.Data.TTrasa;
import Structures.Utils.TComboListData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;

import widgets.Calendar;
import widgets.ComboBox;
import widgets.Wait;

public class LinkaJR extends Activity{
	
	/**
	 * Taken from the static TDataBridge.object in onCreate. It holds the settings and the line
	 * list shared with other screens, and the TLoadData helpers are handed this object to store
	 * what they parse.
	 */
	public TSharedData SharedData;
	
	/**
	 * Area and data package ids from the launching intent; every request URL and the extras sent
	 * to JRListRows carry both.
	 */
	public int location;
	public int packet;
	
	private Button button;
	private TextView label;
	
	public ActionBar actionBarset;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linky_jr);
				
		Bundle extras = getIntent().getExtras();
	    // getExtras returns null when the intent has no extras, so the caller must always supply
	    // them; a missing key reads as 0.
	    this.location = extras.getInt("location");
	    this.packet = extras.getInt("packet");       
	    
	    SharedData = (TSharedData) TDataBridge.object; 
	    
		setMyListAdapterLinky();  // Úvodní naplnění list boxů
	    
	    actionBarset = (ActionBar) findViewById(R.id.actionbarlinkyjr);
	    // The home icon in the action bar just closes this screen, returning to the previous
	    // activity.
	    actionBarset.setHomeAction(new ActionBar.IntentAction(this, new ActionBar.ClickAction() {     			
	        @Override
	        public void onClick() {	            
	            finish();
	        }
	    }, R.drawable.ic_back));    
	    
	    // The title is the entry in Settings.locations at the index GetIndexLocation gives for the
	    // current location. Any exception during the lookup, such as an index outside the array,
	    // leaves an empty title instead of stopping the screen.
	    try {
	    	actionBarset.setTitle(SharedData.Settings.locations[SharedData.Settings.GetIndexLocation(SharedData.Settings.location)]);
	    }
	    catch(Exception ex){
	    	actionBarset.setTitle("");
	    }  
	    
	    // Language 0 loads the _CZ label strings and 1 loads the _SK ones; any other value leaves
	    // the four labels untouched.
	    if (SharedData.Settings.language == 0) {  
	    	label = (TextView) findViewById(R.id.linky_label);	    
			label.setText(this.getApplicationContext().getResources().getString(R.string.message16_CZ));
			label = (TextView) findViewById(R.id.linky_label1);
			label.setText(this.getApplicationContext().getResources().getString(R.string.message17_CZ));
			label = (TextView) findViewById(R.id.linky_label2);
			label.setText(this.getApplicationContext().getResources().getString(R.string.message18_CZ));
			label = (TextView) findViewById(R.id.linky_label3);
			label.setText(this.getApplicationContext().getResources().getString(R.string.message19_CZ));
	    }
		
	    if (SharedData.Settings.language == 1) {
	    	label = (TextView) findViewById(R.id.linky_label);	    
			label.setText(this.getApplicationContext().getResources().getString(R.string.message16_SK));
			label = (TextView) findViewById(R.id.linky_label1);
			label.setText(this.getApplicationContext().getResources().getString(R.string.message17_SK));
			label = (TextView) findViewById(R.id.linky_label2);
			label.setText(this.getApplicationContext().getResources().getString(R.string.message18_SK));
			label = (TextView) findViewById(R.id.linky_label3);
			label.setText(this.getApplicationContext().getResources().getString(R.string.message19_SK));
	    }
		
    }
	
	//Setter pro list box s linkami
	public void setMyListAdapterLinky(){	
				
				// Collects the lines offered in the combo; OnFinish fills it and then hands it to
				// the ComboBox.
				ArrayList<TComboListData> data = new ArrayList<TComboListData>();
		        
				Wait wait = new Wait(this, "");
				wait.AddAction(new Wait.Action() {
				@Override
				public void OnDo() {
				// With connection_type 0 nothing is downloaded, and OnFinish works from whatever
				// DataLinky already holds.
				if (SharedData.Settings.connection_type != 0) {			
					
					String url_JSONList_Linky = "http://www.timetables.example/jrw50/php/data/ListLinkyJSON_1.php?location=" + location + "&packet=" + packet;
					
					String response = TLoadData.getJSONfromURL(url_JSONList_Linky);
		 	   		
					// The parsed result goes into SharedData, and OnFinish reads DataLinky from
					// there, so it relies on OnDo having run first.
					TLoadData.getLinkyDataOnLine(response, SharedData);
				}
				}
				@Override
				public void OnFinish() {
				Calendar kalendar = (Calendar)findViewById(R.id.datebox_JRlinky); 				
				
				// Only lines for which isValid accepts the calendar's current date and the
				// connection type are offered.
				for (int i=0;i<SharedData.DataLinky.size();i++) {
						 			    	
				          if 
				          (SharedData.DataLinky.getLinkaByIndex(i).isValid(
				        		  kalendar.outputDate.Year, kalendar.outputDate.Month, kalendar.outputDate.Day, SharedData.Settings.connection_type)
				          ) {
				        	  
				             TComboListData dat = new TComboListData();
                             dat.id = i;                            
				        	 dat.text = SharedData.DataLinky.getLinkaByIndex(i).nazev_linky;
				        	 // The transport type is carried as the item's picture next to the
				        	 // line name.
				        	 dat.picture = SharedData.DataLinky.getLinkaByIndex(i).typ_dopravy;
				        	 
				        	 data.add(dat);
				          }
				
				}
				   		
				ComboBox combo = (ComboBox) findViewById(R.id.combobox_linky);
				combo.setEnableSearch(true);
				combo.setOnSelectedListener(new ComboBox.OnSelectedListener() {					
					public void OnSelected(int index) {
						// Picking a line reloads the direction combo for it; the value passed in
						// is looked up in DataLinky by position.
						setMyListAdapterSmery(SharedData.DataLinky.getLinkaByIndex(index));
					}
		        });
				
				combo.setStringList(data, 0);				
				}
				});
				wait.Run();
			    
	}
	
	//Setter pro list box se směry
	public void setMyListAdapterSmery(final TLinka Linka) {
		    		    
			Wait wait = new Wait(this, "");
			wait.AddAction(new Wait.Action() {
			@Override
			public void OnDo() {
			if (SharedData.Settings.connection_type != 0) {		
				
				// The line id, together with location and packet, selects which directions come
				// back; Linka is passed along so the result is tied to that line.
				String url_JSONList_Smery = "http://www.timetables.example/jrw50/php/data/ListSmeryJSON_1.php?linka=" + Linka.id_linky + "&location=" + location + "&packet=" + packet;
				
				String response = TLoadData.getJSONfromURL(url_JSONList_Smery);
				
				TLoadData.getSmeryDataOnLine(response, Linka, SharedData);
			}
			}
			@Override
			public void OnFinish() {
			ArrayList<TComboListData> data = new ArrayList<TComboListData>();
            
			// Directions are looked up only under the keys "0" and "1", so at most two items
			// appear; a key with no direction is skipped.
			for (int i = 0; i < 2; i++) {						
				
				boolean smer_exist = false;
				
				if (Linka.Smery.getSmerById(Integer.toString(i) ) != null) smer_exist = true;
								
				if (smer_exist == true) {
					
					  System.out.println("add " + i);					
					  
					  TComboListData dat = new TComboListData();
					  // The item id is id_smeru, which both the listener below and showJR turn
					  // back into a string key for getSmerById.
					  dat.id = Linka.Smery.getSmerById(Integer.toString(i) ).id_smeru;	  
					  dat.text = Linka.Smery.getSmerById(Integer.toString(i) ).popis_smeru;
					  
					  data.add(dat);
				}
				
				
			}			 
				ComboBox combo = (ComboBox) findViewById(R.id.combobox_smery);
				combo.setEnableSearch(false);
				
				combo.setOnSelectedListener(new ComboBox.OnSelectedListener() {					
					public void OnSelected(int index) {
						
						// index becomes the direction key, such as "0" or "1"; if no direction has
						// that key, the stop combo is left as it was.
						if (Linka.Smery.getSmerById(Integer.toString(index)) != null) {
							setMyListAdapterTrasy(Linka, Linka.Smery.getSmerById(Integer.toString(index)));
						}
					}
				});
				
				
				 combo.setStringList(data, 0);
			}
			});
			wait.Run();
		
	}
	
	
	public void setMyListAdapterTrasy(TLinka linka, TSmer smer) {
		
		Wait wait = new Wait(this, "");
		wait.AddAction(new Wait.Action() {
		@Override
		public void OnDo() {
		if (SharedData.Settings.connection_type != 0) {		
					 
			// The stop request needs the chosen line, the direction id, location and packet.
			String url_JSONList_Trasy = "http://www.timetables.example/jrw50/php/data/ListTrasyJSON_1.php?linka=" + linka.id_linky + "&smer=" + smer.id_smeru + "&location=" + location + "&packet=" + packet;
					
			String response = TLoadData.getJSONfromURL(url_JSONList_Trasy);
							
			TLoadData.getTrasyDataOnLine(response, linka, SharedData);
		}
		}
		@Override
		public void OnFinish() {
		ArrayList<TComboListData> data = new ArrayList<TComboListData>();
    	
		//local data
		if (SharedData.Settings.connection_type == 0) {	
			
			// Direction 0 lists the stops flagged staviA in stored order; any other direction
			// lists the stops flagged staviB.
			if (smer.id_smeru == 0) {			   
			   
				int cnt = linka.Trasy.getCountEnabledZastavkaSmer(smer.id_smeru);
			   
				String[] nazev_trasy = new String[cnt];
				int [] tarif_trasy = new int[cnt];
			   
				int index = 0;			
				
				for(int i = 0; i < linka.Trasy.size(); i++){
			   
					if (linka.Trasy.getTrasaByIndex(i).staviA == true) {
						
						nazev_trasy[index] = linka.Trasy.getTrasaByIndex(i).nazev_zastavky;			            
						tarif_trasy[index] = linka.Trasy.getTrasaByIndex(i).tarifni_cislo;		
						index++;
					
						TComboListData dat = new TComboListData();
					    // The item id is id_trasy, which showJR later uses as the key for
					    // getTrasaById to get the tariff number.
					    dat.id = linka.Trasy.getTrasaByIndex(i).id_trasy;					  					    
					    dat.text = linka.Trasy.getTrasaByIndex(i).nazev_zastavky;		
							  
					    data.add(dat); 		
					}
			   
				}
		   
			}
			else {
				  
				int cnt = linka.Trasy.getCountEnabledZastavkaSmer(smer.id_smeru);
				   
				String[] nazev_trasy = new String[cnt];
				int [] tarif_trasy = new int[cnt];
			   
				int index = 0;	
				
				// opposite direction lists the stops in reverse order
				for(int i = linka.Trasy.size() - 1; i >= 0; i--){
					   
					if (linka.Trasy.getTrasaByIndex(i).staviB == true) {
						
						nazev_trasy[index] = linka.Trasy.getTrasaByIndex(i).nazev_zastavky;			            
						tarif_trasy[index] = linka.Trasy.getTrasaByIndex(i).tarifni_cislo;		
						index++;
					
						TComboListData dat = new TComboListData();
					    dat.id = linka.Trasy.getTrasaByIndex(i).id_trasy;					  					    
					    dat.text = linka.Trasy.getTrasaByIndex(i).nazev_zastavky;			  
					    
					    data.add(dat); 		
					}
					   
				}
			}
		}
		//online data
		else {
			
			// Online, both directions keep the stored order of linka.Trasy, and only the staviA or
			// staviB flag depends on the direction. The local branch above walks backwards for any
			// nonzero direction.
			for (int i = 0; i < linka.Trasy.size(); i++) {
			
					if (smer.id_smeru == 0) {							
						
						if (linka.Trasy.getTrasaByIndex(i).staviA == true) {						
						
							TComboListData dat = new TComboListData();
							dat.id = linka.Trasy.getTrasaByIndex(i).id_trasy;					  					    
							dat.text = linka.Trasy.getTrasaByIndex(i).nazev_zastavky;			  
							
							System.out.println(dat.id + " - " + dat.text);
							  
							data.add(dat); 		
						}
					 }
					else {
						 
						 if (linka.Trasy.getTrasaByIndex(i).staviB == true) {
						
							TComboListData dat = new TComboListData();
							  dat.id = linka.Trasy.getTrasaByIndex(i).id_trasy;					  					    
							  dat.text = linka.Trasy.getTrasaByIndex(i).nazev_zastavky;			  
							  
							  data.add(dat); 		
						}
					}
			}
			
		}
		
		ComboBox combo = (ComboBox) findViewById(R.id.combobox_trasy);
		combo.setEnableSearch(true);
		combo.setOnSelectedListener(new ComboBox.OnSelectedListener() {
			
			// Selecting a stop does nothing by itself; the choice is read only when showJR runs.
			public void OnSelected(int index) {
			}
	    });
		
		combo.setStringList(data, 0);
		}
		});
		wait.Run();
		
	}
	
		
	/**
	 * Button handler bound in the layout. It relies on all three combos holding a selection whose
	 * ids exist in SharedData, because each selected id is turned back into a line, a direction
	 * and a stop.
	 */
	public void showJR(View view){				
				
		//local data
		if (SharedData.Settings.connection_type == 0) {	
			ComboBox combo_linky = (ComboBox) findViewById(R.id.combobox_linky);
			ComboBox combo_smery = (ComboBox) findViewById(R.id.combobox_smery);
			ComboBox combo_trasy = (ComboBox) findViewById(R.id.combobox_trasy);
			
			Intent intent = new Intent(this, JRListRows.class);			
			Bundle b = new Bundle();
			
			b.putInt("location", this.location);
			b.putInt("packet", this.packet);
			
			b.putString("datum", ((Calendar)findViewById(R.id.datebox_JRlinky)).outputDate.getDateText());
			// idLinky is the line's id_linky string; idSmeru and idTarif are ints, and the tariff
			// number stands for the chosen stop.
			b.putString("idLinky", SharedData.DataLinky.getLinkaByIndex(combo_linky.getSelectedId()).id_linky);	
			
			TLinka linka = SharedData.DataLinky.getLinkaByIndex(combo_linky.getSelectedId());
			
			b.putInt("idSmeru", linka.Smery.getSmerById( String.valueOf(combo_smery.getSelectedId()) ).id_smeru);
			b.putInt("idTarif", linka.Trasy.getTrasaById( String.valueOf(combo_trasy.getSelectedId()) ).tarifni_cislo);
						
			intent.putExtras(b); 		
			startActivity(intent);
		}
		//online data
		else {
			ComboBox combo_linky = (ComboBox) findViewById(R.id.combobox_linky);
			ComboBox combo_smery = (ComboBox) findViewById(R.id.combobox_smery);
			ComboBox combo_trasy = (ComboBox) findViewById(R.id.combobox_trasy);			
			
			Intent intent = new Intent(this, JRListRows.class);			
			Bundle b = new Bundle();
			
			TLinka linka = SharedData.DataLinky.getLinkaByIndex(combo_linky.getSelectedId());
			TSmer smer = linka.Smery.getSmerById( String.valueOf(combo_smery.getSelectedId()) );
			TTrasa trasa = linka.Trasy.getTrasaById( String.valueOf(combo_trasy.getSelectedId()) );
			
			// Online, the trips for the line, direction, stop tariff and date are fetched here
			// directly, not through Wait. They are stored by getSpojeDataOnLine before JRListRows
			// starts, and the date in the request uses the getDateText_ form.
			String url_JSONList_Spoje = "http://www.timetables.example/jrw50/php/data/ListSpojeJSON_1.php?linka=" + linka.id_linky + "&smer=" + smer.id_smeru + "&tarif=" + trasa.tarifni_cislo + "&datum=" + ((Calendar)findViewById(R.id.datebox_JRlinky)).outputDate.getDateText_() + "&location=" + location + "&packet=" + packet;  			
			String response = TLoadData.getJSONfromURL(url_JSONList_Spoje);
			
			TLoadData.getSpojeDataOnLine(response, linka, smer, trasa, SharedData);
			
			b.putInt("location", this.location);
			b.putInt("packet", this.packet);
			
			b.putString("datum", ((Calendar)findViewById(R.id.datebox_JRlinky)).outputDate.getDateText());
			// Online mode also passes the getDateText_ form of the date under _datum, alongside
			// datum.
			b.putString("_datum", ((Calendar)findViewById(R.id.datebox_JRlinky)).outputDate.getDateText_());
			b.putString("idLinky", linka.id_linky);	
			
			b.putInt("idSmeru", smer.id_smeru);
			b.putInt("idTarif", trasa.tarifni_cislo);			
						
			intent.putExtras(b); 		
			startActivity(intent);
			
		}
		
	}
	
	/**
	 * Layout button handlers: back closes this screen, and quit ends the whole process through
	 * System.exit.
	 */
	public void back(View view){		
		finish();
	}
	
	public void quit(View view){
		System.exit(0); 
	}
	
	//Vlastní adaptér pro list box s linkami
	public class MyCustomAdapterLinky extends ArrayAdapter<String>{

		private String[] nazev_linky;
		private int[] doprava;
  
		public MyCustomAdapterLinky(Context context, int textViewResourceId, 
				String[] objects, int[] doprava) {
			super(context, textViewResourceId, objects);
			this.nazev_linky = objects;
			this.doprava = doprava;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			LayoutInflater inflater=getLayoutInflater();
			View row=inflater.inflate(R.layout.row_linky, parent, false);
			TextView label=(TextView)row.findViewById(R.id.linky_nazev);
			label.setText(nazev_linky[position]);
			ImageView image=(ImageView)row.findViewById(R.id.icon_doprava);
			image.setImageResource(doprava[position]);
			return row;
		}
	}
	
	//Vlastní adaptér pro list box se směry
	public class MyCustomAdapterSmery extends ArrayAdapter<String>{

		private String[] nazev_smer;
		private int[] spoju;
  		private int[] ab;
  		
		public MyCustomAdapterSmery(Context context, int textViewResourceId, 
		String[] objects, int[] spoju, int[] ab) {
			super(context, textViewResourceId, objects);
			this.nazev_smer = objects;
			this.spoju = spoju;
			this.ab = ab;  			
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater=getLayoutInflater();
			View row=inflater.inflate(R.layout.row_smery, parent, false);			
			TextView label=(TextView)row.findViewById(R.id.smery_nazev);
			label.setText(nazev_smer[position]);
			return row;
		}
	}
	
	//Vlastní adaptér pro list box s trasami
	public class MyCustomAdapterTrasy extends ArrayAdapter<String>{

		private String[] nazev_trasy;
  		private int[] tarif;
  		
		public MyCustomAdapterTrasy(Context context, int textViewResourceId, 
		String[] objects, int[] tarif) {
			super(context, textViewResourceId, objects);
			this.nazev_trasy = objects;
			this.tarif = tarif;  			
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater=getLayoutInflater();
			View row=inflater.inflate(R.layout.row_trasy, parent, false);			
			TextView label=(TextView)row.findViewById(R.id.trasy_nazev);
			label.setText(nazev_trasy[position]);
			return row;
		}
	}
	
}
