/*
 * Shows a translucent wait dialog while a caller's action runs its OnDo work on a background
 * thread, then dismisses the dialog and calls OnFinish on the UI thread. Call AddAction before Run
 * so the task sees the action. With no action set, the dialog just opens and closes.
 */
package widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import jrm50.jrm.R;

public class Wait {
	
	private String label = "";
	private Context	context = null;
	private Action myIntentAction = null;
	
	public Wait(Context context,String label) {
		this.context = context;
		this.label = label;
	}
	
	/**
	 * Replaces any earlier action.
	 */
	public void AddAction(Action myIntentAction) {
		this.myIntentAction = myIntentAction;
	}
	
	public void Run() {
		// AsyncTask requires execute to be called from the UI thread.
		new LoadViewTask().execute(); 
	}
	
	private class LoadViewTask extends AsyncTask<Void, Integer, Void>
	{
		// Each run's own dialog, so a second run does not take the first one's place.
		private Dialog progressDialog = null;
		
		@Override
		protected void onPreExecute()
		{
			progressDialog = new Dialog(context, R.style.Theme_Dialog_Translucent);
			progressDialog.setContentView(R.layout.wait);
			progressDialog.show();
		}
	

		@Override
		protected Void doInBackground(Void... params) {
			synchronized (this)
			{
				if (myIntentAction != null) {
					myIntentAction.OnDo();
				}
			}
			return null;
		}

		
		@Override
		protected void onProgressUpdate(Integer... progress)
		{

		}
		

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// The dialog is dismissed before OnFinish runs.
			progressDialog.dismiss();
			
			if (myIntentAction != null) {
				myIntentAction.OnFinish();
			}
		}
		

	}


	public interface Action {
		
		public void OnDo();
		
		public void OnFinish();
	}

	
}
