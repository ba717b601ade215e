package cuida.llamada.android.deqtechnologies.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shows call-log rows as name, number, date and duration. The cursor must have CACHED_NAME,
 * NUMBER, DATE and DURATION columns, or getColumnIndexOrThrow throws.
 */
public class CallDetailCursorAdapter extends CursorAdapter {

	@SuppressLint("NewApi")
	public CallDetailCursorAdapter(Context context, Cursor cursor) 
    {
        super(context, cursor, 0);
        tempCursor= cursor;
    }
	
	/**
	 * Overwritten for every row bound, so these fields only ever hold the last row's values.
	 */
	Calendar dFecha; 
	String sNombre, sTelefono, sFecha, sDuracion;
	Cursor tempCursor;
	// The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) 
    {
         TextView tNombre = (TextView) view.findViewById(R.id.textviewnombre);
         TextView tTelefono = (TextView) view.findViewById(R.id.textviewtelefono);
         TextView tFecha = (TextView) view.findViewById(R.id.textviewfecha);
         TextView tDuracion = (TextView) view.findViewById(R.id.textviewduracion);   

         // Extract properties from cursor
         sNombre = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
         sTelefono=cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
         sFecha= cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
         sDuracion= cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION));  
         // Must run after the four fields are read and before setText, since it rewrites sFecha
         // and sDuracion in place.
         transforma();
         
         // Populate fields with extracted properties
         tNombre.setText(sNombre);
         tTelefono.setText(sTelefono);
         tFecha.setText(sFecha);
         tDuracion.setText(sDuracion);
       
    }
    
    @SuppressLint("SimpleDateFormat")
	private void transforma(){
        if (sNombre != "------------"){
        	dFecha = Calendar.getInstance();
          	dFecha.setTimeInMillis(Long.valueOf(sFecha));
        	
        	//Definiendo el formato de la fecha
        	SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        	// For example, DATE "0" gives "01-01-1970 00:00" in UTC. The result follows the
        	// device's default time zone.
        	sFecha = formatter.format(dFecha.getTime());
        	
            sDuracion=sDuracion+" min.";
        }
    }
    
    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) 
    {
		return LayoutInflater.from(context).inflate(
				R.layout.callsummarydetailsrow, parent, false);
    }
}
