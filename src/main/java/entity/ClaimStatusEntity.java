/*
 * A plain Room entity with one getter and setter per column and no logic of its own.
 */
package entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.norrerio.pf.models.ClaimStatusResponse;

import java.util.Date;
import java.util.List;

/**
 * The cached claim status of one UAN, a row of ClaimStatusDataEntity. The claims are kept as JSON
 * text and the stored date as epoch milliseconds.
 */
@Entity(tableName = "ClaimStatusDataEntity")
public class ClaimStatusEntity {

    /**
     * Left at 0 on a new object, it is assigned by Room on insert. The id field below is an
     * ordinary column, separate from this key.
     */
    @PrimaryKey(autoGenerate = true)
    private int recordId;

    private String id;

    private String companyName;

    private String message;

    /**
     * The Java field uan is stored in a column named UAN.
     */
    @ColumnInfo(name = "UAN")
    private String uan;

    private Date dateStoredDate;

    private List<ClaimStatusResponse.ClaimStatusDetails> claimStatusDetails;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUan() {
        return uan;
    }

    public void setUan(String uan) {
        this.uan = uan;
    }

    public Date getDateStoredDate() {
        return dateStoredDate;
    }

    public void setDateStoredDate(Date dateStoredDate) {
        this.dateStoredDate = dateStoredDate;
    }

    /**
     * Returns the held list itself, so changing it changes this entity before it is saved.
     */
    public List<ClaimStatusResponse.ClaimStatusDetails> getClaimStatusDetails() {
        return claimStatusDetails;
    }

    public void setClaimStatusDetails(List<ClaimStatusResponse.ClaimStatusDetails> claimStatusDetails) {
        this.claimStatusDetails = claimStatusDetails;
    }
}
