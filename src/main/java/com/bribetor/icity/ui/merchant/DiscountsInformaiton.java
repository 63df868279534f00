/*
 * Holds one spend-threshold discount as upper-case string fields plus an int father_position, with
 * plain getters and setters and no checks. ItemAdapter treats any object of this class as a
 * discount row and joins PRICE and DECREASE_PRICE into its label, so those two fields are the ones
 * a shown row depends on.
 */
package com.bribetor.icity.ui.merchant;

/**
 * 展示的满减优惠基本信息
 */
public class DiscountsInformaiton {
    private String CREATE_TIME;
    /**
     * The amount taken off, used as the second number in ItemAdapter's label.
     */
    private String DECREASE_PRICE;
    private String DISCOUNT_KEY;
    private String DISCOUNT_ORDER;
    private String DOWN_TIME;
    private String LIMIT;
    private String MERCHANT;
    /**
     * The spend threshold, used as the first number in the label: with PRICE "100" and
     * DECREASE_PRICE "20", ItemAdapter builds "满100元减20元".
     */
    private String PRICE;
    private String STATE;
    private String UP_TIME;
    private String USE_DAY;
    private String USE_INFO;
    /**
     * The use window bounds are strings, with no check that the begin value comes before the end
     * value.
     */
    private String USE_TIME_BEGIN;
    private String USE_TIME_END;

    /**
     * Defaults to 0 until set; ItemAdapter does not read it for discount rows.
     */
    private int father_position;


    public String getCREATE_TIME() {
        return CREATE_TIME;
    }

    public void setCREATE_TIME(String CREATE_TIME) {
        this.CREATE_TIME = CREATE_TIME;
    }

    public String getUSE_TIME_END() {
        return USE_TIME_END;
    }

    public void setUSE_TIME_END(String USE_TIME_END) {
        this.USE_TIME_END = USE_TIME_END;
    }

    public String getUSE_TIME_BEGIN() {
        return USE_TIME_BEGIN;
    }

    public void setUSE_TIME_BEGIN(String USE_TIME_BEGIN) {
        this.USE_TIME_BEGIN = USE_TIME_BEGIN;
    }

    public String getUSE_INFO() {
        return USE_INFO;
    }

    public void setUSE_INFO(String USE_INFO) {
        this.USE_INFO = USE_INFO;
    }

    public String getUSE_DAY() {
        return USE_DAY;
    }

    public void setUSE_DAY(String USE_DAY) {
        this.USE_DAY = USE_DAY;
    }

    public String getUP_TIME() {
        return UP_TIME;
    }

    public void setUP_TIME(String UP_TIME) {
        this.UP_TIME = UP_TIME;
    }

    public String getSTATE() {
        return STATE;
    }

    public void setSTATE(String STATE) {
        this.STATE = STATE;
    }

    /**
     * String concatenation in ItemAdapter turns a null here into the literal text "null" inside
     * the label, so this needs a value before the row is shown.
     */
    public String getPRICE() {
        return PRICE;
    }

    public void setPRICE(String PRICE) {
        this.PRICE = PRICE;
    }

    public String getMERCHANT() {
        return MERCHANT;
    }

    public void setMERCHANT(String MERCHANT) {
        this.MERCHANT = MERCHANT;
    }

    public String getLIMIT() {
        return LIMIT;
    }

    public void setLIMIT(String LIMIT) {
        this.LIMIT = LIMIT;
    }

    public String getDOWN_TIME() {
        return DOWN_TIME;
    }

    public void setDOWN_TIME(String DOWN_TIME) {
        this.DOWN_TIME = DOWN_TIME;
    }

    public String getDISCOUNT_ORDER() {
        return DISCOUNT_ORDER;
    }

    public void setDISCOUNT_ORDER(String DISCOUNT_ORDER) {
        this.DISCOUNT_ORDER = DISCOUNT_ORDER;
    }

    public String getDISCOUNT_KEY() {
        return DISCOUNT_KEY;
    }

    public void setDISCOUNT_KEY(String DISCOUNT_KEY) {
        this.DISCOUNT_KEY = DISCOUNT_KEY;
    }

    public String getDECREASE_PRICE() {
        return DECREASE_PRICE;
    }

    public void setDECREASE_PRICE(String DECREASE_PRICE) {
        this.DECREASE_PRICE = DECREASE_PRICE;
    }

    public int getFather_position() {
        return father_position;
    }

    public void setFather_position(int father_position) {
        this.father_position = father_position;
    }


}
