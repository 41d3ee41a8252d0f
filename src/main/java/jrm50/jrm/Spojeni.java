/*
 * Lets the user pick a start stop, a destination stop, a date and a time, then searches for
 * connections between them and opens JRListRowsSpojeni with that choice. onCreate reads location
 * and packet from the intent, takes the shared TSharedData from TDataBridge.object, and ends by
 * filling both stop combos through setMyListAdapterZastavky. With connection_type 1 it also shows
 * two maps whose ready callbacks draw stop markers through changePositionFrom and
 * changePositionTo. Marker clicks and combo selections are linked both ways through the
 * ZastavkyOkoli and ZMarker lookups, and a places text search can narrow the from-combo to nearby
 * stops. showSpojeni runs LoadViewTask, which stores the result in SharedData.DataSpojeni,
 * computed offline or loaded online, before the next screen starts.
 */
package jrm50.jrm;

import Structures.Data.TBodOkoli;
import Structures.Data.TDataBridge;
import Structures.Data.TLoadData;
import Structures.Data.TSharedData;
import Structures.Data.TZastavka;
import Structures.Data.TZastavky;
import Structures.Data.TZastavkyMarker;
import Structures.Data.TZastavkyOkoli;
import Structures.Utils.SysUtils;
import Structures.Utils.TComboListData;
import Structures.Utils.WorkMapFragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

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

import org.json.JSONException;
import org.json.JSONObject;

import widgets.Calendar;
import widgets.ComboBox;

/**
 * Activity whose fields hold the state shared between the lifecycle code, the map and combo
 * listeners and the background task. The maps themselves are kept in SharedData as mMapSpojeniFrom
 * and mMapSpojeniTo, so the methods here reach them through that object rather than through fields
 * of the activity.
 */
public class Spojeni extends AppCompatActivity{

    /**
     * location and packet are read from the intent extras in onCreate, sent as query parameters in
     * both online requests and forwarded unchanged to JRListRowsSpojeni.
     */
    public int location;
    public int packet;
    /**
     * Shared application data taken from TDataBridge.object; it carries the settings, the stop
     * list DataZastavky, the map handles, the GPS fix and the search result DataSpojeni.
     */
    public TSharedData SharedData;
    private Button button;
    /**
     * Created in LoadViewTask.onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Reused for each of the four labels whose text is chosen by language.
     */
    private TextView label;

    private Data data = new Data();
    /**
     * Looks up a stop by the id of the marker drawn for it, one lookup for the from map and one
     * for the to map; entries are added by changePositionFrom and changePositionTo and read by
     * their marker-click listeners.
     */
    final TZastavkyOkoli ZastavkyOkoliFrom = new TZastavkyOkoli();
    final TZastavkyOkoli ZastavkyOkoliTo = new TZastavkyOkoli();
    /**
     * Maps a stop id to its marker on the from map, so selecting a stop in the from-combo can open
     * that marker's info window; getOkoliFrom clears it and refills it with nearby stops.
     */
    final TZastavkyMarker ZMarkerFrom = new TZastavkyMarker();
    private TZastavkyMarker _ZMarkerFrom = new TZastavkyMarker();
    /**
     * Stop id to marker on the to map; only changePositionTo adds to it.
     */
    final TZastavkyMarker ZMarkerTo = new TZastavkyMarker();

    /**
     * Full stop list built by setMyListAdapterZastavky; to-side marker clicks resolve positions in
     * it and getLocZastavka copies it back into myarraylist.
     */
    private ArrayList<TComboListData> _myarraylist;
    /**
     * List currently shown in the from-combo: the full list, or after getOkoliFrom the stops near
     * the search results. Both fields refer to the same list object until getOkoliFrom assigns a
     * new one.
     */
    private ArrayList<TComboListData> myarraylist;

    public ActionBar actionBarset;

    /**
     * Outer scroll view; the map touch listeners stop it from intercepting gestures.
     */
    private ScrollView mScrollView;

