/*
 * Central shared state for a timetable app: one instance holds the selected location, the loaded
 * data packet and its stops, lines, notes, calendar and favourites, plus the main activity's views
 * and maps. getActualPacketAndLoadData drives a load through two Wait actions, the first fetching
 * adverts and the second picking a packet online or from offline files, then filling the stop list
 * and map markers. The departure methods and getSpojeni read only what was loaded, so they need a
 * finished load with DataLinky, DataZastavky, DataKalendar and DataPoznamky in place.
 * AsyncDownload stores a packet's files on device and then reloads when the packet belongs to the
 * current location.
 */
package Structures.Data;

import Structures.Utils.Settings;
import Structures.Utils.SysUtils;
import Structures.Utils.TComboListData;
import Structures.Utils.TDateTime;
import Structures.Utils.TListOdjezdy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.markupartist.android.widget.ActionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import jrm50.jrm.R;

import widgets.ComboBox;
import widgets.Wait;

public class TSharedData
{
	/**
	 * DataLocation and DataPacket use -1 for "none selected"; the loading code checks DataPacket
	 * against -1 to decide whether any data exists, and checkData and LoadOffLineData build file
	 * names from both values.
	 */
	public int 					DataLocation = -1, DataPacket = -1, DataVersion = 0; //zobrazena lokalita
	/**
	 * SLat and SLng start at zero and are written nowhere in the methods below.
	 */
	public double 				SLat = 0, SLng = 0;
	/**
	 * PackageName is copied from mainScreen inside the packet-loading action; checkData and
	 * LoadOffLineData build storage paths from it, so it must be set before either is called.
	 */
	public String 				PackageName = "";
	
	public TPackets 			DataPackets = null; //obsahuje data
	/**
	 * Context is used to look up the connectivity and location system services and is handed to
	 * the offline loaders, so hasConnection and getLocation need it set first.
	 */
	public Context 				Context = null; //activity
	public Settings 			Settings = null; //nastaveni
	public TAdverts 			DataAdverts = null;
	public TLinky 				DataLinky = null; //data lokalit
	public TZastavky 			DataZastavky = null; //data lokalit
	public TPoznamky 			DataPoznamky = null; //data lokalit
	public TKalendar 			DataKalendar = null; //data kalendar
	public TOblibene			DataOblibene = null; //data oblibene
	
	/**
	 * Static, so one advert duration in seconds is shared by every instance; the advert handler
	 * overwrites it for each advert it reads, and only the last value drives the hide timer.
	 */
	public static int			delayadvert = 0;
	
	/**
	 * DataLinkyOdjezdy, DataSpojeni, DataOdjezdy and DataOkoli are declared for other callers;
	 * none of the methods here read or write them.
	 */
	public ArrayList<TLinka>		DataLinkyOdjezdy = null;
	public ArrayList<TSpojeni>		DataSpojeni = null;
	public ArrayList<TListOdjezdy>	DataOdjezdy = null;
	public TZastavky 				DataOkoli = null;
	
	/**
	 * mainScreen must be attached before loading, because every view lookup, the package name and
	 * the string resources go through it.
	 */
	public Activity 			mainScreen = null; //pripoji se aktivita
	/**
	 * Self must point at this instance before loading; the TLoadData calls take it as the object
	 * whose Data fields they fill.
	 */
	public TSharedData 			Self = null; //pripoji se trida
	/**
	 * Holds the status text shown in the packet TextView: the packet validity range or a
	 * missing-data message when offline, cleared to empty in online mode.
	 */
	private String 				message = "";
	
	public ActionBar 			actionBar = null;
	public Location 			locationGPS = null;
	
	
	
	/**
	 * mMap is cleared and refilled with stop markers when online data loads; the other two maps
	 * are only declared here.
	 */
	public GoogleMap mMap, mMapSpojeniFrom, mMapSpojeniTo;
	/**
	 * Pairs each stop with the id of the map marker placed for it, so a marker click can be traced
	 * back to its stop.
	 */
	public TZastavkyOkoli 		ZastavkyOkoli = null;
	/**
	 * The same list handed to the stop combo box, kept so getPositionOkoli can turn a stop id into
	 * a list position.
	 */
	public ArrayList<TComboListData> ComboZastavky;
	
	
	public Marker				myPosition_spojeni_od;
	public Marker				myPosition_spojeni_do;
	public Marker				myPosition;
	/**
	 * Set only once an advert with a URL has been shown; zoom_in and zoom_out use it.
	 */
	WebView						browser;
	
	/**
	 * Tries Wi-Fi, then mobile, then whatever network is active, and returns true at the first one
	 * reporting connected; false only when all three are absent or disconnected.
	 */
	public boolean hasConnection()
	{
        ConnectivityManager cm = (ConnectivityManager) Context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
        if (wifiNetwork != null && wifiNetwork.isConnected()) { 
        	return true; 
        } 
   
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
        if (mobileNetwork != null && mobileNetwork.isConnected()) { 
        	return true; 
        } 
   
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo(); 
        if (activeNetwork != null && activeNetwork.isConnected()) { 
            return true; 
        } 
   
        return false; 	
	}
	

	/**
	 * Fetches the advert list for DataLocation and lets TLoadData store it on Self, which the
	 * advert action then reads as DataAdverts.
	 */
	public void getAdverts()
	{
		TLoadData.getAdvertsDataOnLine(TLoadData.getJSONfromURL("http://www.timetables.example/jrw50/php/data/ListAdvertJSON_1.php?location=" + DataLocation), Self);
	}
	
