/*
 * Loads an image from its address into a view with Glide, showing the placeholder until it comes
 * and when it fails; a thumbnail address, when given, shows first.
 */
package com.ralreno.oncon.glide;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public class GlideImageLoader {

    public static void load(String url, String thumbnailUrl, int placeholderResId, ImageView target) {
        RequestManager glide = Glide.with(target.getContext());
        Drawable placeholder = target.getContext().getDrawable(placeholderResId);
        RequestBuilder<Drawable> request = glide.load(url).placeholder(placeholder).error(placeholder);
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            request = request.thumbnail(glide.load(thumbnailUrl));
        }
        request.into(target);
    }
}
