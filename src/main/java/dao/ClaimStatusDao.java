package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import entity.ClaimStatusEntity;

@Dao
public interface ClaimStatusDao {

    /**
     * The UAN's stored claim status, or null.
     */
    @Query("SELECT * FROM ClaimStatusDataEntity WHERE UAN = :uan LIMIT 1")
    ClaimStatusEntity findByUan(String uan);

    @Insert
    void insert(ClaimStatusEntity claimStatus);

    /**
     * Replaces the row with the entity's record id.
     */
    @Update
    void update(ClaimStatusEntity claimStatus);
}
