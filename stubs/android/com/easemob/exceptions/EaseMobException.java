package com.easemob.exceptions;

/**
 * Stand-in for the Easemob chat SDK's EaseMobException, with its error code. The stand-in
 * EMChatManager never throws it.
 */
public class EaseMobException extends Exception {
	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}
}
