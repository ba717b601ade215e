package cuida.llamada.android.deqtechnologies.com;

import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Calendar;
import java.util.UUID;

public class GlobalApp extends Application {

	private CuidaDbAdapter mDbHelper;
	public int iCuentaRegistrosFrec;
	public String sDeviceId;
	int iCuentaRegistros;
	int iUltimaSuma;
	int iUltimaSumaDatos;
	Calendar dUltimaActulizacion;
	private double lat;
	private double longi;
	private int ondisplayYes;
	private int lastRunDate;
	Location location;

	/**
	 * Only copies each new fix into lat and longi; the provider callbacks do nothing.
	 */
	public class Cuida5locationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			longi = location.getLongitude();
			lat = location.getLatitude();
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	public int running = StatusActivity.READ_LOG_STOPPED;

	// This method will be called
	// when your application starts

	@Override
	public void onCreate() {

		super.onCreate();

		iUltimaSuma = 0;
		// No summary is on display yet, so the end of a call opens SummaryDisplay in a new task.
		ondisplayYes = SummaryDisplay.ONDISPLAY_NO; // Inicializacion para saber si esta en vista o no
		running = StatusActivity.READ_LOG_STOPPED;

		final TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null result into the text "null", so hashCode never meets
		// a null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ Settings.Secure.getString(
						getContentResolver(),
						Settings.Secure.ANDROID_ID);

		// The high 64 bits come from the Android id hash. The low 64 bits are the device id hash
		// shifted into the upper half, OR-ed with the SIM serial hash in the lower half.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		sDeviceId = deviceUuid.toString();

		tm.listen(new CuidaPhoneListener(), PhoneStateListener.LISTEN_CALL_STATE);

	}

	/**
	 * Stores the last known fix in location without touching lat or longi. The result can be null
	 * when the provider has no fix.
	 */
	public void getLocation() {
		Criteria cri = new Criteria();
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		String tower = locationManager.getBestProvider(cri, false);
		location = locationManager.getLastKnownLocation(tower);

	}

	public double getLat() {
		return lat;
	}

	public double getLongi() {
		return longi;
	}

	public int getRunning() {
		return running;
	}

	public String getVersion() {
		return "public .5";
	}

	public void setRunning(int crun) {
		running = crun;
	}

	public String getDeviceUuid() {
		return sDeviceId;
	}

	/**
	 * Lazily creates one shared adapter for the whole app, opened on the outgoing numbers.
	 */
	CuidaDbAdapter getDBcon() { // Dar acceso compartido a la base de datos
		if (mDbHelper == null) {
			Log.d("mDbHelper", "creado");
			mDbHelper = new CuidaDbAdapter(this, CuidaDbAdapter.KEY_OUTGOING_YES);
			mDbHelper.open();
			return mDbHelper;
		} else
			return mDbHelper;

	}

	void setVarProcesoUpdate(Calendar dUltimaUpdate, int iCRegistros,
			int iUltimaSuma) {

		this.dUltimaActulizacion = dUltimaUpdate;
		this.iCuentaRegistros = iCRegistros;
		this.iUltimaSuma = iUltimaSuma;

	}

	Calendar getdUltimaActualizacion() {
		return dUltimaActulizacion;

	}

	int getiCuentaRegistros() {
		return iCuentaRegistros;

	}

	int getiUltimaSuma() {
		return iUltimaSuma;

	}

	public void setSummaryOnDisplay(int i) {
		ondisplayYes = i;

	}

	public int getSummaryOnDisplay() {
		return ondisplayYes;

	}

	public String getAppName() {

		return "cuida5";
	}

	public void setLastRunDate(int i) {
		lastRunDate = i;

	}

	public int getLastRunDate() {
		return lastRunDate;
	}

	public void setLongi(double dLong) {

		longi = dLong;

	}

	public void setLat(double dLat) {
		lat = dLat;
	}

	
}
