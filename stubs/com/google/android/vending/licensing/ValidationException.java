package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's error for a stored value that does not decrypt.
 */
public class ValidationException extends Exception {

	public ValidationException(String message) {
		super(message);
	}
}
