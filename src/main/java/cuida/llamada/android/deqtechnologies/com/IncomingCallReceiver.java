/*
 * Handles phone-state broadcasts: when the phone rings or goes idle it cancels two pending
 * AlarmReceiver alarms, then starts the TriggerAlarms service with a call type, 2 for idle and 3
 * for ringing. Off-hook broadcasts fall through both checks and do nothing.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

public class IncomingCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String phonenumber;

		Bundle bundle = intent.getExtras();
		if (bundle != null) {

			final String state = bundle
					.getString(TelephonyManager.EXTRA_STATE);
			phonenumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
			Log.i("IncomingCallReceiver", "State: " + state);
			Log.i("IncomingCallReceiver", "State: " + phonenumber);

			if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {

				// Alarma de la llamada

				Intent intent_alarm = new Intent(context, AlarmReceiver.class);
				// cancel removes any alarm set with an equal intent under the same request code,
				// so each code here has to match the one used to schedule that alarm.
				PendingIntent senderAlarm = PendingIntent.getBroadcast(context,
						192838, intent_alarm, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				am.cancel(senderAlarm);

				// Alarma de hung up

				Intent intent_hung = new Intent(context, AlarmReceiver.class);
				PendingIntent sender_hung = PendingIntent.getBroadcast(context,
						192839, intent_hung, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am_hung = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				am_hung.cancel(sender_hung);

				Log.i("IncomingCallReceiver", "Iniciando intent ");
				Intent i3 = new Intent(context, TriggerAlarms.class);
				// Type 2 carries no number; the service starts only after both alarms are
				// cancelled.
				i3.putExtra("CALL_TYPE", 2);
				context.startService(i3);

			}

			if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {

				// Alarma de la llamada

				Intent intent_alarm = new Intent(context, AlarmReceiver.class);
				PendingIntent senderAlarm = PendingIntent.getBroadcast(context,
						192838, intent_alarm, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				am.cancel(senderAlarm);

				// Alarma de hung up

				Intent intent_hung = new Intent(context, AlarmReceiver.class);
				PendingIntent sender_hung = PendingIntent.getBroadcast(context,
						192839, intent_hung, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am_hung = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				am_hung.cancel(sender_hung);

				// The ringing path repeats the same two cancellations before the new call is
				// handed on, so neither earlier alarm can fire during it.
				Intent i2 = new Intent(context, TriggerAlarms.class);
				i2.putExtra("CALL_TYPE", 3);
				// Type 3 also passes the incoming number along with the call type.
				i2.putExtra(Intent.EXTRA_PHONE_NUMBER, phonenumber);
				context.startService(i2);

			}

		}

	}
}
