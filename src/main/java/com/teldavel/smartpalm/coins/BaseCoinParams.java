/*
 * Contract for parameter objects that render themselves as one string.
 */
package com.teldavel.smartpalm.coins;

public interface BaseCoinParams  {
    String toParaString();
	
}
