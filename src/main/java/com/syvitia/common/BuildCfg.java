package com.syvitia.common;

/**
 * Errors in MLog are printed whatever this flag says.
 */
public class BuildCfg {
	// Enables debug and info logging
	public static final boolean DEBUG = false;
}
