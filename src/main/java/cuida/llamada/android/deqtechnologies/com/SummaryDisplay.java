/*
 * Shows a plan-usage summary screen: minutes spent on outgoing calls since the last cut date and
 * mobile data used this billing month, each against the plan size with a colored progress bar.
 * onCreate wires the views, an ad banner and the buttons. Each onResume starts a CalculateUsage
 * background task that reads the plan parameters from the database adapter, works out the cut
 * dates, sums call-log minutes, and folds the device byte counters into a monthly data total.
 * Results pass through this activity's fields and the shared GlobalApp state, so later runs on the
 * same day can add only the newest call instead of recounting. onPostExecute then paints the
 * results on the UI thread.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.util.Calendar;
import java.util.HashMap;

public class SummaryDisplay extends Activity {
	private TextView mToday;
	private ProgressBar mProgressBarUsoPlan;
	private CuidaDbAdapter mDbHelper;
	/**
	 * The task declares its own minutosEnPlan, which shadows this field inside CalculateUsage, so
	 * the task's reads and writes go to its own copy.
	 */
	int minutosEnPlan;
	private static final int RESUMEN_ID=0;
	private static final int REFRESH_ID=1;  
	
	/**
	 * Modes chosen in read_logs from the previous run's state; they decide whether call minutes
	 * are summed from scratch, from the newest row only, or not at all.
	 */
	private static final int CALCULA_UNO=1;
	private static final int CALCULA_FRECUENTES=2;
	private static final int CALCULA_TODO=3;
	private static final int CALCULA_NADA=4;
	private static final int CALCULA_SIN_LLAMADA=5;
	
    /**
     * Matched against Calendar.compareTo results in lastCutDate.
     */
    public static final int CALENDAR_BEFORE = -1;
    public static final int CALENDAR_EQUAL = 0;
    public static final int CALENDAR_AFTER = 1;
    private TextView mMinutosPorcentaje,mdiasProximoCorteeditText1,mMinutosRestanteseditText1,mMinutosUsados;
    private TextView mDatosUsados, mDatosPorUsar;
    private ProgressBar mProgressBarUsoPlanDatos;
    private Calendar currentCutDate,nextCutDate;
	
    private static final boolean DEBUG = true;
    private Button mSalirButon , mNewCall ,mRedial;
	private String phonenumber;
	/**
	 * Megabytes counted so far this billing month. get_parameter loads it from parameter row 3,
	 * and readDataLogs adds to it and writes it back.
	 */
	private int ultimaSumaDatos;
	/**
	 * Device counter value in MB at the last reading. It is the baseline from which readDataLogs
	 * measures new usage.
	 */
	private int ultimaSumaEspecialDatos;
	/**
	 * Zero-based month index of nextCutDate at the last monthly data reset. lastCutDate compares
	 * it to decide whether to reset again.
	 */
	private int ultimaMesBorradoDatos;
	int diasCorte;
	int datosEnPlan;
	private int screenState;
	
	private Handler handler;
	GlobalApp appState;
	
	private AdView adView;
	/* Your ad unit id. Replace with your actual ad unit id. */
	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	
	/**
	 * Values handed to appState.setSummaryOnDisplay; only onDestroy reports ONDISPLAY_NO.
	 */
	static final int ONDISPLAY_YES = 1;
	static final int ONDISPLAY_NO = 2;
