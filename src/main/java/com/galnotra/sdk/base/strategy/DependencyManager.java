/*
 * Keeps a static registry that maps login and pay types to strategy classes, and the get methods
 * instantiate those classes on demand through the base classes' createStrategy factories. The
 * name-based put overloads resolve the class with Class.forName and hand it to the Class
 * overloads. Name registration first requires the type to be enabled in config, while class
 * registration requires the class to extend the matching base.
 */
package com.galnotra.sdk.base.strategy;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

import java.util.HashMap;
import java.util.Map;

/**
 * Centralized management of dependencies
 */
public class DependencyManager {

    private static final Map<LoginType, Class> sLoginMap = new HashMap<LoginType, Class>();
    private static final Map<PayType, Class> sPayMap = new HashMap<PayType, Class>();

    public static final void put(LoginType loginType, String strategyClass) {
        // A type switched off in config is dropped before loading, so any class registered earlier
        // for it stays in the map.
        if(loginType == null || !BaseLoginStrategy.isLoginValid(loginType)) {
            return;
        }
        try {
            Class cls = Class.forName(strategyClass);
            put(loginType, cls);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static final void put(PayType payType, String strategyClass) {
        if(payType == null || !BasePayStrategy.isPayValid(payType)) {
            return;
        }
        try {
            Class cls = Class.forName(strategyClass);
            put(payType, cls);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static final void put(LoginType loginType, Class<? extends BaseLoginStrategy> clz) {
        // The name-based overloads pass a raw Class, so isAssignableFrom rechecks the bound at
        // runtime.
        if(loginType == null || clz == null || !BaseLoginStrategy.class.isAssignableFrom(clz)) {
            return;
        }
        // A later put for the same type replaces the earlier class.
        sLoginMap.put(loginType, clz);
    }

    public static final void put(PayType payType, Class<? extends BasePayStrategy> clz) {
        if(payType == null || clz == null || !BasePayStrategy.class.isAssignableFrom(clz)) {
            return;
        }
        sPayMap.put(payType, clz);
    }

    public static final void remove(LoginType loginType) {
        if(loginType == null) {
            return;
        }
        sLoginMap.remove(loginType);
    }

    public static final void remove(PayType payType) {
        if(payType == null) {
            return;
        }
        sPayMap.remove(payType);
    }

    public static final BaseLoginStrategy getLoginStrategy(final Activity activity, final LoginType loginType, final BaseLoginStrategy.PreLoginListener listener) {
        BaseLoginStrategy strategy = null;
        // A null activity or type yields null instead of an exception.
        if (activity == null || loginType == null) {
            //do nothing here..
        } else {
            Class<?> strategyClz = sLoginMap.get(loginType);
            // createStrategy also checks isLoginValid, so a type switched off after registration
            // still returns null.
            if(strategyClz != null && BaseLoginStrategy.class.isAssignableFrom(strategyClz)) {
                strategy = BaseLoginStrategy.createStrategy(activity, loginType, (Class<? extends BaseLoginStrategy>)strategyClz, listener);
            }
        }
        return strategy;
    }

    public static final BasePayStrategy getPayStrategy(Activity activity, PayType payType, BasePayStrategy.PayListener listener) {
        BasePayStrategy strategy = null;
        if(activity == null || payType == null) {
            //nothing here..
        } else {
            // A type with no registered class returns null.
            Class<?> strategyClz = sPayMap.get(payType);
            if(strategyClz != null && BasePayStrategy.class.isAssignableFrom(strategyClz)) {
                strategy = BasePayStrategy.createStrategy(activity, payType, (Class<? extends BasePayStrategy>)strategyClz, listener);
            }
        }
        return strategy;
    }

}
