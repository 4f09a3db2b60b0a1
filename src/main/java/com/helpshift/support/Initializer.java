/*
 * Offers a static init entry point whose body does nothing with the given context.
 */
package com.helpshift.support;

import android.content.Context;

final public class Initializer {

    public static void init(Context context) {
    }

}
