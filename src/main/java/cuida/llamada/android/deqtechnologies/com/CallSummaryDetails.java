package cuida.llamada.android.deqtechnologies.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Calendar;

//Lista las llamadas salientes que no son a numeros frecuentes
public class CallSummaryDetails extends Activity {

	ListView listview1;
	private CuidaDbAdapter mDbHelper;
	private Cursor mCallCursor;
	MatrixCursor mCallCursorDisplay;
	private boolean DEBUG;
	Calendar currentCutDate;
	GlobalApp appState;
	private static final int LENGTH_SHORT = 5500;
	
	/**
	 * Expects a long extra under key "1", the cut date in epoch millis. Without extras the
	 * activity finishes at once.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
        setContentView(R.layout.callsummarydetailsview);
        listview1 =(ListView) findViewById(R.id.listviewcalldetails);        
        
        //Desplegar mensaje para pedir el "favor de esperar que se fabrica el listado"
        Toast.makeText(this,"Generando listado", LENGTH_SHORT).show(); 
        
    	appState=((GlobalApp)getApplicationContext());
        mDbHelper = appState.getDBcon();
        DEBUG=true;

        Bundle extras = getIntent().getExtras(); 
		if(extras !=null){
			Long recibeFechaEnMilis = extras.getLong("1");
			currentCutDate = Calendar.getInstance();
			currentCutDate.setTimeInMillis(recibeFechaEnMilis); 
		}else{finish(); return;}
		
		//Preparando en enviio de las columnas para ser utilizadas en el cursor y el display
		String[] sColumnas = new String[] {android.provider.BaseColumns._ID, android.provider.CallLog.Calls.CACHED_NAME,
    			android.provider.CallLog.Calls.NUMBER,android.provider.CallLog.Calls.DATE,android.provider.CallLog.Calls.DURATION};
        mCallCursorDisplay=new MatrixCursor(sColumnas);
		String[] strFields = new String[] {android.provider.BaseColumns._ID, android.provider.CallLog.Calls.CACHED_NAME,
    			android.provider.CallLog.Calls.NUMBER,android.provider.CallLog.Calls.DATE,android.provider.CallLog.Calls.DURATION};
        String strOrder = android.provider.CallLog.Calls.DATE;
        // Outgoing calls (TYPE 2) on or after the cut date, oldest first. _ID is included because
        // CursorAdapter requires that column.
        mCallCursor = getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI,strFields,
        		"DATE>=? and TYPE = 2", new String[] {String.valueOf(currentCutDate.getTimeInMillis()) },strOrder);

		// The dialog only offers to close. The list is still built, and calcula_cursores adds no
		// rows for an empty cursor.
		if(mCallCursor.getCount()==0){
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage("No existen llamadas a reportar");
			builder1.setTitle("Atención!!");
			builder1.setCancelable(false);
			builder1.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
			});
				
			AlertDialog alert11 = builder1.create();
			alert11.show();
		}			
		
		calcula_cursores();
		// Its rows are copied into mCallCursorDisplay, so it is no longer needed.
		mCallCursor.close();
        
		//Ahora se genera la vista por medio del adaptor
        CallDetailCursorAdapter callDetailCursorAdapter = new CallDetailCursorAdapter(this, mCallCursorDisplay);
		listview1.setAdapter(callDetailCursorAdapter);
		
    }
	
	/**
	 * Copies each call not made to a number in Mis números into mCallCursorDisplay, with
	 * its duration in whole minutes. A total row is appended at the end.
	 */
	private void calcula_cursores(){
		
		Cursor mFrecuentes=mDbHelper.fetchAllNotes(CuidaDbAdapter.KEY_OUTGOING_YES);
		int iSumMin=0;
	
		if(mCallCursor.getCount()!= 0){
			mCallCursor.moveToFirst();
			mFrecuentes.moveToFirst();
			boolean bmFrecuentes=false;
			if(mFrecuentes.getCount()>=1)
				bmFrecuentes=true;
			
			//Realiza un ciclo por todos los registros de las llamadas del ciclo
			//para encontrar aquellas que solo son utilizadas de los frecuentes
			//y poder sumar y desplegar las no frecuentes.
			do{
				String sTempFrec;
				String sTempCall;
				boolean bFrecuenteEncontrado=false;
				
			    int iSegundos=mCallCursor.getInt(mCallCursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.DURATION));
			    int iMin;
			    
			    // Conversion de segundos a minutos, redondeando hacia arriba
			    if (iSegundos>=1 && iSegundos<=60)
			    	iMin=1;
			    else{
					float dMin=iSegundos/60.0f;
				    iMin=(int)dMin;
				    float dfraction = dMin-iMin;
				    if(dfraction<1.0F && dfraction>0.0F)
				    	iMin=iMin+1;
			    }
			    
				if(bmFrecuentes){
					// Every frequent number is compared against this call. Both are formatted by
					// PhoneNumberUtils so punctuation differences do not block a match.
					do{
						sTempFrec=PhoneNumberUtils.formatNumber(mFrecuentes.getString(mFrecuentes.getColumnIndexOrThrow("number")));
						sTempCall=PhoneNumberUtils.formatNumber(mCallCursor.getString(mCallCursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.NUMBER)));
						if(sTempFrec.equalsIgnoreCase(sTempCall))
							bFrecuenteEncontrado=true;
					}while(mFrecuentes.moveToNext());
					// Rewound so the next call scans the frequent list from the start.
					mFrecuentes.moveToFirst();
				}

				//Si el numero es de un frecuente no se agregan los segundos
			    if( !bFrecuenteEncontrado ){
			    	iSumMin=iSumMin+iMin;
					// Zero-minute calls add nothing to the sum and get no row.
					if(iMin!=0){
						mCallCursorDisplay.addRow(new String[]{mCallCursor.getString(mCallCursor.getColumnIndexOrThrow(android.provider.CallLog.Calls._ID))
							,mCallCursor.getString(mCallCursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.CACHED_NAME))
							,mCallCursor.getString(mCallCursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.NUMBER))
							,mCallCursor.getString(mCallCursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.DATE))
							,String.valueOf(iMin)});
					}
			    }
			}while(mCallCursor.moveToNext());
			
			//Una última linea para indicar el total de minutos que fueron utilizados
			//y balancear las columnas de la matrix del cursor
			mCallCursor.moveToPrevious();
			// The loop leaves the cursor past the last row, and moveToPrevious returns it to the
			// last call so its _ID is reused here. In this row the name holds the dash marker,
			// NUMBER holds the label and DATE holds the total.
			mCallCursorDisplay.addRow(new String[]{mCallCursor.getString(mCallCursor.getColumnIndexOrThrow(android.provider.CallLog.Calls._ID))
					,"------------"
					,"El total de minutos utilizados:"
					,String.valueOf(iSumMin)+" Minutos"
					,""});
			
			if(DEBUG)
				Log.d("SummaryDisplay", "CALCULA_TODO"+" ultima suma registrada ANTES:"+appState.iUltimaSuma);
			
			if(DEBUG)
				Log.d("SummaryDisplay", "CALCULA_TODO"+" ultima CONTEO registrada ANTES:"+appState.iCuentaRegistros);
			
			if(DEBUG)
				Log.d("SummaryDisplay", "CALCULA_TODO"+" ultima suma registrada DESPUES:"+appState.iUltimaSuma);

			if(DEBUG)
				Log.d("SummaryDisplay", "CALCULA_TODO"+" ultima CONTEO registrada DESPUES:"+appState.iCuentaRegistros);
		}
		mFrecuentes.close();
	}

	/**
	 * The activity finishes whenever it leaves the foreground, so every visit rebuilds the list
	 * from a fresh query.
	 */
	@Override
     protected void onPause(){
    	super.onPause();
       	finish();
        }

	@Override
        protected void onDestroy(){
        finish();
        super.onDestroy();
        }

}
