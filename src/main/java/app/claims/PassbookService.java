/*
 * Keeps passbook records for a UAN in a local database, telling them apart by member id, and
 * merges new passbook data into a stored record year by year. getPassbook queues loadPassbook on a
 * single-thread executor, which turns the stored entities into PassbookDataModel objects.
 * savePassbook runs that lookup, and its callback queues the write as a second task: a stored
 * record with the same member id is updated by merging yearly entries, and otherwise a new record
 * is inserted. Every callback runs on the executor thread, and a save reports completion with a
 * null list.
 */
package app.claims;

import android.content.Context;
import android.util.Log;

import dao.PassbookDataDao;

import com.google.gson.Gson;
import com.norrerio.pf.models.PassbookDataModel;
import com.norrerio.pf.sqllite.database.AppDatabase;

import entity.PassbookEntity;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PassbookService {

    public interface PassbookCallback {
        void onSuccess(List<PassbookDataModel> models);
        void onError(String error);
    }

    private PassbookDataDao passbookDao;
    /**
     * Single thread, so tasks run in order: a write queued by savePassbook runs after the lookup
     * task that queued it has returned.
     */
    private ExecutorService executor;

    public PassbookService(Context context) {
        AppDatabase db = AppDatabase.getInstance(context);
        passbookDao = db.passbookDataDao();
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Success needs at least one stored entity and a first id above zero; a null or empty list, or
     * a first id of zero or less, is reported as no data. Only the first model's id is checked.
     */
    private void loadPassbook(String uan, PassbookCallback callback) {
        try {
            List<PassbookEntity> entities = passbookDao.findByUan(uan);
            List<PassbookDataModel> models = new ArrayList<>();

            if (entities != null && !entities.isEmpty()) {
                for (int i = 0; i < entities.size(); i++) {
                    PassbookDataModel pd = new PassbookDataModel();
                    pd.setId(entities.get(i).getId());
                    pd.setBalance(entities.get(i).getBalance());
                    pd.setTotalBalance(entities.get(i).getTotalBalance());
                    pd.setPassbookData(entities.get(i).getPassbookData());
                    pd.setDateStoredDate(entities.get(i).getDateStoredDate());
                    pd.setMemberId(entities.get(i).getMemberId());

                    models.add(pd);
                }

                if (!models.isEmpty() && models.get(0).getId() > 0) {
                    callback.onSuccess(models);
                } else {
                    callback.onError("No data available For UAN: " + uan);
                }


            } else {
                callback.onError("No data available For UAN: " + uan);
            }

        } catch (Exception e) {
            // Also reached if the callback's onSuccess throws, because that call is inside the
            // try.
            callback.onError(e.getMessage());
        }
    }

    // Keeps the first entry of each year
    private List<PassbookDataModel.PassbookData> removeDuplicateYears(List<PassbookDataModel.PassbookData> data) {
        // Example: years "2020", " 2020 ", "2021" keep the first and third entries. Null or empty
        // input gives a new empty list, never null.
        List<PassbookDataModel.PassbookData> filteredList = new ArrayList<>();
        List<String> yearList = new ArrayList<>();

        if (data != null && !data.isEmpty()) {
            for (PassbookDataModel.PassbookData p : data) {

                // Years are compared trimmed with equals, and the original order is kept.
                // Several null years collapse to the first one.
                String year = p.getYear() != null ? p.getYear().trim() : null;
                if (!yearList.contains(year)) {
                    yearList.add(year);
                    filteredList.add(p);
                }
            }
        }

        return filteredList;
    }

    public void getPassbook(String uan, PassbookCallback callback) {
        executor.execute(() -> loadPassbook(uan, callback));
    }

    public void savePassbook(String uan, PassbookDataModel pd, boolean isStoredBalance, String member_id, PassbookCallback callback) {
        // The lookup result only picks the branch and supplies the stored rows; both branches
        // queue a new task to do the write.
        getPassbook(uan, new PassbookCallback() {

            @Override
            public void onSuccess(List<PassbookDataModel> storedData) {
                executor.execute(() -> {
                    try {
                        Gson gson = new Gson();
                        Log.d("Update Passbook Data", "Input Data :: " + gson.toJson(pd));
                        Log.d("Update Passbook Data", "Stored Data :: " + gson.toJson(storedData));

                        PassbookEntity passbook = new PassbookEntity();
                        passbook.setUan(uan);
                        passbook.setMemberId(member_id);

                        // Picks the first stored record whose member id equals member_id. Stored
                        // records with a null member id never match, and a null member_id matches
                        // none, which leads to an insert.
                        int storedIndex = -1;
                        for (int i = 0; i < storedData.size(); i++) {
                            if (storedData.get(i).getMemberId() != null && storedData.get(i).getMemberId().equals(member_id)) {
                                storedIndex = i;
                                break;
                            }
                        }

                        if (storedIndex != -1) {
                            List<Integer> addList = new ArrayList<>();
                            List<PassbookDataModel.PassbookData> optimizedData = new ArrayList<>();

                            // isStoredBalance true keeps the balances already stored for this
                            // member; false takes them from the incoming data.
                            if (!isStoredBalance) {
                                passbook.setBalance(pd.getBalance());
                                passbook.setTotalBalance(pd.getTotalBalance());
                            } else {
                                passbook.setBalance(storedData.get(storedIndex).getBalance());
                                passbook.setTotalBalance(storedData.get(storedIndex).getTotalBalance());
                            }

                            // The stored record's list and pd's list must not be null, since
                            // isEmpty is called on both.
                            if (!storedData.get(storedIndex).getPassbookData().isEmpty()) {
                                for (int j = 0; j < storedData.get(storedIndex).getPassbookData().size(); j++) {
                                    optimizedData.add(storedData.get(storedIndex).getPassbookData().get(j));
                                }

                                // Stored repeats are removed before matching, so each stored year
                                // has one index and at most one map key.
                                optimizedData = removeDuplicateYears(optimizedData);
                                // stored index -> index of the new entry for the same year
                                Map<Integer, Integer> map = new HashMap<>();

                                // Each incoming entry is compared with every stored entry by
                                // trimmed year, and null years match only null years. A match
                                // records stored index to incoming index; an incoming entry that
                                // matches nothing goes into addList to be appended.
                                if (!pd.getPassbookData().isEmpty()) {
                                    for (int i = 0; i < pd.getPassbookData().size(); i++) {
                                        for (int j = 0; j < optimizedData.size(); j++) {
                                            String incomingYear = pd.getPassbookData().get(i).getYear();
                                            String storedYear = optimizedData.get(j).getYear();
                                            if (incomingYear != null && storedYear != null) {
                                                incomingYear = incomingYear.trim();
                                                storedYear = storedYear.trim();
                                            }

                                            if (Objects.equals(incomingYear, storedYear)) {
                                                // When two incoming entries share a year that is
                                                // already stored, the later one overwrites the
                                                // earlier here and the earlier never enters addList,
                                                // so only the later survives. Two incoming entries
                                                // with a year that is not stored are both appended.
                                                map.put(j, i);
                                            }
                                        }

                                        // containsValue asks whether this incoming entry matched
                                        // any stored year; the map also holds matches from earlier
                                        // incoming entries, so a test for an empty map alone would
                                        // not do.
                                        if (!map.isEmpty()) {
                                            if (!map.containsValue(i)) {
                                                addList.add(i);
                                            }
                                        } else addList.add(i);
                                    }
                                }

                                // Example: stored years 2019, 2020 and incoming 2020, 2021 give
                                // map {1=0} and addList [1], so the result is stored 2019,
                                // incoming 2020, incoming 2021. Matched years are replaced in
                                // place and new years go at the end in incoming order.
                                if (!map.isEmpty()) {
                                    for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                                        optimizedData.set(entry.getKey(), pd.getPassbookData().get(entry.getValue()));
                                    }
                                }

                                if (!addList.isEmpty()) {
                                    for (int i : addList) {
                                        optimizedData.add(pd.getPassbookData().get(i));
                                    }
                                }

                            } else {
                                // With no stored entries the incoming list is used after removing
                                // repeated years, and the first entry of each year wins.
                                if (!pd.getPassbookData().isEmpty()) {
                                    for (int i = 0; i < pd.getPassbookData().size(); i++) {
                                        optimizedData.add(pd.getPassbookData().get(i));
                                    }
                                    optimizedData = removeDuplicateYears(optimizedData);
                                }
                            }

                            passbook.setPassbookData(optimizedData);
                            passbook.setDateStoredDate(AppUtils.currentTimestamp("dd-MMM-yyyy hh:mm:ss a"));
                            // Reuses the stored row's id, with the UAN and member id set above;
                            // balances and passbook data are the values rebuilt here.
                            passbook.setId(storedData.get(storedIndex).getId());
                            Log.d("Update Passbook Data", "Output Data :: " + gson.toJson(passbook));
                            passbookDao.update(passbook);

                        } else {

                            // No stored record has this member id, so a new one is inserted under
                            // the same UAN with pd's entries copied as they are, repeated years
                            // included, and no id set.
                            List<PassbookDataModel.PassbookData> optimizedData = new ArrayList<>();

                            passbook.setBalance(pd.getBalance());
                            passbook.setTotalBalance(pd.getTotalBalance());

                            if (!pd.getPassbookData().isEmpty()) {
                                for (int j = 0; j < pd.getPassbookData().size(); j++) {
                                    optimizedData.add(pd.getPassbookData().get(j));
                                }
                            }

                            passbook.setPassbookData(optimizedData);
                            passbook.setDateStoredDate(AppUtils.currentTimestamp("dd-MMM-yyyy hh:mm:ss a"));

                            Log.d("Update Passbook Data", "Insert Data :: " + gson.toJson(passbook));
                            passbookDao.insert(passbook);

                        }
                        // Null is passed instead of the saved data; callers learn only that the
                        // write finished.
                        callback.onSuccess(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(e.getMessage());
                    }
                });
            }


            @Override
            public void onError(String error) {
                // Reached when the UAN has no usable stored data, including a failed lookup. The
                // try covers the execute call itself, while the lambda's body runs later on the
                // executor thread.
                try {

                    executor.execute(() -> {
                        Gson gson = new Gson();
                        Log.d("Update Passbook Data", "Insert New Data Input :: " + gson.toJson(pd));

                        PassbookEntity passbook = new PassbookEntity();
                        passbook.setUan(uan);
                        passbook.setMemberId(member_id);
                        // pd's list is stored as it is here, with no removal of repeated years.
                        passbook.setPassbookData(pd.getPassbookData());
                        passbook.setBalance(pd.getBalance());
                        passbook.setTotalBalance(pd.getTotalBalance());
                        passbook.setDateStoredDate(AppUtils.currentTimestamp("dd-MMM-yyyy hh:mm:ss a"));

                        Log.d("Update Passbook Data", "Insert New Data :: " + gson.toJson(passbook));

                        passbookDao.insert(passbook);
                        callback.onSuccess(null);
                    });
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                }
            }

        });
    }

}
