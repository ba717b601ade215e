/*
 * Shows the saved numbers for one call direction and keeps the list in step with the database held
 * by GlobalApp. Rows are added from the options menu or the button, removed through a long-press
 * menu, or opened by a tap; each of these paths ends with fillData querying the list again.
 * Results from started screens come back through onActivityResult and are routed by request code.
 * The screen also records a next-day number in GlobalApp when it is created, and hands its
 * direction to the database adapter on every resume.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.Calendar;

/**
 * Lists the numbers of one direction, fetchAllNotes(outgoing): 1 Mis números, 0 Tus números.
 * Adding starts the contacts picker. A contact with several phones goes through
 * SelectMultipleNumbers, and every new or tapped row opens in NumberEdit.
 */
public class MisnumerosActivity extends ListActivity implements View.OnClickListener{

    /**
     * Menu ids start at Menu.FIRST; INSERT_ID goes to the options menu and DELETE_ID to the
     * context menu of list rows.
     */
    private static final int INSERT_ID = Menu.FIRST;
    private static final int DELETE_ID = Menu.FIRST + 1;
    
	/**
	 * Request codes that onActivityResult uses to tell the contacts picker, NumberEdit and
	 * SelectMultipleNumbers apart.
	 */
	private static final int ACTIVITY_CREATE=0;
    private static final int ACTIVITY_EDIT=1;
    private static final int ACTIVITY_CHECKROWS=2;
    
    private Button btn;	
    
    private int outgoing = CuidaDbAdapter.KEY_OUTGOING_YES;

