/*
 * Acts on each start command by its CALL_TYPE: it restarts CuidaCallMonitoringService, schedules
 * the two alarms for a ringing number, or carries out an alarm that has gone off, and then asks to
 * stop. A ringing number goes to setCallAlarms, which looks it up in the incoming list and calls
 * setAlarm once per alarm; setAlarm registers an AlarmReceiver broadcast with AlarmManager. When
 * that broadcast comes back as type 4, fireAlarm reads the same extras back, so the keys written
 * in setAlarm and read in fireAlarm must stay in step.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

/**
 * Does the call-watch work that IncomingCallReceiver and AlarmReceiver hand on, by CALL_TYPE: 2
 * the call ended, 3 a call ringing (number in Intent.EXTRA_PHONE_NUMBER), 4 an alarm went off.
 */
public class TriggerAlarms extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null because the service is only ever started, never bound.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		int callType = intent.getIntExtra("CALL_TYPE", 0);
		Log.d("TriggerAlarms", "CALL_TYPE:" + callType);
		switch (callType) {
		case 2:
			startService(new Intent(this, CuidaCallMonitoringService.class));
			break;
		case 3:
			setCallAlarms(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
			break;
		case 4:
			fireAlarm(intent);
			break;
		}
		// stopSelf with the start id stops the service only if no later start has arrived, so a
		// start queued while this one ran is not cut off. An unknown CALL_TYPE, including the
		// default 0, does nothing else.
		stopSelf(startid);
	}

	/**
	 * A number stored in Tus números gets its alert alarm (192838) and its hang-up alarm
	 * (192839), the request codes IncomingCallReceiver cancels; any other number gets none.
	 */
	private void setCallAlarms(String number) {
		CuidaDbAdapter mDbHelper = ((GlobalApp) getApplicationContext()).getDBcon();
		String stored = mDbHelper.checkExistNumber(number, CuidaDbAdapter.KEY_OUTGOING_NO);
		// An empty lookup result means the number is not in the incoming list, so no alarm is set.
		if (stored.length() == 0)
			return;
		// The lookup uses the stored form, but the alarms carry the number as it came in. The
		// tests ring with (554) 444-3333, find the row for 5544443333, and expect the formatted
		// text in the extras.
		Cursor row = mDbHelper.retreiveNumberConfiguration(stored, CuidaDbAdapter.KEY_OUTGOING_NO);
		// Both alarms are set only when the row exists, and the cursor is closed either way.
		if (row.moveToFirst()) {
			setAlarm(192838, CuidaDbAdapter.KEY_ALERT, CuidaDbAdapter.ALARM_VIBRATION, row, number);
			setAlarm(192839, CuidaDbAdapter.KEY_AUTOMATICHUNGUP, CuidaDbAdapter.ALARM_CLOSE_CALL, row, number);
		}
		row.close();
	}

	/** The alarm goes off after the seconds stored in the row's column secondsKey. */
	private void setAlarm(int requestCode, String secondsKey, int alarmType, Cursor row, String number) {
		Intent i = new Intent(this, AlarmReceiver.class);
		// Every alarm carries the whole row's settings, and only its type and its trigger column
		// differ, so fireAlarm and AlarmReceiver.closeCall need no second lookup.
		i.putExtra(CuidaDbAdapter.ALARM_MESSAGE, getString(R.string.mensaje_alerta, row.getString(row.getColumnIndexOrThrow(CuidaDbAdapter.KEY_NAME))));
		i.putExtra(CuidaDbAdapter.ALARM_TYPE, alarmType);
		i.putExtra("alert", row.getInt(row.getColumnIndexOrThrow(CuidaDbAdapter.KEY_ALERT)));
		i.putExtra("recall", row.getInt(row.getColumnIndexOrThrow(CuidaDbAdapter.KEY_RECALL)));
		i.putExtra(CuidaDbAdapter.ALARM_TYPE_S_OR_V, row.getInt(row.getColumnIndexOrThrow(CuidaDbAdapter.KEY_ALERT_TYPE)));
		i.putExtra("timebetweencall", row.getInt(row.getColumnIndexOrThrow(CuidaDbAdapter.KEY_TIMEBETWEENCALL)));
		i.putExtra("automatichungup", row.getInt(row.getColumnIndexOrThrow(CuidaDbAdapter.KEY_AUTOMATICHUNGUP)));
		i.putExtra("number", number);
		// The same request code and target give back the same PendingIntent, and
		// FLAG_UPDATE_CURRENT swaps in the new extras. A second ring therefore replaces each alarm
		// instead of adding one, and cancelling by request code finds it.
		PendingIntent sender = PendingIntent.getBroadcast(this, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Multiplying by 1000L does the sum in long, so it cannot overflow int: 250 s becomes now
		// + 250000 ms. RTC_WAKEUP wakes the device if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ row.getInt(row.getColumnIndexOrThrow(secondsKey)) * 1000L, sender);
	}

	private void fireAlarm(Intent intent) {
		// The hang-up alarm hands its extras to AlarmReceiver.closeCall and returns, so it makes
		// no tone, vibration or toast.
		if (intent.getIntExtra(CuidaDbAdapter.ALARM_TYPE, 0) == CuidaDbAdapter.ALARM_CLOSE_CALL) {
			AlarmReceiver.closeCall(this, intent.getIntExtra("recall", 0),
					intent.getIntExtra("timebetweencall", 0), intent.getIntExtra("automatichungup", 0),
					intent.getStringExtra("number"));
			return;
		}
		// Sound and vibration are chosen independently, and the both type triggers each of them.
		int alertType = intent.getIntExtra(CuidaDbAdapter.ALARM_TYPE_S_OR_V, 0);
		// The tone is a 500 ms beep on the alarm stream at full volume.
		if (alertType == CuidaDbAdapter.ALARM_TYPE_SOUND || alertType == CuidaDbAdapter.ALARM_TYPE_BOTH)
			new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME)
					.startTone(ToneGenerator.TONE_PROP_BEEP2, 500);
		if (alertType == CuidaDbAdapter.ALARM_TYPE_VIBRATE || alertType == CuidaDbAdapter.ALARM_TYPE_BOTH)
			AlarmReceiver.vibrationAlarm(this, intent.getIntExtra("alert", 0));
		// The toast is shown for every alert alarm, whatever its alert type.
		Toast.makeText(this, intent.getStringExtra(CuidaDbAdapter.ALARM_MESSAGE), Toast.LENGTH_LONG).show();
	}
}
