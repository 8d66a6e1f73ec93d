/*
 * Stand-in for ShareSDK's share target (cn.sharesdk.framework.Platform) and its ShareParams. Only the
 * members this app calls. A share sends nothing: it is kept in lastShareParams / lastPlatformName
 * and completes at once through the listener's onComplete.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_TEXT = 1;
	private static final int ACTION_SHARE = 9;

	/** What the last share carried, and to which platform it went. */
	public static volatile ShareParams lastShareParams;
	public static volatile String lastPlatformName;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		lastShareParams = params;
		lastPlatformName = name;
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {
		public int shareType;
		public String text;
		public String title;
		public String titleUrl;
		public String url;
		public String imageUrl;
		public Bitmap imageData;
		public int hidden;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public void setHidden(int hidden) {
			this.hidden = hidden;
		}
	}
}
