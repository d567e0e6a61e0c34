package com.norrerio.pf.models;

/**
 * One EPFO regional office: its name as the spinner shows it and the five-letter code that starts
 * the member ids it issues.
 */
public class EPFOOffice {

    private final String name;

    private final String codeforMember;

    public EPFOOffice(String name, String codeforMember) {
        this.name = name;
        this.codeforMember = codeforMember;
    }

    public String getCodeforMember() {
        return codeforMember;
    }

    @Override
    public String toString() {
        return name;
    }
}
