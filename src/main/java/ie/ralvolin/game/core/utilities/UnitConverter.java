/*
 * Parses and formats numbers for percentage strings. parseFloat reads a plain decimal such as
 * "-12.5", and percentageToFloat strips a trailing "%" and parses the rest. getPercentageString
 * renders a fixed-point integer with a set number of decimal places, reusing a StringBuilder
 * shared by the whole class when the caller provides none.
 */
package ie.ralvolin.game.core.utilities;

public class UnitConverter
{
	protected static StringBuilder builder;
	private UnitConverter(){ }
	
	public static float parseFloat(String s)
	{
		int len = s.length();
		long factor = 1;
		
		int start = 0;
		
		// Only the first 20 characters are read. An empty string throws from charAt(0) below.
		if(len >= 20)
			len = 20;
		
		if(s.charAt(start) == '-')
		{
			factor = -1;
			start++;
		}
		long value = 0;
		int decimalPoint = -1;
		while(start < len)
		{
			char c = s.charAt(start);
			if('0' <= c && c <= '9')
				value = value * 10 + (c - '0');
			else if(c == '.' && decimalPoint < 0)
				decimalPoint = start;
			else
				throw new NumberFormatException("Could not parse float: " + s);
			start++;
		}
		float result;
		if(decimalPoint < 0)
			result = (float) (double) value;
		else
			result = (float) (value / Math.pow(10.0, len - decimalPoint - 1));
		if(factor < 0)
			result = -result;
		
		return result;
	}
	
	public static boolean isPercentage(String value)
	{
		// Requires at least one character before the '%', so "%" alone is not a percentage.
		return value.length() > 1 && value.charAt(value.length() - 1) =='%';
	}
	
	public static float percentageToFloat(String value)
	{
		return parseFloat(value.substring(0,value.length() - 1));
	}
	
	public static String getPercentageString(StringBuilder builder,int fixedPointValue,int decimalPlaces)
	{
		builder.delete(0, builder.length());
		
		int test = 10;
		
		// Adds one leading zero for each decimal place whose power of ten exceeds the value, so
		// there is a digit before the point. With value 5 and 2 places, "00" plus "5" becomes
		// "0.05%"; with 1234, no zeros are added and the result is "12.34%".
		for (int i = 0; i < decimalPlaces; i++)
		{
			if(test > fixedPointValue)
				builder.append('0');
			
			test*=10;
		}
		
		builder.append(fixedPointValue);
		
		if(decimalPlaces > 0)
			builder.insert(builder.length() - decimalPlaces, '.');
		
		builder.append('%');

		return builder.substring(0);
	}
	
	public static String getPercentageString(int fixedPointValue,int decimalPlaces)
	{
		// Created lazily on first use and then reused by every call that does not pass its own
		// builder.
		if(builder == null)
			builder = new StringBuilder();
		
		return getPercentageString(builder, fixedPointValue, decimalPlaces);
	}
}
