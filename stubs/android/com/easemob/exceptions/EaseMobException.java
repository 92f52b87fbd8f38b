package com.easemob.exceptions;

/**
 * Stand-in for the Easemob chat SDK's EaseMobException, with the SDK's error code.
 */
public class EaseMobException extends Exception {
	private int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
