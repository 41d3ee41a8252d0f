/*
 * Screen for picking a stop and date and then opening that stop's departures list. On creation it
 * fills the stop combo box, first reloading the stops from the server when connection_type is not
 * 0. It also sets the labels by language and hides the nearby-place search rows in mode 0. The
 * stop can be chosen by hand, by the stored GPS position (getLocZastavka), or by tapping a blue
 * stop marker after a place search (getOkoli), which calls showJR directly. showJR runs
 * LoadViewTask, which stores lines and departures in the shared TSharedData and then starts
 * JRListRowsOdjezdy; mMap arrives asynchronously in onMapReady.
 */
package jrm50.jrm;

import Structures.Data.TBodOkoli;
import Structures.Data.TDataBridge;
import Structures.Data.TLoadData;
import Structures.Data.TSharedData;
import Structures.Data.TZastavka;
import Structures.Data.TZastavky;
import Structures.Data.TZastavkyOkoli;
import Structures.Utils.SysUtils;
import Structures.Utils.TComboListData;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import widgets.ComboBox;

public class OdjezdyJR extends AppCompatActivity implements OnMapReadyCallback {

	/**
	 * Shared application state taken from TDataBridge.object in onCreate; the settings, the stops
	 * and the computed departures all live here.
	 */
	public TSharedData SharedData;
	
	/**
	 * Location and packet codes from the starting intent, used in the server requests for stops
	 * and departures.
	 */
	public int location;
	public int packet;
	private TextView label;
	private ProgressDialog progressDialog;	
	public ActionBar actionBarset;
		 
	/**
	 * Stop list currently shown in the combo box, in display order; getPositionOkoli searches it
	 * to turn a stop id into a combo position.
	 */
	public ArrayList<TComboListData> _myarraylist;
	
	private Button button;
	/**
	 * Set only by onMapReady, so it is null until the map has loaded.
	 */
	private GoogleMap mMap; 				
	SupportMapFragment mapFragment;
	
	private Data data = new Data();
    private LocationManager locationManager;
    private String provider;
    
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    
    private Location locationGPS = null;
    
    Location loc;
    double latitude;
    double longitude;
    
    private static final long UPDATE_INTERVAL = 5000;
    private static final long FASTEST_INTERVAL = 5000;
    private static final String[] INITIAL_PERMS = {Manifest.permission.ACCESS_FINE_LOCATION};
	
    
    
