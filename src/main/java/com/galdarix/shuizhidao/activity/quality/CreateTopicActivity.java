/*
 * Lets the user write a post with a title, a body and up to eight picture slots. Each picture is
 * cropped and uploaded as soon as it is chosen, and publishing posts the topic with the pictures
 * added to the body. A pick starts from the next empty slot through a selection popup and returns
 * in onActivityResult, which crops it and then uploads the crop. On success the returned URL goes
 * into urls and the ImgInfo into moreImgInfoList at the same index, and moreImgNum advances.
 * Publishing turns each stored URL into an img tag in the body and posts the result with the group
 * id taken from the "sid" extra.
 */
package com.galdarix.shuizhidao.activity.quality;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.HttpProtoHelper;
import com.galdarix.shuizhidao.util.ImageUtil;
import com.galdarix.shuizhidao.util.PublicUtil;
import com.galdarix.shuizhidao.view.ContainsEmojiEditText;
import com.galdarix.shuizhidao.view.SelectPicPopupWindow;
import com.galdarix.shuizhidao.vo.ImgInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTopicActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Slots 0 to 7 in the order of the views img_user_more_1 to img_user_more_8; slot i shows
     * entry i of moreImgInfoList.
     */
    ImageView moreImg[] = new ImageView[8];
    private TextView saveButton;    // 保存按钮
    private TextView imageNum;
    private TextView titletv;
    private ImageView backBtn;
    private ContainsEmojiEditText works_content;
    private ContainsEmojiEditText nameEdit;
    /**
     * Number of uploaded pictures, which is also the index of the next empty slot. A click on
     * exactly that slot starts a new pick and any other slot opens a preview: with 2 pictures,
     * slot 2 adds a picture and slots 0 and 1 open a preview.
     */
    private int moreImgNum;
    /**
     * Kept index-aligned with urls: entry i is the cropped file whose server URL is urls.get(i),
     * so a delete removes the same index from both lists.
     */
    private List<ImgInfo> moreImgInfoList;
    /**
     * Slot that will show the next successful upload; it is set when a pick starts from a slot
     * click.
     */
    private ImageView curImgView;
    /**
     * URLs returned by picture uploads, in upload order; at publish time each one becomes an img
     * tag in the body.
     */
    public List<String> urls = new ArrayList<String>();
    /**
     * Not sent to the server; only passed back to the caller in the result intent.
     */
    private String tab;
    /**
     * Taken from the "sid" extra, sent as gid when publishing and passed back to the caller as
     * "sid".
     */
    private String id;
    public SelectPicPopupWindow menuWindow;
    /**
     * Screen size in pixels, set in initView and used to size both popups and the square preview.
     */
    public static int deviceWidth;
    public static int deviceHeight;
    private int uplaodtag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before setContentView, so they are set before any click handler can
        // use them.
        id = getIntent().getStringExtra("sid");
        tab = getIntent().getStringExtra("tab");
        setContentView(R.layout.activity_createtopic);
    }

    @Override
    protected void initView() {

        // 配置UIL
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024) // 100 Mb
                .diskCacheFileCount(300)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);

        // 获取屏幕大小
        deviceWidth = getResources().getDisplayMetrics().widthPixels;
        deviceHeight = getResources().getDisplayMetrics().heightPixels;

        uplaodtag = 0;

        PublicUtil.cerPathStr = null;
        PublicUtil.cerPath = null;
        titletv = (TextView)findViewById(R.id.titletv);
        titletv.setText("发帖");
        backBtn = (ImageView)findViewById(R.id.leftbtn);
        works_content = (ContainsEmojiEditText)findViewById(R.id.works_content);
        moreImg[0] = (ImageView) findViewById(R.id.img_user_more_1);
        moreImg[1] = (ImageView) findViewById(R.id.img_user_more_2);
        moreImg[2] = (ImageView) findViewById(R.id.img_user_more_3);
        moreImg[3] = (ImageView) findViewById(R.id.img_user_more_4);
        moreImg[4] = (ImageView) findViewById(R.id.img_user_more_5);
        moreImg[5] = (ImageView) findViewById(R.id.img_user_more_6);
        moreImg[6] = (ImageView) findViewById(R.id.img_user_more_7);
        moreImg[7] = (ImageView) findViewById(R.id.img_user_more_8);
        saveButton = (TextView)findViewById(R.id.righttv);
        // The shared title bar's right text becomes the publish button (发布), and its left image
        // becomes the back button.
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("发布");
        imageNum = (TextView)findViewById(R.id.image_count);
        backBtn.setVisibility(View.VISIBLE);
        nameEdit = (ContainsEmojiEditText)findViewById(R.id.input_name);
    }

    @Override
    protected void initData() {
        // Starting at zero pictures makes slot 0 the only slot that starts a pick.
        moreImgNum = 0;
        moreImgInfoList = new ArrayList<ImgInfo>();
    }

    @Override
    protected void setListener() {
        // Reads the moreImg array, so initView must have filled it before this runs.
        moreImg[0].setOnClickListener(this);
        moreImg[1].setOnClickListener(this);
        moreImg[2].setOnClickListener(this);
        moreImg[3].setOnClickListener(this);
        moreImg[4].setOnClickListener(this);
        moreImg[5].setOnClickListener(this);
        moreImg[6].setOnClickListener(this);
        moreImg[7].setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The eight slot ids map to indexes 0 to 7 for handleImgMoreClick; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.img_user_more_1:
                handleImgMoreClick(0);
                break;
            case R.id.img_user_more_2:
                handleImgMoreClick(1);
                break;
            case R.id.img_user_more_3:
                handleImgMoreClick(2);
                break;
            case R.id.img_user_more_4:
                handleImgMoreClick(3);
                break;
            case R.id.img_user_more_5:
                handleImgMoreClick(4);
                break;
            case R.id.img_user_more_6:
                handleImgMoreClick(5);
                break;
            case R.id.img_user_more_7:
                handleImgMoreClick(6);
                break;
            case R.id.img_user_more_8:
                handleImgMoreClick(7);
                break;
            case R.id.leftbtn:
                finish();
                break;
            case R.id.righttv:
                String title = nameEdit.getText().toString();
                String content = works_content.getText().toString();
                // The title is checked before the content, so when both are empty only the title
                // toast (请先填写帖子标题) appears.
                if (title != null && !"".equals(title)){
                    if (content != null && !"".equals(content)){
                        // 上传服务器
                        for (String url : urls){
                            content += "<img class='lazy' "
                                    + "src='" + Constants.HTTP + "/static/img/loading.gif' "
                                    + "data-original='" + url + "' "
                                    + "onerror=\"this.src='" + Constants.HTTP + "/static/img/default_avatar.png'\""
                                    + "/>";

                        }
                        createTopIc(title, content, id);
                    } else {
                        DialogUtil.showToast(CreateTopicActivity.this, "请先填写帖子内容");
                    }
                } else {
                    DialogUtil.showToast(CreateTopicActivity.this, "请先填写帖子标题");
                }
                break;
            default:

        }
    }

    // 发帖子
    public void createTopIc(String title, String content, String id){
        // Sends four form fields: token, gid, title and content. The progress dialog shown next
        // stays up until one of the callbacks dismisses it.
        RequestParams params = new RequestParams();
        params.put("token", DataManager.getInstance().getToken(this));
        params.put("gid", id);
        params.put("title", title);
        params.put("content", content);
        showProgress(R.string.loading_create);
        // Only a retCode containing "200" together with a data field counts as created. In that
        // case the caller gets RESULT_OK with the same sid and tab, and the screen closes; any other
        // reply shows 创建失败.
        MyApplication.client.post(Constants.CREATE_TOPIC, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                // A network or HTTP failure shows the error405 string, and the screen stays open
                // so the user can publish again.
                super.onFailure(error, content);
                dismissProgress();
                DialogUtil.showToast(CreateTopicActivity.this, getString(R.string.error405));
            }

            @Override
            public void onSuccess(String content) {
                dismissProgress();
                // An empty or null reply counts as a failure, just like a reply that is not JSON.
                if (content != null && !content.equals("")) {
                    Log.i("url", content);
                    try {
                        JSONObject json = new JSONObject(content);
                        if (json.getString("retCode").contains("200")) {
                            if (json.has("data")){
                                Intent intent = new Intent();
                                intent.putExtra("sid",CreateTopicActivity.this.id);
                                intent.putExtra("tab",tab);
                                setResult(RESULT_OK,intent);
                                finish();
                            } else {
                                DialogUtil.showToast(CreateTopicActivity.this, "创建失败");
                            }
                        } else {
                            DialogUtil.showToast(CreateTopicActivity.this, "创建失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.showToast(CreateTopicActivity.this, "创建失败");
                    }
                } else {
                    DialogUtil.showToast(CreateTopicActivity.this, "创建失败");
                }
            }
        });
    }

    /**
     * Starts a pick when index equals moreImgNum. For any other index it opens a preview of that
     * picture, which can delete the picture and close the gaps in the slots.
     */
    private void handleImgMoreClick(final int index) {
        if (moreImgNum == index) {
            // Hides the soft keyboard for whichever view has focus before the picker shows; this
            // is skipped when no view has focus.
            if (getCurrentFocus() != null){
                ((InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            curImgView = moreImg[index];


            // The popup is anchored on uploadlv; whatever the user picks comes back through
            // onActivityResult.
            PublicUtil.showSelectPopup(R.id.uploadlv, deviceWidth, deviceHeight, this);
        } else {
            // 查看已上传大图
            menuWindow = new SelectPicPopupWindow(deviceWidth, deviceHeight, 1, 0, this);
            menuWindow.showAtLocation((View) this.findViewById(R.id.uploadlv),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            // The preview decodes the cropped file of entry index, not the original picture.
            showToastImgView(menuWindow.bigimage, moreImgInfoList.get(index).getCropPath());
            menuWindow.backbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuWindow.dismiss();
                }
            });
            menuWindow.deletebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same index is removed from both lists so URL i and picture i still
                    // belong together.
                    moreImgInfoList.remove(index);
                    urls.remove(index);
                    // Redraws every slot so the remaining pictures close the gap. For example,
                    // with 3 pictures, deleting index 0 draws the old entries 1 and 2 in slots 0
                    // and 1. Slots 2 to 7 are hidden, their bitmap is cleared and their background
                    // is reset to photo_btn.
                    for (int i = 0; i < moreImg.length; i++) {
                        if (moreImgInfoList.size() > i) {
                            ImgInfo tempimg = moreImgInfoList.get(i);
                            PublicUtil.showPicOnImgView(moreImg[i], tempimg.getCropPath());
                            moreImg[i].setVisibility(View.VISIBLE);
                        } else {
                            moreImg[i].setVisibility(View.GONE);
                            moreImg[i].setImageBitmap(null);
                            moreImg[i].setBackgroundResource(R.drawable.photo_btn);
                        }
                    }
                    // The count returns to the list size, and when fewer than 8 remain the next
                    // empty slot is shown as the add button. In the example above moreImgNum
                    // becomes 2 and slot 2 reappears.
                    moreImgNum = moreImgInfoList.size();
                    imageNum.setText(String.valueOf(moreImgNum));
                    if (moreImgNum < 8)
                        moreImg[moreImgNum].setVisibility(View.VISIBLE);
                    menuWindow.dismiss();
                }
            });
        }
    }

    /*
    * 展示裁剪过的图片
    * */
    private void showToastImgView(ImageView iv, String path) {
        // The bitmap is decoded with a 100 by 100 request to keep memory low, and the view is then
        // sized to a square as wide as the screen.
        iv.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams para;
        para = iv.getLayoutParams();
        Bitmap pic = ImageUtil.decodeSampledBitmap(path, 100, 100);
        para.width = deviceWidth;
        para.height = deviceWidth;
        iv.setLayoutParams(para);
        iv.setImageBitmap(pic);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled pick or crop, is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Request 0 gets the chosen picture's Uri from data, while request 1 uses the
                    // original Uri held in PublicUtil.curImgInfo. Both start a 130 by 130 crop,
                    // whose result is handled under request code 3.
                    PublicUtil.startActionCrop(this, data.getData(), 130, 130);
                    break;
                case 1:
                    PublicUtil.startActionCrop(this, PublicUtil.curImgInfo.getOrigUri(), 130, 130);
                    break;
                case 3:
                    // 裁剪完成，上传图片
                    if (curImgView == null)
                        curImgView = moreImg[moreImgNum];
                    // Builds a new ImgInfo from the five fields of PublicUtil.curImgInfo; this
                    // object, not the shared one, is what the upload callback stores.
                    ImgInfo imgInfo = new ImgInfo();
                    imgInfo.setCropPath(PublicUtil.curImgInfo.getCropPath());
                    imgInfo.setCropUri(PublicUtil.curImgInfo.getCropUri());
                    imgInfo.setImgcontent(PublicUtil.curImgInfo.getImgcontent());
                    imgInfo.setOrigPath(PublicUtil.curImgInfo.getOrigPath());
                    imgInfo.setOrigUri(PublicUtil.curImgInfo.getOrigUri());

                    // The limit is checked against urls, so only successful uploads count. At 6
                    // URLs the toast appears and nothing is uploaded.
                    if (urls.size() >= 6){
                        DialogUtil.showToast(CreateTopicActivity.this, "最多上传6张图片");
                        break;
                    }
                    showProgress(R.string.uploadstr);
                    // The token goes in the query string, and the cropped file, not the original,
                    // is the one sent.
                    String url = Constants.TOPIC_IMAGE + "?token=" + DataManager.getInstance().getToken(this);
                    try {
                        HttpProtoHelper.uploadFile(imgInfo.getCropPath(), url, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                dismissProgress();
                                super.onSuccess(content);
                                // A null or empty reply dismisses the progress dialog and shows no
                                // message.
                                if (content != null && !content.equals("")) {
                                    Log.i("url", content);
                                    try {
                                        JSONObject json = new JSONObject(content);
                                        if (json.getString("retCode").contains("200")) {
                                            if (json.has("data")){

                                                // The count advances first, then the next slot is
                                                // revealed while it stays under 8. The URL and the
                                                // ImgInfo are appended at the same index. On the
                                                // first upload moreImgNum goes from 0 to 1, slot 1
                                                // appears and urls.get(0) holds the returned data.
                                                moreImgNum++;
                                                if (moreImgNum < 8)
                                                    moreImg[moreImgNum].setVisibility(View.VISIBLE);
                                                imageNum.setText(String.valueOf(moreImgNum));
                                                DialogUtil.showToast(CreateTopicActivity.this, "图片上传成功");
                                                urls.add(json.getString("data"));
                                                moreImgInfoList.add(imgInfo);
                                                // The crop path is read from PublicUtil.curImgInfo
                                                // when the reply arrives, not from the imgInfo copy.
                                                PublicUtil.showPicOnImgView(curImgView, PublicUtil.curImgInfo.getCropPath());
                                            } else {
                                                DialogUtil.showToast(CreateTopicActivity.this, "图片上传失败");
                                            }

                                        } else {
                                            DialogUtil.showToast(CreateTopicActivity.this, "图片上传失败");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        DialogUtil.showToast(CreateTopicActivity.this, "图片上传失败");
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                // A failed request dismisses the progress dialog and leaves the
                                // count, urls and moreImgInfoList unchanged.
                                super.onFailure(error, content);
                                dismissProgress();
                                DialogUtil.showToast(CreateTopicActivity.this, "图片上传失败");
                            }
                        });
                    } catch (Exception e) {
                        // An exception thrown while starting the upload is only printed to the
                        // log.
                        e.printStackTrace();
                    }

                    break;
                default:

            }
        }
    }
}
