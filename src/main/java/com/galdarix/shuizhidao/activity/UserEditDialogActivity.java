/*
 * Edits a single text field, a name or a job, and returns it to the caller under the "name" extra.
 * The string extra "tag" is read in initView and only chooses the title: "name" gives the name
 * title and any other value gives the job title. While typing, a watcher trims input longer than
 * 10 characters. On save, text shorter than 2 characters shows a toast and the screen stays open.
 */
package com.galdarix.shuizhidao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.view.ContainsEmojiEditText;

/**
 * 修改名字/职业
 */
public class UserEditDialogActivity extends BaseActivity implements View.OnClickListener {
    private TextView titletv, saveButton;
    private ImageView blackBtn;
    private View deleteBtn;
    private ContainsEmojiEditText nameEdit;
    private String name, tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_edit);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        tag = intent.getStringExtra("tag");
        titletv = (TextView) findViewById(R.id.titletv);
        blackBtn = (ImageView) findViewById(R.id.leftbtn);
        saveButton = (TextView) findViewById(R.id.righttv);
        nameEdit = (ContainsEmojiEditText) findViewById(R.id.eidt_input);
        deleteBtn = findViewById(R.id.delete_liner);
    }

    @Override
    protected void initData() {
        blackBtn.setVisibility(View.VISIBLE);
        // Expects the caller to always send a "tag" string extra, because equals is called on it
        // directly.
        if (tag.equals("name")) {
            titletv.setText("名字");
        } else {
            titletv.setText("职业");
        }
        saveButton.setText("保存");
        titletv.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setTextColor(getResources().getColor(R.color.save_button_color));
    }

    @Override
    protected void setListener() {
        blackBtn.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts input over 10 characters down to its first 10; pasting 12 characters keeps
                // the first 10. The setText call fires this method again with 10 characters, which
                // passes the check, so the loop stops there. The cursor is then moved to the end,
                // since setText would otherwise leave it elsewhere.
                if (("" + s).length() > 10) {
                    toastError("最多可输入10个字符");
                    nameEdit.setText(("" + s).substring(0, 10));
                    Editable eb = nameEdit.getText();
                    Selection.setSelection(eb, eb.length());
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }


        };
        nameEdit.addTextChangedListener(tw);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftbtn:
                finish();
                break;
            case R.id.delete_liner:
                // Clears both the field and the cached name; a later save reads the field again
                // anyway.
                name = null;
                nameEdit.setText("");
                break;
            case R.id.righttv:
                name = nameEdit.getText().toString();

                // Accepts 2 to 10 characters. The upper bound matches the watcher's limit, so in
                // practice only text that is too short gets rejected here.
                if (name.length() < 2 || name.length() > 10) {
                    toastError(getString(R.string.toast_length));
                    break;
                }
                Intent intent = new Intent();
                // Always uses the "name" key, even when the screen is editing a job.
                intent.putExtra("name", name);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
