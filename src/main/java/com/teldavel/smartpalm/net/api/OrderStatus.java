/*
 * Six order states whose value() returns an int from 0 to 5 in declaration order, so
 * ORDER_SHIPMENT gives 5.
 */
package com.teldavel.smartpalm.net.api;

public enum OrderStatus {  
	ORDER_CREATE	(0),	
	ORDER_CANCEL	(1),
	ORDER_DONE	(2),
	ORDER_ACCEPT	(3),
	ORDER_RETURN	(4),
    ORDER_SHIPMENT	(5);
    private int mStatus;  

    private OrderStatus(int status){  
        this.mStatus=status;  
    }  

    public int value(){  
        return mStatus;  
    }  
}
