package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import entity.PassbookEntity;

import java.util.List;

@Dao
public interface PassbookDataDao {

    /**
     * Every stored member passbook of the UAN, in insertion order.
     */
    @Query("SELECT * FROM PassbookDataEntity WHERE uan = :uan")
    List<PassbookEntity> findByUan(String uan);

    @Insert
    void insert(PassbookEntity passbook);

    /**
     * Replaces the row with the entity's id.
     */
    @Update
    void update(PassbookEntity passbook);
}
