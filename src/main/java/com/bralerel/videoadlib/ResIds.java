package com.bralerel.videoadlib;

/**
 * Public aliases for the library's R resource ids, grouped by type, so code outside the package
 * can refer to the ad screen's layout, views, drawables and animations.
 */
public final class ResIds {

    /**
     * Ids of the views in vac_video_activity that AdvActivity looks up.
     */
    public static final class ViewIds {

        public static final int bottom_label = R.id.bottom_label;
        public static final int bottom_tab = R.id.bottom_tab;
        public static final int close_img = R.id.close_img;
        public static final int data_free_img = R.id.data_free_img;
        public static final int img_down_arrow = R.id.img_down_arrow;
        public static final int linear_webview = R.id.linear_webview;
        public static final int replay_close_img = R.id.replay_close_img;
        public static final int replay_img = R.id.replay_img;
        public static final int scroll = R.id.scroll;
        public static final int swipe_up_img = R.id.swipe_up_img;
        public static final int video_view = R.id.video_view;
        public static final int volume = R.id.volume;
        public static final int webview = R.id.webview;
    }

    public static final class LayoutIds {

        public static final int vac_video_activity = R.layout.vac_video_activity;
    }

    /**
     * Some of these drawables are never set in AdvActivity's code and may only be referenced from
     * the layout.
     */
    public static final class DrawableIds {

        public static final int bordered_background = R.drawable.bordered_background;
        public static final int close = R.drawable.close;
        public static final int down_arrow = R.drawable.down_arrow;
        public static final int img_data_free = R.drawable.img_data_free;
        public static final int mute = R.drawable.mute;
        public static final int replay = R.drawable.replay;
        public static final int replay_close = R.drawable.replay_close;
        public static final int up_arrow = R.drawable.up_arrow;
        public static final int volume = R.drawable.volume;
        public static final int white_background = R.drawable.white_background;
    }

    /**
     * Show and hide animations for the action web panel.
     */
    public static final class AnimIds {

        public static final int view_hide = R.anim.view_hide;
        public static final int view_show = R.anim.view_show;
    }
}
