/*
 * A user's car record, Serializable with a fixed serialVersionUID so it can travel in an Intent.
 * It holds plate, serial number, area, type name and type code, an unchecked count, and a delete
 * flag.
 */
package com.bribetor.icity.model;

import java.io.Serializable;

/**
 * 用户车辆信息，经 Intent 在车辆管理、编辑和违章页面间传递
 */
public class CarInfo implements Serializable {

	/**
	 * Fixed version id, so serialized instances stay compatible while fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String pKey;
	private String carNum;
	private String carSN;
	private String carArea;
	private String carType;
	/**
	 * carTypeCode is stored apart from the carType display name.
	 */
	private String carTypeCode;
	/**
	 * noCheckNum is kept as a string, not parsed here.
	 */
	private String noCheckNum;
	/**
	 * A plain boolean, false until setDelete is called.
	 */
	private boolean delete;

	public String getpKey() {
		return pKey;
	}

	public void setpKey(String pKey) {
		this.pKey = pKey;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getCarSN() {
		return carSN;
	}

	public void setCarSN(String carSN) {
		this.carSN = carSN;
	}

	public String getCarArea() {
		return carArea;
	}

	public void setCarArea(String carArea) {
		this.carArea = carArea;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getCarTypeCode() {
		return carTypeCode;
	}

	public void setCarTypeCode(String carTypeCode) {
		this.carTypeCode = carTypeCode;
	}

	public String getNoCheckNum() {
		return noCheckNum;
	}

	public void setNoCheckNum(String noCheckNum) {
		this.noCheckNum = noCheckNum;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
