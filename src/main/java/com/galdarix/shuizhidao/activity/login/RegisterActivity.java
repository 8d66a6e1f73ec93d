/*
 * Runs the sign-up screen. The submit button checks the account field (mobile number or email),
 * the password and its repeat, and an optional invite code. An invite code is first checked by an
 * async GET, and registration starts only from that check's success callback; without a code,
 * registration starts at once. RegisterAsync sends the registration JSON on a worker thread, and
 * its onPostExecute reads the shared sequenceId field, which that request set. On return code
 * "00000" it posts the invite record if a code was given, then opens SmsCheckActivity for phones
 * or finishes for emails. The progress dialog is shown before the task starts and dismissed when
 * its result arrives.
 */
package com.galdarix.shuizhidao.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.LoginUtils;
import com.galdarix.shuizhidao.util.ValidateHelper;
import com.galdarix.shuizhidao.view.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

    /**
     * Holds the most recently created instance; this class assigns it in onCreate and clears it in
     * onDestroy.
     */
    public static RegisterActivity registerActivity = null;

    /**
     * Takes either a mobile number or an email address; both submitRegisterPost and onPostExecute
     * use LoginUtils.isMobileNO to decide which kind it is.
     */
    private EditText rg_main_phone;
    private EditText rg_main_pwd;//密码
    private EditText rg_main_pwd_02;//重复密码
    /**
     * Bound in initView to the same view id as rg_friend, so both fields refer to one EditText,
     * and the clear icon for rg_friend also empties the invite code read here.
     */
    private EditText rg_invite_code;//邀请码

    private ImageView rg_main_phone_clear;
    private ImageView rg_main_pwd_clear;
    private ImageView rg_main_pwd_02_clear;
    private EditText rg_friend;//邀请码
    private ImageView rg_friend_clear;

    private Button rg_main_submit;//提交按钮

    private TextView title;

    private Boolean bool = false;

    private TextView register_agr;

    private ImageView backImg;
    /**
     * Created lazily by showProgress and then reused, so only the first showProgress call decides
     * how the dialog is built.
     */
    protected CustomProgressDialog mProgressDialog;

    private boolean isStop = false;

    /**
     * Written on the worker thread by submitRegisterPost and read on the main thread in
     * onPostExecute, which forwards it to SmsCheckActivity; each submit overwrites it.
     */
    String sequenceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        registerActivity = this;
        initView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a late onDestroy of an older instance from clearing the
        // reference to a newer one that has already run onCreate.
        if (registerActivity == this) {
            registerActivity = null;
        }
    }

    private void initView() {
        rg_main_phone = (EditText) findViewById(R.id.rg_main_phone);
        rg_main_pwd = (EditText) findViewById(R.id.rg_main_pwd);
        rg_main_pwd_02 = (EditText) findViewById(R.id.rg_main_pwd_02);
        // Same id as rg_friend below; see the field comments.
        rg_invite_code = (EditText) findViewById(R.id.rg_friend);
        rg_main_submit = (Button) findViewById(R.id.rg_main_submit);
        title = (TextView) findViewById(R.id.titletv);
        title.setText("注册");


        backImg = (ImageView) findViewById(R.id.leftbtn);
        backImg.setVisibility(View.VISIBLE);

        register_agr = (TextView) findViewById(R.id.register_agr);

        rg_main_phone_clear = (ImageView) findViewById(R.id.rg_main_phone_clear);
        rg_main_pwd_clear = (ImageView) findViewById(R.id.rg_main_pwd_clear);
        rg_main_pwd_02_clear = (ImageView) findViewById(R.id.rg_main_pwd_02_clear);
        rg_friend_clear = (ImageView) findViewById(R.id.rg_friend_clear);

        rg_friend = (EditText) findViewById(R.id.rg_friend);
    }

    private void setListener() {

        rg_main_phone_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rg_main_phone.setText("");
            }
        });

        rg_main_pwd_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rg_main_pwd.setText("");
            }
        });

        rg_main_pwd_02_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rg_main_pwd_02.setText("");
            }
        });

        rg_friend_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rg_friend.setText("");
            }
        });

        // The four watchers share one rule: the clear icon is GONE when the field is empty and
        // VISIBLE otherwise. Until the first edit, each icon keeps the visibility set by the
        // layout.
        TextWatcher tw_phone = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    rg_main_phone_clear.setVisibility(View.GONE);
                } else {
                    rg_main_phone_clear.setVisibility(View.VISIBLE);
                }
            }
        };
        rg_main_phone.addTextChangedListener(tw_phone);

        TextWatcher tw_pwd = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    rg_main_pwd_clear.setVisibility(View.GONE);
                } else {
                    rg_main_pwd_clear.setVisibility(View.VISIBLE);
                }
            }
        };
        rg_main_pwd.addTextChangedListener(tw_pwd);

        TextWatcher tw_pwd_02 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    rg_main_pwd_02_clear.setVisibility(View.GONE);
                } else {
                    rg_main_pwd_02_clear.setVisibility(View.VISIBLE);
                }
            }
        };
        rg_main_pwd_02.addTextChangedListener(tw_pwd_02);

        TextWatcher tw_friend = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    rg_friend_clear.setVisibility(View.GONE);
                } else {
                    rg_friend_clear.setVisibility(View.VISIBLE);
                }
            }
        };
        rg_friend.addTextChangedListener(tw_friend);


        // Checks run in order and only the first failing one shows a toast. For example, account
        // "13800000000" with password "abc12" gives length 5 after trim, so the chain stops at the
        // 6-20 length message. Passwords are trimmed both here and when sent, so surrounding
        // spaces are never part of them.
        rg_main_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //输入框验证
                if (rg_main_phone.getText().toString().trim().isEmpty()) {
                    DialogUtil.showToast(v.getContext(), "请输入手机号");
                } else if (LoginUtils.isMobileNO(rg_main_phone.getText().toString().trim()) || LoginUtils.isEmail(rg_main_phone.getText().toString().trim()) ){
                    if (rg_main_pwd.getText().toString().trim().isEmpty()){
                        DialogUtil.showToast(v.getContext(), "请输入密码");
                    } else {
                        // Only the trimmed length is tested, and both ends are inclusive: 6 and 20
                        // characters pass, while 5 and 21 fail.
                        if (rg_main_pwd.getText().toString().trim().length() >= 6 && rg_main_pwd.getText().toString().trim().length()<=20) {
                            if (rg_main_pwd_02.getText().toString().trim().isEmpty()) {
                                DialogUtil.showToast(v.getContext(), "请再次输入密码");
                            } else {
                                if (rg_main_pwd.getText().toString().trim().equals(rg_main_pwd_02.getText().toString().trim())) {
                                    // With a code, no progress dialog appears while the code is
                                    // checked; inviteCodeValidate shows it only once the code is
                                    // accepted. Without a code, the dialog is shown and the task
                                    // started right away.
                                    if (!rg_invite_code.getText().toString().trim().equals("")) {
                                        inviteCodeValidate();
                                    } else {
                                        showProgress(R.string.loading_text);
                                        new RegisterAsync().execute();
                                    }
                                } else {
                                    DialogUtil.showToast(v.getContext(), "两次密码不一致");
                                }
                            }
                        } else {
                            DialogUtil.showToast(v.getContext(), "密码为6-20位数字或字母");
                        }
                    }
                } else {
                    DialogUtil.showToast(v.getContext(), "请填写正确的手机号或邮箱");
                }
            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        register_agr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(v.getContext(), AgreementActivity.class);
                startActivity(in);
            }
        });

    }

    /**
     * Runs on the RegisterAsync worker thread. It builds
     * {"user":{"userProfile":{},"userBase":{"mobile" or "email", "accType":"0", "status":"1"}},
     * "password", "sequenceId"} and POSTs it as UTF-8 JSON. It returns the response body only for
     * HTTP 200; every other outcome returns a fixed non-JSON message.
     */
    private String submitRegisterPost() {
        String inviteCode = rg_invite_code.getText().toString().trim();

        boolean isPhone = LoginUtils.isMobileNO(rg_main_phone.getText().toString().trim());

        JSONObject userBase = new JSONObject();

        try {
            // The account text goes under "mobile" if isMobileNO accepts it and under "email"
            // otherwise. The submit check has already made sure it is one or the other.
            if (isPhone) userBase.put("mobile", rg_main_phone.getText().toString().trim());
            else userBase.put("email", rg_main_phone.getText().toString().trim());
            userBase.put("accType", "0");
            userBase.put("status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject userProfile = new JSONObject();

        JSONObject userJson = new JSONObject();
        try {
            userJson.put("userProfile", userProfile);
            userJson.put("userBase", userBase);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stored in the field before the request so that onPostExecute can pass the same id on to
        // SmsCheckActivity.
        sequenceId = LoginUtils.getSequenceId();
        JSONObject user = new JSONObject();
        try {
            user.put("user", userJson);
            user.put("password", rg_main_pwd.getText().toString().trim());
            user.put("sequenceId", sequenceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(user.toString(), "application/json", "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postMethod = new HttpPost(Constants.USER_REGISTER);

            //设置请求头
            postMethod.addHeader("Content-Type", "application/json; charset=utf-8");
            postMethod.setHeader("appId", "YOUR_APP_ID");
            postMethod.setHeader("appVersion", LoginUtils.getAppVersion(this));
            postMethod.setHeader("appKey", "YOUR_APP_KEY");
            // The client id joins the IMEI and MAC values with a hyphen.
            postMethod.setHeader("clientId", LoginUtils.getIMEICode(this) + "-" + LoginUtils.getMACCode(this));
            postMethod.setHeader("accessToken", LoginUtils.getAccessToken());

            postMethod.setEntity(entity);
            HttpResponse response = httpClient.execute(postMethod);
            // Any status other than 200 skips the return below and reaches the fixed message at
            // the end of the method.
            int code = response.getStatusLine().getStatusCode();

            //判断从服务器返回的状态码，200为通信正常，获取返回的字符串
            if (code == 200) {
                return EntityUtils.toString(response.getEntity());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This text is not JSON, so onPostExecute lands in its JSONException branch and toasts it
        // word for word.
        return "请求出错";
    }

    /**
     * Sends the trimmed code as the "inviteCode" query parameter through the shared async client.
     * Registration starts only when the response parses and its retCode contains "200"; a retCode
     * such as "20001" also passes, since contains matches substrings. Every other outcome only
     * shows a toast and leaves the form as it is.
     */
    private void inviteCodeValidate() {
        RequestParams params = new RequestParams();
        Log.i("inviteCode---", rg_invite_code.getText().toString().trim());
        params.put("inviteCode", rg_invite_code.getText().toString().trim());
        MyApplication.client.get(Constants.SHARE_RECORDS_VALI, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                DialogUtil.showToast(RegisterActivity.this, getString(R.string.error405));
            }

            @Override
            public void onSuccess(String response) {
                // A null or empty body never reaches the JSON parser; it gets its own toast
                // instead.
                if (response != null && !response.equals("")) {
                    Log.i("invitecodeValidate---", response);
                    //retCode/retInfo/data
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getString("retCode").contains("200")) {
                            showProgress(R.string.loading_text);
                            new RegisterAsync().execute();
                        } else DialogUtil.showToast(RegisterActivity.this, json.getString("retInfo"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.showToast(RegisterActivity.this, "数据错误");
                    }
                } else DialogUtil.showToast(RegisterActivity.this, "数据为空");
            }
        });
    }

    private void postInviteCode() {
        String url;
        try {
            url = Constants.SHARE_RECORDS_POST
                    + "?loginId=" + URLEncoder.encode(rg_main_phone.getText().toString().trim(), "UTF-8")
                    + "&inviteCode=" + URLEncoder.encode(rg_invite_code.getText().toString().trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Without an encoded URL there is nothing to send, so the post is skipped.
            return;
        }
        MyApplication.client.post(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                DialogUtil.showToast(RegisterActivity.this, getString(R.string.error405));
            }

            @Override
            public void onSuccess(String response) {
                if (response != null && !response.equals("")) {
                    Log.i("invitecode---", response);
                    //retCode/retInfo/data
                    try {
                        JSONObject json = new JSONObject(response);
                        // Same substring test on retCode as in inviteCodeValidate; the "data"
                        // value is written only to the log.
                        if (json.getString("retCode").contains("200")) {
                            if (json.has("data")) {
                                Log.i("group", json.getString("data"));
                                //group返回来的字符串
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.showToast(RegisterActivity.this, "数据错误");
                    }
                } else DialogUtil.showToast(RegisterActivity.this, "数据为空");
            }
        });
    }

    /**
     * A raw AsyncTask: doInBackground runs submitRegisterPost on a worker thread, and
     * onPostExecute handles the returned String on the main thread, where views and toasts may be
     * touched.
     */
    class RegisterAsync extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return submitRegisterPost();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Dismissed before parsing so that the dialog closes on success, server rejection and
            // parse failure alike.
            dismissProgress();
            try {
                JSONObject jsonObject = new JSONObject(result.toString());
                // Registration success is the exact string "00000", unlike the substring "200"
                // test used by the invite endpoints. Any other code shows the server's retInfo and
                // leaves the form filled in.
                if ("00000".equals(jsonObject.getString("retCode"))) {
                    // The invite record is posted only once registration succeeded, and only when
                    // a code was entered.
                    if (!rg_invite_code.getText().toString().trim().equals("")) postInviteCode();
                    Toast.makeText(RegisterActivity.this, jsonObject.getString("retInfo"), Toast.LENGTH_SHORT).show();
                    Intent in = new Intent(RegisterActivity.this, SmsCheckActivity.class);
                    in.putExtra("sequenceId", sequenceId);
                    in.putExtra("phone", rg_main_phone.getText().toString().trim());
                    // For a phone number the SMS check screen opens with validateType "1", and
                    // this screen stays on the back stack. For an email the prepared intent is
                    // never started: the user is told to activate through email, and this screen
                    // finishes.
                    if (LoginUtils.isMobileNO(rg_main_phone.getText().toString().trim())) {
                        //手机验证
                        in.putExtra("validateType", "1");
                        in.putExtra("check", rg_main_phone.getText().toString().trim());
                        startActivity(in);
                    } else {
                        //邮箱验证，直接finish
                        Toast.makeText(RegisterActivity.this, "请登录邮箱，完成账号激活！", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, jsonObject.getString("retInfo"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Shows the raw result when it is not valid JSON, such as the fixed error message
                // from submitRegisterPost.
                Toast.makeText(RegisterActivity.this, result.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void createProgress() {
        createProgress(false);
    }

    /**
     * The back key cancels the dialog only when canBack is true, but a touch outside it always
     * cancels it.
     */
    protected void createProgress(boolean canBack) {
        mProgressDialog = new CustomProgressDialog(this);
        mProgressDialog.setCancelable(canBack);
        mProgressDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Unlike createProgress, touches outside do not cancel the dialog; canBack is not read here.
     */
    protected void createAlasProgress(boolean canBack) {
        mProgressDialog = new CustomProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    protected void showProgress(int resId) {
        showProgress(1, resId, false);
    }

    /**
     * Any dialog already showing is dismissed first, and a new one is built only while none
     * exists. So type and canBack matter only on the first call; later calls reuse the dialog and
     * replace its message. If the resource string is empty, the dialog is not shown.
     */
    protected void showProgress(int type, int resId, boolean canBack) {
        dismissProgress();
        if (null == mProgressDialog) {
            if (type == 1) {
                createProgress(canBack);
            } else {
                createAlasProgress(canBack);
            }
        }
        String toShow = getResources().getString(resId);
        if (!ValidateHelper.isEmpty(toShow)) {
            mProgressDialog.setShowMsg(toShow);
            if (!isStop) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Safe to call when no dialog exists yet or it is already hidden; the dialog object is kept
     * for reuse.
     */
    protected void dismissProgress() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
