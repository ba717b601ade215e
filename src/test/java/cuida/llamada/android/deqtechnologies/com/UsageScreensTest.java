/*
 * Drives five usage screens through Robolectric against a call log that is filled before each
 * test, and checks the figures they print and the intents their buttons start. The @Before step
 * sets a plan of 10 minutes and 100 MB whose cut day falls three days back, so the counted calls
 * add up to 3 minutes: 30% of the plan used, with 7 minutes left. The shared static cut carries
 * that boundary into the expected day count and into the extra handed to the details screen.
 * Figures filled in by a task are read through shown, and the intents that clicks start are read
 * back through clicked.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The usage screens, each run from its start with calls in the log: 3 minutes count (61 s is 2,
 * 30 s is 1, 0 s is 0); a call to a Mis números number, one before the cut and an incoming one
 * do not.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageScreensTest {

	/** The current period starts three days ago at midnight. */
	static Calendar cut;

	/**
	 * Saves the plan as text parameters in slots 0, 1 and 2 (minutes, cut day, megabytes), after
	 * verificaparametros has run on the same connection.
	 */
	static void plan(int minutes, int cutDay, int megabytes) {
		Host.app().getDBcon().verificaparametros();
		Host.app().getDBcon().updateParametros(0, String.valueOf(minutes));
		Host.app().getDBcon().updateParametros(1, String.valueOf(cutDay));
		Host.app().getDBcon().updateParametros(2, String.valueOf(megabytes));
	}

	static long ago(int minutes) {
		// The L makes the product a long before the subtraction; ago(60) is 3,600,000 ms before
		// now.
		return System.currentTimeMillis() - minutes * 60000L;
	}

	@Before
	public void calls() {
		Host.providers();
		cut = Calendar.getInstance();
		// Going back three days keeps every ago(...) call, at most an hour old, inside the current
		// period.
		cut.add(Calendar.DATE, -3);
		cut.set(Calendar.HOUR_OF_DAY, 0);
		cut.set(Calendar.MINUTE, 0);
		cut.set(Calendar.SECOND, 0);
		// The cut day is cut's day of the month, so the period began three days ago and the next
		// cut is a month after that.
		plan(10, cut.get(Calendar.DAY_OF_MONTH), 100);
		// Registers the number that the 300 s call dials, so that call stays out of every count.
		Host.app().getDBcon().createNumber("5577778888", "Mío", 0, 250, 270, 2, CuidaDbAdapter.KEY_OUTGOING_YES, 3);
		Host.call("5511112222", ago(60), 61, CallLog.Calls.OUTGOING_TYPE);
		Host.call("5533334444", ago(50), 0, CallLog.Calls.OUTGOING_TYPE);
		Host.call("5555556666", ago(40), 30, CallLog.Calls.OUTGOING_TYPE);
		Host.call("5577778888", ago(30), 300, CallLog.Calls.OUTGOING_TYPE);
		// One minute before the cut: the 120 s call sits just inside the previous period.
		Host.call("5599990000", cut.getTimeInMillis() - 60000, 120, CallLog.Calls.OUTGOING_TYPE);
		Host.call("5500001111", ago(20), 600, CallLog.Calls.INCOMING_TYPE);
	}

	/** Waits for the usage task to put its figures on the screen. */
	static String shown(Activity a, int id) throws InterruptedException {
		TextView view = a.findViewById(id);
		// An empty text and one starting with "--" both mean the figure is not yet filled in.
		Host.await(() -> !view.getText().toString().startsWith("--") && view.getText().length() > 0);
		return view.getText().toString();
	}

	static long daysToNextCut() {
		// Cloned so that adding a month leaves the shared cut unchanged for the other checks.
		Calendar next = (Calendar) cut.clone();
		next.add(Calendar.MONTH, 1);
		// Today is taken at midnight, like cut, so the hour the test runs does not change the
		// count.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		return (next.getTimeInMillis() - today.getTimeInMillis()) / 84600000L;
	}

	static Intent clicked(Activity a, int id) {
		a.findViewById(id).performClick();
		// Robolectric hands out each started intent once, so successive clicks each read their
		// own; null means the click started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void statusSummaryShowsUsageAndOpensItsScreens() throws Exception {
		StatusSummaryDisplay a = Robolectric.buildActivity(StatusSummaryDisplay.class).setup().get();
		assertEquals(daysToNextCut() + " días para el corte", shown(a, R.id.textViewSummaryDiasParaCorte));
		// The 61 s, 0 s and 30 s calls give 2 + 0 + 1 = 3 minutes; 3 of 10 is the 30% below.
		assertEquals("3 Min. Usados", shown(a, R.id.textViewSummaryMinutosSinUsar1));
		assertEquals("30%", shown(a, R.id.textViewSummaryMinutosporcentajeusado));
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), shown(a, R.id.textViewToday));

		assertEquals(SummaryDisplay.class.getName(), clicked(a, R.id.buttonStatus).getComponent().getClassName());
		Intent mine = clicked(a, R.id.buttonOutgoing);
		assertEquals(MisnumerosActivity.class.getName(), mine.getComponent().getClassName());
		// The outgoing button opens the list with no extras, while the incoming one passes
		// outgoing=0.
		assertNull(mine.getExtras());
		Intent yours = clicked(a, R.id.buttonIncomming);
		assertEquals(MisnumerosActivity.class.getName(), yours.getComponent().getClassName());
		assertEquals(0, yours.getIntExtra("outgoing", -1));
		assertEquals(MiConfiguracionActivity.class.getName(), clicked(a, R.id.buttonOptions).getComponent().getClassName());
		Intent details = clicked(a, R.id.pbplanuso);
		assertEquals(CallSummaryDetails.class.getName(), details.getComponent().getClassName());
		// The period start goes to the details screen under key "1"; the 1000 ms delta allows for
		// the milliseconds that cut keeps from when it was made.
		assertEquals(cut.getTimeInMillis(), details.getLongExtra("1", 0), 1000);
	}

	@Test
	public void afterCallSummaryShowsUsageLeftAndItsButtonsWork() throws Exception {
		ActivityController<SummaryDisplay> c = Robolectric.buildActivity(SummaryDisplay.class,
				new Intent().putExtra(Intent.EXTRA_PHONE_NUMBER, "5511112222")).setup();
		SummaryDisplay a = c.get();
		assertEquals("3", shown(a, R.id.textViewMinutosUsados));
		// The 10 plan minutes less the 3 used.
		assertEquals("7", shown(a, R.id.textViewSummaryMinutosSinUsar));
		assertEquals(daysToNextCut() + " días para el corte", shown(a, R.id.textViewSummaryDiasParaCorte));
		assertEquals("0", shown(a, R.id.textViewSummaryDatosUsados));
		assertEquals("100", shown(a, R.id.textViewSummaryDatosSinUsar));
		assertTrue(((LinearLayout) a.findViewById(R.id.linearLayoutAnuncios)).getChildAt(0) instanceof AdView);

		assertEquals("android.intent.action.CALL_BUTTON", clicked(a, R.id.buttonNewCall).getAction());
		Intent redial = clicked(a, R.id.buttonRedial);
		assertEquals(Intent.ACTION_CALL, redial.getAction());
		assertEquals("tel:5511112222", redial.getData().toString());
		assertEquals(CallSummaryDetails.class.getName(), clicked(a, R.id.pbplanuso).getComponent().getClassName());
		a.findViewById(R.id.buttonSalir).performClick();
		assertTrue(a.isFinishing());

		SummaryDisplay noNumber = Robolectric.buildActivity(SummaryDisplay.class).setup().get();
		// Without EXTRA_PHONE_NUMBER there is no number to redial, so the click starts no
		// activity.
		assertNull(clicked(noNumber, R.id.buttonRedial));
	}

	@Test
	public void callDetailsListEachCountedCallAndTheTotal() {
		CallSummaryDetails a = Robolectric.buildActivity(CallSummaryDetails.class,
				new Intent().putExtra("1", cut.getTimeInMillis())).setup().get();
		ListView list = a.findViewById(R.id.listviewcalldetails);
		// Two rows for the 61 s and 30 s calls plus a total row; the 0 s call gets no row here,
		// unlike in the summary list.
		assertEquals(3, list.getAdapter().getCount());
		// Builds the row views so that getChildAt can reach them.
		shadowOf(list).populateItems();
		assertEquals("5511112222", ((TextView) list.getChildAt(0).findViewById(R.id.textviewtelefono)).getText().toString());
		assertEquals("Contacto 5511112222", ((TextView) list.getChildAt(0).findViewById(R.id.textviewnombre)).getText().toString());
		assertEquals("2 min.", ((TextView) list.getChildAt(0).findViewById(R.id.textviewduracion)).getText().toString());
		assertEquals("1 min.", ((TextView) list.getChildAt(1).findViewById(R.id.textviewduracion)).getText().toString());
		// The total row prints its minutes in the date column.
		assertEquals("3 Minutos", ((TextView) list.getChildAt(2).findViewById(R.id.textviewfecha)).getText().toString());
		assertNull(ShadowDialog.getLatestDialog());

		CallSummaryDetails none = Robolectric.buildActivity(CallSummaryDetails.class,
				new Intent().putExtra("1", System.currentTimeMillis())).setup().get();
		assertEquals("No existen llamadas a reportar",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, ((ListView) none.findViewById(R.id.listviewcalldetails)).getAdapter().getCount());
	}

	@Test
	public void statusScreenShowsUsageAndItsMenuWorks() throws Exception {
		StatusActivity a = Robolectric.buildActivity(StatusActivity.class).setup().get();
		assertEquals(String.valueOf(daysToNextCut()), shown(a, R.id.diasProximoCorteeditText1));
		assertEquals("7", shown(a, R.id.MinutosRestanteseditText1));
		// The bar's progress is the 3 minutes used.
		assertEquals(3, ((android.widget.ProgressBar) a.findViewById(R.id.usoPlanprogressBar1)).getProgress());

		// One new call since the last count today: only its minute is added.
		Host.app().setLastRunDate(Calendar.getInstance().get(Calendar.DATE));
		Host.call("5512121212", ago(5), 30, CallLog.Calls.OUTGOING_TYPE);
		shadowOf(a).clickMenuItem(1);
		TextView left = a.findViewById(R.id.MinutosRestanteseditText1);
		// Waits for the recount started by menu item 1 to replace the old 7.
		Host.await(() -> !left.getText().toString().equals("7"));
		assertEquals("6", left.getText().toString());
		shadowOf(a).clickMenuItem(0);
		assertEquals(SummaryDetailDisplay.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void summaryListShowsHeaderCallsAndTotal() {
		ListActivity a = Robolectric.buildActivity(SummaryDetailDisplay.class).setup().get();
		// The header, then 61 s, 0 s and 30 s: the Mis números, earlier and incoming calls are left out.
		assertEquals(4, a.getListAdapter().getCount());
		String[] minutes = { "Minutos ", "2", "0", "1" };
		for (int i = 0; i < 4; i++)
			assertEquals(minutes[i], ((java.util.Map<?, ?>) a.getListAdapter().getItem(i)).get("min"));
		// The number column holds the number as the platform formats it, so the expected value is
		// built the same way.
		assertEquals(android.telephony.PhoneNumberUtils.formatNumber("5511112222"),
				((java.util.Map<?, ?>) a.getListAdapter().getItem(1)).get("number"));
		// The total of the listed minutes: 2 + 0 + 1.
		assertEquals("Total de Minutos usados:3", ((TextView) a.findViewById(R.id.sumatoria_total)).getText().toString());
	}
}
