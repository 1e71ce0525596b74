/*
 * Binds the views of the playback activity's layout into its fields and wires nine click handlers
 * to its methods, using ButterKnife helpers. The constructor looks up each id under a root view
 * and stores the result on the target. For clickable views it also keeps the view in a private
 * field of this binder. unbind reverses this: it nulls every target field, then detaches each
 * stored click listener, and it may run only once per binding.
 */
package com.symetia.ceibaii.back.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.view.HeaderView;
import com.symetia.ceibaii.view.TextMoveLayout;
import com.symetia.ceibaii.view.XConstraintLayout;
import com.symetia.rmseekbar.RmSeekBar;
import com.symetia.rmsurface.RmSurfaceView;

public final class RealPlaybackActivity_refactor_ViewBinding implements Unbinder {
  /**
   * Activity receiving the bound views; unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private RealPlaybackActivity_refactor target;

  /**
   * This and the eight fields below keep the views that got click listeners, so unbind can still
   * reach and remove those listeners after the target's own fields are cleared.
   */
  private View headerRightIvView;

  private View mapButtonView;

  private View pauseButtonView;

  private View captureButtonView;

  private View fullScreenButtonView;

  private View headerLeftButtonView;

  private View evidenceMoreButtonView;

  private View slowButtonView;

  private View fastButtonView;

