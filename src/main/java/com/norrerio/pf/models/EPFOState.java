package com.norrerio.pf.models;

/**
 * A state and the EPFO offices in it, as the UAN activation screen lists them.
 */
public class EPFOState {

    private final String name;

    public final EPFOOffice[] epfoOffices;

    public EPFOState(String name, EPFOOffice... epfoOffices) {
        this.name = name;
        this.epfoOffices = epfoOffices;
    }

    @Override
    public String toString() {
        return name;
    }
}
