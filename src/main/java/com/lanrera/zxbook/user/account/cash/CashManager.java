/*
 * A process-wide singleton that passes one cash value on to registered listeners. Listeners add
 * and remove themselves, and notifyCashChanged calls them on the calling thread.
 */
package com.lanrera.zxbook.user.account.cash;

import com.lanrera.zxbook.user.account.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the cash balance that the withdrawal page reports on to the screens that show it.
 */
public class CashManager {
    private static final CashManager instance = new CashManager();

    private final List<OnCashChangedListener> listeners = new ArrayList<>();

    public static CashManager getInstance() {
        return instance;
    }

    private CashManager() {
    }

    public static boolean isCashEnabled() {
        return UserManager.getInstance().supportsWithdrawal();
    }

    public synchronized void addOnCashChangedListener(OnCashChangedListener listener) {
        // A listener added twice is still called once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeOnCashChangedListener(OnCashChangedListener listener) {
        listeners.remove(listener);
    }

    public void notifyCashChanged(int cash) {
        List<OnCashChangedListener> copy;
        // The list is copied under the lock and the listeners run outside it, so a listener may
        // add or remove itself during its callback without a concurrent modification error.
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (OnCashChangedListener listener : copy) {
            listener.onCashChanged(cash);
        }
    }

    public interface OnCashChangedListener {
        void onCashChanged(int newCash);
    }
}
