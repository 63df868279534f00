/*
 * Holds an insurance company's ID and name and flattens them into a Parcel, so a list of companies
 * can travel in an Intent.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 保险公司（ID、名称）。Parcelable，列表经 Intent 传给保险公司选择页。
 */
public class InsuranceCompany implements Parcelable {
	private String ID;
	private String NAME;

	public InsuranceCompany() {
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them, so the two must change
	 * together.
	 */
	private InsuranceCompany(Parcel in) {
		ID = in.readString();
		NAME = in.readString();
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String NAME) {
		this.NAME = NAME;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ID);
		dest.writeString(NAME);
	}

	/**
	 * Parcelable needs this to rebuild single instances and arrays on the receiving side.
	 */
	public static final Creator<InsuranceCompany> CREATOR = new Creator<InsuranceCompany>() {
		@Override
		public InsuranceCompany createFromParcel(Parcel in) {
			return new InsuranceCompany(in);
		}

		@Override
		public InsuranceCompany[] newArray(int size) {
			return new InsuranceCompany[size];
		}
	};
}
