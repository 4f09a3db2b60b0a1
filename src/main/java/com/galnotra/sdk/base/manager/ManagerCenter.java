/*
 * Maps fixed integer type ids to BaseManager instances for the inherited ComponentCenter.
 * UserManager and VersionCheckManager are built directly, and the payment and login strategy
 * managers are loaded by reflection from class names. initManagers walks every id in the range
 * through getComponent and calls onCreate on each manager it gets. getPayManagers and
 * getLoginManagers filter the same getComponent results through fixed id arrays. A type whose
 * class is absent or fails to construct yields null and is skipped by all three methods.
 */
package com.galnotra.sdk.base.manager;

import com.galnotra.sdk.base.ComponentCenter;

import java.util.ArrayList;
import java.util.List;

public class ManagerCenter extends ComponentCenter<BaseManager> {
	
	private static final String TAG = "ManagerCenter";

	/**
	 * Type ids passed to getComponent and createComponent; initManagers loops over every integer
	 * between MANAGER_START and MANAGER_END, so the ids must stay contiguous.
	 */
	public static final int USER_MANAGER = 0;
    public static final int GOOGLE_PAY_MANAGER = 1;
    public static final int VERSION_CHECK_MANAGER = 2;
    public static final int PLAYPHONE_PAY_MANAGER = 3;
    public static final int FACEBOOK_LOGIN_MANAGER = 4;
    public static final int MYCARD_PAY_MANAGER = 5;
    public static final int GOOGLE_GAMES_LOGIN_MANAGER = 6;

	/**
	 * Bounds of the initManagers loop; a new type id above GOOGLE_GAMES_LOGIN_MANAGER is never
	 * initialized unless MANAGER_END is moved to it.
	 */
	private static final int MANAGER_START = USER_MANAGER;
	private static final int MANAGER_END = GOOGLE_GAMES_LOGIN_MANAGER;
	
	/**
	 * Reaches each manager only through getComponent, so onCreate runs on whatever instance
	 * ComponentCenter hands back; null results, for example a strategy class missing from the
	 * build, are skipped without error.
	 */
	public void initManagers() {
		for (int i = MANAGER_START; i <= MANAGER_END; i++) {
			BaseManager manager = getComponent(i);
			if (manager != null) manager.onCreate();
		}
	}
	
	@Override
	protected BaseManager createComponent(int type) {
		BaseManager manager = null;
		
		// strategy managers are loaded by reflection; any failure leaves the result null
		switch (type) {
        case USER_MANAGER:
			try {
				manager = new UserManager();
			} catch (Exception e) {
			}
			break;
            case GOOGLE_PAY_MANAGER:
                try {
                    // Class.forName plus newInstance needs a public no-argument constructor; a
                    // loaded class that is not a BaseManager throws ClassCastException, which is
                    // caught here like a missing class.
                    manager = (BaseManager) Class.forName("com.galnotra.sdk.base.strategy.pay.google.GooglePayManager").newInstance();
                } catch (Exception e) {

                }
                break;
            case VERSION_CHECK_MANAGER:
                try {
                    manager = new VersionCheckManager();
                } catch (Exception e) {
                }
                break;
            case PLAYPHONE_PAY_MANAGER:
                try {
                    manager = (BaseManager) Class.forName("com.galnotra.sdk.base.strategy.pay.playphone.PlayPhonePayManager").newInstance();
                } catch (Exception e) {
                }
                break;
            case FACEBOOK_LOGIN_MANAGER:
                try {
                    manager = (BaseManager) Class.forName("com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager").newInstance();
                } catch (Exception e) {
                }
                break;
            case MYCARD_PAY_MANAGER:
                try {
                    manager = (BaseManager) Class.forName("com.galnotra.sdk.base.strategy.pay.mycard.MyCardPayManager").newInstance();
                } catch (Exception e) {
                }
                break;
            case GOOGLE_GAMES_LOGIN_MANAGER:
                try {
                    manager = (BaseManager) Class.forName("com.galnotra.sdk.base.strategy.login.google_games.GoogleGamesLoginManager").newInstance();
                } catch (Exception e) {

                }
                break;
		}
		
		return manager;
	}

    /**
     * Order here sets the order of getPayManagers results; only these three ids count as pay
     * managers.
     */
    private static int[] PAY_MANAGER_TYPES = {
            GOOGLE_PAY_MANAGER,
            PLAYPHONE_PAY_MANAGER,
            MYCARD_PAY_MANAGER,
    };
    /**
     * Only FACEBOOK_LOGIN_MANAGER is listed, so getLoginManagers returns at most one manager.
     */
    private static int[] LOGIN_MANAGER_TYPES = {
            FACEBOOK_LOGIN_MANAGER
    };

    /**
     * Always returns a new list, possibly empty, never null; for example, if getComponent yields
     * null for PLAYPHONE_PAY_MANAGER, the list holds the Google and MyCard managers in that order.
     */
    public List<BaseManager> getPayManagers() {
        List<BaseManager> list = new ArrayList<BaseManager>();
        if (PAY_MANAGER_TYPES != null && PAY_MANAGER_TYPES.length > 0) {
            for (int type : PAY_MANAGER_TYPES) {
                BaseManager manager = getComponent(type);
                if (manager != null) {
                    list.add(manager);
                }
            }
        }
        return list;
    }

    /**
     * Same filtering as getPayManagers over LOGIN_MANAGER_TYPES; the caller gets a new list it may
     * modify freely.
     */
    public List<BaseManager> getLoginManagers() {
        List<BaseManager> list = new ArrayList<BaseManager>();
        if (LOGIN_MANAGER_TYPES != null && LOGIN_MANAGER_TYPES.length > 0) {
            for (int type : LOGIN_MANAGER_TYPES) {
                BaseManager manager = getComponent(type);
                if (manager != null) {
                    list.add(manager);
                }
            }
        }
        return list;
    }
}
