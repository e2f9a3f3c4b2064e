// Stand-in for the UMeng SDK log helper (com.umeng.common.Log): a plain no-op; only the members
// this app calls.
package com.umeng.common;

public class Log {

	public static void d(String tag, String msg) {
	}
}
