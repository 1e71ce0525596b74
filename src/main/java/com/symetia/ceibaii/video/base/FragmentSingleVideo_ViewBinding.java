/*
 * Attaches and detaches FragmentSingleVideo's rmSurfaceView. The constructor looks up
 * rm_surfaceview_single in the source view and fails if it is missing or has the wrong type.
 * unbind sets the field to null and throws if it is called a second time.
 */
package com.symetia.ceibaii.video.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;
import com.symetia.rmsurface.RmSurfaceView;

public class FragmentSingleVideo_ViewBinding implements Unbinder {
  private FragmentSingleVideo target;

  public FragmentSingleVideo_ViewBinding(FragmentSingleVideo target, View source) {
    this.target = target;

    target.rmSurfaceView = Utils.findRequiredViewAsType(source, R.id.rm_surfaceview_single, "field 'rmSurfaceView'", RmSurfaceView.class);
  }

  @Override
  public void unbind() {
    FragmentSingleVideo target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rmSurfaceView = null;
  }
}
