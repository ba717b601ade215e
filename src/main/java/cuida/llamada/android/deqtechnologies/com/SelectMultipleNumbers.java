/*
 * Lists the phone numbers of one contact for the user to pick one, then returns the chosen name
 * and number to the caller as extras. onCreate looks up the contact from the passed URI, queries
 * its phone rows by contact id, and binds them to the list only when there is more than one. A tap
 * reads that row's name and number and finishes.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class SelectMultipleNumbers extends ListActivity implements View.OnClickListener{
	
	/**
	 * Managed by the activity and shared between onCreate, which fills it, and onListItemClick,
	 * which reads the tapped row.
	 */
	Cursor phoneCur=null;
	
	long id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        setContentView(R.layout.numberselect);
        setTitle(R.string.title_select_multiple);
        
        Bundle bundle = getIntent().getExtras();
        
        if (bundle !=null){
        	
        	// The URI is the contact chosen in the contacts picker, passed on as the URI extra.
        	Uri contactData = (Uri) bundle.get("URI");
        	id=bundle.getLong("_id");
        	
        	// Not managed, since it is closed below: a restart would requery it.
        	Cursor cur= getContentResolver().query(contactData, null, null, null, null);
        	
        	ContentResolver contect_resolver = getContentResolver();
        	
        	if(cur.moveToFirst()){
        		
 				String contactId = cur.getString(cur
 						.getColumnIndexOrThrow("_id"));

 				// phone number
        		phoneCur = contect_resolver.query(
 						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
 						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
 								+ " = ?", new String[] { contactId }, null);
 				startManagingCursor(phoneCur);
 				
 				int numRows=phoneCur.getCount(); 
 				
 				phoneCur.moveToFirst();
 				// With one phone or none, no adapter is set and the list stays empty.
 				if (numRows>1) {
	        		String[] from = new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER};
	        		int[] to = new int[] { R.id.textNumberSelect };

	    			SimpleCursorAdapter numberLAdapter = new SimpleCursorAdapter(
	    					this, R.layout.numberselectrow, phoneCur,
	    					from, to);
	    			setListAdapter(numberLAdapter);
        		
 				}
        		
        	}
        	cur.close();
        }
        
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The adapter moves the cursor while binding rows, so select the clicked row first
		phoneCur.moveToPosition(position);
		String name= phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
		String no= phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		
		Intent data = new Intent();
		data.putExtra("name", name);
		data.putExtra("number", no);
		// The result code is RESULT_CANCELED; the caller ignores it and adds the number whenever
		// the name extra is present.
		setResult(RESULT_CANCELED, data);
		finish();
		
	}

	@Override
	public void onClick(View arg0) {
		
		
	}
	
	
	
}
