/* STAND-IN for MobileAppTracker's event (see MobileAppTracker). */
package com.mobileapptracker;

/**
 * Holds event name, attributes, currency, revenue; each with-method sets one field and returns
 * this.
 */
public class MATEvent {

    public final String name;
    public String attribute1;
    public String attribute2;
    public String attribute3;
    public String currencyCode;
    public Double revenue;

    public MATEvent(String name) {
        this.name = name;
    }

    public MATEvent withAttribute1(String value) {
        attribute1 = value;
        return this;
    }

    public MATEvent withAttribute2(String value) {
        attribute2 = value;
        return this;
    }

    public MATEvent withAttribute3(String value) {
        attribute3 = value;
        return this;
    }

    public MATEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public MATEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }
}
