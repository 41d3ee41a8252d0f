/*
 * Shows the departures from one stop as a list. onCreate reads the stop, time, date and data-set
 * identifiers from the launching intent, takes the shared data object from TDataBridge and renders
 * SharedData.DataOdjezdy through an inner ArrayAdapter. AddSpoj raises the per-line departure
 * count and reloads the list, either computed from local data or downloaded from the timetable
 * server depending on SharedData.Settings.connection_type. Each row has a detail icon that builds
 * that trip's stop-by-stop times and opens them in a ListTrasa dialog. Both reloads go through a
 * Wait helper and refresh the views in its OnFinish step.
 */
package jrm50.jrm;

import Structures.Data.TDataBridge;
import Structures.Data.TLinka;
import Structures.Data.TLoadData;
import Structures.Data.TSharedData;
import Structures.Data.TSpoj;
import Structures.Utils.SysUtils;
import Structures.Utils.TListOdjezdy;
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

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;

import widgets.ListTrasa;
import widgets.Wait;

public class JRListRowsOdjezdy extends Activity  {

    /**
     * Shared application data read from TDataBridge.object: departures, stops, lines and settings
     * all come from here, and reloads write back into it.
     */
    public TSharedData SharedData;
    /**
     * The activity itself, kept so the adapter's anonymous listeners can hand it as Context to
     * Wait and ListTrasa.
     */
    private Context activity = null;


    private float downX, downY, upX, upY;
    static final int MIN_DISTANCE = 100;

    /**
     * location and packet identify the data set and are sent with every server query; datum feeds
     * the local computation, while _datum is the form sent to the server.
     */
    public int location;
    public int packet;
    public String datum;
    public String _datum;

    public ActionBar actionBarset;

    public int id_zastavky;
    /**
     * Start time of the search, used by both the local and the online departure lookups.
     */
    public int cas;
    public int id_smeru;
    public int id_tarif;

    private ListView listview;
    private StableArrayAdapter adapter;
    private float scale;
    /**
     * The list being displayed; it is the same object as SharedData.DataOdjezdy and must be
     * re-read after each reload replaces that field.
     */
    private ArrayList<TListOdjezdy> myarraylist = null;

