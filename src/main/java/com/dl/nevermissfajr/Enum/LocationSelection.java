/*
 * Names three ways of selecting a location: AUTO, MANUAL and NONE.
 */
package com.dl.nevermissfajr.Enum;

public enum LocationSelection {
	AUTO, MANUAL, NONE
}
