/*
 * Holds one feed post: its id, the author's id, nickname and avatar, the text, image data,
 * counters and creation time, plus author profile details and verification flags. Comments and
 * likes are kept as raw JSONArray values, and a whole JSONObject can be attached as well. Every
 * field is read and written through plain getters and setters.
 */
package com.sybetia.pczylove.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @next 我的动态列表model
 * 
 * **/
public class Dynamic extends BaseData {

 	/**
 	 * When an instance goes through Java serialization, this constant marks the class version;
 	 * changing it makes data written earlier fail to read back.
 	 */
 	private static final long serialVersionUID = 2690172014125254316L;
	
	/**
	 * 评论信息
	 */
	private JSONArray Commnets ;
	/**
	 * 点赞信息
	 */
	private JSONArray Likes;
	/**
	 * 动态ID
	 */
	private String DcID;
	/**
	 * 客户ID
	 */
	private String CusID;
	/**
	 * 昵称
	 */
	private String NickName;
	/**
	 * 头像
	 */
	private String CusAvartar;
	/**
	 * 动态内容
	 */
	private String DyContent;
	/**
	 * 回复数量
	 */
	private String Replyno;
	/**
	 * 查看量
	 */
	private String ViewCount;
	/**
	 *  点赞数
	 */
	private String GoodNum;
	/**
	 * 图片
	 */
	private String Images;
	/**
	 * 创建时间
	 */
	private String CreateTime;
	/**
	 * 年龄
	 */
	private String Age;
	/**
	 * 学历
	 */
	private String Edu;
	/**
	 * 薪水
	 */
	private String Salary;
	/**
	 * 身高
	 */
	private String High;
	/**
	 * 是否单位认证
	 */
	private Boolean IsUnit;
	/**
	 * 是否官方认证
	 */
	private Boolean IsOfficial;
	/**
	 * 是否媒婆
	 */
	private Boolean IsMatchmaker;
	/**
	 * 感情状态
	 */
	private String Relation;
	/**
	 * 性别
	 */
	private String Sex;
	/**
	 * 省份
	 */
	private String Province;
	/**
	 * 城市
	 */
	private String City;
	/**
	 * 地区
	 */
	private String Region;
 	
	/**
	 * The share URL has no documentation and sits apart from the post's content fields; it is not
	 * part of toString.
	 */
	private String shareUrl;
	
	/**
	 * A raw JSONObject kept next to the parsed fields; nothing here keeps it in step with them.
	 */
	private JSONObject json ;
	
	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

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

	/**
	 * The three flags are Boolean objects and may be null when never set, so unboxing one into a
	 * boolean throws NullPointerException.
	 */
	public Boolean getIsUnit() {
		return IsUnit;
	}

	public void setIsUnit(Boolean isUnit) {
		IsUnit = isUnit;
	}

	public Boolean getIsOfficial() {
		return IsOfficial;
	}

	public void setIsOfficial(Boolean isOfficial) {
		IsOfficial = isOfficial;
	}

	public Boolean getIsMatchmaker() {
		return IsMatchmaker;
	}

	public void setIsMatchmaker(Boolean isMatchmaker) {
		IsMatchmaker = isMatchmaker;
	}

	/**
	 * Relation, Sex and the location fields are stored as free text with no set of allowed values
	 * checked here.
	 */
	public String getRelation() {
		return Relation;
	}

	public void setRelation(String relation) {
		Relation = relation;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getProvince() {
		return Province;
	}

	public void setProvince(String province) {
		Province = province;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getRegion() {
		return Region;
	}

	public void setRegion(String region) {
		Region = region;
	}

	/**
	 * The getter hands back the stored JSONArray itself, so changes a caller makes to it show up
	 * in this object.
	 */
	public JSONArray getCommnets() {
		return Commnets;
	}

	public void setCommnets(JSONArray commnets) {
		Commnets = commnets;
	}

	public JSONArray getLikes() {
		return Likes;
	}

	public void setLikes(JSONArray likes) {
		Likes = likes;
	}

	public String getDcID() {
		return DcID;
	}

	public void setDcID(String dcID) {
		DcID = dcID;
	}

	public String getCusID() {
		return CusID;
	}

	public void setCusID(String cusID) {
		CusID = cusID;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getCusAvartar() {
		return CusAvartar;
	}

	public void setCusAvartar(String cusAvartar) {
		CusAvartar = cusAvartar;
	}

	public String getDyContent() {
		return DyContent;
	}

	public void setDyContent(String dyContent) {
		DyContent = dyContent;
	}

	/**
	 * Replyno, ViewCount and GoodNum are counters held as Strings; callers must parse them before
	 * doing arithmetic.
	 */
	public String getReplyno() {
		return Replyno;
	}

	public void setReplyno(String replyno) {
		Replyno = replyno;
	}

	public String getViewCount() {
		return ViewCount;
	}

	public void setViewCount(String viewCount) {
		ViewCount = viewCount;
	}

	public String getGoodNum() {
		return GoodNum;
	}

	public void setGoodNum(String goodNum) {
		GoodNum = goodNum;
	}

	/**
	 * All images share one String field; how several are combined in it is not decided here.
	 */
	public String getImages() {
		return Images;
	}

	public void setImages(String images) {
		Images = images;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	/**
	 * Prints only the post fields up to CreateTime; the profile fields, the flags, shareUrl and
	 * json are left out.
	 */
	@Override
	public String toString() {
		return "Dynamic [Commnets=" + Commnets + ", Likes=" + Likes
				+ ", DcID=" + DcID + ", CusID=" + CusID + ", NickName="
				+ NickName + ", CusAvartar=" + CusAvartar + ", DyContent="
				+ DyContent + ", Replyno=" + Replyno + ", ViewCount="
				+ ViewCount + ", GoodNum=" + GoodNum + ", Images=" + Images
				+ ", CreateTime=" + CreateTime + "]";
	}

	/**
	 * Returns the attached JSONObject as stored, or null if none was set.
	 */
	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

}
