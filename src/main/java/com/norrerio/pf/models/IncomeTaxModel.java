package com.norrerio.pf.models;

import java.io.Serializable;

/**
 * One income-tax calculation: the member's figures from every section of the calculator. Saved through the
 * Flutter channel as Gson JSON, so field names are the JSON keys.
 */
public class IncomeTaxModel implements Serializable {
}
