/*
 * A plain holder for three strings, capt_code, capt_cs and capt_family, each with a getter and a
 * setter and no other logic.
 */
package com.teldavel.smartpalm.net.api;

public class BackReason {

   private String  capt_code;
   private String  capt_cs;
   private String  capt_family;
	public String getCapt_cs() {
		return capt_cs;
	}
	public void setCapt_cs(String capt_cs) {
		this.capt_cs = capt_cs;
	}
	public String getCapt_family() {
		return capt_family;
	}
	public void setCapt_family(String capt_family) {
		this.capt_family = capt_family;
	}
	public String getCapt_code() {
		return capt_code;
	}
	public void setCapt_code(String capt_code) {
		this.capt_code = capt_code;
	}
}
