/*
 * Holds one maintenance item together with its selected flag and writes both to a Parcel, so a
 * list of items can be passed through an Intent with each selection kept.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 保养项目：ID、名称、说明、类型（00A 常规项目，其余为更多项目），TAG 表示已选中。
 * Parcelable，列表经 Intent 传给保养项目选择页。
 */
public class MaintainContent implements Parcelable {
	private String ID;
	private String NAME;
	private String DETAIL;
	private String TYPE;
	/**
	 * Selected state; it starts unselected and travels through the parcel as 1 or 0.
	 */
	private boolean TAG = false;

	public MaintainContent() {
	}

	/**
	 * The read order must match writeToParcel exactly; a missing or reordered read shifts every
	 * later value.
	 */
	private MaintainContent(Parcel in) {
		ID = in.readString();
		NAME = in.readString();
		DETAIL = in.readString();
		TYPE = in.readString();
		// Any value other than 1 reads as unselected.
		TAG = in.readInt() == 1;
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

	public void setDETAIL(String DETAIL) {
		this.DETAIL = DETAIL;
	}

	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String TYPE) {
		this.TYPE = TYPE;
	}

	public boolean getTAG() {
		return TAG;
	}

	public void setTAG(boolean TAG) {
		this.TAG = TAG;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ID);
		dest.writeString(NAME);
		dest.writeString(DETAIL);
		dest.writeString(TYPE);
		dest.writeInt(TAG ? 1 : 0);
	}

	public static final Creator<MaintainContent> CREATOR = new Creator<MaintainContent>() {
		@Override
		public MaintainContent createFromParcel(Parcel in) {
			return new MaintainContent(in);
		}

		@Override
		public MaintainContent[] newArray(int size) {
			return new MaintainContent[size];
		}
	};
}
