/*
 * Holds compile-time constants for the skin package: its name, debug flag, build type, version
 * code and an extra suffix.
 */
package com.ralreno.jiudianqiyeduan_skin;

public final class SkinBuildInfo {
	
	public static final String	PACKAGE_NAME	="com.ralreno.jiudianqiyeduan_skin";

	public static final boolean	DEBUG			= false;
	
	public static final String	BUILD_TYPE		= "release";
	public static final int		VERSION_CODE	= -1;
	public static final String	EXTRA_SUFFIX	= "";
}
