/*
 * Wraps the platform DatePickerDialog so callers can pick a date either through a listener or by
 * blocking for a DateResult. The listener overloads post dialog creation through UIHandler and
 * seed the picker with the current date unless initial values are given. The blocking overload
 * runs the listener form inside AsyncActionTask and turns the chosen year, month and day into the
 * value its wait returns.
 */
package com.fenvolia.common.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.fenvolia.common.AsyncActionTask;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.action.Action;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DialogDatePicker extends DatePickerDialog {
	
	/**
	 * Plain holder for a picked date; monthOfYear follows Calendar's zero-based months.
	 */
	public static class DateResult {
		public int year;
		public int monthOfYear;
		public int dayOfMonth;
		
		public DateResult(int year, int monthOfYear, int dayOfMonth) {
			this.year = year;
			this.monthOfYear = monthOfYear;
			this.dayOfMonth = dayOfMonth;
		}
		
		/**
		 * Defaults to today's date from the system calendar.
		 */
		public DateResult()
		{
			GregorianCalendar calendar = new GregorianCalendar();
			year = calendar.get(GregorianCalendar.YEAR);
			monthOfYear = calendar.get(GregorianCalendar.MONTH);
			dayOfMonth = calendar.get(GregorianCalendar.DAY_OF_MONTH);	
		}
		
		@Override
		public String toString() {
			// Adds one to the zero-based month and zero-pads month and day, so monthOfYear 0 and
			// dayOfMonth 5 end in -01-05.
			return year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth);	 
		}
	}

	public DialogDatePicker(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
	public DialogDatePicker(Context context,int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context,theme, callBack, year, monthOfYear, dayOfMonth);
	}
	
	public static DateResult getDate(final Context context, final String title)
	{
		// The cast selects the DateResult overload, because a bare null would also match the
		// listener overload.
		return getDate(context, title, (DateResult)null);
	}
	
	public static DateResult getDate(final Context context, final String title, final DateResult initialValues)
	{
		// Waits through getNoExceptionsStatic with a timeout of 60000 and returns what it yields.
		// onDateSet supplies the value through caller.setResult, and DialogDateTimePicker treats a
		// null here as no date chosen.
		DateResult result = AsyncActionTask.getNoExceptionsStatic(60000, new Action<CallbackTask.CallbackFuncTask.CallbackCaller>(){

			@Override
			public void run(final CallbackTask.CallbackFuncTask.CallbackCaller caller){
		
				getDate(context,title,new OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						DateResult dateResult = new DateResult(year,monthOfYear,dayOfMonth);
						caller.setResult(dateResult);
					}
				},initialValues);
				
			}});
		
		return result;
	}

	public static void getDate(final Context context, final String title, final OnDateSetListener callBack)
	{
		getDate(context,title,callBack,null);
	}

	public static void getDate(final Context context, final String title, final OnDateSetListener callBack, final DateResult initialValues)
	{
		UIHandler handler = new UIHandler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				// A non-null DateResult replaces all three fields together and is used as is, with
				// no range checks.
				if (initialValues != null)
				{
					year = initialValues.year;
					month = initialValues.monthOfYear;
					day = initialValues.dayOfMonth;
				}
				DialogDatePicker dialog = new DialogDatePicker(context, new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// callBack is invoked without a null check, so it must be non-null.
						callBack.onDateSet(view, year, monthOfYear, dayOfMonth);
					}
				}, year, month, day);
				dialog.setTitle(title);
				dialog.show();
			}
		});
	}
}
