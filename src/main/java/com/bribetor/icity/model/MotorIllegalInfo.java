package com.bribetor.icity.model;

/**
 * 一条机动车违法记录
 */
public class MotorIllegalInfo {

	private String illCarNum;
	private String illCode;
	private String illCodeInfo;
	private String illAddress;
	private String illTime;
	private String illMoney;
	private String illScore;
	private String illSolveInsti;
	private String isSolve;

	public void setIllCarNum(String illCarNum) {
		this.illCarNum = illCarNum;
	}

	public String getIllCode() {
		return illCode;
	}

	public void setIllCode(String illCode) {
		this.illCode = illCode;
	}

	public String getIllCodeInfo() {
		return illCodeInfo;
	}

	public void setIllCodeInfo(String illCodeInfo) {
		this.illCodeInfo = illCodeInfo;
	}

	public String getIllAddress() {
		return illAddress;
	}

	public void setIllAddress(String illAddress) {
		this.illAddress = illAddress;
	}

	public String getIllTime() {
		return illTime;
	}

	public void setIllTime(String illTime) {
		this.illTime = illTime;
	}

	public String getIllMoney() {
		return illMoney;
	}

	public void setIllMoney(String illMoney) {
		this.illMoney = illMoney;
	}

	public String getIllScore() {
		return illScore;
	}

	public void setIllScore(String illScore) {
		this.illScore = illScore;
	}

	public String getIllSolveInsti() {
		return illSolveInsti;
	}

	public void setIllSolveInsti(String illSolveInsti) {
		this.illSolveInsti = illSolveInsti;
	}

	public String getIsSolve() {
		return isSolve;
	}

	public void setIsSolve(String isSolve) {
		this.isSolve = isSolve;
	}
}
