/*
 * Edits three plan settings: monthly minutes, cut-off day and data MB. They are held as parameter
 * rows in the database that GlobalApp shares. onCreate makes sure the rows exist and loads them
 * into the fields by cursor position. It also wires each field so that losing focus writes all
 * three values back, and onPause writes them again. A button zeroes the two stored data
 * accumulators without touching the edited fields.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.Calendar;

public class MiConfiguracionActivity extends Activity{
	
	private EditText mtextDiasCorte;
	private EditText mtextMinutosEnPlan;
	private EditText mtextMBEnPlan;
	private Button mbutonResetPlan;
	
	private int outgoing=CuidaDbAdapter.KEY_OUTGOING_YES;
	
    private CuidaDbAdapter mDbHelper;
    
    GlobalApp appState;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.miconfiguracion);
        setTitle(R.string.mi_configuracion_pantalla_name);
        
        appState = ((GlobalApp) getApplicationContext());
        
        // The adapter comes from the application object, so this screen writes through the same
        // database connection the list screens use.
        mDbHelper = appState.getDBcon();
        
        mtextDiasCorte=(EditText) findViewById(R.id.editDiaCorte);
        mtextMinutosEnPlan=(EditText) findViewById(R.id.editMinutosEnPlan);
        mtextMBEnPlan=(EditText) findViewById(R.id.editMBPlanCorte);
        mbutonResetPlan=(Button) findViewById(R.id.buttonResetPlanCounter);

        // Asks for the soft keyboard to be shown whenever this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Each of the three fields saves all three values when it loses focus, so moving between
        // fields stores the one just edited together with the others.
        mtextDiasCorte.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	@Override
        	public void onFocusChange(View v, boolean hasFocus) {
        		if (!hasFocus) 
        		saveParameters();
        	}
        });
        
        mtextMinutosEnPlan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	@Override
        	public void onFocusChange(View v, boolean hasFocus) {
        		if (!hasFocus) 
        		saveParameters();
        	}
        });
        
        mtextMBEnPlan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	@Override
        	public void onFocusChange(View v, boolean hasFocus) {
        		if (!hasFocus) 
        		saveParameters();
        	}
        });
    
        
        mbutonResetPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	setResult(RESULT_OK);
                // Zeroes the current-month and special data accumulators as the string "0"; the
                // activity stays open and the edited plan values are not saved here.
                mDbHelper.updateParametros(CuidaDbAdapter.CONF_ACUMULADO_MES_CORRIENTE_DATOS, "0");
                mDbHelper.updateParametros(CuidaDbAdapter.CONF_ACUMULADO_MES_ESPECIAL_DATOS, "0");
            }
        });
        
        
        //Obtenemos los parametros configurados sino exite crea por defecto
        mDbHelper.verificaparametros();
        // Rows are read by position, not by key: row 0 fills minutes, row 1 the cut-off day and
        // row 2 the MB field, so fetchParametros must return them in that order.
        Cursor pCursor = mDbHelper.fetchParametros();
       
        if (pCursor.moveToPosition(0)) {
        	mtextMinutosEnPlan.setText(pCursor.getString(pCursor.getColumnIndexOrThrow("valor")));
            pCursor.moveToPosition(1);
            mtextDiasCorte.setText(pCursor.getString(pCursor.getColumnIndexOrThrow("valor")));
            pCursor.moveToPosition(2);
            mtextMBEnPlan.setText(pCursor.getString(pCursor.getColumnIndexOrThrow("valor")));
        }else
        {
        	// With no first row, the defaults are requested again and the fields stay empty until
        	// the screen is opened another time.
        	mDbHelper.verificaparametros();
        }
    	//Fin obtención de parametros configurados

        pCursor.close(); //lo cerramos
        
    }
    
    private void saveState() {
        	saveParameters();

        appState= ((GlobalApp) getApplicationContext());
        Calendar _today = Calendar.getInstance();
        _today.set(Calendar.HOUR_OF_DAY, 0); // zeros the hour/min/sec
        _today.set(Calendar.MINUTE, 0);
        _today.set(Calendar.SECOND, 0);
        _today.roll(Calendar.DATE, 1);		// Add 1 to day
        appState.setLastRunDate(_today.get(Calendar.DATE));
    }
    
    /**
     * Writes the raw text of each field, empty strings included; no number parsing or range check
     * happens here.
     */
    private void saveParameters() {
    	mDbHelper.updateParametros(CuidaDbAdapter.CONF_MINUTOS_PLAN, mtextMinutosEnPlan.getText().toString());
    	mDbHelper.updateParametros(CuidaDbAdapter.CONF_DIA_CORTE, mtextDiasCorte.getText().toString());
    	mDbHelper.updateParametros(CuidaDbAdapter.CONF_PLAN_DATOS, mtextMBEnPlan.getText().toString());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        saveParameters();

    }
    
}
