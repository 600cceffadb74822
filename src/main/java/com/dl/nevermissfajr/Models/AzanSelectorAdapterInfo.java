/*
 * Plain holder pairing an integer id with a display name.
 */
package com.dl.nevermissfajr.Models;

public class AzanSelectorAdapterInfo {
	public int id;
	public String name;
}
