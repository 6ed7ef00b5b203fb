/*
 * Hashes text with a named MessageDigest algorithm and returns the digest as lowercase hex. The
 * list overloads join their strings and then hash the result through the single-string version.
 */
package ie.ralvolin.game.core.utilities;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Hash
{
	public static final String MD5 = "MD5";
	public static final String SHA1 = "SHA-1";
	public static final String SHA256 = "SHA-256";
	
	public static String generate(String message,String algorithm) throws NoSuchAlgorithmException
	{
		MessageDigest md = MessageDigest.getInstance(algorithm);
		
		// Hashes UTF-8 bytes, falling back to the platform default charset only if UTF-8 is
		// reported as unsupported.
		try{ md.update(message.getBytes("utf-8")); } catch(UnsupportedEncodingException e){ md.update(message.getBytes()); }
		
		byte mdByteArray[] = md.digest();

		//convert the bytes to hex format
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mdByteArray.length; i++)
		{
			// Pads bytes below 0x10 with a leading zero so each byte gives exactly two hex digits:
			// 0x0a becomes "0a", not "a".
			if((mdByteArray[i]&0xff) < 0x10)
				sb.append('0').append(Integer.toHexString((mdByteArray[i]&0xff)));
			else
				sb.append(Integer.toHexString(mdByteArray[i]&0xff));
		}

		return sb.toString();
	}
	
	public static String generate(List<String> messages,String algorithm) throws NoSuchAlgorithmException { return generate(messages, algorithm, false); }
	
	public static String generate(List<String> messages,String algorithm,boolean sort) throws NoSuchAlgorithmException
	{
		StringBuilder buffer = new StringBuilder();
		
		if(sort)
		{
			// The list is copied before sorting so the caller's list keeps its order; with sort
			// on, the same set of strings in any order gives the same hash.
			messages = new ArrayList<String>(messages);
			Collections.sort(messages);
		}
		
		// Strings are joined with no separator, so ["ab","c"] and ["a","bc"] give the same hash.
		for (String string : messages) buffer.append(string);
		
		return generate(buffer.toString(),algorithm);
	}
}
