/*
 * Tests the launcher screen. With one Mis números number and two Tus números numbers stored,
 * CuidaTabWidget must show four tabs whose activities have the expected classes. Each list must
 * count only its own numbers, and the app must have a device id after start.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.Activity;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The launcher opens four tabs, each with its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheFourTabsEachWithItsScreen() {
		Host.providers();
		CuidaDbAdapter db = Host.app().getDBcon();
		// The seventh argument chooses the list, giving one number in Mis números and two in Tus
		// números.
		db.createNumber("5511110000", "Mío", 0, 250, 270, 2, CuidaDbAdapter.KEY_OUTGOING_YES, 3);
		db.createNumber("5522220000", "Tuyo", 0, 250, 270, 2, CuidaDbAdapter.KEY_OUTGOING_NO, 3);
		db.createNumber("5533330000", "Otro tuyo", 0, 250, 270, 2, CuidaDbAdapter.KEY_OUTGOING_NO, 3);

		CuidaTabWidget start = Robolectric.buildActivity(CuidaTabWidget.class).setup().get();
		TabHost tabs = start.getTabHost();
		// The second and third tabs both run MisnumerosActivity, one for each list.
		Class<?>[] screens = { StatusSummaryDisplay.class, MisnumerosActivity.class,
				MisnumerosActivity.class, MiConfiguracionActivity.class };
		assertEquals(4, tabs.getTabWidget().getTabCount());
		for (int i = 0; i < 4; i++) {
			tabs.setCurrentTab(i);
			// Switching to each tab first ensures its activity has been created before it is
			// looked up by tab tag in the LocalActivityManager.
			Activity screen = start.getLocalActivityManager().getActivity(tabs.getCurrentTabTag());
			assertEquals(screens[i], screen.getClass());
		}
		// Mis números lists the outgoing number, Tus números the two incoming ones.
		assertEquals(1, ((android.app.ListActivity) start.getLocalActivityManager().getActivity("MisNumeros"))
				.getListAdapter().getCount());
		// MisNumeros and Tusnumeros are the tags of the two list tabs.
		assertEquals(2, ((android.app.ListActivity) start.getLocalActivityManager().getActivity("Tusnumeros"))
				.getListAdapter().getCount());
		assertNotNull(Host.app().getDeviceUuid());
	}
}
