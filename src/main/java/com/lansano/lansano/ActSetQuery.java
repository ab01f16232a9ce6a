/*
 * Lets the user choose which tracks to request: the last N, those from a date and time onward, or
 * those between two dates and times. A radio group shows one of three panels and sets the static
 * query action. Touching a date or time field opens a picker dialog, and onDateSet or onTimeSet
 * then use the remembered field to update both its text and the matching static calendar. onCreate
 * seeds the calendars from the first loaded track. The static getters format those calendars for
 * the server or for edit texts, so they rely on onCreate having run and set sContext. The button
 * asks ActTracker to refresh its data and closes the screen.
 */
package com.lansano.lansano;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Implements both picker callbacks; onTimeSet and onDateSet write the chosen value into whichever
 * field edittext currently names.
 */
public class ActSetQuery extends ActionBarActivity implements
		TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

	
	private String TAG = getClass().getSimpleName();
	
	/**
	 * Action constant for the chosen mode, written by onCreate and by the radio listener; being
	 * static, it keeps its value after this screen finishes.
	 */
	protected static String query;
	/**
	 * Latest instance, set in onCreate; the static getters take resources and locale from it, and
	 * the number picker uses it as its context.
	 */
	private static ActSetQuery sContext;
	private RelativeLayout rlNTracks,rlFrom,rlFromTo;
	protected EditText etNTracks;
	protected EditText etRLFromDate, etRLFromTime;
	protected EditText etRLFTDateFrom, etRLFTTimeFrom,etRLFTDateTo, etRLFTTimeTo;
	/**
	 * Field whose picker is open. It is set on each touch of a date or time field and read by the
	 * picker callbacks to know which text and calendar to update.
	 */
	private EditText edittext;
	private Button bSetQuery;
	static Calendar dateLastTrack; //fecha del último track
	private static Calendar fromDate; //Calendar para la fecha "From"
	private static Calendar fromTime; //Calendar para la hora "From"
	private static Calendar toDate; //Calendar para la fecha "To"
	private static Calendar toTime; //Calendar para la hora "To"
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_query);
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rgbGet);
		// The listener is attached before rbNTracks is checked below, so if that button was not
		// already checked in the layout, the check runs listenerRB and shows the last-N panel.
		radioGroup.setOnCheckedChangeListener(listenerRB);
		RadioButton rbNTracks = (RadioButton)findViewById(R.id.rbNTracks);
	
		rlNTracks = (RelativeLayout) findViewById(R.id.rlNtracks);
		rlFrom = (RelativeLayout) findViewById(R.id.rlFrom);
		rlFromTo = (RelativeLayout) findViewById(R.id.rlFromTo);
		etNTracks = (EditText) findViewById(R.id.etNTracks);
		
		etRLFromDate = (EditText) findViewById(R.id.etRLFDate);
		etRLFromTime = (EditText) findViewById(R.id.etRLFTime);
		
		etRLFTDateFrom = (EditText) findViewById(R.id.etRLFTDateFrom);
		etRLFTTimeFrom = (EditText) findViewById(R.id.etRLFTTimeFrom);
		
		etRLFTDateTo = (EditText) findViewById(R.id.etRLFTDateTo);
		etRLFTTimeTo = (EditText) findViewById(R.id.etRLFTTimeTo);
		
		bSetQuery = (Button) findViewById(R.id.bSetQuery);
		
		etNTracks.setOnTouchListener(listenerETNTracks);
		
		etRLFromDate.setOnTouchListener(listenerETD);
		etRLFromTime.setOnTouchListener(listenerETT);
		
		etRLFTDateFrom.setOnTouchListener(listenerETD);
		etRLFTTimeFrom.setOnTouchListener(listenerETT);
		
		etRLFTDateTo.setOnTouchListener(listenerETD);
		etRLFTTimeTo.setOnTouchListener(listenerETT);
		
		bSetQuery.setOnClickListener(listenerBSetQuery);
		
		// Set before any picker or static getter can read it.
		sContext = this;
		query = Constantes.ACTION_LASTN;
		rbNTracks.setChecked(true);
		
		// The count shown is the stored preference, turned into text by concatenating an empty
		// string.
		etNTracks.setText(Preferencias.getNumeroTracks(getApplicationContext())+"");
		// The calendars are static. Each new opening of the screen builds them again from the
		// tracks loaded now; a rotation reuses the existing dateLastTrack and only re-seeds the
		// range bounds below.
		if(savedInstanceState==null || dateLastTrack==null){
			
			dateLastTrack = Calendar.getInstance();
			fromDate = Calendar.getInstance();
			fromTime = Calendar.getInstance();
			toDate = Calendar.getInstance();
			toTime = Calendar.getInstance();
		
			// With no track loaded, dateLastTrack stays at the current time. Otherwise it takes
			// the date of the track at index 0.
			if(Datos.getListaTracks()!=null && Datos.getListaTracks().size()>0){
				Date dateTrack=Datos.getListaTracks().get(0).getDateTracks();
				
				dateLastTrack.setTime(dateTrack);
				
			}
			
		
		}
		// Both bounds start at the last track's moment, with seconds set so the range spans the
		// whole shown minute: a track at 10:42:17 gives from 10:42:00 to 10:42:59. This also runs
		// on rotation, so a range picked before rotating is reset to that moment.
		fromDate.setTime(dateLastTrack.getTime());
		fromTime.setTime(dateLastTrack.getTime());
		fromTime.set(Calendar.SECOND, 0);
		toDate.setTime(dateLastTrack.getTime());
		toTime.setTime(dateLastTrack.getTime());
		toTime.set(Calendar.SECOND, 59);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);

	    // Only the id is saved; onRestoreInstanceState looks the view up again so the picker
	    // callbacks reach a field of the new layout after rotation.
	    if(edittext!=null)
	    outState.putInt("etId", edittext.getId());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    edittext = (EditText) findViewById(savedInstanceState.getInt("etId"));
	    
	}
	/**
	 * Switches the visible panel and the query action; in the two range modes initializeET refills
	 * that panel's fields from dateLastTrack.
	 */
	RadioGroup.OnCheckedChangeListener listenerRB = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rbNTracks:
				rlNTracks.setVisibility(View.VISIBLE);
				rlFrom.setVisibility(View.GONE);
				rlFromTo.setVisibility(View.GONE);
				etNTracks.setText(Preferencias.getNumeroTracks(getApplicationContext())+"");
				query=Constantes.ACTION_LASTN;
				break;
			case R.id.rbTracksFrom:
				rlNTracks.setVisibility(View.GONE);
				rlFrom.setVisibility(View.VISIBLE);
				rlFromTo.setVisibility(View.GONE);			
				initializeET(rlFrom);
				// "From" mode has no upper bound field, so the "to" calendars are set to the
				// current moment, making now the end of the range.
				toDate = Calendar.getInstance();
				toTime = Calendar.getInstance();
				query=Constantes.ACTION_QUERY_BETWEEN;
				break;
			case R.id.rbTracksFromTo:
				rlNTracks.setVisibility(View.GONE);
				rlFrom.setVisibility(View.GONE);
				rlFromTo.setVisibility(View.VISIBLE);
				initializeET(rlFromTo);
				// The upper bound is the shown one again, if "from" mode set it to now.
				toDate.setTime(dateLastTrack.getTime());
				toTime.setTime(dateLastTrack.getTime());
				toTime.set(Calendar.SECOND, 59);
				query=Constantes.ACTION_QUERY_BETWEEN;
				break;
			}
			Log.e(TAG, "Query "+query);

		}

	};
	
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener listenerETNTracks = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			int action = event.getAction();
			// Check if the pointer went up
			if (action == MotionEvent.ACTION_UP) {
				
				NumberPickerInAD alert = new NumberPickerInAD(sContext);
				alert.show();
			}
			
			return false;
		}
		
	};
	
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener listenerETD = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			int action = event.getAction();
			// Stored on every event, before the ACTION_UP check, so the later date callback writes
			// into this field.
			edittext = (EditText)v;
			// Check if the pointer went up
			if (action == MotionEvent.ACTION_UP) {
				
				Bundle b = new Bundle();
				
				// Falls back to dateLastTrack when the field matches none of the known ones;
				// otherwise the picker opens on the date held for the "from" or "to" bound.
				// Calendar.MONTH is zero-based, and onDateSet puts monthOfYear into Calendar.MONTH
				// without shifting, so both sides use the same range.
				Calendar date = dateLastTrack;
				
				if (edittext.getId() == etRLFromDate.getId() || edittext.getId() == etRLFTDateFrom.getId()){
					date = fromDate;
				}else if(edittext.getId() == etRLFTDateTo.getId()){
					date = toDate;
				}else{ //RadioButton NTracks
				}
					
				
				b.putInt(DatePickerDialogFragment.YEAR, date.get(Calendar.YEAR));
				b.putInt(DatePickerDialogFragment.MONTH, date.get(Calendar.MONTH));
				b.putInt(DatePickerDialogFragment.DAY, date.get(Calendar.DAY_OF_MONTH));
	            
	            DialogFragment picker = new DatePickerDialogFragment();	           
	            picker.setArguments(b);	            
	            picker.show(getSupportFragmentManager(), "fragment_date_picker");
	           
				
				
			}
			
			return false;
		}
		
	};
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener listenerETT = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			int action = event.getAction();
			// As with dates, the touched field is remembered so onTimeSet knows which text and
			// calendar to change.
			edittext = (EditText)v;
			// Check if the pointer went up
			if (action == MotionEvent.ACTION_UP) {
				
				Bundle b = new Bundle();
				
				// Same choice of calendar as for dates; the hour is sent in 24-hour form from
				// HOUR_OF_DAY.
				Calendar date = dateLastTrack;
				
				if (edittext.getId() == etRLFromTime.getId() || edittext.getId() == etRLFTTimeFrom.getId()){
					date = fromTime;
				}else if(edittext.getId() == etRLFTTimeTo.getId()){
					date = toTime;
				}else{ //RadioButton NTracks
				}
					
				
				b.putInt(TimePickerDialogFragment.HOUR, date.get(Calendar.HOUR_OF_DAY));
				b.putInt(TimePickerDialogFragment.MINUTE, date.get(Calendar.MINUTE));
	            
	            DialogFragment newFragment = new TimePickerDialogFragment();
	            
	            newFragment.setArguments(b);
	            
	            newFragment.show(getSupportFragmentManager(), "timePicker");
			}
			
			return false;
		}
		
	};
	private View.OnClickListener listenerBSetQuery = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			//Actualizar los datos que se van a pintar
			ActTracker.actualizarDatos(ActTracker.sContext, ActTracker.tracker, ActMain.servidor, true);
			
			// Closes this screen once the refresh has been requested; the static query and
			// calendars keep their values.
			ActSetQuery.this.finish();
		}
		
		
	};
	
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// The calendar starts from the current moment, so its date is today. The hour and minute
		// come from the picker and the seconds cover the whole minute, as in onCreate; the server
		// getters read only the time part.
		Calendar date = new GregorianCalendar();		
        
        //Setear la hora
        date.set(Calendar.HOUR_OF_DAY,hourOfDay);
        date.set(Calendar.MINUTE,minute);
        date.set(Calendar.SECOND,0);
        
		SimpleDateFormat sdf = new SimpleDateFormat(Constantes.formatHour,getResources().getConfiguration().locale);
		edittext.setText(sdf.format(date.getTime()));
		
		// The field id picks which bound the new calendar object replaces; a field outside both
		// groups only gets its text.
		if (edittext.getId() == etRLFromTime.getId() || edittext.getId() == etRLFTTimeFrom.getId()){
			
			fromTime = date;
			
		}else if(edittext.getId() == etRLFTTimeTo.getId()){
			
			date.set(Calendar.SECOND,59);
			toTime = date;
			
		}else{ //RadioButton NTracks
		}
		
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		
		// The new calendar starts from now, so only year, month and day come from the picker and
		// the time of day stays current: picking 5 March at 14:03 gives 5 March 14:03.
		Calendar date = new GregorianCalendar();		
		date.set(Calendar.YEAR, year);
		date.set(Calendar.MONTH, monthOfYear);
		date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		
		SimpleDateFormat sdf = new SimpleDateFormat(Constantes.getFormatDate(ActSetQuery.this),getResources().getConfiguration().locale);
		edittext.setText(sdf.format(date.getTime()));		
		
		// Replaces the whole static calendar object rather than copying fields into it.
		if (edittext.getId() == etRLFromDate.getId() || edittext.getId() == etRLFTDateFrom.getId()){
			fromDate = date;
		}else if(edittext.getId() == etRLFTDateTo.getId()){
			toDate = date;
		}else{ //RadioButton NTracks
		}
		
	}

	
	/**
	 * Walks the layout and fills every EditText from dateLastTrack. A field whose input type
	 * equals the datetime class plus date variation gets the date format, and every other field
	 * gets the hour format. Only the text changes; the static calendars keep their values.
	 */
	protected void initializeET(View mLayout) {

		
		
		ViewGroup v = (ViewGroup) mLayout;
		
		// Check all childs
		for (int i = 0; i < v.getChildCount(); i++) {

			View child = v.getChildAt(i);

			// Check EditText and ViewGroup instances
			if (child instanceof EditText) {

				EditText e = (EditText) child;

				// Exact comparison, not a bit test, so a date field with any extra input-type flag
				// is formatted as a time.
				if (e.getInputType() == (InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE)) {
					SimpleDateFormat sdf = new SimpleDateFormat(Constantes.getFormatDate(ActSetQuery.this),getResources().getConfiguration().locale);
					e.setText(sdf.format(dateLastTrack.getTime()));
					
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat(Constantes.formatHour,getResources().getConfiguration().locale);
					e.setText(sdf.format(dateLastTrack.getTime()));
					
				}

			} else if (child instanceof ViewGroup) {

				// Nested groups are walked the same way, so fields inside inner layouts are filled
				// too.
				initializeET(child);

			}
		}

	}
	
	/**
	 * Server and edit-text getters differ only in format pattern; all read the static calendars
	 * and sContext, so they need onCreate to have run first, and they format with the locale of
	 * the current configuration.
	 */
	public static String getFromDateForServer(){
		SimpleDateFormat sdf = new SimpleDateFormat(Constantes.formatDateServer,sContext.getResources().getConfiguration().locale);
		return sdf.format(fromDate.getTime());
	}
	
	public static String getFromDateForEditText(){
		SimpleDateFormat sdf = new SimpleDateFormat(Constantes.getFormatDate(sContext),sContext.getResources().getConfiguration().locale);
		return sdf.format(fromDate.getTime());
	}
	
	public static String getToDateForServer(){
		SimpleDateFormat sdf = new SimpleDateFormat(Constantes.formatDateServer,sContext.getResources().getConfiguration().locale);
		return sdf.format(toDate.getTime());
	}
	public static String getToDateForEditText(){
		SimpleDateFormat sdf = new SimpleDateFormat(Constantes.getFormatDate(sContext),sContext.getResources().getConfiguration().locale);
		return sdf.format(toDate.getTime());
	}
	/**
	 * The time getters format the time calendars, whose date part is whichever day they were
	 * created or last set to.
	 */
	public static String getFromTimeForServer(){
		SimpleDateFormat sdf = new SimpleDateFormat(Constantes.formatHourServer,sContext.getResources().getConfiguration().locale);
		return sdf.format(fromTime.getTime());
	}
	
	public static String getFromTimeForEditText(){
		SimpleDateFormat sdf = new SimpleDateFormat(Constantes.formatHour,sContext.getResources().getConfiguration().locale);
		return sdf.format(fromTime.getTime());
	}
	public static String getToTimeForServer(){
		SimpleDateFormat sdf = new SimpleDateFormat(Constantes.formatHourServer,sContext.getResources().getConfiguration().locale);
		return sdf.format(toTime.getTime());
	}
	public static String getToTimeForEditText(){
		SimpleDateFormat sdf = new SimpleDateFormat(Constantes.formatHour,sContext.getResources().getConfiguration().locale);
		return sdf.format(toTime.getTime());
	}

}
