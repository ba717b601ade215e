/*
 * Tests the call watch end to end by playing Android's side. phoneState sends the phone-state
 * broadcast, runs the main looper so the receiver handles it, then starts every service the
 * receiver asked for; fire does the same with the broadcast an alarm would send. alarms and alarm
 * read what AlarmManager holds, so a test can ring, find a scheduled alarm by request code and
 * fire it. Every test registers the content providers first.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The call watch and the call-state log, driven through the broadcasts as Android sends them. */
@RunWith(RobolectricTestRunner.class)
public class CallWatchTest {

	static final String CALLER = "5544443333";

	/**
	 * The looper must be idled before runServices: the receiver runs on the main looper, and its
	 * startService calls are queued only after it has run.
	 */
	static void phoneState(String state, String number) throws Exception {
		Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		i.putExtra(TelephonyManager.EXTRA_STATE, state);
		i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		Host.app().sendBroadcast(i);
		ShadowLooper.idleMainLooper();
		Host.runServices();
	}

	/**
	 * Lists only alarms still scheduled; cancelled ones no longer appear.
	 */
	static List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** Android's part when an alarm goes off: its broadcast, then the service it starts. */
	static void fire(ScheduledAlarm alarm) throws Exception {
		// Rebroadcasting the PendingIntent's saved Intent delivers the extras exactly as setAlarm
		// stored them.
		Host.app().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		ShadowLooper.idleMainLooper();
		Host.runServices();
	}

	/**
	 * Returns the first scheduled alarm with that request code, or null if there is none. 192838
	 * is the alert alarm and 192839 the hang-up alarm.
	 */
	static ScheduledAlarm alarm(int requestCode) {
		for (ScheduledAlarm a : alarms())
			if (shadowOf(a.operation).getRequestCode() == requestCode)
				return a;
		return null;
	}

	/** An incoming number: alert at 250 s, hang-up at 270 s, redial after 1 s, sound and vibration. */
	static void storeCaller(int recall) {
		Host.app().getDBcon().createNumber(CALLER, "Ana", recall, 250, 270, 1, CuidaDbAdapter.KEY_OUTGOING_NO, 3);
	}

	@Before
	public void setUp() {
		Host.providers();
	}

	@Test
	public void activeCallStateIsUpdatedAndDeletedByNumberAndState() {
		// The row is inserted as ringing and then moved to off-hook. Deleting with the old state
		// finds nothing and returns false, which shows that a delete must match number and state
		// together.
		CuidaDbAdapter db = Host.app().getDBcon();
		db.insertCurrentCall(CALLER, CuidaDbAdapter.KEY_OUTGOING_NO, CuidaDbAdapter.CALL_STATUS_RINGING);
		assertTrue(CuidaDbAdapter.updateCurrentCall(CuidaDbAdapter.CALL_STATUS_OFFHOOK));
		assertFalse(db.deleteActiveCall(CALLER, CuidaDbAdapter.CALL_STATUS_RINGING));
		assertTrue(db.deleteActiveCall(CALLER, CuidaDbAdapter.CALL_STATUS_OFFHOOK));
	}

