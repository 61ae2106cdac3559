/*
 * Holds one SIM's identifiers and line number in fields that cannot be reassigned, and turns them
 * into a Bundle keyed by field name. toString prints that same Bundle, so the printed text and the
 * bundle keys always match.
 */
package com.xiaomi.phonenum.bean;

import android.os.Bundle;

import androidx.annotation.NonNull;

public class Sim {

    public final String iccid;

    public final String imsi;

    public final String mccmnc;

    /**
     * 移动网络电话号码。
     */
    public final String line1Number;

    /**
     * @param iccid       sim的唯一识别码
     * @param imsi        用户的唯一识别码
     * @param mccmnc      mcc/mnc的数值
     * @param line1Number 移动网络电话号码
     */
    public Sim(@NonNull String iccid, String imsi, String mccmnc, String line1Number) {
        this.iccid = iccid;
        this.imsi = imsi;
        this.mccmnc = mccmnc;
        this.line1Number = line1Number;
    }

    /**
     * Each key is the field's own name. A null field is still put into the Bundle as a null entry
     * rather than being left out.
     */
    public Bundle toBundle(){
        Bundle bundle = new Bundle();
        bundle.putString("iccid", iccid);
        bundle.putString("imsi", imsi);
        bundle.putString("mccmnc", mccmnc);
        bundle.putString("line1Number", line1Number);
        return bundle;
    }

    @Override
    public String toString() {
        return toBundle().toString();
    }
}
