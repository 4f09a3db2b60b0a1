/*
 * Maps handler ids to BaseProtoHandler subclasses for ComponentCenter, so each handler is created
 * on its first getComponent and shared afterwards.
 */
package com.galnotra.sdk.base.handler;

import com.galnotra.sdk.base.ComponentCenter;

public class HandlerCenter extends ComponentCenter<BaseProtoHandler> {

    public static final int LOGIN_HANDLER = 0;
    public static final int REGISTER_HANDLER = 1;
    public static final int BIND_HANDLER = 2;
    public static final int VERIFY_HANDLER = 3;
    /**
     * Id 4 has no handler here; it and any other unlisted id yield null, which ComponentCenter
     * does not cache, so getComponent returns null each time.
     */
    public static final int PAY_SIGN_HANDLER = 5;
    public static final int RESET_PASS_HANDLER = 6;

    @Override
    protected BaseProtoHandler createComponent(int type) {
        switch (type) {
            case LOGIN_HANDLER:
                return new LoginHandler();
            case REGISTER_HANDLER:
                return new RegisterHandler();
            case BIND_HANDLER:
                return new BindHandler();
            case VERIFY_HANDLER:
                return new VerifyHandler();
            case PAY_SIGN_HANDLER:
                return new PaySignHandler();
            case RESET_PASS_HANDLER:
                return new ResetPassHandler();
            default:
                return null;
        }
    }
}
