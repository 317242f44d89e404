/*
 * Wraps one of six phone or watch events as a value that Tasker reads through two annotated
 * getters: a numeric code taken from the enum ordinal, and a readable description. Both toString
 * and getStatusCodeDescription get that description from a static map that is built on first use.
 */
package com.fenvolia.autopebble.appstatus;

import com.fenvolia.common.tasker.TaskerVariable;

import java.util.HashMap;

public class AppStatus {
	private static HashMap<AppStatusType,String> statusTypesDescriptions;
	/**
	 * Fills the map on the first call only; later calls reuse it. A type with no entry would give
	 * null, but all six enum values have one.
	 */
	private static String getStatusTypeDescription(AppStatusType statusType) {
		if(statusTypesDescriptions==null) {
			statusTypesDescriptions = new HashMap<AppStatusType, String>();
			statusTypesDescriptions.put(AppStatusType.AppOpened, "Watch App Opened");
			statusTypesDescriptions.put(AppStatusType.PebbleConnected, "Pebble Connected");
			statusTypesDescriptions.put(AppStatusType.PebbleDisconnected, "Pebble Disconnected");
			statusTypesDescriptions.put(AppStatusType.MediaButtonPlayPressed, "Play Pressed");
			statusTypesDescriptions.put(AppStatusType.MediaButtonPreviousPressed, "Previous Pressed");
			statusTypesDescriptions.put(AppStatusType.MediaButtonNextPressed, "Next Pressed");
		}
		return statusTypesDescriptions.get(statusType);
	}
	
	/**
	 * Order matters: the position of each value is the code Tasker sees, so inserting or
	 * reordering values changes existing codes.
	 */
	public enum AppStatusType {
		AppOpened,
		PebbleConnected, 
		PebbleDisconnected, 
		MediaButtonPlayPressed, 
		MediaButtonPreviousPressed, 
		MediaButtonNextPressed
	}
	private AppStatusType statusType;
	
	public AppStatus(AppStatusType statusType) {
		super();
		this.statusType = statusType;
	}
	public String toString() {
		return getStatusTypeDescription(statusType);
	}
	public AppStatusType getStatusType() {
		return statusType;
	}
	public void setStatusType(AppStatusType statusType) {
		this.statusType = statusType;
	}
	@TaskerVariable(Label="Code of the status that triggered the condition", Name="status")
	public String getStatusCode() {
		// Derived from the ordinal. For example, PebbleDisconnected is third and gives "2", and
		// MediaButtonNextPressed gives "5".
		return Integer.toString(statusType.ordinal());
	}
	@TaskerVariable(Label="Description of the status that triggered the condition", Name="statusdesc")
	public String getStatusCodeDescription() {
		return toString();
	}
}
