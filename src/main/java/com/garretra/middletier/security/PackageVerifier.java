/*
 * Reads facts about the app's own package through reflective calls on the Context, using method
 * names from StringDecoder.decode. The signature methods hash the first signing certificate with
 * SHA and encode it as unwrapped Base64. Any exception is printed and turned into a fallback
 * result: an empty string, or false.
 */
package com.garretra.middletier.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.MessageDigest;

public class PackageVerifier {
	public static String getSignatureHash(Context context) {
		String contextMethodName = StringDecoder.decode("ombPiksiomMiviomz", 8);
		String infoMethodName = StringDecoder.decode("ombPiksiomIvnw", 8);
		try {
			Object provider = context.getClass()
					.getMethod(contextMethodName).invoke(context);

			// GET_SIGNATURES is requested so that the signatures array is filled in; an empty
			// array throws here and the method returns "".
			Object pkInfo = provider
					.getClass()
					.getMethod(infoMethodName, String.class, int.class)
					.invoke(provider, context.getPackageName(),
							PackageManager.GET_SIGNATURES);

			PackageInfo packageInfo = (PackageInfo) pkInfo;
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(packageInfo.signatures[0].toByteArray());
			String result = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public static boolean isDebuggable(Context context)  {
		String infoMethodName = StringDecoder.decode("ombAxxtqkibqwvIvnw", 8);
		
		boolean result = false;
		try {
			Object aInfoObject = context.getClass().getMethod(infoMethodName).invoke(context);
			ApplicationInfo applicationInfo = (ApplicationInfo)aInfoObject;			
			// The app counts as debuggable only when the FLAG_DEBUGGABLE bit is set in the flags.
			result = ( ( applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Uses the same hash as getSignatureHash and needs an exact, case-sensitive match. A null
	 * expected value throws inside the try, so the method returns false.
	 */
	public static boolean hasSignature(Context context, String expectedHashSignature)  {
		String contextMethodName = StringDecoder.decode("ombPiksiomMiviomz", 8);
		String infoMethodName = StringDecoder.decode("ombPiksiomIvnw", 8);
		
		boolean result = false;
		try {
			Object provider = context.getClass().getMethod(
					contextMethodName).invoke(context);

			Object pkInfo = provider.getClass()
					.getMethod(infoMethodName, String.class, int.class)
					.invoke(provider, context.getPackageName(),
							PackageManager.GET_SIGNATURES);

			PackageInfo packageInfo = (PackageInfo) pkInfo;
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(packageInfo.signatures[0].toByteArray());
			String signatureStr = Base64.encodeToString(md.digest(),
					Base64.NO_WRAP);
			result = expectedHashSignature.equals(signatureStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns whatever string the reflectively named no-argument method gives back, or "" if the
	 * call fails.
	 */
	public static String getContextString(Context context) {
		String methodName = StringDecoder.decode("rpePlnvlrpNlxp", 11);
		String result = "";
		try {
			String value = (String) context.getClass().getMethod(methodName).invoke(context);
			result = value;
		} catch (Exception e) { 	  
			e.printStackTrace();
		}
		
		return result;
	}
}
