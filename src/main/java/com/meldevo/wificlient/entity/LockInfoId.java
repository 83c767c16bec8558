/*
 * Holds one id string in a static field, shared by all callers.
 */
package com.meldevo.wificlient.entity;

public class LockInfoId {

	private static String id;

	public static String getId() {
		return id;
	}

	public static void setId(String id) {
		LockInfoId.id = id;
	}

}
