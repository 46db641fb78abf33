/*
 * Passes mobile and the pattern for a 1 followed by ten digits to RegexUtil.matches.
 */
package com.welbera.payelectricitycard.util;

import com.welbera.payelectricitycard.util.RegexUtil;

public class StringUtils
{
	
	public static boolean isMobileNumber(String mobile){
		if(RegexUtil.matches("1[0-9]{10}", (CharSequence) mobile)){
			return true;
		}else{
			return false;
		}
	}
	
}
