/*
 * Data for one year card on the passbook screen. Each setter stores the value passed to it. The
 * class has no Gson annotations and is never parsed from the server; it is filled in code and,
 * being Serializable, can travel between screens. Each of its nested types is Serializable too, so
 * a whole card can be written out.
 */
package com.norrerio.pf.models;

import java.io.Serializable;
import java.util.List;

/**
 * One year card on the passbook screen, built from a PassbookDataModel.PassbookData entry.
 */
public class PassbookDetailDataModel implements Serializable {

    private String memberId;

    /**
     * The three balances keep the double type of their source fields in PassbookData.
     */
    private double employeeBalance;

    private double employerBalance;

    private double pension;

    /**
     * The setter keeps a reference to the list it is given, not a copy, so changes to that list
     * show here too.
     */
    private List<PassbookDataModel.PassbookDataDetail> passbookDetailDatalist;

    /**
     * Kept as the string it arrives as; nothing here parses it.
     */
    private String closingBalanceDate;

    /**
     * The address of this year's PDF, taken from the entry's downloadURL.
     */
    private String downloadURL;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public double getEmployeeBalance() {
        return employeeBalance;
    }

    public void setEmployeeBalance(double employeeBalance) {
        this.employeeBalance = employeeBalance;
    }

    public double getEmployerBalance() {
        return employerBalance;
    }

    public void setEmployerBalance(double employerBalance) {
        this.employerBalance = employerBalance;
    }

    public double getPension() {
        return pension;
    }

    public void setPension(double pension) {
        this.pension = pension;
    }

    public List<PassbookDataModel.PassbookDataDetail> getPassbookDetailDatalist() {
        return passbookDetailDatalist;
    }

    public void setPassbookDetailDatalist(List<PassbookDataModel.PassbookDataDetail> passbookDetailDatalist) {
        this.passbookDetailDatalist = passbookDetailDatalist;
    }

    public String getClosingBalanceDate() {
        return closingBalanceDate;
    }

    public void setClosingBalanceDate(String closingBalanceDate) {
        this.closingBalanceDate = closingBalanceDate;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }
}
