/*
 * Holds one member of a unit as shown in a member list: id, nickname, gender, age, education,
 * salary, height, weight, city, hometown, level, avatar, verification flags and whether the member
 * is already followed, each with a getter and setter. Numeric-looking values stay Strings, and
 * yes/no values are Boolean objects except the matchmaker field, which is a String.
 */
package com.sybetia.pczylove.model;

/**
 * @abstract 单位成员列表
 *  
 * */
public class SurrendList extends BaseData{
	/**
	 * 用户ID
	 */
	private String CusId; 
	/**
	 * 用户昵称
	 */
	private String NickName; 
 	/**
	 * 性别
	 */
	private String Gender; 
	
	/**
	 * 年龄
	 */
	private String Age; 
 	/**
	 * 学历
	 */
	private String Edu; 
 	/**
	 * 月薪
	 */
	private String Salary; 
 	/**
	 * 身高
	 */
	private String High; 
 	/**
	 * 体重
	 */
	private String Weight; 
 	/**
	 * 所在城市
	 */
	private String City; 
	
	/**
	 * 家乡
	 */
	private String Local; 
 	/**
	 * 是否实名认证
	 */
	private Boolean IsIdentity; 
 	/**
	 * 是否单位认证
	 */
	private Boolean IsUnit; 
 	/**
	 * 等级
	 */
	private String Level; 
	/**
	 * 用户现在头像
	 */
	private String Avatar;
	
 	/**
	 * 是否已关注
	 */
	private Boolean Focused;

	/**
	 * 是否媒婆
	 * */
	private String  IfMatchmaker;
	public String getCusId() {
		return CusId;
	}

	public void setCusId(String cusId) {
		CusId = cusId;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	/**
	 * Age, Salary, High and Weight are Strings, so sorting or filtering by them needs parsing, and
	 * a null or empty value must be handled by the caller.
	 */
	public String getAge() {
		return Age;
	}

	public void setAge(String age) {
		Age = age;
	}

	public String getEdu() {
		return Edu;
	}

	public void setEdu(String edu) {
		Edu = edu;
	}

	public String getSalary() {
		return Salary;
	}

	public void setSalary(String salary) {
		Salary = salary;
	}

	public String getHigh() {
		return High;
	}

	public void setHigh(String high) {
		High = high;
	}

	public String getWeight() {
		return Weight;
	}

	public void setWeight(String weight) {
		Weight = weight;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getLocal() {
		return Local;
	}

	public void setLocal(String local) {
		Local = local;
	}

	/**
	 * IsIdentity, IsUnit and Focused are Boolean objects and may be null when never set; unboxing
	 * one into a boolean then throws NullPointerException.
	 */
	public Boolean getIsIdentity() {
		return IsIdentity;
	}

	public void setIsIdentity(Boolean isIdentity) {
		IsIdentity = isIdentity;
	}

	public Boolean getIsUnit() {
		return IsUnit;
	}

	public void setIsUnit(Boolean isUnit) {
		IsUnit = isUnit;
	}

	public String getLevel() {
		return Level;
	}

	public void setLevel(String level) {
		Level = level;
	}

	public String getAvatar() {
		return Avatar;
	}

	public void setAvatar(String avatar) {
		Avatar = avatar;
	}

	/**
	 * Focused reflects whether the current user follows this member, as received; nothing here
	 * updates it after a follow or unfollow.
	 */
	public Boolean getFocused() {
		return Focused;
	}

	public void setFocused(Boolean focused) {
		Focused = focused;
	}

 
	/**
	 * The text begins with the label "SurrendActivity" and covers every field except IfMatchmaker.
	 */
	@Override
	public String toString() {
		return "SurrendActivity [CusId=" + CusId + ", NickName=" + NickName
				+ ", Gender=" + Gender + ", Age=" + Age + ", Edu=" + Edu
				+ ", Salary=" + Salary + ", High=" + High + ", Weight="
				+ Weight + ", City=" + City + ", Local=" + Local
				+ ", IsIdentity=" + IsIdentity + ", IsUnit=" + IsUnit
				+ ", Level=" + Level + ", Avatar=" + Avatar + ", Focused="
				+ Focused + "]";
	}

	/**
	 * Unlike the other flags, this value is a String, so checking it means comparing text rather
	 * than testing a Boolean.
	 */
	public String getIfMatchmaker() {
		return IfMatchmaker;
	}

	public void setIfMatchmaker(String ifMatchmaker) {
		IfMatchmaker = ifMatchmaker;
	}

	
	
}
