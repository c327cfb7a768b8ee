// Stand-in for ChatKit (see models.IMessage): loads avatars and pictures into messages.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
