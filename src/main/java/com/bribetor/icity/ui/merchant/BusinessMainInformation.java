/*
 * Plain data holder pairing a county and a circle count with its list of second-level entries; its
 * getters and setters only read and write the fields.
 */
package com.bribetor.icity.ui.merchant;

import java.util.ArrayList;

public class BusinessMainInformation {
    private String CIRCLE_NUM;
    private String COUNTY;
    /**
     * Held by reference, since the setter stores the caller's list as is.
     */
    private ArrayList<BusinessSecondInformation> circleList;

    public String getCIRCLE_NUM() {
        return CIRCLE_NUM;
    }

    public void setCIRCLE_NUM(String CIRCLE_NUM) {
        this.CIRCLE_NUM = CIRCLE_NUM;
    }

    public String getCOUNTY() {
        return COUNTY;
    }

    public void setCOUNTY(String COUNTY) {
        this.COUNTY = COUNTY;
    }

    public ArrayList<BusinessSecondInformation> getCircleList() {
        return circleList;
    }

    public void setCircleList(ArrayList<BusinessSecondInformation> circleList) {
        this.circleList = circleList;
    }
}
