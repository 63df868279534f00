package com.bribetor.icity.util;

/**
 * App-wide constants: the service binding flag, push debug logging, and the car-service (爱车管家)
 * paths that IcityDataApi puts after "icce/".
 */
public class Constants {

	/** Whether BaseActivity is bound to the background service. */
	public static boolean sBound = false;

	/** "1" logs the push messages JPushReceiver handles. */
	public static String debugLog = "0";
	public static String debugTag = "JPush";

	public static final String SET_CAR_BASE = "icity_vehicle_service_save";
	public static final String GET_CAR_BRAND = "icity_vehicle_service_brand";
	public static final String GET_CAR_SERIES = "icity_vehicle_service_series";
	public static final String GET_CAR_YEAR = "icity_vehicle_service_year_review";
	public static final String SET_CAR_YEAR = "icity_vehicle_service_year_review_save";
	public static final String GET_CAR_INSURANCE = "icity_vehicle_service_insurance";
	public static final String SET_CAR_INSURANCE = "icity_vehicle_service_insurance_save";
	public static final String GET_CAR_LOAN = "icity_vehicle_service_loan";
	public static final String SET_CAR_LOAN = "icity_vehicle_service_loan_save";
	public static final String GET_CAR_MAIN = "icity_vehicle_service_maintain";
	public static final String GET_ADD_CAR_MAIN = "icity_vehicle_service_maintain_detail";
	public static final String SET_ADD_CAR_MAIN = "icity_vehicle_service_maintain_save";
}
