/*
 * Shows the journeys that an earlier screen put into SharedData.DataSpojeni, one row per journey
 * with one sub-row per part. It also builds a stop-by-stop route for a journey when that row's
 * detail icon is tapped. onCreate reads the intent extras and the shared TSharedData from
 * TDataBridge, picks the language texts, sets up the action bar and calls loadData, which binds
 * StableArrayAdapter to the shared list. A tap rebuilds the shared field myarraylisttrasa inside a
 * Wait action, from line data already in SharedData or from JSON downloaded per part, adds the
 * transfer gap before each later part, then hands the rows to ListTrasa. The shared journey list
 * is released only when the screen finishes.
 */
package jrm50.jrm;

import Structures.Data.TDataBridge;
import Structures.Data.TLinka;
import Structures.Data.TLoadData;
import Structures.Data.TPartSpojeni;
import Structures.Data.TSharedData;
import Structures.Data.TSpoj;
import Structures.Data.TSpojeni;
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

/**
 * Needs TDataBridge.object to be a TSharedData whose DataSpojeni list, settings, lines and stops
 * are filled before this activity starts, because onCreate and loadData read them straight away.
 */
public class JRListRowsSpojeni extends Activity {

    private ListView listview;
    private ArrayList<TSpojeni> myarraylist=null;
    /**
     * Route rows for the last tapped journey. There is one list for all rows: each tap clears it
     * and the Wait action fills it, so it holds only the route of the most recent tap.
     */
    private ArrayList<TListTrasaData> myarraylisttrasa=new ArrayList<TListTrasaData>();   
    private float scale;
    
    /**
     * Keeps the activity reachable from the anonymous listener and Wait callbacks, which need a
     * Context to build Wait and ListTrasa.
     */
    private Context internal_this=null;    
    private StableArrayAdapter adapter;
    public ActionBar actionBarset;
    
    /**
     * Search parameters passed in as extras. location and packet go into the download query
     * strings, and od_zastavky and do_zastavky are the stop ids used for the titles.
     */
    public int location=0;
    public int packet=0;
    public  String datum="";
    public  String _datum="";
    public  int od_zastavky=0;
    public  int do_zastavky=0;
    public int hh=0;
    public int mm=0;     
    
    /**
     * Language texts for the transfer gap. mes starts the text, mes1 to mes3 follow an hour count
     * and mes4 to mes6 follow a minute count. The count picks one of the three: exactly 1, below
     * 5, or 5 and more. All seven stay empty when the language setting is neither 0 nor 1.
     */
    private String mes="";
    private String mes1="";
    private String mes2="";
    private String mes3="";
    private String mes4="";
    private String mes5="";
    private String mes6="";
    
