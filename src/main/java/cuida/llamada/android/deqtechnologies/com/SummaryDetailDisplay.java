/*
 * Lists each outgoing call since the current billing cut, with its number, date and billed
 * minutes, and shows the total below the list. Everything is built once in onCreate. lastCutDate
 * reads the cut day through get_parameter and returns the period start. seleccionaLlamadas then
 * queries the call log from that point and fills a SimpleAdapter, leaving out calls to numbers
 * stored as frequent. Minutes are rounded up per started minute, as in StatusActivity.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SummaryDetailDisplay extends ListActivity {

	private TextView totalSuma;

	GlobalApp appState;

	ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllistdet);
		setTitle(R.string.screen_title_summary_display);

		appState = ((GlobalApp) getApplicationContext());
		totalSuma = (TextView) findViewById(R.id.sumatoria_total);

		// Called only from onCreate, and onResume adds nothing, so the list reflects the call log
		// as it was when the activity was created.
		seleccionaLlamadas();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void seleccionaLlamadas() {

		CuidaDbAdapter mDbHelper;
		mDbHelper = appState.getDBcon();

		int iSegundos;

		int iSumMin = 0;
		int iMin;
		String sFecha;

		String sTempCall;
		String sTempFrec;
		float dMin;
		float dfraction;
		Boolean bFrecuenteEncontrado;

		Calendar sTempCallDate;
		sTempCallDate = Calendar.getInstance();

		Calendar currentCutDate = lastCutDate();

		String[] strFields = { android.provider.CallLog.Calls.NUMBER,
				android.provider.CallLog.Calls.DATE,
				android.provider.CallLog.Calls.DURATION };

		String strOrder = android.provider.CallLog.Calls.DATE;

		Cursor mCallCursor = getContentResolver().query(
				android.provider.CallLog.Calls.CONTENT_URI,
				strFields,
				android.provider.CallLog.Calls.DATE
						+ ">=? and "
						+ android.provider.CallLog.Calls.TYPE
						+ " = "
						+ android.provider.CallLog.Calls.OUTGOING_TYPE,
				new String[] { String.valueOf(currentCutDate.getTimeInMillis()) },
				strOrder);

		Cursor mFrecuentes = mDbHelper.fetchAllNotes(CuidaDbAdapter.KEY_OUTGOING_YES);

		ArrayList<HashMap<String, String>> showNumbers = new ArrayList<HashMap<String, String>>();
		// The first row is a header built like a data row under the same keys, so the adapter lays
		// it out in the same columns as the calls.
		HashMap<String, String> map = new HashMap<String, String>();

		/***
		 * Para presentar el Titulo o encabezado de las columnas
		 */
		map.put(android.provider.CallLog.Calls.NUMBER, "Numero ");
		map.put("fecha", " Fecha   ");
		map.put("min", "Minutos ");

		showNumbers.add(map);

		// Maps the NUMBER, fecha and min keys to the three TextViews of each callrow layout.
		SimpleAdapter simpleAdapterList = new SimpleAdapter(this,
				showNumbers, R.layout.callrow, new String[] {
						android.provider.CallLog.Calls.NUMBER, "fecha", "min" },
				new int[] { R.id.textViewCallNumber, R.id.textViewCallDurationSec, R.id.textViewCallDurationMin });

		setListAdapter(simpleAdapterList);

		mCallCursor.moveToFirst();
		mFrecuentes.moveToFirst();

		// sin llamadas en el periodo no hay nada que recorrer
		if (mCallCursor.getCount() > 0) {
			// The do-while reads the current row before calling moveToNext, which is why the count
			// check above must come first.
			do {
				bFrecuenteEncontrado = false;
				iSegundos = mCallCursor.getInt(mCallCursor
						.getColumnIndexOrThrow(android.provider.CallLog.Calls.DURATION));

				// Same per-started-minute rounding: 30 s counts as 1, and 90 s gives 1.5, which
				// truncates to 1 and rounds up to 2.
				if (iSegundos >= 1 && iSegundos <= 60) {
					iMin = 1;
				} else {
					dMin = iSegundos / 60.0F;
					iMin = (int) dMin;
					dfraction = dMin - iMin;
					if (dfraction < 1.0F && dfraction > 0.0F)
						iMin++;
				}

				sTempCall = PhoneNumberUtils.formatNumber(mCallCursor.getString(mCallCursor
						.getColumnIndexOrThrow(android.provider.CallLog.Calls.NUMBER)));
				sTempCallDate.setTimeInMillis(mCallCursor.getLong(mCallCursor
						.getColumnIndexOrThrow(android.provider.CallLog.Calls.DATE)));

				// Compares the call against every frequent number after formatNumber, ignoring
				// case, then rewinds for the next call.
				if (mFrecuentes.getCount() > 0) {
					do {
						sTempFrec = PhoneNumberUtils.formatNumber(mFrecuentes.getString(mFrecuentes
								.getColumnIndexOrThrow("number")));

						if (sTempFrec.equalsIgnoreCase(sTempCall)) {
							bFrecuenteEncontrado = true;
						}
					} while (mFrecuentes.moveToNext());
					mFrecuentes.moveToFirst();
				}

				// Calls to frequent numbers are neither counted nor listed.
				if (!bFrecuenteEncontrado) {
					iSumMin = iSumMin + iMin;

					// Calendar.MONTH is zero-based, hence the +1; the date is shown as
					// day/month/year.
					sFecha = sTempCallDate.get(Calendar.DATE) + "/"
							+ (sTempCallDate.get(Calendar.MONTH) + 1) + "/"
							+ sTempCallDate.get(Calendar.YEAR);
					HashMap<String, String> map1 = new HashMap<String, String>();

					map1.put(android.provider.CallLog.Calls.NUMBER, sTempCall);
					map1.put("fecha", sFecha);
					map1.put("min", "" + iMin);

					showNumbers.add(map1);

				}
			} while (mCallCursor.moveToNext());
		}
				
		mCallCursor.close();
		mFrecuentes.close();

		totalSuma.setText("Total de Minutos usados:" + iSumMin);
	}

	/**
	 * Returns the cut day from the second parameter row; the first row's value is read and
	 * discarded. When the table is empty, defaults are inserted through verificaParametros, and 0
	 * is returned for this call.
	 */
	private int get_parameter() {
		CuidaDbAdapter mDbHelper;
		mDbHelper = appState.getDBcon();

		int diasCorte = 0;

		Cursor parametro = mDbHelper.fetchParametros();

		if (parametro.getCount() > 0) {
			parametro.moveToPosition(0);
			parametro.getInt(parametro.getColumnIndexOrThrow("valor"));
			parametro.moveToPosition(1);
			diasCorte = parametro.getInt(parametro
					.getColumnIndexOrThrow("valor"));
		} else {
			// los datos del plan del usuario no existen, se agregan a la
			// base de datos
			verificaParametros();
		}
		parametro.close();
		return diasCorte;
	}

	/*
	 * Verifica que exista informacion del plan del telefono
	 */
	private void verificaParametros() {
		CuidaDbAdapter mDbHelper = appState.getDBcon();

		Cursor parametro = mDbHelper.fetchParametros();
		int cuenta = parametro.getCount();
		if (cuenta == 0)
			mDbHelper.agregaParametros();

		try {
			parametro.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns only the start of the current period, which seleccionaLlamadas uses as the query's
	 * lower bound. Example with cut day 15: on the 10th the start is last month's 15th; on the
	 * 20th it stays this month's 15th.
	 */
	private Calendar lastCutDate() {
		Calendar currentCutDate;

		Calendar _today = Calendar.getInstance();
		_today.set(Calendar.HOUR_OF_DAY, 0);
		_today.set(Calendar.MINUTE, 0);
		_today.set(Calendar.SECOND, 0);

		currentCutDate = Calendar.getInstance();

		int _diasCorte = get_parameter();

		currentCutDate.set(Calendar.DATE, _diasCorte);
		currentCutDate.set(Calendar.HOUR_OF_DAY, 0);
		currentCutDate.set(Calendar.MINUTE, 0);
		currentCutDate.set(Calendar.SECOND, 0);

		Calendar nextCutDate = Calendar.getInstance();
		nextCutDate.set(Calendar.DATE, _diasCorte);
		nextCutDate.set(Calendar.HOUR_OF_DAY, 0);
		nextCutDate.set(Calendar.MINUTE, 0);
		nextCutDate.set(Calendar.SECOND, 0);

		switch (_today.compareTo(currentCutDate)) {
		case SummaryDisplay.CALENDAR_BEFORE:
			// Before the cut day, the current period started on the cut day of the previous month.
			// add moves the year too, so in January the cut is December of last year.
			currentCutDate.add(Calendar.MONTH, -1);

			break;
		case SummaryDisplay.CALENDAR_EQUAL:
			// cuando hoy es el dia de corte el corte actual es el del mes
			// anterior
			currentCutDate.add(Calendar.MONTH, -1);
			break;
		case SummaryDisplay.CALENDAR_AFTER:
			// entra a este sector solo cuando ya se paso el dia de corte
			// de la fecha actual
			nextCutDate.roll(Calendar.MONTH, true);

			break;
		}
		return currentCutDate;
	};
	
}
