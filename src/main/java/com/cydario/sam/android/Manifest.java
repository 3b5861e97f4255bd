/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.cydario.sam.android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.amazonaws.androidtest.permission.C2D_MESSAGE";
	}
}
