package com.teldavel.smartpalm.utils;

public class Server {
	private static Server mServer;
	
	private String mAddress;
	
	public static Server getInstance(){
		if(mServer==null){
			mServer = new Server();
		}
		return mServer;
	}

	public String getmAddress() {
		return mAddress;
	}

	public void setmAddress(String mAddress) {
		this.mAddress = mAddress;
	}
	
}
