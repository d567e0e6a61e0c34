package com.norrerio.pf.models;

import java.io.Serializable;
import java.util.List;

/**
 * The member ids and the years that the local store holds for one UAN.
 */
public class PassbookMemberModel implements Serializable {

    private List<String> memberIDs;

    private List<String> yearIds;

    public List<String> getMemberIDs() {
        return memberIDs;
    }

    public void setMemberIDs(List<String> memberIDs) {
        this.memberIDs = memberIDs;
    }

    public List<String> getYearIds() {
        return yearIds;
    }

    public void setYearIds(List<String> yearIds) {
        this.yearIds = yearIds;
    }
}
