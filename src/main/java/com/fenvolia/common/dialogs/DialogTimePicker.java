/*
 * Wraps the platform TimePickerDialog in a 24-hour view, with a listener form and a blocking form
 * that returns a TimeResult. The listener form posts dialog creation through UIHandler and starts
 * from the current time unless initial values are given. The blocking form packs its arguments
 * into GetTimeArguments and hands them to a TimeGetter. Its doOnStart opens the listener form and
 * passes the chosen hour and minute to setResult, while the caller waits on a GetTimeTask.
 * TimeSpan pairs two TimeResults, serializes with Gson and checks whether the current time of day
 * falls inside the span.
 */
package com.fenvolia.common.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import com.fenvolia.common.CallbackCallable;
import com.fenvolia.common.CallbackCallableArgs;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.UtilGson;

import java.util.Calendar;

public class DialogTimePicker extends TimePickerDialog {
	
	/**
	 * Type parameters are GetTimeArguments as input, Void as progress, TimeResult as output and
	 * TimeGetter as the worker.
	 */
	public static class GetTimeTask extends CallbackTask<GetTimeTask.GetTimeArguments, Void, TimeResult, GetTimeTask.TimeGetter>{
		public static class GetTimeArguments extends CallbackCallableArgs{
			public GetTimeArguments(Context context, String title, TimeResult initialValues) {
				super();
				this.context = context;
				this.title=title;
				this.initialValues = initialValues;
			}
			public Context context;
			public String title;
			public TimeResult initialValues;
		}
		public static class TimeGetter extends CallbackCallable<GetTimeArguments, Void, TimeResult>{

			public TimeGetter(GetTimeArguments args) {
				super(args);
			}

			@Override
			protected boolean doOnStart(GetTimeArguments args) {
				// Opening the dialog only posts work, so doOnStart returns at once and the result
				// arrives later through setResult in onTimeSet.
				DialogTimePicker.getTime(args.context, args.title, new OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						TimeResult timeResult = new TimeResult(hourOfDay,minute);
						setResult(timeResult);
					}
				},args.initialValues);
				return true;
			}
			
		}
		public GetTimeTask(TimeGetter timeGetter) {
			super(timeGetter);
		}
		
	}
	
	public static class TimeResult {
		public TimeResult(int hour, int minute) {
			this.hour = hour;
			this.minute = minute;
		}
		/**
		 * Defaults to the current hour and minute.
		 */
		public TimeResult() {
	        Calendar calendarNow= Calendar.getInstance();
	        hour = calendarNow.get(Calendar.HOUR_OF_DAY);	
	        minute = calendarNow.get(Calendar.MINUTE);
		}
		public int hour;
		public int minute;
		
		@Override
		public String toString() {
			// Zero-pads both parts, so hour 7 and minute 5 print as 07:05.
			return String.format("%02d", hour) + ":" + String.format("%02d", minute);
		}
	}
	
	public static class TimeSpan {
		public TimeSpan(TimeResult start, TimeResult end) {
			this.start = start;
			this.end = end;
		}
		public TimeResult start;
		public TimeResult end;
		public String toJson()
		{
			return UtilGson.getGson().toJson(this);
		}
		public static TimeSpan fromJson(String json){
			return  UtilGson.getGson().fromJson(json, TimeSpan.class);
		}
		
		@Override
		public String toString() {
			return "From " + start + " to " + end;
		}
		
		/**
		 * Returns false when either bound is missing.
		 */
		public boolean isNowBetweenTimes() {
			if (start == null || end == null)
				return false;
			
			Calendar calendarNow = Calendar.getInstance();
			
			Calendar calendarStart = Calendar.getInstance();
			// Only hour and minute are overwritten; seconds and milliseconds come from the instant
			// each Calendar was created.
			calendarStart.set(Calendar.MINUTE,start.minute);
			calendarStart.set(Calendar.HOUR_OF_DAY, start.hour);
			
			Calendar calendarEnd = Calendar.getInstance();
			calendarEnd.set(Calendar.MINUTE,end.minute);
			calendarEnd.set(Calendar.HOUR_OF_DAY, end.hour);
			
			// span crosses midnight: now is inside when it is after the start or before the end
			if (calendarStart.after(calendarEnd)) {
				// With start 22:00 and end 06:00, both 23:00 and 05:00 fall inside.
				return calendarNow.after(calendarStart) || calendarNow.before(calendarEnd);
			}
			
			
			// Same-day span with strict comparisons, so start 08:00 and end 17:00 include 12:30.
			return calendarNow.after(calendarStart) && calendarNow.before(calendarEnd);
		}
		
	}


	public DialogTimePicker(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}
	public DialogTimePicker(Context context,int theme, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		super(context, theme, callBack, hourOfDay, minute, is24HourView);
	}
	
	public static TimeResult getTime(final Context context, final String title)
	{
		return getTime(context, title, (TimeResult)null);
	}
	
	public static TimeResult getTime(final Context context, final String title, final TimeResult initialValues)
	{
		// Blocks on getNoExceptions and returns its value; DialogDateTimePicker reads a null here
		// as no time chosen.
		return new GetTimeTask(new GetTimeTask.TimeGetter(new GetTimeTask.GetTimeArguments(context, title, initialValues))).getNoExceptions();
	}

	public static void getTime(final Context context, final String title, final OnTimeSetListener callBack)
	{
		getTime(context,title,callBack,null);
	}
	
	public static void getTime(final Context context, final String title, final OnTimeSetListener callBack, final TimeResult initialValues)
	{
		UIHandler handler = new UIHandler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Calendar c = Calendar.getInstance();
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				// Non-null initial values override both fields without range checks.
				if (initialValues != null) {
					hour = initialValues.hour;
					minute = initialValues.minute;
				}
	
				// The final true selects the 24-hour picker. callBack is called without a null
				// check, so it must be non-null.
				DialogTimePicker dialog = new DialogTimePicker(context, new OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						callBack.onTimeSet(view, hourOfDay, minute);
					}
				}, hour, minute, true);
				dialog.setTitle(title);
				dialog.show();
			}
		});
	}
	
}
