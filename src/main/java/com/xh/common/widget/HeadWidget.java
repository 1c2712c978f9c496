/*
 * Builds a view with a header whose left image takes a click listener, and inflates the given
 * layout into the fl_head_content container below it; getContentView returns the combined view.
 */
package com.xh.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xh.ztkt.R;

/**
 * 带返回图片的头部，下面是传入的布局
 */
public class HeadWidget {
    private final View contentView;

    public HeadWidget(Context context, int layoutResId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.head_widget, null);
        ViewGroup content = contentView.findViewById(R.id.fl_head_content);
        // attachToRoot true puts the layout inside the container, which supplies its layout
        // params.
        inflater.inflate(layoutResId, content, true);
    }

    public View getContentView() {
        return contentView;
    }

    public void setLeftImgOnClickListener(View.OnClickListener listener) {
        contentView.findViewById(R.id.iv_head_left).setOnClickListener(listener);
    }
}
