package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The income-tax rules of one financial year as the server sends them and SlabStorage keeps them.
 */
public class IncomeTaxSlabResponseModel implements Serializable {

    /**
     * Financial year, e.g. "2024-25".
     */
    @SerializedName("FY")
    private String FY;

    /**
     * Assessment year, e.g. "2025-26".
     */
    @SerializedName("AY")
    private String AY;

    @SerializedName("data")
    private Data data;

    public String getFY() {
        return FY;
    }

    public String getAY() {
        return AY;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {

        /**
         * The old regime's standard deduction; 0 in a year without one.
         */
        @SerializedName("standardDeduction")
        private Double standardDeduction;

        /**
         * The most a senior citizen may deduct for deposit interest; 0 in a year before 80TTB.
         */
        @SerializedName("deduction80TTB")
        private Double deduction80TTB;

        /**
         * The 80D limit for a senior citizen's health insurance (the member's own or the parents').
         */
        @SerializedName("seniorCitizenLimit80D")
        private double seniorCitizenLimit80D;

        /**
         * The 80DDB limit when the patient is a senior citizen.
         */
        @SerializedName("seniorCitizenLimit80DDB")
        private double seniorCitizenLimit80DDB;

        /**
         * Each cess, as a percent of the tax after the 87A rebate.
         */
        @SerializedName("cess")
        private List<Cess> cess;

        @SerializedName("oldRegime")
        private Regime oldRegime;

        /**
         * Null in a year before the new regime.
         */
        @SerializedName("newRegime")
        private Regime newRegime;

        public Double getStandardDeduction() {
            return standardDeduction;
        }

        public Double getDeduction80TTB() {
            return deduction80TTB;
        }

        public double getSeniorCitizenLimit80D() {
            return seniorCitizenLimit80D;
        }

        public double getSeniorCitizenLimit80DDB() {
            return seniorCitizenLimit80DDB;
        }

        public List<Cess> getCess() {
            return cess;
        }

        public Regime getOldRegime() {
            return oldRegime;
        }

        public Regime getNewRegime() {
            return newRegime;
        }
    }

    /**
     * One regime's slabs, 87A rebate and the share of basic pay and DA that the employer may put into
     * NPS (80CCD(2)).
     */
    public static class Regime implements Serializable {

        /**
         * The new regime's standard deduction; the old regime's is Data's.
         */
        @SerializedName("standardDeduction")
        private double standardDeduction;

        @SerializedName("slabs")
        private List<Slab> slabs;

        /**
         * Old regime only; the other regime's slabs hold for every age.
         */
        @SerializedName("seniorCitizenSlabs")
        private List<Slab> seniorCitizenSlabs;

        @SerializedName("superSeniorCitizenSlabs")
        private List<Slab> superSeniorCitizenSlabs;

        /**
         * The rebate is the tax, up to rebateMax, while the taxable income is at most this limit.
         */
        @SerializedName("rebateIncomeLimit")
        private double rebateIncomeLimit;

        @SerializedName("rebateMax")
        private double rebateMax;

        /**
         * Just above the limit, the tax is cut to the income above the limit.
         */
        @SerializedName("rebateMarginalRelief")
        private boolean rebateMarginalRelief;

        @SerializedName("employerNpsPercent")
        private double employerNpsPercent;

        public double getStandardDeduction() {
            return standardDeduction;
        }

        public List<Slab> getSlabs() {
            return slabs;
        }

        public List<Slab> getSeniorCitizenSlabs() {
            return seniorCitizenSlabs;
        }

        public List<Slab> getSuperSeniorCitizenSlabs() {
            return superSeniorCitizenSlabs;
        }

        public double getRebateIncomeLimit() {
            return rebateIncomeLimit;
        }

        public double getRebateMax() {
            return rebateMax;
        }

        public boolean isRebateMarginalRelief() {
            return rebateMarginalRelief;
        }

        public double getEmployerNpsPercent() {
            return employerNpsPercent;
        }
    }

    /**
     * Income above from, up to to (no upper end when null), is taxed at percent.
     */
    public static class Slab implements Serializable {

        @SerializedName("from")
        private double from;

        @SerializedName("to")
        private Double to;

        @SerializedName("percent")
        private double percent;

        public double getFrom() {
            return from;
        }

        public Double getTo() {
            return to;
        }

        public double getPercent() {
            return percent;
        }
    }

    public static class Cess implements Serializable {

        @SerializedName("name")
        private String name;

        @SerializedName("percent")
        private double percent;

        public String getName() {
            return name;
        }

        public double getPercent() {
            return percent;
        }
    }
}
