package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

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

        @SerializedName("standardDeduction")
        private Double standardDeduction;

        @SerializedName("deduction80TTB")
        private Double deduction80TTB;

        public Double getStandardDeduction() {
            return standardDeduction;
        }

        public Double getDeduction80TTB() {
            return deduction80TTB;
        }
    }
}
