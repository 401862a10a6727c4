/*
 * Routes permission-request results to FragmentVideoDownloaded. For request code 37 a grant calls
 * openSearch and a denial calls showStoragePermissionDenied, and every other code is ignored. No
 * rationale is ever asked for, since needShowRationale returns false for every code and rationale
 * does nothing.
 */
package com.it.hophucquan.downloadvideo2017.fragment;

import com.zhy.m.permission.PermissionProxy;

public class FragmentVideoDownloaded$$PermissionProxy implements PermissionProxy<FragmentVideoDownloaded> {
    @Override
    public void denied(final FragmentVideoDownloaded target, int requestCode) {
        switch (requestCode) {
            case 37:
                target.showStoragePermissionDenied();
                break;
            default:
                break;
        }
    }

    @Override
    public void grant(final FragmentVideoDownloaded target, int requestCode) {
        switch (requestCode) {
            case 37:
                target.openSearch();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        switch (requestCode) {
            default:
                return false;
        }
    }

    @Override
    public void rationale(final FragmentVideoDownloaded target, int requestCode) {
        switch (requestCode) {
            default:
                break;
        }
    }
}
