/*
 * Tests the number lists and the number editor. list opens MisnumerosActivity for one list through
 * its outgoing extra. pick answers the contact picker the list started and returns what the list
 * started next. row turns a stored number into one line of its columns, or none, so each test can
 * compare the database with a single string. Every test registers the content providers first so
 * contacts can be added and read.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mis números, Tus números, choosing one of a contact's phones, editing a number. */
@RunWith(RobolectricTestRunner.class)
public class NumbersTest {

	@Before
	public void setUp() {
		Host.providers();
	}

	static MisnumerosActivity list(int outgoing) {
		return Robolectric.buildActivity(MisnumerosActivity.class,
				new Intent().putExtra("outgoing", outgoing)).setup().get();
	}

	/** Answers the contact picker the list started, as Android does, with the contact's URI. */
	static IntentForResult pick(Activity a, long contact, int result) {
		// Checks that the list asked for a contact with ACTION_PICK on the contacts URI before
		// answering.
		IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
		shadowOf(a).receiveResult(picker.intent, result,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact)));
		// Null when the result started nothing, as after a cancel.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** The stored row of a number in one list: name, outgoing, recall, alert, hang-up, seconds between, alert type. */
	static String row(String number, int outgoing) {
		Cursor c = Host.app().getDBcon().fetchNumber(number, outgoing);
		// For example, Ana 1 0 250 270 2 3 is Ana in Mis números with redial off, alert at 250 s,
		// hang-up at 270 s, 2 s between calls and alert type 3, the defaults a pick stores.
		String row = c.getCount() == 0 ? "none" : c.getString(c.getColumnIndexOrThrow("name"))
				+ " " + c.getInt(c.getColumnIndexOrThrow("outgoing")) + " " + c.getInt(c.getColumnIndexOrThrow("recall"))
				+ " " + c.getInt(c.getColumnIndexOrThrow("alert")) + " " + c.getInt(c.getColumnIndexOrThrow("automatichungup"))
				+ " " + c.getInt(c.getColumnIndexOrThrow("timebetweencall")) + " " + c.getInt(c.getColumnIndexOrThrow("alerttype"));
		c.close();
		return row;
	}

	@Test
	public void onePhoneContactIsStoredInItsListAndOpenedForEditing() {
		long ana = Host.contact("Ana", "5511112222");
		long beto = Host.contact("Beto", "5533334444");

		MisnumerosActivity mine = list(CuidaDbAdapter.KEY_OUTGOING_YES);
		// The select button opens the contact picker.
		mine.findViewById(R.id.buton_select).performClick();
		// A contact with one phone skips the choice and goes straight to NumberEdit with the
		// list's outgoing value.
		Intent edit = pick(mine, ana, Activity.RESULT_OK).intent;
		assertEquals(NumberEdit.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("outgoing", -1));
		assertEquals("Ana 1 0 250 270 2 3", row("5511112222", 1));

		MisnumerosActivity yours = list(CuidaDbAdapter.KEY_OUTGOING_NO);
		shadowOf(yours).clickMenuItem(Menu.FIRST);
		// Menu.FIRST in the options menu opens the picker just as the button does, and the edit
		// screen receives outgoing 0.
		assertEquals(0, pick(yours, beto, Activity.RESULT_OK).intent.getIntExtra("outgoing", -1));
		assertEquals("Beto 0 0 250 270 2 3", row("5533334444", 0));
		// The same number in both lists: each list's row is its own.
		shadowOf(yours).clickMenuItem(Menu.FIRST);
		// Picking Ana again, this time for Tus números, adds a second row for the same number with
		// outgoing 0 and leaves the first row untouched.
		pick(yours, ana, Activity.RESULT_OK);
		assertEquals("Ana 0 0 250 270 2 3", row("5511112222", 0));

		// Each list shows only its own numbers.
		assertEquals(1, list(CuidaDbAdapter.KEY_OUTGOING_YES).getListAdapter().getCount());
		assertEquals(2, list(CuidaDbAdapter.KEY_OUTGOING_NO).getListAdapter().getCount());
		// Column 2 of the list cursor is the name, and Beto is the first row of Tus números.
		assertEquals("Beto", ((Cursor) list(CuidaDbAdapter.KEY_OUTGOING_NO).getListAdapter().getItem(0))
				.getString(2));
	}

	@Test
	public void phoneChosenFromSeveralIsStoredAndBackingOutStoresNothing() {
		// Three phones make the list ask which one to store.
		long carla = Host.contact("Carla", "5510000001", "5510000002", "5510000003");
		MisnumerosActivity yours = list(CuidaDbAdapter.KEY_OUTGOING_NO);

		// Backing out of the picker stores nothing.
		yours.findViewById(R.id.buton_select).performClick();
		// A cancelled pick starts nothing, so pick returns null.
		assertEquals(null, pick(yours, carla, Activity.RESULT_CANCELED));

		yours.findViewById(R.id.buton_select).performClick();
		// With several phones, the result opens SelectMultipleNumbers and passes the list's
		// outgoing value on.
		IntentForResult select = pick(yours, carla, Activity.RESULT_OK);
		assertEquals(SelectMultipleNumbers.class.getName(), select.intent.getComponent().getClassName());
		assertEquals(0, select.intent.getIntExtra("outgoing", -1));

		// Backing out of the choice stores nothing either.
		shadowOf(yours).receiveResult(select.intent, Activity.RESULT_CANCELED, null);
		// The list stays empty after the choice is cancelled.
		assertEquals(0, yours.getListAdapter().getCount());

		// The chooser is built from the same intent the list started, so it lists Carla's three
		// phones.
		SelectMultipleNumbers chooser = Robolectric.buildActivity(SelectMultipleNumbers.class, select.intent).setup().get();
		ListView phones = chooser.getListView();
		assertEquals(3, phones.getAdapter().getCount());
		// Position 1 is the second phone, 5510000002, and the click ends the chooser with it as
		// the number extra.
		shadowOf(phones).performItemClick(1);
		assertTrue(chooser.isFinishing());
		Intent chosen = shadowOf(chooser).getResultIntent();
		assertEquals("5510000002", chosen.getStringExtra("number"));

		// Feeding the chooser's result code and intent back stores just that phone; the other
		// phones stay unstored.
		shadowOf(yours).receiveResult(select.intent, shadowOf(chooser).getResultCode(), chosen);
		assertEquals("Carla 0 0 250 270 2 3", row("5510000002", 0));
		assertEquals("none", row("5510000001", 0));
		assertEquals(1, yours.getListAdapter().getCount());
	}

	@Test
	public void tapOpensTheNumberAndContextMenuDeletesIt() {
		// The 1 before the alert type puts both numbers in Mis números, and createNumber returns
		// the new row's id.
		long id = Host.app().getDBcon().createNumber("5511112222", "Ana", 0, 250, 270, 2, 1, 3);
		Host.app().getDBcon().createNumber("5533334444", "Beto", 0, 250, 270, 2, 1, 3);
		MisnumerosActivity mine = list(CuidaDbAdapter.KEY_OUTGOING_YES);
		ListView rows = mine.getListView();
		// populateItems lays out the rows, so row 0 exists to be clicked and pressed.
		shadowOf(rows).populateItems();

		shadowOf(rows).performItemClick(0);
		Intent edit = shadowOf(mine).getNextStartedActivity();
		assertEquals(NumberEdit.class.getName(), edit.getComponent().getClassName());
		// The tapped row's id reaches NumberEdit as _id.
		assertEquals(id, edit.getLongExtra("_id", -1));

		// Built by hand from the row's view, position 0 and its id, as a long press would supply.
		AdapterView.AdapterContextMenuInfo pressed = new AdapterView.AdapterContextMenuInfo(rows.getChildAt(0), 0, id);
		// A RoboMenuItem carries no menu info of its own, so the subclass returns the pressed row.
		// Menu.FIRST + 1 is the delete item, and true means it was handled.
		assertTrue(mine.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return pressed;
			}
		}));
		assertEquals("none", row("5511112222", 1));
		// The list requeries at once and now holds only Beto.
		assertEquals(1, mine.getListAdapter().getCount());
	}

	@Test
	public void editShowsMinutesAndSecondsAndWritesTheChangesBack() {
		long id = Host.app().getDBcon().createNumber("5511112222", "Ana", 0, 250, 270, 2, 1, 3);
		ActivityController<NumberEdit> c = Robolectric.buildActivity(NumberEdit.class,
				new Intent().putExtra("_id", id).putExtra("outgoing", 1)).setup();
		// Turning the phone recreates the screen from its saved state.
		NumberEdit a = c.recreate().get();
		// Recreating passes through the saved state, so every field checked below must survive it.
		TimePicker alert = a.findViewById(R.id.timePickerAlert);
		TimePicker hangUp = a.findViewById(R.id.timePickerHungCall);
		Spinner between = a.findViewById(R.id.spinnerSeleccionaSegundos);
		Spinner type = a.findViewById(R.id.spinnerSeleccionaTipoAlerta);
		assertEquals("Ana", ((EditText) a.findViewById(R.id.textName)).getText().toString());
		// The hour field shows minutes and the minute field shows seconds: 250 s is 4:10 and 270 s
		// is 4:30.
		assertEquals("4:10 4:30", alert.getCurrentHour() + ":" + alert.getCurrentMinute() + " "
				+ hangUp.getCurrentHour() + ":" + hangUp.getCurrentMinute());
		assertFalse(((CheckBox) a.findViewById(R.id.checkBoxRemarcar)).isChecked());
		// Spinner positions are one less than the stored values: 2 s between calls is position 1,
		// and alert type 3 is position 2.
		assertEquals(1, between.getSelectedItemPosition());
		assertEquals(2, type.getSelectedItemPosition());

		((EditText) a.findViewById(R.id.textName)).setText("Ana B");
		// 3:20 is 200 s and 5:00 is 300 s, the values expected at the end.
		alert.setCurrentHour(3);
		alert.setCurrentMinute(20);
		hangUp.setCurrentHour(5);
		hangUp.setCurrentMinute(0);
		((CheckBox) a.findViewById(R.id.checkBoxRemarcar)).setChecked(true);
		// Position 4 stores 5 s between calls, and position 1 stores alert type 2.
		between.setSelection(4);
		type.setSelection(1);
		a.findViewById(R.id.buttonConfirm).performClick();
		assertTrue(a.isFinishing());
		// Written as the screen goes away, before the list comes back and reloads.
		c.pause();
		// The ticked box turned redial on, which is the 1 after outgoing in the row.
		assertEquals("Ana B 1 1 200 300 5 2", row("5511112222", 1));
	}
}
