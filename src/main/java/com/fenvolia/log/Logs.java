/*
 * A plain list of Log entries that LogDB returns and LogGroups reads.
 */
package com.fenvolia.log;

import java.util.ArrayList;

public class Logs extends ArrayList<Log> {
}
