/*
 * Gives the tests the phone's side of the app. It provides content providers for the call log and
 * contacts, helpers that add call-log rows and contacts, a wait that keeps the main looper turning
 * while background threads work, and a loop that starts the services the app asked for. providers
 * must run first in each test, because call and contact write through the resolver to those
 * authorities.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

import hostproviders.HostProvider;

/** The phone around the app: its call log and contacts (the stand-ins in stubs/), and waiting. */
class Host {

	static void providers() {
		// One HostProvider class answers both authorities, call_log and com.android.contacts.
		Robolectric.setupContentProvider(HostProvider.class, "call_log");
		Robolectric.setupContentProvider(HostProvider.class, "com.android.contacts");
	}

	static void call(String number, long date, int seconds, int type) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, seconds);
		v.put(CallLog.Calls.TYPE, type);
		// The cached name is built from the number, for example Contacto 5512345678.
		v.put(CallLog.Calls.CACHED_NAME, "Contacto " + number);
		resolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	/** Returns the contact's id; each number becomes one of its phones. */
	static long contact(String name, String... numbers) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		// The id is the last segment of the URI the insert returns, and each phone row is linked
		// to it through CONTACT_ID.
		long id = ContentUris.parseId(resolver().insert(ContactsContract.Contacts.CONTENT_URI, v));
		for (String number : numbers) {
			ContentValues p = new ContentValues();
			p.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
			p.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
			p.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
			resolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, p);
		}
		return id;
	}

	/** Runs the main looper until done holds (background tasks run on real threads). */
	static void await(BooleanSupplier done) throws InterruptedException {
		// done is checked before each round. After at most 200 rounds of 25 ms, about 5 s, the
		// loop stops without failing.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		// One last idle runs whatever a background thread posted during the final sleep.
		ShadowLooper.idleMainLooper();
	}

	/** Plays Android's part for started services: creates and starts each one the app asked for. */
	static void runServices() throws ClassNotFoundException {
		Intent started;
		// The loop runs until the queue is empty, so a service started by another one, such as
		// CuidaCallMonitoringService from TriggerAlarms, also runs.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// startCommand(0, 1) passes flags 0 and start id 1, and that is the id TriggerAlarms
			// hands to stopSelf.
			Robolectric.buildService(Class.forName(started.getComponent().getClassName())
					.asSubclass(Service.class), started).create().startCommand(0, 1);
		}
	}

	static GlobalApp app() {
		// The cast holds because the app's Application class is GlobalApp.
		return (GlobalApp) RuntimeEnvironment.getApplication();
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}
}
