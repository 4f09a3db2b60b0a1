/*
 * Abstract base for SDK managers; invoke returns null unless a subclass overrides it.
 */
package com.galnotra.sdk.base.manager;

import com.galnotra.sdk.base.LifeCycleInterface;

public abstract class BaseManager implements LifeCycleInterface {
	
	public Object invoke(String cmd, Object... params) {
		return null;
	}
}
