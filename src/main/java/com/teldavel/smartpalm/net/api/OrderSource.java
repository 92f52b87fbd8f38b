/*
 * Two order sources, each mapped by value() to a one-letter code: MUZHIMAMA to "A" and JINTAO to
 * "B".
 */
package com.teldavel.smartpalm.net.api;

public enum OrderSource {  
	MUZHIMAMA	("A"),
	JINTAO	("B");
    private String source;  

    private OrderSource(String source){  
        this.source=source;  
    }  

    public String value(){  
        return source;  
    }  
}
