/*
 * Tests the plan screen against the stored parameters. stored reads every row of
 * configura_parametros in cursor order into an array. The test can then compare the whole table
 * with one string after each step: the first start's defaults, a focus change, a pause and a
 * reset.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** Plan settings are stored in configura_parametros; the reset zeroes the data counter. */
@RunWith(RobolectricTestRunner.class)
public class PlanSettingsTest {

	private static String[] stored() {
		Cursor c = Host.app().getDBcon().fetchParametros();
		String[] values = new String[c.getCount()];
		while (c.moveToNext())
			values[c.getPosition()] = c.getString(c.getColumnIndexOrThrow("valor"));
		c.close();
		return values;
	}

	@Test
	public void typedValuesAreStoredAndResetZeroesTheDataCounter() {
		ActivityController<MiConfiguracionActivity> screen =
				Robolectric.buildActivity(MiConfiguracionActivity.class).setup();
		MiConfiguracionActivity a = screen.get();
		EditText minutes = a.findViewById(R.id.editMinutosEnPlan);
		EditText cutDay = a.findViewById(R.id.editDiaCorte);
		EditText mb = a.findViewById(R.id.editMBPlanCorte);
		// The defaults a first start writes.
		assertEquals("[100, 21, 100, 0, 0, -1]", java.util.Arrays.toString(stored()));
		// The first three rows are the plan minutes, cut day and MB that the three fields show,
		// and the minutes field loads its 100 from row 0.
		assertEquals("100", minutes.getText().toString());

		// Leaving a field stores all three.
		minutes.requestFocus();
		minutes.setText("300");
		// Moving focus away from the minutes field is what stores the 300.
		cutDay.requestFocus();
		assertEquals("300", stored()[0]);

		// Leaving the screen with a field still focused stores it too.
		cutDay.setText("15");
		mb.setText("500");
		// The pause stores the cut day and MB typed while the MB field still had focus.
		screen.pause();
		assertEquals("[300, 15, 500, 0, 0, -1]", java.util.Arrays.toString(stored()));

		// Rows 3 and 4 are set to other values so the reset can be seen to bring both back to 0
		// while the plan values stay.
		Host.app().getDBcon().updateParametros(3, "42");
		Host.app().getDBcon().updateParametros(4, "900");
		a.findViewById(R.id.buttonResetPlanCounter).performClick();
		assertEquals("[300, 15, 500, 0, 0, -1]", java.util.Arrays.toString(stored()));
	}
}
