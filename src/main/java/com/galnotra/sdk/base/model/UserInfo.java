/*
 * Serializable profile details for a user: a new-registration flag, linked phone and email, the
 * set of bound login types and a string map of extras. Writers to boundTypes and userExtra
 * synchronize on the collection itself. The bulk getters copy under that same lock, so callers
 * never hold the live collections.
 */
package com.galnotra.sdk.base.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UserInfo implements Serializable {

    private boolean bNewReg = false;
    private String associatePhone;
    private String associateEmail;
    private final Set<LoginType> boundTypes = new HashSet<LoginType>();
    private final Map<String, String> userExtra = new HashMap<String, String>();

    /**
     * Null in gives null out; the collections are filled through the locking getters, so the copy
     * shares no mutable set or map with the source.
     */
    public static final UserInfo from(UserInfo info) {
        UserInfo ret = null;
        if (info == null) {
            ret = null;
        } else {
            ret = new UserInfo();
            ret.associatePhone = info.associatePhone;
            ret.associateEmail = info.associateEmail;
            ret.bNewReg = info.bNewReg;

            ret.boundTypes.addAll(info.getBoundLoginTypes());
            ret.userExtra.putAll(info.getUserExtra());
        }

        return ret;
    }

    public String getAssociatePhone() {
        return associatePhone;
    }

    public void setAssociatePhone(String associatePhone) {
        this.associatePhone = associatePhone;
    }

    public String getAssociateEmail() {
        return associateEmail;
    }

    public void setAssociateEmail(String associateEmail) {
        this.associateEmail = associateEmail;
    }

    /**
     * Null and TYPE_NONE are ignored, and adding a type already bound changes nothing because the
     * set holds each type once.
     */
    public void addBoundLoginType(LoginType type) {
        if (type == null || type == LoginType.TYPE_NONE) {
            return;
        }

        // 加锁
        synchronized (boundTypes) {
            boundTypes.add(type);
        }
    }

    /**
     * Each element goes through addBoundLoginType, so null or TYPE_NONE entries inside the
     * collection are dropped as well.
     */
    public void addBoundLoginTypes(Collection<LoginType> types) {
        if (types == null || types.isEmpty()) {
            return;
        }

        for (LoginType type : types) {
            // boundTypes会加锁
            addBoundLoginType(type);
        }
    }

    public Set<LoginType> getBoundLoginTypes() {
        Set<LoginType> ret = new HashSet<LoginType>();
        synchronized (boundTypes) {
            ret.addAll(boundTypes);
        }

        return ret;
    }

    public boolean containsLoginType(LoginType type) {
        return boundTypes.contains(type);
    }

    /**
     * HashMap accepts a null key or value here, and an existing key is overwritten.
     */
    public void putUserExtra(String key, String value) {
        // 加锁
        synchronized (userExtra) {
            userExtra.put(key, value);
        }
    }

    public void putUserExtra(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return;
        }

        // 加锁
        synchronized (userExtra) {
            userExtra.putAll(map);
        }
    }

    /**
     * Non-null values are stored as their toString form, so an int 5 becomes "5"; empty keys and
     * null values are skipped.
     */
    public void putUserExtra(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return;
        }

        // 加锁
        synchronized (userExtra) {
            Set<String> allKeys = bundle.keySet();
            for (String key : allKeys) {
                if (!TextUtils.isEmpty(key)) {
                    Object value = bundle.get(key);
                    if (value != null) {
                        userExtra.put(key, value.toString());
                    }
                }
            }
        }
    }

    public String getUserExtraValue(String key) {
        return userExtra.get(key);
    }

    /**
     * Returns a snapshot; later puts do not show up in the returned map, and changes to it do not
     * reach userExtra.
     */
    public Map<String, String> getUserExtra() {
        Map<String, String> map = new HashMap<String, String>();
        synchronized (userExtra) {
            map.putAll(userExtra);
        }

        return map;
    }

    public boolean isNewReg() {
        return bNewReg;
    }

    public void setNewReg(boolean newReg) {
        bNewReg = newReg;
    }
}
