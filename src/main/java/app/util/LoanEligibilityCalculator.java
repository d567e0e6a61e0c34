package app.util;

import android.content.Context;

import com.norrerio.pf.models.LoanEligibilityModel;

public class LoanEligibilityCalculator {
    public static LoanEligibilityModel createEligibilityModel(Context context, double netMonthlyIncome, double existingEMI, double rateOfInterest, int tenure) {
        LoanEligibilityModel eligibilityModel = new LoanEligibilityModel();
        eligibilityModel.setNetMonthlyIncome(netMonthlyIncome);
        eligibilityModel.setExistingEMI(existingEMI);
        eligibilityModel.setRateOfInterest(rateOfInterest);
        eligibilityModel.setTenure(tenure);

        double eligibleLoan = calculateLoanAmount(netMonthlyIncome, existingEMI, rateOfInterest, tenure);
        eligibilityModel.setLoanAmount(eligibleLoan);

        return eligibilityModel;
    }

    /**
     * Present value of an annuity: the largest loan whose EMI equals 55% of income minus existing
     * EMI. Tenure counts months, matching the monthly rate. Income 50000 and EMI 5000 give maxEMI
     * 22500. A zero rate gives maxEMI times the tenure.
     */
    public static double calculateLoanAmount(double netMonthlyIncome, double existingEMI, double rateOfInterest, int tenure) {
        // Calculate the maximum monthly installment that the borrower can afford
        double maxEMI = Math.max(0, (0.55 * netMonthlyIncome) - existingEMI);

        // Calculate the monthly rate of interest
        double monthlyRate = rateOfInterest / 12 / 100;
        if (monthlyRate == 0) {
            return maxEMI * tenure;
        }

        // Calculate the loan amount using the formula
        double loanEligibility = maxEMI * (Math.pow((1 + monthlyRate), tenure) - 1) / (monthlyRate * Math.pow((1 + monthlyRate), tenure));
        return loanEligibility;
    }
}
