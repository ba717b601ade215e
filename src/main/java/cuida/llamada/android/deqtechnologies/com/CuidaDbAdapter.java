package cuida.llamada.android.deqtechnologies.com;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import java.util.Calendar;

/**
 * Wraps the app's SQLite database. The helper and open database are static, so every instance
 * shares the connection opened last.
 */
public class CuidaDbAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_NUMBER = "number";
	public static final String KEY_NAME = "name";
	public static final String KEY_RECORD = "record";
	public static final int KEY_VALUE_RECORD = 0; // default no record
	public static final int KEY_VALUE_GROUP = 0; // default individual
	public static final String KEY_ALERTSOUND = "alertsound";
	public static final String KEY_VALUE_ALERTSOUND = ""; // alert sound default
	public static final String KEY_ALERT = "alert";
	public static final String KEY_RECALL = "recall";
	public static final String KEY_AUTOMATICHUNGUP = "automatichungup";
	public static final String KEY_GROUP = "grouptel";
	public static final String KEY_OUTGOING = "outgoing";
	public static final String KEY_TIMEBETWEENCALL = "timebetweencall";
	public static final String KEY_ALERT_TYPE = "alerttype";
	public static final String KEY_VALUE = "valor";
	public static final String KEY_STATUS = "status";
	public static final String KEY_ID = "id";

	public static final String ALARM_MESSAGE = "alarmMessage";
	public static final String ALARM_TYPE = "alarmtype";
	public static final String ALARM_TYPE_S_OR_V = "alertSorV";
	public static final int ALARM_VIBRATION = 0;

	public static final int CALL_STATUS_IDLE = 0;
	public static final int CALL_STATUS_OFFHOOK = 1;
	public static final int CALL_STATUS_RINGING = 2;

	public static final int CONF_MINUTOS_PLAN = 0;
	public static final int CONF_DIA_CORTE = 1;
	public static final int CONF_PLAN_DATOS = 2;
	public static final int CONF_ACUMULADO_MES_CORRIENTE_DATOS = 3;
	public static final int CONF_ACUMULADO_MES_ESPECIAL_DATOS = 4;
	public static final int CONF_ACUMULADO_MES_ULTIMO_BORRADO = 5;

	static final int KEY_OUTGOING_NO = 0;
	static final int KEY_OUTGOING_YES = 1;
	public static final int TOTALSEGUNDOS = 60;
	public static final int ALARM_CLOSE_CALL = 1;
	public static final int ALARM_TYPE_SOUND = 1;
	public static final int ALARM_TYPE_VIBRATE = 2;
	public static final int ALARM_TYPE_BOTH = 3;

	private static final String TAG = "NotesDbAdapter";
	private static DatabaseHelper mDbHelper;
	/**
	 * Set only by open(); every query method needs open() to have run first on some instance.
	 */
	private static SQLiteDatabase mDb;

	private static final String DATABASE_NAME = "cuida";
	private static final String DATABASE_TABLE = "configura";
	private static final String DATABASE_TABLE_LLAMADA = "llamada_activa";
	private static final String DATABASE_TABLE_CONF = "configura_parametros";
	private static final String DATABASE_TABLE_USO_DATOS = "uso_datos";
	private static final int DATABASE_VERSION = 1;

	private int outgoing;

	/**
	 * Static, so the context of the most recently constructed adapter is the one open() uses.
	 */
	private static Context mCtx = null;

	private static final String DATABASE_CREATE = "create table "
			+ DATABASE_TABLE + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_NUMBER
			+ " text not null, " + KEY_NAME + " text null, " + KEY_RECALL
			+ " integer not null," + KEY_ALERT + " integer not null,"
			+ KEY_AUTOMATICHUNGUP + " integer not null, " + KEY_RECORD
			+ " integer not null, " + KEY_GROUP + " integer null, "
			+ KEY_ALERTSOUND + " text not null," + KEY_OUTGOING
			+ " integer not null, " + KEY_TIMEBETWEENCALL + " integer, "
			+ KEY_ALERT_TYPE + " integer" + ")";

	/* tabla de configuracion */
	private static final String DATABASE_CREATE_TABLE_CONFIGURA = "create table "
			+ DATABASE_TABLE_CONF
			+ " ("
			+ KEY_ID
			+ " integer primary key, "
			+ KEY_VALUE + " text)";

	/* tabla de uso de datos */
	private static final String DATABASE_CREATE_TABLE_USO_DATOS = "create table "
			+ DATABASE_TABLE_USO_DATOS
			+ " ("
			+ "date"
			+ " long primary key," + "mb_used" + " integer," + "app" + " text)";

	/* tabla de llamada activa */
	private static final String DATABASE_CREATE_TABLE_LLAMADA = "create table "
			+ DATABASE_TABLE_LLAMADA + " (" + "telephone"
			+ " text primary key, " + "timestamp" + " date, " + "outgoing"
			+ " integer, " + "state" + " integer)";

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			System.out.println("cuida query create database:" + DATABASE_CREATE);
			db.execSQL(DATABASE_CREATE);
			System.out
					.println("cuida query create database:"
							+ DATABASE_CREATE_TABLE_CONFIGURA);
			db.execSQL(DATABASE_CREATE_TABLE_CONFIGURA);
			System.out.println("cuida query create database:"
					+ DATABASE_CREATE_TABLE_LLAMADA);
			db.execSQL(DATABASE_CREATE_TABLE_LLAMADA);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Drops only the number table, so onCreate's other create statements meet tables that
			// already exist.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	/**
	 * actualizaUsoDatos: para registrar en la lista de usuo de datos Cada vez
	 * que se detecte que una aplicacion consume datos
	 * @param dateUsed
	 * @param mb_used 
	 * @param app
	 */
	public void actualizaUsoDatos(long dateUsed, int mb_used, String app) {
		Calendar dateUsedLocal = Calendar.getInstance();
		dateUsedLocal.setTimeInMillis(dateUsed);

	}

	/**
	 * agregaParametros: para agregar por primera vez los parametros de
	 * configuración del plan: total de minutos y día de corte
	 */
	public void agregaParametros() {
		// The same ContentValues is reused; each put replaces the previous id and value before the
		// next insert.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, CONF_MINUTOS_PLAN);
		initialValues.put(KEY_VALUE, "100");

		mDb.insert(DATABASE_TABLE_CONF, null, initialValues);
		initialValues.put(KEY_ID, CONF_DIA_CORTE);
		initialValues.put(KEY_VALUE, "21");

		mDb.insert(DATABASE_TABLE_CONF, null, initialValues);

	}

	/**
	 * agregaParametrosDatos: para insertar los parametros de consumo de datos
	 * por defecto al usuario
	 */
	public void agregaParametrosDatos() {
		// The month of the last data reset starts at "-1" while the two totals start at "0".
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, CONF_PLAN_DATOS);
		initialValues.put(KEY_VALUE, "100");

		mDb.insert(DATABASE_TABLE_CONF, null, initialValues);
		initialValues.put(KEY_ID, CONF_ACUMULADO_MES_CORRIENTE_DATOS);
		initialValues.put(KEY_VALUE, "0");

		mDb.insert(DATABASE_TABLE_CONF, null, initialValues);
		initialValues.put(KEY_ID, CONF_ACUMULADO_MES_ESPECIAL_DATOS);
		initialValues.put(KEY_VALUE, "0");

		mDb.insert(DATABASE_TABLE_CONF, null, initialValues);
		initialValues.put(KEY_ID, CONF_ACUMULADO_MES_ULTIMO_BORRADO);
		initialValues.put(KEY_VALUE, "-1");

		mDb.insert(DATABASE_TABLE_CONF, null, initialValues);

	}

	/**
	 * Brings the parameter table to its six rows (ids 0 to 5). Six means complete, zero means
	 * empty, and two means only the plan rows exist. Any other count is left as it is.
	 */
	public void verificaparametros() {
		Cursor parametro = mDb.query(DATABASE_TABLE_CONF, null, null, null,
				null, null, null);

		if (parametro != null) {
			int cuenta = parametro.getCount();
			if (cuenta == 6) {
				parametro.close();
				return;
			} else if (cuenta == 0) {
				agregaParametros();
				agregaParametrosDatos();
			} else if (cuenta == 2) {
				// Only the data rows are added here, because inserting ids 0 and 1 again would
				// collide with their primary keys.
				agregaParametrosDatos();
			}
		} else {
			agregaParametros();
			agregaParametrosDatos();

		}
		parametro.close();
	}

	/**
	 * fetchParametros: para obtener todos los parametros de configuración
	 * guardados
	 * 
	 * @return
	 */
	public Cursor fetchParametros() {

		return mDb.query(DATABASE_TABLE_CONF, null, null, null, null, null,
				null);
	}

	/**
	 * updateParametros: para actualizar alguno de los parametros de
	 * configuración
	 * 
	 * @param rowid
	 * @param value
	 * @return
	 */
	public boolean updateParametros(int rowid, String value) {
		ContentValues args = new ContentValues();
		args.put(KEY_VALUE, value);
		return mDb.update(DATABASE_TABLE_CONF, args, KEY_ID + "=" + rowid,
				null) > 0;
	}

	public CuidaDbAdapter(Context ctx, int _outgoing) {

		mCtx = ctx;
		outgoing = _outgoing;
	}

	/**
	 * Values go in column order: telephone, timestamp, outgoing, state. datetime() stores the
	 * current UTC time as text. telephone is the primary key, so a second insert for the same
	 * number throws.
	 */
	public void insertCurrentCall(String telephone, int outgoing, int state) {
		mDb.execSQL("INSERT INTO " + DATABASE_TABLE_LLAMADA + " VALUES ("
				+ "?, " + "datetime()," + "?" + "," + "?"
				+ ")", new Object[] { telephone, outgoing, state });
	}

	public static boolean updateCurrentCall(int state) {
		ContentValues args = new ContentValues();
		args.put("state", state);
		return mDb.update(DATABASE_TABLE_LLAMADA, args, null, null) > 0;
	}

	public boolean deleteActiveCall(String number, int status) {
		return mDb.delete(DATABASE_TABLE_LLAMADA, "telephone" + "=?" + " and "
				+ "state" + "=" + status, new String[] { number }) > 0;
	}

	/**
	 * Open the notes database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public synchronized CuidaDbAdapter open() throws SQLException {
		Log.d("mDbHelper", "creado db adapter");
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		Log.d("mDbHelper", "cerrado db adapter");
		mDbHelper.close();
	}

	/**
	 * record, group and alert sound always get their defaults (0, 0 and the empty string). Returns
	 * the new row id, or -1 if the insert fails.
	 */
	public long createNumber(String number, String name, int recall,
			int alert, int automatichungup, int timebetweencall, int outgoing,
			int alerttype) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_NUMBER, number);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_RECALL, recall);
		initialValues.put(KEY_ALERT, alert);
		initialValues.put(KEY_AUTOMATICHUNGUP, automatichungup);
		initialValues.put(KEY_RECORD, KEY_VALUE_RECORD);
		initialValues.put(KEY_GROUP, KEY_VALUE_GROUP);
		initialValues.put(KEY_ALERTSOUND, KEY_VALUE_ALERTSOUND);
		initialValues.put(KEY_OUTGOING, outgoing);
		initialValues.put(KEY_TIMEBETWEENCALL, timebetweencall);
		initialValues.put(KEY_ALERT_TYPE, alerttype);

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the note with the given rowId
	 * 
	 * @param rowId
	 *            id of note to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteNote(long rowId) {

		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all notes in the database
	 * 
	 * @return Cursor over all notes
	 */
	public Cursor fetchAllNotes(int outgoing) {
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NUMBER,
				KEY_NAME }, KEY_OUTGOING + "=" + outgoing, null, null, null, null);
	}

	/**
	 * Return a Cursor positioned at the note that matches the given rowId
	 * 
	 * @param rowId
	 *            id of note to retrieve
	 * @return Cursor positioned to matching note, if found
	 * @throws SQLException
	 *             if note could not be found/retrieved
	 */
	public Cursor fetchNote(long rowId) throws SQLException {
		// An empty result is still returned. moveToFirst then leaves the cursor unpositioned, so
		// callers must check the count before reading.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, null, KEY_ROWID + "="
				+ rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchNumber(String number, int outgoing) {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, null, KEY_NUMBER + "=? and " + KEY_OUTGOING + "=?",
				new String[] { number, String.valueOf(outgoing) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Update the number configuration specified by rowId with the values
	 * passed in
	 * 
	 * @param rowId
	 *            id of the row to update
	 * @return true if the row was successfully updated, false otherwise
	 */
	public boolean updateNote(long rowId, String _number, String _name,
			int _recall, int _alert, int _automatichungup,
			int _timebetweencall, int _outgoing, int _alerttype) {

		// record, group and alert sound are reset to their defaults on every update, whatever they
		// held before.
		ContentValues args = new ContentValues();
		args.put(KEY_NUMBER, _number);
		args.put(KEY_NAME, _name);
		args.put(KEY_RECALL, _recall);
		args.put(KEY_ALERT, _alert);
		args.put(KEY_AUTOMATICHUNGUP, _automatichungup);
		args.put(KEY_RECORD, KEY_VALUE_RECORD);
		args.put(KEY_GROUP, KEY_VALUE_GROUP);
		args.put(KEY_ALERTSOUND, KEY_VALUE_ALERTSOUND);
		args.put(KEY_OUTGOING, _outgoing);
		args.put(KEY_TIMEBETWEENCALL, _timebetweencall);
		args.put(KEY_ALERT_TYPE, _alerttype);

		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public Cursor retreiveNumberConfiguration(String number, int outgoing) {

		Cursor mCursor = mDb.query(true, DATABASE_TABLE, null, KEY_NUMBER
				+ "=?" + " and " + KEY_OUTGOING + "="
				+ outgoing, new String[] { number }, null, null, null, null);

		return mCursor;
	}

	/**
	 * Returns the number as stored when it matches the given one after format-tolerant comparison,
	 * or "" when none matches. Every row of the given direction is scanned, because the stored
	 * form may differ from the dialled form.
	 */
	public String checkExistNumber(String number, int outgoing) {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, null, KEY_OUTGOING
				+ "=" + outgoing, null, null, null, null, null);
		if (mCursor != null)
			Log.d("Database", "registros recuperados:" + mCursor.getCount());
		if (mCursor.getCount() != 0) {
			if (mCursor.moveToFirst()) {
				do {

					String dbPhoneNumber = mCursor.getString(mCursor
							.getColumnIndexOrThrow(CuidaDbAdapter.KEY_NUMBER));
					if (PhoneNumberUtils.compare(dbPhoneNumber, number)) {
						Log.d("Database", "El numero es frecuente");
						Log.d("Database", "numero en base de datos:"
								+ number);
						mCursor.close();
						return dbPhoneNumber;
					}
				} while (mCursor.moveToNext());
			}
		}
		mCursor.close();
		return "";
	}

	public void setInOUT(int keyOutgoingNo) {
		outgoing = keyOutgoingNo;
	}

}
