/*
 * Butter Knife binding for RealPlaybackActivity. The constructor finds each required view under a
 * root view, casts it where a typed field needs it, assigns it to the activity's fields and sets
 * click listeners that forward to activity methods. Every view that receives a listener is also
 * kept in a field here, because unbind needs it to detach that listener. unbind reverses the work
 * by clearing the activity's fields and the listeners, and it may be called once only.
 */
package com.symetia.ceibaii.back.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.view.ChannelHorizontalScrollView;
import com.symetia.ceibaii.view.HeaderView;
import com.symetia.ceibaii.view.TextMoveLayout;
import com.symetia.rmseekbar.RmSeekBar;

public class RealPlaybackActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are live; unbind sets it to null, which marks the bindings as
   * cleared.
   */
  private RealPlaybackActivity target;

  /**
   * This and the other View fields below exist only so unbind can remove the click listeners
   * later; they are never read otherwise.
   */
  private View headerRightView;

  private View mapView;

  private View pauseView;

  private View captureView;

  private View fullScreenView;

  private View headerLeftView;

  private View moreView;

  private View slowView;

  private View fastView;

  private View videoLeftView;

  private View videoRightView;

  public RealPlaybackActivity_ViewBinding(RealPlaybackActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public RealPlaybackActivity_ViewBinding(final RealPlaybackActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing under source or the view is not of the
    // given class; the quoted description only names the field in that error message.
    target.mVideoChannelsHsv = Utils.findRequiredViewAsType(source, R.id.video_videochannelhorizontalscrollview, "field 'mVideoChannelsHsv'", ChannelHorizontalScrollView.class);
    target.mHeaderTitleTv = Utils.findRequiredViewAsType(source, R.id.header_center_title, "field 'mHeaderTitleTv'", TextView.class);
    target.mChannelCountlLlyt = Utils.findRequiredViewAsType(source, R.id.video_channelcount_contianer, "field 'mChannelCountlLlyt'", LinearLayout.class);
    // Looked up and cast in two steps because this view is both a field and a click target, and
    // the untyped reference is needed for the listener and for unbind.
    view = Utils.findRequiredView(source, R.id.header_right_iv, "field 'mHeaderRightIv' and method 'showAspectRadio'");
    target.mHeaderRightIv = Utils.castView(view, R.id.header_right_iv, "field 'mHeaderRightIv'", ImageView.class);
    headerRightView = view;
    // DebouncingOnClickListener drops clicks that follow another click too closely, so a fast
    // double tap calls showAspectRadio only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showAspectRadio(v);
      }
    });
    // The map toggle is bound as a CheckBox, but its click still goes to openMap rather than
    // through a checked-change listener.
    view = Utils.findRequiredView(source, R.id.realback_map, "field 'mShowMapIv' and method 'openMap'");
    target.mShowMapIv = Utils.castView(view, R.id.realback_map, "field 'mShowMapIv'", CheckBox.class);
    mapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openMap(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.realback_puse, "field 'mVideoPauseIv' and method 'pauseVideo'");
    target.mVideoPauseIv = Utils.castView(view, R.id.realback_puse, "field 'mVideoPauseIv'", ImageView.class);
    pauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pauseVideo(v);
      }
    });
    // These views have no click handler, so they are only found and cast and are not kept in a
    // local field.
    target.mDotsRg = Utils.findRequiredViewAsType(source, R.id.rg_realvideo_tips, "field 'mDotsRg'", RadioGroup.class);
    target.mTextMoveLayout = Utils.findRequiredViewAsType(source, R.id.realback_textmovelayout, "field 'mTextMoveLayout'", TextMoveLayout.class);
    target.mXSeekBar = Utils.findRequiredViewAsType(source, R.id.realback_seekBar, "field 'mXSeekBar'", RmSeekBar.class);
    target.mSpeedText = Utils.findRequiredViewAsType(source, R.id.tv_video_speed, "field 'mSpeedText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.realback_capture, "field 'mCaptureIv' and method 'capture'");
    target.mCaptureIv = Utils.castView(view, R.id.realback_capture, "field 'mCaptureIv'", ImageView.class);
    captureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.capture(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_fullscreen_icon, "field 'mFullScreenIv' and method 'fullScreen'");
    target.mFullScreenIv = Utils.castView(view, R.id.video_fullscreen_icon, "field 'mFullScreenIv'", ImageView.class);
    fullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fullScreen(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_left_iv, "field 'mHeaderLeftIv' and method 'back'");
    target.mHeaderLeftIv = Utils.castView(view, R.id.header_left_iv, "field 'mHeaderLeftIv'", ImageView.class);
    headerLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back(v);
      }
    });
    // Bound as a plain View without a cast, so the field's declared type needs only to be View.
    target.mProgressView = Utils.findRequiredView(source, R.id.progress_view, "field 'mProgressView'");
    // mEvidenceMoreIv, mSlowIv and mFastView are assigned the raw View with no cast, so their
    // declared type must be View or a supertype of it.
    view = Utils.findRequiredView(source, R.id.realback_more, "field 'mEvidenceMoreIv' and method 'evidenceMore'");
    target.mEvidenceMoreIv = view;
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.evidenceMore(v);
      }
    });
    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'mParentLayout'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.realback_slow, "field 'mSlowIv' and method 'slowVideo'");
    target.mSlowIv = view;
    slowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.slowVideo(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.realback_fast, "field 'mFastView' and method 'fastVideo'");
    target.mFastView = view;
    fastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fastVideo(v);
      }
    });
    // These views are required but not clickable; a missing id throws here instead of failing
    // later in the activity.
    target.mStartTimeView = Utils.findRequiredView(source, R.id.realback_start_time, "field 'mStartTimeView'");
    target.mEndTimeView = Utils.findRequiredView(source, R.id.realback_end_time, "field 'mEndTimeView'");
    target.mContainerView = Utils.findRequiredView(source, R.id.playback_container, "field 'mContainerView'");
    target.mLandBottomView = Utils.findRequiredView(source, R.id.tv_playback_land_bottom, "field 'mLandBottomView'");
    target.mHeaderView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'mHeaderView'", HeaderView.class);
    target.mBackTopGroupView = Utils.findRequiredView(source, R.id.group_back_top_view, "field 'mBackTopGroupView'");
    // video_left and video_right have no activity field; they are looked up only to attach the
    // page-scroll handlers and are kept only for unbind.
    view = Utils.findRequiredView(source, R.id.video_left, "method 'scrollPagesByLeft'");
    videoLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.scrollPagesByLeft(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_right, "method 'scrollPagesByRight'");
    videoRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.scrollPagesByRight(v);
      }
    });
  }

  @Override
  public void unbind() {
    RealPlaybackActivity target = this.target;
    // A second call to unbind throws instead of failing on the already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so any later unbind call takes the throwing path above.
    this.target = null;

    // Nulling the activity's fields stops it from keeping views of a layout that is being torn
    // down.
    target.mVideoChannelsHsv = null;
    target.mHeaderTitleTv = null;
    target.mChannelCountlLlyt = null;
    target.mHeaderRightIv = null;
    target.mShowMapIv = null;
    target.mVideoPauseIv = null;
    target.mDotsRg = null;
    target.mTextMoveLayout = null;
    target.mXSeekBar = null;
    target.mSpeedText = null;
    target.mCaptureIv = null;
    target.mFullScreenIv = null;
    target.mHeaderLeftIv = null;
    target.mProgressView = null;
    target.mEvidenceMoreIv = null;
    target.mParentLayout = null;
    target.mSlowIv = null;
    target.mFastView = null;
    target.mStartTimeView = null;
    target.mEndTimeView = null;
    target.mContainerView = null;
    target.mLandBottomView = null;
    target.mHeaderView = null;
    target.mBackTopGroupView = null;

    // Each listener captures target, so removing it breaks the reference from the view back to the
    // activity.
    headerRightView.setOnClickListener(null);
    headerRightView = null;
    mapView.setOnClickListener(null);
    mapView = null;
    pauseView.setOnClickListener(null);
    pauseView = null;
    captureView.setOnClickListener(null);
    captureView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
    headerLeftView.setOnClickListener(null);
    headerLeftView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    slowView.setOnClickListener(null);
    slowView = null;
    fastView.setOnClickListener(null);
    fastView = null;
    // The page-scroll views are handled like the others, even though they never had a field on the
    // activity.
    videoLeftView.setOnClickListener(null);
    videoLeftView = null;
    videoRightView.setOnClickListener(null);
    videoRightView = null;
  }
}
