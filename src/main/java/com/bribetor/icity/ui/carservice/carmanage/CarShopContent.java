/*
 * Holds one 4S shop entry as strings (ids, brand, name, address, phone, coordinates and content)
 * and can travel inside an Intent or Bundle as a Parcelable, as CarShopSelectActivity receives it.
 * Every field starts as an empty string, so an instance made with the no-argument constructor
 * returns "" from any getter until a setter sets something else.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.os.Parcel;
import android.os.Parcelable;

public class CarShopContent implements Parcelable {
	private String VS4S_ID="";
	private String BRAND_ID="";
	private String BRAND_NAME="";
	private String VS4S_NAME="";
	private String VS4S_ADDR="";
	private String VS4S_TEL="";
	private String VS4S_LNG="";
	private String VS4S_LAT="";
	private String CONTENT="";
	
	public CarShopContent() {
		super();
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
	 * reordering a field needs the same change in both places, or values shift into the wrong
	 * fields.
	 */
	protected CarShopContent(Parcel in){
		VS4S_ID =in.readString();
		BRAND_ID=in.readString();
		BRAND_NAME=in.readString();
		VS4S_NAME=in.readString();
		VS4S_ADDR=in.readString();
		VS4S_TEL=in.readString();
		VS4S_LNG =in.readString();
		VS4S_LAT=in.readString();
		CONTENT=in.readString();
     }

		@Override
		public int describeContents() {
			// No file descriptors are written, so no special content flags are reported.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.VS4S_ID);
			dest.writeString(this.BRAND_ID);
			dest.writeString(this.BRAND_NAME);
			dest.writeString(this.VS4S_NAME);
			dest.writeString(this.VS4S_ADDR);
			dest.writeString(this.VS4S_TEL);
			dest.writeString(this.VS4S_LNG);
			dest.writeString(this.VS4S_LAT);
			dest.writeString(this.CONTENT);
		}

		/**
		 * Android uses this static CREATOR to rebuild single instances and arrays when
		 * unparcelling, for example through getParcelableArrayList.
		 */
		public static final Parcelable.Creator<CarShopContent> CREATOR = new Parcelable.Creator<CarShopContent>(){
			
			@Override
			public CarShopContent createFromParcel(Parcel source) {
				return new CarShopContent(source);
			}

			@Override
			public CarShopContent[] newArray(int size) {
				return new CarShopContent[size];
			}
	    };

		public String getBRAND_ID() {
			return BRAND_ID;
		}

		public void setBRAND_ID(String bRAND_ID) {
			BRAND_ID = bRAND_ID;
		}

		public String getBRAND_NAME() {
			return BRAND_NAME;
		}

		public void setBRAND_NAME(String bRAND_NAME) {
			BRAND_NAME = bRAND_NAME;
		}

		public String getCONTENT() {
			return CONTENT;
		}

		public void setCONTENT(String cONTENT) {
			CONTENT = cONTENT;
		}

		public String getVS4S_ADDR() {
			return VS4S_ADDR;
		}

		public void setVS4S_ADDR(String vS4S_ADDR) {
			VS4S_ADDR = vS4S_ADDR;
		}

		public String getVS4S_ID() {
			return VS4S_ID;
		}

		public void setVS4S_ID(String vS4S_ID) {
			VS4S_ID = vS4S_ID;
		}

		public String getVS4S_LAT() {
			return VS4S_LAT;
		}

		public void setVS4S_LAT(String vS4S_LAT) {
			VS4S_LAT = vS4S_LAT;
		}

		public String getVS4S_NAME() {
			return VS4S_NAME;
		}

		public void setVS4S_NAME(String vS4S_NAME) {
			VS4S_NAME = vS4S_NAME;
		}

		public String getVS4S_TEL() {
			return VS4S_TEL;
		}

		public void setVS4S_TEL(String vS4S_TEL) {
			VS4S_TEL = vS4S_TEL;
		}

		public String getVS4S_LNG() {
			return VS4S_LNG;
		}

		public void setVS4S_LNG(String vS4S_LNG) {
			VS4S_LNG = vS4S_LNG;
		}
}
