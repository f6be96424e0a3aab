/*
 * Writes, deletes and looks up events in the device calendar through the Android calendar content
 * provider, after checking that both calendar read and write permissions are granted. A
 * CalendarEvent is bound to an Activity, whose content resolver runs every query, and to a target
 * calendar id. An id that is blank or "0" means no calendar, so addEvent inserts nothing. addEvent
 * inserts the event row and, when an alarm is wanted, asks getLastEventId for the highest event id
 * to attach a reminder to, so the reminder insert must follow the event insert. MFEventItem
 * carries the event data and MFCalendario holds one calendar row from getCalendars.
 */
package cicero.minhasfinancas.util.date;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cicero.minhasfinancas.manager.android_permissions.AndroidPermissionsManager;
import cicero.minhasfinancas.util.array.ArrayList;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.LocalDateTime;

@SuppressLint("SimpleDateFormat")
public class CalendarEvent {
	/**
	 * Defaults to "0", the value addEvent treats as no calendar selected; the constructor replaces
	 * it with its argument.
	 */
	private String calendarId = "0";
	private Activity activity;
	
	public CalendarEvent(Activity activity, String calendarId){
		this.activity = activity;
		this.calendarId = calendarId;
		// Runs a calendar query whose result is discarded; without both permissions it returns
		// null and does nothing more.
		getCalendars();
	}
	
	/**
	 * Does nothing when a permission is missing or no calendar is chosen. Any failure inside is
	 * caught and reported to Crashlytics with the calendar id and message, never thrown to the
	 * caller.
	 */
	public void addEvent(MFEventItem eventItem){
		if (AndroidPermissionsManager.getInstance().isPermissionGranted("android.permission.WRITE_CALENDAR")
				&& AndroidPermissionsManager.getInstance().isPermissionGranted("android.permission.READ_CALENDAR")){
			try{
				if(!TextUtils.isEmpty(calendarId) && !calendarId.equals("0")){
					Log.v("Inserindo Evento", eventItem.getTitle());
					ContentValues values = new ContentValues();
					values.put("calendar_id", calendarId);
					values.put("title", eventItem.getTitle());
					values.put("description", eventItem.getDescription());

					// The round trip through text turns the Joda local date-times into epoch
					// milliseconds read in the device's default time zone; seconds are kept and
					// milliseconds are dropped.
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    String startDate = dateFormat.format(eventItem.getStart().toDate());
                    String endDate = dateFormat.format(eventItem.getEnd().toDate());

                    long clStartDate = Date.parse(startDate);
                    // The end is pushed 1800000 ms (30 minutes) later, so an item ending at 10:00
                    // is stored as ending at 10:30, and one whose start equals its end still lasts
                    // half an hour.
                    long clEndDate = Date.parse(endDate) + 1800000;

					values.put("dtstart", clStartDate);
					values.put("dtend", clEndDate);
					values.put("allDay", 0);
					values.put("eventStatus", 1);
					// Stored with the default zone id, the same zone Date.parse used to read the
					// start and end times.
					values.put("eventTimezone", TimeZone.getDefault().getID() );
					values.put("hasAlarm", eventItem.hasAlarm() ? 1 : 0);

					Log.v("Alarme Evento", eventItem.hasAlarm() ? "Sim" : "Nao");
	
					Uri uri = Uri.parse("content://com.android.calendar/events");
					activity.getContentResolver().insert(uri, values);

					// Reminder for the most recently inserted event
					if(eventItem.hasAlarm()){
						Uri alarmUri = Uri.parse("content://com.android.calendar/reminders");
						ContentValues alarmValues = new ContentValues();
						// The reminder goes to the event holding the highest _id when this runs,
						// set 10 minutes before its start with method code 1.
						alarmValues.put("event_id", Long.parseLong(getLastEventId()));
						alarmValues.put("method", 1);
						alarmValues.put("minutes", 10);
						activity.getContentResolver().insert(alarmUri, alarmValues);
					}
				}
			}catch (Exception ex){
				FirebaseCrashlytics.getInstance().recordException(new Exception("Erro ao adicionar evento no calend\u00e1rio: " + calendarId + ". Erro: " + ex.getMessage()));
			}
		}
	}
	
	/**
	 * Deletes eventId only when it is not "-1" and a row with that _id exists in calendar id.
	 * Returns true only after the delete call; a missing permission, no match or any exception,
	 * which is only logged, gives false.
	 */
	public boolean deleteEvent(String id, String eventId){
		try{
			if (AndroidPermissionsManager.getInstance().isPermissionGranted("android.permission.WRITE_CALENDAR")
				&& AndroidPermissionsManager.getInstance().isPermissionGranted("android.permission.READ_CALENDAR")){

				if(!eventId.equals("-1")){
					Uri event;
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
						event = Uri.parse("content://com.android.calendar/events");
					else
						event = Uri.parse("content://calendar/events");

					// Lists the _id of every event in the calendar given by id, then scans them
					// for an exact string match with eventId.
					Cursor cursor = activity.getContentResolver().query(event, new String[] { "_id" }, "calendar_id = ?", new String[] { id }, null);

					while(cursor.moveToNext()){
						if(cursor.getString(0).equals(eventId)) {
							Uri uri = ContentUris.withAppendedId(event, Integer.parseInt(eventId));

							activity.getContentResolver().delete(uri, null, null);
							
							return true;
						}
					}
				}
			}

		}catch(Exception ex){
			Log.e("Minhas Financas", "N\uFFFDo foi poss\uFFFDvel deletar o evento de id " + eventId);
		}

		return false;
	}
	