	//nastavi hlavicku, reklama i data packetu se nactou ve Wait
	public String getActualPacketAndLoadData(final Context context, final int locationId, ActionBar actionBar)
	{
		// The title comes from the configured location's index; any failure in that lookup leaves
		// an empty title rather than aborting the load.
		try { actionBar.setTitle(Settings.locations[Settings.GetIndexLocation(Settings.location)]); }
		catch (Exception e) { actionBar.setTitle(""); }
		
		// The second header is hidden up front and shown again in OnFinish only when offline and
		// no packet was found for a chosen location.
		LinearLayout header2 = (LinearLayout) mainScreen.findViewById(R.id.header2);
		header2.setVisibility(View.GONE);
		
		final TextView packet = (TextView) mainScreen.findViewById(R.id.packet);
		packet.setText("");
		
		ImageView connect = (ImageView) mainScreen.findViewById(R.id.connecttype);
		
		// connection_type 0 means offline: the offline icon is shown and the my-location button is
		// hidden, since GPS markers are drawn only on the online map.
		if (Settings.connection_type == 0) { //offline
			connect.setImageResource(R.drawable.offline);
			ImageView myLocation = (ImageView) mainScreen.findViewById(R.id.myLocation);
			myLocation.setVisibility(View.GONE);			
		}
		else { //online
			connect.setImageResource(R.drawable.online);
			ImageView myLocation = (ImageView) mainScreen.findViewById(R.id.myLocation);
			myLocation.setVisibility(View.VISIBLE);						
		}
		
		connect.invalidate();		
		
		// The two layers take turns: maplayer carries the advert web view, noramllayer the normal
		// screen, and exactly one is set visible in each branch below.
		final RelativeLayout noramllayer = (RelativeLayout)mainScreen.findViewById(R.id.noramllayer);
		final RelativeLayout maplayer = (RelativeLayout)mainScreen.findViewById(R.id.maplayer);		
		
		// Offline mode never loads adverts, so the normal layer is shown at once.
		if (Settings.connection_type == 0) {
			maplayer.setVisibility(View.GONE);
			noramllayer.setVisibility(View.VISIBLE);
		}
		else {
			//reklamy se nactou mimo UI vlakno ve Wait, zobrazi se v OnFinish
			Wait waitAdverts = new Wait(context, "");
			// OnDo fetches the adverts; OnFinish, per the existing note, is where the views are
			// touched.
			waitAdverts.AddAction(new Wait.Action() {
			@Override
			public void OnDo() {
			getAdverts();
			}
			
			@Override
			public void OnFinish() {
			
			
			// With no adverts the else branch shows the normal layer; otherwise each advert is
			// visited in turn, so the last one decides which layer stays visible and how long the
			// delay is.
			if (DataAdverts!=null && DataAdverts.size()>0) 
			{
				for (int i=0; i<DataAdverts.size(); i++) {				
					// delka is taken as seconds; it is later multiplied by 1000 for postDelayed,
					// so a delka of 5 hides the advert after 5000 ms.
					delayadvert = DataAdverts.getAdvertByIndex(i).delka;
					String adv = DataAdverts.getAdvertByIndex(i).url;
					
					// An empty URL means the advert has nothing to show, so the normal layer is
					// restored for that entry instead of loading the browser.
					if (!adv.equals("")) {
						noramllayer.setVisibility(View.GONE);
						maplayer.setVisibility(View.VISIBLE);
					
						// The same web view is reused for every advert, so with several URLs each
						// loadUrl replaces the previous page.
						browser = (WebView)mainScreen.findViewById(R.id.webView);
						
						WebSettings webSettings = browser.getSettings();
						webSettings.setSupportZoom(true);
						webSettings.setUseWideViewPort(true);
						// JavaScript, multiple windows and DOM storage are enabled so the advert
						// page can run its scripts; wide viewport plus overview mode fit the page
						// to the screen width.
						webSettings.setJavaScriptEnabled(true);
					    
					    webSettings.setSupportMultipleWindows(true);
					    
					    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
					    webSettings.setLoadsImagesAutomatically(true);					    
					    						
						webSettings.setDomStorageEnabled(true);
						webSettings.setLoadWithOverviewMode(true);

						browser.setWebViewClient(new WebViewClient()
						{						
							@Override
							public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
						    {		
								//stranky s chybou certifikatu se nenacitaji
								handler.cancel();
						    }							
							
						    @Override
						    public void onPageFinished(WebView view, String url) {
					    	}
						});
						
						// The page is loaded asynchronously by the WebView; the empty
						// onPageFinished means nothing waits for it.
						browser.loadUrl(adv);
	
						browser.invalidate();
						browser.getRootView().invalidate();
					}
					else {
						maplayer.setVisibility(View.GONE);
						noramllayer.setVisibility(View.VISIBLE);
					}
				}
				
				//po uplynuti delky reklamy se zobrazi normalni vrstva
				maplayer.postDelayed(new Runnable()
				{
					// Looks both layouts up again rather than using the captured ones, then
					// restores the normal layer once the advert time runs out.
					public void run()
					{
						RelativeLayout noramllayer = (RelativeLayout)mainScreen.findViewById(R.id.noramllayer);
						RelativeLayout maplayer = (RelativeLayout)mainScreen.findViewById(R.id.maplayer);
						maplayer.setVisibility(View.GONE);
						noramllayer.setVisibility(View.VISIBLE);
					}
				}, delayadvert*1000);
			}
			else {
				noramllayer.setVisibility(View.VISIBLE);
				maplayer.setVisibility(View.GONE);
			}
			}
			});
			waitAdverts.Run();
		}
		
		// DataLocation is copied into a final local so the anonymous action sees the value from
		// the moment of scheduling.
		final int located = DataLocation;
		
		Wait wait = new Wait(context, "");
		wait.AddAction(new Wait.Action() {
			@Override
			public void OnDo() {
				TPacket packetOBJ = null;							
								
				// Online, only the packet number for the location is fetched; offline, the stored
				// packet list is read and the packet valid for the current date is chosen.
				if (Settings.connection_type != 0) { //online
					// kontrola online - posledni verzi ze serveru
					DataPacket = -1; //hlavni balicek pro lokalitu z on-line
					// The -1 assignment just before this line is overwritten at once by the
					// server's answer.
					DataPacket = TLoadData.getPacketDataOnLine(TLoadData.getJSONfromURL("http://www.timetables.example/jrw50/php/data/ListPacketJSON_1.php?location=" + located));
				}
				else { //offline
					// kontrola offline
					DataPackets = null; //hlavni balicek pro lokalitu z off-line
					DataPacket = -1;
					
					// The offline loader fills DataPackets through Self; it was nulled first so a
					// failed read is seen as null rather than a stale list.
					TLoadData.getPacketsDataOffLine(located, Self, mainScreen.getPackageName());
					if (DataPackets != null) { 
						// Picks the packet whose validity covers the current date; null means no
						// stored packet applies today and DataPacket stays -1.
						packetOBJ = DataPackets.getPacketByDate(new TDateTime());
						
						if (packetOBJ ==null ) DataPacket = -1;
						else {
							DataPacket = packetOBJ.packet;
							
							// language 0 selects the Czech string and 1 the Slovak one; for any
							// other value message keeps its previous text before the date range is
							// appended.
							if (Settings.language == 0) { message = mainScreen.getApplicationContext().getResources().getString(R.string.message2_CZ); };
							if (Settings.language == 1) { message = mainScreen.getApplicationContext().getResources().getString(R.string.message2_SK); };
							message = message + " " + packetOBJ.platny_od.getDateText() + " - " + packetOBJ.platny_do.getDateText();
						}
					}
					else DataPacket = -1;
					
					// Reached both when no packet list exists and when none matches today; the
					// missing-data text replaces any validity text.
					if (DataPacket == -1) { 
						if (Settings.language == 0) { message = mainScreen.getApplicationContext().getResources().getString(R.string.message3_CZ); };
						if (Settings.language == 1) { message = mainScreen.getApplicationContext().getResources().getString(R.string.message3_SK); };
					}							
				}
				
				// packetOBJ is only set offline, so online loads leave DataVersion as it was.
				if (packetOBJ != null) {
					DataVersion = packetOBJ.version;								 
				}
				
				PackageName = mainScreen.getPackageName();

				// With no packet everything derived from a packet is nulled so later screens do
				// not show data from a previous location.
				if (DataPacket != -1) {
					if (Settings.connection_type == 0) {
						// Exceptions from checkData or LoadOffLineData are swallowed here;
						// DataPacket keeps its value and the fields hold whatever was loaded
						// before the failure.
						try {
							//nacteni offline
							if (checkData()) {
								// checkData must pass first, since LoadOffLineData reads the files
								// without testing that they exist.
								LoadOffLineData();																
							}
							else {
								//zobrazi se chybove hlaseni
								DataPacket=-1;
									
								if (Settings.language == 0) { message = mainScreen.getApplicationContext().getResources().getString(R.string.message3_CZ); };
								if (Settings.language == 1) { message = mainScreen.getApplicationContext().getResources().getString(R.string.message3_SK); };
							
								// Files are missing for the chosen packet, so the packet is marked
								// absent and all data fields are cleared to match.
								DataLinky = null;
								DataZastavky = null;
								DataPoznamky = null;
								DataKalendar = null;
								DataOblibene = null;
							}
						}
						catch (Exception e) { }
					}						
					else {
						// Online only notes and stops are fetched; lines stay null and the
						// departure lookups rely on the online spoj times instead of offline
						// chronometers.
						TLoadData.getPoznamkyDataOnLine(TLoadData.getJSONfromURL("http://www.timetables.example/jrw50/php/data/ListPoznamkyJSON_1.php?&location=" + located + "&packet=" + DataPacket) , Self);
						TLoadData.getZastavkyDataOnLine(TLoadData.getJSONfromURL("http://www.timetables.example/jrw50/php/data/ListZastavkyJSON_1.php?&location=" + located + "&packet=" + DataPacket), Self);
						DataLinky = null;
					}					
					
					// Favourites load for both modes once a packet is known, keyed by package
					// name, location and connection type.
					TLoadData.LoadOblibene(mainScreen.getPackageName(), located, Settings.connection_type, Self);
				}
				else {
					DataLinky = null;
					DataZastavky = null;
					DataPoznamky = null;
					DataKalendar = null;
					DataOblibene = null;
				}
			}
			
			@Override
			public void OnFinish() {
				//zobrozeni verze packetu
				if (Settings.connection_type != 0) { message = "";	} //v ON-LINE se nezobrazuje informace o verzi
				else {
					// Offline, the second header appears only when a location is chosen (above -1)
					// but no packet could be used for it.
					if (DataPacket == -1 && DataLocation > -1) {						
						LinearLayout header2 = (LinearLayout) mainScreen.findViewById(R.id.header2);
						header2.setVisibility(View.VISIBLE);
					}
					else {
						LinearLayout header2 = (LinearLayout) mainScreen.findViewById(R.id.header2);
						header2.setVisibility(View.GONE);
					}
				}
				
				// message now holds the offline validity or error text, or empty online, and is
				// written to the packet view.
				TextView packet = (TextView) mainScreen.findViewById(R.id.packet);
				packet.setText(message);
				packet.invalidate();
								
				//maps
				if (Settings.connection_type == 0) {
					LinearLayout linearLayout = (LinearLayout)mainScreen.findViewById(R.id.layoutmap_main);
					linearLayout.setVisibility(View.GONE);
				}
				else {
					//zmenit velikost mapy
					mMap.clear();
	
					// COMPLEX_UNIT_PX returns the pixel value unchanged, so mapViewHeight equals
					// the display height; dividing by 2.5 gives the map 40%, e.g. 1920 px becomes
					// 768 px.
					DisplayMetrics metrics = mainScreen.getResources().getDisplayMetrics();
					int mapViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mainScreen.getWindowManager().getDefaultDisplay().getHeight(), metrics);
					
					LinearLayout linearLayout = (LinearLayout)mainScreen.findViewById(R.id.layoutmap_main);				
					ViewGroup.LayoutParams params = linearLayout .getLayoutParams();				
					params.height = (int)(mapViewHeight/2.5);
					linearLayout.setLayoutParams(params);
					linearLayout.setVisibility(View.VISIBLE);
				}				
									
				// The stop list feeds both the searchable combo box and, when a map exists, one
				// marker per stop with usable coordinates.
				if (DataZastavky != null) {													
					//zastavky 
					ArrayList<TComboListData> strn = new ArrayList<TComboListData>();	
					// Each stop becomes an id/name pair in DataZastavky order, so a combo position
					// is the stop's index in that list.
					for (int i=0; i <DataZastavky.size(); i++) {
						TZastavka zastavka = DataZastavky.getZastavkaByIndex(i);
						
						TComboListData pp = new TComboListData();
						pp.id = zastavka.id_zastavky;
						pp.text = zastavka.nazev_zastavky;
						strn.add(pp);
					}
					
					//comboAutoComplet
					ComboBox combo = (ComboBox) mainScreen.findViewById(R.id.combobox_zastavky_main);			
					combo.setEnableSearch(true);
					combo.setOnSelectedListener(new ComboBox.OnSelectedListener()
					{
						@Override
						public void OnSelected(int selectedId) {
						}
					});		
					// The second argument 0 selects the first stop initially; the marker click
					// handler later calls this again with a null list and a new position.
					combo.setStringList(strn, 0);
					
					ComboZastavky = strn;
										
					// ZastavkyOkoli is rebuilt from scratch and the map cleared again so markers
					// from an earlier load are dropped along with their ids.
					if (mMap != null) {
						ZastavkyOkoli = new TZastavkyOkoli();				
						mMap.clear();
						for (int i=0; i <DataZastavky.size(); i++) {
							// A stop gets a marker only when both coordinate strings are present
							// and not "0"; the strings are then parsed as latitude and longitude.
							if ((DataZastavky.getZastavkaByIndex(i).loca != null) && (DataZastavky.getZastavkaByIndex(i).locb != null) && (!DataZastavky.getZastavkaByIndex(i).loca.trim().equals("0")) && (!DataZastavky.getZastavkaByIndex(i).locb.trim().equals("0")))							 
							{
								Marker marker = mMap.addMarker(new MarkerOptions()
														           .position(new LatLng(Double.parseDouble(DataZastavky.getZastavkaByIndex(i).loca), Double.parseDouble(DataZastavky.getZastavkaByIndex(i).locb)))
														           .title(DataZastavky.getZastavkaByIndex(i).nazev_zastavky)
														           .snippet("")
														           .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
								
								// The marker id links the marker back to its stop for the click
								// handler.
								ZastavkyOkoli.addZastavka(DataZastavky.getZastavkaByIndex(i), marker.getId());				
							}
						}				
						
						// Clicking a marker that belongs to a stop moves the combo box selection
						// to that stop.
						mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
						{
							@Override
							public boolean onMarkerClick(Marker marker) {
								if (ZastavkyOkoli != null) {
									if (ZastavkyOkoli.getZastavkaById(marker.getId()) != null)
									{									
										ComboBox combo = (ComboBox) mainScreen.findViewById(R.id.combobox_zastavky_main);
										combo.setStringList(null, getPositionOkoli(ZastavkyOkoli.getZastavkaById(marker.getId()).id_zastavky));										
									}
								}
								// Returning false lets the map run its default marker behaviour as
								// well, such as showing the info window.
								return false;
							}
						});

						//muj marker
						if (locationGPS != null)
						{
							// The user's own marker uses a red pin to set it apart from the blue
							// stop pins, and the camera zooms to level 15 on that position.
							myPosition = mMap.addMarker(new MarkerOptions()
																.position(new LatLng(locationGPS.getLatitude(), locationGPS.getLongitude()))
																.title("Moje pozice")
																.snippet("")
																.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
																);
							
							mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationGPS.getLatitude(), locationGPS.getLongitude()), 15));
						}
					}		
				}
			}
		});
		// The returned string is message as it stands when Run returns; both actions also rewrite
		// it and show it themselves.
		wait.Run();
		
		return message;
	}
	/**
	 * Linear scan over ComboZastavky returning the index of the last entry whose id matches; when
	 * nothing matches it returns 0, the first entry.
	 */
	public int getPositionOkoli(int id_okoli) {
		int ret = 0;
		for(int i=0; i<ComboZastavky.size(); i++) {
			if (ComboZastavky.get(i).id == id_okoli) {
				ret = i; 
			}
		}
		return ret;
	}
	
	/**
	 * Returns a last known fix without requesting updates: the network provider first, the GPS
	 * provider only when the network gave nothing; null when both are off, have no fix, or the
	 * lookup throws.
	 */
	public Location getLocation()
	{		
		Location location = null;
		
		try {
			LocationManager locationManager = (LocationManager) Context.getSystemService(Context.LOCATION_SERVICE);
			System.out.println(locationManager);
						
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			System.out.println("NET " + isNetworkEnabled);
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			System.out.println("GPS " + isGPSEnabled);
		
			if (isNetworkEnabled) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		
			if (isGPSEnabled) {
				if (location == null) {
					if (locationManager != null) {
						location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					}
				}
			}
		
		} catch (Exception e) { e.printStackTrace(); }
		
		return location;
	}
	
	/**
	 * Both zoom calls act on the advert web view and need it to have been set by a shown advert.
	 */
	public void zoom_in() { browser.zoomIn(); }
	public void zoom_out() { browser.zoomOut(); }		
	
	/**
	 * Centres the page map on the current last known location and shows the user's marker by
	 * calling functions on the page's departureMap object; with no location it shows a toast
	 * instead.
	 */
	public void refresh_position(WebView webview)
	{	
		Location location = getLocation();
		if (location != null) {
			double _latitude = location.getLatitude();
	        double _longitude = location.getLongitude();
	        
	        System.out.println("LAT : " + _latitude);
	        System.out.println("LONG : " + _longitude);
	        
	        // The coordinates are passed as quoted strings, so the page functions receive text
	        // values.
	        webview.loadUrl("javascript:departureMap.setMapCenter(\"" + _latitude + "\", \"" + _longitude + "\");");
			webview.loadUrl("javascript:departureMap.setMyPosition(\"" + _latitude + "\", \"" + _longitude + "\");");		
			webview.loadUrl("javascript:departureMap.showMyPosition();");
	    }
		else	Toast.makeText(mainScreen, "Nejsou zapnuty funkce Ur\u010dov\u00e1n\u00ed polohy ani GPS.", Toast.LENGTH_LONG).show(); 
	}	
	
	
	//check data - je li pritomnost dat. Pokud ano, tak test je ok, jinak chybi data
	public boolean checkData()
	{
		boolean ret = false;
		// Data lives under external storage at Android/data/<PackageName>/data, in files named
		// <location>_<kind>_<packet>.dat, e.g. location 3 and packet 12 give 3_linky_12.dat.
		String path = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + 
				PackageName + File.separator + "data";
		
		try {
			// ret starts true and any missing file of the five checked kinds turns it false; any
			// exception while building paths also returns false.
			ret = true;
			
			File fnew = new File(path + File.separator + DataLocation + "_chrono_" + DataPacket + ".dat");
			if (!fnew.exists()) ret = false;
			
			fnew = new File(path + File.separator + DataLocation + "_linky_" + DataPacket + ".dat");
			if (!fnew.exists()) ret = false;
			
			fnew = new File(path + File.separator + DataLocation + "_poznamky_" + DataPacket + ".dat");
			if (!fnew.exists()) ret = false;
			
			fnew = new File(path + File.separator + DataLocation + "_spoje_" + DataPacket + ".dat");
			if (!fnew.exists()) ret = false;
			
			fnew = new File(path + File.separator + DataLocation + "_zastavky_" + DataPacket + ".dat");
			if (!fnew.exists()) ret = false;
		}
		catch (Exception e) { ret = false; }
		
		return ret;	
	}
	
	/**
	 * Fields are nulled first so each TLoadData call below must fill its own field; the debug
	 * loops dereference them, so a loader that leaves one null throws out of this method.
	 */
	public void LoadOffLineData()
	{
		DataLinky = null;
		DataZastavky = null;
		DataPoznamky = null;
		DataKalendar = null;
		
		//zastavky
		TLoadData.getZastavkyDataOffLine(DataLocation + "_zastavky_" + DataPacket + ".dat", this, PackageName, Context);
		System.out.println("load data zastavky");
		// The print loops only write to standard output; they do not change any data.
		for (int i=0; i<DataZastavky.size(); i++) System.out.println(DataZastavky.getZastavkaByIndex(i).id_zastavky + " - " + DataZastavky.getZastavkaByIndex(i).nazev_zastavky);
		
		//prestupni body
		TLoadData.getPrestupyDataOffLine(DataLocation + "_body_" + DataPacket + ".dat", this, PackageName, Context);

		//poznamky
		TLoadData.getPoznamkyDataOffLine(DataLocation + "_poznamky_" + DataPacket + ".dat", this, PackageName, Context);
		System.out.println("load data poznamky " + DataPoznamky.size());
		for (int i=0; i<DataPoznamky.size(); i++) System.out.println(i + "./ " + DataPoznamky.size() + " " + DataPoznamky.getPoznamkaByIndex(i).oznaceni_poznamky + " -- " + DataPoznamky.getPoznamkaByIndex(i).popis_poznamky + " ( " + DataPoznamky.getPoznamkaByIndex(i).code + " ), " + DataPoznamky.getPoznamkaByIndex(i).casova + ", " + DataPoznamky.getPoznamkaByIndex(i).zobrazovat); 
		
		//kalendar
		TLoadData.getKalendarDataOffLine(DataLocation + "_kalendar_" + DataPacket + ".dat", this, PackageName, Context);
		System.out.println("load data kalendar");
		for (int i=0; i<DataKalendar.size(); i++) System.out.println(DataKalendar.getKalendarItemByIndex(i).Datum.getDateText());
		
		//linky + varianty + trasy + body
		TLoadData.getLinkyDataOffLine(DataLocation + "_linky_" + DataPacket + ".dat", this, PackageName, Context);
		// Lines must be loaded before the chronometer and spoj files because those are read per
		// line object.
		for (int i=0; i<DataLinky.size(); i++) System.out.println(DataLinky.getLinkaByIndex(i).nazev_linky);
		
		//CHRONO - sloupce
		TLoadData.getSloupceDataOffLine(DataLocation + "_jrtypes_" + DataPacket + ".dat", this, PackageName, Context);
		
		//casy + spoje .. prirazeni spoju do chronometru
		for (int i=0; i<DataLinky.size(); i++) {								
			// Per line, the chronometer directions are loaded before its spoje, and both files are
			// read once per line.
			TLoadData.getSmeryTrasaDataOffLine(DataLocation + "_chrono_"+DataPacket+".dat", DataLinky.getLinkaByIndex(i), this, PackageName, Context);					
			TLoadData.getSpojeDataOffLine(DataLocation + "_spoje_"+DataPacket+".dat", DataLinky.getLinkaByIndex(i), this, PackageName, Context);				
		}		

		//prestupni body.... najde se prestup
		TLoadData.setPrestupniBody(this);
	}	
	
	
	
	
	
	
	
	/**
	 * Two passes over the direction's spoje: the first counts valid ones to size the array, the
	 * second fills it with HH:MM strings; both passes must apply the same tests or the array sizes
	 * will not match.
	 */
	public String[] getOdjezdyCasy(String day, String id_linka, int smer_cislo, int tarifni_cislo)
	{
		//kalendar
		int a=0;
		//poznamky
		for (int i=0; i < DataLinky.getLinkaById(id_linka).Spoje[smer_cislo].size(); i++) {
			// A spoj with no time notes runs every day; otherwise it runs when at least one of its
			// note ids appears in the calendar day's VarChrono.
			TSpoj spoj = DataLinky.getLinkaById(id_linka).Spoje[smer_cislo].getSpojByIndex(i);
			boolean iscon = true;
			if (spoj != null) {
				iscon = (spoj.casove_poznamky.size() == 0) ? true : false;
				for (int j=0; j < spoj.casove_poznamky.size(); j++){
					TPoznamka pom = DataKalendar.getKalendarItemById(day).VarChrono.getPoznamkaById(String.valueOf(spoj.casove_poznamky.getPoznamkaByIndex(j).id_poznamky));
					if (pom != null) 
						iscon = true;				
				}
			}
			
			//kontrola omezeni linky, neplatny spoj
			if (DataLinky.getLinkaById(id_linka).Chrono[smer_cislo].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getChronometrItemById(String.valueOf(tarifni_cislo)).doba_jizdy_pocatek == -1) {
				// A travel time of -1 at this tariff stop means the spoj does not serve it, and
				// konecna marks the stop as the end of the spoj, where nothing departs.
				iscon = false;
			}
			
			//kontrola omezeni linky, do konecne
			if  (DataLinky.getLinkaById(id_linka).Chrono[smer_cislo].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getChronometrItemById(String.valueOf(tarifni_cislo)).konecna) {				
				iscon = false;
			}
			
			if (iscon) a++;
		}
		
		String[] ret = new String[a];
		
		// The counter is reused as the write index for the second pass.
		a=0;
		for (int i=0; i < DataLinky.getLinkaById(id_linka).Spoje[smer_cislo].size(); i++) {
			TSpoj spoj = DataLinky.getLinkaById(id_linka).Spoje[smer_cislo].getSpojByIndex(i);	
			boolean iscon = true;
			int doba_jizdy = 0;
			if (spoj.casove_poznamky != null) {
				iscon = (spoj.casove_poznamky.size() == 0) ? true : false;
				for (int j=0; j < spoj.casove_poznamky.size(); j++){
					TPoznamka pom = DataKalendar.getKalendarItemById(day).VarChrono.getPoznamkaById(String.valueOf(spoj.casove_poznamky.getPoznamkaByIndex(j).id_poznamky));
					if (pom != null) 
						iscon = true;				
				}
			}
			//doba_jizdy
			doba_jizdy = DataLinky.getLinkaById(id_linka).Chrono[smer_cislo].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getChronometrItemById(String.valueOf(tarifni_cislo)).doba_jizdy_pocatek;
			
			//kontrola omezeni linky, neplatny spoj
			if (doba_jizdy == -1) iscon = false;
			
			//kontrola omezeni linky, do konecne
			if  (DataLinky.getLinkaById(id_linka).Chrono[smer_cislo].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getChronometrItemById(String.valueOf(tarifni_cislo)).konecna) iscon = false;
			
			
			if (iscon) {
				// Departure at the stop is the start time plus travel time in minutes, e.g. 7:50
				// plus 15 minutes gives 485, so 8 and 5, written as 08:05; hours past 23 are not
				// wrapped.
				int hh = (((spoj.HH*60) + spoj.MM + doba_jizdy) / 60);
				int mm = (((spoj.HH*60) + spoj.MM + doba_jizdy) % 60);
				ret[a] = ((hh < 10) ? (("0"+hh)) : (hh)) + ":" + ((mm < 10) ? (("0"+mm)) : (mm));
				a++;
			}
		}
				
		return ret;		
	}
	
	
	/**
	 * Uses the same validity tests as getOdjezdyCasy, so entry i here belongs with time i there;
	 * each entry lists the spoj's note labels joined by commas.
	 */
	public String[] getOdjezdyPoznamky(String day, String id_linka, int smer_cislo, int tarifni_cislo)
	{
		//kalendar
		int a=0;
		//poznamky
		for (int i=0; i < DataLinky.getLinkaById(id_linka).Spoje[smer_cislo].size(); i++) {
			
			TSpoj spoj = DataLinky.getLinkaById(id_linka).Spoje[smer_cislo].getSpojByIndex(i);	
			boolean iscon = true;
			if (spoj.casove_poznamky != null) {
				iscon = (spoj.casove_poznamky.size() == 0) ? true : false;
				for (int j=0; j < spoj.casove_poznamky.size(); j++){
					TPoznamka pom = DataKalendar.getKalendarItemById(day).VarChrono.getPoznamkaById(String.valueOf(spoj.casove_poznamky.getPoznamkaByIndex(j).id_poznamky));
					if (pom != null) 
						iscon = true;				
				}			
			}
			
			//kontrola omezeni linky, neplatny spoj
			if (DataLinky.getLinkaById(id_linka).Chrono[smer_cislo].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getChronometrItemById(String.valueOf(tarifni_cislo)).doba_jizdy_pocatek == -1) iscon = false;
			
			//kontrola omezeni linky, do konecne
			if  (DataLinky.getLinkaById(id_linka).Chrono[smer_cislo].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getChronometrItemById(String.valueOf(tarifni_cislo)).konecna) iscon = false;
			
			if (iscon) {
				
				String pn = "";
				if (spoj.spoj_poznamky != null) {
					for(int j=0; j<spoj.spoj_poznamky.size(); j++) {					
						if (pn != "") pn = pn + ", ";
						pn = pn + spoj.spoj_poznamky.getPoznamkaByIndex(j).oznaceni_poznamky;
					}
				}
				a++;
				
			}

		}
		
		// Sized from the first pass's count; the labels built in that pass are not kept.
		String[] ret = new String[a];
		
		a=0;
		for (int i=0; i < DataLinky.getLinkaById(id_linka).Spoje[smer_cislo].size(); i++) {
			
			TSpoj spoj = DataLinky.getLinkaById(id_linka).Spoje[smer_cislo].getSpojByIndex(i);	
			boolean iscon = true;
			int doba_jizdy = 0;
			if (spoj.casove_poznamky != null) {
				iscon = (spoj.casove_poznamky.size() == 0) ? true : false;
				for (int j=0; j < spoj.casove_poznamky.size(); j++){
					TPoznamka pom = DataKalendar.getKalendarItemById(day).VarChrono.getPoznamkaById(String.valueOf(spoj.casove_poznamky.getPoznamkaByIndex(j).id_poznamky));
					if (pom != null) 
						iscon = true;				
				}
			}
			//doba_jizdy
			doba_jizdy = DataLinky.getLinkaById(id_linka).Chrono[smer_cislo].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getChronometrItemById(String.valueOf(tarifni_cislo)).doba_jizdy_pocatek;
			
			//kontrola omezeni linky, neplatny spoj
			if (doba_jizdy == -1) iscon = false;
			
			//kontrola omezeni linky, do konecne
			if  (DataLinky.getLinkaById(id_linka).Chrono[smer_cislo].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getChronometrItemById(String.valueOf(tarifni_cislo)).konecna) iscon = false;
			
			if (iscon) {
				
				String pn = "";
				if (spoj.spoj_poznamky != null) {
					for(int j=0; j<spoj.spoj_poznamky.size(); j++) {					
						if (pn != "") pn = pn + ", ";
						pn = pn + spoj.spoj_poznamky.getPoznamkaByIndex(j).oznaceni_poznamky;
					}
				}
				// Non-empty label lists are wrapped in parentheses, e.g. "( X, Y )"; a spoj
				// without notes gets an empty string.
				if (pn != "") pn = "( " + pn + " )";
				
				ret[a] = pn;
				a++;				
			}

		}
		
		return ret;		
	}
	
	
	//vygeneruje odjezdy
	public ArrayList<TListOdjezdy> getOdjezdy(String day, TDateTime datetime, String id_linka, int smer_cislo, int tarifni_cislo)
	{
		// Builds the departure list for one line, direction and tariff stop on the given day, then
		// flags the first departure later than the device's current clock time.
		ArrayList<TListOdjezdy> ret = new ArrayList<TListOdjezdy>();
		Calendar c = Calendar.getInstance(Locale.getDefault());
		
		// An invalid line for the date or a missing direction yields an empty list, not null.
		if (!DataLinky.getLinkaById(id_linka).isValid(datetime.Year, datetime.Month, datetime.Day, Settings.connection_type)) return ret;
		if (DataLinky.getLinkaById(id_linka).Spoje[smer_cislo] == null) return ret; //v tomto dni neni provoz
				
		boolean findhi = false;
	
		TPoznamky poz = null;
		for (int i=0; i < DataLinky.getLinkaById(id_linka).Spoje[smer_cislo].size(); i++) {
		
			TSpoj spoj = DataLinky.getLinkaById(id_linka).Spoje[smer_cislo].getSpojByIndex(i);
			boolean iscon = true;
			int doba_jizdy = 0;
			
			// Filtering by notes and chronometer happens only offline; online every spoj in the
			// direction is kept with its own HH:MM.
			if (Settings.connection_type == 0) { //offline dochazi k filtrovani
				if (DataKalendar.getKalendarItemById(day) == null) { 
					// A day absent from the calendar has its valid notes worked out from the date
					// itself, and the spoj's notes are checked against that set.
					poz = datetime.getCasPoznByDay(spoj.casove_poznamky, DataPoznamky);
					
					iscon = true;
				}
				
				if (spoj.casove_poznamky != null) {
					iscon = (spoj.casove_poznamky.size() == 0) ? true : false;
					for (int j=0; j < spoj.casove_poznamky.size(); j++){				
						if (DataKalendar.getKalendarItemById(day) == null) { 
							if (poz != null && poz.getPoznamkaById(String.valueOf(spoj.casove_poznamky.getPoznamkaByIndex(j).id_poznamky)) != null) 
								iscon = true;
						}
						else {
							TPoznamka pom = DataKalendar.getKalendarItemById(day).VarChrono.getPoznamkaById(String.valueOf(spoj.casove_poznamky.getPoznamkaByIndex(j).id_poznamky));						
							if (pom != null) 
								iscon = true;
						}
					}
				}				
				//doba_jizdy
				doba_jizdy = DataLinky.getLinkaById(id_linka).Chrono[smer_cislo].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getChronometrItemById(String.valueOf(tarifni_cislo)).doba_jizdy_pocatek;
			
				//kontrola omezeni linky, neplatny spoj
				if (doba_jizdy == -1) iscon = false;
			
				//kontrola omezeni linky, do konecne
				if  (DataLinky.getLinkaById(id_linka).Chrono[smer_cislo].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getChronometrItemById(String.valueOf(tarifni_cislo)).konecna) iscon = false;
			}		
				
			if (iscon) {				
				TListOdjezdy tList = new TListOdjezdy();
				tList.spoj = spoj;
				tList.linka = DataLinky.getLinkaById(id_linka);
				tList.tarifni_cislo = tarifni_cislo;
				
				if (Settings.connection_type == 0) {
					// Offline the stored time is the spoj's start, so the travel time to this stop
					// is added; online the stored time is used as it is.
					tList.HH = (((spoj.HH * 60) + spoj.MM + doba_jizdy) / 60); 
					tList.MM = (((spoj.HH * 60) + spoj.MM + doba_jizdy) % 60);
				}
				else {
					tList.HH = spoj.HH;
					tList.MM = spoj.MM;
				}
				
				tList.textHHMM = ((tList.HH) < 10 ? ("0" + (tList.HH)) : (tList.HH)) + ":" + ((tList.MM) < 10 ? ("0" + (tList.MM)) : (tList.MM));
				
				// The terminal stop comes from the chronometer's final route entry offline, and
				// from the spoj's tarif_konecna online.
				if (Settings.connection_type == 0) {
					tList.konecna = DataZastavky.getZastavkaById(String.valueOf(DataLinky.getLinkaById(id_linka).Trasy.getTrasaById(String.valueOf(DataLinky.getLinkaById(id_linka).Chrono[smer_cislo].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getKonecna())).id_zastavky));
				}
				else tList.konecna = DataZastavky.getZastavkaById(String.valueOf(DataLinky.getLinkaById(id_linka).Trasy.getTrasaById(String.valueOf(tList.spoj.tarif_konecna)).id_zastavky));
				
				ret.add(tList);
			}
		}
		
		// HI marks only the first departure whose minute of day exceeds the current time; if none
		// is later, nothing is marked.
		if (ret.isEmpty() == false) {
			for (int j=0; findhi==false && j<ret.size(); j++) {
				TListOdjezdy OdjezdNew = ret.get(j);
				if (((OdjezdNew.HH * 60) + OdjezdNew.MM) > (c.get(Calendar.HOUR_OF_DAY)*60) + c.get(Calendar.MINUTE)) {
					ret.get(j).HI = true;
					findhi = true;
				}
			}
		}
		
		return ret;		
	}
	
	
	//vygeneruje odjezdy pro linky
	public ArrayList<TListOdjezdy> getOdjezdyLinek(String day, TDateTime datetime, int prijezd, int id_zastavky, ArrayList<TLinka> aLinky, int pocet)
	{		
		ArrayList<TListOdjezdy> ret = new ArrayList<TListOdjezdy>();
		Calendar c = Calendar.getInstance(Locale.getDefault());
		
		// For each given line and both directions, collects up to pocet valid departures after
		// minute prijezd at stop id_zastavky, then sorts the combined list by time.
		if (aLinky != null) {
			TPoznamky poz = null;
			for (int j=0; j<aLinky.size(); j++) {
				for (int smer_cislo = 0; smer_cislo < 2; smer_cislo ++) {
					
					String id_linka = aLinky.get(j).id_linky;
					
					if (!DataLinky.getLinkaById(id_linka).isValid(datetime.Year, datetime.Month, datetime.Day, Settings.connection_type)) continue;
					if (DataLinky.getLinkaById(id_linka).Spoje[smer_cislo] == null) continue; //v tomto dni neni provoz
					
					boolean finish=false;
					int complete = 0;
					
					for (int i=0; i < DataLinky.getLinkaById(id_linka).Spoje[smer_cislo].size() && finish==false; i++) {
	
						TSpoj spoj = DataLinky.getLinkaById(id_linka).Spoje[smer_cislo].getSpojByIndex(i);
						
						// The stop's tariff number on this line is looked up from its route entry
						// and used as the chronometer item id.
						String tarifni_cislo = String.valueOf(DataLinky.getLinkaById(id_linka).Trasy.getTrasaByIdZastavky(id_zastavky).tarifni_cislo);
						boolean iscon = true;
						int doba_jizdy = 0;
						
						if (Settings.connection_type == 0) { //offline
							if (DataKalendar.getKalendarItemById(day) == null) { 
								poz = datetime.getCasPoznByDay(spoj.casove_poznamky, DataPoznamky);
								
								iscon = true;
							}
							
							if (spoj.casove_poznamky != null) {
								iscon = (spoj.casove_poznamky.size() == 0) ? true : false;
								for (int k=0; k < spoj.casove_poznamky.size(); k++){				
									if (DataKalendar.getKalendarItemById(day) == null) { //den neni v kalendari
										if (poz != null && poz.getPoznamkaById(String.valueOf(spoj.casove_poznamky.getPoznamkaByIndex(k).id_poznamky)) != null) 
											iscon = true;
									}
									else {
										TPoznamka pom = DataKalendar.getKalendarItemById(day).VarChrono.getPoznamkaById(String.valueOf(spoj.casove_poznamky.getPoznamkaByIndex(k).id_poznamky));						
										if (pom != null) 
											iscon = true;
									}
								}
							}				
							//doba_jizdy
							doba_jizdy = DataLinky.getLinkaById(id_linka).Chrono[smer_cislo].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getChronometrItemById(tarifni_cislo).doba_jizdy_pocatek;
						
							//kontrola omezeni linky, neplatny spoj
							if (doba_jizdy == -1) iscon = false;
						
							//kontrola omezeni linky, do konecne
							if  (DataLinky.getLinkaById(id_linka).Chrono[smer_cislo].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getChronometrItemById(tarifni_cislo).konecna) iscon = false;
						}
						
						if (iscon == true) {
							
							// Departures at or before prijezd are skipped; with prijezd 480 a spoj
							// at 8:00 is left out and one at 8:01 is taken.
							if (((spoj.HH * 60) + spoj.MM + doba_jizdy) > prijezd) {
	
								TListOdjezdy odjezd = new TListOdjezdy();
								odjezd.spoj = spoj;
								odjezd.linka = DataLinky.getLinkaById(id_linka);
								odjezd.id_linky = id_linka;
								odjezd.nazev_linky = DataLinky.getLinkaById(id_linka).nazev_linky;
								odjezd.typ_dopravy = DataLinky.getLinkaById(id_linka).typ_dopravy;
								
								odjezd.HH = (((spoj.HH * 60) + spoj.MM + doba_jizdy) / 60); 
								odjezd.MM = (((spoj.HH * 60) + spoj.MM + doba_jizdy) % 60);
								odjezd.textHHMM = ((odjezd.HH) < 10 ? ("0" + (odjezd.HH)) : (odjezd.HH)) + ":" + ((odjezd.MM) < 10 ? ("0" + (odjezd.MM)) : (odjezd.MM));
								
								odjezd.id_smeru = smer_cislo;
								odjezd.tarifni_cislo = Integer.valueOf(tarifni_cislo);
								
								odjezd.id_spoje = spoj.id_spoje;								
								odjezd.id_chrono = spoj.Chronometr.id_chronometr;							
								
								if (Settings.connection_type == 0) {
									odjezd.konecna = DataZastavky.getZastavkaById(String.valueOf(DataLinky.getLinkaById(id_linka).Trasy.getTrasaById(String.valueOf(DataLinky.getLinkaById(id_linka).Chrono[smer_cislo].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getKonecna())).id_zastavky));
								}	
								
								ret.add(odjezd);
								
								// The pocet limit is per line and direction, so the result can
								// hold up to pocet times twice the number of lines.
								complete++;
								if (complete >= pocet) finish=true;
							}
						}
					}
				}
			}
		}
		
		// Bubble sort by minute of day: each full pass swaps neighbours out of order, and size
		// passes are enough to order the whole list.
		if (ret.isEmpty() == false) {
			//seradi odjezdy podle casu
			for (int j=0; j<ret.size(); j++) {
				for (int i=0; i < ret.size() - 1; i++) {
					TListOdjezdy OdjezdO = ret.get(i);
					TListOdjezdy OdjezdN = ret.get(i + 1);
					
					if (((OdjezdO.HH * 60) + OdjezdO.MM) > ((OdjezdN.HH * 60) + OdjezdN.MM)) {
						
						ret.set(i, OdjezdN);
						ret.set(i + 1, OdjezdO);	
						
					}
				}
			}
		}
		
		return ret;		
	}
		
	//vyhlada a vygeneruje odjezdy z danych linek pro danou zastavku
	public ArrayList<TOdjezd> getOdjezdLinkaZastavka(String day, TDateTime datetime, int prijezd, int id_zastavky, String id_linka, long poznamky_code)
	{		
		// Finds, for each direction of one line, the first valid departure from the stop at or
		// after minute prijezd, so the result has at most two entries.
		ArrayList<TOdjezd> ret = new ArrayList<TOdjezd>();
		
		// The line's validity for the date is checked once for both directions.
		if (DataLinky.getLinkaById(id_linka).isValid(datetime.Year, datetime.Month, datetime.Day, Settings.connection_type) == false) return ret;
		
		for (int smer_cislo = 0; smer_cislo < 2; smer_cislo ++) {
		
			if (DataLinky.getLinkaById(id_linka).Spoje[smer_cislo] == null) continue; //v tomto dni neni provoz
			
			boolean finish=false;

			//hleda se v hodinach od hodiny pred prijezdem do dvou hodin po prijezdu
			for (int i=(prijezd-60)/60; i <= (prijezd+120)/60 && finish==false; i++) {
				// Spoje are scanned hour bucket by hour bucket; with prijezd 485 (8:05) hours 7 to
				// 10 are searched, and finish stops the scan after the first hit.
				for (int j=0; j < DataLinky.getLinkaById(id_linka).Spoje[smer_cislo].sizeItemsHH(i) && finish==false; j++) {
					TSpoj spoj = DataLinky.getLinkaById(id_linka).Spoje[smer_cislo].getSpojHHByIndex(i, j);
					String tarifni_cislo = String.valueOf(DataLinky.getLinkaById(id_linka).Trasy.getTrasaByIdZastavky(id_zastavky).tarifni_cislo);
					int doba_jizdy = 0;
					
					boolean iscon = true;
					if (spoj.casove_poznamky != null) {
						if (spoj.casove_poznamky.size() == 0) {
							iscon = true;
						}
						else {							
							// Notes are matched through bitmasks: the spoj runs when any bit of
							// its code is also set in the day's poznamky_code.
							iscon = (spoj.code & poznamky_code) > 0;														
						}
					}
					
					if (iscon) {
						//doba_jizdy
						doba_jizdy = DataLinky.getLinkaById(id_linka).Chrono[smer_cislo].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getChronometrItemById(tarifni_cislo).doba_jizdy_pocatek;
					
						//kontrola omezeni linky, neplatny spoj
						if (doba_jizdy == -1) iscon = false;
					
						//kontrola omezeni linky, do konecne						
						if  (DataLinky.getLinkaById(id_linka).Chrono[smer_cislo].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getChronometrItemById(tarifni_cislo).konecna) iscon = false;
					}
					
					if (iscon == true) {
						// Unlike getOdjezdyLinek, a departure exactly at prijezd is accepted here.
						if (((spoj.HH * 60) + spoj.MM + doba_jizdy) >= prijezd) {
						
							TOdjezd odjezd = new TOdjezd();
							odjezd.spoj = spoj;
							odjezd.linka = DataLinky.getLinkaById(id_linka);
							odjezd.id_linky = id_linka;
							odjezd.nazev_linky = DataLinky.getLinkaById(id_linka).nazev_linky;
							odjezd.typ_dopravy = DataLinky.getLinkaById(id_linka).typ_dopravy;
							
							odjezd.HH = (((spoj.HH * 60) + spoj.MM + doba_jizdy) / 60); 
							odjezd.MM = (((spoj.HH * 60) + spoj.MM + doba_jizdy) % 60);
							// The start-of-line travel time is kept so getSpojeOdDo can subtract
							// it when working out ride time between two stops.
							odjezd.doba_jizdy_pocatek = doba_jizdy;
							odjezd.textHHMM = ((odjezd.HH) < 10 ? ("0" + (odjezd.HH)) : (odjezd.HH)) + ":" + ((odjezd.MM) < 10 ? ("0" + (odjezd.MM)) : (odjezd.MM));							
							
							odjezd.id_smeru = smer_cislo;
							odjezd.tarifni_cislo = Integer.valueOf(tarifni_cislo);
							odjezd.id_spoje = spoj.id_spoje;								
							odjezd.id_chrono = spoj.Chronometr.id_chronometr;							
							
							if (Settings.connection_type == 0) {
								odjezd.konecna = DataZastavky.getZastavkaById(String.valueOf(DataLinky.getLinkaById(id_linka).Trasy.getTrasaById(String.valueOf(DataLinky.getLinkaById(id_linka).Chrono[smer_cislo].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getKonecna())).id_zastavky));
							}	
							
							ret.add(odjezd);
							
							finish=true;
						}
					}
				}
			}
		}
		
		return ret;		
	}

	public boolean isLinkaSpojeniBody(TSpojeniBody spojeniBody, TLinka linka)
	{
		// True when any stop still active in spojeniBody was reached by an edge of the given line;
		// stops without an edge are ignored.
		boolean zastavka = false;
		
		if (spojeniBody != null) {
			Enumeration<String> ks = spojeniBody.getKeys();
			
			while (ks.hasMoreElements() && zastavka==false) {					
				TZastavka pomZastavka = spojeniBody.getActiveZastavkaById(Integer.valueOf(ks.nextElement()));
				if (pomZastavka.Hrana != null) {
					if (pomZastavka.Hrana.linka.id_linky == linka.id_linky) zastavka = true;
				}
			}
		}
		
		return zastavka;
	}
	
	public Hashtable<String, THrana> getSpojeOdDo(String id_zastavky, String OD_zastavka, String DO_zastavka, TDateTime datetime, int prijezd, TSpojeniBody currentBody, long poznamky_code)
	{
		// Builds search edges from one stop: for every valid line, the next departure per
		// direction is paired with each later stop that is a transfer point or the destination,
		// keeping per target stop the edge that arrives earliest.
		TZastavka thisZastavka = DataZastavky.getZastavkaById(id_zastavky);
		
		Hashtable<String, THrana> hlist = new Hashtable<String, THrana>();
		
		for (int i=0; i < thisZastavka.LinkyZeZastavky.size(); i++) {			
			TLinka linka = thisZastavka.getLinkaByIndex(i);			
			
			//kontrola dostupnosti linky
			if (linka.isValid(datetime.Year, datetime.Month, datetime.Day, Settings.connection_type) == false) continue;
			
			ArrayList<TOdjezd> odjezdy = getOdjezdLinkaZastavka(datetime.getDateText(), datetime, prijezd, thisZastavka.id_zastavky, linka.id_linky, poznamky_code);				
			
			if (odjezdy.isEmpty() == false) {												
				
				for (int j = 0; j < odjezdy.size(); j++) {
					TOdjezd odjezd = odjezdy.get(j);
					for (int k = 0; k < linka.Trasy.size(); k++) {
						
						// The stop itself is never a target of its own edge.
						if (linka.Trasy.getTrasaByIndex(k).id_zastavky == thisZastavka.id_zastavky) continue;
						
						// Route stops that are neither transfer points nor the requested
						// destination are skipped, which keeps the search graph small.
						if (linka.Trasy.getTrasaByIndex(k).prestup == false && 
							(linka.Trasy.getTrasaByIndex(k).id_zastavky == Integer.valueOf(DO_zastavka) == false)
							) continue;
						
						// Direction 0 runs toward higher tariff numbers and direction 1 toward
						// lower ones, so only stops ahead of the departure along its direction
						// qualify.
						boolean check = false;
						if ((odjezd.tarifni_cislo < linka.Trasy.getTrasaByIndex(k).tarifni_cislo) && (odjezd.id_smeru == 0)) check = true;
						if ((odjezd.tarifni_cislo > linka.Trasy.getTrasaByIndex(k).tarifni_cislo) && (odjezd.id_smeru == 1)) check = true;
						if (check==false) continue;
						
						//doba jizdy pocatecniho spoje, aby to nebylo nazacatku -1, tedy musi byt max
						int doba = linka.Chrono[odjezd.id_smeru].getChronometrById(String.valueOf(odjezd.id_chrono)).getChronometrItemById(String.valueOf(linka.Trasy.getTrasaByIndex(k).tarifni_cislo)).doba_jizdy_pocatek;
						// A -1 travel time means the spoj does not reach that stop.
						if (doba == -1) continue;										
						
						//prestupni cas je do 30 minut na prestup stroj...pridame minutu
						if ( (((odjezd.HH * 60) + odjezd.MM) - prijezd <= 30 && (((odjezd.HH * 60) + odjezd.MM) - prijezd>=1)) ||
							 (id_zastavky.equals(OD_zastavka))
						   ) { }
						else continue;
								
						// Ride time is the difference of the two start-of-line travel times, e.g.
						// 25 minus 10 gives 15, so leaving at 490 (8:10) arrives at 505 (8:25).
						int rozdil = doba - odjezd.doba_jizdy_pocatek;
						
						int endcas = ((odjezd.HH * 60) + odjezd.MM + rozdil) / 60;
						int mmcas = ((odjezd.HH * 60) + odjezd.MM + rozdil) % 60;
						TZastavka desZastavka = DataZastavky.getZastavkaById(String.valueOf(linka.Trasy.getTrasaByIndex(k).id_zastavky));
						
						// Edges are keyed by target stop id so each target keeps one edge.
						THrana hrana = hlist.get(String.valueOf(desZastavka.id_zastavky));												
						
						THrana spojeni = new THrana();
						spojeni.linka = odjezd.linka; //linka z 
						spojeni.spoj = odjezd.spoj; //spoj z...je z odjezdu
						spojeni.ZastavkaOD = thisZastavka; //OD
						spojeni.ZastavkaDO = desZastavka; //DO
						spojeni.tarifOD = odjezd.tarifni_cislo; //od tarifniho cisla
						spojeni.tarifDO = linka.Trasy.getTrasaByIndex(k).tarifni_cislo; //do tarifniho cisla							
						spojeni.startCas = ((odjezd.HH * 60) + odjezd.MM); //odjezd							
						spojeni.endCas = ((odjezd.HH * 60) + odjezd.MM + rozdil); //prijezd															
						spojeni.doba_jizdy = rozdil; //doba jizdy
						spojeni.id_smeru = odjezd.id_smeru;
							
						if (hrana == null) {//zatim nebyl vytvoren
							hlist.put(String.valueOf(desZastavka.id_zastavky), spojeni);
						}
						else {								
							// An existing edge is replaced only when the new one arrives strictly
							// earlier; ties keep the first found.
							if (hrana.endCas > (endcas*60 + mmcas)) {
								
								hlist.remove(String.valueOf(desZastavka.id_zastavky));
								hlist.put(String.valueOf(desZastavka.id_zastavky), spojeni);
							}								
						}													 
					}
				}
			}
		}

		// Returns null rather than an empty table when no edge was found; getSpojeni checks for
		// null.
		if (hlist.size() > 0) return hlist;
		else return null;		
	}		
	
	public TZastavka getSpojeniMinimum(TSpojeniBody spojeniBody, int DO_zastavka)
	{
		// Picks the active stop with the smallest weight and settles it by moving it to the
		// inactive set; with <= a later stop of equal weight wins the tie.
		int minVaha = 999999;
		TZastavka doZastavka = null;
		
		Enumeration<String> ks = spojeniBody.getKeys();
		
		while (ks.hasMoreElements()) {				
			TZastavka pomZastavka = spojeniBody.getActiveZastavkaById(Integer.valueOf(ks.nextElement()));
			
			if (pomZastavka.vaha <= minVaha) {
				minVaha = pomZastavka.vaha;
				doZastavka = pomZastavka;
			}
		}
		
		// Moving the chosen stop out of the active set is what lets the search loop end once no
		// active stop remains.
		if (doZastavka != null) spojeniBody.moveActiveToInActive(doZastavka.id_zastavky);
		
		return doZastavka;
	}
	
	public ArrayList<TSpojeni> getSpojeni(String OD_zastavka, String DO_zastavka, TDateTime datetime, int prijezd)
	{
		// Repeats a shortest-path search from OD_zastavka to DO_zastavka, each time starting one
		// minute after the previous result's first departure, and collects the found connections
		// until the time window or count limit is reached.
		boolean spojeniOK = false;
		
		ArrayList<TSpojeni> spojeniList = new ArrayList<TSpojeni>();		
		
		int cislo_spojeni = 0;		
		int cislo_spoje = 0;
		
		int prijezd_pom = 0;
		int prijezd_od = prijezd;
		
		// The day's note bitmask comes from the calendar entry when the date has one, otherwise it
		// is derived from the date and the notes list.
		long poznamky_code = 0l;
		
		//vytvori se seznam
		if (DataKalendar.getKalendarItemById(datetime.getDateText()) != null) poznamky_code = DataKalendar.getKalendarItemById(datetime.getDateText()).getCodePoznamky();
		else poznamky_code = datetime.getCodeByDay(null, DataPoznamky);
				
		while (spojeniOK == false) {
			//zastavky			
			DataZastavky.resetSpojeni();
			// resetSpojeni runs before every search so weights and back links from the previous
			// search do not leak in.
			TZastavka startZastavka = DataZastavky.getZastavkaById(OD_zastavka);
			
			// The start stop gets weight 0 and arrival prijezd, and is the only active stop when
			// the search begins.
			startZastavka.prijezd = prijezd;
			startZastavka.vaha = 0;
			
			TSpojeniBody spojeniBody = new TSpojeniBody();
			spojeniBody.addActive(startZastavka);
			
			TZastavka currentZastavka = getSpojeniMinimum(spojeniBody, Integer.valueOf(DO_zastavka));
			while (currentZastavka != null) {

				// Reaching the destination ends the search; the destination was already settled by
				// getSpojeniMinimum, so it can be found among the inactive stops.
				if (currentZastavka.id_zastavky == Integer.valueOf(DO_zastavka)) {
					
					break;
				}				
				// Edges leave the current stop no earlier than the minute it was reached, which
				// getSpojeOdDo enforces through the transfer window.
				Hashtable<String, THrana> spoje = getSpojeOdDo(String.valueOf(currentZastavka.id_zastavky), OD_zastavka, DO_zastavka, datetime, currentZastavka.prijezd, spojeniBody, poznamky_code);
				
				if (spoje != null) {
					Enumeration<String> zastKey = spoje.keys();
					while(zastKey.hasMoreElements()){
						
						THrana hrana = spoje.get(zastKey.nextElement());
						
						// Settled stops already have their final weight and are not relaxed again.
						if (spojeniBody.getInActiveZastavkaById(hrana.ZastavkaDO.id_zastavky) != null) continue;
						if (spojeniBody.getActiveZastavkaById(hrana.ZastavkaDO.id_zastavky) == null && spojeniBody.getInActiveZastavkaById(hrana.ZastavkaDO.id_zastavky) == null) spojeniBody.addActive(DataZastavky.getZastavkaById(String.valueOf(hrana.ZastavkaDO.id_zastavky)));
							
						TZastavka DOzastavka = DataZastavky.getZastavkaById(String.valueOf(hrana.ZastavkaDO.id_zastavky));
						TZastavka ODzastavka = DataZastavky.getZastavkaById(String.valueOf(hrana.ZastavkaOD.id_zastavky));
							
						// Weight is total minutes from the search start: waiting at the stop plus
						// ride plus the stop's own weight, e.g. weight 0, reached at 480, edge
						// leaving 490 riding 15 gives 25.
						int cekaniNaSpoj = hrana.startCas - ODzastavka.prijezd;
						int vaha = (hrana.doba_jizdy + cekaniNaSpoj + ODzastavka.vaha);
						
						// Only a strictly smaller weight updates the target's arrival, back link
						// and edge, so the first equal-weight path stays.
						if (vaha < DOzastavka.vaha) {
								
							
							DOzastavka.prijezd = hrana.endCas;
							DOzastavka.vaha = vaha;
							DOzastavka.odZastavky = ODzastavka;
							DOzastavka.Hrana = hrana;
								
						}
							
					}
				}
				
				currentZastavka = getSpojeniMinimum(spojeniBody, Integer.valueOf(DO_zastavka));
			}
			
			// A destination with no back link is the start stop itself or was never reached, so
			// the whole loop ends.
			TZastavka findZastavka = spojeniBody.getInActiveZastavkaById(Integer.valueOf(DO_zastavka));
			//cil bez useku (start je cilem) nema spojeni a dalsi hledani by se neposunulo
			if (findZastavka != null && findZastavka.odZastavky != null) {
				TSpojeni spojeni = new TSpojeni();
				spojeni.cislo_spoje = cislo_spoje;
				spojeniList.add(spojeni);
			}
			else spojeniOK = true;
			
			// change makes sure the connection number is decided only once per connection, at the
			// first line part met while walking back from the destination.
			boolean change = false;
			// Walks the back links from the destination to the start; parts are inserted at the
			// front, so the finished list runs from first to last ride.
			while(findZastavka != null && findZastavka.odZastavky != null) {
				spojeniList.get(cislo_spoje).cislo_spojeni = cislo_spojeni;				
				
				if (spojeniList.get(cislo_spoje).PartSpoje == null) spojeniList.get(cislo_spoje).PartSpoje = new ArrayList<TPartSpojeni>();
				
				TPartSpojeni part = null;
				// Consecutive edges on the same line and direction merge into one part; only its
				// departure moves earlier, while its arrival stays from the later edge.
				if (spojeniList.get(cislo_spoje).PartSpoje.size() > 0 && spojeniList.get(cislo_spoje).PartSpoje.get(0).c_linky == findZastavka.Hrana.linka.id_linky && spojeniList.get(cislo_spoje).PartSpoje.get(0).smer == findZastavka.Hrana.id_smeru) {
					part = spojeniList.get(cislo_spoje).PartSpoje.get(0);
				}
				else {
					part = new TPartSpojeni();
					spojeniList.get(cislo_spoje).PartSpoje.add(0, part);
				}
				
				part.odjezd = findZastavka.Hrana.startCas;
				// Times are printed modulo 24 hours, so minute 1450 shows as 00:10.
				part.text_odjezd = (part.odjezd/60%24 < 10 ? "0" + (part.odjezd/60%24) : (part.odjezd/60%24)) + ":" + (part.odjezd%60 < 10 ? "0" + (part.odjezd%60) : (part.odjezd%60));
				
				// True only for a freshly created part, which then takes its arrival, line and
				// spoj from this edge.
				if (part.c_linky != findZastavka.Hrana.linka.id_linky) {
					
					part.prijezd = findZastavka.Hrana.endCas;
					
					// A connection gets a new number only when its final arrival differs from the
					// previous one's, so results with equal arrival share a number and are later
					// reduced to one.
					if (change == false) {
						if (prijezd_pom != part.prijezd) {
							cislo_spojeni++;
							spojeniList.get(cislo_spoje).cislo_spojeni = cislo_spojeni;
							prijezd_pom = part.prijezd;
							change = true;
						}
						else change = true;									
					}
					
					
					part.c_linky = findZastavka.Hrana.linka.id_linky;					
					part.spoj = findZastavka.Hrana.spoj;
					part.nazev_linky = findZastavka.Hrana.linka.nazev_linky;
					part.typ_dopravy = findZastavka.Hrana.linka.typ_dopravy;				
					part.text_prijezd = (part.prijezd/60%24 < 10 ? "0" + (part.prijezd/60%24) : (part.prijezd/60%24)) + ":" + (part.prijezd%60 < 10 ? "0" + (part.prijezd%60) : (part.prijezd%60));
					part.smer = findZastavka.Hrana.id_smeru;
					
				}

				// The last edge walked is the first ride from the start, so the next search begins
				// one minute after that departure.
				prijezd = findZastavka.Hrana.startCas + 1;
					
				//hleda se nejvyse dve hodiny po zadanem case
				spojeniOK = (prijezd>prijezd_od+120);
									
				part.od_zastavky = findZastavka.odZastavky;
				part.do_zastavky = findZastavka;	
				
				findZastavka = findZastavka.odZastavky;
			}
			
			// cislo_spoje indexes spojeniList and advances even when no connection was added, on
			// the pass where the loop ends.
			cislo_spoje++;
			
			// At most four distinct arrival numbers are collected before the loop ends.
			if (cislo_spojeni > 3) spojeniOK = true;
		}		
		
		// Walking backwards, entries numbered above 3 are dropped, and of two neighbours sharing a
		// number the earlier one is removed, keeping the later search's result for that arrival.
		for (int w=spojeniList.size()-1; w>=0; w--) {								
			if (spojeniList.get(w) != null) {				
				if (spojeniList.get(w).cislo_spojeni > 3) {					
					spojeniList.remove(w);
				}
				if (w+1<spojeniList.size()) {
					if (spojeniList.get(w).cislo_spojeni == spojeniList.get(w + 1).cislo_spojeni) spojeniList.remove(w); 					
				}
			}				
		}
		
		return spojeniList;
	}
	
	
	/**
	 * Downloads all files of one packet in the background while a non-cancellable horizontal
	 * progress dialog shows progress in steps of ten.
	 */
	public class AsyncDownload extends AsyncTask<String, String, String> 
	{				
		private ProgressDialog mProgressDialog = null;
		private int location = 0, packet = 0;
		private Activity activity = null;
		
		/**
		 * The dialog is built in the constructor so onPreExecute only has to show it; the message
		 * text is picked by language 0 or 1.
		 */
		public AsyncDownload(Context context, Activity activity, int location, int packet)
		{
			this.location = location;
			this.packet = packet;
			this.activity = activity;
			
			String message = "";
			if (Settings.language == 0) { message = mainScreen.getApplicationContext().getResources().getString(R.string.message6_CZ); };
			if (Settings.language == 1) { message = mainScreen.getApplicationContext().getResources().getString(R.string.message6_SK); };
			
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage(message);							
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
				
		}
		
		@Override
		protected void onPreExecute()
		{
			mProgressDialog.show();
		    super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... f_url) 
		{						
			System.out.println("---- INSTALL PACKET " + location + "/" + packet);
							
			// The nine file kinds are fetched in a fixed order, each followed by a progress step;
			// these include the kalendar, body, prestupy and jrtypes files besides the five
			// checkData looks for.
			SysUtils.DownloadData(location, packet, "chrono", TSharedData.this.mainScreen.getPackageName());
			publishProgress("" + 10);
			SysUtils.DownloadData(location, packet, "kalendar", TSharedData.this.mainScreen.getPackageName());
			publishProgress("" + 20);
			SysUtils.DownloadData(location, packet, "linky", TSharedData.this.mainScreen.getPackageName());
			publishProgress("" + 30);
			SysUtils.DownloadData(location, packet, "poznamky", TSharedData.this.mainScreen.getPackageName());
			publishProgress("" + 40);
			SysUtils.DownloadData(location, packet, "prestupy", TSharedData.this.mainScreen.getPackageName());
			publishProgress("" + 50);
			SysUtils.DownloadData(location, packet, "spoje", TSharedData.this.mainScreen.getPackageName());
			publishProgress("" + 60);
			SysUtils.DownloadData(location, packet, "zastavky", TSharedData.this.mainScreen.getPackageName());
			publishProgress("" + 70);
			SysUtils.DownloadData(location, packet, "jrtypes", TSharedData.this.mainScreen.getPackageName());
			publishProgress("" + 80);
			SysUtils.DownloadData(location, packet, "body", TSharedData.this.mainScreen.getPackageName());
			publishProgress("" + 90);
			
			// After the files, the stored packet list for the location is refreshed from the
			// server so offline loading can find the new packet.
			TLoadData.getPacketsDataOnLine(TLoadData.getJSONfromURL("http://www.timetables.example/jrw50/php/data/ListPacketsJSON_1.php?location=" + location), location, TSharedData.this.mainScreen.getPackageName());
			publishProgress("" + 100);
			// The bar is sent to 100 and then straight back to 0, so it ends empty.
			mProgressDialog.setProgress(0);
			publishProgress("" + 0);

			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Progress values arrive as decimal strings and are parsed back to integers for the
			// dialog.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}
		
		/**
		 * Closes the dialog, shows a done toast, finishes the given activity if any, and reloads
		 * the main screen only when the downloaded location is the one on display.
		 */
		@Override
		protected void onPostExecute(String file_url) 
		{
			mProgressDialog.dismiss();
			
			String message = "";
			if (Settings.language == 0) { message = mainScreen.getApplicationContext().getResources().getString(R.string.message23_CZ); };
			if (Settings.language == 1) { message = mainScreen.getApplicationContext().getResources().getString(R.string.message23_SK); };
			
			Toast.makeText(mainScreen.getApplicationContext(), message, Toast.LENGTH_LONG).show();
			
			//data se znovu nactou pouze pokud se jedna o aktualni lokalitu
			if (location != DataLocation) Settings.change = false;
			else Settings.change = true;
			
			if (this.activity!=null) this.activity.finish();
			
			// Settings.change acts as a one-shot flag: set to select a reload, then reset to false
			// right after.
			if (Settings.change) getActualPacketAndLoadData(mainScreen, DataLocation, actionBar);
			Settings.change = false;			
			
			super.onPostExecute(file_url);
		}		
	}

				
	/**
	 * Starts the download task; the context owns the progress dialog and the activity, if not
	 * null, is finished once the download completes.
	 */
	public void Download(Context context, Activity activity, final int location, final int packet)
	{
		System.out.println(" --- loc : " + location + " | " + packet);
		new AsyncDownload(context, activity, location, packet).execute(); 
	}
}
