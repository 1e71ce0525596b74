/*
 * Binds the views of a real-video activity layout onto fields of RealVideoActivityCons and routes
 * their clicks to its handler methods, in the ButterKnife Unbinder style. The constructor looks up
 * each view by resource id and casts it to the field's type. For clickable views it attaches a
 * DebouncingOnClickListener that calls the matching target method with the clicked view. Every
 * clickable view is also kept in one of the view7f... fields so that unbind can later detach its
 * listener; unbind nulls the target's fields and may be called only once.
 */
package com.symetia.ceibaii.real.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.view.ChannelHorizontalScrollView;

public class RealVideoActivityCons_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private RealVideoActivityCons target;

  /**
   * Holds the clickable view bound to mOpenAllChannelsIv so unbind can remove its listener; each
   * of the other view7f... fields below does the same for one clickable view.
   */
  private View view7f0900c0;

  private View view7f0900bf;

  private View view7f0900c7;

  private View view7f0900bd;

  private View view7f0900be;

  private View view7f0900bc;

  private View view7f090271;

  private View view7f09026e;

  private View view7f0900b9;

  private View view7f0900c1;

  private View view7f090273;

  private View view7f090274;

  /**
   * Uses the activity window's decor view as the search root, so every id must be found somewhere
   * in the activity's view tree.
   */
  public RealVideoActivityCons_ViewBinding(RealVideoActivityCons target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredView throws an exception naming the description string when an id is absent, and
   * castView throws when the view is not of the requested class, so a layout change that drops or
   * retypes a view fails here rather than later.
   */
  public RealVideoActivityCons_ViewBinding(final RealVideoActivityCons target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.video_open_all_icon_cons, "field 'mOpenAllChannelsIv' and method 'openAllVideo'");
    target.mOpenAllChannelsIv = Utils.castView(view, R.id.video_open_all_icon_cons, "field 'mOpenAllChannelsIv'", ImageView.class);
    view7f0900c0 = view;
    // The debounced listener collapses repeated rapid clicks, so a double tap does not re-enter
    // openAllVideo; each listener captures the final target, which is why unbind clears them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openAllVideo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_snapshot_icon_cons, "field 'mSnapshotImageView' and method 'snapShot'");
    target.mSnapshotImageView = Utils.castView(view, R.id.video_snapshot_icon_cons, "field 'mSnapshotImageView'", ImageView.class);
    view7f0900bf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.snapShot(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_mute_icon_cons, "field 'mVoiceControlIv' and method 'videoMute'");
    target.mVoiceControlIv = Utils.castView(view, R.id.video_mute_icon_cons, "field 'mVoiceControlIv'", ImageView.class);
    view7f0900c7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoMute(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_map_icon_cons, "field 'mMapControlIv' and method 'realVideoMap'");
    target.mMapControlIv = Utils.castView(view, R.id.video_map_icon_cons, "field 'mMapControlIv'", ImageView.class);
    view7f0900bd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.realVideoMap(p0);
      }
    });
    // This view is cast to CheckBox rather than ImageView, so its layout element must be a
    // CheckBox or a subclass.
    view = Utils.findRequiredView(source, R.id.video_talk_icon_cons, "field 'mTalkControlCb' and method 'talk'");
    target.mTalkControlCb = Utils.castView(view, R.id.video_talk_icon_cons, "field 'mTalkControlCb'", CheckBox.class);
    view7f0900be = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.talk(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_fullscreen_icon_cons, "field 'mFullScreenIv' and method 'fullScreen'");
    target.mFullScreenIv = Utils.castView(view, R.id.video_fullscreen_icon_cons, "field 'mFullScreenIv'", ImageView.class);
    view7f0900bc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fullScreen(p0);
      }
    });
    // Views bound without click handling are written only to the target and are not kept in a
    // view7f... field, since unbind has no listener to remove from them.
    target.mVideoChannelsHsv = Utils.findRequiredViewAsType(source, R.id.video_videochannelhorizontalscrollview, "field 'mVideoChannelsHsv'", ChannelHorizontalScrollView.class);
    target.mVideoChannelView = Utils.findRequiredView(source, R.id.video_checkbox_linearlayout_cons, "field 'mVideoChannelView'");
    target.mChanneCountlLinearLayout = Utils.findRequiredViewAsType(source, R.id.video_channelcount_contianer, "field 'mChanneCountlLinearLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.header_left_iv, "field 'mBackImageView' and method 'backPrevious'");
    target.mBackImageView = Utils.castView(view, R.id.header_left_iv, "field 'mBackImageView'", ImageView.class);
    view7f090271 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPrevious(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_right_iv, "field 'mVideoScaleImageView' and method 'videoMore'");
    target.mVideoScaleImageView = Utils.castView(view, R.id.header_right_iv, "field 'mVideoScaleImageView'", ImageView.class);
    view7f09026e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoMore(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_open_channel_icon_cons, "field 'mOpenChannelView' and method 'openChannel'");
    target.mOpenChannelView = Utils.castView(view, R.id.video_open_channel_icon_cons, "field 'mOpenChannelView'", ImageView.class);
    view7f0900b9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openChannel(p0);
      }
    });
    target.dotsRg = Utils.findRequiredViewAsType(source, R.id.rg_realvideo_tips, "field 'dotsRg'", RadioGroup.class);
    target.mProgressView = Utils.findRequiredView(source, R.id.progress_view, "field 'mProgressView'");
    target.mVideoPortHeaderView = Utils.findRequiredView(source, R.id.real_video_headerview_cons, "field 'mVideoPortHeaderView'");
    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'mParentLayout'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.header_left_iv_land, "field 'mBackLandView' and method 'backPortrait'");
    target.mBackLandView = Utils.castView(view, R.id.header_left_iv_land, "field 'mBackLandView'", ImageView.class);
    view7f0900c1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPortrait(p0);
      }
    });
    target.mTopGroupView = Utils.findRequiredView(source, R.id.group_top_view, "field 'mTopGroupView'");
    // video_left and video_right only get click handlers; the target has no field for them, so
    // after binding they are reachable only through view7f090273 and view7f090274.
    view = Utils.findRequiredView(source, R.id.video_left, "method 'videoLeft'");
    view7f090273 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoLeft(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_right, "method 'videoRight'");
    view7f090274 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoRight(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RealVideoActivityCons target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is copied into a local before this field is cleared, so the nulling below still
    // reaches the activity.
    this.target = null;

    target.mOpenAllChannelsIv = null;
    target.mSnapshotImageView = null;
    target.mVoiceControlIv = null;
    target.mMapControlIv = null;
    target.mTalkControlCb = null;
    target.mFullScreenIv = null;
    target.mVideoChannelsHsv = null;
    target.mVideoChannelView = null;
    target.mChanneCountlLinearLayout = null;
    target.mBackImageView = null;
    target.mVideoScaleImageView = null;
    target.mOpenChannelView = null;
    target.dotsRg = null;
    target.mProgressView = null;
    target.mVideoPortHeaderView = null;
    target.mParentLayout = null;
    target.mBackLandView = null;
    target.mTopGroupView = null;

    // Setting the listener to null drops the anonymous listener that references the activity;
    // without it, a view outliving the activity would keep the activity reachable.
    view7f0900c0.setOnClickListener(null);
    view7f0900c0 = null;
    view7f0900bf.setOnClickListener(null);
    view7f0900bf = null;
    view7f0900c7.setOnClickListener(null);
    view7f0900c7 = null;
    view7f0900bd.setOnClickListener(null);
    view7f0900bd = null;
    view7f0900be.setOnClickListener(null);
    view7f0900be = null;
    view7f0900bc.setOnClickListener(null);
    view7f0900bc = null;
    view7f090271.setOnClickListener(null);
    view7f090271 = null;
    view7f09026e.setOnClickListener(null);
    view7f09026e = null;
    view7f0900b9.setOnClickListener(null);
    view7f0900b9 = null;
    view7f0900c1.setOnClickListener(null);
    view7f0900c1 = null;
    view7f090273.setOnClickListener(null);
    view7f090273 = null;
    view7f090274.setOnClickListener(null);
    view7f090274 = null;
  }
}
