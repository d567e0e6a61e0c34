/*
 * A plain Room entity whose getters and setters carry each column between the table and
 * PassbookDataDaoImpl, with no logic of its own.
 */
package entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.norrerio.pf.models.PassbookDataModel;

import java.util.Date;
import java.util.List;

/**
 * One cached passbook: a row of PassbookDataEntity per UAN and member id. The year entries are
 * kept as JSON text and the stored date as epoch milliseconds.
 */
@Entity(tableName = "PassbookDataEntity")
public class PassbookEntity {

    /**
     * Left at 0 on a new entity, it is sent as NULL by the insert so SQLite assigns the next id.
     * The update finds its row by this value.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String uan;

    /**
     * totalBalance and balance are primitives, so an entity that never had them set stores 0.
     */
    private double totalBalance;

    private double balance;

    private Date dateStoredDate;

    /**
     * Stored in the column MemberId, which is the name findByUan reads it back by.
     */
    @ColumnInfo(name = "MemberId")
    private String memberId;

    private List<PassbookDataModel.PassbookData> passbookData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUan() {
        return uan;
    }

    public void setUan(String uan) {
        this.uan = uan;
    }

    public double getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(double totalBalance) {
        this.totalBalance = totalBalance;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public Date getDateStoredDate() {
        return dateStoredDate;
    }

    public void setDateStoredDate(Date dateStoredDate) {
        this.dateStoredDate = dateStoredDate;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public List<PassbookDataModel.PassbookData> getPassbookData() {
        return passbookData;
    }

    public void setPassbookData(List<PassbookDataModel.PassbookData> passbookData) {
        this.passbookData = passbookData;
    }
}
