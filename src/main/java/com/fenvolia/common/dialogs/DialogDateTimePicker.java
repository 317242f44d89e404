/*
 * Combines the date and time pickers into one DateTimeResult, asking first for a date and then for
 * a time. DateTimeResult converts to and from a Calendar and to and from JSON through the shared
 * Gson instance.
 */
package com.fenvolia.common.dialogs;

import android.content.Context;

import com.fenvolia.common.UtilGson;
import com.fenvolia.common.dialogs.DialogDatePicker.DateResult;
import com.fenvolia.common.dialogs.DialogTimePicker.TimeResult;

import java.util.Calendar;

public class DialogDateTimePicker {
	
	public static class DateTimeResult {
		public DateResult dateResult;
		public TimeResult timeResult;
		public String toJson(){
			return UtilGson.getGson().toJson(this);
		}
		public static DateTimeResult fromJson(String json){
			return UtilGson.getGson().fromJson(json, DateTimeResult.class);
		}
		/**
		 * A null calendar means the current moment; only year, month, day, hour and minute are
		 * copied.
		 */
		public DateTimeResult(Calendar calendar) {
			if (calendar == null)
				calendar = Calendar.getInstance();
			dateResult = new DateResult(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
			// Hour comes from HOUR_OF_DAY, so it is on the 0 to 23 scale that the time picker
			// uses.
			timeResult = new TimeResult(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
		}
		public DateTimeResult() {
			this((Calendar)null);
		}
		
		public DateTimeResult(DateResult dateResult, TimeResult timeResult) {
			this.dateResult = dateResult;
			this.timeResult = timeResult;
		}
		
		@Override
		public String toString() {
			return dateResult + " " + timeResult;
		}
		
		/**
		 * Starts from the current instant, overwrites the date fields, hour and minute, and zeroes
		 * seconds. Both dateResult and timeResult must be non-null.
		 */
		public Calendar getCalendar() {
			Calendar targetCalendar = Calendar.getInstance();
			targetCalendar.set(Calendar.YEAR,dateResult.year);
			targetCalendar.set(Calendar.MONTH,dateResult.monthOfYear);
			targetCalendar.set(Calendar.DAY_OF_MONTH,dateResult.dayOfMonth);
			targetCalendar.set(Calendar.HOUR_OF_DAY,timeResult.hour);
			targetCalendar.set(Calendar.MINUTE,timeResult.minute);
			targetCalendar.set(Calendar.SECOND, 0);
			return targetCalendar;
		}

	}
	
	public static DateTimeResult getDateTime(final Context context, final String title, final DateTimeResult initialValues){
		
		// Each picker call blocks in turn, so the time dialog opens only after a date was chosen;
		// a null from either step makes the whole call return null.
		DateResult dateResult = DialogDatePicker.getDate(context, title,initialValues!=null?initialValues.dateResult:null);
		if(dateResult == null)
			return null;
		
		TimeResult timeResult=DialogTimePicker.getTime(context, title,initialValues!=null?initialValues.timeResult:null);
		if(timeResult == null)
			return null;
		
		return new DateTimeResult(dateResult, timeResult);
	}
	
}
