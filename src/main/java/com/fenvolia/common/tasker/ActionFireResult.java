/*
 * Holds the outcome of a Tasker plugin action (success, error code and message, cancelled) and
 * maps it to a Tasker finish result code.
 */
package com.fenvolia.common.tasker;

public class ActionFireResult {
	public boolean success;
	public String errorCode;
	public String errorMessage;
	public boolean cancelled;
	
	public ActionFireResult(Boolean success, String errorCode, String errorMessage) {
		this(success, errorCode, errorMessage, false);
	}
	
	public ActionFireResult(String message)
	{
		this(false, message, message);
	}
	
	public ActionFireResult(Boolean success, String errorCode, String errorMessage, boolean cancelled) {
		this.success = success;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.cancelled = cancelled;
	}

	/**
	 * The message comes from the exception's toString, and the code is that message's hashCode
	 * written as a decimal string.
	 */
	public ActionFireResult(Exception ex)
	{
		success = false;
		String exceptionString = ex.toString();
		errorMessage = exceptionString!=null?exceptionString:ex.getClass().getName();
		errorCode = errorMessage.hashCode() + "";
	}

	public Integer getErrorCodeInt()
	{
		if (errorCode==null) return null;
		
		// The int form is the absolute hashCode of the code string, not the parsed string.
		return Math.abs(errorCode.hashCode());
	}
	
	public String getErrorCode() {
		return errorCode;
	}


	public ActionFireResult() {
		this(true);
	}
	
	public ActionFireResult(Boolean success) {
		this.success = success;
	}

	public int getFinishResultCode() {
		// Success gives RESULT_CODE_OK, a failure with no code gives RESULT_CODE_FAILED, and
		// otherwise the code int is offset from RESULT_CODE_FAILED_PLUGIN_FIRST.
		return success? TaskerPlugin.Setting.RESULT_CODE_OK : (errorCode == null?TaskerPlugin.Setting.RESULT_CODE_FAILED:getErrorCodeInt() + TaskerPlugin.Setting.RESULT_CODE_FAILED_PLUGIN_FIRST);
	}
	
	public String toString()
	{
		return success? "OK" : "Error " + errorCode + ": " + errorMessage;
	}

	public boolean isSameError(String errorCode) {
		return errorCode.equals(getErrorCode());
	}
}
