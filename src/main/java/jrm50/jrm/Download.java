/*
 * Shows a list of downloadable locations built from two parallel string resources. When one is
 * tapped, it fetches that location's packet number and passes the location and packet to the
 * shared data's Download. onCreate reads the shared TSharedData from TDataBridge, builds the
 * TLocations list, sets up the back button and the list adapter, then installs the click handler.
 * The click work runs inside a Wait: OnDo stores the packet number on the tapped TLocations and
 * OnFinish reads it back, so the download depends on OnDo having run first.
 */
package jrm50.jrm;

import Structures.Data.TDataBridge;
import Structures.Data.TLoadData;
import Structures.Data.TSharedData;
import Structures.Utils.TLocations;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;

import widgets.Wait;

/**
 *
 *
 * activity Download
 *
 */
public class Download extends Activity {

    //variables
    private ArrayList<TLocations> myarraylist = null;
    /**
     * Display names, matched by index with idlocations.
     */
    private String[] locations;
    /**
     * Numeric ids stored as strings; entry i must parse as an int and belongs to locations[i].
     */
    private String[] idlocations;
    private Context Self;
    private Activity SelfActivity;
    public TSharedData SharedData;
    public ActionBar actionBarset;

    //main action
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Resources res;
        String title="";

        super.onCreate(savedInstanceState);
        res = getResources();

        // set SharedData from TDataBridge
        SharedData = ((TSharedData) TDataBridge.object);


        // set initial variable
        if(SharedData.Settings.language==0) title = getApplicationContext().getResources().getString(R.string.message6_CZ);
        if(SharedData.Settings.language==1) title = getApplicationContext().getResources().getString(R.string.message6_SK);
        Self = this;
        SelfActivity = this;


        // init download list
        locations = res.getStringArray(R.array.locations);
        idlocations = res.getStringArray(R.array.idlocations);
        myarraylist = new ArrayList<TLocations>();
        // The loop is bounded by locations, so idlocations needs at least as many entries; a
        // shorter array or a non-numeric id throws here and onCreate fails. Example: locations {A,
        // B} with idlocations {"3", "7"} gives TLocations (3, A) and (7, B).
        for(int i=0; i<locations.length; i++){
            TLocations element_locations = new TLocations();
            element_locations.id = Integer.valueOf(idlocations[i]);
            element_locations.text = locations[i];
            myarraylist.add(element_locations);
        } //for

        //show download activity
        setContentView(R.layout.downloadlist);

        // initial ActionBar
        actionBarset = (ActionBar) findViewById(R.id.actionbardownload);
        // The home action only closes this activity and returns to the screen that started it.
        actionBarset.setHomeAction(new ActionBar.IntentAction(this, new ActionBar.ClickAction() {
            @Override
            public void onClick() { Download.this.finish(); }
        },R.drawable.ic_back)); //back

        //set title activity
        try {
            // Only language codes 0 and 1 choose a title, and any other code leaves it empty; an
            // exception during the lookup also falls through to the catch, which sets an empty
            // title.
            if (SharedData.Settings.language==0) title = getApplicationContext().getResources().getString(R.string.message22_CZ);
            if (SharedData.Settings.language==1) title = getApplicationContext().getResources().getString(R.string.message22_SK);
            actionBarset.setTitle(title);
        } catch(Exception error) { actionBarset.setTitle(""); }



        //initial listview
        ListView list = (ListView) findViewById(R.id.download_location);
        // The adapter keeps the same myarraylist instance, so actualpacket values written by the
        // click handler are stored on the objects it displays.
        StableArrayAdapter stableadapter = new StableArrayAdapter(this, R.layout.downloadlist, myarraylist);
        list.setAdapter(stableadapter);



        //item in listview pressed
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent,final View view, final int position, long id) {

                // position is final so that both Wait callbacks can still read the tapped row
                // after onItemClick returns.
                Wait wait = new Wait(Self, "");
                wait.AddAction(new Wait.Action() {
                @Override
                public void OnDo() {
                int maxpacket;
                // The tapped location's id is added as a query parameter to request that
                // location's packet list.
                String string_url_packet  = "http://www.transit-data.example/jrw50/php/data/ListPacketJSON_1.php?location="+ myarraylist.get(position).id;
                String jsonString = TLoadData.getJSONfromURL(string_url_packet);

                //get max packet number
                maxpacket = TLoadData.getPacketDataOnLine(jsonString);
                // The value is stored on the TLocations so OnFinish can read it; a later tap on
                // the same row overwrites it.
                myarraylist.get(position).actualpacket = maxpacket;
                }
                @Override
                public void OnFinish() {
                //download data
                SharedData.Download(Self,SelfActivity, myarraylist.get(position).id,myarraylist.get(position).actualpacket);
                }
                });
                wait.Run();
            } //onItemClick

        }); //OnItemClickListener

    } //onCreate




    //class StableArrayAdapter
    private class StableArrayAdapter extends ArrayAdapter<TLocations> {

        Context mContext;
        private ArrayList<TLocations> locations;

        public StableArrayAdapter(Context context, int textViewResourceId, ArrayList<TLocations> myarraylist) {
            super(context, textViewResourceId, myarraylist);
            locations = myarraylist;
            mContext = context;
        }

        @Override
        public View getDropDownView(int position, View convertView,ViewGroup parent) {
            // Drop-down rows and normal list rows both go through getCustomView, so they show the
            // same single-text row.
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }


        public View getCustomView(int position, View convertView,ViewGroup parent) {

            // Every call inflates a new row layout and fills only its text view, reading the text
            // from the adapter's own reference to the list.
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.downloadlist_rows, parent, false);
            TextView txt = (TextView) convertView.findViewById(R.id.downloadlist_row); txt.setText(locations.get(position).text);

            return convertView;
        } //getCustomView

    } //StableArrayAdapter


    public interface Action {
        public void OnFinish();
    }  //interface Action

} //class Download
