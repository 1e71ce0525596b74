/*
 * Looks up each required view by id under a root view, stores it in a RealVideoActivity field, and
 * attaches debounced click listeners that forward to the activity's handler methods. The
 * constructor does all lookups at once, so every listed id must already exist in the inflated
 * layout when it runs, or the lookup throws an error quoting the field or method text. Views that
 * carry a listener are also kept in this object's own fields so that unbind can detach them later.
 * unbind reverses the work, may be called only once, nulls the activity's view fields and removes
 * all twelve listeners.
 */
package com.symetia.ceibaii.real.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.view.ChannelHorizontalScrollView;
import com.symetia.ceibaii.view.XConstraintLayout;
import com.symetia.rmsurface.RmSurfaceView;

/**
 * 实时视频页面视图绑定类
 * 使用ButterKnife框架自动生成的代码，替代传统findViewById方式
 * 
 * 主要功能：
 * - 自动绑定布局中的各种视图控件
 * - 管理视图的生命周期和资源释放
 * - 为按钮点击事件添加防抖动处理
 */
public final class RealVideoActivity_ViewBinding implements Unbinder {
  /** 目标Activity实例 */
  private RealVideoActivity target;

  // 视图引用变量，用于在unbind时清理点击监听器
  private View openAllVideoView;      // 一键打开所有视频
  /**
   * Each of these holds the same view object that received a click listener, because unbind needs
   * a handle to call setOnClickListener(null) on it.
   */
  private View snapShotView;          // 截图功能
  private View videoMuteView;         // 静音控制
  private View realVideoMapView;      // 地图切换
  private View talkView;              // 对讲功能
  private View fullScreenView;        // 全屏切换
  private View backPreviousView;      // 返回上一页
  private View videoMoreView;         // 更多操作
  private View openChannelView;       // 开启通道
  private View backPortraitView;      // 返回竖屏
  /**
   * videoLeftView and videoRightView are the only references kept to the arrow buttons, since the
   * activity receives their click methods but has no field for them.
   */
  private View videoLeftView;         // 左移视频窗口
  private View videoRightView;        // 右移视频窗口

