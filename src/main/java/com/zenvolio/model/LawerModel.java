/*
 * Holds one lawyer's detail record as DetailParser fills it: name, phone, the zixun and zhuanfa
 * texts, a list of picture URLs, and a list of title and description pairs. String fields start at
 * a shared default string so they are never null before a setter runs, while both lists stay null
 * until set.
 */
package com.zenvolio.model;

import java.util.ArrayList;

public class LawerModel {
	
	/**
	 * The list setters store the given list itself and the getters return that same instance, so
	 * the parser and callers share one list.
	 */
	ArrayList<String> strPics;
	ArrayList<TitleAndDescription> titleAndDescriptions;
	
	String lawyername="未知";
	String lawyerphone="未知";
	
	
	
	
	
	String zixun="未知";
	String zhuanfa="未知";
	
	
	public String getZixun() {
		return zixun;
	}
	public void setZixun(String zixun) {
		this.zixun = zixun;
	}
	public String getZhuanfa() {
		return zhuanfa;
	}
	public void setZhuanfa(String zhuanfa) {
		this.zhuanfa = zhuanfa;
	}
	public String getLawyername() {
		return lawyername;
	}
	public void setLawyername(String lawyername) {
		this.lawyername = lawyername;
	}
	public String getLawyerphone() {
		return lawyerphone;
	}
	public void setLawyerphone(String lawyerphone) {
		this.lawyerphone = lawyerphone;
	}
	public ArrayList<String> getStrPics() {
		return strPics;
	}
	public void setStrPics(ArrayList<String> strPics) {
		this.strPics = strPics;
	}
	public ArrayList<TitleAndDescription> getTitleAndDescriptions() {
		return titleAndDescriptions;
	}
	public void setTitleAndDescriptions(
			ArrayList<TitleAndDescription> titleAndDescriptions) {
		this.titleAndDescriptions = titleAndDescriptions;
	}
	
	
	/**
	 * Static nested class, so the parser can create one per dict element without needing a
	 * LawerModel instance.
	 */
	public static class TitleAndDescription
	{
		public TitleAndDescription() {
		}
		
		
     	public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDesrciption() {
			return desrciption;
		}
		public void setDesrciption(String desrciption) {
			this.desrciption = desrciption;
		}
		public String title;
		public String desrciption;
	}
	
	
	

}
