/*
 * Routes runtime-permission results for SearchActivity to its annotated handlers. For request code
 * 37, a grant calls onStoragePermissionGranted and a denial calls onStoragePermissionDenied, and
 * all other codes are ignored. No rationale is ever shown, because needShowRationale returns false
 * and rationale does nothing.
 */
package com.it.hophucquan.downloadvideo2017.activity;

import com.zhy.m.permission.PermissionProxy;

public class SearchActivity$$PermissionProxy implements PermissionProxy<SearchActivity> {

    @Override
    public void grant(SearchActivity object, int requestCode) {
        switch (requestCode) {
            case 37:
                object.onStoragePermissionGranted();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(SearchActivity object, int requestCode) {
        switch (requestCode) {
            case 37:
                object.onStoragePermissionDenied();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        switch (requestCode) {

            default:
                break;
        }
        return false;
    }

    @Override
    public void rationale(SearchActivity object, int requestCode) {
        switch (requestCode) {

            default:
                break;
        }
    }

}
