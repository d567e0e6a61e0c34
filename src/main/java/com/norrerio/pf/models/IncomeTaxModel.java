/*
 * Carries one calculation's inputs as plain mutable fields, each with a getter and setter that
 * store and return it unchanged, with no checks, sums or conversions. Text choices start null
 * unless the constructor fills the three spinner defaults; numbers start at 0 and flags at false.
 * Every field is a primitive or a String, so Java serialization of the whole object needs no other
 * types. Gson reads and writes the fields themselves, not the accessors, so a stored calculation
 * depends on each field's name and type when it is read back.
 */
package com.norrerio.pf.models;

import java.io.Serializable;

/**
 * One income-tax calculation: the member's figures from every section of the calculator. Saved through the
 * Flutter channel as Gson JSON, so field names are the JSON keys; the store gives a saved one its "id".
 * Amounts are yearly rupees; the regime flag tells which regime the calculation was last built for.
 */
public class IncomeTaxModel implements Serializable {

    /**
     * No constructor sets it, so a calculation built here has no id until the store supplies one;
     * the setter accepts null too.
     */
    private String id;
    /**
     * Free text, null until set; nothing here checks for blanks or for duplicate names among saved
     * calculations.
     */
    private String name;
    /**
     * Stored as text with no check on its form, so nothing here ties it to any particular year's
     * rules.
     */
    private String financialYear;
    /**
     * Holds the chosen spinner text itself, not an index, so the saved JSON carries that wording
     * as it stood when the calculation was saved.
     */
    private String personType;
    /**
     * The one choice the constructor never presets, so it stays null until set, even on a model
     * built with defaults.
     */
    private String placeOfResidence;
    private String typeOfHouseProperty;
    private String medicalInsuranceFor80D;

    /**
     * 0 unless set; the setter accepts any int, negatives included.
     */
    private int children;
    /**
     * False on every new calculation, so a new one counts as the old regime until the setter flips
     * it.
     */
    private boolean newRegimeSelected;
    /**
     * These flags start false and change only through their setters; nothing here links a flag to
     * the amount field of the same section.
     */
    private boolean firstHomeBuyer;
    private boolean dependentDisabilitySevere80DD;
    private boolean dependentSeniorCitizen80DDB;
    private boolean physicalDisabilitySevere80U;
    /**
     * Every amount from here on starts at 0, so a section the member left empty counts as zero,
     * and the JSON cannot tell an entered 0 from an untouched field.
     */
    private double basicPay;
    /**
     * Upper-case names here and in TDS and TCS are the JSON keys exactly as written, so renaming
     * one stops older saves from filling it.
     */
    private double DA;
    private double HRA;
    private double medicalAllowance;
    private double transportAllowance;
    /**
     * This exact spelling is the JSON key, as with conveyenceBillsPaid, so a rename leaves the
     * values in older saves unread.
     */
    private double conveyenceAllowance;
    private double childrenEducationAllowance;
    private double uniformAllowance;
    private double anyOtherAllowance;
    private double lossFromHouseProperty;
    private double rentReceived;
    private double municipalTaxPaid;
    private double anyOtherIncome;
    /**
     * Each amount below is stored alone and uncapped; limits and totals are applied outside this
     * class, if at all.
     */
    private double standardAllowancePaid;
    private double professionalTaxPaid;
    private double houseRentPaid;
    private double transportBillsPaid;
    private double conveyenceBillsPaid;
    private double medicalBillsPaid;
    private double childrenEducationBills;
    private double uniformBills;
    private double otherExemptions;
    /**
     * The 80C-named amounts are eight separate fields with no sum kept here, so any total has to
     * add all eight.
     */
    private double npsContrib80c;
    private double ppfContrib80c;
    private double nsc80c;
    private double epfVpfContrib80c;
    private double childrenEducationTutionFees80c;
    private double homeLoanPrincipal80c;
    private double insurancePremium80c;
    private double anyOtherDeductions80c;
    private double npsEmployeeContrib;
    /**
     * Kept apart from the member's own NPS amount on the line above, so each can be read on its
     * own.
     */
    private double npsEmployerContrib80ccd2;
    private double medicalInsurancePaid80D;
    private double treatmentAmount80DD;
    private double treatmentAmount80DDB;
    private double treatmentAmount80U;
    private double selfOccupiedHomeLoanInterestSec24;
    private double interestPaidHomeLoanInterestSec80EE;
    private double interestPaidForHigherEducationLoanSec80E;
    private double interestFromSBAccountSec80TTA;
    private double interestFromFDsPostOfficeSec80TTB;
    private double anyOtherDeductions;
    /**
     * Four amounts keyed by these names as they stand; nothing here applies a percent or a limit
     * to them.
     */
    private double m100PerWithoutQualifyingLimit;
    private double m50PerWithoutQualifyingLimit;
    private double m100PerWithQualifyingLimit;
    private double m50PerWithQualifyingLimit;
    /**
     * Tax already paid is split across four fields and no total is stored, so a tax-paid figure
     * has to add them.
     */
    private double advanceTaxPaid;
    private double selfAssessmentTaxPaid;
    private double TDS;
    private double TCS;
    /**
     * The one whole-number amount: a long, unlike the doubles, so it holds no fraction.
     */
    private long taxPayable;

