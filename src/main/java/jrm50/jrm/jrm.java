/*
 * The main screen of a timetable app: on creation it loads saved settings into a fresh
 * TSharedData, chooses a language, sets up the map, location updates and an action bar, shows the
 * map only in online mode, and loads the current packet and its data. SharedData is the state
 * every part reads and writes: DataLocation and DataPacket, the loaded data sets, the map and the
 * position marker. Menu and button handlers copy DataLocation and DataPacket into the location and
 * packet fields and start other screens with them as extras, or show a toast when DataPacket is
 * -1. refreshSettings chooses the packet, from a JSON service online or by today's date offline,
 * and fills the data sets. Two AsyncTask classes work out departures from a stop at the current
 * minute and open JRListRowsOdjezdy, and a third downloads the offline data sets behind a progress
 * dialog.
 */
package jrm50.jrm;

import Structures.Data.TDataBridge;
import Structures.Data.TLinka;
import Structures.Data.TLoadData;
import Structures.Data.TOblibeneItem;
import Structures.Data.TPacket;
import Structures.Data.TSharedData;
import Structures.Data.TSmer;
import Structures.Data.TTrasa;
import Structures.Data.TZastavka;
import Structures.Utils.Settings;
import Structures.Utils.SysUtils;
import Structures.Utils.TCalendar;
import Structures.Utils.TComboListData;
import Structures.Utils.TDateTime;
import Structures.Utils.TListOblibeneData;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.markupartist.android.widget.ActionBar;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import widgets.ComboBox;
import widgets.ListOblibene;
import widgets.Wait;

/**
 * The map from OnMapReadyCallback is kept in SharedData.mMap. The location updates requested in
 * this class go to the anonymous locationListener built in onCreate, not to this class's own
 * LocationListener methods.
 */
public class jrm extends AppCompatActivity implements OnMapReadyCallback, LocationListener {
	
	/**
	 * Id passed to showDialog by AsyncDownload; onCreateDialog turns it into the horizontal
	 * download progress dialog.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	/**
	 * Id for the date picker built in onCreateDialog from pYear, pMonth and pDay.
	 */
	public static final int DATE_DIALOG_ID = 1;	
	private ProgressDialog mProgressDialog;
	private DatePickerDialog mDateDialog;
	/**
	 * pYear, pMonth and pDay open the date picker and are overwritten by pDateSetListener with the
	 * picked date, so the next picker opens on it; as int fields they start at 0.
	 */
	private int pYear;
	private int pMonth;
	private int pDay;
	
		
	private WebView browser;
	private String htm;	
	/**
	 * Both location and packet are -1 when none is known. The handlers copy them from SharedData
	 * before use, and refreshSettings sets them while it loads data.
	 */
	public int location=-1;
	public int packet=-1;	
	/**
	 * Written by getLocation when a last known position is found; refresh_position reads its own
	 * local copies instead.
	 */
	double latitude; // latitude
	double longitude; // longitude
	/**
	 * Last result of getLocation. refresh_position clears it before the call so that the GPS
	 * branch in getLocation can run.
	 */
	Location loc;	
		
	// flag for GPS status
    boolean isGPSEnabled = false;
 
    // flag for network status
    boolean isNetworkEnabled = false;
 
    // flag for GPS status
    boolean canGetLocation = false;
    
    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
 
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute	
	
	
	/**
	 * Obtained in onCreate and fetched again by getLocation; onDestroy unregisters
	 * locationListener from it.
	 */
	private LocationManager locationManager=null;
	LocationListener locationListener=null;
	/**
	 * Set to GPS_PROVIDER in onCreate; every update request and last-known lookup outside
	 * getLocation uses this provider.
	 */
	private String provider;
	private Data data = new Data();
	/**
	 * The single object shared by this screen and the code it calls; onCreate also stores it in
	 * TDataBridge.object and in its own Self field.
	 */
	public TSharedData SharedData = null;	
	public ActionBar actionBar;	
	public TextView packet_popis;
	/**
	 * Message text in the chosen language, built by refreshSettings (message1 to message3) and by
	 * showJR (message4).
	 */
	public String mes = "";
	SupportMapFragment mapFragment;	
	/**
	 * Stays false until the first fix reaches locationListener, so the map is centred on the
	 * position only once per creation.
	 */
	public boolean firstChange = false;
	/**
	 * Shared by both departure tasks; each task replaces it in onPreExecute and dismisses it in
	 * onPostExecute.
	 */
	private ProgressDialog progressDialog;
	
	
	/**
	 * The last list handed to the stop combo box by setMyListAdapterZastavky.
	 */
	private ArrayList<TComboListData> _myarraylist;	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: settings must be loaded before the language check, the layout must be
        // set before views and the map fragment are looked up, and SharedData must be complete
        // before getActualPacketAndLoadData runs.
        super.onCreate(savedInstanceState);
        
        // Shared objekt s daty a komunkacni funkce
        firstChange = false;
        // A new shared object on every creation, so nothing loaded by an earlier instance carries
        // over.
        SharedData =  new TSharedData();
        SharedData.Settings = new Settings(getApplicationContext());
        SharedData.mainScreen = this;
		SharedData.Context = getApplicationContext();
		SharedData.Settings.LoadSettings(getApplicationContext(),getPackageName());
		// A language of -1 means none was chosen. The display name of the default locale is
		// compared with two fixed names: 0 selects the _CZ resources and 1 the _SK ones. For
		// example, a device that shows "slovenčina" gets 1, and refreshSettings later uses
		// message1_SK.
		if (SharedData.Settings.language==-1) {			
			String lang = Locale.getDefault().getDisplayLanguage();
			if (lang.compareTo("čeština") == 0) { SharedData.Settings.language = 0; };
			if (lang.compareTo("slovenčina") == 0) { SharedData.Settings.language = 1; };
			SharedData.Settings.SaveSettings(getPackageName());
		}		
		// No name matched, so it falls back to 0. The value is saved so that this detection runs
		// only while the setting is still -1.
		if (SharedData.Settings.language==-1) {			
			SharedData.Settings.language = 0;				
			SharedData.Settings.SaveSettings(getPackageName());
		}		
				
		// data
		TDataBridge.object = SharedData;		
		SharedData.Self = SharedData;
		
		// Must run before findFragmentById and findViewById below, which look up views in this
		// layout.
		setContentView(R.layout.main);		

