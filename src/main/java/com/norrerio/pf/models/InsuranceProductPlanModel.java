package com.norrerio.pf.models;

import java.util.List;

/**
 * One plan of an insurance product as the plan list shows it: the product's name and benefits
 * with one sum insured and its price.
 */
public class InsuranceProductPlanModel {

    private final String planId;
    private final String planName;
    private final List<EPFOInsurancePlanModel.PolicyBenefitModel> policyBenefit;
    private final EPFOInsurancePlanModel.SumInsuranceBenefit sumInsurance;

    public InsuranceProductPlanModel(String planId, String planName, List<EPFOInsurancePlanModel.PolicyBenefitModel> policyBenefit, EPFOInsurancePlanModel.SumInsuranceBenefit sumInsurance) {
        this.planId = planId;
        this.planName = planName;
        this.policyBenefit = policyBenefit;
        this.sumInsurance = sumInsurance;
    }

    public String getPlanId() {
        return planId;
    }

    public String getPlanName() {
        return planName;
    }

    public EPFOInsurancePlanModel.SumInsuranceBenefit getSumInsurance() {
        return sumInsurance;
    }
}
