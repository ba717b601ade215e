/*
 * Forwards each alarm broadcast's extras to the TriggerAlarms service, adding a CALL_TYPE of 4.
 * Two static helpers act on the phone directly: vibrationAlarm gives one short vibration, and
 * closeCall ends the current call and may dial the number again. The class keeps no state; each
 * method works only from its arguments.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class AlarmReceiver extends BroadcastReceiver{ 
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();
        // Bundle.getInt returns 0 for any missing key, so an absent recall or delay reads as zero.
        String message = bundle.getString("alarmMessage");
        int alarmType = bundle.getInt("alarmtype");
        int alertTime = bundle.getInt("alert");
        int recall = bundle.getInt("recall");
        int alarmTypeV = bundle.getInt("alertSorV");
        int timebetweencalls = bundle.getInt("timebetweencall");
        int automatichungup = bundle.getInt("automatichungup");
        String number = bundle.getString("number");
        
        // Each extra is copied under its same key, so the service reads them as this receiver did.
        Intent i = new Intent(context,TriggerAlarms.class);
        //put over bundle of information
        i.putExtra("alarmMessage",message);
        i.putExtra("alarmtype",alarmType);
        i.putExtra("alert",alertTime);
        i.putExtra("recall",recall);
        i.putExtra("alertSorV",alarmTypeV);
        i.putExtra("timebetweencall", timebetweencalls);
        i.putExtra("automatichungup", automatichungup);
        i.putExtra("number", number);
        i.putExtra("CALL_TYPE",4);
        
        context.startService(i);
    }

    static void vibrationAlarm(Context context, int alertTime) {
	    	Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	    	// Always vibrates for 250 ms.
	    	v.vibrate(250);
	}
    
	static void closeCall(Context context, int recall, int timebetweencalls, int automatichungup, String number) {
		
		Log.d("recall",""+recall);
		
		// Stays false if the reflective call throws, so no redial happens then.
		Boolean endCall=false;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		try{
			Class<?> c = Class.forName(tm.getClass().getName());
            // getITelephony is not public on TelephonyManager, so it is looked up reflectively and
            // made accessible.
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            ITelephony telephonyService = (ITelephony) m.invoke(tm); //Cast to the internal telephony interface obtained by reflection
            endCall = telephonyService.endCall();
		}catch(Throwable e){
			e.printStackTrace();
		}
		 
		// Redials only when the hang-up reported success and recall equals 1.
		if(endCall && recall==1){
			try{
				// Converts seconds to milliseconds, e.g. 5 gives 5000 ms, and blocks the calling
				// thread meanwhile.
				Thread.sleep(timebetweencalls*1000);
			}catch(Exception e){}
			
			try{
				Uri uri = Uri.fromParts("tel",number, null);
				Intent dial = new Intent(Intent.ACTION_CALL, uri);		
				// A non-activity context needs NEW_TASK to start an activity.
				dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(dial);
			}catch(Exception e){
				Toast.makeText(context,"There was an error initiating the call",Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
}
