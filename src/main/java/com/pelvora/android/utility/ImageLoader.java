package com.pelvora.android.utility;

// Only the type of SlidingMenuAdapter's imageLoader field; nothing calls it.
public class ImageLoader {
}
