/*
 * Holds one row of the lawyer list (name, detail URL, firm, address and phone) as
 * LawerLidtSaxParser fills it for each dict element. Every field starts at the same default
 * string, so a tag missing from a dict leaves that string rather than null.
 */
package com.zenvolio.model;

public class LawerListModel {
	
	String lawerName="未知";
	String url="未知";
	String lawfirm="未知";
    String lawaddr="未知";
    String lawyerphone="未知";
    
    
	public String getLawyerphone() {
		return lawyerphone;
	}
	public void setLawyerphone(String lawyerphone) {
		this.lawyerphone = lawyerphone;
	}
	public String getLawerName() {
		return lawerName;
	}
	public void setLawerName(String lawerName) {
		this.lawerName = lawerName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLawfirm() {
		return lawfirm;
	}
	public void setLawfirm(String lawfirm) {
		this.lawfirm = lawfirm;
	}
	public String getLawaddr() {
		return lawaddr;
	}
	public void setLawaddr(String lawaddr) {
		this.lawaddr = lawaddr;
	}
	
   
}
