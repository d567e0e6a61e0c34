/*
 * Holds one calculation through plain accessors; nothing here works out the loan amount from the
 * inputs. createdOn has only a getter, so only Gson fills it from JSON. profileId and packageName
 * have only setters, so they are written out for the server but never read back here.
 */
package com.norrerio.pf.models;

import java.io.Serializable;

/**
 * One loan-eligibility calculation: the member's inputs (tenure in months) and the eligible loan amount.
 * Saved through LoanEligibilityApi as Gson JSON and listed back with the server's createdOn
 * ("yyyy-MM-dd'T'HH:mm:ss", UTC).
 */
public class LoanEligibilityModel implements Serializable {

    /**
     * Boxed Doubles, so an amount that was never set is null, not 0, and unboxing it in arithmetic
     * throws NullPointerException.
     */
    private Double netMonthlyIncome;
    private Double existingEMI;
    private Double rateOfInterest;
    /**
     * A primitive int, so it reads 0 when unset.
     */
    private int tenure;
    private Double loanAmount;
    private String createdOn;
    private String profileId;
    private String packageName;

    public Double getNetMonthlyIncome() {
        return netMonthlyIncome;
    }

    public void setNetMonthlyIncome(Double netMonthlyIncome) {
        this.netMonthlyIncome = netMonthlyIncome;
    }

    public Double getExistingEMI() {
        return existingEMI;
    }

    public void setExistingEMI(Double existingEMI) {
        this.existingEMI = existingEMI;
    }

    public Double getRateOfInterest() {
        return rateOfInterest;
    }

    public void setRateOfInterest(Double rateOfInterest) {
        this.rateOfInterest = rateOfInterest;
    }

    public int getTenure() {
        return tenure;
    }

    public void setTenure(int tenure) {
        this.tenure = tenure;
    }

    public Double getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(Double loanAmount) {
        this.loanAmount = loanAmount;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
