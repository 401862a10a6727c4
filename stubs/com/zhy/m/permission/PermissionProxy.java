/* Stand-in for the MPermissions library (package com.zhy.m.permission), which is not available
 * here: the app writes its own *$$PermissionProxy classes, and this asks for runtime permissions
 * and routes the answer to them. Only the members the app calls. */
package com.zhy.m.permission;

/**
 * Routes a request code to a target's methods. Implemented by a class named after the target's
 * class plus "$$PermissionProxy", which must have a public no-argument constructor.
 */
public interface PermissionProxy<T> {
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
