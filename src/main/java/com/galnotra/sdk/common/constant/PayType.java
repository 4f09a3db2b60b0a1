/*
 * Maps payment channel codes to enum constants and back: each constant stores one int code, and
 * parseValue finds a constant by scanning values() in order.
 */
package com.galnotra.sdk.common.constant;

import java.io.Serializable;

public enum PayType implements Serializable {

    // non payment, payment chanels
    TYPE_NONE(-1),

    // google
    TYPE_GOOGLE(2),

    // ali pay
    TYPE_ALI(3),

    // wechat pay
    TYPE_WECHAT(4),

    // union
    TYPE_UNION(5),

    // play phone
    TYPE_PLAY_PHONE(6),

    // my_card
    TYPE_MY_CARD(7),

    // payssion
    TYPE_PAYSSION(8),

    ;


    private int payType;

    PayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    /**
     * Returns null when no constant has the code. For example, parseValue(1) is null because no
     * channel uses 1. The codes are all distinct, so at most one constant matches.
     */
    public static PayType parseValue(int payType) {
        PayType[] vals = PayType.values();
        if(vals != null) {
            for (PayType v: vals) {
                if(v.getPayType() == payType) {
                    return v;
                }
            }
        }
        return null;
    }

}
