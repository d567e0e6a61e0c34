package com.norrerio.pf.models;

import java.io.Serializable;
import java.util.List;

/**
 * What the local store returns for one UAN: every stored passbook, the member ids and years among
 * them, and the passbook picked for display.
 */
public class PassbookLocalDataModel implements Serializable {

    private List<PassbookDataModel> passbookDataModelList;

    private PassbookMemberModel passbookMemberModel;

    private PassbookDataModel passbookDataModel;

    public List<PassbookDataModel> getPassbookDataModelList() {
        return passbookDataModelList;
    }

    public void setPassbookDataModelList(List<PassbookDataModel> passbookDataModelList) {
        this.passbookDataModelList = passbookDataModelList;
    }

    public PassbookMemberModel getPassbookMemberModel() {
        return passbookMemberModel;
    }

    public void setPassbookMemberModel(PassbookMemberModel passbookMemberModel) {
        this.passbookMemberModel = passbookMemberModel;
    }

    public PassbookDataModel getPassbookDataModel() {
        return passbookDataModel;
    }

    public void setPassbookDataModel(PassbookDataModel passbookDataModel) {
        this.passbookDataModel = passbookDataModel;
    }
}
