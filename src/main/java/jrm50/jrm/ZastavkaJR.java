/*
 * Lets the user pick an entry from three linked ComboBoxes (combobox_zastavky, then
 * combobox_linky, then combobox_smery) and a date, then opens JRListRows with the chosen ids as
 * extras. All data lives in the TSharedData object taken from TDataBridge. When
 * Settings.connection_type is nonzero, each step first reloads its part of that object through
 * TLoadData JSON requests. Otherwise it reads what is already held. onCreate fills the first box,
 * and each box's selection listener fills the next, so showJR depends on that chain having run.
 * Three ArrayAdapter subclasses render rows from parallel arrays, and two helpers read a last
 * known position and find the entry nearest to it.
 */
package jrm50.jrm;

import Structures.Data.TDataBridge;
import Structures.Data.TLinka;
import Structures.Data.TLoadData;
import Structures.Data.TSharedData;
import Structures.Data.TSmer;
import Structures.Data.TTrasa;
import Structures.Data.TZastavka;
import Structures.Utils.TComboListData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;

import widgets.Calendar;
import widgets.ComboBox;

public class ZastavkaJR extends Activity {
	
	private TextView label;
	/**
	 * Set in onCreate from TDataBridge.object. Every method below reads Settings and the data
	 * lists from it, and in online mode TLoadData writes the reloaded lists back into it.
	 */
	public  TSharedData SharedData;
	public ActionBar actionBarset;
	/**
	 * Read from the launching intent. Both are appended as query parameters to every online
	 * request and forwarded unchanged to JRListRows.
	 */
	public int location,packet;  
	private Data data=new Data();
	/**
	 * loc, longitude and latitude are written only by getLocation. loc keeps its previous value
	 * when neither provider yields a new one.
	 */
	Location loc;
	double longitude;
	double latitude;
	private LocationManager locationManager;
	private Button button;

