// Stand-in for the support library's FragmentManager: wraps the framework one.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /**
     * Package-private here; the support FragmentManager is abstract with a public
     * beginTransaction.
     */
    FragmentTransaction beginTransaction() {
        return manager.beginTransaction();
    }
}