    /**
     * Departures requested per line; starts at 1 and only grows through AddSpoj for the life of
     * the activity.
     */
    private int pocet_odjezdu=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else so listeners created later already have a Context to pass on.
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jr_rows_odjezdy);

        // getExtras is used without a null check, so the launching intent must carry extras;
        // Bundle.getInt returns 0 for a missing key and getString returns null.
        Bundle extras = getIntent().getExtras();
        location = extras.getInt("location");
        packet = extras.getInt("packet");
        datum = extras.getString("datum");
        _datum = extras.getString("_datum");
        id_zastavky=extras.getInt("id_zastavky");
        cas=extras.getInt("cas");

        // The cast requires that TDataBridge.object already holds a TSharedData when this activity
        // starts.
        SharedData = (TSharedData) TDataBridge.object;
        listview = (ListView) this.findViewById(R.id.listJROdjezdy);

        actionBarset=(ActionBar) findViewById(R.id.actionbarrowjrodjezdy);

        // The home button simply finishes the activity, returning to the previous screen.
        actionBarset.setHomeAction(new ActionBar.IntentAction(this, new ActionBar.ClickAction() {
            public void onClick() {
                JRListRowsOdjezdy.this.finish();
            }
        }, R.drawable.ic_back));

        myarraylist = SharedData.DataOdjezdy;
        System.out.println(SharedData.DataOdjezdy);
        loadData();
    }

    /**
     * Shows either the "no departures" label or the list depending on whether the current list is
     * empty, binds a new adapter to it and sets the title to the stop name; called from onCreate
     * and after every AddSpoj reload.
     */
    private void loadData()
    {
         //******** spoje ***********

        if(myarraylist.isEmpty()){
            TextView nejede = (TextView) findViewById(R.id.label_nejede_odjezdy);
            nejede.setVisibility(View.VISIBLE);
            ListView Odjezd = (ListView) findViewById(R.id.listJROdjezdy);
            Odjezd.setVisibility(View.GONE);
        }else{
            TextView nejede = (TextView) findViewById(R.id.label_nejede_odjezdy);
            nejede.setVisibility(View.GONE);
            ListView Odjezd = (ListView) findViewById(R.id.listJROdjezdy);
            Odjezd.setVisibility(View.VISIBLE);
        }

        // A new adapter is created on each call, so the list is rebuilt from the current
        // myarraylist rather than notified of changes.
        StableArrayAdapter adapter = new StableArrayAdapter(this, R.layout.jr_rows_odjezdy, myarraylist);
        listview.setAdapter(adapter);

        try{
            // Any exception while looking up the stop or reading its name leaves an empty title
            // instead of stopping the activity.
            actionBarset.setTitle(SharedData.DataZastavky.getZastavkaById(String.valueOf(id_zastavky)).nazev_zastavky);
        }catch (Exception err){
            actionBarset.setTitle("");
        }

    }


    /**
     * Raises the departure count, computes the departures again with that many per line and
     * direction, and rebuilds the list and title.
     */
    public void AddSpoj(View view){
        // Incremented before the Wait starts, so the first AddSpoj already requests 2 departures.
        pocet_odjezdu++;
        Wait wait = new Wait(this, "");
        wait.AddAction(new Wait.Action() {
        @Override
        public void OnDo() {
        // Type 0 computes departures from local timetable data using SharedData.DataLinkyOdjezdy;
        // any other value asks the server with the same stop, time, date and count.
        if (SharedData.Settings.connection_type == 0) {
            SharedData.DataOdjezdy = SharedData.getOdjezdyLinek(datum, SysUtils.StringDate2DateTime(datum), cas, id_zastavky, SharedData.DataLinkyOdjezdy, pocet_odjezdu);
        } else {
            SharedData.DataOdjezdy = TLoadData.getOdjezdyOnLine(TLoadData.getJSONfromURL("http://www.timetable-server.example/jrw50/php/data/ListOdjezdyJSON_1.php?location="+location+"&packet="+packet+"&zastavka="+id_zastavky+"&cas="+cas+"&datum="+_datum+"&pocet="+pocet_odjezdu), SharedData);
        }
        }
        @Override
        public void OnFinish() {
        // Loading replaced SharedData.DataOdjezdy with a new object, so the local reference must
        // be refreshed or loadData would redraw the old list.
        myarraylist = SharedData.DataOdjezdy;
        loadData();
        }
        });
        wait.Run();
    }

    private void PoznamkyShow(){

    }


    /**
     * Builds each departure row by hand; it keeps its own reference to the list and reads
     * SharedData, activity, location and packet from the outer activity.
     */
    private class StableArrayAdapter extends ArrayAdapter<TListOdjezdy> {

        ArrayList<TListOdjezdy> myarraylist;
        Context mContext;

        public StableArrayAdapter(Context context, int textViewResourceId,
                                  ArrayList<TListOdjezdy> objects) {
            super(context, textViewResourceId, objects);
            this.myarraylist = objects;
            mContext = context;
        }

        private TextView getNewTextView(Context context, String Caption )
        {
            TextView T = new TextView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            T.setLayoutParams(lp);
            // COMPLEX_UNIT_PX takes the dimension already converted to pixels, so it is not scaled
            // a second time.
            T.setTextSize(TypedValue.COMPLEX_UNIT_PX , getResources().getDimension(R.dimen.list_text_size));
            T.setTextColor(Color.parseColor("#000000"));
            T.setText(Caption);
            return T;
        }

        private ImageView getNewImageView(Context context, int resId )
        {
            ImageView I = new ImageView(context);
            // The image is a square whose side equals the list text size, so icons match the text
            // height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.list_text_size), (int)getResources().getDimension(R.dimen.list_text_size));
            lp.gravity = Gravity.CENTER_VERTICAL;
            I.setLayoutParams(lp);
            I.setImageResource(resId);
            return I;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Reuses convertView or inflates row_odjezd_odjezdy, then sets the time, transport icon,
         * line name and terminus and attaches a new detail listener; because rows are recycled,
         * every field and the listener are set again on each call so a reused row never keeps the
         * previous position's data.
         */
        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            final TextView T;
            final LinearLayout l;
            final ImageView I;
            final ImageView detail;

            // Captured as finals so the click listener below can use the values of this position.
            final int direction = myarraylist.get(position).id_smeru;
            final String lineId = myarraylist.get(position).id_linky;

            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.row_odjezd_odjezdy, parent, false);
            }

            T = (TextView) row.findViewById(R.id.odjezd_odjezdy);
            T.setText(myarraylist.get(position).textHHMM);

            l=(LinearLayout) row.findViewById(R.id.l_odjezd_odjezdy);
            // Clears any children left in this container from an earlier binding of the recycled
            // row.
            l.removeAllViews();

            I=(ImageView) row.findViewById(R.id.doprava_odjezdy);
            I.setImageResource(myarraylist.get(position).typ_dopravy);

            final TextView Nazev_Linky = (TextView) row.findViewById(R.id.linka_odjezdy);
            Nazev_Linky.setText(myarraylist.get(position).nazev_linky.trim());

            final TextView Konecna = (TextView) row.findViewById(R.id.konecna_odjezdy);
            String nazev = "";

            // Language 0 and 1 pick the label; any other value leaves it empty, so the text starts
            // with " : ".
            if(SharedData.Settings.language==0) nazev = getApplicationContext().getResources().getString(R.string.message32_CZ);
            if(SharedData.Settings.language==1) nazev = getApplicationContext().getResources().getString(R.string.message32_SK);

            if (myarraylist.get(position).konecna!=null) Konecna.setText(nazev+" : "+ myarraylist.get(position).konecna.nazev_zastavky);
            else Konecna.setText(nazev+" : ");

            detail = (ImageView) row.findViewById(R.id.detail_trasa_odjezdy);
            detail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Created anew per click; OnDo fills it and OnFinish reads it.
                    final ArrayList<TListTrasaData> Mylistdata = new ArrayList<TListTrasaData>();

                    Wait wait = new Wait(activity, "");
                    wait.AddAction(new Wait.Action() {
                    @Override
                    public void OnDo() {
                    // connection type 0: compute the route times from local data, otherwise download them
                    if (SharedData.Settings.connection_type == 0) {
                        // Direction 0 walks the route stops in stored order, any other direction
                        // from the last stop to the first.
                        if(direction==0){
                            for(int i=0;i<myarraylist.get(position).linka.Trasy.size();i++){
                                TSpoj spoj_time = myarraylist.get(position).spoj;
                                // The offset is looked up through the line's chronometer set for
                                // this direction, the trip's chronometer id and the stop's tariff
                                // number; -1 means the trip has no time at that stop and "-- : --"
                                // is kept.
                                int doba_jizdy_pocatek =SharedData.DataLinky.getLinkaById(lineId).Chrono[direction].getChronometrById(String.valueOf(spoj_time.Chronometr.id_chronometr)).getChronometrItemById(String.valueOf(myarraylist.get(position).linka.Trasy.getTrasaByIndex(i).tarifni_cislo)).doba_jizdy_pocatek;
                                String chrono = "-- : --";
                                if (doba_jizdy_pocatek!=-1) {
                                    // Example: departure 8:50 with offset 25 gives 555 minutes, HH
                                    // 9 and MM 15, shown as "09 : 15"; the hour is not taken
                                    // modulo 24, so 23:50 plus 20 shows "24 : 10".
                                    int cas=((spoj_time.HH * 60 + spoj_time.MM +doba_jizdy_pocatek));
                                    int HH=(cas / 60);
                                    int MM=(cas % 60);
                                    chrono=(HH < 10 ? "0" + HH : HH)+" : " +(MM < 10 ? "0" + MM : MM);
                                }
                                TListTrasaData data = new TListTrasaData();
                                data.id = i;
                                data.cas = chrono;
                                data.zastavka = myarraylist.get(position).linka.Trasy.getTrasaByIndex(i).nazev_zastavky;
                                data.c_tarif =myarraylist.get(position).linka.Trasy.getTrasaByIndex(i).tarifni_cislo;
                                Mylistdata.add(data);
                            }
                        }else{
                            for(int i=myarraylist.get(position).linka.Trasy.size()-1;i>=0;i--){

                                // In this direction the offset is read straight from the trip's
                                // own Chronometr rather than through the line lookup.
                                int doba_jizdy_pocatek=myarraylist.get(position).spoj.Chronometr.getChronometrItemById(String.valueOf(myarraylist.get(position).linka.Trasy.getTrasaByIndex(i).tarifni_cislo)).doba_jizdy_pocatek;

                                String chrono = "-- : --";
                                TSpoj spoj_time = myarraylist.get(position).spoj;
                                if (doba_jizdy_pocatek!=-1) {
                                    int cas=((spoj_time.HH * 60 + spoj_time.MM +doba_jizdy_pocatek));
                                    int HH=(cas / 60);
                                    int MM=(cas % 60);
                                    chrono=(HH < 10 ? "0" + HH : HH)+" : " +(MM < 10 ? "0" + MM : MM);
                                }

                                TListTrasaData data = new TListTrasaData();
                                // id keeps the original route index, so in the reversed walk the
                                // first entry has the highest id.
                                data.id = i;
                                data.cas = chrono;
                                data.zastavka = myarraylist.get(position).linka.Trasy.getTrasaByIndex(i).nazev_zastavky;
                                data.c_tarif =myarraylist.get(position).linka.Trasy.getTrasaByIndex(i).tarifni_cislo ;
                                Mylistdata.add(data);
                            }
                        }

                    }else{
                        // The online path reloads the line list, then the route of this line and
                        // direction into linka, then the trip's times matched against linka.Trasy;
                        // the route must be loaded before the times call reads linka.Trasy.
                        TLoadData.getLinkyDataOnLine(TLoadData.getJSONfromURL("http://www.timetable-server.example/jrw50/php/data/ListLinkyJSON_1.php?location="+location+"&packet="+packet) ,SharedData);
                        TLinka linka = SharedData.DataLinky.getLinkaById(lineId);

                        // ****** нужно скачать данные по трасе ****

                        TLoadData.getTrasyDataOnLine(TLoadData.getJSONfromURL("http://www.timetable-server.example/jrw50/php/data/ListTrasyJSON_1.php?linka="+lineId+"&smer="+direction+"&location="+location+"&packet="+packet), linka,SharedData);

                        // ***** нужно скачать данные по расписанию ************

                        Mylistdata.addAll(TLoadData.getJizdaDataOnLine(TLoadData.getJSONfromURL("http://www.timetable-server.example/jrw50/php/data/ListJizdaJSON_1.php?linka="+lineId+"&spoj="+myarraylist.get(position).id_spoje+"&location="+location+"&packet="+packet), linka.Trasy, SharedData, -1, -1));

                    }
                    }
                    @Override
                    public void OnFinish() {
                    // When no route data was produced, no dialog is shown.
                    if(!Mylistdata.isEmpty()){
                        widgets.ListTrasa mTrasa= new widgets.ListTrasa(activity,Mylistdata, myarraylist.get(position).tarifni_cislo,false);
                        // The selection handler is empty, so picking a stop in the dialog has no
                        // effect.
                        mTrasa.setOnSelectedListener(new widgets.ListTrasa.OnSelectedListener() {
                            @Override
                            public void OnSelected(int index)
                            {
                            }
                        });

                        try{
                            // Same empty-title fallback as the departure list title.
                            mTrasa.SetTitle(SharedData.DataZastavky.getZastavkaById(String.valueOf(id_zastavky)).nazev_zastavky);
                        }catch (Exception err){
                            mTrasa.SetTitle("");
                        }

                        mTrasa.Show();
                    }
                    }
                    });
                    wait.Run();
                }
            });

            return row;
        }
    }
}
