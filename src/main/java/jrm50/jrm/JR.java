/*
 * Shows a timetable web page in a WebView, choosing one of two server queries from the Intent
 * extras. onCreate sets up the WebView and reads type, location and packet. For type 1 it then
 * reads the line, direction and tarif extras; for type 2 it reads the from and to stops, date and
 * time. It builds the matching query string from those values. Fields for the other type keep
 * their defaults, and a type other than 1 or 2 loads nothing.
 */
package jrm50.jrm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * 
 *
 * activity JR
 *
 */
public class JR extends Activity {
 
   //variables
   private WebView browser;
   private int type;
   public int location;
   public int packet;
   private String linka;
   private int smer;
   private int tarif;
   private int zastavka;
   private String datum;
   private int hh;
   private int mm;
   private int from;
   private int to;

   
   //main action
   @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        WebSettings	Web;
        Bundle extras;

        //get parameters from intent
        type = 0;
        setContentView(R.layout.webview);
        browser = (WebView)findViewById(R.id.webkit);

        Web = browser.getSettings();

         Web.setBuiltInZoomControls(true);
     	 Web.setSupportZoom(true);
     	 Web.setUseWideViewPort(true);
     	 // JavaScript, DOM storage and windows opened by scripts are all enabled for the loaded
     	 // page.
     	 Web.setJavaScriptEnabled(true);
     	 Web.setSupportMultipleWindows(true);
     	 Web.setJavaScriptCanOpenWindowsAutomatically(true);
     	 Web.setLoadsImagesAutomatically(true);
     	 Web.setLightTouchEnabled(true);
     	 Web.setDomStorageEnabled(true);
     	 Web.setLoadWithOverviewMode(true);
     
         // get URL
         extras = getIntent().getExtras();
         // The Intent must carry extras, because a null Bundle makes these reads throw; a missing
         // int key reads as 0 and a missing string reads as null.
         type = extras.getInt("type");              // 1 = jr_spoj, 2 = jr_cesta
         location = extras.getInt("location");
         packet = extras.getInt("packet");
    
         if(type==1) {
            linka = extras.getString("linka");
            smer = extras.getInt("smer");
            tarif = extras.getInt("tarif");
         } //if
    
         if(type==2) {
            from = extras.getInt("od");
            to = extras.getInt("do");
            datum = extras.getString("datum");
            hh = extras.getInt("hh");
            mm = extras.getInt("mm");
         } //if


         //load web
         if(type==1) {
             // For type 1, the full query URL is shown briefly as a toast, and then the page is
             // loaded with the same URL.
             Toast.makeText(getApplicationContext(), "http://www.transit-data.example/jrw50/php/data/JR_android.php?type="+type+"&linka="+linka+"&smer="+smer+"&tarif="+tarif+"&location="+location+"&packet="+packet+"&denni=0&sdruz=0", Toast.LENGTH_LONG).show();
             browser.loadUrl("http://www.transit-data.example/jrw50/php/data/JR_android.php?type="+type+"&linka="+linka+"&smer="+smer+"&tarif="+tarif+"&location="+location+"&packet="+packet+"&denni=0&sdruz=0");
         } ///if

         if(type==2) {
        	 // For example, od 12, do 40, datum d, hh 7 and mm 5 give
        	 // odz=12&doz=40&datum=d&hh=7&mm=5, followed by location, packet and the fixed denni
        	 // and sdruz flags.
        	 browser.loadUrl("http://www.transit-data.example/jrw50/php/data/JR_android.php?type="+type+"&odz="+from+"&doz="+to+"&datum="+datum+"&hh="+hh+"&mm="+mm+"&location="+location+"&packet="+packet+"&denni=0&sdruz=0");
         } //if

    } //onCreate

    //button back
    public void back(View v) { finish(); }

} //class JR
