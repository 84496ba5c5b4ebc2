/*
 * Plain holder of license details; getExpiryDay is its only logic and turns the expiry date into
 * days left.
 */
package com.selvetec.wcp.configsettting;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LicenseInfo {
    private String licenseCompany;//认证公司
    private String licenseSystem;//认证系统编码
    private String licenseEdition;//版本
    private String machineCode;//机器码
    /**
     * getExpiryDay counts days only when this is 0; any other value means no expiry.
     */
    private int licenseType;//0是校验，1永久
    private Date licenseDate;//认证日期
    private Date expiryDate;//到期日期


    public String getLicenseCompany() {
        return licenseCompany;
    }

    public void setLicenseCompany(String licenseCompany) {
        this.licenseCompany = licenseCompany;
    }

    public String getLicenseEdition() {
        return licenseEdition;
    }

    public void setLicenseEdition(String licenseEdition) {
        this.licenseEdition = licenseEdition;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public int getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(int licenseType) {
        this.licenseType = licenseType;
    }

    public Date getLicenseDate() {
        return licenseDate;
    }

    public void setLicenseDate(Date licenseDate) {
        this.licenseDate = licenseDate;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getLicenseSystem() {
        return licenseSystem;
    }

    public void setLicenseSystem(String licenseSystem) {
        this.licenseSystem = licenseSystem;
    }

    /**
     * Adds one day to expiryDate so the expiry day itself still counts, subtracts now, and divides
     * by 86,400,000 ms, truncating toward zero. For example, with expiry at midnight of day D and
     * now at noon of D-1, the gap is 36 h, so the result is 1; at noon of D it is 0. Twelve hours
     * past the end of D it is still 0, because -12 h truncates to 0. A null expiry or a non-zero
     * type returns Integer.MAX_VALUE.
     */
    public int getExpiryDay(){
        if(this.licenseType==0 && this.expiryDate!=null){

            Calendar calendar = new GregorianCalendar();
            calendar.setTime(this.expiryDate);
            calendar.add(Calendar.DATE, 1);
            Date date = calendar.getTime();
            Date nowDate = new Date();
            int days = (int)((date.getTime()-nowDate.getTime()) / (1000*60*60*24));
            return days;
        }else{
            return Integer.MAX_VALUE;
        }
    }
}
