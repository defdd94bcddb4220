package com.oblevo.utils;

/**
 * This class provides some helpful static functions for steam engine
 *
 */
public class SEUtils {

	public static final String SEPERATOR = ",";
	
	/**
	 * Method to split strings which use "," as seperator.
	 * @param stringList
	 * @return the parts, or null if the input is null or empty
	 */
	public static String[] splitString(String stringList) {
		// Callers get null, not an empty array, for null or "".
		if(isNullOrEmpty(stringList)){
			return null;
		}else{
			// String.split drops trailing empty parts: "a,,b" gives three parts, "a,b," gives two
			// and "," gives none.
			return stringList.split(SEPERATOR);
		}
	}
	
	/**
	 * Method to judge whether a string is empty or null.
	 * @param str
	 * @return true if the string is null or empty
	 */
	public static boolean isNullOrEmpty(String str) {
		if(str == null || str.length() == 0) {
			return true;
		}else {
			return false;
		}
	}
}