/***********Carga de la Screen************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        setContentView(R.layout.summary);
        setTitle(R.string.screen_summary_name);    
        // Create the adView
        adView = new AdView(this);

        adView.setAdUnitId(MY_AD_UNIT_ID);
        adView.setAdSize(AdSize.BANNER);
        // Add the AdView to the view hierarchy. The view will have
        // no size until the ad is loaded.
        LinearLayout layoutAnuncios = (LinearLayout) findViewById(R.id.linearLayoutAnuncios);
        layoutAnuncios.addView(adView);
        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder()
        .build();
        adView.loadAd(adRequest);
	    mToday  = (TextView)findViewById(R.id.textViewToday);
        appState = (GlobalApp)getApplicationContext();
		// The adapter comes from the application object, so this screen and the task share one
		// database connection.
		mDbHelper = this.appState.getDBcon();
		// init controles de pantalla
		mProgressBarUsoPlan=(ProgressBar)this.findViewById(R.id.pbplanuso);
		mProgressBarUsoPlanDatos=(ProgressBar)this.findViewById(R.id.pbplanusodatos);
		mdiasProximoCorteeditText1 = (TextView)findViewById(R.id.textViewSummaryDiasParaCorte);
		mMinutosRestanteseditText1 = (TextView)findViewById(R.id.textViewSummaryMinutosSinUsar);
		mMinutosUsados=(TextView)findViewById(R.id.textViewMinutosUsados);
		mDatosUsados=(TextView)findViewById(R.id.textViewSummaryDatosUsados);
		mDatosPorUsar=(TextView)findViewById(R.id.textViewSummaryDatosSinUsar);
		mSalirButon = (Button)findViewById(R.id.buttonSalir);
		mNewCall=(Button)findViewById(R.id.buttonNewCall);
		mRedial=(Button)findViewById(R.id.buttonRedial);

		// The buttons and progress bar must be looked up before listeners are attached to them.
		createListeners();
		// This is the same call get_parameter falls back on when the parameter cursor does not
		// hold exactly six rows.
		mDbHelper.verificaparametros();
	}

	/***********Listeners ********************************************************************/	
	private void createListeners() {
		// Clic event para salir		
		mSalirButon.setOnClickListener(
		new View.OnClickListener() {
			public void onClick(View view) {
				setResult(RESULT_OK);
				finish();			
			}
		});		
		//Clic evet que te lleve al marcador de phone
		mNewCall.setOnClickListener(
		new View.OnClickListener() {
			public void onClick(View view) {
				setResult(RESULT_OK);
				// Opens the system dialer rather than placing a call.
				Intent ni = new Intent("android.intent.action.CALL_BUTTON"); 
				ni.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//request a new task with flag
				startActivity(ni);
			}
		});

		//Clic event para realizar una llamada con el mismo numero		
		mRedial.setOnClickListener(
		new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK);
				try {
					// phonenumber is taken from the launching intent in onResume; when it is null
					// no call starts. Any exception from building or starting the call is printed
					// and the tap does nothing.
					Uri uri = Uri.fromParts("tel", phonenumber, null);
					if (phonenumber != null) {
						Intent redialIntent = new Intent(Intent.ACTION_CALL, uri);
						redialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(redialIntent);
					}
				} catch (Exception e) { 
					e.printStackTrace();}
				}
		});

		mProgressBarUsoPlan.setOnClickListener(
		new View.OnClickListener() {
			public void onClick(View v) {	
					setResult(RESULT_OK);							
					try{
						// currentCutDate is only set once the task's lastCutDate has run, and it
						// is passed to the detail screen as milliseconds under key "1". Any
						// exception here, including one from a not-yet-set date, is caught and
						// ignored.
						if(validateversionnumber()){
							Intent callsummarydetailDisplayIntent = new Intent(SummaryDisplay.this, CallSummaryDetails.class);
							callsummarydetailDisplayIntent.putExtra("1",currentCutDate.getTimeInMillis());
							callsummarydetailDisplayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(callsummarydetailDisplayIntent);
						}
					}catch(Exception e){
					}
			}
		});
	}
	
	protected boolean validateversionnumber(){
		boolean retorno=false;
		// True only from API level 11 upward.
		if(Build.VERSION.SDK_INT>10){
			retorno=true;
		}
		return retorno;
	}
			
	/******Pinta informacion en pantalla ************************************************************************************************/
	@Override
	public void onResume() {
		super.onResume();
		// The number is read again on every resume, so a new intent's extra replaces the old one
		// only when extras exist.
		Bundle extras = getIntent().getExtras();  		
		    if (extras != null) {  		    	
		    	phonenumber = extras.getString(Intent.EXTRA_PHONE_NUMBER);
		    }
		appState.setSummaryOnDisplay(ONDISPLAY_YES);
		// An AsyncTask instance can run only once, so each resume builds a new one. loadContext
		// must come before execute because the background work uses the task's appState and
		// mDbHelper.
		CalculateUsage task = new CalculateUsage();
		task.loadContext(this);
		task.execute();
	    adView.resume();
	}
	
	@Override
	  protected void onPause() {
		super.onPause();
		// Pausing leaves the display flag at ONDISPLAY_YES; only onDestroy clears it.
		appState.setSummaryOnDisplay(ONDISPLAY_YES);
		screenState=1;
	    adView.pause();
	    super.onPause();
	}

	@Override
	protected void onDestroy() {
	  super.onDestroy();
	  appState.setSummaryOnDisplay(ONDISPLAY_NO);
	  adView.destroy();
	}

	/**
	 * Runs the usage calculation off the UI thread in three steps. onPreExecute loads parameters
	 * and blanks the views. doInBackground reloads parameters, sums call minutes and updates the
	 * data total. onPostExecute paints the results. Its appState, mDbHelper and minutosEnPlan
	 * fields shadow the activity's fields of the same names.
	 */
	private class CalculateUsage extends AsyncTask<String,Integer,String>{
		Context	_context;
		GlobalApp appState;
		CuidaDbAdapter mDbHelper;
		private String sDaysToCut;
		private String sToday;
		private String sUltimaSuma;
		private String sMinutosRestantes;
		private int minutosEnPlan;

				private void loadContext(Context AppContext) {
					this._context = AppContext;
					// getApplicationContext here resolves to the enclosing activity's method, not
					// to the context passed in.
					appState = (GlobalApp)getApplicationContext();
					mDbHelper =appState.getDBcon();
				}
				@Override
				protected String doInBackground(String... arg0) {

					// trae parametros
					get_parameter();  			

					read_logs();
					readDataLogs();
					// When the shared run state is READ_LOG_STOPPED it is set to RUNNING and
					// straight back to STOPPED; any other state is left unchanged.
					int  runState=appState.getRunning();

					switch (runState){
						default : 
							break;	
						case StatusActivity.READ_LOG_STOPPED  :
							appState.setRunning(StatusActivity.READ_LOG_RUNNING);
							appState.setRunning(StatusActivity.READ_LOG_STOPPED);
					}

					return null;
				}

				@Override
				protected void onPreExecute(){
					//	trae parametros
					get_parameter();				
					//init controles de pantalla
					mProgressBarUsoPlan.setMax(minutosEnPlan);
					mProgressBarUsoPlan.setProgress(0);
					// The placeholders stay until onPostExecute replaces them.
					mdiasProximoCorteeditText1.setText("--");
					mMinutosUsados.setText("--");
					mToday.setText("--");
					mDatosUsados.setText("--");
					mDatosPorUsar.setText("--");
					mMinutosRestanteseditText1.setText("--");

					mProgressBarUsoPlanDatos.setMax(datosEnPlan);
					mProgressBarUsoPlanDatos.setProgress(0);									
				}

				@Override
				protected void onPostExecute(String result){
					//	pinta la informacion en pantalla
					setScreenValues();							
				}
				
				private void readDataLogs(){
					// Both counters are bytes for mobile interfaces. The sum is divided by 1048576
					// and truncated to whole MB; for example, 5,500,000 bytes gives 5.
					long receivedData= TrafficStats.getMobileRxBytes();
					long sendData    = TrafficStats.getMobileTxBytes();
					
					long  sumSend = (receivedData+sendData);
					int iSumMb=(int)(sumSend/1048576);
					int iUltimaSumaEspecial;
					// este valor es la ultima suma especial que se quedo en la base de datos
					// esta puede ser los datos que se tenian al cargar el celular la primera vez
					iUltimaSumaEspecial=ultimaSumaEspecialDatos;
				if (DEBUG) { Log.e("readdatalogs - Antes:" ,"*******************************************" );}
					// Builds a new baseline instead of counting usage when no baseline is stored
					// yet (first run or after the monthly reset) or when the device counter reads
					// 0. Rebasing means that run adds nothing; the device counters sum to -2 when
					// unsupported, which divides to 0 MB and lands here. A counter below the
					// baseline restarted (a reboot), so all it reads is added.
					if (iUltimaSumaEspecial ==0 || iSumMb==0){  // el valor de datos en equipo es igual a cero
						iUltimaSumaEspecial =iSumMb;
					}else if(iSumMb < iUltimaSumaEspecial){ // iSumMb
					    						// es menor a lo que hay en la base possiblemente ya lo cargo en los datos con respecto 
						                        //                     el mes
						iUltimaSumaEspecial=0;
					}
					
					// Worked example: stored total 120, baseline 300, counter 350 gives a
					// difference of 50, a total of 170 and a new baseline of 350. After a reboot,
					// a counter of 40 against a baseline of 300 clears the baseline, so 40 is
					// added.
					int iDiferenciaEnCorridoEnEquipo=0;

					iDiferenciaEnCorridoEnEquipo=iSumMb- iUltimaSumaEspecial ;
					
					if (iDiferenciaEnCorridoEnEquipo != 0){
						ultimaSumaDatos=(ultimaSumaDatos+(iDiferenciaEnCorridoEnEquipo));
						iUltimaSumaEspecial=iSumMb;
					}
					if (DEBUG) { Log.e("readdatalogs - Despues:" ,"*******************************************" );}
					// The shared copy is what setScreenValues draws. Both values are saved so the
					// next run measures from this reading.
					appState.iUltimaSumaDatos=ultimaSumaDatos;
					mDbHelper.updateParametros(CuidaDbAdapter.CONF_ACUMULADO_MES_CORRIENTE_DATOS,String.valueOf(ultimaSumaDatos));
					mDbHelper.updateParametros(CuidaDbAdapter.CONF_ACUMULADO_MES_ESPECIAL_DATOS,String.valueOf(iUltimaSumaEspecial));
				}
			
				/**
				 * Reads the six parameter rows by position: plan minutes, cut day, plan data,
				 * month data total, data baseline and last reset month. The row order returned by
				 * fetchParametros is therefore the contract. When the count is not six, all these
				 * fields keep their previous values, which are zero on a first run.
				 */
				private void get_parameter() {
					//--	get_parameter	--------
					Cursor parametro = mDbHelper.fetchParametros();
					
					// trae el cursor con los valores de los parametros ..si los hubiese
					if(parametro.getCount()==6 && parametro !=null){
						parametro.moveToPosition(0);
						minutosEnPlan =parametro.getInt(parametro.getColumnIndexOrThrow("valor"));

						parametro.moveToPosition(1);
						diasCorte=parametro.getInt(parametro.getColumnIndexOrThrow("valor"));

						parametro.moveToPosition(2);
						datosEnPlan=parametro.getInt(parametro.getColumnIndexOrThrow("valor"));

						parametro.moveToPosition(3);
						ultimaSumaDatos=parametro.getInt(parametro.getColumnIndexOrThrow("valor"));

						parametro.moveToPosition(4);
						ultimaSumaEspecialDatos=parametro.getInt(parametro.getColumnIndexOrThrow("valor"));
						
						parametro.moveToPosition(5);
						ultimaMesBorradoDatos=parametro.getInt(parametro.getColumnIndexOrThrow("valor"));
					}else{
						mDbHelper.verificaparametros(); 
					}
					
					if (DEBUG) { Log.d("minutosEnPlan:", String.valueOf(minutosEnPlan) ); }
					if (DEBUG) { Log.d("diasCorte:", String.valueOf(diasCorte) ); }
					if (DEBUG) { Log.d("ultimaSumaDatos:", String.valueOf(ultimaSumaDatos) ); }
					if (DEBUG) { Log.d("ultimaMesBorradoDatos:", String.valueOf(ultimaMesBorradoDatos) ); }
					if (DEBUG) { Log.d("ultimaMesBorradoDatos:", String.valueOf(datosEnPlan) ); }
					parametro.close();
				}	
				//Lee todo el log y selecciona de el los registros que den en el mes fiscal del usuario
				private void read_logs(){
					GlobalApp appState = (GlobalApp)getApplicationContext();
				
					// Hours, minutes and seconds are cleared so daysToCut counts from the start of
					// today. recalcula, the day of month, is what appState stores as the last run
					// date.
					Calendar today=Calendar.getInstance();
	                today.set(Calendar.HOUR_OF_DAY, 00);
	                today.set(Calendar.MINUTE, 00);
	                today.set(Calendar.SECOND, 00);
	                int recalcula=today.get(Calendar.DAY_OF_MONTH);
	                
					int calculo;
					boolean bmFrecuentes=false;
					boolean bFrecuenteEncontrado=false;
					// lastCutDate must run first because it sets both cut dates used just below
					// and in the query.
					lastCutDate();
					// The millisecond gap is integer-divided by
					// StatusActivity.EQUIVALENTE_DIVISION_DIAS, so any partial unit is dropped.
					long daysToCut =(nextCutDate.getTimeInMillis()-today.getTimeInMillis())/StatusActivity.EQUIVALENTE_DIVISION_DIAS;
		
					Cursor mCallCursor=null;
					Cursor mFrecuentes=null;
			
					// Calls to numbers in this cursor's "number" column are left out of the minute
					// sum.
					mFrecuentes = mDbHelper.fetchAllNotes(CuidaDbAdapter.KEY_OUTGOING_YES);
					mFrecuentes.moveToFirst();
		
					try{
						Thread.sleep(500);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
							 
		        	String[] strFields = { android.provider.CallLog.Calls.NUMBER, CallLog.Calls.DATE,  		        			
		        			CallLog.Calls.DURATION};
		        	String strOrder = android.provider.CallLog.Calls.DATE;						
					// Only outgoing calls (TYPE 2) dated on or after the current cut date are
					// selected, in ascending date order, so the last row is the newest call.
					mCallCursor = getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI,strFields,
							"DATE>=? and TYPE = 2",
					new String[] {String.valueOf(currentCutDate.getTimeInMillis())},strOrder);
					
					int total_registros=0;
					// A null cursor is reported through Mint and treated as zero calls.
					if (mCallCursor==null){
						HashMap<String, Object> mydata =new HashMap<String, Object>();
						mydata.put("fecha",strOrder);
						mydata.put("Corte", nextCutDate.get(Calendar.MONTH));
						Mint.logEvent("Null en mCallCursor 24", MintLogLevel.Info,mydata);	
						total_registros=0;
						if (DEBUG) { Log.d("summaryDisplay", "mCAllCursor null" ); }
					}else{
						total_registros=mCallCursor.getCount();	
					}
							
		/*variables para manejar iCuentaRegistros y total_registros 
		 * CALCULO TODO: cambio el dia o no hay suma previa, se recalcula todo
		 * CALCULO UNO: total de registros se incremento en uno 
		 * CALCULO NADA: total de registros es igual a la anterior
		 * CALCULO SIN LLAMADA: no hay registros
		 */		
					if (appState.getLastRunDate()!=recalcula){
						calculo=CALCULA_TODO;	
					} else if (appState.iUltimaSuma==0){
						calculo=CALCULA_TODO;
					} else if (appState.iCuentaRegistros==total_registros){
						calculo=CALCULA_NADA;
					} else if ((appState.iCuentaRegistros+1)==total_registros){
						calculo=CALCULA_UNO;
					} else{
						calculo=CALCULA_TODO;
					}

					// The count is stored before summing so the next run compares against this
					// run's total.
					appState.iCuentaRegistros=(total_registros);

					// aqui se calcula las llamadas.
					if (total_registros==0)calculo=CALCULA_SIN_LLAMADA;
					int iSumMin=0;
					switch (calculo){
						case CALCULA_SIN_LLAMADA:
							appState.iUltimaSuma=0;
							break;
						case CALCULA_TODO:
							mCallCursor.moveToFirst();
							if (mFrecuentes.getCount()>=1)bmFrecuentes=true;
							else bmFrecuentes=false;
	
							do {
								bFrecuenteEncontrado=false;
								// Rounds each call up to whole minutes. For example, 1 to 60
								// seconds gives 1, 61 seconds gives 1.0167 and so 2, 120 seconds
								// gives exactly 2, and 0 seconds gives 0.
								int iSegundos=mCallCursor.getInt(mCallCursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.DURATION));
								
								int iMin=0;
								if (iSegundos >=1 && iSegundos <=60){
									iMin=1;
								}else{
									float dMin=(float)iSegundos/60;
									iMin=(int)dMin;
									float dfraction=dMin-iMin;
									
									if (dfraction<1 && dfraction>0)iMin=iMin+1;									
								}
							
								// Each call's number, formatted by PhoneNumberUtils, is compared
								// against every formatted number in the list. The list cursor is
								// then rewound for the next call.
								if(bmFrecuentes){
									do{
										String sTemp=mFrecuentes.getString(mFrecuentes.getColumnIndexOrThrow("number"));
										String sFrecuente=PhoneNumberUtils.formatNumber(sTemp);
										sTemp=mCallCursor.getString(mCallCursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.NUMBER));
										String sNumTemp =PhoneNumberUtils.formatNumber(sTemp);
										if(sFrecuente.equalsIgnoreCase(sNumTemp)){
											bFrecuenteEncontrado=true;
										}
									}while(mFrecuentes.moveToNext());
									mFrecuentes.moveToFirst();
								}
	
								if (bFrecuenteEncontrado==false){
									iSumMin+=iMin;
								}
							}while (mCallCursor.moveToNext());
	
	
							// Only a full recount stores the run day. UNO and NADA are reachable
							// only while that day still matches.
							appState.iUltimaSuma=iSumMin;
							appState.setLastRunDate(recalcula);
							break;
	
						// The previous iUltimaSuma is kept unchanged; only the parameters are
						// reloaded.
						case CALCULA_NADA:
							get_parameter();
							break;
	
						case CALCULA_UNO:
							// Starts at the newest call. Because the cursor is open and moveToNext
							// from the last row returns false, the body runs once and only that
							// call's minutes are added.
							mCallCursor.moveToLast();
							if (mFrecuentes.getCount()>=1)bmFrecuentes=true;
							else bmFrecuentes=false;
	
							do {
								bFrecuenteEncontrado=false;
								int iSegundos=mCallCursor.getInt(mCallCursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.DURATION));								
								int iMin=0;
								if (iSegundos >=1 && iSegundos <=60){
									iMin=1;
								}else{
									float dMin=(float)iSegundos/60;
									iMin=(int)dMin;
									float dfraction=dMin-iMin;
									
									if (dfraction<1 && dfraction>0)iMin=iMin+1;									
								}
							
								if(bmFrecuentes){
									String sTemp=mCallCursor.getString(mCallCursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.NUMBER));
									String sNumTemp=PhoneNumberUtils.formatNumber(sTemp);									
									do{
										String sFrec=mFrecuentes.getString(mFrecuentes.getColumnIndexOrThrow("number"));
										String sFrecuente=PhoneNumberUtils.formatNumber(sFrec);
										if(sFrecuente.equalsIgnoreCase(sNumTemp)){
											bFrecuenteEncontrado=true;
										}
									}while(mFrecuentes.moveToNext());
									mFrecuentes.moveToFirst();
								}
	
								if (bFrecuenteEncontrado==false){
									iSumMin+=iMin;
								}
							}while (mCallCursor.isClosed() || mCallCursor.moveToNext());
							appState.iUltimaSuma=(appState.iUltimaSuma+iSumMin);
							break;
					}
					
					if (mCallCursor !=null) mCallCursor.close();
					mFrecuentes.close();
					sDaysToCut=String.valueOf(daysToCut);
					sToday 			 =String.valueOf(today.get(Calendar.DAY_OF_MONTH));
					sUltimaSuma		 =String.valueOf(appState.iUltimaSuma);
					
					// Example: a plan of 300 with 320 used gives a negative remainder, so the
					// R.string.ninguno text is shown instead of a number.
					if ((minutosEnPlan-appState.iUltimaSuma)<0){
						sMinutosRestantes=getResources().getString(R.string.ninguno);
					}else{
						sMinutosRestantes=String.valueOf(minutosEnPlan-appState.iUltimaSuma);
					}
				}
				
				/**
				 * Both dates start on day diasCorte of the current month at midnight. Example with
				 * cut day 15: on March 10, today is before the cut, so current becomes Feb 15 and
				 * next stays Mar 15. On Mar 20 current stays Mar 15 and next becomes Apr 15. On
				 * the 15th itself, the time of day is later than midnight, so the case is AFTER.
				 */
				private void lastCutDate() {

					Calendar today=Calendar.getInstance();
					
					currentCutDate=Calendar.getInstance();
					currentCutDate.set(Calendar.DATE, diasCorte);
					currentCutDate.set(Calendar.HOUR_OF_DAY, 00);
					currentCutDate.set(Calendar.MINUTE, 00);
					currentCutDate.set(Calendar.SECOND, 00);					
					
					nextCutDate=Calendar.getInstance();
					nextCutDate.set(Calendar.DATE, diasCorte);
					nextCutDate.set(Calendar.HOUR_OF_DAY, 00);
					nextCutDate.set(Calendar.MINUTE, 00);
					nextCutDate.set(Calendar.SECOND, 00);										
					
					
				    switch (today.compareTo(currentCutDate)) {
				        case CALENDAR_BEFORE:
							// roll changes only the month field. Going from January to December
							// would leave the year unchanged, so the year is rolled back as well;
							// for example, Jan 15 becomes Dec 15 of the prior year.
							currentCutDate.roll(Calendar.MONTH, false);
				        	 if (currentCutDate.get(Calendar.MONTH ) ==Calendar.DECEMBER){
				        		 currentCutDate.roll(Calendar.YEAR, false);
				        	 }
				        	break;
				        case CALENDAR_EQUAL:
							currentCutDate.roll(Calendar.MONTH, false);
				        	 if (currentCutDate.get(Calendar.MONTH ) ==Calendar.DECEMBER){
				        		 currentCutDate.roll(Calendar.YEAR, false);
				        	 }				        	
				        	break;
				        case CALENDAR_AFTER:
				        	
							nextCutDate.add(Calendar.MONTH, 1);
							
							// Runs once per new billing month. It stores the new month, zeroes the
							// data total and baseline, and reloads them so readDataLogs rebases
							// from the current counter instead of adding to last month.
							if (ultimaMesBorradoDatos !=nextCutDate.get(Calendar.MONTH)){
								mDbHelper.updateParametros(CuidaDbAdapter.CONF_ACUMULADO_MES_ULTIMO_BORRADO,String.valueOf(nextCutDate.get(Calendar.MONTH)));
								mDbHelper.updateParametros(CuidaDbAdapter.CONF_ACUMULADO_MES_CORRIENTE_DATOS,"0");
								mDbHelper.updateParametros(CuidaDbAdapter.CONF_ACUMULADO_MES_ESPECIAL_DATOS,"0");
								get_parameter();
							}
				        	break;
				        }
			
				}	

				/**
				 * Percentages use integer math. For example, 45 of 100 minutes gives 45 and a
				 * green bar, 60 gives yellow, and 90 gives red. Exactly 50 is green because that
				 * test comes first. A plan of 0 counts as 100 percent, and any negative result is
				 * also forced to 100.
				 */
				private void setScreenValues(){
					mProgressBarUsoPlan.setMax(minutosEnPlan); //minutos ganados con el plan
					mProgressBarUsoPlanDatos.setMax(datosEnPlan);
					int iPorcentajeConsumido=0;
					Rect r;
					if (minutosEnPlan==0){//Si el plan es igual a cero 
						iPorcentajeConsumido=100;// el porcentaje se considera 100%
					}else{
						iPorcentajeConsumido=(appState.iUltimaSuma*100/minutosEnPlan);
					}
					if (iPorcentajeConsumido <0) iPorcentajeConsumido=100;
							
					mdiasProximoCorteeditText1.setText(sDaysToCut+getResources().getString(R.string.dias));
					mMinutosUsados.setText(sUltimaSuma);
					mToday.setText(sToday);
					mMinutosRestanteseditText1.setText(sMinutosRestantes);
					Resources res = getResources();
					// The current bounds are saved and reapplied to the replacement drawable so
					// the bar keeps its drawn size.
					r = mProgressBarUsoPlan.getProgressDrawable().getBounds();

					// cambiar progress bar.
					if (iPorcentajeConsumido <= 50){
						mProgressBarUsoPlan.setProgressDrawable(res.getDrawable(R.drawable.greenprogressbar));
					}else if(iPorcentajeConsumido >= 50 && iPorcentajeConsumido <=85){
						mProgressBarUsoPlan.setProgressDrawable(res.getDrawable(R.drawable.yellowprogressbar));
					}else{
						mProgressBarUsoPlan.setProgressDrawable(res.getDrawable(R.drawable.redprogressbar));
					}
					mProgressBarUsoPlan.getProgressDrawable().setBounds(r);
					mProgressBarUsoPlan.setProgress(appState.iUltimaSuma); // igual a los minutos usados							
	
					iPorcentajeConsumido=0;
					// With a data plan of 0, the value is changed to 100 only after setMax has
					// already used 0. The percentage stays 0, so the bar is green, and the
					// remaining data shown is 100 minus the used amount.
					if (datosEnPlan==0){
						datosEnPlan=100;
					}else{
						iPorcentajeConsumido=(appState.iUltimaSumaDatos*100/datosEnPlan);
					}
					if (iPorcentajeConsumido <0) iPorcentajeConsumido=100;
					r = mProgressBarUsoPlanDatos.getProgressDrawable().getBounds();
					// cambiar progress bar de datos
					if (iPorcentajeConsumido <= 50){
						mProgressBarUsoPlanDatos.setProgressDrawable(res.getDrawable(R.drawable.greenprogressbar)); 
					} else if(iPorcentajeConsumido >= 50 && iPorcentajeConsumido <=85){
						mProgressBarUsoPlanDatos.setProgressDrawable(res.getDrawable(R.drawable.yellowprogressbar)); 
					} else{
						mProgressBarUsoPlanDatos.setProgressDrawable(res.getDrawable(R.drawable.redprogressbar));
					}
					mProgressBarUsoPlanDatos.getProgressDrawable().setBounds(r);
					mProgressBarUsoPlanDatos.setProgress(appState.iUltimaSumaDatos);
					
					mDatosUsados.setText(String.valueOf(appState.iUltimaSumaDatos));
					mDatosPorUsar.setText(String.valueOf(datosEnPlan-appState.iUltimaSumaDatos));
								
				}	
				
				
}
}