  public RealPlaybackActivity_refactor_ViewBinding(RealPlaybackActivity_refactor target) {
    // Uses the window's decor view as the search root, so ids are found anywhere in the window's
    // content; this has to run after the content view is set, or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  public RealPlaybackActivity_refactor_ViewBinding(final RealPlaybackActivity_refactor target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException when the id is absent under source or the
    // view is not of the given class, and the quoted description goes into that exception's
    // message.
    target.mHeaderTitleTv = Utils.findRequiredViewAsType(source, R.id.header_center_title, "field 'mHeaderTitleTv'", TextView.class);
    // Lookup and cast are split here because the same found view is both cast into a typed field
    // and kept untyped in this binder for removing its listener later.
    view = Utils.findRequiredView(source, R.id.header_right_iv, "field 'mHeaderRightIv' and method 'showAspectRadio'");
    target.mHeaderRightIv = Utils.castView(view, R.id.header_right_iv, "field 'mHeaderRightIv'", ImageView.class);
    headerRightIvView = view;
    // DebouncingOnClickListener suppresses a rapid second click, so a double tap calls
    // showAspectRadio once; the anonymous class captures target, which is why unbind must remove
    // it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showAspectRadio(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.realback_map, "field 'mShowMapIv' and method 'openMap'");
    target.mShowMapIv = Utils.castView(view, R.id.realback_map, "field 'mShowMapIv'", CheckBox.class);
    mapButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openMap(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.realback_puse, "field 'mVideoPauseIv' and method 'pauseVideo'");
    target.mVideoPauseIv = Utils.castView(view, R.id.realback_puse, "field 'mVideoPauseIv'", ImageView.class);
    pauseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.pauseVideo(clickedView);
      }
    });
    target.mTextMoveLayout = Utils.findRequiredViewAsType(source, R.id.realback_textmovelayout, "field 'mTextMoveLayout'", TextMoveLayout.class);
    target.mXSeekBar = Utils.findRequiredViewAsType(source, R.id.realback_seekBar, "field 'mXSeekBar'", RmSeekBar.class);
    target.mSpeedText = Utils.findRequiredViewAsType(source, R.id.tv_video_speed, "field 'mSpeedText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.realback_capture, "field 'mCaptureIv' and method 'capture'");
    target.mCaptureIv = Utils.castView(view, R.id.realback_capture, "field 'mCaptureIv'", ImageView.class);
    captureButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.capture(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_fullscreen_icon, "field 'mFullScreenIv' and method 'fullScreen'");
    target.mFullScreenIv = Utils.castView(view, R.id.video_fullscreen_icon, "field 'mFullScreenIv'", ImageView.class);
    fullScreenButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.fullScreen(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_left_iv, "field 'mHeaderLeftIv' and method 'back'");
    target.mHeaderLeftIv = Utils.castView(view, R.id.header_left_iv, "field 'mHeaderLeftIv'", ImageView.class);
    headerLeftButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.back(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.realback_more, "field 'mEvidenceMoreIv' and method 'evidenceMore'");
    // Stored without castView, so the field takes the plain View and no class check is made; the
    // same holds for the slow and fast controls below.
    target.mEvidenceMoreIv = view;
    evidenceMoreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.evidenceMore(clickedView);
      }
    });
    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'mParentLayout'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.realback_slow, "field 'mSlowIv' and method 'slowVideo'");
    target.mSlowIv = view;
    slowButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.slowVideo(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.realback_fast, "field 'mFastView' and method 'fastVideo'");
    target.mFastView = view;
    fastButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.fastVideo(clickedView);
      }
    });
    // These views are only looked up and stored; they get no listener and need no binder field.
    target.mStartTimeView = Utils.findRequiredView(source, R.id.realback_start_time, "field 'mStartTimeView'");
    target.mEndTimeView = Utils.findRequiredView(source, R.id.realback_end_time, "field 'mEndTimeView'");
    target.mSlidLayoutView = Utils.findRequiredViewAsType(source, R.id.slide_constraintLayout, "field 'mSlidLayoutView'", XConstraintLayout.class);
    // All four surface ids must resolve to RmSurfaceView, or the constructor throws.
    target.mLeftTopRmSurface = Utils.findRequiredViewAsType(source, R.id.video_surface_lefttop_layout, "field 'mLeftTopRmSurface'", RmSurfaceView.class);
    target.mRightTopRmSurface = Utils.findRequiredViewAsType(source, R.id.video_surface_righttop_layout, "field 'mRightTopRmSurface'", RmSurfaceView.class);
    target.mLeftBottomRmSurface = Utils.findRequiredViewAsType(source, R.id.video_surface_leftbottom_layout, "field 'mLeftBottomRmSurface'", RmSurfaceView.class);
    target.mRightBottomRmSurface = Utils.findRequiredViewAsType(source, R.id.video_surface_rightbottom_layout, "field 'mRightBottomRmSurface'", RmSurfaceView.class);
    target.mLandBottomView = Utils.findRequiredView(source, R.id.tv_playback_land_bottom, "field 'mLandBottomView'");
    target.mHeaderView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'mHeaderView'", HeaderView.class);
    target.mBackTopGroupView = Utils.findRequiredView(source, R.id.group_back_top_view, "field 'mBackTopGroupView'");
  }

  @Override
  public void unbind() {
    RealPlaybackActivity_refactor target = this.target;
    // A second unbind call fails here instead of reaching listener fields that were already
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this block every view field set by the constructor is null on the activity.
    target.mHeaderTitleTv = null;
    target.mHeaderRightIv = null;
    target.mShowMapIv = null;
    target.mVideoPauseIv = null;
    target.mTextMoveLayout = null;
    target.mXSeekBar = null;
    target.mSpeedText = null;
    target.mCaptureIv = null;
    target.mFullScreenIv = null;
    target.mHeaderLeftIv = null;
    target.mEvidenceMoreIv = null;
    target.mParentLayout = null;
    target.mSlowIv = null;
    target.mFastView = null;
    target.mStartTimeView = null;
    target.mEndTimeView = null;
    target.mSlidLayoutView = null;
    target.mLeftTopRmSurface = null;
    target.mRightTopRmSurface = null;
    target.mLeftBottomRmSurface = null;
    target.mRightBottomRmSurface = null;
    target.mLandBottomView = null;
    target.mHeaderView = null;
    target.mBackTopGroupView = null;

    // Each anonymous listener holds the target, so leaving it attached would keep the activity
    // reachable through its views; each view is detached and then forgotten.
    headerRightIvView.setOnClickListener(null);
    headerRightIvView = null;
    mapButtonView.setOnClickListener(null);
    mapButtonView = null;
    pauseButtonView.setOnClickListener(null);
    pauseButtonView = null;
    captureButtonView.setOnClickListener(null);
    captureButtonView = null;
    fullScreenButtonView.setOnClickListener(null);
    fullScreenButtonView = null;
    headerLeftButtonView.setOnClickListener(null);
    headerLeftButtonView = null;
    evidenceMoreButtonView.setOnClickListener(null);
    evidenceMoreButtonView = null;
    slowButtonView.setOnClickListener(null);
    slowButtonView = null;
    fastButtonView.setOnClickListener(null);
    fastButtonView = null;
  }
}
