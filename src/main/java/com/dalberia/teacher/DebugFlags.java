/*
 * Holds a single compile-time switch, DEBUG, fixed to false.
 */
package com.dalberia.teacher;

public final class DebugFlags {

	public static final boolean DEBUG = false ; 

}
