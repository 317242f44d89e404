/*
 * Holds one outgoing entry: an integer key, a value and its type. It also holds the byte size the
 * entry will take, which is fixed by the public constructor that built it.
 */
package com.fenvolia.autopebble.pebblecommand;

import com.fenvolia.autopebble.util.UtilAutoPebble;

public class PebbleKeyAndValue {
	private int key;
	
	public int getKey() {
		return key;
	}
	public void setKey(int key) {
		this.key = key;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	private Object value;
	public PebbleKeyAndValueType getType() {
		return type;
	}
	public void setType(PebbleKeyAndValueType type) {
		this.type = type;
	}
	private PebbleKeyAndValueType type;
	private int size;
	
	public enum PebbleKeyAndValueType { 
		String, Integer, Short  
	};
	
	private PebbleKeyAndValue(int key, Object value, PebbleKeyAndValueType type, int size) {
		super();
		this.key = key;
		this.value = value;
		this.type = type;
		this.size = size;
	}
	
	public PebbleKeyAndValue(int key, String value) {
		// Curly double quotes become straight ones. The size is one more than getStringSize of the
		// unconverted text, and 0 for null.
		this(key, value!=null?value.replace("\u201d", "\"").replace("\u201c", "\""):value, PebbleKeyAndValueType.String, value!=null?UtilAutoPebble.getStringSize(value)+1:0);
	}
	public PebbleKeyAndValue(int key, short value) {
		// Shorts count as 2 bytes, and ints (below) as 4.
		this(key, value, PebbleKeyAndValueType.Short, 2);
	}
	public PebbleKeyAndValue(int key, int value) {
		this(key, value, PebbleKeyAndValueType.Integer, 4);
	}
	@Override
	public String toString() {
		// Null values print as "invalid" instead of throwing.
		return getValue()!=null?String.format("%d: %s", getKey(), getValue().toString()):"invalid";
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	

	
}