    /**
     * Application-wide data taken from TDataBridge.object in onCreate. It holds the journey list,
     * the lines with their routes and timings, the stops and the settings this screen reads.
     */
    public TSharedData SharedData;    

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // Set before anything else, so the listeners created later during binding can pass this
        // activity to Wait and ListTrasa.
        internal_this=this;
        
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.jr_rows_spojeni);
         
        scale=getResources().getDisplayMetrics().density;  

        // Every value comes from the starting intent. Bundle returns 0 for a missing int extra and
        // null for a missing string extra.
        Bundle extras = getIntent().getExtras();
        location=extras.getInt("location");            
        packet=extras.getInt("packet"); 
        
        datum=extras.getString("datum");
        _datum=extras.getString("_datum");
        od_zastavky=extras.getInt("od_zastavky");
        do_zastavky=extras.getInt("do_zastavky");          
        hh=extras.getInt("hh");  
        mm=extras.getInt("mm"); 
        
        // Every later step reads this one shared object; the cast assumes the bridge holds a
        // TSharedData.
        SharedData=(TSharedData) TDataBridge.object;      
                    
        // Only the values 0 and 1 load texts. Both branches read the same seven messages, each in
        // its own language variant.
        if (SharedData.Settings.language==0) //cestina
        {
            mes=getApplicationContext().getResources().getString(R.string.message33_CZ);
            mes1=getApplicationContext().getResources().getString(R.string.message34_CZ);
            mes2=getApplicationContext().getResources().getString(R.string.message35_CZ);
            mes3=getApplicationContext().getResources().getString(R.string.message36_CZ);
            mes4=getApplicationContext().getResources().getString(R.string.message37_CZ);
            mes5=getApplicationContext().getResources().getString(R.string.message38_CZ);
            mes6=getApplicationContext().getResources().getString(R.string.message39_CZ);
            
        }
        
        if (SharedData.Settings.language==1) //slovencina
        {            
            mes=getApplicationContext().getResources().getString(R.string.message33_SK);
            mes1=getApplicationContext().getResources().getString(R.string.message34_SK);
            mes2=getApplicationContext().getResources().getString(R.string.message35_SK);
            mes3=getApplicationContext().getResources().getString(R.string.message36_SK);
            mes4=getApplicationContext().getResources().getString(R.string.message37_SK);
            mes5=getApplicationContext().getResources().getString(R.string.message38_SK);
            mes6=getApplicationContext().getResources().getString(R.string.message39_SK);                    
        }


        // List View Data
        listview = (ListView) findViewById(R.id.listJRSpojeni);
        
        // The action bar is found by id in this layout; its home icon acts as the back button.
        actionBarset=(ActionBar) JRListRowsSpojeni.this.findViewById(R.id.actionbarrowjrspojeni);
        actionBarset.setHomeAction(new ActionBar.IntentAction(JRListRowsSpojeni.this, new ActionBar.ClickAction() {

            @Override
            public void onClick() {
                // Leaving through finish makes isFinishing true in onDestroy, which then empties
                // and drops the shared journey list.
                JRListRowsSpojeni.this.finish();
            }
        }, R.drawable.ic_back));
        
        // loadData reads SharedData.DataSpojeni, so it must run before onDestroy clears that list.
        loadData(); 
        return;      
    } //onCreate

    /**
     * DataSpojeni is the same list object the adapter displays, so it is released only when the
     * screen is finished; a screen that is stopped or recreated (a rotation) still shows it.
     */
    @Override
    public void onDestroy() 
    {
        //data
        if (isFinishing()) {
        // Clearing empties the very list the adapter holds. The reference is then set to null, so
        // the next start of this screen needs a new list to be stored in SharedData.
        SharedData.DataSpojeni.clear();
        SharedData.DataSpojeni=null;   
        }
        //data 
        super.onDestroy();    
    } //onDestroy    
    
    /**
     * Binds the shared journey list to the ListView and sets the title from the two stop ids. It
     * needs DataSpojeni to be non-null, because isEmpty is called on it directly.
     */
    private void loadData()
    { 
        // This field, the adapter's list and SharedData.DataSpojeni are one and the same object.
        myarraylist = SharedData.DataSpojeni;  
              
        // An empty result hides the list and shows the label_nejede_spojeni text. Both branches
        // set both visibilities explicitly, so the layout's defaults do not decide what is shown.
        if (myarraylist.isEmpty())
        {
            TextView label_spojeni= (TextView) findViewById(R.id.label_nejede_spojeni);    
            label_spojeni.setVisibility(View.VISIBLE);
            ListView listjrspojeni= (ListView) findViewById(R.id.listJRSpojeni);
            listjrspojeni.setVisibility(View.GONE);
        }
        else
        {
            TextView label_spojeni= (TextView) findViewById(R.id.label_nejede_spojeni);    
            label_spojeni.setVisibility(View.GONE);
            ListView listjrspojeni= (ListView) findViewById(R.id.listJRSpojeni);
            listjrspojeni.setVisibility(View.VISIBLE);
        }

        
        
    	// The adapter is attached even to an empty list, so the ListView has an adapter whichever
    	// view is visible.
    	adapter = new StableArrayAdapter(this,R.layout.jr_rows_spojeni, myarraylist);
        listview.setAdapter(adapter);   
        
        // The title is the origin stop name and the destination stop name joined by a dash. Any
        // exception while looking up either stop leaves an empty title instead of ending onCreate.
        try
        {
            actionBarset.setTitle(SharedData.DataZastavky.getZastavkaById(String.valueOf(od_zastavky)).nazev_zastavky+" - "+SharedData.DataZastavky.getZastavkaById(String.valueOf(do_zastavky)).nazev_zastavky);
    
        }
        catch(Exception e)
        {
            actionBarset.setTitle("");   
    	}
    }
    
    private void PoznamkyShow()
    {    
        
    } // PoznamkyShow
    
    
    /**
     * Draws each TSpojeni as a row with one inflated sub-row per part and a detail icon that
     * builds the route. The rows themselves are disabled, so taps reach the code only through the
     * icon's listener.
     */
    private class StableArrayAdapter extends ArrayAdapter<TSpojeni> 
    {    
        /**
         * The same list passed to the constructor, and so the same object as the activity's
         * myarraylist and SharedData.DataSpojeni.
         */
        ArrayList<TSpojeni> myarraylist;
        
        Context mContext;
        
        public StableArrayAdapter(Context context, int textViewResourceId,
            ArrayList<TSpojeni> objects) {
          // The list goes both to ArrayAdapter, which uses it for the row count, and to the field
          // below. getCustomView therefore reads journeys from the same list the base adapter
          // counts.
          super(context, textViewResourceId, objects);
          
          myarraylist=objects;
          this.mContext = context;
       } 
        
        @Override 
        public boolean isEnabled(int position)
        {
            // No row can be selected or clicked as a whole; the icon's own listener still receives
            // taps.
            return false;
        }
        
        private TextView getNewTextView(Context context,String text)
        {
            // Instantiating TextView
            TextView tv = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT ,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            tv.setLayoutParams(params);  
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.list_text_size));
            tv.setTextColor(Color.parseColor("#000000"));    
            tv.setText(text);
            return tv;
        }
        
        private ImageView getNewImageView(Context context,int resource)
        {
            // Instantiating ImageView
            ImageView iv = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.list_text_size),(int) getResources().getDimension(R.dimen.list_text_size));
            params.gravity = Gravity.CENTER_VERTICAL;                
            iv.setLayoutParams(params);  
            iv.setImageResource(resource); 
            return iv;
        } //getNewImageView  
        
        
    	/**
    	 * Drop-down views and normal views come from the same row builder.
    	 */
    	@Override
    	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
    		return getCustomView(position, cnvtView, prnt);
    	}

    	@Override
    	public View getView(int pos, View cnvtView, ViewGroup prnt) {
    		return getCustomView(pos, cnvtView, prnt);
    	} 
     
    	/**
    	 * Builds or refills a row. A recycled view is reused, its part container is emptied and
    	 * refilled from the journey at internal_position, and the icon's listener is replaced.
    	 * internal_position is final so the listener and the Wait action can capture it.
    	 */
    	public View getCustomView(final int internal_position, View convertView, final ViewGroup parent) 
    	{
    		// Inflates only when no recycled view is given; a recycled view keeps its layout and
    		// just gets new content.
    		if (convertView == null) 
            {    			
    			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			convertView = inflater.inflate(R.layout.row_spojeni_spoje, parent, false);
    		}
    		
    		LinearLayout part_spoje = (LinearLayout) convertView.findViewById(R.id.part_spojeni);
    		// Needed for recycled rows, which still hold the part sub-rows of the journey they
    		// showed before. Without it, parts from different journeys would pile up in one row.
    		part_spoje.removeAllViews();
    		
    		// Adds one sub-row per part, in PartSpoje order. A journey with no parts leaves the
    		// container empty.
    		for (int i=0;i<myarraylist.get(internal_position).PartSpoje.size();i++)
    		{    		    
    		    TPartSpojeni partspojeni=myarraylist.get(internal_position).PartSpoje.get(i);
    		    // part data
    		    LayoutInflater inflaterpart = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each part gets a fresh view. It is inflated against parent for its layout params
                // but not attached, and is then added to part_spoje.
                View partView = inflaterpart.inflate(R.layout.row_spojeni_part, parent, false);
                
                ImageView doprava=(ImageView) partView.findViewById(R.id.doprava_odjezd_part);
                // typ_dopravy is used directly as a drawable resource id.
                doprava.setImageResource(partspojeni.typ_dopravy);
                
                TextView nazev_linky=(TextView) partView.findViewById(R.id.linka_odjezd_part);
                nazev_linky.setText(partspojeni.nazev_linky.trim());
                
                TextView odjezd_cas=(TextView) partView.findViewById(R.id.odjezd_part1);
                // The first line shows the departure time and the origin stop of the part; the
                // second line shows the arrival time and the destination stop.
                odjezd_cas.setText(partspojeni.text_odjezd+" "+partspojeni.od_zastavky.nazev_zastavky);

                TextView prijezd_cas=(TextView) partView.findViewById(R.id.odjezd_part2);
                prijezd_cas.setText(partspojeni.text_prijezd+" "+partspojeni.do_zastavky.nazev_zastavky);                
                
                part_spoje.addView(partView);    		    
    		}
    		
            // listener
            ImageView detail_trasa_img=(ImageView) convertView.findViewById(R.id.detail_trasa_spojeni);
            // Replaced on every bind, so a recycled row's icon acts on the journey it now shows
            // and not on the one it was first built for.
            detail_trasa_img.setOnClickListener(new View.OnClickListener()
                {
                     @Override
                     public void onClick(View arg0)
                     {      
                         Wait mWait=new Wait(internal_this,"");
                         // Cleared before the Wait action is set up, so rows from an earlier tap
                         // cannot mix into this route.
                         myarraylisttrasa.clear();
                         mWait.AddAction(new Wait.Action()
                         {
                            @Override
                            public void OnDo()
                            {                        
                                // Setting 0 builds the route from the lines already in
                                // SharedData.DataLinky. Any other value downloads line, route and
                                // trip data for each part as JSON.
                                if (SharedData.Settings.connection_type==0)
                                {                             
                                    // Parts are handled in order and appended to one list. When a
                                    // part starts, the last element is therefore the last stop row
                                    // added for the previous part, which the gap code compares
                                    // against.
                                    for (int k=0;k<myarraylist.get(internal_position).PartSpoje.size();k++)
                                    {
                                        
                                        TPartSpojeni part_linka=myarraylist.get(internal_position).PartSpoje.get(k);
                                        //nacteni linky                    
                                        TLinka linka=SharedData.DataLinky.getLinkaById(part_linka.c_linky);   
                                        
                                        // smer 0 walks the line's stop list forward and any other
                                        // value walks it backward. smer also indexes Chrono, so it
                                        // must be a valid index there.
                                        if (part_linka.smer==0)
                                        {                            
                                            // nacten switches on at the origin stop and konec
                                            // switches on at the destination. Rows are therefore
                                            // added from the origin up to and including the
                                            // destination.
                                            boolean nacten=false;
                                            // konec useku po dosazeni cilove zastavky
                                            boolean konec=false;
                                            // Marks the first row added for this part; only that
                                            // row gets the line header and the transfer gap.
                                            boolean prvotni_nacten_trasa=true;                      
                                            for (int p=0;p<linka.Trasy.size();p++)
                                            {
                                                boolean zastav=false;    
                                                TSpoj spoj=part_linka.spoj;
                                                
                                                // Checked before the add below, so the origin stop's
                                                // own row is included.
                                                if (linka.Trasy.getTrasaByIndex(p).id_zastavky==part_linka.od_zastavky.id_zastavky)
                                                {
                                                    nacten =true;
                                                }                
                                                
                                                if (nacten==true && konec==false)
                                                {
                                                    // linka - spoj
                                                    // pocatecni zastavka
                                                    int doba_jizdy_pocatek=SharedData.DataLinky.getLinkaById(part_linka.c_linky).Chrono[part_linka.smer].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getChronometrItemById(String.valueOf(linka.Trasy.getTrasaByIndex(p).tarifni_cislo)).doba_jizdy_pocatek;    
                                                    // doba_jizdy_pocatek is the minutes from the trip's
                                                    // start to this stop. It is found through the trip's
                                                    // chronometer and the stop's tariff number. A value
                                                    // of -1 means no time for this stop: the row keeps
                                                    // the '-- : --' text and an icas of -1.
                                                    int spoj_hh=0;
                                                    int spoj_mm=0;
                                                    int spoj_cas=0;                        
                                                    String spoj_text_cas="-- : --";    
                                                    if (doba_jizdy_pocatek!=-1)
                                                    {                                                    
                                                        // spoj                            
                                                        spoj_hh=spoj.HH;
                                                        spoj_mm=spoj.MM;                         
                                                        
                                                        // Counts minutes since midnight. A trip at 7:40 with
                                                        // 12 minutes to the stop gives 460 + 12 = 472.
                                                        spoj_cas=spoj_hh*60+spoj_mm;
                                                        // doba jizdy
                                                        spoj_cas=spoj_cas+doba_jizdy_pocatek;
                                                        
                                                        // 472 splits into 7 and 52 and is shown as '07 :
                                                        // 52'. The hour is not reduced modulo 24, so 23:50
                                                        // plus 25 minutes gives 1455 and is shown as '24 :
                                                        // 15'.
                                                        int _hh=spoj_cas/60;
                                                        int _mm=spoj_cas%60;
                                                         
                                                        spoj_text_cas=(_hh<10?"0"+_hh:_hh)+" : "+(_mm<10?"0"+_mm:_mm);
                                                        
                                                        // Only a stop with a known time can end the part.
                                                        // The destination test below also needs zastav, so a
                                                        // destination without a time lets the loop keep
                                                        // adding stops.
                                                        zastav=true;
                                                    }
                                                    else
                                                    {
                                                        // An icas of -1 tells the gap code to skip a
                                                        // comparison that uses this row.
                                                        spoj_cas=-1;
                                                    } 
                                                    
                                                    TListTrasaData trasadata = new TListTrasaData();
                                                    // id stores the stop's index in the line's route,
                                                    // not its position in the result list.
                                                    trasadata.id=p;
                                                    trasadata.cas=spoj_text_cas;
                                                    trasadata.icas=spoj_cas;
                                                    trasadata.zastavka=linka.Trasy.getTrasaByIndex(p).nazev_zastavky;
                                                    trasadata.c_tarif=linka.Trasy.getTrasaByIndex(p).tarifni_cislo;
                                                    
                                                    if (prvotni_nacten_trasa==true)
                                                    {
                                                        TListOdjezdy spojlinka = new TListOdjezdy();
                                                        spojlinka.nazev_linky=linka.nazev_linky;
                                                        spojlinka.typ_dopravy=linka.typ_dopravy;
                                                        
                                                        // A gap is computed only from the second part on. It
                                                        // runs from the last row already in the list to this
                                                        // part's first row, so the first part gets a header
                                                        // without info.
                                                        if (!myarraylisttrasa.isEmpty())
                                                        {
                                                            int icas_prev=(myarraylisttrasa.get(myarraylisttrasa.size()-1)).icas;
                                                            int icas_next=trasadata.icas;
                                                            
                                                            // When either time is unknown (-1), no gap is
                                                            // computed and info stays unset.
                                                            if ((icas_prev>-1)&&(icas_next>-1))
                                                            {                                                               
                                                                // A next time earlier than the previous one is taken
                                                                // as falling after midnight. For example, previous
                                                                // 23:50 (1430) and next 00:05 (5) give 5 + 1440 -
                                                                // 1430 = 15 minutes.
                                                                if (icas_next<icas_prev)
                                                                {
                                                                    icas_next=icas_next+24*60;                                                                   
                                                                }
                                                                
                                                                int realdelay=icas_next-icas_prev;
                                                                // From 60 minutes up, the gap is split into hours
                                                                // and minutes; 135 gives 2 and 15. Each count is
                                                                // followed by its word: one for exactly 1, one for
                                                                // below 5, which also covers 0, and one for 5 and
                                                                // more.
                                                                if (realdelay>59)
                                                                {
                                                                    int delay_hh=realdelay/60;
                                                                    int delay_mm=realdelay%60;
                                                                    
                                                                    spojlinka.info=" "+mes+" : "+delay_hh+" "+(delay_hh==1?mes1:(delay_hh<5?mes2:mes3))+" "+delay_mm+" "+(delay_mm==1?mes4:(delay_mm<5?mes5:mes6))+" ";
                                                                }
                                                                else
                                                                {
                                                                    // Below 60, only minutes are shown. For example, 15
                                                                    // is followed by mes6 and 3 by mes5.
                                                                    spojlinka.info=" "+mes+" : "+realdelay+" "+(realdelay==1?mes4:(realdelay<5?mes5:mes6))+" ";
                                                                }
                                                            }   
                                                        }
                                                        
                                                        // Every part's first row carries the header,
                                                        // including the very first part, whose header has no
                                                        // info text.
                                                        trasadata.spoj_linka=spojlinka;
                                                    }
                                                    
                                                    myarraylisttrasa.add(trasadata);                                                    
                                                    prvotni_nacten_trasa=false;
                                                }                                                
                                                
                                                // Tested after the row is added, so the destination
                                                // row is in the list before konec stops the rest of
                                                // the route.
                                                if (linka.Trasy.getTrasaByIndex(p).id_zastavky==part_linka.do_zastavky.id_zastavky && zastav==true)
                                                {
                                                    konec=true;
                                                }                            
                                            }                              
                                        } 
                                        else
                                        {
                                            // smer 1
                                            boolean nacten=false;
                                            // konec useku po dosazeni cilove zastavky
                                            boolean konec=false;
                                            boolean prvotni_nacten_trasa=true;
                                            // Mirrors the forward branch with the index running
                                            // from the last stop to the first. p still stores the
                                            // stop's original index in the route.
                                            for (int p=linka.Trasy.size()-1;p>=0;p--)
                                            {
                                                boolean zastav=false;                
                                                TSpoj spoj=part_linka.spoj;
                                                
                                                if (linka.Trasy.getTrasaByIndex(p).id_zastavky==part_linka.od_zastavky.id_zastavky)
                                                {
                                                    nacten =true;
                                                }                
                                                
                                                if (nacten==true && konec==false)
                                                {
                                                    // linka - spoj
                                                    // pocatecni zastavka
                                                    int doba_jizdy_pocatek=SharedData.DataLinky.getLinkaById(part_linka.c_linky).Chrono[part_linka.smer].getChronometrById(String.valueOf(spoj.Chronometr.id_chronometr)).getChronometrItemById(String.valueOf(linka.Trasy.getTrasaByIndex(p).tarifni_cislo)).doba_jizdy_pocatek;    
                                                    int spoj_hh=0;
                                                    int spoj_mm=0;
                                                    int spoj_cas=0;                                        
                                                    String spoj_text_cas="-- : --";
                                                                    
                                                    // Same timing rule as the forward branch: -1 keeps
                                                    // the placeholder text and marks icas as unknown.
                                                    if (doba_jizdy_pocatek!=-1)
                                                    {
                                                                        
                                                        // spoj                            
                                                        spoj_hh=spoj.HH;
                                                        spoj_mm=spoj.MM;
                                                        
                                                        spoj_cas=spoj_hh*60+spoj_mm;
                                                        //doba jizdy                           
                                                        spoj_cas=spoj_cas+doba_jizdy_pocatek;
                                                        
                                                        int _hh=spoj_cas/60;
                                                        int _mm=spoj_cas%60;
                                                                                                             
                                                        // The hour is zero-padded and not wrapped, just as
                                                        // in the forward branch.
                                                        spoj_text_cas=(_hh<10?"0"+_hh:_hh)+" : "+(_mm<10?"0"+_mm:_mm);
                                                                    
                                                        zastav=true;
                                                    }
                                                    else
                                                    {
                                                        spoj_cas=-1;
                                                    }
                                                    
                                                    TListTrasaData trasadata = new TListTrasaData();
                                                    trasadata.id=p;
                                                    trasadata.cas=spoj_text_cas;
                                                    trasadata.icas=spoj_cas;
                                                    trasadata.zastavka=linka.Trasy.getTrasaByIndex(p).nazev_zastavky;
                                                    trasadata.c_tarif=linka.Trasy.getTrasaByIndex(p).tarifni_cislo;
                                                    
                                                    // Header and gap rules match the forward branch; the
                                                    // gap is measured to the last row of the previous
                                                    // part, whichever direction that part ran.
                                                    if (prvotni_nacten_trasa==true)
                                                    {
                                                        TListOdjezdy spojlinka = new TListOdjezdy();
                                                        spojlinka.nazev_linky=linka.nazev_linky;
                                                        spojlinka.typ_dopravy=linka.typ_dopravy;
                                                        
                                                        if (!myarraylisttrasa.isEmpty())
                                                        {
                                                            int icas_prev=(myarraylisttrasa.get(myarraylisttrasa.size()-1)).icas;
                                                            int icas_next=trasadata.icas;
                                                            
                                                            if ((icas_prev>-1)&&(icas_next>-1))
                                                            {                                                               
                                                                if (icas_next<icas_prev)
                                                                {
                                                                    icas_next=icas_next+24*60;                                                                   
                                                                }
                                                                
                                                                int realdelay=icas_next-icas_prev;
                                                                if (realdelay>59)
                                                                {
                                                                    int delay_hh=realdelay/60;
                                                                    int delay_mm=realdelay%60;
                                                                    
                                                                    spojlinka.info=" "+mes+" : "+delay_hh+" "+(delay_hh==1?mes1:(delay_hh<5?mes2:mes3))+" "+delay_mm+" "+(delay_mm==1?mes4:(delay_mm<5?mes5:mes6))+" ";
                                                                }
                                                                else
                                                                {
                                                                    spojlinka.info=" "+mes+" : "+realdelay+" "+(realdelay==1?mes4:(realdelay<5?mes5:mes6))+" ";
                                                                }                                                                                                         
                                                            }   
                                                        }
                                                        
                                                        trasadata.spoj_linka=spojlinka;
                                                    }
                                                    
                                                    myarraylisttrasa.add(trasadata);                                                    
                                                    prvotni_nacten_trasa=false;
                                                }             
                                                
                                                // A destination reached without a known time does
                                                // not stop the backward walk either.
                                                if (linka.Trasy.getTrasaByIndex(p).id_zastavky==part_linka.do_zastavky.id_zastavky && zastav==true)
                                                {
                                                    konec=true;
                                                }                            
                                            }
                                        }                        
                                    }
                                     
                                }
                                else
                                {                            
                                    // Runs once per tap, before any part is processed, with
                                    // SharedData passed in. Each part then looks up its line in
                                    // SharedData.DataLinky.
                                    TLoadData.getLinkyDataOnLine(TLoadData.getJSONfromURL("http://www.jr-data.example/jrw50/php/data/ListLinkyJSON_1.php?location="+location+"&packet="+packet),SharedData);
                                    for (int k=0;k<myarraylist.get(internal_position).PartSpoje.size();k++)
                                    {
                                        //nacteni linky
                                        ArrayList<TListTrasaData> listdata=new ArrayList<TListTrasaData>();
                                        
                                        TPartSpojeni part_linka=myarraylist.get(internal_position).PartSpoje.get(k);                        
                                        TLinka linka=SharedData.DataLinky.getLinkaById(part_linka.c_linky);
                                        
                                        // The route for this line and direction is loaded into the
                                        // line object first, because the trip request below is
                                        // given linka.Trasy together with the part's origin and
                                        // destination stop ids.
                                        TLoadData.getTrasyDataOnLine(TLoadData.getJSONfromURL("http://www.jr-data.example/jrw50/php/data/ListTrasyJSON_1.php?linka="+linka.id_linky+"&smer="+part_linka.smer+"&location="+location+"&packet="+packet),linka,SharedData);
                                        listdata=TLoadData.getJizdaDataOnLine(TLoadData.getJSONfromURL("http://www.jr-data.example/jrw50/php/data/ListJizdaJSON_1.php?linka="+linka.id_linky+"&spoj="+part_linka.spoj.id_spoje+"&location="+location+"&packet="+packet),linka.Trasy,SharedData,part_linka.od_zastavky.id_zastavky,part_linka.do_zastavky.id_zastavky);
                                        
                                        // Only the first returned row gets the line header and the
                                        // gap to the previous part. An empty result adds nothing
                                        // for this part, and the next part's gap is then measured
                                        // against an earlier part's last row.
                                        if (!listdata.isEmpty())
                                        {
                                            TListTrasaData trasadata = listdata.get(0);
                                            TListOdjezdy spojlinka = new TListOdjezdy();
                                            spojlinka.nazev_linky=linka.nazev_linky;
                                            spojlinka.typ_dopravy=linka.typ_dopravy;
                                            
                                            // Same gap rules as the stored-data branch: midnight
                                            // rollover, the split at 60 minutes, and no text when
                                            // either icas is -1.
                                            if (!myarraylisttrasa.isEmpty())
                                            {
                                                int icas_prev=(myarraylisttrasa.get(myarraylisttrasa.size()-1)).icas;
                                                int icas_next=trasadata.icas;
                                                
                                                if ((icas_prev>-1)&&(icas_next>-1))
                                                {                                                               
                                                    if (icas_next<icas_prev)
                                                    {
                                                        icas_next=icas_next+24*60;                                                                   
                                                    }
                                                    
                                                    int realdelay=icas_next-icas_prev;
                                                    if (realdelay>59)
                                                    {
                                                        int delay_hh=realdelay/60;
                                                        int delay_mm=realdelay%60;
                                                        
                                                        spojlinka.info=" "+mes+" : "+delay_hh+" "+(delay_hh==1?mes1:(delay_hh<5?mes2:mes3))+" "+delay_mm+" "+(delay_mm==1?mes4:(delay_mm<5?mes5:mes6))+" ";
                                                    }
                                                    else
                                                    { 
                                                        spojlinka.info=" "+mes+" : "+realdelay+" "+(realdelay==1?mes4:(realdelay<5?mes5:mes6))+" ";
                                                    }                                                                                                         
                                                }   
                                            }                                        
                                            
                                            trasadata.spoj_linka=spojlinka;

                                        }    
                                        
                                        // Rows are appended in the order returned, which makes
                                        // this part's last row the reference for the next part's
                                        // gap.
                                        for (int m=0;m<listdata.size();m++)
                                        {                           
                                            myarraylisttrasa.add(listdata.get(m));                                                          
                                        }
                                    }                                
                                }
                            }
                            
                            @Override
                            public void OnFinish()
                            {      
                                // Nothing is shown when no row was produced, for example when
                                // every part's download came back empty.
                                if (!myarraylisttrasa.isEmpty())
                                {
                                    ListTrasa lista_trasa= new ListTrasa(internal_this,myarraylisttrasa,0,false);
                                    // The selection listener is empty, so choosing a stop in the
                                    // route list does nothing on this screen.
                                    lista_trasa.setOnSelectedListener(new ListTrasa.OnSelectedListener()
                                    {  
                                        @Override
                                        public void OnSelected(int position)
                                        {
                                        } // OnSelected                        
                                    });
                                    try
                                    {
                                        // Uses the same origin-to-destination title as the action
                                        // bar, with the same fallback to an empty title when a
                                        // lookup throws.
                                        lista_trasa.SetTitle(SharedData.DataZastavky.getZastavkaById(String.valueOf(od_zastavky)).nazev_zastavky+" - "+SharedData.DataZastavky.getZastavkaById(String.valueOf(do_zastavky)).nazev_zastavky);                            
                                    }
                                    catch(Exception e)
                                    {
                                        lista_trasa.SetTitle(""); 
                                    }                      
                                    lista_trasa.Show(); 
                                }
                            }
                         });
                         // Called only after AddAction, so both OnDo and OnFinish are registered
                         // when the action starts.
                         mWait.Run();        
                         return;
                    }
                 }); // listener
            

    		// Returns the same, possibly recycled, view with its parts and its listener refreshed
    		// for this position.
    		return convertView;
        } // getCustomView
    	
    	
        
    }// end of adapter
    
}
