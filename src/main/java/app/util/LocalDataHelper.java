/*
 * Exposes passbook and claim-status records kept by PassbookService and ClaimStatusService as
 * LiveData for screens to observe. The getClaimStatus, getPassbookLocal and getMemberPassbook
 * reads chain two steps. First, an availability check posts true when the service read succeeds
 * and false on error. Then an observeForever lambda on that result either reads the store again
 * and posts a reshaped result, or posts null. Values go out through postValue, so service
 * callbacks may arrive on any thread. The observeForever registrations need no lifecycle owner and
 * stay attached, so any further emission from a source reruns its lambda. Writes are
 * fire-and-forget, with errors only logged.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.claims.ClaimStatusService;
import app.claims.PassbookService;

import com.norrerio.pf.models.ClaimStatusResponse;
import com.norrerio.pf.models.PassbookDataModel;
import com.norrerio.pf.models.PassbookLocalDataModel;
import com.norrerio.pf.models.PassbookMemberModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocalDataHelper {

    private ClaimStatusService claimStore;
    private PassbookService passbookStore;

    private Context context;

    /**
     * Both services are built from the same context, which is also kept in a field.
     */
    public LocalDataHelper(Context context) {
        this.context = context;
        passbookStore = new PassbookService(context);
        claimStore = new ClaimStatusService(context);
    }

    private static void postClaimStatus(MutableLiveData<ClaimStatusResponse> liveData, ClaimStatusResponse response) {
        liveData.postValue(response);
    }

    /**
     * When local data exists, this issues a fresh claim read through getLatestClaimData rather
     * than reusing the availability check's result. It forwards whatever that read posts,
     * including null after a read error.
     */
    private void postClaimStatusOrNull(final String uan, final MutableLiveData<ClaimStatusResponse> liveData, Boolean localDataAvailable) {

        if (localDataAvailable) {

            LiveData<ClaimStatusResponse> passbookLiveData = getLatestClaimData(uan);
            passbookLiveData.observeForever(response -> postClaimStatus(liveData, response));

        } else {
            liveData.postValue(null);
        }
    }

    /**
     * Keeps only entries with non-empty passbook data and collects member IDs from those kept
     * entries. Example: A (data, id "M1"), B (no data, id "M2") and C (data, id "") give the list
     * [A, C] and member IDs ["M1"].
     */
    private static void postPassbookLocal(MutableLiveData<PassbookLocalDataModel> liveData, List<PassbookDataModel> passbookDataModeList) {
        List<PassbookDataModel> dataModelList = new ArrayList<>();
        PassbookLocalDataModel localDataModel = new PassbookLocalDataModel();
        PassbookMemberModel passbookMemberModel = new PassbookMemberModel();
        List<String> yearIds = new ArrayList<>();
        for (int i = 0; i < passbookDataModeList.size(); i++) {

            if (passbookDataModeList.get(i).getPassbookData() != null && !passbookDataModeList.get(i).getPassbookData().isEmpty()) {

                if (passbookDataModeList.get(i).getMemberId() != null && !passbookDataModeList.get(i).getMemberId().equals("")) {
                    yearIds.add(passbookDataModeList.get(i).getMemberId());
                }

                dataModelList.add(passbookDataModeList.get(i));
            }
        }

        passbookMemberModel.setMemberIDs(yearIds);
        localDataModel.setPassbookDataModelList(dataModelList);
        localDataModel.setPassbookMemberModel(passbookMemberModel);
        liveData.postValue(localDataModel);
    }

    /**
     * Same two-step shape as the claim path: a fresh passbook read feeds postPassbookLocal, and a
     * false availability posts null.
     */
    private void postPassbookOrNull(final String uan, final MutableLiveData<PassbookLocalDataModel> liveData, Boolean localDataAvailable) {

        if (localDataAvailable) {
            LiveData<List<PassbookDataModel>> passbookLiveData = getLatestPassbookData(uan);
            passbookLiveData.observeForever(passbookDataModelList -> postPassbookLocal(liveData, passbookDataModelList));
        } else {
            liveData.postValue(null);
        }
    }

    /**
     * Unlike postPassbookLocal, member IDs come from every entry with a non-empty ID, whether or
     * not it has passbook data. The selected record is the last entry whose ID equals memberId; if
     * none matches, an empty PassbookDataModel is posted in its place.
     */
    private static void postPassbookForMember(String memberId, MutableLiveData<PassbookLocalDataModel> liveData, List<PassbookDataModel> passbookDataModeList) {

        PassbookDataModel memberPassbookData = new PassbookDataModel();
        PassbookLocalDataModel localDataModel = new PassbookLocalDataModel();
        PassbookMemberModel passbookMemberModel = new PassbookMemberModel();
        List<String> yearsIds = new ArrayList<>();
        for (int i = 0; i < passbookDataModeList.size(); i++) {
            if ((passbookDataModeList.get(i).getMemberId() != null) && (!passbookDataModeList.get(i).getMemberId().equals(""))) {
                yearsIds.add(passbookDataModeList.get(i).getMemberId());
            }
            if (passbookDataModeList.get(i).getMemberId() != null && passbookDataModeList.get(i).getMemberId().equals(memberId)) {
                memberPassbookData = passbookDataModeList.get(i);
            }
        }

        passbookMemberModel.setMemberIDs(yearsIds);
        localDataModel.setPassbookDataModel(memberPassbookData);
        localDataModel.setPassbookMemberModel(passbookMemberModel);
        liveData.postValue(localDataModel);
    }

    private void postMemberPassbook(String uan, String memberId, MutableLiveData<PassbookLocalDataModel> liveData, Boolean localDataAvailable) {

        if (localDataAvailable) {

            LiveData<List<PassbookDataModel>> passbookLiveData = getLatestPassbookData(uan);
            passbookLiveData.observeForever(passbookDataModelList -> postPassbookForMember(memberId, liveData, passbookDataModelList));

        } else {
            liveData.postValue(null);
        }
    }

    /**
     * Collects years from the passbook data of entries matching memberId, removes duplicates
     * through a HashSet and sorts with YearComparator, which orders strings descending. Example:
     * years "2020", "2021", "2020", "2019" post as ["2021", "2020", "2019"]. yearsList is the list
     * getMemberYears created, so each emission appends to it and earlier years stay in the result.
     * A null list adds nothing and reposts what was already collected.
     */
    private void postMemberYears(String memberId, List<String> yearsList, PassbookMemberModel passbookMemberModel, MutableLiveData<PassbookMemberModel> liveData, List<PassbookDataModel> passbookDataModelList) {

        if (passbookDataModelList != null && !passbookDataModelList.isEmpty()) {
            for (int i = 0; i < passbookDataModelList.size(); i++) {

                if (passbookDataModelList.get(i).getMemberId() != null && passbookDataModelList.get(i).getMemberId().equals(memberId)) {

                    if (passbookDataModelList.get(i).getPassbookData() != null && !passbookDataModelList.get(i).getPassbookData().isEmpty()) {

                        List<PassbookDataModel.PassbookData> dataList = passbookDataModelList.get(i).getPassbookData();

                        for (int j = 0; j < dataList.size(); j++) {
                            if (dataList.get(j).getYear() != null && !dataList.get(j).getYear().isEmpty()) {
                                yearsList.add(dataList.get(j).getYear());
                            }
                        }
                    }
                }
            }
        }

        // Rebuilding from a HashSet loses order, which is why the sort follows.
        Set<String> set = new HashSet<>(yearsList);
        List<String> listWithoutDuplicates = new ArrayList<>(set);

        if (!listWithoutDuplicates.isEmpty()) {
            Collections.sort(listWithoutDuplicates, new YearComparator());
        }
        // Replaces the shared yearsList in the model with the deduplicated copy; yearsList itself
        // keeps every raw entry for the next emission.
        passbookMemberModel.setYearIds(listWithoutDuplicates);
        liveData.postValue(passbookMemberModel);
    }

    /**
     * The returned LiveData stays empty until the availability read completes; it then receives
     * the claim record, or null if no local data exists.
     */
    public LiveData<ClaimStatusResponse> getClaimStatus(final String uan) {
        final MutableLiveData<ClaimStatusResponse> outputLiveData = new MutableLiveData<>();

        LiveData<Boolean> inputLiveData = isClaimLocalDataAvailable(uan);

        inputLiveData.observeForever(response -> postClaimStatusOrNull(uan, outputLiveData, response));

        return outputLiveData;
    }

    /**
     * Posts a PassbookLocalDataModel holding the entries with data plus their member IDs, or null
     * when the passbook read fails.
     */
    public LiveData<PassbookLocalDataModel> getPassbookLocal(final String uan) {
        final MutableLiveData<PassbookLocalDataModel> outputLiveData = new MutableLiveData<>();

        LiveData<Boolean> inputLiveData = isLocalDataAvailable(uan);

        inputLiveData.observeForever(response -> postPassbookOrNull(uan, outputLiveData, response));

        return outputLiveData;
    }

    /**
     * Posts the record for one member together with every member ID present, or null when the
     * passbook read fails.
     */
    public LiveData<PassbookLocalDataModel> getMemberPassbook(final String uan, final String memberId) {
        final MutableLiveData<PassbookLocalDataModel> outputLiveData = new MutableLiveData<>();

        LiveData<Boolean> inputLiveData = isLocalDataAvailable(uan);

        inputLiveData.observeForever(response -> postMemberPassbook(uan, memberId, outputLiveData, response));

        return outputLiveData;
    }

    /**
     * Single read of the claim store: success posts the response, while an error posts null and
     * logs it.
     */
    public LiveData<ClaimStatusResponse> getLatestClaimData(final String uan) {

        final MutableLiveData<ClaimStatusResponse> outputLiveData = new MutableLiveData<>();
        claimStore.getClaimStatus(uan, new ClaimStatusService.ClaimStatusCallback() {
            @Override
            public void onSuccess(ClaimStatusResponse claimStatusResponse) {
                outputLiveData.postValue(claimStatusResponse);
            }

            @Override
            public void onError(String error) {
                outputLiveData.postValue(null);
                Log.e("Local Data Helper", "Method :: getLatestPassbookData || onError :: " + error);
            }
        });

        return outputLiveData;
    }


    /**
     * Single read of the passbook store; an error posts null in place of the list.
     */
    public LiveData<List<PassbookDataModel>> getLatestPassbookData(final String uan) {

        final MutableLiveData<List<PassbookDataModel>> outputLiveData = new MutableLiveData<>();
        passbookStore.getPassbook(uan, new PassbookService.PassbookCallback() {
            @Override
            public void onSuccess(List<PassbookDataModel> passbookDataModel) {
                outputLiveData.postValue(passbookDataModel);
            }

            @Override
            public void onError(String error) {
                outputLiveData.postValue(null);
                Log.e("Local Data Helper", "Method :: getLatestPassbookData || onError :: " + error);
            }
        });

        return outputLiveData;
    }

    /**
     * Skips the availability check and reads the passbook directly. The model and yearsList are
     * created once here and captured by the observer, so they are shared across all its runs.
     */
    public LiveData<PassbookMemberModel> getMemberYears(final String uan, final String memberId) {
        final MutableLiveData<PassbookMemberModel> outputLiveData = new MutableLiveData<>();
        final PassbookMemberModel passbookMemberModel = new PassbookMemberModel();
        final List<String> yearsList = new ArrayList<>();
        passbookMemberModel.setYearIds(yearsList);
        LiveData<List<PassbookDataModel>> liveData = getLatestPassbookData(uan);

        liveData.observeForever(list -> postMemberYears(memberId, yearsList, passbookMemberModel, outputLiveData, list));
        return outputLiveData;
    }

    /**
     * Success counts as available whatever the response holds; only an error posts false. The
     * warning log prints the LiveData object, not the Boolean it will carry.
     */
    public LiveData<Boolean> isClaimLocalDataAvailable(final String uan) {
        final MutableLiveData<Boolean> outputLiveData = new MutableLiveData<>();

        claimStore.getClaimStatus(uan, new ClaimStatusService.ClaimStatusCallback() {
            @Override
            public void onSuccess(ClaimStatusResponse claimstatus) {
                outputLiveData.postValue(true);
            }

            @Override
            public void onError(String error) {
                Log.e("Local Data Helper", "Method :: isClaimLocalDataAvailable || onError :: " + error);
                outputLiveData.postValue(false);
            }
        });

        Log.w("Local Data Helper", "Method :: isClaimLocalDataAvailable || output :: " + outputLiveData);
        return outputLiveData;
    }

    /**
     * Same rule for the passbook: any successful read, even an empty list, posts true.
     */
    public LiveData<Boolean> isLocalDataAvailable(final String uan) {
        final MutableLiveData<Boolean> outputLiveData = new MutableLiveData<>();

        passbookStore.getPassbook(uan, new PassbookService.PassbookCallback() {
            @Override
            public void onSuccess(List<PassbookDataModel> passbookDataModel) {
                outputLiveData.postValue(true);
            }

            @Override
            public void onError(String error) {
                Log.e("Local Data Helper", "Method :: isLocalDataAvailable || onError :: " + error);
                outputLiveData.postValue(false);
            }
        });

        Log.w("Local Data Helper", "Method :: isLocalDataAvailable || output :: " + outputLiveData);
        return outputLiveData;
    }

    /**
     * Saves the response under uan; success is ignored and an error is only logged, so callers get
     * no result.
     */
    public void updateClaimData(final String uan, ClaimStatusResponse claimStatusResponse) {

        claimStore.saveClaimStatus(uan, claimStatusResponse, new ClaimStatusService.ClaimStatusCallback() {
            @Override
            public void onSuccess(ClaimStatusResponse claimstatus) {
            }

            @Override
            public void onError(String error) {
                Log.e("Local Data Helper", "Method :: updateClaimData || onError :: " + error);
            }
        });
    }

    /**
     * Passes saveList and memberId through to PassbookService.savePassbook unchanged; as with
     * claims, only errors are logged.
     */
    public void updatePassbookData(final String uan, PassbookDataModel passbookDataModel, final boolean saveList, String memberId) {

        passbookStore.savePassbook(uan, passbookDataModel, saveList, memberId, new PassbookService.PassbookCallback() {
            @Override
            public void onSuccess(List<PassbookDataModel> passbookDataModel) {
            }

            @Override
            public void onError(String error) {
                Log.e("Local Data Helper", "Method :: updatePassbookData || onError :: " + error);
            }
        });
    }
}