    private SupportMapFragment mapFrom;
    private SupportMapFragment mapTo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spojeni);

        // Bundle.getInt returns 0 for an absent key, but a missing extras bundle makes getExtras
        // return null and the next line throws.
        Bundle extras = getIntent().getExtras();
        location = extras.getInt("location");
        packet = extras.getInt("packet");

        // The launching screen must have placed a TSharedData in TDataBridge.object; any other
        // type fails this cast with ClassCastException.
        SharedData = (TSharedData) TDataBridge.object;

        TimePicker simpleTimePicker = (TimePicker) findViewById(R.id.time_spinner);
        // Shows the picker in 24-hour form, the same hour range later sent as h and hh.
        simpleTimePicker.setIs24HourView(true);

        // The support action bar is hidden; the layout's own ActionBar widget set up below takes
        // its place.
        getSupportActionBar().hide();

        mScrollView = ((ScrollView) findViewById(R.id.spojeni_scroll));

        ((WorkMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_spojeni_od)).setListener(new WorkMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // Keeps the enclosing ScrollView from taking over the gesture, so dragging on the
                // map pans the map instead of scrolling the form.
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
        });

        ((WorkMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_spojeni_do)).setListener(new WorkMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // Same for the destination map.
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
        });

        // ----------- From Position --------------------
        mapFrom = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_spojeni_od);

        if (SharedData.Settings.connection_type == 1) {
            // The map arrives asynchronously; its handle is stored in SharedData before
            // changePositionFrom draws on it, and that method returns early while the handle is
            // null.
            mapFrom.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    SharedData.mMapSpojeniFrom = googleMap;
                    changePositionFrom(null);
                }
            });
        }

        // ----------- To Position --------------------
        mapTo = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_spojeni_do);

        if (SharedData.Settings.connection_type == 1) {
            // Same for the destination map, which changePositionTo centres on the city rather than
            // on the GPS fix.
            mapTo.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    SharedData.mMapSpojeniTo = googleMap;
                    changePositionTo(null);
                }
            });
        }

        // ---------- Show or hide mapFrom and mapTo --------------------
        if (SharedData.Settings.connection_type==1){
            // Only connection_type 1 shows the map panels, each sized to a fraction of the screen
            // height; any other value hides both maps together with the surroundings search rows
            // and their labels, because getOkoliFrom and getOkoliTo draw their results on those
            // maps.
            Display display = getWindowManager().getDefaultDisplay();
            // Converting from COMPLEX_UNIT_PX returns the value unchanged. A 1920 px tall display
            // gives each visible map (int)(1920 / 3.5) = 548 px.
            int height_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, display.getHeight(), getResources().getDisplayMetrics());

            LinearLayout parms_spojeni_od = (LinearLayout)findViewById(R.id.layoutmap_spojeni_od);
            parms_spojeni_od.setVisibility(View.VISIBLE);
            parms_spojeni_od.getLayoutParams().height = (int)(height_px/3.5);

            LinearLayout parms_spojeni_do = (LinearLayout)findViewById(R.id.layoutmap_spojeni_do);
            parms_spojeni_do.setVisibility(View.VISIBLE);
            parms_spojeni_do.getLayoutParams().height = (int)(height_px/3.5);}
        else {
            ((LinearLayout)findViewById(R.id.layoutmap_spojeni_od)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.layoutmap_spojeni_do)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.okoliFrom)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.okoliTo)).setVisibility(View.GONE);
            ((TableRow)findViewById(R.id.okoliFromLabel)).setVisibility(View.GONE);
            ((TableRow)findViewById(R.id.okoliToLabel)).setVisibility(View.GONE);
            }

        // Language 0 and 1 pick the CZ or SK strings; any other value leaves the texts from the
        // layout.
        if (SharedData.Settings.language == 0) {
            label = (TextView) findViewById(R.id.spojeni_label);
            label.setText(getApplicationContext().getResources().getString(R.string.message16_CZ));
            label = (TextView) findViewById(R.id.spojeni_label1);
            label.setText(getApplicationContext().getResources().getString(R.string.message28_CZ));
            label = (TextView) findViewById(R.id.spojeni_label2);
            label.setText(getApplicationContext().getResources().getString(R.string.message29_CZ));
            label = (TextView) findViewById(R.id.spojeni_label3);
            label.setText(getApplicationContext().getResources().getString(R.string.message30_CZ));
        }
        if (SharedData.Settings.language == 1) {
            label = (TextView) findViewById(R.id.spojeni_label);
            label.setText(getApplicationContext().getResources().getString(R.string.message16_SK));
            label = (TextView) findViewById(R.id.spojeni_label1);
            label.setText(getApplicationContext().getResources().getString(R.string.message28_SK));
            label = (TextView) findViewById(R.id.spojeni_label2);
            label.setText(getApplicationContext().getResources().getString(R.string.message29_SK));
            label = (TextView) findViewById(R.id.spojeni_label3);
            label.setText(getApplicationContext().getResources().getString(R.string.message30_SK));
        }

        actionBarset = (ActionBar) findViewById(R.id.actionbarspojeni);
        // The home action closes this screen, the same as back().
        actionBarset.setHomeAction(new ActionBar.IntentAction(this, new ActionBar.ClickAction() {
            @Override
            public void onClick() {
                finish();
            }
        }, R.drawable.ic_back));

        // The title is the current location's name; if the index lookup or the array access
        // throws, for example on an index outside locations, an empty title is used.
        try {
            actionBarset.setTitle(SharedData.Settings.locations[SharedData.Settings.GetIndexLocation(SharedData.Settings.location)]);
        } catch (Exception ex) {
            actionBarset.setTitle("");
        }

        // Built last, after the map requests; with a connection_type other than 0 this includes
        // loading the stop list online.
        setMyListAdapterZastavky();
    }

    /**
     * Redraws the from map: clears it, adds a red marker for the GPS fix when there is one and a
     * blue marker per stop with coordinates, links markers and stops in both directions, then
     * preselects the nearest stop. The View argument is not used; the map-ready callback passes
     * null.
     */
    public void changePositionFrom(View v) {
        if (SharedData.mMapSpojeniFrom == null) return;
        // Clearing removes every marker, including search results left by getOkoliFrom.
        SharedData.mMapSpojeniFrom.clear();

        // Drops the own-position marker kept from an earlier call before a new one is stored.
        if (SharedData.myPosition_spojeni_od != null) SharedData.myPosition_spojeni_od.remove();

        // Without a GPS fix no own-position marker is added and the camera is not moved.
        if (SharedData.locationGPS != null) {
            // The own position marker is red, and stop markers are blue.
            Marker myposition = SharedData.mMapSpojeniFrom.addMarker(new MarkerOptions()
                    .position(new LatLng(SharedData.locationGPS.getLatitude(), SharedData.locationGPS.getLongitude()))
                    .title("Moje pozice")
                    .snippet("")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
            );
            SharedData.myPosition_spojeni_od = myposition;
            SharedData.mMapSpojeniFrom.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(SharedData.locationGPS.getLatitude(), SharedData.locationGPS.getLongitude()), 15));
        }

        for (int i = 0; i < SharedData.DataZastavky.size(); i++) {
            // A stop is drawn only when both coordinate strings are non-null and, trimmed, differ
            // from the exact text 0; any other text reaches Double.parseDouble, which throws
            // NumberFormatException if it is not a number.
            if (SharedData.DataZastavky.getZastavkaByIndex(i).loca != null && SharedData.DataZastavky.getZastavkaByIndex(i).locb != null && SharedData.DataZastavky.getZastavkaByIndex(i).loca.trim().equals("0") == false && SharedData.DataZastavky.getZastavkaByIndex(i).locb.trim().equals("0") == false) {
                Marker mark = SharedData.mMapSpojeniFrom.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(SharedData.DataZastavky.getZastavkaByIndex(i).loca), Double.parseDouble(SharedData.DataZastavky.getZastavkaByIndex(i).locb)))
                        .title(SharedData.DataZastavky.getZastavkaByIndex(i).nazev_zastavky)
                        .snippet("")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                );
                // The marker id keys the click lookup and the stop id keys the combo-selection
                // lookup, so each side can find the other.
                ZastavkyOkoliFrom.addZastavka(SharedData.DataZastavky.getZastavkaByIndex(i), mark.getId());
                ZMarkerFrom.addZastavka(SharedData.DataZastavky.getZastavkaByIndex(i).id_zastavky, mark);
            }
        }
        _ZMarkerFrom = ZMarkerFrom;

        // Clicking a stop marker selects that stop in the from-combo at its position in
        // myarraylist; the own-position marker has no entry and is ignored. Returning false keeps
        // the map's default behaviour of opening the info window and centring on the marker.
        SharedData.mMapSpojeniFrom.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (ZastavkyOkoliFrom != null) {
                    if (ZastavkyOkoliFrom.getZastavkaById(marker.getId()) != null) {
                        ((ComboBox) findViewById(R.id.combobox_zezastavky)).setStringList(null, getPositionOkoli(myarraylist, ZastavkyOkoliFrom.getZastavkaById(marker.getId()).id_zastavky));
                    }
                }
                return false;
            }
        });

        // Ends by selecting the stop nearest to GPS in the from-combo, which first puts back the
        // list set in setMyListAdapterZastavky.
        getLocZastavka(null);
    }

    /**
     * Redraws the to map like changePositionFrom, but centres the camera on the city centre from
     * SysUtils.getCenterCity, draws no own-position marker and does not preselect a stop.
     */
    public void changePositionTo(View v) {
        if (SharedData.mMapSpojeniTo == null) return;

        SharedData.mMapSpojeniTo.clear();

        // Drops the stored own-position marker of the to map; none is added back here.
        if (SharedData.myPosition_spojeni_do != null) SharedData.myPosition_spojeni_do.remove();

        TBodOkoli loc = SysUtils.getCenterCity(SharedData);
        // Zoom level 15 is used for every camera move in this screen.
        SharedData.mMapSpojeniTo.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.lat, loc.lng), 15));

        for (int i = 0; i < SharedData.DataZastavky.size(); i++) {
            if (SharedData.DataZastavky.getZastavkaByIndex(i).loca != null && SharedData.DataZastavky.getZastavkaByIndex(i).locb != null && SharedData.DataZastavky.getZastavkaByIndex(i).loca.trim().equals("0") == false && SharedData.DataZastavky.getZastavkaByIndex(i).locb.trim().equals("0") == false) {
                Marker mark = SharedData.mMapSpojeniTo.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(SharedData.DataZastavky.getZastavkaByIndex(i).loca), Double.parseDouble(SharedData.DataZastavky.getZastavkaByIndex(i).locb)))
                        .title(SharedData.DataZastavky.getZastavkaByIndex(i).nazev_zastavky)
                        .snippet("")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                );
                ZastavkyOkoliTo.addZastavka(SharedData.DataZastavky.getZastavkaByIndex(i), mark.getId());
                // Fills the same two lookups as the from side, for the to map.
                ZMarkerTo.addZastavka(SharedData.DataZastavky.getZastavkaByIndex(i).id_zastavky, mark);
            }
        }

        // Positions are taken from _myarraylist, the full list the to-combo was given, so a
        // narrowed myarraylist from getOkoliFrom does not shift them.
        SharedData.mMapSpojeniTo.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (ZastavkyOkoliTo != null) {
                    if (ZastavkyOkoliTo.getZastavkaById(marker.getId()) != null) {
                        ((ComboBox) findViewById(R.id.combobox_dozastavky)).setStringList(null, getPositionOkoli(_myarraylist, ZastavkyOkoliTo.getZastavkaById(marker.getId()).id_zastavky));
                    }
                }
                return false;
            }
        });
    }

    private void hideTimeHeaderLayout(TimePicker timePicker) {
        Resources systemResources = Resources.getSystem();
        int headerLayoutId = systemResources.getIdentifier("time_header", "id", "android");
        View headerLayout = timePicker.findViewById(headerLayoutId);
        if (headerLayout != null) {
            headerLayout.setVisibility(View.GONE);
        }
    }

    public void showSpojeni(View view) {
        // A new task is made on each call, because an AsyncTask instance can be executed only
        // once.
        new LoadViewTask().execute();
    }

    public void back(View view) {
        // Closes the screen without searching.
        finish();
    }

    /**
     * Returns the index of the last entry in list whose id matches, or 0 when none does. For ids
     * [5, 7, 5], id 5 gives 2.
     */
    public int getPositionOkoli(ArrayList<TComboListData> list, int idzastavka) {
        int cur = 0;
        // The list must not be null; an empty list gives 0.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == idzastavka) cur = i;
        }
        return cur;
    }

    //Combobox ------------
    public void setMyListAdapterZastavky() {
        // Any connection_type other than 0 first loads the stop list for location and packet
        // online into SharedData, so the lists below are built from that data.
        if (SharedData.Settings.connection_type != 0) {
            TLoadData.getZastavkyDataOnLine(TLoadData.getJSONfromURL("http://www.timetable.example/jrw50/php/data/ListZastavkyJSON_1.php?&location=" + location + "&packet=" + packet), SharedData);
        }

        myarraylist = new ArrayList<TComboListData>();

        if (SharedData.Settings.connection_type == 0) {

            // Offline, stops are fetched by the ids 1 to size in that order, so the list follows
            // id order; entries with an empty name are left out. With three stops the lookups are
            // "1", "2" and "3".
            for (int i = 0; i < SharedData.DataZastavky.size(); i++) {
                TZastavka data = SharedData.DataZastavky.getZastavkaById(Integer.toString(i + 1));
                TComboListData data2 = new TComboListData();
                data2.id = data.id_zastavky;
                data2.text = data.nazev_zastavky;
                if (!"".equals(data2.text)) {
                    myarraylist.add(data2);
                }
            }
        } else {
            // Online, stops are taken in index order and kept even when the name is empty.
            for (int i = 0; i < SharedData.DataZastavky.size(); i++) {
                TZastavka data = SharedData.DataZastavky.getZastavkaByIndex(i);
                TComboListData data2 = new TComboListData();
                data2.id = data.id_zastavky;
                data2.text = data.nazev_zastavky;
                myarraylist.add(data2);
            }
        }

        ComboBox thisComboBox = (ComboBox) findViewById(R.id.combobox_zezastavky);

        thisComboBox.setEnableSearch(true);
        thisComboBox.setOnSelectedListener(new ComboBox.OnSelectedListener() {
            @Override
            public void OnSelected(int id) {
            }
        });
        // The from-combo starts at position 0, the first stop.
        thisComboBox.setStringList(myarraylist, 0);

        // With maps shown, selecting a stop opens its marker's info window, makes the marker
        // visible and moves the from map onto it; a stop without a marker does nothing.
        if (SharedData.Settings.connection_type == 1) {
            thisComboBox.setOnSelectedListener(new ComboBox.OnSelectedListener() {
                @Override
                public void OnSelected(int id) {
                    if (ZMarkerFrom.getZastavkaById(id) != null) {
                        ZMarkerFrom.getZastavkaById(id).showInfoWindow();
                        ZMarkerFrom.getZastavkaById(id).setVisible(true);
                        SharedData.mMapSpojeniFrom.animateCamera(CameraUpdateFactory.newLatLngZoom(ZMarkerFrom.getZastavkaById(id).getPosition(), 15));
                    }
                }
            });
        }

        thisComboBox = (ComboBox) findViewById(R.id.combobox_dozastavky);
        thisComboBox.setEnableSearch(true);
        thisComboBox.setOnSelectedListener(new ComboBox.OnSelectedListener() {
            @Override
            public void OnSelected(int id) {
                System.out.println("Zastavka selected " + id);
            }
        });
        // The to-combo starts at position 1, so by default start and destination are the first and
        // second entries.
        thisComboBox.setStringList(myarraylist, 1);

        // Selecting a destination opens its marker's info window and moves the to map onto it.
        if (SharedData.Settings.connection_type == 1) {
            thisComboBox.setOnSelectedListener(new ComboBox.OnSelectedListener() {
                @Override
                public void OnSelected(int id) {
                    if (ZMarkerTo.getZastavkaById(id) != null) {
                        ZMarkerTo.getZastavkaById(id).showInfoWindow();
                        SharedData.mMapSpojeniTo.animateCamera(CameraUpdateFactory.newLatLngZoom(ZMarkerTo.getZastavkaById(id).getPosition(), 15));
                    }
                }
            });
        }

        // Keeps a second reference to the same full list; getOkoliFrom later points myarraylist at
        // a new list while this one stays.
        _myarraylist = myarraylist;
    }

    /**
     * Selects in the from-combo the stop nearest the GPS fix, measured as plain Euclidean distance
     * on latitude and longitude scaled by 1000. For a fix at 50.000, 14.400 and a stop at 50.002,
     * 14.403 the values are 50000, 14400 and 50002, 14403, giving sqrt(4 + 9) = 3.61. The View
     * argument is not used.
     */
    public void getLocZastavka(View view) {
        double mySLat = 0.0;
        double mySLng = 0.0;

        if (SharedData.locationGPS != null) {
            mySLat = SharedData.locationGPS.getLatitude() * 1000.0d;
            mySLng = SharedData.locationGPS.getLongitude() * 1000.0d;
        }

        // Without a GPS fix, or when no stop qualifies, id stays 0 and the first entry is
        // selected.
        double minimal = 9999999.0d;
        int id = 0;

        for (int i = 0; i < SharedData.DataZastavky.size(); i++) {
            TZastavka data = SharedData.DataZastavky.getZastavkaByIndex(i);
            // Coordinate strings are not trimmed here; a value that parses to exactly 0 in either
            // axis skips the stop.
            if (SharedData.locationGPS != null && data.loca != null && data.locb != null) {

                double latitude = Double.parseDouble(data.loca) * 1000.0d;
                double longitude = Double.parseDouble(data.locb) * 1000.0d;
                if (latitude != 0.0d && longitude != 0.0d) {
                    double val = Math.sqrt((Math.abs(latitude - mySLat) * Math.abs(latitude - mySLat)) + (Math.abs(longitude - mySLng) * Math.abs(longitude - mySLng)));
                    System.out.println("" + latitude + ";" + longitude + " - " + val);
                    // The strict comparison keeps the first of equally near stops.
                    if (minimal > val) {
                        minimal = val;
                        id = i;
                    }
                }
            }
        }
        // The index is one in SharedData.DataZastavky, which the full list follows online, so
        // that list is put back after a surroundings search.
        myarraylist = _myarraylist;
        ((ComboBox) findViewById(R.id.combobox_zezastavky)).setStringList(myarraylist, id);
    }

    /**
     * Searches places for the typed text plus the current location's city, draws each result and
     * the stops near it on the from map, centres the map on the result closest to SharedData.SLat
     * and SLng, and narrows the from-combo to those stops. JSONException propagates if the
     * response is not JSON or lacks a field read here.
     */
    public void getOkoliFrom(View v) throws JSONException {

        // The map is cleared before the request, so it stays empty if the status is not OK, while
        // myarraylist and the combo keep their previous list.
        SharedData.mMapSpojeniFrom.clear();

        JSONObject json = new JSONObject(TLoadData.getJSONfromURL("https://maps.googleapis.com/maps/api/place/textsearch/json?query=" + Uri.encode(((EditText)findViewById(R.id.edit_okoliFrom)).getText().toString()) + "+" + SharedData.Settings.locations_city[SharedData.Settings.GetIndexLocation(SharedData.Settings.location)] + "&key=YOUR_API_KEY"));
        if (json.getString("status").trim().equals("OK")) {
            // DataOkoli is replaced by an empty TZastavky, and nothing in this method fills it.
            SharedData.DataOkoli = new TZastavky();
            ArrayList<TComboListData> source = new ArrayList<TComboListData>();
            final TZastavkyOkoli finalZastavkyOkoli = new TZastavkyOkoli();
            double minimal = 999999999.0d;
            TBodOkoli oloc = new TBodOkoli();

            // ZMarkerFrom is cleared once per search, so it holds the stops near every result.
            ZMarkerFrom.Clear();

            for (int i = 0; i < json.getJSONArray("results").length(); i++) {
                JSONObject loctmp = json.getJSONArray("results").getJSONObject(i).getJSONObject("geometry").getJSONObject("location");

                double dist;
                // Distance to the reference point uses absolute coordinates with the differences
                // scaled by 1000. A result at 50.010, 14.420 against 50.000, 14.400 gives 10 and
                // 20, so sqrt(100 + 400) = 22.36.
                dist = Math.sqrt((Math.abs(Math.abs(loctmp.getDouble("lat")) - Math.abs(SharedData.SLat)) * 1000) * (Math.abs(Math.abs(loctmp.getDouble("lat")) - Math.abs(SharedData.SLat)) * 1000) + (Math.abs(Math.abs(loctmp.getDouble("lng")) - Math.abs(SharedData.SLng)) * 1000) * (Math.abs(Math.abs(loctmp.getDouble("lng")) - Math.abs(SharedData.SLng)) * 1000));

                // The >= test lets a later result win a tie.
                if (minimal >= dist) {
                    oloc.lat = loctmp.getDouble("lat");
                    oloc.lng = loctmp.getDouble("lng");
                    minimal = dist;
                }

                // Result markers use the default colour and show the place name and formatted
                // address.
                SharedData.mMapSpojeniFrom.addMarker(new MarkerOptions()
                        .position(new LatLng(loctmp.getDouble("lat"), loctmp.getDouble("lng")))
                        .title(json.getJSONArray("results").getJSONObject(i).getString("name"))
                        .snippet(json.getJSONArray("results").getJSONObject(i).getString("formatted_address"))
                );

                for (int i1 = 0; i1 < SharedData.DataZastavky.size(); i1++) {
                    // A stop counts as near when it lies within 0.003 degrees of the result in
                    // both latitude and longitude, a box rather than a circle: a result at
                    // 50.0800, 14.4200 takes a stop at 50.0825, 14.4229. A stop near two results
                    // is added once per result, so source can hold duplicates, and
                    // getPositionOkoli then finds the last copy.
                    if (SharedData.DataZastavky.getZastavkaByIndex(i1).loca != null && SharedData.DataZastavky.getZastavkaByIndex(i1).locb != null && Math.abs(loctmp.getDouble("lat") - Double.parseDouble(SharedData.DataZastavky.getZastavkaByIndex(i1).loca)) <= 0.003 && Math.abs(loctmp.getDouble("lng") - Double.parseDouble(SharedData.DataZastavky.getZastavkaByIndex(i1).locb)) <= 0.003) {
                        Marker mark = SharedData.mMapSpojeniFrom.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(SharedData.DataZastavky.getZastavkaByIndex(i1).loca), Double.parseDouble(SharedData.DataZastavky.getZastavkaByIndex(i1).locb)))
                                .title(SharedData.DataZastavky.getZastavkaByIndex(i1).nazev_zastavky)
                                .snippet("")
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                        );
                        finalZastavkyOkoli.addZastavka(SharedData.DataZastavky.getZastavkaByIndex(i1), mark.getId());
                        TZastavka data = SharedData.DataZastavky.getZastavkaByIndex(i1);
                        TComboListData data2 = new TComboListData();
                        data2.id = data.id_zastavky;
                        data2.text = data.nazev_zastavky;
                        source.add(data2);
                        ZMarkerFrom.addZastavka(SharedData.DataZastavky.getZastavkaByIndex(i1).id_zastavky, mark);
                    }
                }
            }
            SharedData.mMapSpojeniFrom.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(oloc.lat, oloc.lng), 15));
            // From here on, the from side works on the nearby stops only, until getLocZastavka
            // puts the full list back. The to side keeps the full list in _myarraylist.
            myarraylist = source;

            // Replaces the click handling so clicks resolve through this search's lookup;
            // positions come from myarraylist as it stands at click time.
            SharedData.mMapSpojeniFrom.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (finalZastavkyOkoli != null) {
                        if (finalZastavkyOkoli.getZastavkaById(marker.getId()) != null) {
                            ((ComboBox) findViewById(R.id.combobox_zezastavky)).setStringList(null, getPositionOkoli(myarraylist, finalZastavkyOkoli.getZastavkaById(marker.getId()).id_zastavky));
                        }
                    }
                    return false;
                }
            });

            // The from-combo now lists only the nearby stops, starting at the first; the list is
            // empty when no stop lies near any result.
            ComboBox thisComboBox = (ComboBox) findViewById(R.id.combobox_zezastavky);
            thisComboBox.setEnableSearch(true);
            thisComboBox.setStringList(myarraylist, 0);
        }
    }

    /**
     * Unlike getOkoliFrom, this leaves the to-combo list and ZMarkerTo as they are. Marker clicks
     * are turned into positions in the to-combo's full list, _myarraylist.
     */
    public void getOkoliTo(View v) throws JSONException {

        // Cleared before the request, as in getOkoliFrom, so a search whose status is not OK
        // leaves the to map empty.
        SharedData.mMapSpojeniTo.clear();

        JSONObject json = new JSONObject(TLoadData.getJSONfromURL("https://maps.googleapis.com/maps/api/place/textsearch/json?query=" + Uri.encode(((EditText)findViewById(R.id.edit_okoliTo)).getText().toString()) + "+" + SharedData.Settings.locations_city[SharedData.Settings.GetIndexLocation(SharedData.Settings.location)] + "&key=YOUR_API_KEY"));
        if (json.getString("status").trim().equals("OK")) {
            // As in getOkoliFrom, DataOkoli is reset and not filled.
            SharedData.DataOkoli= new TZastavky();
            final TZastavkyOkoli finalZastavkyOkoli = new TZastavkyOkoli();
            double minimal = 999999999.0d;
            TBodOkoli oloc = new TBodOkoli();


            for (int i = 0; i < json.getJSONArray("results").length(); i++) {
                JSONObject loctmp = json.getJSONArray("results").getJSONObject(i).getJSONObject("geometry").getJSONObject("location");

                double dist;
                dist = Math.sqrt((Math.abs(Math.abs(loctmp.getDouble("lat")) - Math.abs(SharedData.SLat))*1000) * (Math.abs(Math.abs(loctmp.getDouble("lat")) - Math.abs(SharedData.SLat))*1000) + (Math.abs(Math.abs(loctmp.getDouble("lng")) - Math.abs(SharedData.SLng))*1000) * (Math.abs(Math.abs(loctmp.getDouble("lng")) - Math.abs(SharedData.SLng))*1000));

                if (minimal >= dist) {
                    oloc.lat = loctmp.getDouble("lat");
                    oloc.lng = loctmp.getDouble("lng");
                    minimal = dist;
                }

                SharedData.mMapSpojeniTo.addMarker(new MarkerOptions()
                        .position(new LatLng(loctmp.getDouble("lat"), loctmp.getDouble("lng")))
                        .title(json.getJSONArray("results").getJSONObject(i).getString("name"))
                        .snippet(json.getJSONArray("results").getJSONObject(i).getString("formatted_address"))
                );

                for (int i1 = 0; i1 < SharedData.DataZastavky.size(); i1++) {
                    // Uses the same 0.003 degree box, but nearby stops only enter the click
                    // lookup, not a combo list.
                    if (SharedData.DataZastavky.getZastavkaByIndex(i1).loca != null && SharedData.DataZastavky.getZastavkaByIndex(i1).locb != null && Math.abs(loctmp.getDouble("lat") - Double.parseDouble(SharedData.DataZastavky.getZastavkaByIndex(i1).loca)) <= 0.003 && Math.abs(loctmp.getDouble("lng") - Double.parseDouble(SharedData.DataZastavky.getZastavkaByIndex(i1).locb)) <= 0.003) {
                        Marker mark = SharedData.mMapSpojeniTo.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(SharedData.DataZastavky.getZastavkaByIndex(i1).loca), Double.parseDouble(SharedData.DataZastavky.getZastavkaByIndex(i1).locb)))
                                .title(SharedData.DataZastavky.getZastavkaByIndex(i1).nazev_zastavky)
                                .snippet("")
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                        );
                        finalZastavkyOkoli.addZastavka(SharedData.DataZastavky.getZastavkaByIndex(i1), mark.getId());
                    }
                }
            }
            // Centres on the result nearest SharedData.SLat and SLng, found by the distance above.
            SharedData.mMapSpojeniTo.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(oloc.lat, oloc.lng), 15));

            SharedData.mMapSpojeniTo.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (finalZastavkyOkoli != null) {
                        if (finalZastavkyOkoli.getZastavkaById(marker.getId()) != null) {
                            ((ComboBox) findViewById(R.id.combobox_dozastavky)).setStringList(null, getPositionOkoli(_myarraylist, finalZastavkyOkoli.getZastavkaById(marker.getId()).id_zastavky));
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Clears the search text only; the map and the combo list stay as the last search left them.
     */
    public void deleteOkoliFrom(View v) {
        ((EditText)findViewById(R.id.edit_okoliFrom)).setText("");
    }
    /**
     * Same for the destination search field.
     */
    public void deleteOkoliTo(View v) {
        ((EditText)findViewById(R.id.edit_okoliTo)).setText("");
    }

    /**
     * Runs the connection search off the main thread and then opens the result screen.
     * onPreExecute shows a progress dialog that the user cannot cancel, doInBackground fills
     * SharedData.DataSpojeni, and onPostExecute dismisses the dialog and starts JRListRowsSpojeni.
     */
    private class LoadViewTask extends AsyncTask<Void, Integer, Void> {
        //Before running code in separate thread
        @Override
        protected void onPreExecute() {
            //Create a new progress dialog
            progressDialog = ProgressDialog.show(Spojeni.this, "", "Vyhledávání...", false, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            synchronized (this) {
                ComboBox thisComboBox = (ComboBox) findViewById(R.id.combobox_zezastavky);
                // The combo's selected id is turned into a string and used as the key into
                // DataZastavky.
                TZastavka current_od = SharedData.DataZastavky.getZastavkaById(Integer.toString(thisComboBox.getSelectedId()));

                thisComboBox = (ComboBox) findViewById(R.id.combobox_dozastavky);
                TZastavka current_do = SharedData.DataZastavky.getZastavkaById(Integer.toString(thisComboBox.getSelectedId()));
                TimePicker simpleTimePicker = (TimePicker) findViewById(R.id.time_spinner);
                String text_datum = ((Calendar) findViewById(R.id.datebox_spojeni)).outputDate.getDateText();
                String text_datum2 = ((Calendar) findViewById(R.id.datebox_spojeni)).outputDate.getDateText_();

                // If either lookup returned null, reading id_zastavky throws NullPointerException
                // here, on the background thread.
                int id_od = current_od.id_zastavky;
                int id_do = current_do.id_zastavky;
                int h = simpleTimePicker.getCurrentHour();
                int m = simpleTimePicker.getCurrentMinute();

                if (SharedData.Settings.connection_type==0) {
                    // Offline, the time goes in as minutes since midnight, so 7:45 gives 7 * 60 +
                    // 45 = 465, and the date comes from the getDateText form.
                    SharedData.DataSpojeni=SharedData.getSpojeni(String.valueOf(id_od), String.valueOf(id_do), SysUtils.StringDate2DateTime(text_datum), h * 60 + m);
                } else {
                    // Online, hour and minute are sent as separate parameters and the date in the
                    // getDateText_ form.
                    SharedData.DataSpojeni = TLoadData.getSpojeniOnLine(TLoadData.getJSONfromURL("http://www.timetable.example/jrw50/php/data/ListSpojeniJSON_1.php?location=" + location + "&packet=" + packet + "&pocatek=" + id_od + "&cil=" + id_do + "&h=" + h + "&m=" + m + "&datum=" + text_datum2),SharedData);
                }
            }
            return null;
        }

        //To do when progress values are updated
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        //What to do once run is complete
        protected void onPostExecute(Void result) {
            // The result itself is not put in the intent; the next screen reaches it through
            // SharedData.DataSpojeni, set in doInBackground.
            progressDialog.dismiss();

            Intent intentItem = new Intent(Spojeni.this, JRListRowsSpojeni.class);
            Bundle intentParametry = new Bundle();

            ComboBox thisComboBox = (ComboBox)findViewById(R.id.combobox_zezastavky);
            // The stops are read again from the combos to put their ids in the extras.
            TZastavka current_od=SharedData.DataZastavky.getZastavkaById(Integer.toString(thisComboBox.getSelectedId()));

            thisComboBox = (ComboBox)findViewById(R.id.combobox_dozastavky);
            TZastavka current_do=SharedData.DataZastavky.getZastavkaById(Integer.toString(thisComboBox.getSelectedId()));

            intentParametry.putInt("location", location);
            intentParametry.putInt("packet", packet);
            intentParametry.putString("datum", ((Calendar) findViewById(R.id.datebox_spojeni)).outputDate.getDateText());
            intentParametry.putString("_datum", ((Calendar) findViewById(R.id.datebox_spojeni)).outputDate.getDateText_());
            intentParametry.putInt("od_zastavky", current_od.id_zastavky);
            intentParametry.putInt("do_zastavky", current_do.id_zastavky);
            TimePicker simpleTimePicker = (TimePicker) findViewById(R.id.time_spinner);
            // hh and mm carry the picker's time as two separate fields.
            intentParametry.putInt("hh", simpleTimePicker.getCurrentHour());
            intentParametry.putInt("mm", simpleTimePicker.getCurrentMinute());
            intentItem.putExtras(intentParametry);

            startActivity(intentItem);
        }
    }
}
