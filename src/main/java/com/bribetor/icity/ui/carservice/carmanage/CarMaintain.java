/*
 * Holds one vehicle maintenance record as plain strings, with getters and setters that store and
 * return values exactly as given, without checks or conversion. CarMaintainAdapter shows the last
 * date, mileage, shop, cost, shop contact, work done and remark of each record. When a row is
 * tapped, it passes VEHICLE_ID and VSMR_ID on to the edit screen.
 */
package com.bribetor.icity.ui.carservice.carmanage;

/**
 * Every field starts as an empty string, so a getter returns non-null text until a setter is given
 * null.
 */
public class CarMaintain {
    private String VSMR_ID = "";//维保ID
    private String VEHICLE_ID = "";//车辆ID
    private String USER_ID = "";//用户ID
    private String VSMR_CYCLE = "";//维保周期
    private String VSMR_LAST = "";//最后维保时间
    /**
     * Mileage, cost and dates are kept as text, so no parsing or unit handling happens here, and
     * sorting them would be by string order.
     */
    private String VSMR_MILEAGE = "";//维保保养里程
    private String VSMR_COST = "";//维保保养费用
    private String VSMR_4S = "";//维保保养店名称
    private String VSMR_4S_CONTACT = "";//维保保养店联系方式
    private String VSMR_PROJECT = "";//维保保养内容
    private String VSMR_REMARK = "";//维保备注说明

    public String getUSER_ID() {
        return USER_ID;
    }

    /**
     * Setters accept any value, including null and blank strings, without trimming or validation.
     * The same holds for every other setter below.
     */
    public void setUSER_ID(String USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getVEHICLE_ID() {
        return VEHICLE_ID;
    }

    public void setVEHICLE_ID(String VEHICLE_ID) {
        this.VEHICLE_ID = VEHICLE_ID;
    }

    public String getVSMR_MILEAGE() {
        return VSMR_MILEAGE;
    }

    public void setVSMR_MILEAGE(String VSMR_MILEAGE) {
        this.VSMR_MILEAGE = VSMR_MILEAGE;
    }

    public String getVSMR_PROJECT() {
        return VSMR_PROJECT;
    }

    public void setVSMR_PROJECT(String VSMR_PROJECT) {
        this.VSMR_PROJECT = VSMR_PROJECT;
    }

    public String getVSMR_REMARK() {
        return VSMR_REMARK;
    }

    public void setVSMR_REMARK(String VSMR_REMARK) {
        this.VSMR_REMARK = VSMR_REMARK;
    }

    public String getVSMR_LAST() {
        return VSMR_LAST;
    }

    public void setVSMR_LAST(String VSMR_LAST) {
        this.VSMR_LAST = VSMR_LAST;
    }

    public String getVSMR_ID() {
        return VSMR_ID;
    }

    public void setVSMR_ID(String VSMR_ID) {
        this.VSMR_ID = VSMR_ID;
    }

    public String getVSMR_CYCLE() {
        return VSMR_CYCLE;
    }

    public void setVSMR_CYCLE(String VSMR_CYCLE) {
        this.VSMR_CYCLE = VSMR_CYCLE;
    }

    public String getVSMR_COST() {
        return VSMR_COST;
    }

    public void setVSMR_COST(String VSMR_COST) {
        this.VSMR_COST = VSMR_COST;
    }

    public String getVSMR_4S_CONTACT() {
        return VSMR_4S_CONTACT;
    }

    public void setVSMR_4S_CONTACT(String VSMR_4S_CONTACT) {
        this.VSMR_4S_CONTACT = VSMR_4S_CONTACT;
    }

    public String getVSMR_4S() {
        return VSMR_4S;
    }

    public void setVSMR_4S(String VSMR_4S) {
        this.VSMR_4S = VSMR_4S;
    }
}