	/**
	 * Searches the list from getCalendars by calendar id and returns its display name, or "" when
	 * permissions are missing, no calendars exist or no id matches. Duplicate names are dropped
	 * there, so an id whose calendar shares a name with an earlier one is not found.
	 */
	public String getCalendarName(String id){
		List<MFCalendario> calendarios = getCalendars();

		if(calendarios == null || calendarios.size() == 0)
			return "";

		for(int i = 0; i < calendarios.size(); i ++){
			if(calendarios.get(i).calendarId.equals(id))
				return calendarios.get(i).displayName;
		}

		return "";
	}
	
	/**
	 * Returns one MFCalendario per distinct non-null display name, in cursor order, keeping the id
	 * of the first calendar with that name. It returns null, not an empty list, when a permission
	 * is missing or the query gives no rows, so callers must check for null.
	 */
	@SuppressLint("Range")
	public List<MFCalendario> getCalendars(){
		List<String> calendarios = new ArrayList<String>();
		List<MFCalendario> listCalendarios = new ArrayList<MFCalendario>();
		
		if (AndroidPermissionsManager.getInstance().isPermissionGranted("android.permission.WRITE_CALENDAR")
				&& AndroidPermissionsManager.getInstance().isPermissionGranted("android.permission.READ_CALENDAR")){

			String[] projection = { "_id", "displayName" };

			Uri calendars;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
				calendars = Uri.parse("content://com.android.calendar/calendars");
			else
				calendars = Uri.parse("content://calendar/calendars");

			// Newer API levels name the display column differently
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 )
				projection = new String[] { "_id", "calendar_displayName" };

			Cursor managedCursor = activity.managedQuery(calendars, projection, null, null, null);
			if (managedCursor != null && managedCursor.moveToFirst()) {
				String calName;
				// Indexes come from the projection in use, so they follow whichever display-name
				// column was chosen above.
				int nameCol = managedCursor.getColumnIndex(projection[1]);
				int idCol = managedCursor.getColumnIndex(projection[0]);

				// Skip calendars whose name was already listed
				do {
					calName = managedCursor.getString(nameCol);
					String id = managedCursor.getString(idCol);

					if (calName != null && !calendarios.contains(calName)){
						listCalendarios.add(new MFCalendario(calName, id));
						calendarios.add(calName);
					}

				} while (managedCursor.moveToNext());

				return listCalendarios;
			}
			
		}
		
		return null;
	}
	
	/**
	 * Returns the largest event _id as a string, e.g. "42", or "" when a permission is missing;
	 * the MAX aggregate makes the query yield a single row.
	 */
	public String getLastEventId(){
		if (AndroidPermissionsManager.getInstance().isPermissionGranted("android.permission.WRITE_CALENDAR")
				&& AndroidPermissionsManager.getInstance().isPermissionGranted("android.permission.READ_CALENDAR")){

			String eventUriString;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				eventUriString = "content://com.android.calendar/events";
			else
				eventUriString = "content://calendar/events";

			// Query the highest event id
			Cursor cursor = activity.getContentResolver().query(Uri.parse(eventUriString),
					new String[] {"MAX(_id) as max_id"},
					null, null, "_id");

			cursor.moveToFirst();

			return "" + cursor.getLong(cursor.getColumnIndex("max_id") );
		}else{
			return "";
		}
	}
	
	/**
	 * Holder of one event's title, description, start, end and alarm flag, read by addEvent. As an
	 * inner class it is created through an enclosing CalendarEvent. setDescricao, setInicio,
	 * setFim and setAtivarAlarme forward to setDescription, setStart, setEnd and setAlarm.
	 */
	public class MFEventItem{
		private String title, description;

		private LocalDateTime start, end;

		private boolean alarm;

		public String getDescription(){
			return description;
		}

		public LocalDateTime getEnd(){
			return end;
		}

		public LocalDateTime getStart(){
			return start;
		}

		public String getTitle(){
			return title;
		}

		public boolean hasAlarm(){
			return alarm;
		}

		public void setAlarm(boolean alarm){
			this.alarm = alarm;
		}

		public void setDescription(String description){
			this.description = description;
		}

		public void setEnd(LocalDateTime end){
			this.end = end;
		}

		public void setStart(LocalDateTime start){
			this.start = start;
		}

		public void setTitle(String title){
			this.title = title;
		}

		public void setUnusedFlag(boolean b) {
		}

		public void setUnusedCount(int i) {
		}

		public void setDescricao(String descricao) {
			setDescription(descricao);
		}

		public void setInicio(LocalDateTime inicio) {
			setStart(inicio);
		}

		public void setFim(LocalDateTime fim) {
			setEnd(fim);
		}

		public void setAtivarAlarme(boolean ativar) {
			setAlarm(ativar);
		}

		public void setDiaTodo(boolean diaTodo) {
			setUnusedFlag(diaTodo);
		}

		public void setStatus(int status) {
			setUnusedCount(status);
		}
	}
	
	/**
	 * One calendar row, with calendarId and id both set to the same id; toString gives the display
	 * name.
	 */
	public class MFCalendario{
		public String displayName, calendarId, id;
		
		public MFCalendario(String calName, String calId){
			displayName = calName;
			calendarId = calId;
			id = calId;
		}
		
		@Override
		public String toString(){
			return displayName;
		}
	}

	public String getCalendarId(){
		return calendarId;
	}

	/**
	 * removerEvento and DeleteEvent, like the getters below, only forward to the methods above.
	 */
	public boolean removerEvento(String id, String eventId) {
		return deleteEvent(id, eventId);
	}

	public boolean DeleteEvent(String id, String eventId) {
		return deleteEvent(id, eventId);
	}

	public String getCalendar(String id) {
		return getCalendarName(id);
	}

	public String getEventId() {
		return getLastEventId();
	}

	public String getIdCalendario() {
		return getCalendarId();
	}
}
