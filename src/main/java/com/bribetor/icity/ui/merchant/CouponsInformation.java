/*
 * Holds one coupon's data as plain strings, with an int father_position beside them, and does no
 * parsing or checking of its own. ItemAdapter recognises coupon rows with instanceof on this class
 * and reads only the price and the name, placing each string into a TextView unchanged. Every
 * String field stays null until its setter is called, and father_position starts at 0. Getters
 * return exactly what was last set, so any format for amounts or times has to be present in the
 * stored text already.
 */
package com.bribetor.icity.ui.merchant;

/**
 * 展示的优惠券基本信息
 */
public class CouponsInformation {
    /**
     * Kept as text, and nothing here compares it with coupons_count or surp, so any purchase limit
     * has to be applied where these values are used.
     */
    private String coupons_buy_limit;
    private String coupons_close_time;
    private String coupons_content;
    private String coupons_cost_price;
    /**
     * Total count as a string; this class keeps no relation between it and the remaining amount in
     * surp.
     */
    private String coupons_count;
    private String coupons_end_time;
    private String coupons_key;
    private String coupons_merchantid;
    private String coupons_name;
    private String coupons_open_time;
    private String coupons_order;
    private String coupons_price;
    private String coupons_remark;
    private String coupons_satus;
    /**
     * Start, end, open and close times are all free strings with no ordering enforced between
     * them, so an end before a start is stored as given.
     */
    private String coupons_start_time;
    private String create_time;
    /**
     * Spelled cuopons_img here and in its getter and setter, unlike the other coupon fields, so
     * code that reads or writes the image must use this spelling.
     */
    private String cuopons_img;
    private String surp;//剩余数量

    /**
     * A plain int, so it reads 0 until setFather_position is called; ItemAdapter does not read it
     * for coupon rows.
     */
    private int father_position;


    public int getFather_position() {
        return father_position;
    }

    public void setFather_position(int father_position) {
        this.father_position = father_position;
    }

    public String getCoupons_buy_limit() {
        return coupons_buy_limit;
    }

    public void setCoupons_buy_limit(String coupons_buy_limit) {
        this.coupons_buy_limit = coupons_buy_limit;
    }

    public String getSurp() {
        return surp;
    }

    public void setSurp(String surp) {
        this.surp = surp;
    }

    public String getCuopons_img() {
        return cuopons_img;
    }

    public void setCuopons_img(String cuopons_img) {
        this.cuopons_img = cuopons_img;
    }

    public String getCoupons_end_time() {
        return coupons_end_time;
    }

    public void setCoupons_end_time(String coupons_end_time) {
        this.coupons_end_time = coupons_end_time;
    }

    public String getCoupons_close_time() {
        return coupons_close_time;
    }

    public void setCoupons_close_time(String coupons_close_time) {
        this.coupons_close_time = coupons_close_time;
    }

    public String getCoupons_count() {
        return coupons_count;
    }

    public void setCoupons_count(String coupons_count) {
        this.coupons_count = coupons_count;
    }

    public String getCoupons_cost_price() {
        return coupons_cost_price;
    }

    public void setCoupons_cost_price(String coupons_cost_price) {
        this.coupons_cost_price = coupons_cost_price;
    }

    public String getCoupons_content() {
        return coupons_content;
    }

    public void setCoupons_content(String coupons_content) {
        this.coupons_content = coupons_content;
    }

    public String getCoupons_order() {
        return coupons_order;
    }

    public void setCoupons_order(String coupons_order) {
        this.coupons_order = coupons_order;
    }

    public String getCoupons_start_time() {
        return coupons_start_time;
    }

    public void setCoupons_start_time(String coupons_start_time) {
        this.coupons_start_time = coupons_start_time;
    }

    /**
     * ItemAdapter writes this straight into juan_tv, so a value such as "30" appears as just 30,
     * with nothing added by the adapter code.
     */
    public String getCoupons_price() {
        return coupons_price;
    }

    public void setCoupons_price(String coupons_price) {
        this.coupons_price = coupons_price;
    }

    public String getCoupons_remark() {
        return coupons_remark;
    }

    public void setCoupons_remark(String coupons_remark) {
        this.coupons_remark = coupons_remark;
    }

    public String getCoupons_satus() {
        return coupons_satus;
    }

    public void setCoupons_satus(String coupons_satus) {
        this.coupons_satus = coupons_satus;
    }

    public String getCoupons_open_time() {
        return coupons_open_time;
    }

    public void setCoupons_open_time(String coupons_open_time) {
        this.coupons_open_time = coupons_open_time;
    }

    public String getCoupons_key() {
        return coupons_key;
    }

    public void setCoupons_key(String coupons_key) {
        this.coupons_key = coupons_key;
    }

    public String getCoupons_merchantid() {
        return coupons_merchantid;
    }

    public void setCoupons_merchantid(String coupons_merchantid) {
        this.coupons_merchantid = coupons_merchantid;
    }

    public String getCoupons_name() {
        return coupons_name;
    }

    public void setCoupons_name(String coupons_name) {
        this.coupons_name = coupons_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
