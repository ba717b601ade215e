package cuida.llamada.android.deqtechnologies.com;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

//Abre el resumen de llamadas segun el estado de despliegue de la aplicacion
public class CuidaCallMonitoringService extends Service{
	private static final String TAG="MyService";
	GlobalApp appState;

	@Override
	public IBinder onBind(Intent arg0){
		return null;
	}

	@Override
	public void onCreate(){
		appState=((GlobalApp)getApplicationContext());
	}

	@Override
	public void onDestroy(){
	}

	/**
	 * Opens SummaryDisplay according to getSummaryOnDisplay. ONDISPLAY_YES reorders an existing
	 * instance to the front, ONDISPLAY_NO starts it in a new task (from a service both need
	 * NEW_TASK), and any other value opens nothing. The service stops itself after every start.
	 */
	@Override
	public void onStart(Intent intent, int startid){
		Log.d("Flag for trigger activity", ""+appState.getSummaryOnDisplay());
		switch(appState.getSummaryOnDisplay()){	
		case SummaryDisplay.ONDISPLAY_YES:
			Intent i = new Intent(this, SummaryDisplay.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			break;
		case SummaryDisplay.ONDISPLAY_NO:
			Intent intentSummary = new Intent(this, SummaryDisplay.class);
			intentSummary.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentSummary);
			break;
		default:
			break;
		}
		stopSelf();
	}
}
