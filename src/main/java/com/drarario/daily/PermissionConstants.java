/*
 * Groups one custom permission name string under a nested class.
 */
package com.drarario.daily;

public final class PermissionConstants {

	public static final class MiPush {
		public static final String MIPUSH_RECEIVE_PERMISSION = "com.umeng.message.example.permission.MIPUSH_RECEIVE";
	}
}