	/**
	 * Called when the activity is first created.
	 * @param savedInstanceState If the activity is being re-initialized after 
	 * previously being shut down then this Bundle contains the data it most 
	 * recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is null.</b>
	 * */
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.odjezdy_jr);
	    getSupportActionBar().hide();
	    
	    // The extras must be present: a missing key gives 0, but a null bundle throws on the next
	    // line.
	    Bundle bundle 	= getIntent().getExtras();
	    location		= bundle.getInt("location");  
	    packet			= bundle.getInt("packet");
	    
	    mapFragment = (SupportMapFragment) getSupportFragmentManager()
		.findFragmentById(R.id.map);
	    
	    // Asynchronous: the map is handed over later in onMapReady, so nothing in onCreate touches
	    // it.
	    mapFragment.getMapAsync(this);
	    SharedData = (TSharedData) TDataBridge.object;
	    
	    
	    // Must follow the SharedData assignment above, because the list is built from
	    // SharedData.Settings and SharedData.DataZastavky.
	    setMyListAdapterZastavky();
	    
	    
	    actionBarset = findViewById(R.id.actionbarodjezdyjr);	    
		
	    actionBarset.setHomeAction(new ActionBar.IntentAction(this, new ActionBar.ClickAction(){

			@Override
			public void onClick() {
		        finish();
				
			}
			
		},R.drawable.ic_back));		    

	    
	    // If looking up the current location's name throws, the title falls back to an empty
	    // string.
	    try{
		 
		 actionBarset.setTitle( SharedData.Settings.locations[ SharedData.Settings.GetIndexLocation( SharedData.Settings.location ) ] );
		
		} catch( Exception e ){
			actionBarset.setTitle("");
		}    
	    
	    
	    // Connection type 0 works from data already held in SharedData, so the place-search button
	    // and its rows are hidden; any other type shows them.
	    if ( SharedData.Settings.connection_type == 0 ){
	    	button = findViewById(R.id.button);
	    	button.setVisibility(View.GONE);
	    		    	
	    	TableRow zastv = findViewById(R.id.zastvokoli);
	    	zastv.setVisibility(View.GONE);
	    	
	    	TableRow zastv1 = findViewById(R.id.zastvokoli1);
	    	zastv1.setVisibility(View.GONE);	    	
	    	
	    } else {
	    	button = findViewById(R.id.button);
	    	button.setVisibility(View.VISIBLE);	    	
	    	
	    	TableRow zastv = findViewById(R.id.zastvokoli);
	    	zastv.setVisibility(View.VISIBLE);
	    	
	    	TableRow zastv1 = findViewById(R.id.zastvokoli1);
	    	zastv1.setVisibility(View.VISIBLE);	    	
	    }
	    
	    // Language 0 selects the CZ strings and 1 the SK strings; any other value keeps the
	    // layout's default labels.
	    if (  SharedData.Settings.language == 0 ){
	    	label = findViewById(R.id.zastavky_label);
	    	label.setText ( getApplicationContext().getResources().getString( R.string.message16_CZ ) );

	    	label = findViewById(R.id.zastavky_label1);
	    	label.setText ( getApplicationContext().getResources().getString( R.string.message17_CZ ) );
	    	
	    }   
	    
	    if (  SharedData.Settings.language == 1 ){
	    	label = findViewById(R.id.zastavky_label);
	    	label.setText ( getApplicationContext().getResources().getString( R.string.message16_SK ) );

	    	label = findViewById(R.id.zastavky_label1);
	    	label.setText ( getApplicationContext().getResources().getString( R.string.message17_SK ) );
	    	
	    }	       
		
	}

	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;
	}		
		
	/**
	 * Called from the layout and from the marker click handler in getOkoli; the view argument is
	 * not read, so null is passed there.
	 */
	public void showJR(View v){
	
		 new LoadViewTask().execute();			
		
	} 
	
	public void back(View v){
		
        finish();        
		
	} 	
	
	
	/**
	 * Runs the departure search off the UI thread. onPreExecute shows a blocking progress dialog,
	 * doInBackground fills SharedData.DataLinkyOdjezdy and SharedData.DataOdjezdy, and
	 * onPostExecute opens the result screen. cas and zastavka are fields so that onPostExecute can
	 * pass them on.
	 */
	private class LoadViewTask extends AsyncTask<Void, Integer, Void>{
		
		int cas;
		ComboBox mylistZastavky;
		TZastavka zastavka;
		
		 @Override
		 protected void onPreExecute() {
	     
	     progressDialog = ProgressDialog.show(OdjezdyJR.this, "", "Vyhledávání...", false, false);
		     
		 }
		
		
		@Override
		protected Void doInBackground(Void... params){
			
			synchronized (this){	
				
				
				mylistZastavky = (ComboBox) findViewById(R.id.combobox_zastavky);
				// The combo box id is the stop id, converted to a string key for the stop
				// collection.
				zastavka = SharedData.DataZastavky.getZastavkaById( Integer.toString(mylistZastavky.getSelectedId()) );
				
				
				Calendar mcurrentTime = Calendar.getInstance( Locale.getDefault() );
				
				// Current local time is the search start, e.g. 14:35 becomes 14*60+35 = 875
				// minutes.
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);				
				
				// time of day in minutes
				cas = hour * 60 + minute; 	
				
				// Cleared first so that a stop without lines leaves null rather than the previous
				// stop's lines.
				SharedData.DataLinkyOdjezdy = null;
				
				// filter: lines departing from the selected stop
				if ( (zastavka != null) && (zastavka.LinkyZeZastavky != null) ){
					SharedData.DataLinkyOdjezdy = new ArrayList<>();	
					
					for (int i=0; i<zastavka.LinkyZeZastavky.size(); i++)
						SharedData.DataLinkyOdjezdy.add (zastavka.getLinkaByIndex(i) );
				}
				
				
				// Mode 0 computes departures locally from the selected date (as text and as a
				// date-time), the start minute, the stop id and the line filter. Otherwise the
				// server returns them as JSON, with the date in the getDateText_ form, and
				// TLoadData parses them into SharedData.
				if ( SharedData.Settings.connection_type == 0 ){
									
				SharedData.DataOdjezdy = SharedData.getOdjezdyLinek( 
											
						( (widgets.Calendar) findViewById(R.id.datebox_odjezdyJR) ).outputDate.getDateText(),
						
						SysUtils.StringDate2DateTime( ( (widgets.Calendar) findViewById(R.id.datebox_odjezdyJR) ).outputDate.getDateText() ),
						
						cas,							
						zastavka.id_zastavky,
						SharedData.DataLinkyOdjezdy,						
						0 );    		        		
 					    
	    		} else {
	    			
	    			String URL = "http://www.timetables.example/jrw50/php/data/ListOdjezdyJSON_1.php?"+
					"location="+location+
					"&packet="+packet+
					"&zastavka="+zastavka.id_zastavky+
					"&cas="+cas+	    							
					"&datum="+( (widgets.Calendar) findViewById(R.id.datebox_odjezdyJR) ).outputDate.getDateText_();				    		        		
			
	    			SharedData.DataOdjezdy = TLoadData.getOdjezdyOnLine( TLoadData.getJSONfromURL( URL ), SharedData );

	    		}	

			}
			
			return null;
			
		}
		    
		@Override
		protected void onProgressUpdate(Integer... values) {
			
			progressDialog.setProgress(values[0]);
		}				
		
		@Override
		protected void onPostExecute(Void result){			
			
			// Runs on the UI thread after doInBackground finishes, so the dialog can be dismissed
			// and the next activity started here.
			progressDialog.dismiss();
			
			Intent intent = new Intent( OdjezdyJR.this, JRListRowsOdjezdy.class);
			
			Bundle bundle = new Bundle();
			// Location and packet are taken from SharedData here, not from this activity's intent
			// fields.
			bundle.putInt( "location", SharedData.DataLocation );
			bundle.putInt( "packet", SharedData.DataPacket );
			// Both date forms are passed on: datum as getDateText and _datum as getDateText_, the
			// same two forms used for the local and the server search.
			bundle.putString( "datum", ( (widgets.Calendar) findViewById(R.id.datebox_odjezdyJR) ).outputDate.getDateText() ); 
			bundle.putString( "_datum", ( (widgets.Calendar) findViewById(R.id.datebox_odjezdyJR) ).outputDate.getDateText_() ); 
			bundle.putInt( "id_zastavky", zastavka.id_zastavky );
			bundle.putInt( "cas", cas );
													
			
			intent.putExtras(bundle);
			
			startActivity(intent);
			
		}

	}	

	/**
	 * Selects the stop closest to the stored GPS position. Coordinates are scaled by 1000 and
	 * compared by straight-line distance in degree space, e.g. offsets of 0.002 and 0.001 degrees
	 * give sqrt(2*2+1*1) ≈ 2.24. Stops without a latitude, or with a zero latitude or longitude,
	 * are skipped. With no stored position nothing is measured and index 0 is chosen.
	 */
	public void getLocZastavka( View v ){
		
		double mlocationGPSloca = 0.0;
		double mlocationGPSlocb = 0.0;
		
		
		if ( SharedData.locationGPS != null ){
			mlocationGPSloca = ( SharedData.locationGPS.getLatitude()*1000 );
			mlocationGPSlocb = ( SharedData.locationGPS.getLongitude()*1000 );
		}
		
		
		// Starting value above any expected distance, so the first measured stop replaces it.
		double mdist   = 9999999;
		
		
		// select the stop nearest to the current GPS position
		int pos = 0;		
		for ( int i=0; i<SharedData.DataZastavky.size(); i++){
			
			TZastavka mzastavka = SharedData.DataZastavky.getZastavkaByIndex(i);
			
			if ( SharedData.locationGPS != null && mzastavka.loca != null ){

				double mloca = Double.valueOf( mzastavka.loca )*1000;
				double mlocb = Double.valueOf( mzastavka.locb )*1000;			

				if ( ( mloca != 0 ) && ( mlocb != 0 ) ){
					double mBaseA = Math.abs( mloca - mlocationGPSloca ) * Math.abs( mloca - mlocationGPSloca );
					double mBaseB = Math.abs( mlocb - mlocationGPSlocb ) * Math.abs( mlocb - mlocationGPSlocb );				

					double c = Math.sqrt( mBaseA + mBaseB);

					System.out.println( mloca + ";" + mlocb +  " - " + c );

					if ( mdist > c ) {
						mdist = c;
						pos = i;
					}
				}
			}
		}		
		
		ComboBox cb = (ComboBox) findViewById(R.id.combobox_zastavky);
		// pos is an index in SharedData.DataZastavky order; a null list with a position is the
		// same call the marker handler uses to select a stop.
		cb.setStringList ( null, pos );
	}
	
	 /**
	  * Clears the search text, hides the map panel and removes all markers; mMap must already have
	  * been set by onMapReady.
	  */
	 public void deleteOkoli(View v){
		 
		EditText okoli = (EditText) findViewById(R.id.edit_okoli); 
	    okoli.setText("");		    
	    
	    LinearLayout llayout = (LinearLayout) findViewById(R.id.layoutmap);
	    llayout.setVisibility(View.GONE);
	    
	    mMap.clear();
	    
	 }
	
	public void refreshComboZastavky( ArrayList<TComboListData> arrayList ){
				
		ComboBox cb = (ComboBox) findViewById(R.id.combobox_zastavky);
		cb.setStringList ( arrayList, 0 );
		
	}
	
	/**
	 * Linear search of _myarraylist for this stop id. It returns the last matching position, or 0
	 * when the id is absent, so an unknown stop selects the first entry.
	 */
	public int getPositionOkoli ( int id_zastavky ){
		
		int index = 0;
		
		for (int i=0; i<_myarraylist.size(); i++){
			TComboListData mcombo = _myarraylist.get(i);
			
			if ( mcombo.id == id_zastavky ){
				index = i;
			}			
			
			
		}		
		
		
		return index;		
		
	}
	
	/**
	 * Runs a Places text search for the typed text plus the current city name and adds a default
	 * marker for each result. It adds a blue marker for every stop near a result and moves the
	 * camera to the result nearest SharedData.SLat/SLng. Whatever the response status, the map
	 * panel is then shown at half the display height.
	 */
	public void getOkoli(View v) throws JSONException{
		 
		// Markers from the previous search are removed before the new ones are added.
		mMap.clear();
		
		
		JSONObject json = new JSONObject( TLoadData.getJSONfromURL ( "https://maps.googleapis.com/maps/api/place/textsearch/json?query=" + 
     								  Uri.encode( ( (EditText)findViewById(R.id.edit_okoli) ).getText().toString() ) + "+" + SharedData.Settings.locations_city[ SharedData.Settings.GetIndexLocation( SharedData.Settings.location ) ] +
                                      "&key=YOUR_API_KEY"  ) );
		
		
		
		if ( json.getString("status").trim().equals("OK") ) {

			// A new SharedData.DataOkoli is created on each successful search; zastavkyOkoli maps
			// the ids of the blue stop markers to their stops for the click handler.
			SharedData.DataOkoli = new TZastavky();
			TZastavkyOkoli zastavkyOkoli = new TZastavkyOkoli();  
			TBodOkoli bod = new TBodOkoli();
			
			double mdist = 999999999;
			
			
			LatLng coords = null;
				
			for ( int i=0; i<json.getJSONArray("results").length(); i++){		
					JSONObject loc = json.getJSONArray("results").getJSONObject(i).getJSONObject("geometry").getJSONObject("location");
					
					
					// Distance uses absolute coordinate values scaled by 1000, e.g. differences of
					// 0.003 and 0.004 give sqrt(9+16) = 5. With >=, a later result at an equal
					// distance wins.
					double diff1 = Math.abs(Math.abs(loc.getDouble("lat"))-Math.abs(SharedData.SLat));
					double diff2 = Math.abs(Math.abs(loc.getDouble("lng"))-Math.abs(SharedData.SLng));
					
					
					double total = Math.sqrt( diff1*1000*(diff1*1000) + (diff2*1000*(diff2*1000)) );
					
					// remember the result nearest to the stored position for the camera
					if (mdist >= total){
						bod.lat = loc.getDouble("lat");
						bod.lng = loc.getDouble("lng");
						mdist = total; 
					}
					
					coords = new LatLng( loc.getDouble("lat"), loc.getDouble("lng"));
					
					mMap.addMarker(new MarkerOptions()
							.position( coords)
							.title( json.getJSONArray("results").getJSONObject(i).getString("name") ).snippet( json.getJSONArray("results").getJSONObject(i).getString("formatted_address")  )
							);			

					// mark the stops near this result
					for ( int j=0; j<SharedData.DataZastavky.size(); j++){
						TZastavka zastavka = SharedData.DataZastavky.getZastavkaByIndex(j);
						if ( zastavka.loca == null ) continue;
						
						
						
						double a = Math.abs( loc.getDouble("lat") - Double.parseDouble( zastavka.loca ) );
						double b = Math.abs( loc.getDouble("lng") - Double.parseDouble( zastavka.locb ) );
								
						// The neighbourhood is a box, not a circle: a stop 0.002 degrees off in
						// latitude but 0.004 in longitude is left out.
						if ( (a <= 0.003) && (b <= 0.003) ){
							Marker mark = mMap.addMarker(
									new MarkerOptions()
							.position( new LatLng( Double.parseDouble( zastavka.loca ), Double.parseDouble( zastavka.locb ) ) )
									.title( zastavka.nazev_zastavky ).snippet("").
									icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
							// Stored under the marker id so that a click on this marker can be
							// traced back to its stop.
							zastavkyOkoli.addZastavka(zastavka, mark.getId() );
						   } 
						
					}
					
			}		
			
			// Zoom level 15, centred on the result nearest the stored position.
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( bod.lat, bod.lng ), 15));
			
			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker marker) {
					// Only blue stop markers are registered in zastavkyOkoli. Clicking one selects
					// that stop in the combo box and starts the departure search at once.
					// Returning false keeps the map's default behaviour of showing the info window
					// and centring the marker.
					if ( zastavkyOkoli != null ){
						if ( zastavkyOkoli.getZastavkaById(marker.getId()) != null){
							
								     ComboBox cb = (ComboBox) findViewById(R.id.combobox_zastavky);
									 cb.setStringList ( null, getPositionOkoli( zastavkyOkoli.getZastavkaById(marker.getId()).id_zastavky ) );
									
									 showJR(null); 
						   }
						
					}
						
					return false;
				}	
			});
			
	
	}
	
	
	
		
		// The map panel gets half the display height. applyDimension with pixel units returns the
		// value unchanged, so a 1920 px display gives a 960 px panel.
		int height = getWindowManager().getDefaultDisplay().getHeight();
		
		Resources r = getResources();
		int dim = (int) TypedValue.applyDimension(
		        TypedValue.COMPLEX_UNIT_PX, height, r.getDisplayMetrics());

		
		LinearLayout llayout = (LinearLayout) findViewById(R.id.layoutmap);
		ViewGroup.LayoutParams params = llayout.getLayoutParams();
        params.height = dim/2;
        llayout.setLayoutParams(params);					    
	    llayout.setVisibility(View.VISIBLE);
		
	 }	      

     
	 /**
	  * Adapter that draws every item, both closed and in the drop-down, with the row_zastavky
	  * layout. It reuses convertView when one is given and only sets the stop name for that
	  * position.
	  */
	 public class MyCustomAdapterZastavky extends ArrayAdapter<String>{

			private String[] nazev_zastavky;
			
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
				
		    public View getCustomView(int position, View convertView, ViewGroup parent) {
			    if (convertView == null) {
			        LayoutInflater inflater = getLayoutInflater();
			        convertView = inflater.inflate(R.layout.row_zastavky, parent, false);
			    }
			    TextView tvname = (TextView) convertView.findViewById(R.id.zastavky_nazev);
			    tvname.setText(nazev_zastavky[position]);
			    return convertView;
			}
    };

    
    /**
     * Builds the stop list for the combo box and stores it in _myarraylist. With a connection type
     * other than 0, the stops are first downloaded and parsed into SharedData, and the list then
     * follows that collection's index order.
     */
    public void setMyListAdapterZastavky(){
		
     	//-------------------------------------------------------------------------
		// Zpracujeme JSON soubor
     	//-------------------------------------------------------------------------
		if ( ( SharedData.Settings.connection_type != 0 ) ){
			String json = TLoadData.getJSONfromURL( "http://www.timetables.example/jrw50/php/data/ListZastavkyJSON_1.php?"+"&location="+location + "&packet=" + packet );			

			//-------------------------------------------------------------------------
			// Zpracujeme Data
			//-------------------------------------------------------------------------			
			TLoadData.getZastavkyDataOnLine( json, SharedData );
		}
		
     	//-------------------------------------------------------------------------
		// Zpracujeme List
     	//-------------------------------------------------------------------------     	
		
		ArrayList<TComboListData> mzastavkaList = new ArrayList<TComboListData>();		
		
        // In mode 0 the loop asks for stop ids 1 to size by id. Stops with an empty name are left
        // out, so combo positions can differ from collection indexes.
        if ( SharedData.Settings.connection_type == 0 ){	
		
			for ( int i=0; i<SharedData.DataZastavky.size(); i++){
				
				TZastavka zastavka = SharedData.DataZastavky.getZastavkaById( Integer.toString( i + 1 ) );					
				
				TComboListData comboListData = new TComboListData(); 
				
				comboListData.id = zastavka.id_zastavky;
				comboListData.text = zastavka.nazev_zastavky;
				
				
		        if ( !"".equals(comboListData.text) ) mzastavkaList.add( comboListData );
				
			}	
		
		} else {
			
			for ( int i=0; i<SharedData.DataZastavky.size(); i++){

				TZastavka zastavka = SharedData.DataZastavky.getZastavkaByIndex( i );					
				
				TComboListData comboListData = new TComboListData(); 
				
				comboListData.id = zastavka.id_zastavky;
				comboListData.text = zastavka.nazev_zastavky;

				mzastavkaList.add( comboListData );
			}
		}
	        
		ComboBox cb = (ComboBox) findViewById(R.id.combobox_zastavky);
		  cb.setEnableSearch(true);				   
   	      // The selection listener does nothing; the chosen stop is read from the combo box when
   	      // the search runs.
   	      cb.setOnSelectedListener(new ComboBox.OnSelectedListener() {
				
				@Override
				public void OnSelected( int index ) {
					
				}
			});			
		
		
		  // The first stop starts selected.
		  cb.setStringList(mzastavkaList, 0);
	      _myarraylist = mzastavkaList;
				
    	
    }		    
	
}
