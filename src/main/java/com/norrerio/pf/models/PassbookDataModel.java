package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One member id's passbook: the balances and one PassbookData entry per year. The same model is
 * the server's answer to getPassbookDataFromHTML, an Intent extra and the payload of a cached
 * PassbookEntity row, so every nested type is Serializable too.
 */
public class PassbookDataModel implements Serializable {

    /**
     * The cached row's id; 0 for a passbook that has not been stored yet.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("memberId")
    private String memberId;

    @SerializedName("balance")
    private double balance;

    @SerializedName("totalBalance")
    private double totalBalance;

    @SerializedName("passbookData")
    private List<PassbookData> passbookData;

    /**
     * Set only on a passbook read back from the local store.
     */
    @SerializedName("dateStoredDate")
    private Date dateStoredDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(double totalBalance) {
        this.totalBalance = totalBalance;
    }

    public List<PassbookData> getPassbookData() {
        return passbookData;
    }

    public void setPassbookData(List<PassbookData> passbookData) {
        this.passbookData = passbookData;
    }

    public Date getDateStoredDate() {
        return dateStoredDate;
    }

    public void setDateStoredDate(Date dateStoredDate) {
        this.dateStoredDate = dateStoredDate;
    }

    /**
     * One financial year of the passbook: the closing balances shown on its card and the rows
     * behind them.
     */
    public static class PassbookData implements Serializable {

        @SerializedName("year")
        private String year;

        @SerializedName("passbookId")
        private String passbookId;

        @SerializedName("closingBalanceDate")
        private String closingBalanceDate;

        /**
         * The EPFO address of this year's PDF.
         */
        @SerializedName("downloadURL")
        private String downloadURL;

        @SerializedName("displayEmployeeBalance")
        private double displayEmployeeBalance;

        @SerializedName("displayEmployerBalance")
        private double displayEmployerBalance;

        @SerializedName("displayPension")
        private double displayPension;

        @SerializedName("employeeSalary")
        private double employeeSalary;

        @SerializedName("lastMonthContribution")
        private double lastMonthContribution;

        @SerializedName("totalBalance")
        private double totalBalance;

        @SerializedName("passbookDataDetail")
        private List<PassbookDataDetail> passbookDataDetail;

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getPassbookId() {
            return passbookId;
        }

        public void setPassbookId(String passbookId) {
            this.passbookId = passbookId;
        }

        public String getClosingBalanceDate() {
            return closingBalanceDate;
        }

        public String getDownloadURL() {
            return downloadURL;
        }

        public double getDisplayEmployeeBalance() {
            return displayEmployeeBalance;
        }

        public double getDisplayEmployerBalance() {
            return displayEmployerBalance;
        }

        public double getDisplayPension() {
            return displayPension;
        }

        public double getEmployeeSalary() {
            return employeeSalary;
        }

        public double getLastMonthContribution() {
            return lastMonthContribution;
        }

        public double getTotalBalance() {
            return totalBalance;
        }

        public List<PassbookDataDetail> getPassbookDataDetail() {
            return passbookDataDetail;
        }
    }

    /**
     * One passbook row: what was credited and each share of it.
     */
    public static class PassbookDataDetail implements Serializable {

        @SerializedName("particulars")
        private String particulars;

        @SerializedName("depositEmployeeShare")
        private double depositEmployeeShare;

        @SerializedName("depositEmployerShare")
        private double depositEmployerShare;

        @SerializedName("pensionContributions")
        private double pensionContributions;

        public String getParticulars() {
            return particulars;
        }

        public double getDepositEmployeeShare() {
            return depositEmployeeShare;
        }

        public double getDepositEmployerShare() {
            return depositEmployerShare;
        }

        public double getPensionContributions() {
            return pensionContributions;
        }
    }
}
