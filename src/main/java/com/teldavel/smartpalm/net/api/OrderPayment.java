/*
 * Two payment modes, each mapped by value() to a lowercase string; for example, OFFLINE gives
 * "cod".
 */
package com.teldavel.smartpalm.net.api;

public enum OrderPayment {  
	OFFLINE	("cod"),
	ONLINE	("online");
    private String payment;  

    private OrderPayment(String payment){  
        this.payment=payment;  
    }  

    public String value(){  
        return payment;  
    }  
}
