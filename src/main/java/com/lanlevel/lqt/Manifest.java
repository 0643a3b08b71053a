package com.lanlevel.lqt;

public final class Manifest {

	public static final class permission {
		/**
		 * Custom permission name scoped to the com.lanlevel.lqt package.
		 */
		public static final String C2D_MESSAGE = "com.lanlevel.lqt.permission.C2D_MESSAGE";
	}
}
