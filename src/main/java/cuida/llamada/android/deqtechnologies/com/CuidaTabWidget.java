package cuida.llamada.android.deqtechnologies.com;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.splunk.mint.Mint;

public class CuidaTabWidget extends TabActivity {
    /** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		 super.onCreate(savedInstanceState);
		 Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		    setContentView(R.layout.main);

		    Resources res = getResources(); // Resource object to get Drawables
		    TabHost tabHost = getTabHost();  // The activity TabHost
		    TabHost.TabSpec spec;  // Resusable TabSpec for each tab

		    // Create an Intent to launch an Activity for the tab (to be reused)
		    Intent intent = new Intent().setClass(this, MiConfiguracionActivity.class);

		    // Initialize a TabSpec for each tab and add it to the TabHost
		    intent = new Intent().setClass(this, StatusSummaryDisplay.class);
		    // The tag strings identify the tabs; the labels shown come from string resources.
		    spec = tabHost.newTabSpec("Status").setIndicator(getResources().getString(R.string.tab_status),
		                      res.getDrawable(R.drawable.ic_menu_call))
		                  .setContent(intent);
		    tabHost.addTab(spec);
		    
		    intent = new Intent().setClass(this, MisnumerosActivity.class);
		    // This tab lists the outgoing numbers kept in the configura table.
		    intent.putExtra("outgoing", CuidaDbAdapter.KEY_OUTGOING_YES);
		    spec = tabHost.newTabSpec("MisNumeros").setIndicator(getResources().getString(R.string.tab_mis_numeros),
		                      res.getDrawable(R.drawable.sym_call_outgoing))
		                  .setContent(intent);
		    tabHost.addTab(spec);
		    
		    intent = new Intent().setClass(this, MisnumerosActivity.class);
		    // This tab lists the incoming numbers.
		    intent.putExtra("outgoing", CuidaDbAdapter.KEY_OUTGOING_NO);
		    spec = tabHost.newTabSpec("Tusnumeros").setIndicator(getResources().getString(R.string.tab_tus_numeros),
		                      res.getDrawable(R.drawable.sym_call_incoming))
		                  .setContent(intent);
		    tabHost.addTab(spec);
		    
		    intent = new Intent().setClass(this, MiConfiguracionActivity.class);
		    spec = tabHost.newTabSpec("Configuracion").setIndicator(getResources().getString(R.string.tab_configuracion),
		                      res.getDrawable(R.drawable.ic_menu_manage))
		                  .setContent(intent);
		    tabHost.addTab(spec);

		    tabHost.setCurrentTab(0);
    }
}
