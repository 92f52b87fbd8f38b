/*
 * Read state mapped to an int by value(): UN_READ is 0 and IS_READ is 1.
 */
package com.teldavel.smartpalm.net.api;

public enum OrderReadStatus {
	UN_READ	(0),	
	IS_READ	(1);
    private int mStatus;  

    private OrderReadStatus(int status){  
        this.mStatus=status;  
    }  

    public int value(){  
        return mStatus;  
    }  
}
