/*
 * Two states mapped to int codes by value(): IS_INTEGRAL gives 0 and UN_INTEGRAL gives 1.
 */
package com.teldavel.smartpalm.net.api;

public enum OrderIntegralStatus {
	IS_INTEGRAL	(0),	
	UN_INTEGRAL	(1);
    private int mStatus;  

    private OrderIntegralStatus(int status){  
        this.mStatus=status;  
    }  

    public int value(){  
        return mStatus;  
    }  
}
