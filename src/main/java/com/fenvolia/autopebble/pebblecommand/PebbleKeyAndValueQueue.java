/*
 * Ordered queue of entries to send, with helpers that turn strings, numbers and vibration patterns
 * into entries. String values are checked against the configured maximum message size. When too
 * large, they are cut into chunks that each become their own entry under the same key, so one key
 * can appear in several consecutive entries.
 */
package com.fenvolia.autopebble.pebblecommand;

import android.content.Context;

import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common.VibrationPattern;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PebbleKeyAndValueQueue extends LinkedList<PebbleKeyAndValue> {
	private static final long serialVersionUID = 3672441281738985459L;

	/**
	 * Reads one char at a time and closes a chunk as soon as its default-charset byte length
	 * reaches size. For 150 ASCII chars and a size of 99, that gives chunks of 99 and 51.
	 */
	public static List<String> splitEqually(Context context, String text, int size) {
	    // Give the list the right capacity to start with.
		int length = text.length();
	    List<String> ret = new ArrayList<String>((length + size - 1) / size);
	    StringReader sr = new StringReader(text);
	    char[] buffer = new char[1];
	    boolean ended = false;
	    while(!ended){
	    	StringBuilder sb = new StringBuilder();
	    	String currentString = sb.toString();
	    	// Fill each chunk until its byte length reaches the limit
	    	while(currentString.getBytes().length<size){
	    		try {
					if(sr.read(buffer, 0, 1)==-1) {
						ended = true;
						break;
					}
				} catch (IOException e) {
					UtilAutoPebble.notifyException(context, e);
				}
	    		sb.append(buffer[0]);
	    		currentString=sb.toString();
	    	}
	    	// A text that ends exactly at a chunk's end leaves nothing for a last chunk.
	    	if (!ended || currentString.length() > 0) ret.add(currentString);
	    }
	    return ret;
	}
	
	public boolean add(Context context, int key, String val){
		
		boolean added = false;
		if (val!=null && !val.trim().equals("")){
			int maxMessageSize = UtilAutoPebble.getMaxMessageSize(context).intValue();
			// Keeps 25 bytes of each message in reserve. With a maximum of 124, strings under 99
			// bytes go as one entry, and longer ones are split into 99-byte chunks.
			int maxSize = maxMessageSize-25;
			int stringSize = UtilAutoPebble.getStringSize(val);
			
			if(stringSize<maxSize)
				added = add(new PebbleKeyAndValue(key, val));
			else {
				List<String> split = splitEqually(context, val, maxSize);
				for (String splitItem : split) {
					add(new PebbleKeyAndValue(key, splitItem));
				}
				added = true;
			}
		}
		return added;
	}
	
	public boolean add(int key, short value){
		return add(new PebbleKeyAndValue(key, value));
	}
	public boolean add(int key, int value){
		return add(new PebbleKeyAndValue(key, value));
	}
	public boolean add(Context context, int key, VibrationPattern value){
		// Invalid patterns are not queued and report false.
		if(!value.isValid(context)) return false;
		
		return add(new PebbleKeyAndValue(key, value.getPattern()));
	}
}
