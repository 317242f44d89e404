/*
 * A list of LogCategory tabs that adds nothing to ArrayList.
 */
package com.fenvolia.log;

import java.util.ArrayList;

public class LogCategories extends ArrayList<LogCategory> {
}
