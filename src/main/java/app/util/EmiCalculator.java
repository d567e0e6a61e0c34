package app.util;

import com.norrerio.pf.models.EMIModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Loan arithmetic of the EMI and loan-eligibility calculators. Rates are yearly percentages and are
 * compounded monthly: r = rate / 12 / 100. Tenures count months.
 */
public class EmiCalculator {

    /**
     * EMI = P·r·(1+r)^n / ((1+r)^n − 1). 500000 at 10% over 60 months gives 10623.52.
     */
    public static Double calculateEmi(double principal, double rate, int months) {
        return emi(principal, rate, months);
    }

    private static double emi(double principal, double rate, double months) {
        double r = rate / 12 / 100;
        if (r == 0) {
            return principal / months;
        }
        double growth = Math.pow(1 + r, months);
        return principal * r * growth / (growth - 1);
    }

    /**
     * The loan that this EMI repays over the months: EMI·((1+r)^n − 1) / (r·(1+r)^n).
     */
    public static double calculateLoanAmount(double emi, int months, double rate) {
        double r = rate / 12 / 100;
        if (r == 0) {
            return emi * months;
        }
        double growth = Math.pow(1 + r, months);
        return emi * (growth - 1) / (r * growth);
    }

    /**
     * The yearly rate at which this EMI repays the amount over the months, found by halving the interval of
     * monthly rates [0, 1] (the EMI is at most the amount, so r is below 1). An EMI that repays no more
     * than the amount gives 0.
     */
    public static double calculateRate(double amount, int months, double emi) {
        if (emi * months <= amount) {
            return 0;
        }
        double low = 0, high = 1;
        for (int i = 0; i < 100; i++) {
            double r = (low + high) / 2;
            if (emi(amount, r * 1200, months) > emi) {
                high = r;
            } else {
                low = r;
            }
        }
        return (low + high) / 2 * 1200;
    }

    /**
     * The EMI that repays the amount in the given (longest) number of months: any smaller EMI takes longer,
     * and an EMI no larger than the monthly interest never repays it.
     */
    public static Double calculateMinimumEmi(double amount, double rate, double maxMonths) {
        return emi(amount, rate, maxMonths);
    }

    /**
     * Months to repay the amount at this EMI: n = −ln(1 − r·P/EMI) / ln(1+r). Usually a fraction: the last
     * payment is then smaller than the EMI.
     */
    public static double calculateTenureMonths(double amount, double emi, double rate) {
        double r = rate / 12 / 100;
        if (r == 0) {
            return amount / emi;
        }
        return -Math.log(1 - r * amount / emi) / Math.log(1 + r);
    }

    /**
     * The whole loan: EMI, interest and totals, and the schedule month by month from the start month (a
     * fractional tenure ends with a smaller last payment). Each month's interest is r on the balance, the
     * rest of the EMI repays principal, and the last month repays what is left, so the balance ends at 0.
     */
    public static EMIModel calculateEmiModel(double principal, double rate, double months, double processingFee, Calendar start) {
        EMIModel model = new EMIModel();
        double r = rate / 12 / 100;
        double emi = emi(principal, rate, months);
        model.setP(principal);
        model.setR(rate);
        model.setN(months);
        model.setEmi(emi);
        model.setProcessingFee(processingFee);

        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
        Calendar month = (Calendar) start.clone();
        double balance = principal, interestAmount = 0;
        int count = (int) Math.ceil(months - 1e-9);
        EMIModel.YearlyEMI year = null;
        for (int i = 1; i <= count; i++) {
            double interest = balance * r;
            double repaid = i == count ? balance : Math.min(emi - interest, balance);
            balance -= repaid;
            interestAmount += interest;
            EMIModel.MonthlyEMI monthlyEMI = new EMIModel.MonthlyEMI(monthFormat.format(month.getTime()), repaid, interest, balance);
            model.getMonthList().add(monthlyEMI);
            if (year == null || year.getYear() != month.get(Calendar.YEAR)) {
                year = new EMIModel.YearlyEMI(month.get(Calendar.YEAR));
                model.getYearlyEMIList().add(year);
            }
            year.add(monthlyEMI);
            month.add(Calendar.MONTH, 1);
        }

        double total = principal + interestAmount + processingFee;
        model.setInterestAmount(interestAmount);
        model.setTotalAmount(total);
        model.setPrincipalPercentage(principal * 100 / total);
        model.setInterestPercentage(interestAmount * 100 / total);
        model.setProcessingFeePercentage(processingFee * 100 / total);
        return model;
    }
}
