/*
 * Process-wide registry that keeps objects in a list of ValueHolder wrappers and matches them by
 * reference, not equals. register adds an object only when it is absent, contains reports whether
 * it is present, and unregister removes the first match; each scans the list while holding the
 * lock. While disabled is true all three return at once, contains with false.
 */
package com.welmerex.gaea.client.view;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class ListenerRegistry {
    private static ListenerRegistry instance;
    private boolean disabled = false;
    private final ReentrantLock lock = new ReentrantLock();
    private ArrayList listeners = new ArrayList();

    public static ListenerRegistry getInstance() {
        if (instance == null)
            instance = new ListenerRegistry();
        return instance;
    }

    public void register(Object paramObject) {
        if (this.disabled) {
            return;
        }
        this.lock.lock();
        try {
            boolean bool = false;
            // Two distinct but equal objects are both added, since the scan compares with ==.
            for (int i = 0; i < this.listeners.size(); i++) {
                if (((ValueHolder) this.listeners.get(i)).value == paramObject) {
                    bool = true;
                    break;
                }
            }
            if (!bool) {
                ValueHolder localValueHolder = new ValueHolder();
                localValueHolder.value = paramObject;
                this.listeners.add(localValueHolder);
            }
        } finally {
            this.lock.unlock();
        }
    }

    public boolean contains(Object paramObject) {
        boolean bool = false;
        if (this.disabled) {
            return bool;
        }
        this.lock.lock();
        try {
            for (int i = 0; i < this.listeners.size(); i++) {
                if (((ValueHolder) this.listeners.get(i)).value == paramObject) {
                    bool = true;
                    break;
                }
            }
        } finally {
            this.lock.unlock();
        }
        return bool;
    }

    public void unregister(Object paramObject) {
        if (this.disabled) {
            return;
        }
        this.lock.lock();
        try {
            for (int i = 0; i < this.listeners.size(); i++) {
                if (((ValueHolder) this.listeners.get(i)).value == paramObject) {
                    // Removing only the first match is enough because register never adds the same
                    // reference twice.
                    this.listeners.remove(i);
                    break;
                }
            }
        } finally {
            this.lock.unlock();
        }
    }
}
