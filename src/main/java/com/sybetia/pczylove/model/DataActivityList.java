/*
 * Holds one activity listing: the publisher, the name and category, head counts, a date range, the
 * place, the fee, the share and page URLs, and the deadline for signing up. Every value is kept as
 * a String through plain getters and setters, and toString prints every field.
 */
package com.sybetia.pczylove.model;

/**
 * Counts, dates and fees are all Strings here, so callers must parse them before comparing or
 * adding them; a null or non-numeric value has to be handled by the caller.
 */
public class DataActivityList extends BaseData {

	/**
	 * 发布者头像
	 */
	private String Avatar;
	
	/**
	 * 活动ID
	 */
	private String ActivityID;
	/**
	 * 活动名称
	 */
	private String Name;
	/**
	 * 活动种类
	 */
	private String Category;
	/**
	 * 活动类型
	 */
	private String DateType;
	/**
	 * 男性人数
	 */
	private String MaleCount;
	/**
	 * 女性人数
	 */
	private String FemaleCount;
	
	/**
	 * 已报名男性
	 */
	private String AppliedMaleCount;
	
	/**
	 * 已报名女性
	 */
	private  String AppliedFemaleCount;
	
	
	/**
	 * 活动开始时间
	 */
	private String DateFrom;
	
	/**
	 * 活动结束时间
	 */
	private String DateTo;
	
	
	/**
	 * 发布者昵称
	 */
	private String PublishNickName;
	
	/**
	 * 活动地点
	 */
	private String Address;
	
	/**
	 * 活动费用
	 */
	private String Fee;
	
	
	/**
	 * 费用类型
	 */
	private String FeeType;
	
	/**
	 * 备注
	 */
	private String Mark;
	
	/**
	 * 发布日期
	 */
	private String PublishDate;
	
	/**
	 * 报名截止日期
	 */
	private String ApplyEndDate;
	
	/**
	 * 分享链接
	 * **/
	private String  shareUrl;
	/**
	 * 活动URl
	 * **/
	private String  Url;
	
	/**
	 * Url and shareUrl are separate fields with separate accessors; setting one does not fill in
	 * the other.
	 */
	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public String getAvatar() {
		return Avatar;
	}

	public void setAvatar(String avatar) {
		Avatar = avatar;
	}

	/**
	 * This int has no documentation; it defaults to 0 and appears in toString as "i=".
	 */
	private int i ;
	

	public String getActivityID() {
		return ActivityID;
	}

	public void setActivityID(String activityID) {
		ActivityID = activityID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getCategory() {
		return Category;
	}

	public void setCategory(String category) {
		Category = category;
	}

	public String getDateType() {
		return DateType;
	}

	public void setDateType(String dateType) {
		DateType = dateType;
	}

	/**
	 * MaleCount and FemaleCount hold the planned head counts, and AppliedMaleCount and
	 * AppliedFemaleCount hold sign-ups. Remaining places need a parse of both, for example "10"
	 * and "4" leave 6.
	 */
	public String getMaleCount() {
		return MaleCount;
	}

	public void setMaleCount(String maleCount) {
		MaleCount = maleCount;
	}

	public String getFemaleCount() {
		return FemaleCount;
	}

	public void setFemaleCount(String femaleCount) {
		FemaleCount = femaleCount;
	}

	public String getAppliedMaleCount() {
		return AppliedMaleCount;
	}

	public void setAppliedMaleCount(String appliedMaleCount) {
		AppliedMaleCount = appliedMaleCount;
	}

	public String getAppliedFemaleCount() {
		return AppliedFemaleCount;
	}

	public void setAppliedFemaleCount(String appliedFemaleCount) {
		AppliedFemaleCount = appliedFemaleCount;
	}

	/**
	 * DateFrom and DateTo are stored exactly as given, with no format check and no check that the
	 * start comes before the end.
	 */
	public String getDateFrom() {
		return DateFrom;
	}

	public void setDateFrom(String dateFrom) {
		DateFrom = dateFrom;
	}

	public String getDateTo() {
		return DateTo;
	}

	public void setDateTo(String dateTo) {
		DateTo = dateTo;
	}

	public String getPublishNickName() {
		return PublishNickName;
	}

	public void setPublishNickName(String publishNickName) {
		PublishNickName = publishNickName;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	/**
	 * The fee is kept as text alongside FeeType; nothing here relates the two.
	 */
	public String getFee() {
		return Fee;
	}

	public void setFee(String fee) {
		Fee = fee;
	}

	public String getFeeType() {
		return FeeType;
	}

	public void setFeeType(String feeType) {
		FeeType = feeType;
	}

	public String getMark() {
		return Mark;
	}

	public void setMark(String mark) {
		Mark = mark;
	}

	public String getPublishDate() {
		return PublishDate;
	}

	public void setPublishDate(String publishDate) {
		PublishDate = publishDate;
	}

	/**
	 * The sign-up deadline is a separate String from DateFrom; no ordering between them is
	 * enforced.
	 */
	public String getApplyEndDate() {
		return ApplyEndDate;
	}

	public void setApplyEndDate(String applyEndDate) {
		ApplyEndDate = applyEndDate;
	}

	/**
	 * Plain accessor pair for the undocumented int field, with no range check.
	 */
	public int getI() {
		return i;
	}

	public void setI(int i) {
		this.i = i;
	}

	

	
	
	@Override
	public String toString() {
		// Lists every field, including shareUrl, Url and i, so it is useful for logging a whole
		// listing.
		return "DataActivityList [Avatar=" + Avatar + ", ActivityID="
				+ ActivityID + ", Name=" + Name + ", Category=" + Category
				+ ", DateType=" + DateType + ", MaleCount=" + MaleCount
				+ ", FemaleCount=" + FemaleCount + ", AppliedMaleCount="
				+ AppliedMaleCount + ", AppliedFemaleCount="
				+ AppliedFemaleCount + ", DateFrom=" + DateFrom + ", DateTo="
				+ DateTo + ", PublishNickName=" + PublishNickName
				+ ", Address=" + Address + ", Fee=" + Fee + ", FeeType="
				+ FeeType + ", Mark=" + Mark + ", PublishDate=" + PublishDate
				+ ", ApplyEndDate=" + ApplyEndDate + ", shareUrl=" + shareUrl+ ", Url=" + Url 
				+ ", i=" + i + "]";
	}

	
	
}
