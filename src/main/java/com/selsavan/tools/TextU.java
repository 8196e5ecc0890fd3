package com.selsavan.tools;

/**
 * Classifies strings as whole numbers or decimals by trying to parse them.
 */
public class TextU {

	public static boolean isInteger(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isDouble(String str) {
		try {
			Double.parseDouble(str);
			// Needs a literal dot as well: "1.5" is true, while "2" and "1e3" parse but return
			// false.
			if(str.contains(".")){
				return true;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return false;
	}
	
	public static boolean isNumber(String str){
		return isInteger(str)||isDouble(str);
	}
}
