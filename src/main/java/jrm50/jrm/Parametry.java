/*
 * Full-screen settings dialog with three combo boxes for city, connection type and language. Each
 * selection writes straight into SharedData.Settings and sets Settings.change when the new value
 * differs from the stored one. Closing by the back arrow or the back key runs OnClose. OnClose
 * saves the settings and notifies the registered Action only when something changed, then clears
 * the flag.
 */
package jrm50.jrm;

import Structures.Data.TDataBridge;
import Structures.Data.TSharedData;
import Structures.Utils.TComboListData;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;

import widgets.ComboBox;

public class Parametry extends Dialog {

	private Context context;
	public TSharedData SharedData;	
	public ActionBar actionBarset;
	
	private TextView label;	
	
	/**
	 * Optional callback set through AddAction; while it is null, closing only saves and dismisses.
	 */
	private Action myIntentAction = null;
	
	public Parametry(Context context) {
		super(context, android.R.style.Theme_Black);
		this.context = context;
		
		setTitle( this.context.getResources().getString(R.string.app_name) );
		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Translucent;
		// Must be requested before any content is set, which happens later in onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
	
	public void AddAction(Action myIntentAction) {
		
		this.myIntentAction = myIntentAction;
	}   
	
	/**
	 * OnBeforeClose runs after the settings are saved but before dismiss, and OnClose runs after
	 * dismiss; neither runs when nothing changed.
	 */
	public interface Action {
	    public void OnClose();
	    public void OnBeforeClose();
	}	
	
		
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.settings );

    	SharedData = (TSharedData) TDataBridge.object;
    	
        // Reset on every opening, so only selections made in this dialog count as changes.
        SharedData.Settings.change = false;	
        
        // Language 0 uses the CZ texts and 1 the SK texts; for other values the labels keep the
        // layout text and the title becomes empty.
        if (  SharedData.Settings.language == 0 ){
        	label = findViewById(R.id.setting_mesto);
        	label.setText ( context.getResources().getString( R.string.message25_CZ ) );
        	
        	label = findViewById(R.id.setting_connect);
        	label.setText ( context.getResources().getString( R.string.message26_CZ ) );
        	
        	label = findViewById(R.id.setting_jazyk);
        	label.setText ( context.getResources().getString( R.string.message27_CZ ) );
        	
        }        
        
        if (  SharedData.Settings.language == 1 ){
        	label = findViewById(R.id.setting_mesto);
        	label.setText ( context.getResources().getString( R.string.message25_SK ) );
        	
        	label = findViewById(R.id.setting_connect);
        	label.setText ( context.getResources().getString( R.string.message26_SK ) );
        	
        	label = findViewById(R.id.setting_jazyk);
        	label.setText ( context.getResources().getString( R.string.message27_SK ) );
        	
        }        
        
        // Each combo box takes its initial selection from the current SharedData.Settings values.
        setMyListAdapterLocation();
        setMyListAdapterConnection();
        setMyListAdapterLanguage();
        
        actionBarset = findViewById(R.id.actionbarsettings);
        
        
        actionBarset.setHomeAction(new ActionBar.IntentAction(context, new ActionBar.ClickAction() {
			
			
				@Override
				public void onClick() {
			        
					OnClose();
				}				
			}, R.drawable.ic_back));	        
		
	    
		String title = "";
		if (  SharedData.Settings.language == 0 ){
			title = context.getResources().getString( R.string.message24_CZ );
		}

		if (  SharedData.Settings.language == 1 ){
			title = context.getResources().getString( R.string.message24_SK );
		}			
		
