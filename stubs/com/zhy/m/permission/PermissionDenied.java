/* Stand-in for the MPermissions library (package com.zhy.m.permission), which is not available
 * here: the app writes its own *$$PermissionProxy classes, and this asks for runtime permissions
 * and routes the answer to them. Only the members the app calls. */
package com.zhy.m.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the method the target's proxy calls when a permission of this request code is denied. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionDenied {
    int value();
}
