/*
 * Shows how many plan minutes have been used in the current billing period, how many remain, and
 * how many days are left until the next cut. Each time the activity resumes, or the refresh menu
 * item is picked, a background CalculateUsage task does the work. It reads the plan minutes and
 * cut day from the app database, works out the period bounds, and totals outgoing call-log minutes
 * since the current cut, skipping numbers stored as frequent. The running total and call count
 * live on the shared GlobalApp object, so a later run can skip the count or add just the newest
 * call. onPostExecute then writes the results to the progress bar and two text views.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

public class StatusActivity extends Activity {
	private static final int REFRESH_ID = 1;
	private static final int RESUMEN_ID = 0;
	
	/**
	 * Ways read_logs can update the total: add only the newest call, do a full recount, keep the
	 * stored total, or zero it when there are no calls.
	 */
	private static final int CALCULA_UNO = 1;
	private static final int CALCULA_FRECUENTES = 2;
	private static final int CALCULA_TODO = 3;
	private static final int CALCULA_NADA = 4;
	private static final int CALCULA_SIN_LLAMADA = 5;
	
	/**
	 * Values for GlobalApp's running flag; doInBackground reads the log only while the flag is
	 * READ_LOG_STOPPED, so a task that finds it running skips the read.
	 */
	public static final int READ_LOG_RUNNING = 1;
	public static final int READ_LOG_STOPPED = 0;
	
	/**
	 * Divisor that turns the millisecond gap to the next cut into the day count kept in
	 * iDaysToCut; integer division drops any remainder.
	 */
	static final long EQUIVALENTE_DIVISION_DIAS = 84600000L ;
	
	/**
	 * Matched against the result of Calendar.compareTo in lastCutDate to pick which period bound
	 * to move.
	 */
	private final int CALENDAR_EQUAL = 0;
	private final int CALENDAR_BEFORE = -1;
	private final int CALENDAR_AFTER = 1;
	
	/**
	 * Period bounds set by lastCutDate: the call-log query starts at currentCutDate, and the day
	 * count runs up to nextCutDate.
	 */
	private Calendar currentCutDate;
	private Calendar nextCutDate;
	private Calendar today;
	
	private Handler handler;
	
	private CuidaDbAdapter mDbHelper;
	
	private ProgressBar mProgressBarUsoPlan;
	private TextView mdiasProximoCorteeditText1;
	private TextView mMinutosRestanteseditText1;
	
	private long iDaysToCut;
	private int screenState;
	private int iSumMin;
	
	/**
	 * Cut day of the month and plan minutes, loaded by get_parameter from the parameter rows.
	 */
	int diasCorte;
	int minutosEnPlan;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status);
		setTitle(R.string.titulo_pantalla_status);
		
		// The database adapter is shared through the application object rather than opened here.
		GlobalApp appState = ((GlobalApp)getApplicationContext());
		mDbHelper = appState.getDBcon();
		
		mProgressBarUsoPlan = (ProgressBar) findViewById(R.id.usoPlanprogressBar1);
		mdiasProximoCorteeditText1 = (TextView) findViewById(R.id.diasProximoCorteeditText1);
		mMinutosRestanteseditText1 = (TextView) findViewById(R.id.MinutosRestanteseditText1);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.d("flujo", "on resume status");
		
		screenState = 0;
		// A new task is made on each resume because an AsyncTask instance can be executed only
		// once.
		CalculateUsage task = new CalculateUsage();

		task.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, RESUMEN_ID, 0, R.string.menu_call_summary);
		menu.add(0, REFRESH_ID, 0, R.string.menu_call_refresh);
			
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean bRetValue=true;
		Intent displayDetail;
		
		switch (item.getItemId()) {

			case RESUMEN_ID:
				Log.d("statusACtivity", "iniciando intent suammrydisplay");
				displayDetail = new Intent(this, SummaryDetailDisplay.class);
				startActivity(displayDetail);

				break;
			case REFRESH_ID:
				// Refresh also needs a fresh task instance, since an AsyncTask cannot be executed
				// twice.
				CalculateUsage task = new CalculateUsage();
				task.execute();
				
				break;
			
			default:			
				bRetValue = super.onMenuItemSelected(featureId, item);
		}
		return bRetValue;
	}
	
	private class CalculateUsage extends AsyncTask<String, Void, String>{
		GlobalApp appState;
		
		@Override
		protected String doInBackground(String... params) {
			appState = ((GlobalApp)getApplicationContext());
			
			// If another task has already set the flag to running, nothing is read, and
			// onPostExecute just redisplays the current fields and the shared total.
			switch (appState.getRunning()) {
				case READ_LOG_STOPPED:
					appState.setRunning(READ_LOG_RUNNING);
					get_parameter();
					
					read_logs();
					appState.setRunning(READ_LOG_STOPPED);
			}		
			return null;
		}

		@Override
        protected void onPostExecute(String result) {
			setScreenValues();

		}
		
		/*
		 * Lee la informacion del plan del telefono
		 * */		
		private void get_parameter() {
			
			Cursor parametro = mDbHelper.fetchParametros();
			
			// Row position 0 is read as the plan minutes and position 1 as the cut day. When there
			// are no rows, defaults are inserted and then read.
			if (parametro.getCount()>0) {
				parametro.moveToPosition(0);
				minutosEnPlan = parametro.getInt(parametro.getColumnIndexOrThrow("valor"));
				parametro.moveToPosition(1);
				diasCorte = parametro.getInt(parametro.getColumnIndexOrThrow("valor"));
			} else {
				// los datos del plan del usuario no existen, se agregan a la base de datos
				mDbHelper.agregaParametros();
				parametro.close();
				// After the defaults are inserted, the method calls itself again to read them,
				// closing this cursor first.
				get_parameter();
				return;
			}
			parametro.close();
		}
		
		/*
		 * Verifica  que exista informacion del plan del telefono
		 * */		
		private void verificaParametros() {
			
			// Inserts the default plan rows only when the table is empty; unlike get_parameter, it
			// does not read them back.
			Cursor parametro = mDbHelper.fetchParametros();
			int cuenta = parametro.getCount();
			if (cuenta==0) mDbHelper.agregaParametros();
			
			try {
				parametro.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void read_logs() {
			String[] strFields = {android.provider.CallLog.Calls.NUMBER, 
					              android.provider.CallLog.Calls.DATE, 
					              android.provider.CallLog.Calls.DURATION};
			
        // Ascending date order puts the newest call last, which the CALCULA_UNO branch relies on.
        String strOrder = android.provider.CallLog.Calls.DATE;
		
		// Midnight of the current day; its day of month is used to detect a new day, and it is the
		// start point for the days-to-cut count.
		Calendar _today = Calendar.getInstance();		
		
		_today.set(Calendar.HOUR_OF_DAY, 0);
		_today.set(Calendar.MINUTE, 0);
		_today.set(Calendar.SECOND, 0);

		int recalcula = _today.get(Calendar.DATE);
		
		
        // Must run before the query, because it fills currentCutDate, which bounds the query, and
        // nextCutDate, which is used for iDaysToCut.
        lastCutDate();
        
        // Outgoing calls since the current cut date, oldest first, so the last row is the newest.
        Cursor mCallCursor = getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, 
        		                                        strFields, 
        		                                        android.provider.CallLog.Calls.DATE  
        		                                        + ">=? and " 
        		                                        + android.provider.CallLog.Calls.TYPE 
        		                                        + " = " + android.provider.CallLog.Calls.OUTGOING_TYPE, 
        		                                        new String[] {String.valueOf(currentCutDate.getTimeInMillis())}, 
        		                                        strOrder);
        
        // Stored frequent numbers; calls to them are left out of the total.
        Cursor mFrecuentes = mDbHelper.fetchAllNotes(CuidaDbAdapter.KEY_OUTGOING_YES);
        mCallCursor.moveToFirst();
        mFrecuentes.moveToFirst();
        
        int _count = mCallCursor.getCount();
		int iCalculo;
        
		// Picks how much work to do from state kept on GlobalApp. A full recount runs when the
		// stored run day differs from today's day of month or the stored sum is zero. Nothing is
		// recounted when the call count equals the last count. Only the newest call is added when
		// exactly one call was added. Any other change gets a full recount. Example: last count 7
		// and now 8 gives CALCULA_UNO, while now 10 gives CALCULA_TODO.
		if (appState.getLastRunDate() != recalcula) {
			iCalculo = CALCULA_TODO;
		}else {
			if (appState.iUltimaSuma==0) {
				iCalculo = CALCULA_TODO;
			} else {
				if (appState.iCuentaRegistros == _count){
					iCalculo = CALCULA_NADA;
				} else {
					if (appState.iCuentaRegistros+1 == _count) {
						iCalculo = CALCULA_UNO;
					} else {
						iCalculo = CALCULA_TODO;
					}
				}
			}
		}
		
		// Overrides any earlier choice, because the do-while loops below read the current row
		// before testing for a next one and so need at least one row.
		if (_count == 0) iCalculo = CALCULA_SIN_LLAMADA;
		
        
        iSumMin=0;
		
		int iSegundos;
		
        Boolean bFrecuenteEncontrado;
        int iMin;
		String sTempCall;
		String sTempFrec;
		float dMin;
        Boolean bmFrecuentes = false;
        
        // Whole days from today's midnight to the next cut.
        iDaysToCut = (nextCutDate.getTimeInMillis()-_today.getTimeInMillis())/EQUIVALENTE_DIVISION_DIAS;
        
		switch (iCalculo) {
		case CALCULA_TODO:
			// Reset so that the stored total after the loop equals this recount alone.
			appState.iUltimaSuma = 0;
			
	        if (mFrecuentes.getCount()>=1) bmFrecuentes = true;
	        
	        do {
				bFrecuenteEncontrado = false;
				iSegundos = mCallCursor.getInt(mCallCursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.DURATION));
								
		        // Bills per started minute: 1 to 60 seconds count as 1, and longer calls round up.
		        // Example: 61 s gives 1.0167, which truncates to 1, and the fraction adds 1 for 2;
		        // 120 s gives exactly 2; 0 s gives 0.
		        if (iSegundos>=1 && iSegundos<=60) {
		        	iMin = 1;	    
		        } else{
		        	dMin = iSegundos / 60.0F;
		        	iMin = (int) dMin;
		        	float dfraction = dMin - iMin;
		        	if (dfraction < 1.0F && dfraction > 0.0F)
		        		iMin++;
		        }
	        	        	
	        	if (bmFrecuentes) {
	        		// Scans every frequent number for each call, comparing both after formatNumber
	        		// and ignoring case; the scan does not stop at the first match.
	        		do {
	        			sTempFrec = PhoneNumberUtils.formatNumber(mFrecuentes.getString(mFrecuentes.getColumnIndexOrThrow("number")));
	        			sTempCall = PhoneNumberUtils.formatNumber(mCallCursor.getString(mCallCursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.NUMBER)));

	        			if (sTempFrec.equalsIgnoreCase(sTempCall)) {
	        				bFrecuenteEncontrado = true;
	        			}
	        		} while (mFrecuentes.moveToNext());
	        		// Rewinds so the next call scans the frequent list from its start.
	        		mFrecuentes.moveToFirst();
	        	}
	        	if (!bFrecuenteEncontrado) {
	        		iSumMin = iSumMin + iMin;		        		
		        }	
			} while (mCallCursor.moveToNext());
			
			// Saves the call count and the sum so the next run can choose CALCULA_NADA or
			// CALCULA_UNO.
			if (mCallCursor.isClosed() && mFrecuentes.isClosed()){
				appState.iCuentaRegistros = 0;
				appState.iUltimaSuma = 0;
			} else {					    	        						
		        appState.iCuentaRegistros = mCallCursor.getCount();
		        appState.iUltimaSuma = appState.iUltimaSuma + iSumMin; 							
			}

			break;				
		case CALCULA_UNO:
			iSumMin = 0;
			// The new count is stored first. The stored sum is then raised by the newest call's
			// minutes unless that call went to a frequent number.
			appState.iCuentaRegistros = mCallCursor.getCount();
			// Only the cursor's last row, the newest call, is added: moveToNext from the last row
			// returns false, so the loop runs once.
			mCallCursor.moveToLast();
	        if (mFrecuentes.getCount()>=1) bmFrecuentes = true;
	        do {
				bFrecuenteEncontrado = false;
				iSegundos = mCallCursor.getInt(mCallCursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.DURATION));
								
		        if (iSegundos>=1 && iSegundos<=60) {
		        	iMin = 1;	    
		        } else{
		        	dMin = iSegundos / 60.0F;
		        	iMin = (int) dMin;
		        	float dfraction = dMin - iMin;
		        	if (dfraction < 1.0F && dfraction > 0.0F)
		        		iMin++;
		        }
		        
		        if (bmFrecuentes) {
	        		sTempCall = PhoneNumberUtils.formatNumber(mCallCursor.getString(mCallCursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.NUMBER)));
	        		do {
	        			sTempFrec = PhoneNumberUtils.formatNumber(mFrecuentes.getString(mFrecuentes.getColumnIndexOrThrow("number")));
	        			
	        			if (sTempFrec.equalsIgnoreCase(sTempCall)) {
	        				bFrecuenteEncontrado = true;
	        			}
	        		} while (mFrecuentes.moveToNext());
	        		mFrecuentes.moveToFirst();
	        	}
	        	if (!bFrecuenteEncontrado) {
	        		iSumMin = iSumMin + iMin;
		        }	
			} while (mCallCursor.isClosed() || mCallCursor.moveToNext());

	        appState.iUltimaSuma = appState.iUltimaSuma + iSumMin; 
			break;
		case CALCULA_NADA:
			// The count has not changed, so the stored total stays and the plan parameters are
			// read again.
			get_parameter();
			break;
		case CALCULA_SIN_LLAMADA:
			// No outgoing calls since the cut, so the shown usage is zero; iCuentaRegistros is
			// left as it was.
			appState.iUltimaSuma = 0;
	        break;
		}
		
        // Both cursors are closed on every path; a failure while closing is only printed.
        try {
			mCallCursor.close();	
			mFrecuentes.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
	}
	
		/**
		 * Builds both period bounds from diasCorte, so get_parameter must have run first. Both
		 * start as this month's cut day at midnight, while _today keeps the current time, so on
		 * the cut day itself any time after midnight compares as after. Example with cut day 15:
		 * on the 10th, current moves to last month's 15th and next stays this month's 15th. On the
		 * 20th, current stays this month's 15th and next moves to next month's 15th.
		 */
		private void lastCutDate () {

			Calendar _today = Calendar.getInstance();		

			currentCutDate = Calendar.getInstance();
			currentCutDate.set(Calendar.DATE, diasCorte);
			currentCutDate.set(Calendar.HOUR_OF_DAY, 0);
			currentCutDate.set(Calendar.MINUTE, 0);
			currentCutDate.set(Calendar.SECOND, 0);
			Log.d("compareTo",""+ _today.compareTo(currentCutDate));

			nextCutDate = Calendar.getInstance();
			nextCutDate.set(Calendar.DATE, diasCorte);
			nextCutDate.set(Calendar.HOUR_OF_DAY, 0);
			nextCutDate.set(Calendar.MINUTE, 0);
			nextCutDate.set(Calendar.SECOND, 0);
			
			switch (_today.compareTo(currentCutDate)) {			
				case CALENDAR_BEFORE:
					// add moves the year too, so in January the cut is December of last year.
					currentCutDate.add(Calendar.MONTH, -1);

					break;
				case CALENDAR_EQUAL:
					// cuando hoy es el dia de corte el corte actual es el del mes anterior
					currentCutDate.add(Calendar.MONTH, -1);
					break;
				case CALENDAR_AFTER:
					// entra a este sector solo cuando ya se paso el dia de corte 
					// de la fecha actual
					nextCutDate.add(Calendar.MONTH, 1);

					break;
			}

			Log.d("fechas corte _today", "lastCutDate()");
			Log.d("fechas corte _today", _today.get(Calendar.MONTH)+":"+_today.get(Calendar.DAY_OF_MONTH)+":"+_today.get(Calendar.YEAR));
			Log.d("fechas corte current", currentCutDate.get(Calendar.MONTH)+":"+currentCutDate.get(Calendar.DAY_OF_MONTH));
			Log.d("fechas corte next", nextCutDate.get(Calendar.MONTH)+":"+nextCutDate.get(Calendar.DAY_OF_MONTH));
			
		}
		
		/**
		 * Runs on the UI thread from onPostExecute. The bar's maximum is the plan minutes and its
		 * progress is the shared total. When usage exceeds the plan, the ninguno string is shown
		 * instead of a negative number. Example: plan 200 and used 150 shows 50; used 230 shows
		 * the string.
		 */
		private void setScreenValues() {
			mProgressBarUsoPlan.setMax(minutosEnPlan);
			mProgressBarUsoPlan.setProgress(appState.iUltimaSuma);
			Log.i("ProgressBar", String.valueOf(appState.iUltimaSuma));
			
			mdiasProximoCorteeditText1.setText(String.valueOf(iDaysToCut));

			if ((minutosEnPlan - appState.iUltimaSuma)<0) {
				mMinutosRestanteseditText1.setText(getResources().getString(R.string.ninguno));				
			} else {
				mMinutosRestanteseditText1.setText(String.valueOf(minutosEnPlan - appState.iUltimaSuma));
			}
			
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("screen onPause status:","");
		
		screenState = 1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("screen onPause status:","");
		
		screenState = 1;
	}
	
}
