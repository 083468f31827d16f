package com.sybetia.pczylove.model;

/**
 * What a report or share is about: the dynamic and its author.
 */
public class ReportItem {
	private String dynamicId;
	private String reportedId;

	public String getDynamicId() {
		return dynamicId;
	}
	public void setDynamicId(String dynamicId) {
		this.dynamicId = dynamicId;
	}
	public String getReportedId() {
		return reportedId;
	}
	public void setReportedId(String reportedId) {
		this.reportedId = reportedId;
	}
}
