/*
 * Flat record of one behavior event; every field, coordinates and time included, is kept as a
 * String.
 */
package com.xiaomi.mihomemanager.model;

public class BehaviorModel {
    public String imei;
    public String behavior;
    public String occurrence_time;
    public String latitude;
    public String longitude;
}
