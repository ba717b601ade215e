/*
 * Logs each phone call-state change together with the number the system reports; GlobalApp
 * registers one instance for LISTEN_CALL_STATE. The switch only builds and writes a log line, so
 * no call state is kept apart from the last number seen.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CuidaPhoneListener extends PhoneStateListener {

	private Context context;
	private String phonenumber;
	PhoneStateListener listener;
	private String TAG;
	TelephonyManager telephonyManager;
	private int outgoing;
	private CuidaDbAdapter mDbHelper;

	/**
	 * Opens the database through a new adapter; onCallStateChanged does not read it.
	 */
	protected void onCreate() {

		mDbHelper = new CuidaDbAdapter(context, outgoing);
		mDbHelper.open();

	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		String callState;

		super.onCallStateChanged(state, incomingNumber);
		String callInfo;
		// Overwritten on every callback, so it holds only the number of the latest change.
		phonenumber = incomingNumber;
		TAG = "Telephony state";

		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			callState = "Idle";
			callInfo = "Llamada desconectada";
			callInfo += ("\nTerminated number: " + phonenumber + ":" + callState);
			Log.d(TAG, callInfo);
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			callState = "Ringing";
			callInfo = "Llamada entrante a:";
			callInfo += "\nIncoming number: " + phonenumber + ":" + callState;
			Log.d(TAG, callInfo);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			callState = "Off Hook";
			callInfo = "Llamada de salida a:";
			callInfo += "\nOutgoing number: " + phonenumber + ":" + callState;
			Log.d(TAG, callInfo);
			break;
		}

	}
}
