package com.norrerio.pf.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One loan worked out by app.util.EmiCalculator: the inputs (P amount, R yearly rate in %, N months), the
 * EMI, the totals with their shares of the total paid, and the schedule from the start month. Serializable,
 * so the detail screen gets it as the "emiDetail" extra.
 */
public class EMIModel implements Serializable {

    private Double emi;
    private Double P;
    private Double R;
    private Double N;
    private Double interestAmount;
    /**
     * Principal, interest and processing fee together; the three percentages are shares of it.
     */
    private Double totalAmount;
    private Double principalPercentage;
    private Double interestPercentage;
    private Double processingFee;
    private Double processingFeePercentage;
    /**
     * "<month name>-<year>" as the start spinners show it.
     */
    private String loanStartFrom;
    private List<MonthlyEMI> monthList = new ArrayList<>();
    private List<YearlyEMI> yearlyEMIList = new ArrayList<>();

    public Double getEmi() {
        return emi;
    }

    public void setEmi(Double emi) {
        this.emi = emi;
    }

    public Double getP() {
        return P;
    }

    public void setP(Double p) {
        P = p;
    }

    public Double getR() {
        return R;
    }

    public void setR(Double r) {
        R = r;
    }

    public Double getN() {
        return N;
    }

    public void setN(Double n) {
        N = n;
    }

    public Double getInterestAmount() {
        return interestAmount;
    }

    public void setInterestAmount(Double interestAmount) {
        this.interestAmount = interestAmount;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Double getPrincipalPercentage() {
        return principalPercentage;
    }

    public void setPrincipalPercentage(Double principalPercentage) {
        this.principalPercentage = principalPercentage;
    }

    public Double getInterestPercentage() {
        return interestPercentage;
    }

    public void setInterestPercentage(Double interestPercentage) {
        this.interestPercentage = interestPercentage;
    }

    public Double getProcessingFee() {
        return processingFee;
    }

    public void setProcessingFee(Double processingFee) {
        this.processingFee = processingFee;
    }

    public Double getProcessingFeePercentage() {
        return processingFeePercentage;
    }

    public void setProcessingFeePercentage(Double processingFeePercentage) {
        this.processingFeePercentage = processingFeePercentage;
    }

    public void setLoanStartFrom(String loanStartFrom) {
        this.loanStartFrom = loanStartFrom;
    }

    public List<MonthlyEMI> getMonthList() {
        return monthList;
    }

    public List<YearlyEMI> getYearlyEMIList() {
        return yearlyEMIList;
    }

    /**
     * One month of the schedule: what the EMI repays of the principal, the interest, and the principal still
     * owed after it.
     */
    public static class MonthlyEMI implements Serializable {
        private final String monthName;
        private final Double principalThisMonth;
        private final Double interestThisMonth;
        private final Double balancePrincipal;

        public MonthlyEMI(String monthName, Double principalThisMonth, Double interestThisMonth, Double balancePrincipal) {
            this.monthName = monthName;
            this.principalThisMonth = principalThisMonth;
            this.interestThisMonth = interestThisMonth;
            this.balancePrincipal = balancePrincipal;
        }

        public String getMonthName() {
            return monthName;
        }

        public Double getPrincipalThisMonth() {
            return principalThisMonth;
        }

        public Double getInterestThisMonth() {
            return interestThisMonth;
        }

        public Double getBalancePrincipal() {
            return balancePrincipal;
        }
    }

    /**
     * The months of one calendar year added up; the balance is the one after the year's last payment.
     */
    public static class YearlyEMI implements Serializable {
        private final int year;
        private Double principalThisYear = 0d;
        private Double interestThisYear = 0d;
        private Double balancePrincipal;

        public YearlyEMI(int year) {
            this.year = year;
        }

        public int getYear() {
            return year;
        }

        public Double getPrincipalThisYear() {
            return principalThisYear;
        }

        public Double getInterestThisYear() {
            return interestThisYear;
        }

        public Double getBalancePrincipal() {
            return balancePrincipal;
        }

        /**
         * Adds one month of the schedule to the year.
         */
        public void add(MonthlyEMI month) {
            principalThisYear += month.getPrincipalThisMonth();
            interestThisYear += month.getInterestThisMonth();
            balancePrincipal = month.getBalancePrincipal();
        }
    }
}
