/*
 * Keeps one locale string process-wide in a static field, which reads "default" until setLang
 * runs.
 */
package com.vallevia.HootuuDev;

public class Lang {

	private static String LANG = "default";
	
	public static void setLang(String _lang){
		LANG = _lang;
	}
	
	public static String getLang(){
		return LANG;
	}
	
}