  /**
   * 构造函数 - 使用Activity默认布局
   * 
   * @param target Activity实例
   */
  public RealVideoActivity_ViewBinding(RealVideoActivity target) {
    // The window's decor view is the search root, so any id in the activity's content can be
    // found; setContentView must have run before this, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * 构造函数 - 使用指定根视图
   * 
   * @param target Activity实例
   * @param source 根视图
   */
  public RealVideoActivity_ViewBinding(RealVideoActivity target, View source) {
    // Kept only so unbind can reach the activity and detect a second call; the listeners below
    // capture the constructor parameter, not this field.
    this.target = target;

    // ========== 绑定各种视图控件 ==========
    
    // 一键打开所有视频复选框 + 点击监听器
    View view = Utils.findRequiredView(source, R.id.video_open_all_icon, "field 'mOpenAllChannelsIv' and method 'openAllVideo'");
    // castView checks that the found view really is a CheckBox and throws an error naming the
    // field if it is not; the same object then serves both the field and the listener.
    target.mOpenAllChannelsIv = Utils.castView(view, R.id.video_open_all_icon, "field 'mOpenAllChannelsIv'", CheckBox.class);
    openAllVideoView = view;
    // This listener type ignores a click that arrives while an earlier debounced click is still
    // being handled, and its enable flag is shared by all instances, so a tap on one of these
    // buttons briefly suppresses taps on the others too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked CheckBox itself; because a CompoundButton toggles before calling its
        // listener, openAllVideo sees the new checked state, not the old one.
        target.openAllVideo(p0);
      }
    });
    
    // 截图图标 + 点击监听器
    view = Utils.findRequiredView(source, R.id.video_snapshot_icon, "field 'mSnapshotImageView' and method 'snapShot'");
    target.mSnapshotImageView = Utils.castView(view, R.id.video_snapshot_icon, "field 'mSnapshotImageView'", ImageView.class);
    snapShotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.snapShot(p0);
      }
    });
    
    // 静音控制复选框 + 点击监听器
    view = Utils.findRequiredView(source, R.id.video_mute_icon, "field 'mVoiceControlIv' and method 'videoMute'");
    target.mVoiceControlIv = Utils.castView(view, R.id.video_mute_icon, "field 'mVoiceControlIv'", CheckBox.class);
    videoMuteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoMute(p0);
      }
    });
    
    // 地图切换复选框 + 点击监听器
    view = Utils.findRequiredView(source, R.id.video_map_icon, "field 'mMapControlIv' and method 'realVideoMap'");
    target.mMapControlIv = Utils.castView(view, R.id.video_map_icon, "field 'mMapControlIv'", CheckBox.class);
    realVideoMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.realVideoMap(p0);
      }
    });
    
    // 对讲功能复选框 + 点击监听器
    view = Utils.findRequiredView(source, R.id.video_talk_icon, "field 'mTalkControlCb' and method 'talk'");
    target.mTalkControlCb = Utils.castView(view, R.id.video_talk_icon, "field 'mTalkControlCb'", CheckBox.class);
    talkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.talk(p0);
      }
    });
    
    // 全屏切换图标 + 点击监听器
    view = Utils.findRequiredView(source, R.id.video_fullscreen_icon, "field 'mFullScreenIv' and method 'fullScreen'");
    target.mFullScreenIv = Utils.castView(view, R.id.video_fullscreen_icon, "field 'mFullScreenIv'", ImageView.class);
    fullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fullScreen(p0);
      }
    });
    
    // 视频通道水平滚动视图
    target.mVideoChannelsHsv = Utils.findRequiredViewAsType(source, R.id.video_videochannelhorizontalscrollview, "field 'mVideoChannelsHsv'", ChannelHorizontalScrollView.class);
    
    // 通道复选框容器布局
    target.mVideoChannelView = Utils.findRequiredView(source, R.id.video_checkbox_linearlayout, "field 'mVideoChannelView'");
    
    // 通道数量容器布局
    target.mChannelCountLinearLayout = Utils.findRequiredViewAsType(source, R.id.video_channelcount_contianer, "field 'mChannelCountLinearLayout'", LinearLayout.class);
    
    // 返回按钮 + 点击监听器
    view = Utils.findRequiredView(source, R.id.header_left_iv, "field 'mBackImageView' and method 'backPrevious'");
    target.mBackImageView = Utils.castView(view, R.id.header_left_iv, "field 'mBackImageView'", ImageView.class);
    backPreviousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPrevious(p0);
      }
    });
    
    // 视频比例切换按钮 + 点击监听器
    view = Utils.findRequiredView(source, R.id.header_right_iv, "field 'mVideoScaleImageView' and method 'videoMore'");
    // The right header icon is stored as mVideoScaleImageView, but its click goes to videoMore, so
    // a change to one handler does not carry over to the other by name.
    target.mVideoScaleImageView = Utils.castView(view, R.id.header_right_iv, "field 'mVideoScaleImageView'", ImageView.class);
    videoMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoMore(p0);
      }
    });
    
    // 开启通道图标 + 点击监听器
    view = Utils.findRequiredView(source, R.id.video_open_channel_icon, "field 'mOpenChannelView' and method 'openChannel'");
    // Like the other CheckBox bindings, the checked state has already flipped when openChannel
    // runs.
    target.mOpenChannelView = Utils.castView(view, R.id.video_open_channel_icon, "field 'mOpenChannelView'", CheckBox.class);
    openChannelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openChannel(p0);
      }
    });
    
    // 水平滚动视图指示点
    target.mHorizontalScrollViewDotsView = Utils.findRequiredView(source, R.id.horizontal_scrollview, "field 'mHorizontalScrollViewDotsView'");
    
    // 实时视频头部视图
    target.mVideoPortHeaderView = Utils.findRequiredView(source, R.id.real_video_headerview, "field 'mVideoPortHeaderView'");
    
    // 父布局容器
    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'mParentLayout'", ConstraintLayout.class);
    
    // 横屏返回按钮 + 点击监听器
    view = Utils.findRequiredView(source, R.id.header_left_iv_land, "field 'mBackLandView' and method 'backPortrait'");
    // This landscape back button is bound separately from the portrait one at header_left_iv, so
    // both ids must exist in the layout at the same time.
    target.mBackLandView = Utils.castView(view, R.id.header_left_iv_land, "field 'mBackLandView'", ImageView.class);
    backPortraitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPortrait(p0);
      }
    });
    
    // 顶部组视图
    target.mTopGroupView = Utils.findRequiredView(source, R.id.group_top_view, "field 'mTopGroupView'");
    
    // 滑动约束布局
    target.mSlidLayoutView = Utils.findRequiredViewAsType(source, R.id.slide_constraintLayout, "field 'mSlidLayoutView'", XConstraintLayout.class);
    
    // 四个视频窗口的RmSurfaceView
    target.mLeftTopRmSurface = Utils.findRequiredViewAsType(source, R.id.real_surface_lefttop_layout, "field 'mLeftTopRmSurface'", RmSurfaceView.class);
    // findRequiredViewAsType combines the lookup with the type check; the four surfaces get no
    // listener, so unbind only nulls them on the activity and keeps no local reference.
    target.mRightTopRmSurface = Utils.findRequiredViewAsType(source, R.id.real_surface_righttop_layout, "field 'mRightTopRmSurface'", RmSurfaceView.class);
    target.mLeftBottomRmSurface = Utils.findRequiredViewAsType(source, R.id.real_surface_leftbottom_layout, "field 'mLeftBottomRmSurface'", RmSurfaceView.class);
    target.mRightBottomRmSurface = Utils.findRequiredViewAsType(source, R.id.real_surface_rightbottom_layout, "field 'mRightBottomRmSurface'", RmSurfaceView.class);
    
    // 左右移动视频窗口按钮 + 点击监听器
    view = Utils.findRequiredView(source, R.id.video_left, "method 'videoLeft'");
    // Only a method is bound here, so the error text names just the method and no cast is needed.
    videoLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoLeft(p0);
      }
    });
    // Same pattern as the left button; a missing video_right id makes construction fail even if
    // every earlier lookup succeeded.
    view = Utils.findRequiredView(source, R.id.video_right, "method 'videoRight'");
    videoRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoRight(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RealVideoActivity target = this.target;
    // Clearing this.target before any other work makes a second unbind call fail fast with this
    // exception instead of running the null assignments again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // ========== 清理视图引用 ==========
    target.mOpenAllChannelsIv = null;
    target.mSnapshotImageView = null;
    target.mVoiceControlIv = null;
    target.mMapControlIv = null;
    target.mTalkControlCb = null;
    target.mFullScreenIv = null;
    target.mVideoChannelsHsv = null;
    target.mVideoChannelView = null;
    target.mChannelCountLinearLayout = null;
    target.mBackImageView = null;
    target.mVideoScaleImageView = null;
    target.mOpenChannelView = null;
    target.mHorizontalScrollViewDotsView = null;
    target.mVideoPortHeaderView = null;
    target.mParentLayout = null;
    target.mBackLandView = null;
    target.mTopGroupView = null;
    target.mSlidLayoutView = null;
    target.mLeftTopRmSurface = null;
    target.mRightTopRmSurface = null;
    target.mLeftBottomRmSurface = null;
    target.mRightBottomRmSurface = null;

    // ========== 清理点击监听器 ==========
    openAllVideoView.setOnClickListener(null);
    openAllVideoView = null;
    snapShotView.setOnClickListener(null);
    snapShotView = null;
    videoMuteView.setOnClickListener(null);
    videoMuteView = null;
    realVideoMapView.setOnClickListener(null);
    realVideoMapView = null;
    talkView.setOnClickListener(null);
    talkView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
    backPreviousView.setOnClickListener(null);
    backPreviousView = null;
    videoMoreView.setOnClickListener(null);
    videoMoreView = null;
    openChannelView.setOnClickListener(null);
    openChannelView = null;
    backPortraitView.setOnClickListener(null);
    backPortraitView = null;
    videoLeftView.setOnClickListener(null);
    videoLeftView = null;
    videoRightView.setOnClickListener(null);
    videoRightView = null;
  }
}
