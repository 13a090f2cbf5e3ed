/*
 * Holds compile-time constants describing this build: package name, debug flag, build type,
 * flavor, version code and name, and a build time string.
 */
package com.ralreno.jiudianqiyeduan;

public final class AppBuildInfo {
	
	public static final String	PACKAGE_NAME	="com.ralreno.jiudianqiyeduan";
	
	public static final boolean	DEBUG			= false;
	
	public static final String	BUILD_TYPE		= "release";
	public static final String	FLAVOR			= "ralreno";
	
	public static final int		VERSION_CODE	= 8;
	public static final String	VERSION_NAME	= "0.0.8";
	
	public static final String	BUILD_TIME		= " 2024-09-25 11:00";
}
