/*
 * Holds one coupon record as plain strings and lets it travel between activities as a Parcelable.
 * This is how the expired and consumed lists reach the expired-coupon page as intent extras.
 * writeToParcel writes all thirteen fields, and the Parcel constructor reads them back one by one
 * in the same sequence. The static CREATOR is what the platform uses to rebuild single objects and
 * arrays. The remaining methods are plain getters and setters, and nothing here checks or converts
 * the values.
 */
package com.bribetor.icity.ui.JointCard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 优惠券实体类
 *
 */
public class JCouponsInformation implements Parcelable {

    private String user_id;                    //用户id
    private String out_trade_no;            //订单id
    /**
     * The expired-coupon page compares this value with the key returned by the overdue page to
     * decide which entries to drop from its list.
     */
    private String coupons_code_key;        //优惠券使用key
    private String coupons_code_new;        //优惠券新码
    private String coupons_code;            //优惠券码
    private String create_time;                //创建时间
    private String coupons_key;                //优惠券id
    private String coupons_name;            //优惠券面额
    private String cuopons_img;                //优惠券图标
    private String coupons_end_time;        //有效期
    /**
     * Both price fields are parsed as BigDecimal by the adapter and divided by 100, so they must
     * hold numeric text.
     */
    private String coupons_price;            //优惠券现价
    private String coupons_cost_price;        //优惠券原价
    private String merchant_name;            //商户名称

    /**
     * Parcel and Intent use this to rebuild coupons; newArray only allocates an empty array of the
     * requested size.
     */
    public static final Creator<JCouponsInformation> CREATOR = new Creator<JCouponsInformation>() {
        @Override
        public JCouponsInformation createFromParcel(Parcel in) {
            return new JCouponsInformation(in);
        }

        @Override
        public JCouponsInformation[] newArray(int size) {
            return new JCouponsInformation[size];
        }
    };

    /**
     * Leaves every field null; values are then filled in through the setters.
     */
    public JCouponsInformation() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including coupons_code before
     * coupons_code_new, which differs from the order the fields are declared in. A change to one
     * method must be mirrored in the other, or values land in the wrong fields.
     */
    protected JCouponsInformation(Parcel in) {
        user_id = in.readString();
        out_trade_no = in.readString();
        coupons_code_key = in.readString();
        coupons_code = in.readString();
        coupons_code_new = in.readString();
        create_time = in.readString();
        coupons_key = in.readString();
        coupons_name = in.readString();
        cuopons_img = in.readString();
        coupons_end_time = in.readString();
        coupons_price = in.readString();
        coupons_cost_price = in.readString();
        merchant_name = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string is written as a null marker and read back as null, so fields that were
        // never set stay null after the round trip.
        dest.writeString(user_id);
        dest.writeString(out_trade_no);
        dest.writeString(coupons_code_key);
        dest.writeString(coupons_code);
        dest.writeString(coupons_code_new);
        dest.writeString(create_time);
        dest.writeString(coupons_key);
        dest.writeString(coupons_name);
        dest.writeString(cuopons_img);
        dest.writeString(coupons_end_time);
        dest.writeString(coupons_price);
        dest.writeString(coupons_cost_price);
        dest.writeString(merchant_name);
    }

    public String getCoupons_code_new() {
        return coupons_code_new;
    }

    public void setCoupons_code_new(String coupons_code_new) {
        this.coupons_code_new = coupons_code_new;
    }

    public String getCoupons_code() {
        return coupons_code;
    }

    public void setCoupons_code(String coupons_code) {
        this.coupons_code = coupons_code;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getCuopons_img() {
        return cuopons_img;
    }

    public void setCuopons_img(String cuopons_img) {
        this.cuopons_img = cuopons_img;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCoupons_price() {
        return coupons_price;
    }

    public void setCoupons_price(String coupons_price) {
        this.coupons_price = coupons_price;
    }

    public String getCoupons_name() {
        return coupons_name;
    }

    public void setCoupons_name(String coupons_name) {
        this.coupons_name = coupons_name;
    }

    public String getCoupons_key() {
        return coupons_key;
    }

    public void setCoupons_key(String coupons_key) {
        this.coupons_key = coupons_key;
    }

    public String getCoupons_end_time() {
        return coupons_end_time;
    }

    public void setCoupons_end_time(String coupons_end_time) {
        this.coupons_end_time = coupons_end_time;
    }

    public String getCoupons_cost_price() {
        return coupons_cost_price;
    }

    public void setCoupons_cost_price(String coupons_cost_price) {
        this.coupons_cost_price = coupons_cost_price;
    }

    public String getCoupons_code_key() {
        return coupons_code_key;
    }

    public void setCoupons_code_key(String coupons_code_key) {
        this.coupons_code_key = coupons_code_key;
    }

}
