/*
 * Tags whose value() returns an int code. ALL, UNFINISHED and FINISHED_CANCELED are negative; for
 * example, UNFINISHED gives -3.
 */
package com.teldavel.smartpalm.net.api;

public enum OrderTag {
	ALL				(-1),
	UNFINISHED		(-3),	
	CANCELED		(1),
	FINISHED		(2),
	FINISHED_CANCELED(-2);
    private int mTag;  

    private OrderTag(int tag){  
        this.mTag=tag;  
    }  

    public int value(){  
        return mTag;  
    }  
}
