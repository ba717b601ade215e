/*
 * Shows how much of the phone plan's voice minutes and mobile data the current billing cycle has
 * used, plus the days left to the next cut date. Each onResume starts a new CalculateUsage task:
 * onPreExecute reads the plan parameters and blanks the screen; doInBackground works out the cycle
 * dates, sums outgoing call minutes from the call log and adds mobile traffic growth;
 * onPostExecute fills the text views and colours the two progress bars. Running totals are shared
 * through GlobalApp fields (iUltimaSuma, iCuentaRegistros, iUltimaSumaDatos and the last run day)
 * and through six parameter rows kept by CuidaDbAdapter. Those rows must be read before the date
 * and usage steps run. The buttons open the app's other screens.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.splunk.mint.Mint;

import java.util.Calendar;

public class StatusSummaryDisplay extends Activity {
	/**
	 * Turns on the Log.d output of parameter values, cut dates and call counts.
	 */
	private static final boolean DEBUG = true;
	private String phonenumber;
	GlobalApp appState;
	private Button mBotonStatus;
	private ProgressBar mProgressBarUsoPlan;
	private ProgressBar mProgressBarUsoPlanDatos;
	private TextView mdiasProximoCorteeditText1;
	private TextView mMinutosUsados;
	private TextView mMinutosUsados1;
	private TextView mDatosUsados;
	private TextView mMinutosPorcentaje;
	private TextView mDatosPorUsar;
	private TextView mToday;
	private TextView mMinutosRestanteseditText1;
	private CuidaDbAdapter mDbHelper;
	/**
	 * Activity-level plan minutes. The task's get_parameter writes the task's own field of the
	 * same name, so it does not fill this one.
	 */
	int minutosEnPlan;
	/**
	 * Day of month of the billing cut, from parameter row 1. lastCutDate builds both cycle dates
	 * from it.
	 */
	int diasCorte;
	/**
	 * Data plan size from parameter row 2. setScreenValues divides the megabyte total by it.
	 */
	int datosEnPlan;
	private Button mBotonOutgoing;
	private Button mBotonIncomming;
	private Button mBotonOptions;
	/**
	 * Midnight of the cut day that opened the current cycle. Call log rows dated from this instant
	 * on are counted, and the minutes bar passes it to the detail screen.
	 */
	private Calendar currentCutDate;
	/**
	 * Midnight of the cut day that closes the current cycle. The days-to-cut figure is measured up
	 * to it.
	 */
	private Calendar nextCutDate;
	/**
	 * Megabytes used in the cycle so far, from parameter row 3.
	 */
	private int ultimaSumaDatos;
	/**
	 * Last TrafficStats reading in whole megabytes, from parameter row 4. It is the baseline for
	 * the next growth step.
	 */
	private int ultimaSumaEspecialDatos;
	/**
	 * Month index (0-based, as Calendar gives it) of the last data reset, from parameter row 5.
	 */
	private int ultimaMesBorradoDatos;
	private int screenState;
	/**
	 * Values passed to GlobalApp.setSummaryOnDisplay. YES is set on resume and on pause; NO is set
	 * only on destroy.
	 */
	static final int ONDISPLAY_YES = 1;
	static final int ONDISPLAY_NO = 2;

	private static final int REFRESH_ID = 1;
	private static final int RESUMEN_ID = 0;

	/**
	 * These match the -1, 0 and 1 that Calendar.compareTo returns, so lastCutDate can switch on
	 * its result.
	 */
	public static final int CALENDAR_BEFORE = -1;
	public static final int CALENDAR_EQUAL = 0;
	public static final int CALENDAR_AFTER = 1;

	/**
	 * Ways read_logs can update the minutes total: add only the newest call, recount every call,
	 * keep the total, or zero it when the cycle has no outgoing calls.
	 */
	private static final int CALCULA_UNO = 1;
	private static final int CALCULA_FRECUENTES = 2;
	private static final int CALCULA_TODO = 3;
	private static final int CALCULA_NADA = 4;
	private static final int CALCULA_SIN_LLAMADA = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts a Mint session for this activity before the layout is set.
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

		setContentView(R.layout.statussummary);
		setTitle(R.string.screen_summary_name);

		mToday = (TextView) findViewById(R.id.textViewToday);
		appState = ((GlobalApp) this.getApplicationContext());
		// The database adapter comes from GlobalApp instead of being opened here.
		mDbHelper = appState.getDBcon();

		mProgressBarUsoPlan = (ProgressBar) findViewById(R.id.pbplanuso);
		mProgressBarUsoPlanDatos = (ProgressBar) findViewById(R.id.pbplanusodatos);

		mdiasProximoCorteeditText1 = (TextView) findViewById(R.id.textViewSummaryDiasParaCorte);
		mMinutosUsados1 = (TextView) findViewById(R.id.textViewSummaryMinutosSinUsar1);

		mBotonStatus = (Button) findViewById(R.id.buttonStatus);
		mBotonOutgoing = (Button) findViewById(R.id.buttonOutgoing);
		mBotonIncomming = (Button) findViewById(R.id.buttonIncomming);
		mBotonOptions = (Button) findViewById(R.id.buttonOptions);
		mMinutosPorcentaje = (TextView) findViewById(R.id.textViewSummaryMinutosporcentajeusado);
		// Called before any task reads the parameters. get_parameter calls it again whenever the
		// row count is not six.
		mDbHelper.verificaparametros();
		createListeners();

	}

	private void createListeners() {
		// A tap on the minutes bar opens the cycle details and passes the cycle start in
		// milliseconds under the key "1". It reads currentCutDate, which lastCutDate sets in the
		// background task.
		mProgressBarUsoPlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
				// On API level 10 and below the tap only sets the result.
				if (validateversionnumber()) {
					Intent callsummarydetailDisplayIntent = new Intent(
							StatusSummaryDisplay.this, CallSummaryDetails.class);
					callsummarydetailDisplayIntent.putExtra("1",
							currentCutDate.getTimeInMillis());
					callsummarydetailDisplayIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(callsummarydetailDisplayIntent);
				}
			}
		});
		mBotonStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
				Intent SummaryDisplayIntent = new Intent(
						StatusSummaryDisplay.this, SummaryDisplay.class);
				SummaryDisplayIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(SummaryDisplayIntent);
			}
		});
		mBotonOutgoing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
				Intent MisnumerosActivityIntent = new Intent(
						StatusSummaryDisplay.this, MisnumerosActivity.class);
				MisnumerosActivityIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(MisnumerosActivityIntent);
			}
		});
		// Opens the same screen as the outgoing button, but adds the extra "outgoing" with
		// KEY_OUTGOING_NO. The outgoing button sends no extra.
		mBotonIncomming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
				Intent TusNumerosActivityIntent = new Intent(
						StatusSummaryDisplay.this, MisnumerosActivity.class);
				TusNumerosActivityIntent.putExtra("outgoing", CuidaDbAdapter.KEY_OUTGOING_NO);
				TusNumerosActivityIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(TusNumerosActivityIntent);
			}
		});
		mBotonOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
				Intent MiConfiguracionActivityIntent = new Intent(
						StatusSummaryDisplay.this,
						MiConfiguracionActivity.class);
				MiConfiguracionActivityIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(MiConfiguracionActivityIntent);
			}
		});
	}

	/**
	 * True from API level 11 upward.
	 */
	protected boolean validateversionnumber() {
		return Build.VERSION.SDK_INT > 10;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the starting intent carries EXTRA_PHONE_NUMBER, it is kept in phonenumber.
		Bundle extras = this.getIntent().getExtras();

		// si tenemos este campo

		if (extras != null) {
			phonenumber = extras.getString(Intent.EXTRA_PHONE_NUMBER);

		}
		appState.setSummaryOnDisplay(ONDISPLAY_YES);
		// start de calculo de minutos
		CalculateUsage task = new CalculateUsage();
		task.loadContext(this);
		task.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The display flag stays YES while the screen is paused.
		appState.setSummaryOnDisplay(ONDISPLAY_YES);
		screenState = ONDISPLAY_YES;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		appState.setSummaryOnDisplay(ONDISPLAY_NO);
	}

	// AsyncTask<tipo de parametros que se mandan al thread, numero del grado
	// avanze, tipo de parametro que se
	// retorna al finalizar>
	private class CalculateUsage extends AsyncTask<String, Integer, String> {

		/**
		 * Strings built in the background by read_logs and shown by setScreenValues on the UI
		 * thread.
		 */
		private String sMinutosRestantes;
		private String sDaysToCut;
		private String sToday;
		private String sUltimaSuma;
		Context _context;
		/**
		 * These shadow the activity's appState and mDbHelper, and loadContext fills them.
		 */
		GlobalApp appState;
		CuidaDbAdapter mDbHelper;
		/**
		 * Shadows the activity's minutosEnPlan. get_parameter, read_logs and setScreenValues all
		 * use this copy.
		 */
		private int minutosEnPlan;

		/**
		 * appState comes from the activity's application context. The given context is kept only
		 * for read_logs to reach GlobalApp.
		 */
		private void loadContext(Context context) {
			this._context = context;
			appState = ((GlobalApp) getApplicationContext());
			mDbHelper = appState.getDBcon();

		}

		/**
		 * Runs off the UI thread. The order matters: parameters first, then minutes (read_logs
		 * also fixes the cycle dates and may zero the data counters), then data growth.
		 */
		@Override
		protected String doInBackground(String... params) {
			// verifica si tenemos parametros
			get_parameter();

			read_logs();
			readDataLogs();
			// The shared flag is changed only when it reads stopped: it is set to running and
			// straight back to stopped. Any other value is left alone.
			switch (appState.getRunning()) {
			case StatusActivity.READ_LOG_STOPPED:

				appState.setRunning(StatusActivity.READ_LOG_RUNNING);

				appState.setRunning(StatusActivity.READ_LOG_STOPPED);
				break;
			}
			// onPostExecute ignores this result and uses the fields set during the run.
			return null;
		}

		/**
		 * Runs on the UI thread before doInBackground. It reads the parameters so both bars get
		 * their maxima, zeroes their progress and shows "--" until the results arrive.
		 */
		@Override
		protected void onPreExecute() {
			get_parameter();
			mProgressBarUsoPlan.setMax(minutosEnPlan);
			mProgressBarUsoPlan.setProgress(0);
			mdiasProximoCorteeditText1.setText("--");
			mToday.setText("--");

			mProgressBarUsoPlanDatos.setMax(datosEnPlan);
			mProgressBarUsoPlanDatos.setProgress(0);
		}

		/**
		 * Runs on the UI thread once doInBackground returns.
		 */
		@Override
		protected void onPostExecute(String result) {
			setScreenValues();
		}

		/**
		 * TrafficStats mobile counters add up from device boot and start again at zero after a
		 * reboot. Only the growth since the stored baseline (parameter 4) is added to the running
		 * data total (parameter 3). For example, a baseline of 500 MB and a current reading of 530
		 * adds 30. A reading of 10 after a reboot adds 10 and makes 10 the new baseline.
		 */
		private void readDataLogs() {

			long rxBytes;
			long txBytes;

			int totalMBytes;
			int ultimaSuma;
			int antUltimaSuma;

			long totalBytes;

			rxBytes = TrafficStats.getMobileRxBytes();
			txBytes = TrafficStats.getMobileTxBytes();
			totalBytes = rxBytes + txBytes;

			antUltimaSuma = ultimaSumaEspecialDatos;
			// Integer division keeps whole megabytes only. For example, 3,670,016 bytes is 3.5 MB
			// and gives 3.
			totalMBytes = (int) (totalBytes / (1024 * 1024));

			// With no stored baseline, or a zero reading, the reading itself becomes the baseline
			// and nothing is added this run. A stored 0 and a reading of 530 adds 0 and stores
			// 530.
			if (antUltimaSuma == 0 || totalMBytes == 0) {
				antUltimaSuma = totalMBytes;
			}
			// A reading below the baseline means the counter restarted, so all it reads is new
			// usage.
			if (totalMBytes < antUltimaSuma) {
				antUltimaSuma = 0;
			}

			ultimaSuma = totalMBytes - antUltimaSuma;
			Log.e("rdlogs - Antes:", "*******************************************");
			Log.e("rdlogs - Totalbytes:", String.valueOf(totalBytes));
			// Adds the growth to the cycle total loaded by get_parameter from row 3.
			if (ultimaSuma != 0)
				ultimaSumaDatos = ultimaSumaDatos + ultimaSuma;
			Log.e("rdlogs - Despues:", "*******************************************");
			Log.e("rdlogs - Totalbytes:", String.valueOf(totalBytes));

			// This run's reading becomes the baseline stored in row 4 for the next run.
			antUltimaSuma = totalMBytes;

			// setScreenValues reads the data total from GlobalApp.
			appState.iUltimaSumaDatos = ultimaSumaDatos;

			mDbHelper.updateParametros(CuidaDbAdapter.CONF_ACUMULADO_MES_CORRIENTE_DATOS, String.valueOf(ultimaSumaDatos));
			mDbHelper.updateParametros(CuidaDbAdapter.CONF_ACUMULADO_MES_ESPECIAL_DATOS, String.valueOf(antUltimaSuma));
			Log.d("rdlogs- UltimaSuma:", String.valueOf(ultimaSumaDatos));
			Log.d("rdlogs- TotalMBytes:", String.valueOf(totalMBytes));

		}

		/**
		 * Reads the parameter rows by position from column "valor": 0 plan minutes, 1 cut day, 2
		 * data plan, 3 data total, 4 traffic baseline, 5 month of last data reset. With any row
		 * count other than six it calls verificaparametros, and the fields keep their earlier
		 * values.
		 */
		private void get_parameter() {
			Cursor parametro = mDbHelper.fetchParametros();
			if (parametro.getCount() == 6 && parametro != null) {
				// obtenemos el valor correcto
				parametro.moveToPosition(0);
				minutosEnPlan = parametro.getInt(parametro
						.getColumnIndexOrThrow("valor"));
				parametro.moveToPosition(1);
				diasCorte = parametro.getInt(parametro
						.getColumnIndexOrThrow("valor"));
				parametro.moveToPosition(2);
				datosEnPlan = parametro.getInt(parametro
						.getColumnIndexOrThrow("valor"));
				parametro.moveToPosition(3);
				ultimaSumaDatos = parametro.getInt(parametro
						.getColumnIndexOrThrow("valor"));
				parametro.moveToPosition(4);
				ultimaSumaEspecialDatos = parametro.getInt(parametro
						.getColumnIndexOrThrow("valor"));
				parametro.moveToPosition(5);
				ultimaMesBorradoDatos = parametro.getInt(parametro
						.getColumnIndexOrThrow("valor"));

			} else {
				mDbHelper.verificaparametros();
			}
			if (DEBUG) {
				Log.d("minutosEnPlan:", String.valueOf(minutosEnPlan));
				Log.d("diasCorte:", String.valueOf(diasCorte));
				Log.d("ultimaSumaDatos:", String.valueOf(ultimaSumaDatos));
				Log.d("ultimaSumaEspeDatos:", String.valueOf(ultimaSumaEspecialDatos));
				Log.d("ultimaMesBorradoDatos:", String.valueOf(ultimaMesBorradoDatos));
				Log.d("datosEnPlan:", String.valueOf(datosEnPlan));
			}
			parametro.close();
		}

		/**
		 * Sums outgoing call minutes since currentCutDate into appState.iUltimaSuma. Calls to
		 * numbers in the frequent list are left out. It also prepares the day, days-to-cut and
		 * remaining-minutes strings.
		 */
		private void read_logs() {
			final String STR_DATE = CallLog.Calls.DATE;
			final String STR_DURATION = CallLog.Calls.DURATION;
			final String STR_NUMBER = CallLog.Calls.NUMBER;

			// Selects outgoing calls dated at or after the bound value, which is currentCutDate in
			// milliseconds.
			final String STR_CONSTULTA_LLAMADAS_OUT = CallLog.Calls.TYPE
					+ " = " + CallLog.Calls.OUTGOING_TYPE;
			final String STR_CONSTULTA_LLAMADAS = STR_DATE + ">=? and "
					+ STR_CONSTULTA_LLAMADAS_OUT;
			GlobalApp appState = ((GlobalApp) this._context
					.getApplicationContext());

			Calendar _today = null;
			Cursor mFrecuentes;
			Cursor mCallCursor;
			int minutosAcumulados;
			int iParametro;
			boolean bmFrecuentes;
			boolean bFrecuenteEncontrado;
			String[] strFields;
			String strOrder;
			long iDaysToCut;
			int iminutos;
			int iAuxiliar;
			float fminutos;
			float fseconds;

			minutosAcumulados = 0;
			bmFrecuentes = false;
			int lastRunDate;
			int dateDay;
			int cuentaLlamadas;

			// Today at 00:00:00 local time. Its day of month (dateDay) is compared with the day of
			// the last full count.
			_today = Calendar.getInstance();
			_today.set(Calendar.HOUR_OF_DAY, 0);
			_today.set(Calendar.MINUTE, 0);
			_today.set(Calendar.SECOND, 0);

			dateDay = _today.get(Calendar.DAY_OF_MONTH);

			// obtiene ultima fecha de corte
			lastCutDate();

			// read frecuent callers
			mFrecuentes = mDbHelper.fetchAllNotes(CuidaDbAdapter.KEY_OUTGOING_YES);
			// Numbers stored with KEY_OUTGOING_YES. Calls to these numbers add no minutes.
			mFrecuentes.moveToFirst();
			try {
				// Pauses the background thread for 500 ms before the call log query. An interrupt
				// only prints a stack trace, and the run continues.
				Thread.sleep(500);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// ---- para computar la hora, consultamos solo las llamadas
			// salientes desde la ultima fecha de corte -----
			// con la columna de "DATE" podremos sacar la el total de llamadas
			// para computar el tiempo

			strFields = new String[] { STR_NUMBER, STR_DATE, STR_DURATION };
			// Ascending date order makes the last row the newest call, which CALCULA_UNO relies
			// on.
			strOrder = STR_DATE;
			// read call history

			mCallCursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
					strFields, STR_CONSTULTA_LLAMADAS,
					new String[] { String.valueOf(currentCutDate
							.getTimeInMillis()) }, strOrder);

			if (DEBUG) {
				Log.d("summarydisplay", "valor del cursor de frecuentes:"
						+ mFrecuentes.getCount());

				Log.d("summaryDisplay", "valor del cursor de llamadas:"
						+ mCallCursor.getCount());
				Log.d("summaryDisplay", "Valor del ultimo conteo de registros:"
						+ appState.iCuentaRegistros);
				Log.d("summaryDisplay",
						"Valor de ultimaSuma:" + appState.iUltimaSuma);
				Log.d("summaryDisplay",
						"Valor de LastRunDate:" + appState.getLastRunDate());

			}
			// --- se determina la forma de calcular la hora:
			// CALCULA_TODO
			// CALCULA_UNO
			// --- realizamos la sumatoria de minutos existentes

			cuentaLlamadas = mCallCursor.getCount(); // ciclo a trabajar

			lastRunDate = appState.getLastRunDate();

			// Picks the mode. Example: the last full count was earlier today with 7 calls. Now 8
			// calls gives CALCULA_UNO, 7 gives CALCULA_NADA and 10 gives CALCULA_TODO. A new day,
			// or a zero total, always gives CALCULA_TODO.
			if (lastRunDate != dateDay) {
				iParametro = CALCULA_TODO;
			} else {
				if (appState.iUltimaSuma == 0) {
					iParametro = CALCULA_TODO;
				} else {
					if (appState.iCuentaRegistros == cuentaLlamadas) {
						iParametro = CALCULA_NADA;
					} else {
						if ((appState.iCuentaRegistros + 1) == cuentaLlamadas) {
							iParametro = CALCULA_UNO;
						} else {
							iParametro = CALCULA_TODO;
						}
					}
				}
			}
			// The count is saved before the zero-call override, so the next run compares against
			// it.
			appState.iCuentaRegistros = cuentaLlamadas;
			// An empty cycle overrides whichever mode was chosen above.
			if (cuentaLlamadas == 0)
				iParametro = CALCULA_SIN_LLAMADA; // sin llamadas en el periodo
			Boolean bintimelimits = false;
			Boolean bfinalmonth = false;

			if (DEBUG) {
				Log.d("fechas corte today", "main");
				Log.d("antesdecalculodiasMM:dd",
						(nextCutDate.get(Calendar.MONTH) + ":" + nextCutDate
								.get(Calendar.DAY_OF_MONTH)));
				Log.d("antesdecalculodiasMM:dd", (_today.get(Calendar.MONTH)
						+ ":" + _today.get(Calendar.DAY_OF_MONTH)));

			}
			// The millisecond gap from today's midnight to the next cut, divided by
			// StatusActivity.EQUIVALENTE_DIVISION_DIAS. Long division drops any remainder.
			iDaysToCut = (nextCutDate.getTimeInMillis() - _today
					.getTimeInMillis()) / StatusActivity.EQUIVALENTE_DIVISION_DIAS;

			/*
			 * 
			 * **************************************************************
			 * ******* UNICA LLAMADA
			 * **************************************************************
			 * ******* ************
			 */
			if (iParametro == CALCULA_UNO) {

				// Only the newest call is read. With the cursor open, moveToNext fails after
				// moveToLast, so the body runs once.
				mCallCursor.moveToLast();

				// When there are no frequent numbers, the matching loop is skipped.
				if (mFrecuentes.getCount() >= 1) {
					bmFrecuentes = true;
				}

				do {
					bFrecuenteEncontrado = false; // ponemos en cero el
													// aramete de encontrado
					iAuxiliar = mCallCursor.getInt(mCallCursor
							.getColumnIndexOrThrow(CallLog.Calls.DURATION));

					// calcula el tiempo en minutos redondeados
					if (iAuxiliar >= 1 && iAuxiliar <= 60) {
						// Any call lasting from 1 to 60 seconds counts as one minute.
						iminutos = 1;
					} else {
						// Longer calls round up to whole minutes: 61 s is 1.016, giving 1 + 1 = 2;
						// 120 s gives exactly 2; 0 s gives 0 and adds nothing.
						fseconds = iAuxiliar;
						fminutos = fseconds / 60;
						iminutos = (int) fminutos;
						fminutos = fminutos - iminutos;
						if (fminutos < 1 && fminutos > 0)
							iminutos = iminutos + 1;
					}

					// no necesita realizar el ciclo si no hay frecuentes
					if (bmFrecuentes) {
						// Both numbers go through PhoneNumberUtils.formatNumber before a
						// case-insensitive compare, so equal numbers written with different
						// formatting can match.
						String sTempCall = PhoneNumberUtils
								.formatNumber(mCallCursor
										.getString(mCallCursor
												.getColumnIndexOrThrow(CallLog.Calls.NUMBER)));

						do {
							String sTempFrec = PhoneNumberUtils
									.formatNumber(mFrecuentes
											.getString(mFrecuentes
									 .getColumnIndexOrThrow(CallLog.Calls.NUMBER)));

							if (sTempFrec.equalsIgnoreCase(sTempCall)) {
								bFrecuenteEncontrado = true;
							}

						} while (mFrecuentes.moveToNext());
						// Rewinds the frequent list for the next call.
						mFrecuentes.moveToFirst();
					}
					// A call that matched a frequent number adds no minutes.
					if (!bFrecuenteEncontrado) {
						minutosAcumulados += iminutos;
					}
				} while (mCallCursor.isClosed() || mCallCursor.moveToNext());
				// Adds the newest call's minutes to the previous total. The last run day is not
				// updated here.
				appState.iUltimaSuma = appState.iUltimaSuma + minutosAcumulados;
				if (DEBUG) {
					Log.d("SummaryDispla", "CALCULA_UNO ultima suma registrada:"
							+ appState.iUltimaSuma);
					Log.d("SummaryDispla", "CALCULA_UNO ultima CONTEO registrada:"
							+ appState.iCuentaRegistros);
				}

			} else {
				/*
				 * **************************************************************
				 * ******* TODAS LAS NEUVEVAS LLAMADAS
				 * **************************************************************
				 * **************************************************************
				 * ******* LLAMADAS OUTGOING, mejor por rango de fechas
				 * **************************************************************
				 * ******
				 */
				if (iParametro == CALCULA_TODO) {

					// A full recount starts from the oldest call in the cycle.
					mCallCursor.moveToFirst();

					if (mFrecuentes.getCount() >= 1) {
						bmFrecuentes = true;
					}

					do {
						bFrecuenteEncontrado = false; // ponemos en cero el
														// aramete de encontrado
						iAuxiliar = mCallCursor.getInt(mCallCursor
								.getColumnIndexOrThrow(CallLog.Calls.DURATION));

						// calcula el tiempo en minutos redondeados
						if (iAuxiliar >= 1 && iAuxiliar <= 60) {
							iminutos = 1;
						} else {
							fseconds = iAuxiliar;
							fminutos = fseconds / 60;
							iminutos = (int) fminutos;
							fminutos = fminutos - iminutos;
							if (fminutos < 1 && fminutos > 0)
								iminutos = iminutos + 1;
						}

						// no necesita realizar el ciclo si no hay frecuentes
						if (bmFrecuentes) {
							do {
								String sTempFrec = PhoneNumberUtils
										.formatNumber(mFrecuentes
												.getString(mFrecuentes
												 .getColumnIndexOrThrow(CallLog.Calls.NUMBER)));
								String sTempCall = PhoneNumberUtils
										.formatNumber(mCallCursor
												.getString(mCallCursor
												 .getColumnIndexOrThrow(CallLog.Calls.NUMBER)));

								if (sTempFrec.equalsIgnoreCase(sTempCall)) {
									bFrecuenteEncontrado = true;
								}

							} while (mFrecuentes.moveToNext());
							mFrecuentes.moveToFirst();
						}
						if (!bFrecuenteEncontrado) {
							minutosAcumulados += iminutos;
						}
					} while (mCallCursor.moveToNext());
					if (DEBUG) {
						Log.d("SummaryDisplay",
								"CALCULA_TODO ultima suma registrada ANTES:"
										+ appState.iUltimaSuma);
						Log.d("SummaryDisplay",
								"CALCULA_TODO ultima CONTEO registrada ANTES:"
										+ appState.iCuentaRegistros);
					}
					// Replaces the total instead of adding to it.
					appState.iUltimaSuma = minutosAcumulados;

					if (DEBUG) {
						Log.d("SummaryDisplay",
								"CALCULA_TODO ultima suma registrada DESPUES:"
										+ appState.iUltimaSuma);
						Log.d("SummaryDisplay",
								"CALCULA_TODO ultima CONTEO registrada DESPUES:"
										+ appState.iCuentaRegistros);
					}
					// Only a full recount records the day, so the first run on a new day always
					// recounts.
					appState.setLastRunDate(dateDay);

				} else {
					/*
					 * **************************************************
					 * ******************************* NO HAY NUEVAS LLAMADAS
					 * **************************************************
					 * ******************************
					 */

					if (iParametro == CALCULA_NADA) {
						// The call count is unchanged, so the total stays as it is. The parameters
						// are read again.
						get_parameter();
					} else { // no hay llamadas
						if (iParametro == CALCULA_SIN_LLAMADA) {
							// The cycle has no outgoing calls, so the total is zero.
							appState.iUltimaSuma = 0;

						}
					}
				}
			}

			// Both cursors are closed on every mode path.
			mCallCursor.close();
			mFrecuentes.close();
			/*
			 * ************************************************ ********************* FIN DEL PROCESO DE LLAMADAS
			 * ************************************************ *************************
			 */

			sDaysToCut = String.valueOf(iDaysToCut);
			sToday = String.valueOf(_today.get(Calendar.DAY_OF_MONTH));
			sUltimaSuma = String.valueOf(appState.iUltimaSuma);
			// When usage exceeds the plan, the R.string.ninguno text is used in place of a
			// negative number. For example, a plan of 300 with 320 used.
			if ((minutosEnPlan - appState.iUltimaSuma) < 0) {
				sMinutosRestantes = getResources().getString(R.string.ninguno);
			} else {
				sMinutosRestantes = String.valueOf(minutosEnPlan
						- appState.iUltimaSuma);
			}

		}

		/**
		 * Sets currentCutDate and nextCutDate around today from diasCorte. When today is past this
		 * month's cut day, it also resets the data counters once per new cycle.
		 */
		private void lastCutDate() {
			// se toma el numero de dias y el del dia de corte
			Calendar _today = null;

			_today = Calendar.getInstance();

			currentCutDate = Calendar.getInstance();
			// Both dates start at midnight on the cut day of the current month and are then moved
			// by the comparison below.
			currentCutDate.set(Calendar.DAY_OF_MONTH, diasCorte);
			currentCutDate.set(Calendar.HOUR_OF_DAY, 0);
			currentCutDate.set(Calendar.MINUTE, 0);
			currentCutDate.set(Calendar.SECOND, 0);

			nextCutDate = Calendar.getInstance();
			nextCutDate.set(Calendar.DAY_OF_MONTH, diasCorte);
			nextCutDate.set(Calendar.HOUR_OF_DAY, 0);
			nextCutDate.set(Calendar.MINUTE, 0);
			nextCutDate.set(Calendar.SECOND, 0);

			if (DEBUG)
				Log.d("-----------", "**** lastCutDate *********principio**********");
			// Compares the current time of day, not midnight, with the cut day's midnight.
			switch (_today.compareTo(currentCutDate)) {
			case CALENDAR_BEFORE:
				// roll changes only the month, so when January rolls back to December the year is
				// rolled back too. Example: today Jan 10 with cut day 15 gives Dec 15 of the
				// previous year, and the next cut stays Jan 15.
				currentCutDate.roll(Calendar.MONTH, false); // resta 1
				if (currentCutDate.get(Calendar.MONTH) == Calendar.DECEMBER) {
					currentCutDate.roll(Calendar.YEAR, false);
				}
				break;
			case CALENDAR_EQUAL:
				currentCutDate.roll(Calendar.MONTH, false); // resta 1
				if (currentCutDate.get(Calendar.MONTH) == Calendar.DECEMBER) {
					currentCutDate.roll(Calendar.YEAR, false);
				}
				break;
			case CALENDAR_AFTER:
				if (DEBUG)
					Log.d("-----------", "**** lastCutDate *********principio**********");
				// Example: today Mar 20 with cut day 15 gives a current cut of Mar 15 and a next
				// cut of Apr 15 (month index 3).
				nextCutDate.add(Calendar.MONTH, 1);
				// When the next cut's month differs from the stored one, the code stores that
				// month and zeroes the data total and baseline. It then re-reads the parameters,
				// so readDataLogs starts the cycle from zero and treats its reading as the new
				// baseline.
				if (ultimaMesBorradoDatos != nextCutDate.get(Calendar.MONTH)) {

					// reset parametros
					mDbHelper.updateParametros(CuidaDbAdapter.CONF_ACUMULADO_MES_ULTIMO_BORRADO,
							String.valueOf(nextCutDate.get(Calendar.MONTH)));
					mDbHelper.updateParametros(CuidaDbAdapter.CONF_ACUMULADO_MES_CORRIENTE_DATOS, "0");
					mDbHelper.updateParametros(CuidaDbAdapter.CONF_ACUMULADO_MES_ESPECIAL_DATOS, "0");
					get_parameter();
				}

				break;
			}
			if (DEBUG) {
				Log.d("-----------", "**** lastCutDate *********principio**********");
				Log.d("fechas corte _today", " en funcion lastCutDate()");
				Log.d("fechas corte _today", (_today.get(Calendar.MONTH) + ":"
						+ _today.get(Calendar.DAY_OF_MONTH) + ":" + _today
						.get(Calendar.YEAR)));
				Log.d("fechas corte current", (currentCutDate.get(Calendar.MONTH)
						+ ":" + currentCutDate.get(Calendar.DAY_OF_MONTH)
						+ ":" + currentCutDate.get(Calendar.YEAR)));
				Log.d("fechas corte next", (nextCutDate.get(Calendar.MONTH)
						+ ":" + nextCutDate.get(Calendar.DAY_OF_MONTH) + ":" + nextCutDate
						.get(Calendar.YEAR)));
				Log.d("-----------", "**** lastCutDate ********* fin **********");
			}
		}

		/**
		 * Runs on the UI thread. It turns the shared totals into percentages, text and bar
		 * colours.
		 */
		private void setScreenValues() {

			mProgressBarUsoPlan.setMax(minutosEnPlan);
			mProgressBarUsoPlanDatos.setMax(datosEnPlan);
			int nPercentageUsage;
			int nPercentageUsageDatos;

			nPercentageUsage = 0;
			nPercentageUsageDatos = 0;

			// A zero minutes plan is shown as 100% and red.
			if (minutosEnPlan == 0)
				nPercentageUsage = 100;
			else
				nPercentageUsage = (appState.iUltimaSuma * 100) / minutosEnPlan;

			if (nPercentageUsage < 0)
				nPercentageUsage = 100;

			mdiasProximoCorteeditText1
					.setText(sDaysToCut
							+ getResources().getString(R.string.dias));
			mMinutosUsados1.setText(sUltimaSuma + " Min. Usados");
			mMinutosPorcentaje.setText(String.valueOf(nPercentageUsage) + "%");

			mToday.setText(sToday);
			Resources res = getResources(); // Resource object to get Drawables
			// The old drawable's bounds are saved here and applied to the replacement below, so
			// the new colour draws in the same area.
			Rect mRect = mProgressBarUsoPlan.getProgressDrawable().getBounds();
			// Up to 50% is green, 51 to 85% is yellow, and anything higher is red.
			if (nPercentageUsage <= 50) {
				mProgressBarUsoPlan.setProgressDrawable(res
						.getDrawable(R.drawable.greenprogressbar));

			} else {
				if (nPercentageUsage >= 50 && nPercentageUsage <= 85) {
					mProgressBarUsoPlan.setProgressDrawable(res
							.getDrawable(R.drawable.yellowprogressbar));
				} else {
					mProgressBarUsoPlan.setProgressDrawable(res
							.getDrawable(R.drawable.redprogressbar));
				}
			}
			mProgressBarUsoPlan.getProgressDrawable().setBounds(mRect);
			mProgressBarUsoPlan.setProgress(appState.iUltimaSuma);

			// datos

			if (datosEnPlan == 0)
				datosEnPlan = 100;
			else
				nPercentageUsageDatos = (appState.iUltimaSumaDatos * 100)
						/ datosEnPlan;

			// With a zero data plan the percentage above stays 0 (green), and datosEnPlan becomes
			// 100 until the next get_parameter. Otherwise, for example, 250 MB of 1000 gives 25.
			if (nPercentageUsageDatos < 0)
				nPercentageUsageDatos = 100;

			Rect mRectDatos = mProgressBarUsoPlanDatos.getProgressDrawable()
					.getBounds();
			if (nPercentageUsageDatos <= 50) {
				mProgressBarUsoPlanDatos.setProgressDrawable(res
						.getDrawable(R.drawable.greenprogressbar));

			} else {
				if (nPercentageUsageDatos >= 50 && nPercentageUsageDatos <= 85) {
					mProgressBarUsoPlanDatos.setProgressDrawable(res
							.getDrawable(R.drawable.yellowprogressbar));
				} else {
					mProgressBarUsoPlanDatos.setProgressDrawable(res
							.getDrawable(R.drawable.redprogressbar));
				}
			}

			mProgressBarUsoPlanDatos.getProgressDrawable()
					.setBounds(mRectDatos);
			// Progress is in megabytes against the data plan maximum set at the start of this
			// method.
			mProgressBarUsoPlanDatos.setProgress(appState.iUltimaSumaDatos);

		}
	}

}
