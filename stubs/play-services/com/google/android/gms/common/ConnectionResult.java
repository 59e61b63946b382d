/*
 * Stand-in for Google Play services (not served, needs Google's servers): only the constant the
 * app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
