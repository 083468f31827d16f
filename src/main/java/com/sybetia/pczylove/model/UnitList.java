/*
 * Bean for one work unit as received from the server: id, name, logo, summary text and the counts
 * of verified men and women.
 */
package com.sybetia.pczylove.model;

/**
 * A work unit (company) that users can be verified at.
 */
public class UnitList {
	/**
	 * The id is an int here, while the person ids in the other beans are strings.
	 */
	private int UnitID;
	private String Name;
	private String Logo;
	private String Brief;
	/**
	 * The two counts are stored separately as given; this class never totals or checks them.
	 */
	private int AuthenMaleCount;
	private int AuthenFemaleCount;
	private String Summary;

	public int getUnitID() {
		return UnitID;
	}
	public void setUnitID(int unitID) {
		UnitID = unitID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getLogo() {
		return Logo;
	}
	public void setLogo(String logo) {
		Logo = logo;
	}
	public void setBrief(String brief) {
		Brief = brief;
	}
	public int getAuthenMaleCount() {
		return AuthenMaleCount;
	}
	public void setAuthenMaleCount(int authenMaleCount) {
		AuthenMaleCount = authenMaleCount;
	}
	public int getAuthenFemaleCount() {
		return AuthenFemaleCount;
	}
	public void setAuthenFemaleCount(int authenFemaleCount) {
		AuthenFemaleCount = authenFemaleCount;
	}
	public void setSummary(String summary) {
		Summary = summary;
	}
}
