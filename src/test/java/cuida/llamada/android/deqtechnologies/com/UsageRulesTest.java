/*
 * Tests the usage rules behind StatusSummaryDisplay, SummaryDetailDisplay, SummaryDisplay and
 * StatusActivity. Each test sets the plan through UsageScreensTest.plan, fills the call log
 * through Host.call and reads the screens' texts; used and dataUsed pause and resume an open
 * screen so it counts again, then wait until its text shows. Together the tests pin down minute
 * rounding, the start of the period, when the minute sum is cached or recounted, the bar colours,
 * and how the data counter survives a restart.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.ListActivity;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.provider.CallLog;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The rules the usage screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UsageRulesTest {

	/**
	 * 1048576 bytes. Even 530 MB, 555745280 bytes, stays within int range.
	 */
	private static final int MB = 1024 * 1024;

	@Before
	public void setUp() {
		Host.providers();
		UsageScreensTest.plan(100, 1, 100);
	}

	/** Calls dated seconds ago, in the order given. */
	private static void calls(int... seconds) {
		// Call i is dated n - i seconds plus one second ago, so the list runs oldest first: with
		// two calls, the first is 3 s ago and the second 2 s ago. The numbers run 5500000010,
		// 5500000011 and so on.
		for (int i = 0; i < seconds.length; i++)
			Host.call("55000000" + (10 + i), System.currentTimeMillis() - (seconds.length - i) * 1000L - 1000,
					seconds[i], CallLog.Calls.OUTGOING_TYPE);
	}

	/** Counts again, as on coming back to the screen; the days text shows when the count is done. */
	private static String used(ActivityController<StatusSummaryDisplay> c) throws InterruptedException {
		// A screen is already resumed after setup, so pausing and resuming it makes it count
		// again.
		if (c.get().isResumed())
			c.pause().resume();
		// Waiting for the days text means the count has finished before the minutes are read.
		UsageScreensTest.shown(c.get(), R.id.textViewSummaryDiasParaCorte);
		return ((android.widget.TextView) c.get().findViewById(R.id.textViewSummaryMinutosSinUsar1)).getText().toString();
	}

	private static ActivityController<StatusSummaryDisplay> status() throws InterruptedException {
		ActivityController<StatusSummaryDisplay> c = Robolectric.buildActivity(StatusSummaryDisplay.class).setup();
		UsageScreensTest.shown(c.get(), R.id.textViewSummaryDiasParaCorte);
		return c;
	}

	@Test
	public void eachCallIsRoundedUpToWholeMinutes() {
		// 0, 1, 60, 61, 120 and 121 s give 0, 1, 1, 2, 2 and 3 minutes: every started minute
		// counts, and 0 s counts none.
		calls(0, 1, 60, 61, 120, 121);
		ListActivity a = Robolectric.buildActivity(SummaryDetailDisplay.class).setup().get();
		String[] minutes = { "0", "1", "1", "2", "2", "3" };
		// Reads from position 1 on, in the order the calls were made.
		for (int i = 0; i < minutes.length; i++)
			assertEquals(minutes[i], ((Map<?, ?>) a.getListAdapter().getItem(i + 1)).get("min"));
	}

	@Test
	public void periodStartsAtTheLastCutDayBeforeOnOrAfterIt() throws InterruptedException {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		ActivityController<StatusSummaryDisplay> c = status();
		// The cut day is tomorrow, today and yesterday in turn; a cut day after today means the
		// period began on that day last month.
		for (int cutDay : new int[] { today + 1, today, today - 1 }) {
			Calendar start = Calendar.getInstance();
			start.set(Calendar.DAY_OF_MONTH, cutDay);
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			if (cutDay > today)
				start.add(Calendar.MONTH, -1);
			RuntimeEnvironment.getApplication().getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
			// A 61 s call a minute before the start and a 30 s call a minute after it; 1 Min.
			// Usados shows that only the later call counts.
			Host.call("5511112222", start.getTimeInMillis() - 60000, 61, CallLog.Calls.OUTGOING_TYPE);
			Host.call("5533334444", start.getTimeInMillis() + 60000, 30, CallLog.Calls.OUTGOING_TYPE);
			Host.app().getDBcon().updateParametros(1, String.valueOf(cutDay));
			Host.app().setLastRunDate(0);
			assertEquals("cut day " + cutDay, "1 Min. Usados", used(c));
		}
	}

	@Test
	public void recountsAllOneOrNothingByTheCallsAddedSinceTheLastCount() throws InterruptedException {
		calls(61, 30);
		ActivityController<StatusSummaryDisplay> c = status();
		// 61 s rounds up to 2 minutes and 30 s to 1, giving 3.
		assertEquals("3 Min. Usados", used(c));
		// No new call: the cached sum stays, though a recount would now leave the 61 s call out.
		Host.app().getDBcon().createNumber("5500000010", "Mío", 0, 250, 270, 2, CuidaDbAdapter.KEY_OUTGOING_YES, 3);
		assertEquals("3 Min. Usados", used(c));
		// One new call: only it is added.
		Host.call("5500000020", System.currentTimeMillis() - 500, 120, CallLog.Calls.OUTGOING_TYPE);
		// 3 plus 2 minutes for the new 120 s call.
		assertEquals("5 Min. Usados", used(c));
		// Two new calls: all is recounted, without the Mis números call.
		Host.call("5500000021", System.currentTimeMillis() - 400, 0, CallLog.Calls.OUTGOING_TYPE);
		Host.call("5500000022", System.currentTimeMillis() - 300, 0, CallLog.Calls.OUTGOING_TYPE);
		// Recounted: 1 for the 30 s call, 2 for the 120 s call, 0 for each empty call, with the 61
		// s call to a Mis números number left out.
		assertEquals("3 Min. Usados", used(c));
		// No call in the period.
		RuntimeEnvironment.getApplication().getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
		// With the call log emptied, the count is 0.
		assertEquals("0 Min. Usados", used(c));
	}

	private static int barColour(ProgressBar bar) {
		// The bar's progress layer is a ClipDrawable wrapping a GradientDrawable, and that
		// drawable's colour is the fill shown.
		ClipDrawable clip = (ClipDrawable) ((LayerDrawable) bar.getProgressDrawable())
				.findDrawableByLayerId(android.R.id.progress);
		return ((GradientDrawable) clip.getDrawable()).getColor().getDefaultColor();
	}

	@Test
	public void barIsGreenToFiftyYellowToEightyFiveThenRed() throws InterruptedException {
		// A single call of 17 minutes.
		calls(17 * 60);
		ActivityController<StatusSummaryDisplay> c = status();
		// 17 of 34 minutes is 50% and still green; 17 of 28 is about 61% and 17 of 20 is exactly
		// 85%, both yellow; 17 of 18 is about 94% and red.
		int[][] planAndColour = { { 34, 0xFF2E7D32 }, { 28, 0xFFF9A825 }, { 20, 0xFFF9A825 }, { 18, 0xFFC62828 } };
		for (int[] p : planAndColour) {
			// Row 0 holds the plan minutes.
			Host.app().getDBcon().updateParametros(0, String.valueOf(p[0]));
			used(c);
			assertEquals("plan " + p[0], Integer.toHexString(p[1]),
					Integer.toHexString(barColour(c.get().findViewById(R.id.pbplanuso))));
		}
	}

	@Test
	public void minutesLeftOverThePlanShowNinguno() throws InterruptedException {
		calls(17 * 60);
		// 17 minutes used on a 16-minute plan leaves a negative remainder, which both screens show
		// as ninguno.
		Host.app().getDBcon().updateParametros(0, "16");
		SummaryDisplay summary = Robolectric.buildActivity(SummaryDisplay.class).setup().get();
		assertEquals("ninguno", UsageScreensTest.shown(summary, R.id.textViewSummaryMinutosSinUsar));
		StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
		assertEquals("ninguno", UsageScreensTest.shown(status, R.id.MinutosRestanteseditText1));
	}

	private static String dataUsed(ActivityController<SummaryDisplay> c, int counterMb) throws InterruptedException {
		// Only the received count changes; the sent count keeps the value the test last set.
		ShadowTrafficStats.setMobileRxBytes(counterMb * MB);
		c.pause().resume();
		return UsageScreensTest.shown(c.get(), R.id.textViewSummaryDatosUsados);
	}

	@Test
	public void dataCountsGrowthFromTheBaselineAndResetsOncePerPeriod() throws InterruptedException {
		CuidaDbAdapter db = Host.app().getDBcon();
		// Row 3 holds the MB used, and the 42 left from an earlier period must be cleared.
		db.updateParametros(3, "42");
		// 450 MB received plus 50 MB sent make the 500 MB baseline.
		ShadowTrafficStats.setMobileRxBytes(450 * MB);
		ShadowTrafficStats.setMobileTxBytes(50 * MB);
		ActivityController<SummaryDisplay> c = Robolectric.buildActivity(SummaryDisplay.class).setup();
		// A new period: the 42 MB are cleared and the device's 500 MB become the baseline.
		assertEquals("0", UsageScreensTest.shown(c.get(), R.id.textViewSummaryDatosUsados));
		ShadowTrafficStats.setMobileTxBytes(0);
		// 530 minus the 500 MB baseline is 30 MB.
		assertEquals("30", dataUsed(c, 530));
		// The counter restarted (a reboot): all it reads since is added, and it is the new baseline.
		assertEquals("40", dataUsed(c, 10));
		// 25 adds 15 over the baseline of 10, giving 55.
		assertEquals("55", dataUsed(c, 25));
		// Still the same period: no second reset.
		assertEquals("55", dataUsed(c, 25));
		android.database.Cursor rows = db.fetchParametros();
		rows.moveToPosition(4);
		// Row 4 keeps the baseline, the 25 MB last read.
		assertEquals(25, rows.getInt(1));
		rows.close();
		// The status tab counts a restart the same way.
		ShadowTrafficStats.setMobileRxBytes(5 * MB);
		// 5 MB after 25 is another restart: 55 + 5 = 60 MB of the 100 MB plan, so the progress is
		// 60.
		assertEquals(60, ((ProgressBar) status().get().findViewById(R.id.pbplanusodatos)).getProgress());
	}
}
