/*
 * Lets the user pick an image, enter a name and a signature, and post them to the server to create
 * a circle. Tapping the image hides the keyboard and opens a picture selection popup. The chosen
 * picture returns through onActivityResult, is cropped to 128 by 128, and the cropped file is
 * uploaded twice in a row, first as the background and then as the icon, which fills backgroungUrl
 * and iconUrl. The publish button checks that a background URL exists and that both text fields
 * are non-empty, then createCircle sends all five values with the user's token. Server replies are
 * JSON whose retCode must contain 200.
 */
package com.galdarix.shuizhidao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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
import com.galdarix.shuizhidao.util.PublicUtil;
import com.galdarix.shuizhidao.view.ContainsEmojiEditText;
import com.galdarix.shuizhidao.view.SelectPicPopupWindow;
import com.galdarix.shuizhidao.vo.ImgInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCircleActivity extends BaseActivity implements View.OnClickListener {

    private ImageView leftbtn;
    private TextView titletv;

    private TextView saveButton;

    private ImageView curImgView;

    public  SelectPicPopupWindow menuWindow;

    private ContainsEmojiEditText nameEdit;
    private ContainsEmojiEditText signEdit;

    /**
     * Screen size in pixels, static so every instance shares it. initData fills it, and it is
     * passed to both popup variants as their size.
     */
    public static int deviceWidth = 0;
    public static int deviceHeight = 0;

    /**
     * Server URLs of the uploaded images, set from the upload replies in submitImage. Publishing
     * waits only on backgroungUrl.
     */
    public String backgroungUrl;
    public String iconUrl;
    /**
     * Chooses which popup handleImgMoreClick shows: false opens the picker from PublicUtil, true
     * opens a popup with back and delete buttons. It starts false.
     */
    private boolean isAddFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createcircle);
    }

    @Override
    protected void initView() {
        titletv = (TextView) findViewById(R.id.titletv);
        titletv.setText("创建圈子");
        leftbtn = (ImageView) findViewById(R.id.leftbtn);
        leftbtn.setVisibility(View.VISIBLE);

        curImgView = (ImageView) findViewById(R.id.img_circle_background);

        saveButton = (TextView) findViewById(R.id.righttv);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("发布");
        nameEdit = (ContainsEmojiEditText) findViewById(R.id.works_content);
        signEdit = (ContainsEmojiEditText) findViewById(R.id.eidt_input);
    }

    @Override
    protected void initData() {
        deviceWidth = getResources().getDisplayMetrics().widthPixels;
        deviceHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void setListener() {

        leftbtn.setOnClickListener(this);
        curImgView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftbtn:
                this.finish();
                break;
            case R.id.img_circle_background:
                handleImgMoreClick();
                break;
            case R.id.righttv:
                String name = nameEdit.getText().toString();
                String signture = signEdit.getText().toString();
                // Checks run in a fixed order: image, then name, then signature, so only the first
                // missing item is reported. For example, with no image uploaded and an empty name,
                // only the upload prompt appears.
                if (backgroungUrl != null) {
                    if(name != null && name.length() > 0) {
                        if(signture != null && signture.length() > 0) {
                            createCircle(name, backgroungUrl, signture);
                        } else {
                            DialogUtil.showToast(this, "请先填写圈子标签");
                        }
                    } else {
                        DialogUtil.showToast(this, "请先填写圈子名称");
                    }
                } else {
                    DialogUtil.showToast(this, "请先上传头像");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The backgroungUrl parameter hides the field of the same name, while iconUrl is read from the
     * field. All values are posted together with the stored token.
     */
    public void  createCircle(String name, String backgroungUrl, String signature) {
        RequestParams params = new RequestParams();
        params.put("token", DataManager.getInstance().getToken(this));
        params.put("name", name);
        params.put("background", backgroungUrl);
        params.put("icon", iconUrl);
        params.put("signature", signature);
        MyApplication.client.post(Constants.CREATE_GROUP, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DialogUtil.showToast(CreateCircleActivity.this, getString(R.string.error405));
            }

            @Override
            public void onSuccess(String content) {
                if(content == null || content.equals("")) {
                    DialogUtil.showToast(CreateCircleActivity.this, "创建失败");
                    return;
                }
                Log.i("url", content);
                try {
                    JSONObject json = new JSONObject(content);
                    // A toast appears only when retCode contains 200 and a data key is present,
                    // and it shows the data string as the server sent it.
                    if(json.getString("retCode").contains("200") && json.has("data")) {
                        String data = json.getString("data");
                        DialogUtil.showToast(CreateCircleActivity.this, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.showToast(CreateCircleActivity.this, "创建失败");
                }
            }
        });

    }


    private void handleImgMoreClick() {
        if (!isAddFlag) {
            // The keyboard is hidden only when some view has focus, because its window token is
            // needed and getCurrentFocus returns null otherwise.
            if (getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            PublicUtil.showSelectPopup(R.id.uploadlv,deviceWidth,deviceHeight,this);
        } else {
            // Back only closes this popup. Delete clears the bitmap shown on curImgView, sets the
            // photo_btn placeholder as its background, and closes the popup.
            menuWindow = new SelectPicPopupWindow(deviceWidth,deviceHeight,1,0, this);
            menuWindow.showAtLocation((View) this.findViewById(R.id.uploadlv), Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
            menuWindow.backbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuWindow.dismiss();
                }
            });
            menuWindow.deletebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    curImgView.setImageBitmap(null);
                    curImgView.setBackgroundResource(R.drawable.photo_btn);
                    menuWindow.dismiss();
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result leaves the screen and both URLs unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request codes 0 and 1 both lead into a 128 by 128 crop. Code 0 takes the image URI
            // from the returned Intent, and code 1 takes the original URI kept in
            // PublicUtil.curImgInfo.
            case 0:
                PublicUtil.startActionCrop(this,data.getData(), 128,128);
                break;
            case 1:
                PublicUtil.startActionCrop(this,PublicUtil.curImgInfo.getOrigUri(), 128,128);
                break;
            case 3:
                // The view is looked up again if it is null, so the display step after the uploads
                // has a target.
                if(curImgView == null) {
                    curImgView = (ImageView)findViewById(R.id.img_circle_background);
                }
                // The upload gets a new ImgInfo filled from the shared PublicUtil.curImgInfo, so
                // later changes to the shared object's fields do not alter the paths this upload
                // uses.
                ImgInfo imginfo=new ImgInfo();
                imginfo.setCropPath(PublicUtil.curImgInfo.getCropPath());
                imginfo.setCropUri(PublicUtil.curImgInfo.getCropUri());
                imginfo.setImgcontent(PublicUtil.curImgInfo.getImgcontent());
                imginfo.setOrigPath(PublicUtil.curImgInfo.getOrigPath());
                imginfo.setOrigUri(PublicUtil.curImgInfo.getOrigUri());
                // The chain starts with tag 0 against the background endpoint, with the token
                // appended to the URL as a query parameter.
                submitImage(Constants.BACKGROUND_IMAGE + "?token="+ DataManager.getInstance().getToken(this), imginfo, 0);

                break;
            default:
                break;
        }
    }

    /**
     * tag 0 uploads the background, then the same image is uploaded again as the icon (tag 1).
     */
    public void submitImage(String url, ImgInfo imgInfo, final int tag) {
        // Every outcome dismisses this progress: success, the failure callback, or an exception.
        // In the two-step chain it is dismissed after the first upload and shown again for the
        // second.
        showProgress(R.string.uploadstr);
        try {
            HttpProtoHelper.uploadFile(imgInfo.getCropPath(), url, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(String content) {
                    dismissProgress();
                    super.onSuccess(content);
                    // An empty body ends the upload without a message; the progress is already
                    // closed at this point.
                    if(content == null || content.equals("")) {
                        return;
                    }
                    Log.i("url", content);
                    try {
                        JSONObject json = new JSONObject(content);
                        if(json.getString("retCode").contains("200")) {
                            if(json.has("data")) {
                                // Tag 0 stores the background URL and re-uploads the same cropped
                                // file as the icon. Only success on tag 1 shows the toast and puts
                                // the cropped picture on curImgView, so the image appears only
                                // after both uploads succeed.
                                if(tag == 0) {
                                    backgroungUrl = json.getString("data");
                                    submitImage(Constants.GROUP_IMAGE + "?token="+ DataManager.getInstance().getToken(), imgInfo, 1);
                                } else {
                                    iconUrl = json.getString("data");
                                    DialogUtil.showToast(CreateCircleActivity.this, "图片上传成功");
                                    PublicUtil.showPicOnImgView(curImgView, PublicUtil.curImgInfo.getCropPath());
                                }
                            } else {
                                DialogUtil.showToast(CreateCircleActivity.this, "图片上传失败");
                            }
                        } else {
                            DialogUtil.showToast(CreateCircleActivity.this, "图片上传失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.showToast(CreateCircleActivity.this, "图片上传失败");
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    dismissProgress();
                    DialogUtil.showToast(CreateCircleActivity.this, "图片上传失败");
                }
            });

        } catch (Exception e) {
            // An exception thrown by uploadFile itself, such as a missing cropped file, ends the
            // progress and tells the user, as a failed upload does.
            e.printStackTrace();
            dismissProgress();
            DialogUtil.showToast(CreateCircleActivity.this, "图片上传失败");

        }
    }


}
