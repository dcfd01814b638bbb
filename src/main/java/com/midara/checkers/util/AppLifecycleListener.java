/*
 * Lets a subclass react to lifecycle events: ON_RESUME calls onAppResumed and ON_STOP calls
 * onAppBackgrounded once the observer is registered with a lifecycle.
 */
package com.midara.checkers.util;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

public abstract class AppLifecycleListener implements LifecycleObserver
{

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	protected abstract void onAppResumed();

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	protected abstract void onAppBackgrounded();
}
