package com.norrerio.pf.models;

/**
 * One saved loan calculation of the member, as LoanCalculationApi lists them: the fields that
 * addLoanCalculation sends.
 */
public class LoanCalculationModel {

    private String userName;
    private String userProfileId;
    private String loanType;
    private String amountPreference;
    private String loanGoal;
    private String amountIndicator;
    private String deritives;
    private String occupation;
    private String propertyType;
    private Double loanAmount;
    private Double currentIncome;
    private Double emi;
    private Integer age;
    private Double income;
    private String existingLoans;

    public String getLoanType() {
        return loanType;
    }

    public Double getLoanAmount() {
        return loanAmount;
    }

    public Double getEmi() {
        return emi;
    }
}