		actionBarset.setTitle( title );
		
		
    }	


	/**
	 * Pairs the locations and idlocations resource arrays by position, so both need the same order
	 * and idlocations needs at least as many entries. The combo id is the location code, and the
	 * initial position comes from GetIndexLocation.
	 */
	public void setMyListAdapterLocation(){
		
		ArrayList<TComboListData> mlocationsList = new ArrayList<TComboListData>();
		
		String[] mLocations = context.getResources().getStringArray(R.array.locations);
		String[] mIdLocations = context.getResources().getStringArray(R.array.idlocations);
		
		for (int i=0; i<mLocations.length; i++){
			   TComboListData comboListData = new TComboListData(); 
			   
			   comboListData.id = Integer.valueOf( mIdLocations[i]);
			   comboListData.text = mLocations[i];
			   
			   mlocationsList.add( comboListData );
		}		
		
		ComboBox cb = (ComboBox) findViewById(R.id.combobox_location);
		  cb.setEnableSearch(false);		
		  cb.setOnSelectedListener(new ComboBox.OnSelectedListener() {
				
				@Override
				public void OnSelected( int id ) {
					System.out.println ("ID = " + id);
					// The chosen code is also copied to SharedData.DataLocation, which OdjezdyJR
					// passes on to the departures screen.
					if ( SharedData.Settings.location != id ) SharedData.Settings.change = true;
			   		SharedData.Settings.location = id;
			   		SharedData.DataLocation = SharedData.Settings.location;
				}
			});		  
		  
		  cb.setStringList(mlocationsList, SharedData.Settings.GetIndexLocation ( SharedData.Settings.location )	 );				
		
	}		

	/**
	 * The id is the position in the connections array, so the array order defines the
	 * connection_type codes; 0 is the mode in which OdjezdyJR works from local data.
	 */
	public void setMyListAdapterConnection(){
		
		ArrayList<TComboListData> mconnectionList = new ArrayList<TComboListData>();
		
		String[] mConnections = context.getResources().getStringArray(R.array.connections);
		
		for (int i=0; i<mConnections.length; i++){
			   TComboListData comboListData = new TComboListData(); 
			   comboListData.id = i;
			   comboListData.text = mConnections[i];
			   
			   mconnectionList.add( comboListData );
		}		
		
		ComboBox cb = (ComboBox) findViewById(R.id.combobox_connection);
		  cb.setEnableSearch(false);		
		  cb.setOnSelectedListener(new ComboBox.OnSelectedListener() {
				
				@Override
				public void OnSelected( int id ) {
					if ( SharedData.Settings.connection_type != id ) SharedData.Settings.change = true;
			   		SharedData.Settings.connection_type = id;	
				}
			});		  
		  
		  cb.setStringList(mconnectionList, SharedData.Settings.connection_type);				
		
	}
	
	/**
	 * The id is the position in the languages array; 0 and 1 are the codes the screens map to the
	 * CZ and SK texts.
	 */
	public void setMyListAdapterLanguage(){
		
		ArrayList<TComboListData> mlanguagesList = new ArrayList<TComboListData>();
		
		String[] mLanguages = context.getResources().getStringArray(R.array.languages);
		
		for (int i=0; i<mLanguages.length; i++){
			   TComboListData comboListData = new TComboListData(); 
			   comboListData.id = i;
			   comboListData.text = mLanguages[i];
			   
			   mlanguagesList.add( comboListData );
		}		
		
		ComboBox cb = (ComboBox) findViewById(R.id.combobox_language);
		  cb.setEnableSearch(false);		
		  cb.setOnSelectedListener(new ComboBox.OnSelectedListener() {
				
				@Override
				public void OnSelected( int id ) {			
					if ( SharedData.Settings.language != id ) SharedData.Settings.change = true;
			   		SharedData.Settings.language = id;	
				}
			});		  
		  
		  cb.setStringList(mlanguagesList, SharedData.Settings.language);				
		
	}	    
    
	/**
	 * Order matters: the settings are saved and OnBeforeClose runs while the dialog is still
	 * shown, then it is dismissed and OnClose runs. The change flag is read again after dismiss,
	 * so it is cleared only at the end.
	 */
	public void OnClose(){		
		
		if ( SharedData.Settings.change ) {
			SharedData.Settings.SaveSettings( this.context.getPackageName() );
			
			if(this.myIntentAction != null)
				this.myIntentAction.OnBeforeClose();
		}
		
		dismiss();
		
		if ( SharedData.Settings.change ) 		
			if(this.myIntentAction != null)
				this.myIntentAction.OnClose();
		
		SharedData.Settings.change = false;
		
	}
	    
	@Override
	public void onBackPressed() {
	    
		
	    // The superclass handles the back key first; OnClose then saves and notifies exactly as
	    // the back arrow does.
	    super.onBackPressed();
	    
	    OnClose();
	}    
	    
	
}
