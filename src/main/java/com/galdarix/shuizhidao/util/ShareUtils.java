/*
 * Static helpers that each send one share to QQ, WeChat chat, WeChat Moments or Sina Weibo through
 * ShareSDK. Every method builds that platform's share parameters from the text, optional image URL
 * and link, then fetches the platform object by name. It attaches the caller's listener and calls
 * share, so the result arrives through the listener rather than as a return value. No state is
 * kept between calls.
 */
package com.galdarix.shuizhidao.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.base.MyApplication;

/**
 * 分享方式
 */

public class ShareUtils {

    public static void share_QQ(String textDody, String imageUrl, String url, PlatformActionListener listener){
        QQ.ShareParams QQSp = new QQ.ShareParams();
        // A non-null image URL switches to share type 4 with the image attached, and null falls
        // back to a plain text share; an empty string still takes the image path.
        if(imageUrl != null){
            QQSp.setShareType(4);
            QQSp.setImageUrl(imageUrl);
        }else
            QQSp.setShareType(Platform.SHARE_TEXT);


        QQSp.setText(textDody);
        // The title is a fixed string, and the caller's url is attached as the title link.
        QQSp.setTitle("海尔水之道");
        QQSp.setTitleUrl(url);
        Platform QQShare = ShareSDK.getPlatform(QQ.NAME);
        // The listener is attached before share is called, so it is in place when the share
        // starts.
        QQShare.setPlatformActionListener(listener);
        QQShare.share(QQSp);
    }

    public static void share_Wechat(String textDody, String imageUrl, String url,PlatformActionListener listener){
        Wechat.ShareParams WechatSp = new Wechat.ShareParams();
        if(imageUrl != null){
            WechatSp.setShareType(4);
            WechatSp.setImageUrl(imageUrl);
        }else {
            WechatSp.setShareType(Platform.SHARE_TEXT);
            // Text-only WeChat shares also set hidden to 1, which the image case does not set.
            WechatSp.setHidden(1);
        }

        WechatSp.setText(textDody);
        WechatSp.setTitle("海尔水之道");
        // WeChat takes the link through setUrl rather than the title URL used for QQ.
        WechatSp.setUrl(url);
        Platform WechatSpShare = ShareSDK.getPlatform(Wechat.NAME);
        WechatSpShare.setPlatformActionListener(listener);
        WechatSpShare.share(WechatSp);
    }

    public static void share_WechatMoments(String textDody, String imageUrl, String url,PlatformActionListener listener){
        WechatMoments.ShareParams wechatMomentsSp = new WechatMoments.ShareParams();
        // Moments always uses share type 4; when the image URL is null or empty, the launcher icon
        // is sent as image data, so an image is always supplied.
        wechatMomentsSp.setShareType(4);

        Bitmap logoBitmap = BitmapFactory.decodeResource(MyApplication.instance().getResources(), R.mipmap.ic_launcher);
        if(imageUrl != null && !imageUrl.equals(""))
            wechatMomentsSp.setImageUrl(imageUrl);
        else
            wechatMomentsSp.setImageData(logoBitmap);

        // The caller's text becomes the title here, and no separate body text is set.
        wechatMomentsSp.setTitle(textDody);
        wechatMomentsSp.setUrl(url);
        Platform wechatMomentsShare = ShareSDK.getPlatform(WechatMoments.NAME);
        wechatMomentsShare.setPlatformActionListener(listener);
        wechatMomentsShare.share(wechatMomentsSp);
    }

    public static void share_Sina(String textDody, String imageUrl, String url, PlatformActionListener listener){
        Platform.ShareParams SinaWeiboSp = new Platform.ShareParams();
        // Weibo gets no title or link field, so the url is appended right after the text with no
        // separator; imageUrl is passed on even when null.
        SinaWeiboSp.setText(textDody+url);
        SinaWeiboSp.setImageUrl(imageUrl);
        Platform sinaweiboShare = ShareSDK.getPlatform(SinaWeibo.NAME);
        sinaweiboShare.setPlatformActionListener(listener);
        sinaweiboShare.share(SinaWeiboSp);
    }
}