	@Test
	public void ringingFromStoredNumberSetsAlertAndHangUpAlarms() throws Exception {
		storeCaller(1);
		// The time is taken before the broadcast, so each delay is at least the stored seconds.
		long before = System.currentTimeMillis();
		// The number rings formatted while the stored number is digits only; the lookup still
		// matches, and the alarms keep the formatted text.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "(554) 444-3333");
		assertEquals(2, alarms().size());
		Object[][] expected = { { 192838, 250, CuidaDbAdapter.ALARM_VIBRATION }, { 192839, 270, CuidaDbAdapter.ALARM_CLOSE_CALL } };
		for (Object[] e : expected) {
			ScheduledAlarm a = alarm((Integer) e[0]);
			long delay = a.getTriggerAtMs() - before;
			// For the alert alarm, 250 s allows a delay from 250000 ms up to but not including
			// 255000 ms; the 5 s margin covers the test's own run time.
			assertTrue(delay >= (Integer) e[1] * 1000L && delay < (Integer) e[1] * 1000L + 5000);
			Intent extras = shadowOf(a.operation).getSavedIntent();
			assertEquals(AlarmReceiver.class.getName(), extras.getComponent().getClassName());
			// Both alarms carry the same extras, and only alarmtype tells them apart.
			assertEquals(e[2], extras.getIntExtra("alarmtype", -1));
			assertEquals(250, extras.getIntExtra("alert", -1));
			assertEquals(270, extras.getIntExtra("automatichungup", -1));
			assertEquals(1, extras.getIntExtra("recall", -1));
			assertEquals(1, extras.getIntExtra("timebetweencall", -1));
			assertEquals(3, extras.getIntExtra("alertSorV", -1));
			assertEquals("(554) 444-3333", extras.getStringExtra("number"));
			assertTrue(extras.getStringExtra("alarmMessage").contains("Ana"));
		}
	}

	@Test
	public void ringingFromUnknownOrOutgoingListNumberSetsNone() throws Exception {
		// This number is stored only in the outgoing list, and the second number rings from
		// nowhere. Neither may schedule anything, because the lookup reads only the incoming list.
		Host.app().getDBcon().createNumber(CALLER, "Ana", 1, 250, 270, 1, CuidaDbAdapter.KEY_OUTGOING_YES, 3);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5500000000");
		assertEquals(0, alarms().size());
	}

	@Test
	public void alertAlarmSoundsVibratesAndShowsItsMessage() throws Exception {
		storeCaller(1);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
		// Firing the alert alarm carries its extras back to TriggerAlarms as CALL_TYPE 4.
		fire(alarm(192838));
		// The alert type storeCaller stores gives vibration, exactly one tone and a toast naming
		// the contact.
		assertTrue(shadowOf((Vibrator) Host.app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Ana"));
	}

	@Test
	public void vibrationAlertMakesNoSound() throws Exception {
		Host.app().getDBcon().createNumber(CALLER, "Ana", 1, 250, 270, 1, CuidaDbAdapter.KEY_OUTGOING_NO,
				CuidaDbAdapter.ALARM_TYPE_VIBRATE);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
		fire(alarm(192838));
		assertTrue(shadowOf((Vibrator) Host.app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// With vibration only, ToneGenerator plays nothing.
		assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void hangUpWithoutPhoneServiceEndsInNoRedialAndNoCrash() throws Exception {
		storeCaller(1);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
		// No phone interface is installed here, so the hang-up cannot end the call.
		fire(alarm(192839));
		// Even with redial on, no call activity may be started, and the fire call must return
		// normally.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void endOfCallCancelsBothAlarmsAndOpensSummaryInBothFlagStates() throws Exception {
		storeCaller(1);
		// The same round runs with the summary flag on and off, and the summary opens either way.
		// Ringing again after the previous round's cancel also shows that the alarms can be set
		// anew.
		for (int flag : new int[] { StatusSummaryDisplay.ONDISPLAY_YES, StatusSummaryDisplay.ONDISPLAY_NO }) {
			phoneState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
			assertEquals(2, alarms().size());
			Host.app().setSummaryOnDisplay(flag);
			phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
			// Going idle cancels both alarms by their request codes.
			assertEquals(0, alarms().size());
			Intent summary = shadowOf(Host.app()).getNextStartedActivity();
			assertEquals(SummaryDisplay.class.getName(), summary.getComponent().getClassName());
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from outside an activity, as
			// a receiver or service does.
			assertTrue((summary.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
	}

	@Test
	public void callStateChangeReachesThePhoneListener() {
		TelephonyManager tm = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow notifies the registered phone-state listener, and idling the looper lets that
		// callback run; the test expects the listener to log the caller under the tag Telephony
		// state.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, CALLER);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowLog.getLogsForTag("Telephony state").stream()
				.anyMatch(l -> l.msg.contains("Incoming number: " + CALLER)));
	}
}
