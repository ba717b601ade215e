/*
 * Tests the hang-up alarm with a phone interface that counts endCall. The runner keeps ITelephony
 * out of Robolectric's sandbox, so the test and the app share one class, which StandInPhone
 * implements. hangUp installs StandInPhone in TelephonyManager, rings, and fires the hang-up
 * alarm; the tests then check the count and whether a redial was started.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call watch's hang-up: SDK 35's phone interface has no endCall(), so these tests load the stubs'
 * ITelephony in the sandbox and hand TelephonyManager a stand-in phone whose endCall ends the call.
 */
@RunWith(HangUpTest.StandInPhoneRunner.class)
public class HangUpTest {

	public static class StandInPhoneRunner extends RobolectricTestRunner {
		public StandInPhoneRunner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// doNotAcquireClass leaves ITelephony to the parent class loader, so TelephonyManager
			// and StandInPhone see the same interface type.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquireClass("com.android.internal.telephony.ITelephony").build();
		}
	}

	static class StandInPhone implements ITelephony {
		/**
		 * Counts endCall calls; each test expects exactly one.
		 */
		int callsEnded;

		@Override
		public boolean endCall() {
			callsEnded++;
			return true;
		}
	}

	/**
	 * Every step runs in order on the test thread, so when this returns, the hang-up, any wait and
	 * any redial have already happened. recall is stored as the number's redial flag.
	 */
	private StandInPhone hangUp(int recall) throws Exception {
		Host.providers();
		StandInPhone phone = new StandInPhone();
		TelephonyManager.setupITelephonyForTest(phone);
		CallWatchTest.storeCaller(recall);
		CallWatchTest.phoneState(TelephonyManager.EXTRA_STATE_RINGING, CallWatchTest.CALLER);
		CallWatchTest.fire(CallWatchTest.alarm(192839));
		return phone;
	}

	@Test
	public void hangUpEndsTheCallAndRedialsAfterTheSetSeconds() throws Exception {
		long start = System.currentTimeMillis();
		StandInPhone phone = hangUp(1);
		// storeCaller sets 1 s between calls, so the redial comes at least 1000 ms after the
		// start, and the wait happens inside the fire call.
		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertEquals(1, phone.callsEnded);
		Intent redial = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, redial.getAction());
		// The redial uses ACTION_CALL on a tel: URI of the stored number.
		assertEquals("tel:" + CallWatchTest.CALLER, redial.getData().toString());
	}

	@Test
	public void hangUpWithRedialOffOnlyEndsTheCall() throws Exception {
		StandInPhone phone = hangUp(0);
		assertEquals(1, phone.callsEnded);
		// With recall 0 the call is ended but no activity is started.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}
}
