/*
 * Built as an empty result, filled through the setters and read back through the getters. The
 * figures are stored as given, so nothing here checks that tax to be paid agrees with the other
 * fields. The two lists start empty and have no setters, so rows go in by adding to the lists the
 * getters return. The nested row types are immutable and, like the outer class, Serializable, so a
 * whole result and its rows can pass through Java serialization.
 */
package com.norrerio.pf.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One regime's tax worked out by IncomeTaxCalculator for a calculation: the result screen's figures,
 * in yearly rupees. Tax to be paid is the tax less the 87A rebate, plus cess, less the tax paid; it
 * is negative when a refund is due.
 */
public class IncomeTaxCalculationResultModel implements Serializable {

    private double totalIncome;
    private double totalExemptions;
    private double totalDeductions;
    private double taxableIncome;
    private double tax;
    private double taxPaid;
    private double rebate87a;
    private double taxToBePaid;
    /**
     * Never null: the list is created here and handed out by reference, so a caller appends rows
     * to it and gets the same list on every call.
     */
    private List<SlabData> slabData = new ArrayList<>();
    private List<CessData> cess = new ArrayList<>();

    public double getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(double totalIncome) {
        this.totalIncome = totalIncome;
    }

    public double getTotalExemptions() {
        return totalExemptions;
    }

    public void setTotalExemptions(double totalExemptions) {
        this.totalExemptions = totalExemptions;
    }

    public double getTotalDeductions() {
        return totalDeductions;
    }

    public void setTotalDeductions(double totalDeductions) {
        this.totalDeductions = totalDeductions;
    }

    public double getTaxableIncome() {
        return taxableIncome;
    }

    public void setTaxableIncome(double taxableIncome) {
        this.taxableIncome = taxableIncome;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getTaxPaid() {
        return taxPaid;
    }

    public void setTaxPaid(double taxPaid) {
        this.taxPaid = taxPaid;
    }

    public double getRebate87a() {
        return rebate87a;
    }

    public void setRebate87a(double rebate87a) {
        this.rebate87a = rebate87a;
    }

    public double getTaxToBePaid() {
        return taxToBePaid;
    }

    public void setTaxToBePaid(double taxToBePaid) {
        this.taxToBePaid = taxToBePaid;
    }

    /**
     * Returns the live list, not a copy, so filling the same result a second time adds to the rows
     * already there unless the caller clears the list first.
     */
    public List<SlabData> getSlabData() {
        return slabData;
    }

    public List<CessData> getCess() {
        return cess;
    }

    /**
     * One slab of the regime and the tax on the part of the taxable income that falls in it.
     */
    public static class SlabData implements Serializable {

        /**
         * The row's fields are final and set only by the constructor, so a row cannot change once
         * added; a different figure needs a new row.
         */
        private final double from;
        /**
         * Boxed so that it can hold null; a caller that unboxes it for the top slab gets a
         * NullPointerException.
         */
        private final Double to;
        private final double percent;
        private final double tax;

        public SlabData(double from, Double to, double percent, double tax) {
            this.from = from;
            this.to = to;
            this.percent = percent;
            this.tax = tax;
        }

        public double getFrom() {
            return from;
        }

        /**
         * Null for the top slab.
         */
        public Double getTo() {
            return to;
        }

        public double getPercent() {
            return percent;
        }

        public double getTax() {
            return tax;
        }
    }

    /**
     * One cess line: its name and percent, with the amount for this result; immutable like
     * SlabData.
     */
    public static class CessData implements Serializable {

        private final String name;
        private final double percent;
        private final double amount;

        public CessData(String name, double percent, double amount) {
            this.name = name;
            this.percent = percent;
            this.amount = amount;
        }

        public String getName() {
            return name;
        }

        public double getPercent() {
            return percent;
        }

        public double getAmount() {
            return amount;
        }
    }
}