		// Get the SupportMapFragment and request notification
        // when the map is ready to be used.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_main);        
        // The map arrives later through onMapReady. Until then SharedData.mMap is null and
        // changePosition draws nothing.
        mapFragment.getMapAsync(this);       
        // Request code 1 is the code that onRequestPermissionsResult checks before it starts
        // updates.
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
		
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);		
		
		provider = LocationManager.GPS_PROVIDER;
	    if (provider == null) provider = LocationManager.NETWORK_PROVIDER;
	  
	    // Cleared so that the first fix, or the first last-known position, counts as new and moves
	    // the map.
	    SharedData.locationGPS = null;
	    
		// Listener registered for updates in onCreate and onRequestPermissionsResult. Each fix
		// replaces SharedData.locationGPS, but the map is moved only when no position was stored
		// before or firstChange is still false.
		locationListener = new LocationListener(){
			@Override
			public void onProviderDisabled(String provider) {  
			}  
			
			@Override
		    public void onLocationChanged(Location location)
		    {	
				Location lastPosition = SharedData.locationGPS;		
				SharedData.locationGPS = location;	
				if ((lastPosition==null) || (firstChange==false)) {
					firstChange = true;
					changePosition(null);
				}				
		    }
			
			@Override
			public void onStatusChanged(String provider, int status,Bundle extras) {
			}
			@Override
			public void onProviderEnabled(String provider) {
			}  
		};
		// Thresholds are 1 ms and 1 m. Frequent updates only refresh the stored location; the map
		// moves once. Without the permission asked for above they start when it is granted.
		if (provider != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) 		
			locationManager.requestLocationUpdates(provider, 1, 1, locationListener);
		
		// zapni lokalizaci
		this.getPosition();		
		
		// schovej titulek
		getSupportActionBar().hide();        
		
		// actionbar			
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		// The home action uses createIntent, so tapping it clears any screens above this one.
		actionBar.setHomeAction(new ActionBar.IntentAction(this, createIntent(this), R.drawable.home));			
	    // First custom action: opens the settings dialog through runSetting.
	    ActionBar.IntentAction action1 = new ActionBar.IntentAction(this, new ActionBar.ClickAction(){
	    @Override
		   public void onClick()
		   {
	   	      runSetting();
		   }
	    }, R.drawable.ic_settings);
	    actionBar.addAction(action1);	
	    
	    // Second action: opens the context menu anchored on the action bar view at index 1. Its
	    // items come from onCreateContextMenu and are handled by menuChoice.
	    ActionBar.IntentAction action2 = new ActionBar.IntentAction(this, new ActionBar.ClickAction(){
		    @Override
			   public void onClick()
			   {
		    	  openContextMenu(actionBar.getViewAt(1));
			   }
		   }, R.drawable.menu1);
	    actionBar.addAction(action2);    
	    // Without this registration openContextMenu on that view would show no menu.
	    registerForContextMenu(actionBar.getViewAt(1));	
				
		SharedData.Settings.change = true;
		// cteni nastaveni a ulozenych indexu
		SharedData.DataLocation = SharedData.Settings.location;							
		SharedData.actionBar = actionBar;					
		
		// With no connection, online mode (1) is switched to offline (0) for this session; the
		// change is not saved here.
		if (!SharedData.hasConnection()) {
			if (SharedData.Settings.connection_type==1) {
				SharedData.Settings.connection_type = 0; // offline
			}
		}
		
		// In online mode the map area gets 1/2.5 of the screen height. COMPLEX_UNIT_PX leaves the
		// value unchanged, so a 1920 px display gives 768 px.
		if (SharedData.Settings.connection_type==1) { // online mod 				
			int mapViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getWindowManager().getDefaultDisplay().getHeight(), this.getResources().getDisplayMetrics());			        
			LinearLayout layoutMap = (LinearLayout) findViewById(R.id.layoutmap_main);
			ViewGroup.LayoutParams params = layoutMap.getLayoutParams();
			params.height = (int) (mapViewHeight/2.5);
			layoutMap.setLayoutParams(params);
			layoutMap.setVisibility(View.VISIBLE);			
			ImageView MyposImg = (ImageView) findViewById(R.id.myLocation);
			MyposImg.setVisibility(View.VISIBLE);
		} else {			
			LinearLayout layoutMap = (LinearLayout) findViewById(R.id.layoutmap_main);				
			layoutMap.setVisibility(View.GONE);
			ImageView MyposImg = (ImageView) findViewById(R.id.myLocation);
			MyposImg.setVisibility(View.GONE);
		}
		
		// Picks the packet for the stored location and loads its data into SharedData.
		SharedData.getActualPacketAndLoadData(this,SharedData.DataLocation,actionBar);
		
		// pokud neni nastevna lokalita spustime nastaveni		
		if (SharedData.Settings.location==-1) {
			// A location of -1 means no place has been chosen yet, so settings open straight away.
			runSetting();
	    }				 		
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// the updates and the position that onCreate left for the granted permission
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && provider != null) {
			locationManager.requestLocationUpdates(provider, 1, 1, locationListener);
			// Centres the map on the last known position if no position is stored yet.
			getPosition();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops locationListener from writing into SharedData and the map after this screen is
		// gone.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	/**
	 * Works only with the location permission. It replaces SharedData.locationGPS with the
	 * provider's last known position, which may be null, and redraws only when nothing was stored
	 * before.
	 */
	public void getPosition() {
		if (provider != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {		
			Location lastPosition = SharedData.locationGPS;			
			SharedData.locationGPS = locationManager.getLastKnownLocation(provider);
			if (lastPosition==null) { // zobraz polohu pouze pokazde 1x			
				changePosition(null);
			}	
		}			
	}	   
  
	/**
	 * Removes the previous marker before it adds one, so at most one position marker exists, then
	 * zooms the camera to level 15 on it. Nothing happens while the map is not ready. With no
	 * position, only the old marker is removed.
	 */
	public void changePosition(View v) {	
		if (SharedData.mMap!=null) {
			if (SharedData.myPosition!=null) {
				SharedData.myPosition.remove();
			}
			if (SharedData.locationGPS!=null) {				
				SharedData.myPosition = SharedData.mMap.addMarker(new MarkerOptions()
		        .position(new LatLng(SharedData.locationGPS.getLatitude(), SharedData.locationGPS.getLongitude()))		       
		        .title("Moje pozice").snippet("")
		        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
				SharedData.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(SharedData.locationGPS.getLatitude(), SharedData.locationGPS.getLongitude()), 15));				
			}
		}		
	}
	
	// GPS custom listener
	@Override
    public void onLocationChanged(Location location)
    {	
		// Same rule as the anonymous listener, without the firstChange flag: the map moves only
		// when this is the first stored position.
		Location lastPosition = SharedData.locationGPS;		
		SharedData.locationGPS = location;	
		if ((lastPosition==null)) {			
			changePosition(null);
		}				
    }

	@Override
	public void onProviderDisabled(String provider)  {
	}

	
	@Override
	public void onProviderEnabled(String provider)  {
	}

	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)  {
	} 
	
	// GOOGLE MAP EVENT ON READY 
	@Override
    public void onMapReady(GoogleMap googleMap) {   
		// From here on changePosition can draw the position marker.
		SharedData.mMap = googleMap;
    }
    
	// FILL COMBOBOX OF STOP NAMES OR STOP IDS
	public void setMyListAdapterZastavky() {
		
		// In any mode other than offline, the whole stop table for the location and packet fields
		// is fetched first, so those fields must already hold valid values. The JSON goes to
		// TLoadData together with SharedData, and the loops below read SharedData.DataZastavky.
		if (SharedData.Settings.connection_type!=0) {
			 // NACTI CELOU TABULKU ZASTAVEK
			String url = "http://www.jr-data.example/jrw50/php/data/ListZastavkyJSON_1.php?&location=" + location + "&packet=" + packet;						    	     
			String json = TLoadData.getJSONfromURL(url);	    	
			TLoadData.getZastavkyDataOnLine(json, SharedData);	   
		}
		
		ArrayList<TComboListData> myarraylist = new ArrayList<TComboListData>();          
		// Offline, stops are looked up by the ids "1" to size(), and entries with an empty name
		// are left out. For example, size 3 queries "1", "2" and "3". Online, every entry is taken
		// by index with no filter.
		if (SharedData.Settings.connection_type==0) {
			TZastavka zastavka;
			for (int i=0; i<SharedData.DataZastavky.size(); i++) { // all datas			
				zastavka = SharedData.DataZastavky.getZastavkaById(Integer.toString(i+1));				
				TComboListData ComboListData = new TComboListData();
				ComboListData.id = zastavka.id_zastavky; 				
				ComboListData.text = zastavka.nazev_zastavky;
				if (!"".equals(ComboListData.text)) {				
					myarraylist.add(ComboListData);
				}				
			}
		} else {
			TZastavka zastavka;
			for (int i=0; i<SharedData.DataZastavky.size(); i++) { // all datas			
				zastavka = SharedData.DataZastavky.getZastavkaByIndex(i);
				TComboListData ComboListData = new TComboListData();
				ComboListData.id = zastavka.id_zastavky;
				ComboListData.text = zastavka.nazev_zastavky;
				myarraylist.add(ComboListData);
			}		
		}
		
		// The combo box supports searching. Its selection listener does nothing; LoadViewTask
		// reads the chosen id later through getSelectedId.
		ComboBox cboZastavky = (ComboBox)findViewById(R.id.combobox_zastavky_main);
		cboZastavky.setEnableSearch(true);		
		cboZastavky.setOnSelectedListener(new ComboBox.OnSelectedListener() {				 
			public void OnSelected(int ComboBoxId) {				
			}			
		});		
	    cboZastavky.setStringList(myarraylist, 0);		
	    
	    _myarraylist = myarraylist;		
		
	}
	
	// ACTION BEFORE LOAD
	private void loadProgress() {
		// OnDo runs refreshSettings and OnFinish then shows the main layer through postLoad, so
		// the layer appears only after the data is loaded.
		Wait prg = new Wait(this, "");
		prg.AddAction(new Wait.Action() {	    
			@Override
			public void OnDo() {
				refreshSettings();				
			}
		    @Override
		    public void OnFinish() { // Action on Correct Load Data	    	
		    		postLoad();			    	
		    }
		});	
		prg.Run();
	}
	
	// ACTION AFTER LOAD
	public void postLoad() {			
		RelativeLayout normal = (RelativeLayout)findViewById(R.id.noramllayer);			
		normal.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Chooses the packet for the current location and loads its data into SharedData. The local
	 * variable packet below hides the field of the same name, so the field is always written as
	 * this.packet. When no packet is found, every data set is cleared and mes holds message3.
	 */
	public void refreshSettings() {
		
		mes = "";		
		if (SharedData.Settings.language==0) { mes = getApplicationContext().getResources().getString(R.string.message1_CZ); }
		if (SharedData.Settings.language==1) { mes = getApplicationContext().getResources().getString(R.string.message1_SK); }
		
		location = SharedData.Settings.location;		
		
		// The title is looked up through GetIndexLocation. Any exception, for example from an
		// index that is not in the array, leaves the title empty.
		try {
			actionBar.setTitle(SharedData.Settings.locations[SharedData.Settings.GetIndexLocation(SharedData.Settings.location)]);
		} catch (Exception e) {
			actionBar.setTitle("");
		}
											
		TPacket packet = null;
		// Online, the packet number comes straight from the packet JSON service and no TPacket
		// object is kept, so DataVersion below keeps its previous value.
		if (SharedData.Settings.connection_type!=0) {
			this.packet=-1;			
			String url1 = "http://www.jr-data.example/jrw50/php/data/ListPacketJSON_1.php?location=" + location;
		    String json = TLoadData.getJSONfromURL(url1);	    	
			this.packet = TLoadData.getPacketDataOnLine(json);			
			mes = "";			
		} else		{
			// Cleared first so that a failed offline load leaves DataPackets null and this.packet
			// -1.
			SharedData.DataPackets = null;
			this.packet=-1;
			TLoadData.getPacketsDataOffLine(location,SharedData,getPackageName());
			if (SharedData.DataPackets!=null) {				
				// Picks the packet valid for today's date. mes then reads message2 followed by its
				// "from - to" dates.
				packet = SharedData.DataPackets.getPacketByDate(new TDateTime());
				if (packet==null) {
					this.packet=-1;					
				} else {
					this.packet=packet.packet;
					
					// vypis ktery paket								
					if (SharedData.Settings.language==0) { mes = getApplicationContext().getResources().getString(R.string.message2_CZ); }
					if (SharedData.Settings.language==1) { mes = getApplicationContext().getResources().getString(R.string.message2_SK); }
					mes += " " + packet.platny_od.getDateText() + " - " + packet.platny_do.getDateText(); 
					System.out.println(mes);
				}
			} else {
				this.packet=-1;				
			}						
			// vypis ze paket nebyl nalezen
			if (this.packet==-1) {
				if (SharedData.Settings.language==0) { mes = getApplicationContext().getResources().getString(R.string.message3_CZ); }
				if (SharedData.Settings.language==1) { mes = getApplicationContext().getResources().getString(R.string.message3_SK); }									
			}					
			System.out.println("---- ACTUAL PACKET " + this.packet);			
		}			
		// SharedData now holds the same location and packet that the loading below uses.
		SharedData.DataLocation = location;		
		SharedData.DataPacket = this.packet;
		if (packet!=null) {
			SharedData.DataVersion = packet.version; 
		}		
		System.out.println("----- verze dat : " + SharedData.DataVersion);
		
		// From here on SharedData refers to this activity rather than the application context.
		SharedData.Context = this;		
		SharedData.PackageName = getPackageName();
						
		// LOAD DATA						
		if (this.packet!=-1) {				
			if (SharedData.Settings.connection_type==0) { // offline mode			
				try {
				// Offline data is loaded only when checkData reports it complete; otherwise the
				// packet becomes -1 and every data set is dropped. Any exception thrown in this
				// block is ignored, and the fields stay as they were at that point.
				if (SharedData.checkData()==true) {
					SharedData.LoadOffLineData(); 
				} else {
					// pokud nektera data chybi
					this.packet=-1;
					if (SharedData.Settings.language==0) { mes = getApplicationContext().getResources().getString(R.string.message3_CZ); }
					if (SharedData.Settings.language==1) { mes = getApplicationContext().getResources().getString(R.string.message3_SK); }
					SharedData.DataPacket = this.packet;
					SharedData.DataLinky = null;
					SharedData.DataZastavky = null;
					SharedData.DataPoznamky = null;
					SharedData.DataKalendar = null; 
					SharedData.DataOblibene = null;	
				}
				} catch (Exception e) {}
			} else { // online
	    		// Online, the poznamky and zastavky tables are fetched for the current packet.
	    		// linky is set to null and fetched only when a screen needs it, for example in
	    		// oblibene.
	    		String url = "http://www.jr-data.example/jrw50/php/data/ListPoznamkyJSON_1.php?&location=" + location + "&packet=" + this.packet;						    	     
		    	String json = TLoadData.getJSONfromURL(url);	    	
				TLoadData.getPoznamkyDataOnLine(json, SharedData);	   
				
				// ---------- zastavky							
				url = "http://www.jr-data.example/jrw50/php/data/ListZastavkyJSON_1.php?&location=" + location + "&packet=" + this.packet;						    	     
		    	json = TLoadData.getJSONfromURL(url);	    	
				TLoadData.getZastavkyDataOnLine(json, SharedData);	  
				
				// ------------------- linky se nactou az pri potrebe
				SharedData.DataLinky = null;
				}			
			// Loaded in both modes, but only when a packet was found.
			TLoadData.LoadOblibene(getPackageName(), this.location, SharedData.Settings.connection_type, SharedData);
		} else {
			// pokud nejsou stahnuta zadna data
			SharedData.DataLinky = null;
			SharedData.DataZastavky = null;
			SharedData.DataPoznamky = null;
			SharedData.DataKalendar = null; 
			SharedData.DataOblibene = null;
		}
	}
	
	/**
	 * Forces a new layout pass and shows the offline or online icon that matches connection_type.
	 */
	public void onResumeSettings() {		
		findViewById(android.R.id.content).invalidate();
		findViewById(android.R.id.content).requestLayout();
		
		ImageView connect = (ImageView) findViewById(R.id.connecttype);
		if (SharedData.Settings.connection_type==0) {			 
			connect.setImageResource(R.drawable.offline);
		} else {
			connect.setImageResource(R.drawable.online);
		}
			
	} 
	
	// UDALOSTY JRW 
	
	// MENU ===============================================================================
	
	@Override  
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {  
        // Only language 0 or 1 inflates a menu; any other value leaves the menu empty.
        super.onCreateContextMenu(menu, v, menuInfo);     
        MenuInflater inflater = getMenuInflater();  
        if (SharedData.Settings.language==0) { inflater.inflate(R.layout.main_menu, menu); }
        if (SharedData.Settings.language==1) { inflater.inflate(R.layout.main_menu_sk, menu); }
    }  
	
	
	/**
	 * Handles both the context menu and the options menu. The location and packet fields are
	 * synced from SharedData first, so the started screens get the current values. Each item id
	 * matches at most one branch, and the item always counts as handled.
	 */
	public boolean menuChoice(MenuItem item) {
		this.location=SharedData.DataLocation;				
		this.packet=SharedData.DataPacket;
		if (item.getItemId() == R.id.m_jr_linky) {			
			this.LinkyJR(null);
		}		
		if (item.getItemId() == R.id.m_jr_zastavky) {			
			this.ZastavkyJR(null);
		}		
		if (item.getItemId() == R.id.m_jr_odjezdy) {
			this.OdjezdyJR(null);
		}
		if (item.getItemId() == R.id.m_spojeni) {			
			this.Spojeni(null);
		}
		if (item.getItemId() == R.id.m_nastaveni) {			
			this.runSetting();
		}	
		if (item.getItemId() == R.id.m_download) {			
			this.downloadData();
		}	
		if (item.getItemId() == R.id.m_oblibene) {			
			this.oblibene(null);
		}											
		if (item.getItemId() == R.id.m_exit) {			
			this.quit(null);
		}
		return true;
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
    	menuChoice(item);
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) { 
    	menuChoice(item);
    	return true;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) { 
    	MenuInflater inflater = getMenuInflater();        
        if (SharedData.Settings.language==0) { inflater.inflate(R.layout.main_menu, menu);  }
        if (SharedData.Settings.language==1) { inflater.inflate(R.layout.main_menu_sk, menu);  }	
    	return super.onCreateOptionsMenu(menu);    	
    }
    
    
	/**
	 * Opens the LinkaJR screen when a packet is loaded; otherwise a message4 toast in the chosen
	 * language is shown. ZastavkyJR, OdjezdyJR and Spojeni follow the same pattern for their own
	 * screens.
	 */
	public void LinkyJR(View v) {
		
		this.location=SharedData.DataLocation; 				
		this.packet=SharedData.DataPacket;
		String mes="";
		System.out.println(SharedData.DataPacket);
		if (SharedData.DataPacket!=-1) {			
			Intent intent_submit = new Intent(this,LinkaJR.class);
	        Bundle extras = new Bundle();
			
			 extras.putInt("location", this.location);
			 extras.putInt("packet", this.packet); 
			
	        intent_submit.putExtras(extras);
	        startActivity(intent_submit);
		} else {			
			if (SharedData.Settings.language==0) { mes = getApplicationContext().getResources().getString(R.string.message4_CZ); }
			if (SharedData.Settings.language==1) { mes = getApplicationContext().getResources().getString(R.string.message4_SK); }
			Toast.makeText(getApplicationContext(),mes, Toast.LENGTH_LONG).show();	
		}
	}
	
	/**
	 * Same check and extras as LinkyJR, but opens ZastavkaJR.
	 */
	public void ZastavkyJR(View v) {
		
		this.location=SharedData.DataLocation; 				
		this.packet=SharedData.DataPacket;
		String mes="";
		if (SharedData.DataPacket!=-1) {
			Intent intent_submit = new Intent(this,ZastavkaJR.class);
	        Bundle extras = new Bundle();
	        
			 extras.putInt("location", this.location);
			 extras.putInt("packet", this.packet); 
			
	        intent_submit.putExtras(extras);
	        startActivity(intent_submit);
		} else {			
			if (SharedData.Settings.language==0) { mes = getApplicationContext().getResources().getString(R.string.message4_CZ); }
			if (SharedData.Settings.language==1) { mes = getApplicationContext().getResources().getString(R.string.message4_SK); }
			Toast.makeText(getApplicationContext(),mes, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Same check and extras as LinkyJR, but opens OdjezdyJR.
	 */
	public void OdjezdyJR(View v) {	
		this.location=SharedData.DataLocation; 				
		this.packet=SharedData.DataPacket;
		String mes="";
		if (SharedData.DataPacket!=-1) {
			Intent intent_submit = new Intent(this,OdjezdyJR.class);
	        Bundle extras = new Bundle();
	        
			 extras.putInt("location", this.location);
			 extras.putInt("packet", this.packet); 
			
	        intent_submit.putExtras(extras);
	        startActivity(intent_submit);
		} else {			
			if (SharedData.Settings.language==0) { mes = getApplicationContext().getResources().getString(R.string.message4_CZ); }
			if (SharedData.Settings.language==1) { mes = getApplicationContext().getResources().getString(R.string.message4_SK); }
			Toast.makeText(getApplicationContext(),mes, Toast.LENGTH_LONG).show();
		}
	}
			
	
	/**
	 * Same check and extras as LinkyJR, but opens Spojeni.
	 */
	public void Spojeni(View v) {		
		this.location=SharedData.DataLocation; 				
		this.packet=SharedData.DataPacket;
		String mes="";
		if (SharedData.DataPacket!=-1) {
			Intent intent_submit = new Intent(this,Spojeni.class);
	        Bundle extras = new Bundle();
	        
			 extras.putInt("location", this.location);
			 extras.putInt("packet", this.packet); 
			
	        intent_submit.putExtras(extras);
	        startActivity(intent_submit);
		} else {			
			if (SharedData.Settings.language==0) { mes = getApplicationContext().getResources().getString(R.string.message4_CZ); }
			if (SharedData.Settings.language==1) { mes = getApplicationContext().getResources().getString(R.string.message4_SK); }
			Toast.makeText(getApplicationContext(),mes, Toast.LENGTH_LONG).show();	
		}
	}
	
	public void quit(View view)	{		
		finish();
     }
	
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP returns to an existing instance of this screen and closes any
	 * screens above it.
	 */
	public static Intent createIntent(Context context) {
        Intent i = new Intent(context, jrm.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }
    
	
	public void downloadData() {
		Intent myIntent = new Intent(this, Download.class);
	    startActivity(myIntent);		
	}
			
	/**
	 * When the settings dialog closes, the packet and its data are reloaded for
	 * SharedData.DataLocation, through the main screen stored in onCreate.
	 */
	private void runSetting() {			
		Parametry prg = new Parametry(this);
		prg.AddAction(new Parametry.Action() {	    
			@Override
			public void OnBeforeClose() {				
			}	
		    @Override
		    public void OnClose() {
		    	// Action on Correct Load Data
		    	// actualisation packets and load scheduler data		    	
		    	SharedData.getActualPacketAndLoadData(SharedData.mainScreen,SharedData.DataLocation,actionBar);			    	
		    }
		});	
		prg.show();		
	}
		
	
	/**
	 * Lists the saved entries whose location and connection type both match the current ones. Each
	 * list item's id is its index in DataOblibene, so the chosen id maps straight back to the
	 * entry: if indexes 0 and 2 match, the list holds ids 0 and 2. With no data or no match, a
	 * message5 toast is shown instead.
	 */
	public void oblibene(View v) {
		
		this.location=SharedData.DataLocation;
		String mes = "";			
		if (SharedData.Settings.language==0) { mes = getApplicationContext().getResources().getString(R.string.message5_CZ); }
		if (SharedData.Settings.language==1) { mes = getApplicationContext().getResources().getString(R.string.message5_SK); }
		
		if (this.SharedData.DataOblibene!=null) {			
			ArrayList<TListOblibeneData> pole =  new ArrayList<TListOblibeneData>();
			TListOblibeneData ListItem = null;
			for (int i=0; i < this.SharedData.DataOblibene.size(); i++) {				
				if ((this.SharedData.DataOblibene.getOblibeneItemByIndex(i).location==this.location) && (this.SharedData.DataOblibene.getOblibeneItemByIndex(i).type_connection==SharedData.Settings.connection_type)) {		
					ListItem = new TListOblibeneData();
					ListItem.id = i; 
					ListItem.text = this.SharedData.DataOblibene.getOblibeneItemByIndex(i).text; 
					ListItem.picture = -1;
					pole.add(ListItem);
				}
			}
			ListOblibene prg = new ListOblibene(this,pole, this.getPackageName());				
			// akce na zmene vyberu
				prg.setOnSelectedListener(new ListOblibene.OnSelectedListener() {
					@Override
					public void OnSelected(int ComboBoxId) {							
						// -1 means nothing was chosen, and nothing happens.
						if (ComboBoxId!=-1) { // pokud neni cist soubor vyber					
							// na nalezeni parametru	smer,trasa,linka
							final TOblibeneItem oblibene = SharedData.DataOblibene.getOblibeneItemByIndex(ComboBoxId);
							// The entry is final so that both Wait callbacks can use the same one.
							Wait wait = new Wait(jrm.this, "");
							wait.AddAction(new Wait.Action() {
							@Override
							public void OnDo() {
							TLinka linka = null;
							TSmer smer = null;
							TTrasa trasa = null;							
							// Online only, the data is fetched in a fixed order, because each step
							// needs the one before it. DataLinky gives the linka, and its id
							// selects the smery. The smer and trasa objects then select the spoje
							// for today's date. All requests use the entry's own location and
							// packet. Offline, nothing is fetched here.
							if (SharedData.Settings.connection_type!=0) {															
								String url = "http://www.jr-data.example/jrw50/php/data/ListLinkyJSON_1.php?location=" + oblibene.location + "&packet=" + oblibene.packet;						    	     
								String json = TLoadData.getJSONfromURL(url);	    	
								TLoadData.getLinkyDataOnLine(json, SharedData);

								// ------------------------ vycist data o smerech								
								linka = SharedData.DataLinky.getLinkaById(oblibene.linka);								
								String url1 = "http://www.jr-data.example/jrw50/php/data/ListSmeryJSON_1.php?linka=" + linka.id_linky + "&location=" + oblibene.location + "&packet=" + oblibene.packet;					    	     
								String json1 = TLoadData.getJSONfromURL(url1);	    	
								TLoadData.getSmeryDataOnLine(json1, linka, SharedData);
								//------------------------- vycist data o ztrasach								
								smer = linka.Smery.getSmerById(String.valueOf(oblibene.smer));
								String url2 = "http://www.jr-data.example/jrw50/php/data/ListTrasyJSON_1.php?linka=" + linka.id_linky + "&smer=" + oblibene.smer + "&location=" + oblibene.location + "&packet=" + oblibene.packet;						    	     
								String json2 = TLoadData.getJSONfromURL(url2);	    	
								TLoadData.getTrasyDataOnLine(json2, linka, SharedData);
								//------------------------ vycist data o spojich								
								trasa = linka.Trasy.getTrasaById(String.valueOf(oblibene.trasa));								
								String url3 = "http://www.jr-data.example/jrw50/php/data/ListSpojeJSON_1.php?linka=" + linka.id_linky + "&smer=" + oblibene.smer + "&tarif=" + oblibene.trasa + "&datum=" + (new TDateTime()).getDateText_() + "&location=" + oblibene.location + "&packet=" + oblibene.packet;						    	     
								String json3 = TLoadData.getJSONfromURL(url3);
								TLoadData.getSpojeDataOnLine(json3, linka, smer, trasa, SharedData);	    
							} 
							}
							@Override
							public void OnFinish() {
							// The screen opens with the entry's location, packet, linka, smer and
							// trasa. The current date is passed in both getDateText and
							// getDateText_ form.
							Intent intent_submit = new Intent(jrm.this,JRListRows.class);
							Bundle extras = new Bundle();
							extras.putInt("location", oblibene.location);
							extras.putInt("packet", oblibene.packet); 
							extras.putString("datum", (new TDateTime()).getDateText()); 
							extras.putString("_datum", (new TDateTime()).getDateText_());
							extras.putString("idLinky", oblibene.linka); 
							extras.putInt("idSmeru", oblibene.smer);
							extras.putInt("idTarif", oblibene.trasa);
							
							intent_submit.putExtras(extras);
							startActivity(intent_submit);
							}
							});
							wait.Run();
						}																
					}
				});
			if (pole.size()>0) {
				prg.Show();
			} else {
				Toast.makeText(getApplicationContext(),mes, Toast.LENGTH_LONG).show();	
			}
		} else {
			Toast.makeText(getApplicationContext(),mes, Toast.LENGTH_LONG).show();	
		}	
	}
    
  
    @Override
    protected Dialog onCreateDialog(int id) {
    	// The progress dialog text is message6 in the chosen language. Both dialogs are shown here
    	// before they are returned.
    	String mes = "";			
		if (SharedData.Settings.language==0) { mes = getApplicationContext().getResources().getString(R.string.message6_CZ); }
		if (SharedData.Settings.language==1) { mes = getApplicationContext().getResources().getString(R.string.message6_SK); }    	
        switch (id) {
        case DIALOG_DOWNLOAD_PROGRESS: //we set this to 0
            // A horizontal bar that cannot be cancelled; AsyncDownload sets its progress and
            // dismisses it.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(mes);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);            
            mProgressDialog.show();
            return mProgressDialog;
        case DATE_DIALOG_ID:
            // Opens on the date last stored by pDateSetListener.
            mDateDialog = new DatePickerDialog(this,
                        pDateSetListener,
                        pYear, pMonth, pDay);
            mDateDialog.show();
            return mDateDialog;
        default:
            return null;
        }
    }
    
    public void pokus() {	
    	Intent myIntent = new Intent(this, Maps.class);
    	startActivity(myIntent);
    }
    
    
	public void zoom_in() {
		browser.zoomIn();
	}
	
	public void zoom_out() {
		browser.zoomOut();
	}
	
	/**
	 * The browser parameter hides the field of the same name. When a position is found, three
	 * JavaScript calls on departureMap centre the map, set the position and show it, with the
	 * coordinates passed as quoted strings. Without a position a fixed toast is shown.
	 */
	public void refresh_position(WebView browser) {			
		loc = null;
		loc = getLocation();	
		// Get latitude of the current location
		if (loc!=null) {
			double latitude = loc.getLatitude();
			// Get longitude of the current location
			double longitude = loc.getLongitude();
			System.out.println("LAT : " + latitude);
			System.out.println("LONG : " + longitude);
			browser.loadUrl("javascript:departureMap.setMapCenter(\"" + latitude + "\", \"" + longitude + "\");");			
			browser.loadUrl("javascript:departureMap.setMyPosition(\"" + latitude + "\", \"" + longitude + "\");");
			browser.loadUrl("javascript:departureMap.showMyPosition();");		
		} else {
			Toast.makeText(getApplicationContext(),"Nejsou zapnuty funkce Určování polohy ani GPS.", Toast.LENGTH_LONG).show();	
		}
	}
	
	// **************************************************************************************************************
	// LOKALIZACE
	public Location getLocation() {
		       		 
	        try {
	            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	            System.out.println(locationManager);
	 
	            // getting network status
	            isNetworkEnabled = locationManager   
	                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);	 
	            System.out.println("NET " + isNetworkEnabled);
	            // getting GPS status
	            isGPSEnabled = locationManager
	                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
	            System.out.println("GPS " + isGPSEnabled);	            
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
	            
	            // get location from GPS Provider
	            if (isGPSEnabled) {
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

	// ACTIONS =====================================================================	
	public void ActualizationPacket(View view) {
		// Actualisation Packet		
		String url1 = "http://www.jr-data.example/jrw50/php/data/ListPacketJSON_1.php?location=" + SharedData.DataLocation;
    	// Asks the packet service for the current packet of DataLocation and passes its number to
    	// SharedData.Download for the same location.
    	String json1 = TLoadData.getJSONfromURL(url1);	    	
		SharedData.Download(this, null, SharedData.DataLocation, TLoadData.getPacketDataOnLine(json1));
	}
    
	/**
	 * LoadViewTask needs a loaded packet; without one the same message4 toast as the menu handlers
	 * is shown.
	 */
	public void showJR(View view) {		
		if (SharedData.DataPacket!=-1) {			
			new LoadViewTask().execute();															
		} else {			
			if (SharedData.Settings.language==0) { mes = getApplicationContext().getResources().getString(R.string.message4_CZ); }
			if (SharedData.Settings.language==1) { mes = getApplicationContext().getResources().getString(R.string.message4_SK); }
			Toast.makeText(getApplicationContext(),mes, Toast.LENGTH_LONG).show();	
		}
	}
	
	public void showJRDefault(View view) {
		// Unlike showJR, DataPacket is not checked; the task itself handles a missing default
		// stop.
		new LoadViewTaskDefault().execute();															
	}
	
	
    /*****************************************************************
    * Async Task to load the next view  - load departures
    ***************** ************************************************/
    private class LoadViewTaskDefault extends AsyncTask<Void, Integer, Void> {
    	
    	/**
    	 * Set in doInBackground and read in onPostExecute. Zastavka stays null when there is no
    	 * stop data or no default stop.
    	 */
    	TZastavka Zastavka;
    	int cas;
    	TCalendar Calend = new TCalendar(null,null,true);
    	
        @Override
        protected void onPreExecute() {
    		// A non-cancelable spinner stays up until onPostExecute dismisses it.
    		progressDialog = ProgressDialog.show(jrm.this, "", "Vyhledávání...", false, false);
            super.onPreExecute();
        }
        //running code in separate thread
        @Override
        protected Void doInBackground(Void... params) {
        	
            // Locks on this task instance, so it orders nothing between different tasks.
            synchronized (this) {
            	// The default stop is the one with id "30".
            	int vychoziZastavka = 30;
                if (SharedData.DataZastavky!=null) Zastavka = SharedData.DataZastavky.getZastavkaById(Integer.toString(vychoziZastavka));
                
                Calendar calendar  = Calendar.getInstance(Locale.getDefault());
        	    int hour = calendar.get(Calendar.HOUR_OF_DAY);
        	    int minute = calendar.get(Calendar.MINUTE);                                
        	    // Minutes since midnight; for example, 14:35 gives 14*60+35 = 875.
        	    cas = (hour*60+minute); // minuty
        	    
        	    // The departure lines are rebuilt from the stop's lines. They stay null when the
        	    // stop has no LinkyZeZastavky.
        	    SharedData.DataLinkyOdjezdy = null;
                if (Zastavka!=null) {                	 
					if (Zastavka.LinkyZeZastavky!=null) {
						SharedData.DataLinkyOdjezdy = new ArrayList<TLinka>();
						for (int i=0; i < Zastavka.size(); i++ ) {
							SharedData.DataLinkyOdjezdy.add(Zastavka.getLinkaByIndex(i));
						}
					}	
				}
                // Without data or without the default stop there are no departures to ask for.
                if (Zastavka==null) return null;
            
                // Offline, departures come from SharedData.getOdjezdyLinek with today's date as
                // text and as a parsed date, the minute, the stop and its lines. Online, the
                // departure service gets the same location, packet, stop, minute and date.
                if (SharedData.Settings.connection_type==0) {
                	SharedData.DataOdjezdy = SharedData.getOdjezdyLinek(Calend.outputDate.getDateText(), SysUtils.StringDate2DateTime(Calend.outputDate.getDateText()), cas, Zastavka.id_zastavky, SharedData.DataLinkyOdjezdy, 0);			                	
                } else {                	
            	    String url4 = "http://www.jr-data.example/jrw50/php/data/ListOdjezdyJSON_1.php?location=" + SharedData.DataLocation + "&packet=" + SharedData.DataPacket + "&zastavka=" + Zastavka.id_zastavky + "&cas=" + cas + "&datum=" + Calend.outputDate.getDateText_();				    	     
            		String json4 = TLoadData.getJSONfromURL(url4);
            		SharedData.DataOdjezdy = TLoadData.getOdjezdyOnLine(json4, SharedData);
                }                                                             
                return null;
            }
        }       
        //on ProgressBar Update
        @Override
        protected void onProgressUpdate(Integer... values) {
        	progressDialog.setProgress(values[0]);			
        }
        //after executing the code in the thread
        @Override
        protected void onPostExecute(Void result) {
            //close the progress dialog           	
        	progressDialog.dismiss();
        	// the same message as showJR gives without data
        	if (Zastavka==null) { Toast.makeText(getApplicationContext(), getString(SharedData.Settings.language==1 ? R.string.message4_SK : R.string.message4_CZ), Toast.LENGTH_LONG).show(); return; }
            //initialize the View
            Intent intent_submit = new Intent(jrm.this,JRListRowsOdjezdy.class);
	        // The departure screen gets the location, packet, both date forms, the stop id and the
	        // minute used for the query.
	        Bundle extras = new Bundle();
	        
			 extras.putInt("location", SharedData.DataLocation);
			 extras.putInt("packet", SharedData.DataPacket); 
			 extras.putString("datum", Calend.outputDate.getDateText());
			 extras.putString("_datum", Calend.outputDate.getDateText_());
			 extras.putInt("id_zastavky", Zastavka.id_zastavky);
			 extras.putInt("cas", cas);
				 
	        System.out.println("location" + location);
	        System.out.println("packet" + packet);
	        System.out.println("datum" + Calend.outputDate.getDateText());
	        System.out.println("_datum" + Calend.outputDate.getDateText_());
	        System.out.println("id_zastavky" + Zastavka.id_zastavky);
	        System.out.println("cas" + cas);	        
	        
	        intent_submit.putExtras(extras);
	        startActivity(intent_submit);
	        
        }
    }
	
    /*****************************************************************
    * Async Task to load the next view  - load departures
    ***************** ************************************************/
    private class LoadViewTask extends AsyncTask<Void, Integer, Void> {
    	
    	/**
    	 * Zastavka and cas are written in the background and read in onPostExecute.
    	 */
    	TZastavka Zastavka;
    	int cas;
    	TCalendar Calend = new TCalendar(null,null,true);
    	
        @Override
        protected void onPreExecute() {
    		progressDialog = ProgressDialog.show(jrm.this, "", "Vyhledávání...", false, false);
            super.onPreExecute();
        }
        //running code in separate thread
        @Override
        protected Void doInBackground(Void... params) {
        	
            synchronized (this) {
            	// The stop is the one chosen in the main combo box. Its id is turned into text for
            	// getZastavkaById, so SharedData.DataZastavky must already be loaded.
            	ComboBox combo = (ComboBox)findViewById(R.id.combobox_zastavky_main);
					Zastavka = SharedData.DataZastavky.getZastavkaById(Integer.toString(combo.getSelectedId()));
                Calendar calendar  = Calendar.getInstance(Locale.getDefault());
        	    int hour = calendar.get(Calendar.HOUR_OF_DAY);
        	    int minute = calendar.get(Calendar.MINUTE);                                
        	    // Minutes since midnight, as in LoadViewTaskDefault.
        	    cas = (hour*60+minute); // minuty
        	    
        	    SharedData.DataLinkyOdjezdy = null;
                if (Zastavka!=null) {                	 
					if (Zastavka.LinkyZeZastavky!=null) {
						SharedData.DataLinkyOdjezdy = new ArrayList<TLinka>();
						// Here the count comes from LinkyZeZastavky.size(), while the default task
						// uses Zastavka.size().
						for (int i=0; i < Zastavka.LinkyZeZastavky.size(); i++ ) {
							SharedData.DataLinkyOdjezdy.add(Zastavka.getLinkaByIndex(i));
						}
					}	
				}
            
                // Same offline and online branches as LoadViewTaskDefault, but for the chosen
                // stop.
                if (SharedData.Settings.connection_type==0) {
                	SharedData.DataOdjezdy = SharedData.getOdjezdyLinek(Calend.outputDate.getDateText(), SysUtils.StringDate2DateTime(Calend.outputDate.getDateText()), cas, Zastavka.id_zastavky, SharedData.DataLinkyOdjezdy, 0);			                	
                } else {                	
            	    String url4 = "http://www.jr-data.example/jrw50/php/data/ListOdjezdyJSON_1.php?location=" + SharedData.DataLocation + "&packet=" + SharedData.DataPacket + "&zastavka=" + Zastavka.id_zastavky + "&cas=" + cas + "&datum=" + Calend.outputDate.getDateText_();				    	     
            		String json4 = TLoadData.getJSONfromURL(url4);
            		SharedData.DataOdjezdy = TLoadData.getOdjezdyOnLine(json4, SharedData);
                }                                                             
                return null;
            }
        }       
        //on ProgressBar Update
        @Override
        protected void onProgressUpdate(Integer... values) {
        	progressDialog.setProgress(values[0]);			
        }
        //after executing the code in the thread
        @Override
        protected void onPostExecute(Void result) {
            //close the progress dialog           	
        	progressDialog.dismiss();
            //initialize the View
            Intent intent_submit = new Intent(jrm.this,JRListRowsOdjezdy.class);
	        // Same extras as the default task; the logged values below are the SharedData ones
	        // placed in the extras.
	        Bundle extras = new Bundle();
	        
			 extras.putInt("location", SharedData.DataLocation);
			 extras.putInt("packet", SharedData.DataPacket); 
			 extras.putString("datum", Calend.outputDate.getDateText());
			 extras.putString("_datum", Calend.outputDate.getDateText_());
			 extras.putInt("id_zastavky", Zastavka.id_zastavky);
			 extras.putInt("cas", cas);
				 
	        System.out.println("location" + SharedData.DataLocation);
	        System.out.println("packet" + SharedData.DataPacket);
	        System.out.println("datum" + Calend.outputDate.getDateText());
	        System.out.println("_datum" + Calend.outputDate.getDateText_());
	        System.out.println("id_zastavky" + Zastavka.id_zastavky);
	        System.out.println("cas" + cas);	        
	        
	        intent_submit.putExtras(extras);
	        startActivity(intent_submit);
	        
        }
    }
    
 // Download Data - Background Async TASK ================================================================
    private class AsyncDownload extends AsyncTask <String, String, String>{
        /**
     * Before starting background thread Show Progress Bar Dialog 
     */
        @Override
        protected void onPreExecute() {        	
        	// A message7 toast is shown and the download dialog is opened through showDialog
        	// before the background work starts.
        	String mes = "";			
    		if (SharedData.Settings.language==0) { mes = getApplicationContext().getResources().getString(R.string.message7_CZ); }
    		if (SharedData.Settings.language==1) { mes = getApplicationContext().getResources().getString(R.string.message7_SK); }
    		Toast.makeText(getApplicationContext(),mes, Toast.LENGTH_LONG).show();	
    		showDialog(DIALOG_DOWNLOAD_PROGRESS);            
            super.onPreExecute();
        }
 
        /**
     * Downloading file in background thread
     * */
        @Override
        protected String doInBackground(String... params) {        	
                int count = 0;
                // Passed unchanged to every DownloadData call.
                final int NumberF = 15;
                // Eight data sets are downloaded one after another. After each, the progress goes
                // up by about one eighth, truncated: 12, 25, 37, 50, 62, 75, 87 and 100.
                SysUtils.DownloadData(1, NumberF,"chrono", getPackageName());	            	            
	            count = 12;	            	
            	publishProgress("" + count);            	
            	SysUtils.DownloadData(1, NumberF,"kalendar", getPackageName());
            	count = 25;	            	
            	publishProgress("" + count);            	
            	SysUtils.DownloadData(1, NumberF,"linky", getPackageName());
            	count = 37;	            	
            	publishProgress("" + count);            	
            	SysUtils.DownloadData(1, NumberF,"poznamky", getPackageName());
            	count = 50;	            	
            	publishProgress("" + count);            	
            	SysUtils.DownloadData(1, NumberF,"prestupy", getPackageName());
            	count = 62;	            	
            	publishProgress("" + count);            	
            	SysUtils.DownloadData(1, NumberF,"spoje", getPackageName());
            	count = 75;	            	
            	publishProgress("" + count);            	
            	SysUtils.DownloadData(1, NumberF,"zastavky", getPackageName());
            	count = 87;	            	
            	publishProgress("" + count);            	
            	SysUtils.DownloadData(1, NumberF,"jrtypes", getPackageName());                    
            	count = 100;	            	
	            publishProgress("" + count);
            	// The bar is set back to 0 once all eight sets are done, and onPostExecute then
            	// dismisses the dialog.
            	mProgressDialog.setProgress(0);
            	count = 0;
            	publishProgress("" + count);                    	                      
                return null;
        }
 
        /**
     * Updating progress bar
     * */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }
 
        /**
     * After completing background task Dismiss the progress dialog
     * **/
        @Override
        protected void onPostExecute(String result) {        	
        	// dismiss the dialog after the file was downloaded
            mProgressDialog.dismiss();            
            super.onPostExecute(result);
        }        
    }
        
  //SETTING LISTENER -----------------------------------------
    
    
    private DatePickerDialog.OnDateSetListener pDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
                // monthOfYear is zero-based, as DatePicker reports it, so it is stored in the form
                // DatePickerDialog expects on the next opening.
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    pYear = year;
                    pMonth = monthOfYear;
                    pDay = dayOfMonth;                                   
                }
    };    
    
}
