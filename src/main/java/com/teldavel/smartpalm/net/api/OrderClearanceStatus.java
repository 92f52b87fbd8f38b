/*
 * Four clearance states, each carrying a one-letter code that value() returns; for example, FAILED
 * gives "D".
 */
package com.teldavel.smartpalm.net.api;

public enum OrderClearanceStatus {  

	NOT_BEGINNING	("A"),
	ING	("B"),
	SUCCESSED	("C"),
	FAILED	("D");
    private String status;  

    private OrderClearanceStatus(String status){  
        this.status=status;  
    }  

    public String value(){  
        return status;  
    }  
}
