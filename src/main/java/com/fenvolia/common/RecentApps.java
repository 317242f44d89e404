/*
 * A named list type for RecentApp entries; it inherits all behaviour from ArrayList.
 */
package com.fenvolia.common;

import java.util.ArrayList;

public class RecentApps extends ArrayList<RecentApp> {
}
