/*
 * Carries the details of a recommended person between screens as a Parcelable: eight strings
 * written by writeToParcel and read back by the Parcel constructor. Both must keep the same field
 * order, because a Parcel is read back by position, not by name.
 */
package com.sybetia.pczylove.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The person a user recommends (matchmaker post), handed to AddDynamicActivity as "recommend".
 */
public class ReportedSubmitItem implements Parcelable {
	private String mSex;
	private String mBirthday;
	/** 身高，可带"cm" */
	private String mHeight;
	private String mProvince;
	private String mCity;
	private String mRegion;
	private String mRelation;
	private String mBrief;

	/**
	 * No-argument constructor for building an instance through the setters before it is parcelled.
	 */
	public ReportedSubmitItem() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: sex, birthday, height, province, city,
	 * region, relation, brief. A new field must be added at the same place in both methods.
	 */
	protected ReportedSubmitItem(Parcel in) {
		mSex = in.readString();
		mBirthday = in.readString();
		mHeight = in.readString();
		mProvince = in.readString();
		mCity = in.readString();
		mRegion = in.readString();
		mRelation = in.readString();
		mBrief = in.readString();
	}

	/**
	 * Android looks up this public static CREATOR field by name to rebuild instances and arrays
	 * from a Parcel.
	 */
	public static final Creator<ReportedSubmitItem> CREATOR = new Creator<ReportedSubmitItem>() {
		@Override
		public ReportedSubmitItem createFromParcel(Parcel in) {
			return new ReportedSubmitItem(in);
		}

		@Override
		public ReportedSubmitItem[] newArray(int size) {
			return new ReportedSubmitItem[size];
		}
	};

	/**
	 * Returns 0 because the object holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null and readString returns it, so unset fields come back as null.
		dest.writeString(mSex);
		dest.writeString(mBirthday);
		dest.writeString(mHeight);
		dest.writeString(mProvince);
		dest.writeString(mCity);
		dest.writeString(mRegion);
		dest.writeString(mRelation);
		dest.writeString(mBrief);
	}

	public String getmSex() {
		return mSex;
	}
	public void setmSex(String mSex) {
		this.mSex = mSex;
	}
	public String getmBirthday() {
		return mBirthday;
	}
	public void setmBirthday(String mBirthday) {
		this.mBirthday = mBirthday;
	}
	public String getmHeight() {
		return mHeight;
	}
	public void setmHeight(String mHeight) {
		this.mHeight = mHeight;
	}
	public String getmProvince() {
		return mProvince;
	}
	public void setmProvince(String mProvince) {
		this.mProvince = mProvince;
	}
	public String getmCity() {
		return mCity;
	}
	public void setmCity(String mCity) {
		this.mCity = mCity;
	}
	public String getmRegion() {
		return mRegion;
	}
	public void setmRegion(String mRegion) {
		this.mRegion = mRegion;
	}
	public String getmRelation() {
		return mRelation;
	}
	public void setmRelation(String mRelation) {
		this.mRelation = mRelation;
	}
	public String getmBrief() {
		return mBrief;
	}
	public void setmBrief(String mBrief) {
		this.mBrief = mBrief;
	}
}