    /**
     * A calculation started on the calculator screen. With defaults, the choices start at the first
     * entry each section offers, as its spinner shows them.
     */
    public IncomeTaxModel(boolean withDefaults) {
        // With false nothing is preset, so all seven text fields stay null and readers must allow
        // for that.
        if (withDefaults) {
            // There is no no-argument constructor, so Gson, unless given an instance creator,
            // builds a model from JSON without running this one, and keys missing from the JSON
            // stay null or 0 instead of taking these values.
            personType = "Male";
            typeOfHouseProperty = "Self - Occupied";
            medicalInsuranceFor80D = "Self and Family";
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Stores whatever it gets, null included; nothing here makes ids unique.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Null for a calculation that was never named, so a caller showing it needs a fallback.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFinancialYear() {
        return financialYear;
    }

    public void setFinancialYear(String financialYear) {
        this.financialYear = financialYear;
    }

    /**
     * Null when the model was built without defaults and the value was never set.
     */
    public String getPersonType() {
        return personType;
    }

    public void setPersonType(String personType) {
        this.personType = personType;
    }

    /**
     * Can be null even on a model built with defaults.
     */
    public String getPlaceOfResidence() {
        return placeOfResidence;
    }

    public void setPlaceOfResidence(String placeOfResidence) {
        this.placeOfResidence = placeOfResidence;
    }

    public String getTypeOfHouseProperty() {
        return typeOfHouseProperty;
    }

    public void setTypeOfHouseProperty(String typeOfHouseProperty) {
        this.typeOfHouseProperty = typeOfHouseProperty;
    }

    public String getMedicalInsuranceFor80D() {
        return medicalInsuranceFor80D;
    }

    public void setMedicalInsuranceFor80D(String medicalInsuranceFor80D) {
        this.medicalInsuranceFor80D = medicalInsuranceFor80D;
    }

    public int getChildren() {
        return children;
    }

    /**
     * No range check: a negative count is stored as given.
     */
    public void setChildren(int children) {
        this.children = children;
    }

    /**
     * Reports only the stored choice; nothing here compares the two regimes' tax.
     */
    public boolean isNewRegimeSelected() {
        return newRegimeSelected;
    }

    /**
     * Sets only the flag: every other input keeps its value, so switching back finds the same
     * figures.
     */
    public void setNewRegimeSelected(boolean newRegimeSelected) {
        this.newRegimeSelected = newRegimeSelected;
    }

    public boolean isFirstHomeBuyer() {
        return firstHomeBuyer;
    }

    /**
     * Changes only this flag; no amount field is cleared or reset along with it.
     */
    public void setFirstHomeBuyer(boolean firstHomeBuyer) {
        this.firstHomeBuyer = firstHomeBuyer;
    }

    public boolean isDependentDisabilitySevere80DD() {
        return dependentDisabilitySevere80DD;
    }

    public void setDependentDisabilitySevere80DD(boolean dependentDisabilitySevere80DD) {
        this.dependentDisabilitySevere80DD = dependentDisabilitySevere80DD;
    }

    public boolean isDependentSeniorCitizen80DDB() {
        return dependentSeniorCitizen80DDB;
    }

    public void setDependentSeniorCitizen80DDB(boolean dependentSeniorCitizen80DDB) {
        this.dependentSeniorCitizen80DDB = dependentSeniorCitizen80DDB;
    }

    public boolean isPhysicalDisabilitySevere80U() {
        return physicalDisabilitySevere80U;
    }

    public void setPhysicalDisabilitySevere80U(boolean physicalDisabilitySevere80U) {
        this.physicalDisabilitySevere80U = physicalDisabilitySevere80U;
    }

    public double getBasicPay() {
        return basicPay;
    }

    /**
     * Stores the value as given: negative, NaN or infinite figures are kept, because no setter
     * here checks its amount.
     */
    public void setBasicPay(double basicPay) {
        this.basicPay = basicPay;
    }

    /**
     * Gson reads the field, not this getter, so the getter's name has no bearing on the JSON key.
     */
    public double getDA() {
        return DA;
    }

    public void setDA(double DA) {
        this.DA = DA;
    }

    /**
     * Returns 0 when never set, the same as an entered 0.
     */
    public double getHRA() {
        return HRA;
    }

    public void setHRA(double HRA) {
        this.HRA = HRA;
    }

    public double getMedicalAllowance() {
        return medicalAllowance;
    }

    public void setMedicalAllowance(double medicalAllowance) {
        this.medicalAllowance = medicalAllowance;
    }

    public double getTransportAllowance() {
        return transportAllowance;
    }

    public void setTransportAllowance(double transportAllowance) {
        this.transportAllowance = transportAllowance;
    }

    public double getConveyenceAllowance() {
        return conveyenceAllowance;
    }

    public void setConveyenceAllowance(double conveyenceAllowance) {
        this.conveyenceAllowance = conveyenceAllowance;
    }

    public double getChildrenEducationAllowance() {
        return childrenEducationAllowance;
    }

    public void setChildrenEducationAllowance(double childrenEducationAllowance) {
        this.childrenEducationAllowance = childrenEducationAllowance;
    }

    public double getUniformAllowance() {
        return uniformAllowance;
    }

    public void setUniformAllowance(double uniformAllowance) {
        this.uniformAllowance = uniformAllowance;
    }

    public double getAnyOtherAllowance() {
        return anyOtherAllowance;
    }

    public void setAnyOtherAllowance(double anyOtherAllowance) {
        this.anyOtherAllowance = anyOtherAllowance;
    }

    public double getLossFromHouseProperty() {
        return lossFromHouseProperty;
    }

    /**
     * No sign rule: a loss stored as positive or negative comes back exactly as it was stored.
     */
    public void setLossFromHouseProperty(double lossFromHouseProperty) {
        this.lossFromHouseProperty = lossFromHouseProperty;
    }

    public double getRentReceived() {
        return rentReceived;
    }

    public void setRentReceived(double rentReceived) {
        this.rentReceived = rentReceived;
    }

    public double getMunicipalTaxPaid() {
        return municipalTaxPaid;
    }

    public void setMunicipalTaxPaid(double municipalTaxPaid) {
        this.municipalTaxPaid = municipalTaxPaid;
    }

    public double getAnyOtherIncome() {
        return anyOtherIncome;
    }

    public void setAnyOtherIncome(double anyOtherIncome) {
        this.anyOtherIncome = anyOtherIncome;
    }

    public double getStandardAllowancePaid() {
        return standardAllowancePaid;
    }

    public void setStandardAllowancePaid(double standardAllowancePaid) {
        this.standardAllowancePaid = standardAllowancePaid;
    }

    public double getProfessionalTaxPaid() {
        return professionalTaxPaid;
    }

    public void setProfessionalTaxPaid(double professionalTaxPaid) {
        this.professionalTaxPaid = professionalTaxPaid;
    }

    public double getHouseRentPaid() {
        return houseRentPaid;
    }

    public void setHouseRentPaid(double houseRentPaid) {
        this.houseRentPaid = houseRentPaid;
    }

    public double getTransportBillsPaid() {
        return transportBillsPaid;
    }

    public void setTransportBillsPaid(double transportBillsPaid) {
        this.transportBillsPaid = transportBillsPaid;
    }

    public double getConveyenceBillsPaid() {
        return conveyenceBillsPaid;
    }

    public void setConveyenceBillsPaid(double conveyenceBillsPaid) {
        this.conveyenceBillsPaid = conveyenceBillsPaid;
    }

    public double getMedicalBillsPaid() {
        return medicalBillsPaid;
    }

    public void setMedicalBillsPaid(double medicalBillsPaid) {
        this.medicalBillsPaid = medicalBillsPaid;
    }

    public double getChildrenEducationBills() {
        return childrenEducationBills;
    }

    public void setChildrenEducationBills(double childrenEducationBills) {
        this.childrenEducationBills = childrenEducationBills;
    }

    public double getUniformBills() {
        return uniformBills;
    }

    public void setUniformBills(double uniformBills) {
        this.uniformBills = uniformBills;
    }

    public double getOtherExemptions() {
        return otherExemptions;
    }

    public void setOtherExemptions(double otherExemptions) {
        this.otherExemptions = otherExemptions;
    }

    public double getNpsContrib80c() {
        return npsContrib80c;
    }

    public void setNpsContrib80c(double npsContrib80c) {
        this.npsContrib80c = npsContrib80c;
    }

    public double getPpfContrib80c() {
        return ppfContrib80c;
    }

    public void setPpfContrib80c(double ppfContrib80c) {
        this.ppfContrib80c = ppfContrib80c;
    }

    public double getNsc80c() {
        return nsc80c;
    }

    public void setNsc80c(double nsc80c) {
        this.nsc80c = nsc80c;
    }

    public double getEpfVpfContrib80c() {
        return epfVpfContrib80c;
    }

    public void setEpfVpfContrib80c(double epfVpfContrib80c) {
        this.epfVpfContrib80c = epfVpfContrib80c;
    }

    public double getChildrenEducationTutionFees80c() {
        return childrenEducationTutionFees80c;
    }

    public void setChildrenEducationTutionFees80c(double childrenEducationTutionFees80c) {
        this.childrenEducationTutionFees80c = childrenEducationTutionFees80c;
    }

    public double getHomeLoanPrincipal80c() {
        return homeLoanPrincipal80c;
    }

    public void setHomeLoanPrincipal80c(double homeLoanPrincipal80c) {
        this.homeLoanPrincipal80c = homeLoanPrincipal80c;
    }

    public double getInsurancePremium80c() {
        return insurancePremium80c;
    }

    public void setInsurancePremium80c(double insurancePremium80c) {
        this.insurancePremium80c = insurancePremium80c;
    }

    public double getAnyOtherDeductions80c() {
        return anyOtherDeductions80c;
    }

    public void setAnyOtherDeductions80c(double anyOtherDeductions80c) {
        this.anyOtherDeductions80c = anyOtherDeductions80c;
    }

    public double getNpsEmployeeContrib() {
        return npsEmployeeContrib;
    }

    public void setNpsEmployeeContrib(double npsEmployeeContrib) {
        this.npsEmployeeContrib = npsEmployeeContrib;
    }

    public double getNpsEmployerContrib80ccd2() {
        return npsEmployerContrib80ccd2;
    }

    public void setNpsEmployerContrib80ccd2(double npsEmployerContrib80ccd2) {
        this.npsEmployerContrib80ccd2 = npsEmployerContrib80ccd2;
    }

    public double getMedicalInsurancePaid80D() {
        return medicalInsurancePaid80D;
    }

    public void setMedicalInsurancePaid80D(double medicalInsurancePaid80D) {
        this.medicalInsurancePaid80D = medicalInsurancePaid80D;
    }

    public double getTreatmentAmount80DD() {
        return treatmentAmount80DD;
    }

    public void setTreatmentAmount80DD(double treatmentAmount80DD) {
        this.treatmentAmount80DD = treatmentAmount80DD;
    }

    public double getTreatmentAmount80DDB() {
        return treatmentAmount80DDB;
    }

    public void setTreatmentAmount80DDB(double treatmentAmount80DDB) {
        this.treatmentAmount80DDB = treatmentAmount80DDB;
    }

    public double getTreatmentAmount80U() {
        return treatmentAmount80U;
    }

    public void setTreatmentAmount80U(double treatmentAmount80U) {
        this.treatmentAmount80U = treatmentAmount80U;
    }

    public double getSelfOccupiedHomeLoanInterestSec24() {
        return selfOccupiedHomeLoanInterestSec24;
    }

    public void setSelfOccupiedHomeLoanInterestSec24(double selfOccupiedHomeLoanInterestSec24) {
        this.selfOccupiedHomeLoanInterestSec24 = selfOccupiedHomeLoanInterestSec24;
    }

    public double getInterestPaidHomeLoanInterestSec80EE() {
        return interestPaidHomeLoanInterestSec80EE;
    }

    public void setInterestPaidHomeLoanInterestSec80EE(double interestPaidHomeLoanInterestSec80EE) {
        this.interestPaidHomeLoanInterestSec80EE = interestPaidHomeLoanInterestSec80EE;
    }

    public double getInterestPaidForHigherEducationLoanSec80E() {
        return interestPaidForHigherEducationLoanSec80E;
    }

    public void setInterestPaidForHigherEducationLoanSec80E(double interestPaidForHigherEducationLoanSec80E) {
        this.interestPaidForHigherEducationLoanSec80E = interestPaidForHigherEducationLoanSec80E;
    }

    public double getInterestFromSBAccountSec80TTA() {
        return interestFromSBAccountSec80TTA;
    }

    public void setInterestFromSBAccountSec80TTA(double interestFromSBAccountSec80TTA) {
        this.interestFromSBAccountSec80TTA = interestFromSBAccountSec80TTA;
    }

    public double getInterestFromFDsPostOfficeSec80TTB() {
        return interestFromFDsPostOfficeSec80TTB;
    }

    public void setInterestFromFDsPostOfficeSec80TTB(double interestFromFDsPostOfficeSec80TTB) {
        this.interestFromFDsPostOfficeSec80TTB = interestFromFDsPostOfficeSec80TTB;
    }

    public double getAnyOtherDeductions() {
        return anyOtherDeductions;
    }

    /**
     * A catch-all amount kept apart from anyOtherDeductions80c; the two are separate keys and are
     * not added together here.
     */
    public void setAnyOtherDeductions(double anyOtherDeductions) {
        this.anyOtherDeductions = anyOtherDeductions;
    }

    /**
     * Gson takes the key from the field, so these accessor names can change without touching saved
     * data.
     */
    public double getM100PerWithoutQualifyingLimit() {
        return m100PerWithoutQualifyingLimit;
    }

    public void setM100PerWithoutQualifyingLimit(double m100PerWithoutQualifyingLimit) {
        this.m100PerWithoutQualifyingLimit = m100PerWithoutQualifyingLimit;
    }

    public double getM50PerWithoutQualifyingLimit() {
        return m50PerWithoutQualifyingLimit;
    }

    public void setM50PerWithoutQualifyingLimit(double m50PerWithoutQualifyingLimit) {
        this.m50PerWithoutQualifyingLimit = m50PerWithoutQualifyingLimit;
    }

    public double getM100PerWithQualifyingLimit() {
        return m100PerWithQualifyingLimit;
    }

    public void setM100PerWithQualifyingLimit(double m100PerWithQualifyingLimit) {
        this.m100PerWithQualifyingLimit = m100PerWithQualifyingLimit;
    }

    public double getM50PerWithQualifyingLimit() {
        return m50PerWithQualifyingLimit;
    }

    public void setM50PerWithQualifyingLimit(double m50PerWithQualifyingLimit) {
        this.m50PerWithQualifyingLimit = m50PerWithQualifyingLimit;
    }

    public double getAdvanceTaxPaid() {
        return advanceTaxPaid;
    }

    public void setAdvanceTaxPaid(double advanceTaxPaid) {
        this.advanceTaxPaid = advanceTaxPaid;
    }

    public double getSelfAssessmentTaxPaid() {
        return selfAssessmentTaxPaid;
    }

    public void setSelfAssessmentTaxPaid(double selfAssessmentTaxPaid) {
        this.selfAssessmentTaxPaid = selfAssessmentTaxPaid;
    }

    public double getTDS() {
        return TDS;
    }

    /**
     * One of four separate paid amounts; setting it changes no other field, and there is no stored
     * total to update.
     */
    public void setTDS(double TDS) {
        this.TDS = TDS;
    }

    public double getTCS() {
        return TCS;
    }

    public void setTCS(double TCS) {
        this.TCS = TCS;
    }

    /**
     * Returns the figure as it was set; it is not worked out from the inputs here, so it stays the
     * same when inputs change later.
     */
    public long getTaxPayable() {
        return taxPayable;
    }

    /**
     * Takes a long, so a double tax figure must be converted first: a cast drops the fraction,
     * while Math.round rounds to the nearest rupee.
     */
    public void setTaxPayable(long taxPayable) {
        this.taxPayable = taxPayable;
    }
}