	/**
	 * Provider flags refreshed on every getLocation call.
	 */
	boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zastavky_jr);
        // Both keys are read with getInt, so a missing key yields 0. The launching intent must
        // carry an extras Bundle at all.
        Bundle extras = getIntent().getExtras();
        location=extras.getInt("location");
        packet=extras.getInt("packet");
        
        // Must be assigned before setMyListAdapterZastavky and the Settings checks below, since
        // they all read SharedData.
        SharedData = (TSharedData)TDataBridge.object;
        
        // Fills the first box and installs its listener. Later selections cascade from here into
        // the line and direction boxes.
        setMyListAdapterZastavky();
        
        actionBarset=(ActionBar)findViewById(R.id.actionbarzastavkyjr);
    	// The home action only finishes this activity and passes nothing back.
    	actionBarset.setHomeAction(new ActionBar.IntentAction(this, new ActionBar.ClickAction() {
			  public void onClick() {
				  finish();
				 
			  }
			 }, R.drawable.ic_back));
    	try
    	{
    		// The title comes from Settings.locations at the index GetIndexLocation returns. Any
    		// exception, such as a bad index, falls back to an empty title.
    		actionBarset.setTitle(SharedData.Settings.locations[SharedData.Settings.GetIndexLocation(SharedData.Settings.location)]);
    	} catch (Exception e) {
    		actionBarset.setTitle("");
    	}
    	
        // button3 is hidden when connection_type is 0 and shown for any other value.
        if (SharedData.Settings.connection_type==0) {
			Button button=(Button)findViewById(R.id.button3);
			button.setVisibility(View.GONE);
		} else {
			Button button=(Button)findViewById(R.id.button3);
			button.setVisibility(View.VISIBLE);			
		}
    	    	
	    // Language 0 selects the _CZ strings and 1 selects the _SK strings. These are two separate
	    // ifs, so any other value leaves the layout's own label text.
	    if (SharedData.Settings.language==0) {
			label=(TextView)findViewById(R.id.zastavky_label);
			label.setText(getApplicationContext().getResources().getString(R.string.message16_CZ));			

	    	label=(TextView)findViewById(R.id.zastavky_label1);
 			label.setText(getApplicationContext().getResources().getString(R.string.message17_CZ));
 			label=(TextView)findViewById(R.id.zastavky_label2);
 			label.setText(getApplicationContext().getResources().getString(R.string.message18_CZ));
 			label=(TextView)findViewById(R.id.zastavky_label3);
 			label.setText(getApplicationContext().getResources().getString(R.string.message19_CZ));
 						
  	       	           		
	    }

	    if (SharedData.Settings.language==1) {
			label=(TextView)findViewById(R.id.zastavky_label);
			label.setText(getApplicationContext().getResources().getString(R.string.message16_SK));			

	    	label=(TextView)findViewById(R.id.zastavky_label1);
 			label.setText(getApplicationContext().getResources().getString(R.string.message17_SK));
 			label=(TextView)findViewById(R.id.zastavky_label2);
 			label.setText(getApplicationContext().getResources().getString(R.string.message18_SK));
 			label=(TextView)findViewById(R.id.zastavky_label3);
 			label.setText(getApplicationContext().getResources().getString(R.string.message19_SK));
   		}
}

    
  /**
   * Click handler. The three boxes store different kinds of id: the first box holds id_zastavky,
   * the line box holds a list position, and the direction box holds id_smeru. Each id is resolved
   * back the same way its box was filled.
   */
  public void showJR(View view) {
		
	  ComboBox combo1linky = (ComboBox)findViewById(R.id.combobox_linky);
	  ComboBox combo1zastavky= (ComboBox)findViewById(R.id.combobox_zastavky);
	  ComboBox combo1smery = (ComboBox)findViewById(R.id.combobox_smery);
      // -1 is the value the boxes report when nothing is chosen. This is the same marker the
      // selection listeners test.
      if ((combo1zastavky.getSelectedId() ==-1)||(combo1linky.getSelectedId() ==-1)||(combo1smery.getSelectedId() ==-1)) {
    	  Toast.makeText(getApplicationContext(), "Nesprávný výběr", Toast.LENGTH_LONG).show();
      } else {
    	  TZastavka zastavka;
    	  TLinka linka;
    	    if (SharedData.Settings.connection_type==0){
    		   // Offline, the line is taken from the chosen entry's own list by position. This
    		   // matches setMyListAdapterLinky, which stored the loop index as the id.
    		   zastavka=SharedData.DataZastavky.getZastavkaById(Integer.toString(combo1zastavky.getSelectedId()));
    		   linka=zastavka.getLinkaByIndex(combo1linky.getSelectedId());
    	    } else {
 	   	 		// Online, setMyListAdapterLinky filled the box from SharedData.DataLinky by
 	   	 		// position, so the same index is used here.
 	   	 		linka=SharedData.DataLinky.getLinkaByIndex(combo1linky.getSelectedId());
   	                
   	       }
    	  TSmer smer;
    	    if (SharedData.Settings.connection_type==0){
    		   // The direction id is turned back into a string because getSmerById is keyed by
    		   // strings.
    		   smer=linka.Smery.getSmerById(Integer.toString(combo1smery.getSelectedId()));
    		} else {
    		   smer=linka.Smery.getSmerById(Integer.toString(combo1smery.getSelectedId()));
             }
   	       	 if(SharedData.Settings.connection_type!=0){
           		// Reloads linka.Trasy for the chosen line and direction before the lookup below,
           		// so that lookup sees the routes of exactly that direction.
           		TLoadData.getTrasyDataOnLine(TLoadData.getJSONfromURL("http://www.transit-data.example/jrw50/php/data/ListTrasyJSON_1.php?linka="+linka.id_linky+"&smer="+smer.id_smeru+"&location="+location+"&packet="+packet),linka,SharedData);               	   
              }
   	           
   	       // The route is matched by the chosen entry's id_zastavky and can be null when the line
   	       // has no route record at that entry.
   	       TTrasa trasa = linka.Trasy.getTrasaByIdZastavky(SharedData.DataZastavky.getZastavkaById(Integer.toString(combo1zastavky.getSelectedId())).id_zastavky);

   	       // The online extras carry the date in both Calendar formats: datum from getDateText and
   	       // _datum from getDateText_.
   	       if (SharedData.Settings.connection_type!=0){
	    		Intent i;
				i = new Intent(ZastavkaJR.this,JRListRows.class);
				Bundle extras=new Bundle();

				extras.putInt("location", location);
				extras.putInt("packet", packet);
				extras.putString("datum", ((Calendar)findViewById(R.id.datebox_zastavkyJR)).outputDate.getDateText());
				extras.putString("_datum", ((Calendar)findViewById(R.id.datebox_zastavkyJR)).outputDate.getDateText_());
				extras.putString("idLinky", linka.id_linky);
				extras.putInt("idSmeru", smer.id_smeru);
                // With no route at this entry a toast is shown and no activity is started.
                if (trasa==null) {
               	Toast.makeText(getApplicationContext(), "V tomto směru linka nestaví", Toast.LENGTH_LONG).show();
           		} else {
           				extras.putInt("idTarif", trasa.tarifni_cislo);

           				// Loads the rows for line, direction, tarifni_cislo and the getDateText_
           				// date into the shared linka, smer and trasa objects. This happens before
           				// JRListRows is started.
           				TLoadData.getSpojeDataOnLine(TLoadData.getJSONfromURL("http://www.transit-data.example/jrw50/php/data/ListSpojeJSON_1.php?linka="+linka.id_linky
                                   +"&smer="+smer.id_smeru
                                   +"&tarif="+trasa.tarifni_cislo
                                   +"&datum="+((Calendar)findViewById(R.id.datebox_zastavkyJR)).outputDate.getDateText_()
                                   +"&location="+location
                                   +"&packet="+packet),linka,smer,trasa,SharedData);
            		    
                        i.putExtras(extras);
            			startActivity(i);  
           		} 
   	       } else {
   	    	 	// The offline path builds the same extras without _datum and loads nothing,
   	    	 	// relying on the data already held.
   	    	 	Intent i;
				i = new Intent(ZastavkaJR.this,JRListRows.class);
				Bundle extras=new Bundle();

				extras.putInt("location", location);
				extras.putInt("packet", packet);
				extras.putString("datum", ((Calendar)findViewById(R.id.datebox_zastavkyJR)).outputDate.getDateText());
				extras.putString("idLinky", linka.id_linky);
				extras.putInt("idSmeru", smer.id_smeru);
				extras.putInt("idTarif", trasa.tarifni_cislo);
			    i.putExtras(extras);
               	startActivity(i); 
           	} 
      }   
  }
	
 /**
  * Layout click handler that just closes the screen.
  */
 public void back(View view) {
	
	finish();

 }
  
    /**
     * Builds the first box from SharedData.DataZastavky. Online, that list is reloaded first.
     */
    public void setMyListAdapterZastavky() {
    	  if(SharedData.Settings.connection_type!=0){
        		TLoadData.getZastavkyDataOnLine(TLoadData.getJSONfromURL("http://www.transit-data.example/jrw50/php/data/ListZastavkyJSON_1.php?&location="+location+"&packet="+packet),SharedData); 
            }
            
            ArrayList<TComboListData> ComboListDataArray = new ArrayList<TComboListData>();
            
            if (SharedData.Settings.connection_type==0){
            	TComboListData Data;
            	// offline stops are numbered from 1
            	for(int i=0;i<SharedData.DataZastavky.size();i++) {
                    // Offline entries are fetched by id strings "1" to size, not by position. For
                    // example, a size of 3 looks up "1", "2" and "3".
                    TZastavka Zastavka=SharedData.DataZastavky.getZastavkaById(Integer.toString(i+1));
                    Data=new TComboListData();
                    Data.id=Zastavka.id_zastavky;
                    Data.text=Zastavka.nazev_zastavky;
                    // Offline entries whose name is the empty string are left out of the box.
                    if (!"".equals(Data.text)) {
                         ComboListDataArray.add(Data);	
                    }                         
                 }
     		} else {
     			TComboListData Data;
                for(int i=0;i<SharedData.DataZastavky.size();i++) {                	
               	   	// Online entries are read by position and all are kept.
               	   	TZastavka Zastavka=SharedData.DataZastavky.getZastavkaByIndex(i);                          
                    Data=new TComboListData();
                    Data.id=Zastavka.id_zastavky;
                    Data.text=Zastavka.nazev_zastavky;
                    ComboListDataArray.add(Data);
                }	
             } 

            ComboBox combo1= (ComboBox)findViewById(R.id.combobox_zastavky);
            combo1.setEnableSearch(true);
            // The reported id is an id_zastavky, so it is looked up again as a string. -1 passes
            // null, which empties the line box.
            combo1.setOnSelectedListener(new ComboBox.OnSelectedListener() {
				public void OnSelected(int selectedId) {
					if (selectedId!=-1) {
						setMyListAdapterLinky(SharedData.DataZastavky.getZastavkaById(Integer.toString(selectedId)));               				
					}else {
						setMyListAdapterLinky(null);                				
					} 	
				}
            });
			// Installing the list comes after setting the listener, so the listener is already in
			// place when the list is set.
			combo1.setStringList(ComboListDataArray,0);
             
    }


    /**
     * Fills the line box for the given entry, or with an empty list when it is null. Offline,
     * lines are filtered by the chosen date.
     */
    public void setMyListAdapterLinky(TZastavka Zastavka) {
    	
        System.out.println(Zastavka);

        ArrayList<TComboListData> ComboListDataArray = new ArrayList<TComboListData>();
 	   if (SharedData.Settings.connection_type==0){
 		   // The date picked in datebox_zastavkyJR decides which lines pass isValid.
 		   Calendar kalendar=(Calendar)findViewById(R.id.datebox_zastavkyJR);
 	   	   TComboListData Data;
 	   	    // A null entry or a null LinkyZeZastavky leaves the offline list empty.
 	   	    if (Zastavka!=null && Zastavka.LinkyZeZastavky!=null) { 
			    for (int i=0;i<Zastavka.size();i++) {
	
					TLinka Linka=Zastavka.getLinkaByIndex(i);
			 			if (Linka.isValid(kalendar.outputDate.Year,kalendar.outputDate.Month,kalendar.outputDate.Day,0)) {
							// list the line only if it stops here in at least one direction
							boolean staviAB;				
				    		staviAB=false;
				    		// Two passes over the route at this entry: pass 0 checks staviA and
				    		// pass 1 checks staviB. Once staviAB is true it stays true. For
				    		// example, staviA false and staviB true gives false after pass 0 and
				    		// true after pass 1.
				    		for(int a=0;a<2;a++) {
				    			if (a==0) {	
				    				if ((!staviAB)&&(Linka.Trasy.getTrasaByIdZastavky(Zastavka.id_zastavky).staviA !=true)) {
				    					staviAB=false;
				    				} else {
				    					staviAB=true;
				    				}
				    		} else {
				    				if ((!staviAB)&&(Linka.Trasy.getTrasaByIdZastavky(Zastavka.id_zastavky).staviB !=true)) {
				    					staviAB=false;
				    				} else {
				    					staviAB=true;
				    				}
				    		}
				    		}
				    		if (staviAB) {
			    	 Data=new TComboListData();
			    	 // The id is the position in the entry's line list, not a line id. Lines
			    	 // dropped by the filter still keep their original positions, so
			    	 // getLinkaByIndex(selectedId) resolves correctly.
			    	 Data.id=i;
			    	 Data.text=Zastavka.getLinkaByIndex(i).nazev_linky;
			    	 Data.picture=Zastavka.getLinkaByIndex(i).typ_dopravy;
			         ComboListDataArray.add(Data);
					
			    }
			}
			}
	 	   	}
 	   } else if (Zastavka!=null) {
 		  // Online, DataLinky is reloaded for this entry's id_zastavky, and every line is listed
 		  // with its position as the id.
 		  TLoadData.getLinkyDataOnLine(TLoadData.getJSONfromURL("http://www.transit-data.example/jrw50/php/data/ListLinkyJSON_1.php?location="+location+"&packet="+packet+"&zastavka="+Zastavka.id_zastavky),SharedData);
 		  if (SharedData.DataLinky!=null){
 			  TComboListData Data;
			  for (int i=0;i<SharedData.DataLinky.size();i++) {
				    Data=new TComboListData();
		    	    Data.id=i;
     	            Data.text=SharedData.DataLinky.getLinkaByIndex(i).nazev_linky;
     	            Data.picture=SharedData.DataLinky.getLinkaByIndex(i).typ_dopravy;
				    ComboListDataArray.add(Data); 
 			  }
 		  }
         }
         ComboBox combo1=(ComboBox)findViewById(R.id.combobox_linky);
        combo1.setEnableSearch(true);
    	// The listener resolves the position against the same source the list was built from: the
    	// entry's lines offline and DataLinky online. -1 clears the direction box. Zastavka is
    	// captured as a final parameter.
    	combo1.setOnSelectedListener(new ComboBox.OnSelectedListener() {
			public void OnSelected(int selectedId) {
				if (selectedId!=-1) {
					if (SharedData.Settings.connection_type==0){
				            setMyListAdapterSmery(Zastavka,Zastavka.getLinkaByIndex(selectedId));               				
					} else {
							setMyListAdapterSmery(Zastavka,SharedData.DataLinky.getLinkaByIndex(selectedId));               				
					}
				} else {
					setMyListAdapterSmery(Zastavka,null);                				
				} 
			}
    	});
    	combo1.setStringList(ComboListDataArray,0);
    }
    
    /**
     * Fills the direction box for a line, or with an empty list when Linka is null.
     */
    public void setMyListAdapterSmery(TZastavka Zastavka,TLinka Linka) {
    	
    	ArrayList<TComboListData> ComboListDataArray = new ArrayList<TComboListData>();
    	
 	    if (Linka!=null){

		      if(SharedData.Settings.connection_type!=0){
    		       // Online, the line's Smery are reloaded before the two ids are probed.
    		       TLoadData.getSmeryDataOnLine(TLoadData.getJSONfromURL("http://www.transit-data.example/jrw50/php/data/ListSmeryJSON_1.php?linka="+Linka.id_linky+"&location="+location+"&packet="+packet),Linka,SharedData);
    	          }
		      
		      // Only the direction ids "0" and "1" are probed. Online, each pass also reloads
		      // Trasy with smer set to that value, so the last reload done here is for "1".
		      for (int x=0;x<2;x++) {
		    	  
		    	  if(SharedData.Settings.connection_type!=0){
	            		TLoadData.getTrasyDataOnLine(TLoadData.getJSONfromURL("http://www.transit-data.example/jrw50/php/data/ListTrasyJSON_1.php?linka="+Linka.id_linky+"&smer="+x+"&location="+location+"&packet="+packet),Linka,SharedData);
    	          }    
    	    	 
    	    	 boolean smery;
    	    	 if (Linka.Smery.getSmerById(Integer.toString(x))==null){
    	    		 smery=false;
    	    	 }else{
    	    		smery=true;
    	    	 }
    	   
			     if (smery==true) {
            		      TComboListData Data=new TComboListData();
                    	  // The stored id is id_smeru, which showJR converts back to a string for
                    	  // getSmerById.
                    	  Data.id=Linka.Smery.getSmerById(Integer.toString(x)).id_smeru;
                    	  Data.text=Linka.Smery.getSmerById(Integer.toString(x)).popis_smeru;
                          ComboListDataArray.add(Data);

				}}
    	}

 	   ComboBox combo1=(ComboBox)findViewById(R.id.combobox_smery);
       // Search is off, and the listener does nothing because no further box depends on the
       // direction.
       combo1.setEnableSearch(false);
       combo1.setOnSelectedListener(new ComboBox.OnSelectedListener() {
				public void OnSelected(int selectedId) {
			    }
        });
       combo1.setStringList(ComboListDataArray,0);

    }
      
    /**
     * Renders each row from two parallel arrays at the same position: the name goes into
     * linky_nazev, and doprava is passed to setImageResource, so its values must be drawable
     * resource ids.
     */
    public class MyCustomAdapterLinky extends ArrayAdapter<String> {
    	 
		
    	private String [] nazev_linky;
    	private int [] doprava;
    	
        public MyCustomAdapterLinky(Context context, int textViewResourceId,
                String[] objects,int []doprava) {
            super(context, textViewResourceId, objects);
            nazev_linky = objects;
            this.doprava = doprava;
        }
        
        @Override
        public View getDropDownView(int position, View convertView,ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
 
        public View getCustomView(int position, View convertView,ViewGroup parent) {
            LayoutInflater inflater=getLayoutInflater();
            // A new row_linky view is inflated on every call; convertView is not reused.
            View row=inflater.inflate(R.layout.row_linky, parent, false);
            TextView txt=(TextView)row.findViewById(R.id.linky_nazev);
            txt.setText(nazev_linky[position]);
            ImageView image=(ImageView)row.findViewById(R.id.icon_doprava);
            
            image.setImageResource(doprava[position]);
            return row;
        }
    
    	}
    
    
    
    /**
     * Shows the name at each position in row_zastavky.
     */
    public class MyCustomAdapterZastavky extends ArrayAdapter<String> {
   	 
		private String [] nazev_zastavky;
    	public MyCustomAdapterZastavky(Context context, int textViewResourceId,
                String[] objects) {
            super(context, textViewResourceId, objects);
            nazev_zastavky = objects;
        }
        
        @Override
        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
 
        public View getCustomView(int position, View convertView,ViewGroup parent) {
        	
        	 View row=convertView;
             // Reuses convertView when the list supplies one and inflates row_zastavky only
             // otherwise.
             if(row==null){
                 LayoutInflater inflater=getLayoutInflater();
                 row=inflater.inflate(R.layout.row_zastavky, parent, false);
             }
             
             TextView text=(TextView)row.findViewById(R.id.zastavky_nazev);
             text.setText(nazev_zastavky[position]);
   		    return row;
        }
    }  

    
    /**
     * Shows the name at each position in a freshly inflated row_smery view.
     */
    public class MyCustomAdapterSmery extends ArrayAdapter<String> {
   	 
		private String [] nazev_smer;
		private int []ab;
		
		public MyCustomAdapterSmery(Context context, int textViewResourceId,
                String[] objects,int []ab) {
            super(context, textViewResourceId, objects);
            nazev_smer = objects;
            this.ab = ab;
            
        }
        
        @Override
        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
 
        public View getCustomView(int position, View convertView,ViewGroup parent) {
        	 
        	  LayoutInflater inflater=getLayoutInflater();
        	  View row=inflater.inflate(R.layout.row_smery, parent, false);
        	  TextView txt=(TextView)row.findViewById(R.id.smery_nazev);
        	  txt.setText(nazev_smer[position]);

   		     return row;
        }
    }  
    
    
    
 /**
  * Returns the network provider's last known position and falls back to the GPS provider only when
  * that gave null. Any exception is printed and the current loc, possibly from an earlier call, is
  * returned.
  */
 public Location getLocation() {
        try {
           locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
           System.out.println(locationManager);
           
            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            System.out.println("NET "+isNetworkEnabled);
            
            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            System.out.println("GPS "+isGPSEnabled);
            // canGetLocation is set to true regardless of whether either provider is enabled.
            this.canGetLocation = true;
            // First get location from Network Provider
            if (isNetworkEnabled) {
                if (locationManager != null) {
                    loc = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (loc != null) {
                        latitude = loc.getLatitude();
                        longitude = loc.getLongitude();
                        
                    }
                }
            }
            // otherwise fall back to the last known GPS location
            if (isGPSEnabled) {
                // GPS is consulted only when the network step left loc null.
                if (loc == null) {
                    if (locationManager != null) {
                        loc = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (loc != null) {
                            latitude = loc.getLatitude();
                            longitude = loc.getLongitude();
                        }
                    }
                }
            }
 
        } catch (Exception e) {
            e.printStackTrace();
        }
 
        return loc;
    }
    
    /**
     * Finds the entry in DataZastavky closest to SharedData.locationGPS and passes its position to
     * the first box.
     */
    public void getLocZastavka(View view) {
    	Location loc = SharedData.locationGPS;
    	double Latitude=0;
    	double Longitude=0;
    	if (loc!=null) {
    		// Coordinates are scaled by 1000 and compared as a flat Euclidean distance. For
    		// example, a position of 50.0, 14.0 becomes 50000, 14000. An entry with loca "50.001"
    		// and locb "14.002" becomes 50001, 14002, giving a distance of sqrt(1+4), about 2.236.
    		Latitude=loc.getLatitude()*1000;
            Longitude=loc.getLongitude()*1000;
    	}
        System.out.println("LAT : "+Latitude);
    	System.out.println("Long : "+Longitude);

    	// The start value is larger than any distance expected between scaled coordinates. Without
    	// a position the loop skips every entry and index stays 0.
    	double Distanse=9999999;
    	int index=0;

    	// pick the stop nearest to the current position
    	for (int i=0;i<SharedData.DataZastavky.size();i++) {
    		TZastavka Zastavka=SharedData.DataZastavky.getZastavkaByIndex(i);
    		if (loc!=null) {
    			// loca and locb are strings parsed with Double.valueOf, which throws
    			// NumberFormatException on text that is not a number.
    			double lat=Double.valueOf(Zastavka.loca)*1000;
                double lng=Double.valueOf(Zastavka.locb)*1000;    		
    	        double distance=0;
    	        
    	        double difflat=lat-Latitude;
    	        double diff=Math.abs(difflat)*Math.abs(difflat);
                double difflng=lng-Longitude;
    	        diff=diff+Math.abs(difflng)*Math.abs(difflng);
                
    	        distance=Math.sqrt(diff);

    	        // The strict comparison keeps the first of several equally distant entries.
    	        if (Distanse>distance) {
    	        	Distanse=distance;
    	        	index=i;
    	        }
    		}
    	}
    	ComboBox combo1=(ComboBox)findViewById(R.id.combobox_zastavky);
    	System.out.println(index);
    	// Passes null as the list together with the found position, which indexes DataZastavky
    	// order.
    	combo1.setStringList(null,index);
    }

}