    private CuidaDbAdapter mDbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.numberlist);
        
		Bundle bundle = getIntent().getExtras();
		
		if (bundle !=null){
			// Stays 1 (Mis números) when started without extras. The list, the picker, new rows
			// and NumberEdit all use it.
			outgoing = bundle.getInt("outgoing");
		}
		
		GlobalApp appState = ((GlobalApp) getApplicationContext());

	    mDbHelper= appState.getDBcon();
	    fillData();

        registerForContextMenu(getListView());
        
	     btn = (Button) findViewById(R.id.buton_select);
	     btn.setOnClickListener(this);
	     
	     
	     //*********Seteamos la ultima fecha de ejecuto
         Calendar _today = Calendar.getInstance();
         
         _today.set(Calendar.HOUR_OF_DAY, 0); // zeros the hour/min/sec
         _today.set(Calendar.MINUTE, 0);
         _today.set(Calendar.SECOND, 0);
         // roll wraps within the month, so on the month's last day the stored day number is 1;
         // month and year are not kept.
         _today.roll(Calendar.DATE, 1);		// Add 1 to day
         appState.setLastRunDate(_today.get(Calendar.DATE));
         //**********

    }
    
    private void fillData() {
        // Get all of the notes from the database and create the item list
        
        Cursor notesCursor = mDbHelper.fetchAllNotes(outgoing);
        // The activity manages this cursor's lifecycle; each fillData call builds a new cursor and
        // adapter rather than requerying the old one.
        startManagingCursor(notesCursor);

        // Columns name and number are bound, in that order, to the two text views of each
        // numberrow.
        String[] from = new String[] { "name", "number"};
        int[] to = new int[] { R.id.textView1, R.id.textView2 };
        
        // Now create an array adapter and set it to display using our row
        SimpleCursorAdapter notes =
            new SimpleCursorAdapter(this, R.layout.numberrow, notesCursor, from, to);
        setListAdapter(notes);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);

	    menu.add(0, INSERT_ID, 0, R.string.menu_insert);

	    return true;
	}
    
    @Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    switch(item.getItemId()) {
	        case INSERT_ID:
	            createNumber();
	            return true;
	    }

	    return super.onMenuItemSelected(featureId, item);
	}
    
   @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    menu.add(0, DELETE_ID, 0, R.string.menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
	        case DELETE_ID:
	            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	            // info.id is the _id of the long-pressed row, as supplied by the cursor adapter.
	            mDbHelper.deleteNote(info.id);
	            fillData();
	            return true;
	    }
	    
	    return super.onContextItemSelected(item);
	}
	
	
	private void insertNumber(String phoneNumber, String contactName) {
		
		// Inserts the row with fixed starting values and this screen's direction, then opens the
		// returned row id in NumberEdit.
		long l = mDbHelper.createNumber(phoneNumber, contactName, 0, 250, 270, 2, outgoing, CuidaDbAdapter.ALARM_TYPE_BOTH);
        numberEdit(l);
        
    }

    private void createNumber() {
    	try {
    		
    		Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    		i.putExtra("outgoing", outgoing);
    		startActivityForResult(i, ACTIVITY_CREATE);    		
    		
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        numberEdit(id);
        
    }

    private void numberEdit(long id) {
		Intent i = new Intent(this, NumberEdit.class);
        i.putExtra("_id", id);
        i.putExtra("outgoing", outgoing);
        startActivityForResult(i, ACTIVITY_EDIT);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	    switch(requestCode) {

    	case ACTIVITY_CREATE:
    		
    		// Both outcomes of the picker go through here; readContactNumbers itself ignores
    		// anything but RESULT_OK.
    		readContactNumbers(resultCode, intent);
    		
    	break;
    	
    	case ACTIVITY_EDIT:
    		// NumberEdit writes its changes when it pauses, so the list is reloaded to show them.
    		fillData();
    		
    	break;
    	
    	case ACTIVITY_CHECKROWS:
    		
    		// Only the extras are checked, not resultCode: SelectMultipleNumbers returns its
    		// choice with RESULT_CANCELED, while backing out gives a null intent and adds nothing.
    		if(intent!=null) {
    			if(intent.hasExtra("name")){
    			insertNumber(intent.getExtras().getString("number"), intent.getExtras().getString("name"));
    			}
    			
    			
    		}
    		fillData();
    		
    	break;
	    	
	    }
    }
    
 	private void readContactNumbers(int resultCode, Intent data) {
 		
 		String name;
 		String no;
 		
 		if (resultCode == RESULT_OK) {

 			try {

 				// The picker returns a contact URI; its _id is then used to look up every phone
 				// row of that contact.
 				Uri contactData = data.getData();
 				
 				Cursor cur = managedQuery(contactData, null, null, null, null);

 				ContentResolver contect_resolver = getContentResolver();
 				if (cur.moveToFirst()) {
 					String id = cur.getString(cur.getColumnIndexOrThrow("_id"));
 					
 					// phone number
 					Cursor phoneCur = contect_resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
 							ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", new String[] {id}, null);
 					
 					// Exactly one phone is inserted at once; any other count hands the contact to
 					// SelectMultipleNumbers, which lists the phones only when there is more than
 					// one.
 					int numRows=phoneCur.getCount(); 
 					
 					phoneCur.moveToFirst();
 					name= phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
 					no= phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
 					phoneCur.close();
 					
 					if (numRows==1){
 						insertNumber(no, name);
 					}
 					else{
 						// Varios numeros: se deja elegir al usuario
 						Intent i = new Intent(this, SelectMultipleNumbers.class);
 						i.putExtra("URI", contactData);
 						try {
 							// If the id is not a number, the _id extra is left out.
 							i.putExtra("_id", Long.valueOf(id));
 						} catch (Exception e) {
 						}
 						
 						i.putExtra("outgoing", outgoing);
 						startActivityForResult(i, ACTIVITY_CHECKROWS);

 					}
 				}
 			} catch (IllegalArgumentException e) {
 				e.printStackTrace();
 			} catch (Exception e) {
 				e.printStackTrace();
 			}

 		}

 	}


	@Override
	public void onClick(View arg0) {
	
		if (arg0==btn){
			createNumber();    	
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Sets the shared adapter's direction each time this screen resumes, including on return
		// from NumberEdit or the picker.
		mDbHelper.setInOUT(outgoing);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
