/*
 * Holds one joint card's data as thirteen String fields, each with a getter and a setter that
 * store and return the value unchanged, with no checks or conversion. CardFragment reads the same
 * kind of data from raw maps with upper-case keys such as CARD_ID and CARD_BALANCE, not through
 * this type.
 */
package com.bribetor.icity.ui.JointCard;

public class CardInformation {
    private String cards_user_key;//联名卡-用户ID
    private String card_id;//卡ID
    private String user_id;//用户ID
    private String card_name;//卡名称
    private String card_img;//头像
    private String card_state;//卡状态
    /**
     * Price and balance are kept as text, so callers must parse them before doing any arithmetic.
     */
    private String card_price;//卡原价
    private String card_balance;//卡余额
    private String useful_day;//有效天数
    private String offline_time;//过期时间
    /**
     * A String and not a boolean, so callers compare its text.
     */
    private String is_out_of_date;//是否过期
    private String create_time;//创建时间
    private String del_state;//删除状态

    /**
     * Null and unparsed text pass through every accessor as given, including dates such as
     * offline_time and create_time.
     */
    public String getCard_price() {
        return card_price;
    }

    public void setCard_price(String card_price) {
        this.card_price = card_price;
    }

    public String getCard_state() {
        return card_state;
    }

    public void setCard_state(String card_state) {
        this.card_state = card_state;
    }

    public String getDel_state() {
        return del_state;
    }

    public void setDel_state(String del_state) {
        this.del_state = del_state;
    }

    public String getCard_balance() {
        return card_balance;
    }

    public void setCard_balance(String card_balance) {
        this.card_balance = card_balance;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUseful_day() {
        return useful_day;
    }

    public void setUseful_day(String useful_day) {
        this.useful_day = useful_day;
    }

    public String getOffline_time() {
        return offline_time;
    }

    public void setOffline_time(String offline_time) {
        this.offline_time = offline_time;
    }

    public String getIs_out_of_date() {
        return is_out_of_date;
    }

    public void setIs_out_of_date(String is_out_of_date) {
        this.is_out_of_date = is_out_of_date;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCards_user_key() {
        return cards_user_key;
    }

    public void setCards_user_key(String cards_user_key) {
        this.cards_user_key = cards_user_key;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getCard_img() {
        return card_img;
    }

    public void setCard_img(String card_img) {
        this.card_img = card_img;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }
}
