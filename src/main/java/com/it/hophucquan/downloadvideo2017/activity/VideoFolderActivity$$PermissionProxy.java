/*
 * Routes permission results for VideoFolderActivity by request code. Code 37 calls
 * onSearchPermissionGranted on a grant and onSearchPermissionDenied on a denial, and any other
 * code is ignored. needShowRationale returns false for every code, and rationale does nothing.
 */
package com.it.hophucquan.downloadvideo2017.activity;

import com.zhy.m.permission.PermissionProxy;

public class VideoFolderActivity$$PermissionProxy implements PermissionProxy<VideoFolderActivity>
{
  @Override
  public void grant(VideoFolderActivity activity, int requestCode)
  {
    switch (requestCode)
    {
      case 37:
        activity.onSearchPermissionGranted();
        break;
      default:
        break;
    }
  }


  @Override
  public void denied(VideoFolderActivity activity, int requestCode)
  {
    switch (requestCode)
    {
      case 37:
        activity.onSearchPermissionDenied();
        break;
      default:
        break;
    }
  }


  @Override
  public boolean needShowRationale(int requestCode)
  {
    return false;
  }

  @Override
  public void rationale(VideoFolderActivity target, int requestCode) {

  }
}
