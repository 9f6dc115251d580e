/*
 * Keeps only digits, dots and commas, then decides what the commas mean.
 */
package unnamed;

/**
 * Removes any non-numeric characters or fixes commas in strings.
 * 2 s -> 2
 */

public class NumberParser {

	public static String parseNumber(String input) {

		String number = keepNumericChars(input);

		// A comma becomes the decimal mark only when it is the sole comma and there is no dot:
		// "1,5" gives "1.5", but "1,000,000" gives "1000000".
		if (number.contains(",")) {
			if (number.contains(".")
					|| (number.length() - number.replace(",", "").length()) > 1) {
				number = number.replace(",", "");
			} else
				number = number.replace(",", ".");
		}

		return number;
	}
	
	private static String keepNumericChars(String input){
		
		StringBuilder builder=new StringBuilder();
		
		for(int i=0;i<input.length();i++){
			
			char c=input.charAt(i);
			
			if("1234567890.,".indexOf(c)>=0)
				builder.append(c);
			
		}
		
		return builder.toString();
	}
}
