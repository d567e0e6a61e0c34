package com.norrerio.pf.models;

/**
 * One entry of the SMS history list (HistoryActivity). That screen closes on every launch, so no
 * entry is ever read and the class holds nothing.
 */
public class PFDetailModel {
}
