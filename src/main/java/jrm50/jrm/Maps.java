/*
 * Screen that shows a departure map in a WebView with zoom buttons. onCreate configures the
 * WebView. A Wait action then downloads the map page as text in OnDo, and OnFinish passes that
 * text to the WebView. The two image buttons call zoom_in and zoom_out, which step the WebView's
 * scale.
 */
package jrm50.jrm;

import Structures.Data.TLoadData;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import widgets.Wait;

public class Maps extends Activity {

	private WebView browser;

	private String htm;
	
	public View zoom;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maps);

        browser = (WebView) findViewById(R.id.webView);
               
        // JavaScript, DOM storage and window opening are switched on because the page runs map
        // scripts. Wide viewport with overview mode fits the page to the screen width.
        WebSettings webSettings = browser.getSettings();
        
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);        
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
                
        // This inline page is replaced by the downloaded text in OnDo; OnFinish loads whatever htm
        // holds at that moment.
        htm = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n" +
        		"<html  xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
        		"<html>\n" +
        		"<head>\n" +
        		"    <title>Departure map example</title>\n" +
        		"    <link href=\"http://maps.transit.example/Areas/Timetables/Views/Timetables/Styles/DepartureMap.css\" rel=\"stylesheet\" />\n" +
        		"<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" />\n" +
        		"</head>\n" +
        		"<body style=\"margin: 0px; padding: 0px; background-color:#DDFFDD\">\n" +
        		"    <script type=\"text/javascript\" src=\"http://maps.transit.example/Scripts/Template/jquery-1.9.1.min.js\"></script>\n" +
        		"    <script type=\"text/javascript\" src=\"http://maps.transit.example/Scripts/Template/jquery-migrate-1.1.1.min.js\"></script>\n" +
        		"    <script type=\"text/javascript\" src=\"http://maps.transit.example/Scripts/Skeleton/skeleton.core.js\"></script>\n" +
        		"    <script type=\"text/javascript\" src=\"https://maps.googleapis.com/maps/api/js?v=3.exp\"></script>\n" +
        		"    <script type=\"text/javascript\" src=\"http://maps.transit.example/Areas/Timetables/Views/Timetables/Scripts/DepartureMap.js\"></script>\n" +
        		"\n" +
        		"<div id=\"map-canvas\" class=\"map-canvas\" style=\"position: absolute; width: 100%; height: 100%;padding: 0,0,0,0;\"></div>\n" +
        		"    <script type=\"text/javascript\">\n" +
        		"      window.onload = new function() { var departureMap = new DepartureMap('map-canvas', 'http://maps.transit.example'); }\n" +
        		"    </script>\n" +
        		"</body>\n" +
        		"</html>";
        
        Wait wait = new Wait(this, "");
        wait.AddAction(new Wait.Action() {
        	@Override
        	public void OnDo() {
        // The same text fetcher used for the JSON lists brings back the map page here.
        htm = TLoadData.getJSONfromURL("http://www.timetables.example/jrw50/php/data/DepartureMapForMobile.php?location=2");
        	}
        	@Override
        	public void OnFinish() {
        // The fetched page is markup, so it is loaded as data, not as an address.
        browser.loadDataWithBaseURL("http://www.timetables.example/jrw50/php/data/", htm, "text/html", "UTF-8", null);
        	}
        });
        wait.Run();
		
		// Each button calls zoom_in or zoom_out, and the WebView performs the actual scale change.
		ImageView zoom_in = (ImageView) findViewById(R.id.mapzoomin);
		ImageView zoom_out = (ImageView) findViewById(R.id.mapzoomout);
		
		zoom_in.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				zoom_in();							
			}
		});
		
		zoom_out.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				zoom_out();							
			}
		});
        
	}
	
	private static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM);
    
    /**
     * zoomIn and zoomOut return whether the scale changed. The result is ignored, so a press at
     * the zoom limit does nothing.
     */
    public void zoom_in() {
    	
    	browser.zoomIn();
    	
    }
    
    public void zoom_out() {
    	
    	browser.zoomOut();
    }
   
}
