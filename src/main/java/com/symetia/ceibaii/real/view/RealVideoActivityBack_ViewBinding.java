/*
 * Assigns the activity's seven view fields from views found by id under a root view, and sets them
 * back to null on unbind. The one-argument constructor uses the activity window's decor view as
 * the root. Each lookup uses ButterKnife's required-view helpers, which throw when no view has
 * that id or, for typed lookups, when the view has another type. The binding holds the activity
 * only until unbind, which may run only once.
 */
package com.symetia.ceibaii.real.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.view.VideoSurfaceLayout;
import com.symetia.ceibaii.view.XLinearLayout;

public class RealVideoActivityBack_ViewBinding implements Unbinder {
  private RealVideoActivityBack target;

  public RealVideoActivityBack_ViewBinding(RealVideoActivityBack target) {
    this(target, target.getWindow().getDecorView());
  }

  public RealVideoActivityBack_ViewBinding(RealVideoActivityBack target, View source) {
    this.target = target;

    target.mVideoSurfaceLeftTopLayout = Utils.findRequiredViewAsType(source, R.id.video_surface_lefttop_layout, "field 'mVideoSurfaceLeftTopLayout'", VideoSurfaceLayout.class);
    target.mVideoSurfaceRightTopLayout = Utils.findRequiredViewAsType(source, R.id.video_surface_righttop_layout, "field 'mVideoSurfaceRightTopLayout'", VideoSurfaceLayout.class);
    target.mVideoSurfaceLeftBottomLayout = Utils.findRequiredViewAsType(source, R.id.video_surface_leftbottom_layout, "field 'mVideoSurfaceLeftBottomLayout'", VideoSurfaceLayout.class);
    target.mVideoSurfaceRightBottomLayout = Utils.findRequiredViewAsType(source, R.id.video_surface_rightbottom_layout, "field 'mVideoSurfaceRightBottomLayout'", VideoSurfaceLayout.class);
    target.xLinearLayout = Utils.findRequiredViewAsType(source, R.id.surface_layout_view, "field 'xLinearLayout'", XLinearLayout.class);
    target.mTopLaySurfaceView = Utils.findRequiredView(source, R.id.lay_top_surface_view, "field 'mTopLaySurfaceView'");
    target.mBottomLaySurfaceView = Utils.findRequiredView(source, R.id.lay_bottom_surface_view, "field 'mBottomLaySurfaceView'");
  }

  @Override
  public void unbind() {
    RealVideoActivityBack target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoSurfaceLeftTopLayout = null;
    target.mVideoSurfaceRightTopLayout = null;
    target.mVideoSurfaceLeftBottomLayout = null;
    target.mVideoSurfaceRightBottomLayout = null;
    target.xLinearLayout = null;
    target.mTopLaySurfaceView = null;
    target.mBottomLaySurfaceView = null;
  }
}
