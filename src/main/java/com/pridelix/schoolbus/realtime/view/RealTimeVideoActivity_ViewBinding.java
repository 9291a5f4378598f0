/*
 * Connects ten buttons in the layout to their click handlers on RealTimeVideoActivity and removes
 * those connections on demand. The constructor looks up each required view by id, keeps it in a
 * field and sets a debouncing listener that forwards the click to the activity method of the same
 * name. unbind clears the target and then detaches every listener, so the views no longer reach
 * the activity; it may run only once per binding. Adding a button means adding the lookup, the
 * field and the matching lines in unbind together.
 */
package com.pridelix.schoolbus.realtime.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pridelix.schoolbus.R;

public final class RealTimeVideoActivity_ViewBinding implements Unbinder {
    private RealTimeVideoActivity target;

    public RealTimeVideoActivity_ViewBinding(RealTimeVideoActivity target) {
        // Binds against the activity's decor view, so each id may sit anywhere in the window's
        // view tree.
        this(target, target.getWindow().getDecorView());
    }

    public RealTimeVideoActivity_ViewBinding(final RealTimeVideoActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if an id is missing, and the quoted method name goes into that
        // error message to point at the handler.
        view = Utils.findRequiredView(source, R.id.iv_video_fullscreen, "method 'fullScreen'");
        // The view is kept only so that unbind can remove its listener later.
        this.fullScreenView = view;
        // ButterKnife's debouncing listener drops further clicks on any debounced view until the
        // main thread has posted back, so a quick double tap calls the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fullScreen(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_header_left_land, "method 'backPortrait'");
        this.backPortraitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backPortrait(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_header_left, "method 'backPrevious'");
        this.backPreviousView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backPrevious(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_video_left, "method 'videoLeft'");
        this.videoLeftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.videoLeft(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_video_right, "method 'videoRight'");
        this.videoRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.videoRight(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.cb_video_open_all, "method 'openAllVideo'");
        this.openAllVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openAllVideo(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.cb_video_sound, "method 'openSound'");
        this.openSoundView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openSound(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_header_right, "method 'videoMore'");
        this.videoMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.videoMore(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_video_snapshot, "method 'snapShot'");
        this.snapShotView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.snapShot(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.cb_video_open_channel, "method 'openChannel'");
        this.openChannelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openChannel(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Calling unbind a second time throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target releases the activity; the lines below also clear each listener,
        // because each anonymous listener keeps its own reference to the activity.
        target = null;

        fullScreenView.setOnClickListener(null);
        fullScreenView = null;
        backPortraitView.setOnClickListener(null);
        backPortraitView = null;
        backPreviousView.setOnClickListener(null);
        backPreviousView = null;
        videoLeftView.setOnClickListener(null);
        videoLeftView = null;
        videoRightView.setOnClickListener(null);
        videoRightView = null;
        openAllVideoView.setOnClickListener(null);
        openAllVideoView = null;
        openSoundView.setOnClickListener(null);
        openSoundView = null;
        videoMoreView.setOnClickListener(null);
        videoMoreView = null;
        snapShotView.setOnClickListener(null);
        snapShotView = null;
        openChannelView.setOnClickListener(null);
        openChannelView = null;
    }

    /**
     * One field per bound view, set in the constructor and nulled by unbind; none of them may be
     * used after unbind.
     */
    private View fullScreenView;
    private View backPortraitView;
    private View backPreviousView;
    private View videoLeftView;
    private View videoRightView;
    private View openAllVideoView;
    private View openSoundView;
    private View videoMoreView;
    private View snapShotView;
    private View openChannelView;
}
