/*
 * Edits one stored number row: name, number, redial flag, alert and hang-up times, pause between
 * calls and alert type. The row id comes from saved state or the starting intent. populateFields
 * copies the row into the widgets, and saveState writes every widget back through updateNote.
 * Times are kept in seconds but shown on TimePickers whose hour field holds minutes and whose
 * minute field holds seconds. Spinner selections are stored one higher than their position.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

public class NumberEdit extends Activity {

    private EditText mtextName;
    private EditText mtextNumber;
    private CheckBox mcheckboxRemarcar;
    private TimePicker mTimeDisplayAlert;
    private TimePicker mTimeDisplayHungCall;
    private Spinner sSelectSecondsBetweenCalls;
    private Spinner sSelectAlertType;
    
    private Long mRowId;
    
    private int outgoing;
    private CuidaDbAdapter mDbHelper;
    GlobalApp appState;
    
    ArrayAdapter<?> adapter;
    ArrayAdapter<?> adapter1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // A saved id wins over the intent; without extras or saved state, mRowId stays null and
	    // populateFields leaves the widgets blank. A missing _id extra reads as 0.
	    mRowId = (savedInstanceState == null) ? null :
	      (Long) savedInstanceState.getSerializable("_id");
	    Bundle extras = getIntent().getExtras();
	    if (mRowId == null) {
	        mRowId = extras != null ? Long.valueOf(extras.getLong("_id")) 
	                                : null;  
	    }
	    // Read on every creation, a recreated screen too, so the row keeps its direction.
	    if (extras!=null){
	    	outgoing=extras.getInt("outgoing");
	    }
	    
	    appState = ((GlobalApp) getApplicationContext());
		
	    mDbHelper = appState.getDBcon();
	    
		    setContentView(R.layout.numberedit);
		    setTitle(R.string.edit_name);
	    
	    mtextName = (EditText) findViewById(R.id.textName);
	    mtextNumber = (EditText) findViewById(R.id.textNumber);
	    mcheckboxRemarcar = (CheckBox) findViewById(R.id.checkBoxRemarcar);
	    mTimeDisplayAlert = (TimePicker) findViewById(R.id.timePickerAlert);
	    mTimeDisplayAlert.requestFocus();
	    mTimeDisplayHungCall = (TimePicker) findViewById(R.id.timePickerHungCall);
	    sSelectSecondsBetweenCalls =(Spinner) findViewById(R.id.spinnerSeleccionaSegundos);
	    
	    // Spinner items come from the listado_numeros array; the chosen position plus one becomes
	    // the stored timebetweencall.
	    adapter = ArrayAdapter.createFromResource (
             this, R.array.listado_numeros, android.R.layout.simple_spinner_item);
        
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    sSelectSecondsBetweenCalls.setAdapter(adapter);
	    
	    sSelectAlertType =(Spinner) findViewById(R.id.spinnerSeleccionaTipoAlerta);
	    
	    adapter1 = ArrayAdapter.createFromResource (
	             this, R.array.listado_tipo_alertas, android.R.layout.simple_spinner_item);
	    
	    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    sSelectAlertType.setAdapter(adapter1);
 
	    
	    Button confirmButton = (Button) findViewById(R.id.buttonConfirm);

	    populateFields();

	    confirmButton.setOnClickListener(new View.OnClickListener() {

	        public void onClick(View view) {
	            // Confirm only sets the result and finishes. The values are written by saveState
	            // from onPause, before the list comes back and reloads them.
	            setResult(RESULT_OK);
	            finish();
	        }

	    });
	}
	
	private void populateFields() {
		
		
	    if (mRowId != null) {
	        // The returned cursor is read in place and closed at the end of this block.
	        Cursor note = mDbHelper.fetchNote(mRowId);
	
	        mtextName.setText(note.getString(
	                note.getColumnIndexOrThrow("name")));
	        mtextNumber.setText(note.getString(
	                note.getColumnIndexOrThrow("number")));

	        
	       
	        //Obtiene tiempo Alerta, mostrado en el selector como Minutos : Segundos
	        int segTiempoAlerta=Integer.parseInt(note.getString(
	        		note.getColumnIndexOrThrow("alert")));
	        
	        // Splits seconds for display: 250 seconds gives 250 / 60 = 4.17, truncated to 4
	        // minutes, and 250 % 60 = 10 seconds, shown as 4:10.
	        float dMin=(float) segTiempoAlerta / 60;
	        int iMinutos=(int)dMin;
	        int iSegundo=segTiempoAlerta % 60;
	        
	        // The 24-hour view lets the hour field take any value from 0 to 23 without an AM/PM
	        // split.
	        mTimeDisplayAlert.setIs24HourView(true);
	        mTimeDisplayAlert.setCurrentHour(iMinutos);
	        mTimeDisplayAlert.setCurrentMinute(iSegundo);

	        int segTiempoColgar=Integer.parseInt(note.getString(
	        		note.getColumnIndexOrThrow("automatichungup")));
	        
	        dMin=(float) segTiempoColgar / 60;
	        iMinutos=(int)dMin;
	        iSegundo=segTiempoColgar % 60;
	          
	        mTimeDisplayHungCall.setIs24HourView(true);

	        mTimeDisplayHungCall.setCurrentHour(iMinutos);
	        mTimeDisplayHungCall.setCurrentMinute(iSegundo);
	        
	        
	        boolean brecall=false;
	        
	        // Any nonzero recall value checks the box.
	        if (note.getInt(note.getColumnIndexOrThrow("recall"))==0){
	        	brecall=false;
	        }else{
	        	brecall=true;
	        }
	        
	        mcheckboxRemarcar.setChecked(brecall);
	        
	        // Stored values are 1-based and positions 0-based, so a stored 2 selects the second
	        // item.
	        sSelectSecondsBetweenCalls.setSelection(note.getInt(note.getColumnIndexOrThrow("timebetweencall"))-1);
	        sSelectAlertType.setSelection(note.getInt(note.getColumnIndexOrThrow("alerttype"))-1);
	        
	        note.close();
	    }
	    
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    // Saves here as well as in onPause, so edits reach the database before the activity can
	    // be killed.
	    saveState();
	    outState.putSerializable("_id", mRowId);
	}


	private void saveState() {
        String name = mtextName.getText().toString();
        String number = mtextNumber.getText().toString();
        
        try{

        // Reverses the display split: 4 in the hour field and 10 in the minute field give 4 * 60 +
        // 10 = 250 seconds.
        int	alert = mTimeDisplayAlert.getCurrentHour() * 60
					+ mTimeDisplayAlert.getCurrentMinute();
        
        int automatichungup = mTimeDisplayHungCall.getCurrentHour() * 60
		+ mTimeDisplayHungCall.getCurrentMinute();
        
        int recall=0;
        
        if (mcheckboxRemarcar.isChecked())
        	recall=1;
        else
        	recall=0;
        
        // Adds one back to the 0-based position, matching the minus one in populateFields.
        int timebetweencall=sSelectSecondsBetweenCalls.getSelectedItemPosition() + 1;
        
        int alerttype = sSelectAlertType.getSelectedItemPosition() + 1;
        
        // Writes every field of the row at once, using the direction read from the intent; any
        // exception is printed and the edit is not stored.
        mDbHelper.updateNote(mRowId, number, name, recall, alert, automatichungup, timebetweencall, outgoing, alerttype);

        }catch(Exception e)
        {
        	e.printStackTrace();	
        }
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();

		// Saving here covers leaving by Back as well as by the confirm button.
		saveState();
		
	}


}
