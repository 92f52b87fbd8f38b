package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's UpdateResponse (the answer of the update service).
 */
public class UpdateResponse {
	public String version;
}
