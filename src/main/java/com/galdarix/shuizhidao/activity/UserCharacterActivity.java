/*
 * Lets the user pick one tag from a fixed list of personality, appearance or hobby names and hands
 * the choice back to the calling screen. The caller's "tag" extra picks the list and its "value"
 * extra marks the current choice. getData builds all three lists, initData picks one and binds it
 * to the grid, and onItemClick keeps one item selected and records its name in value. Saving
 * returns value as the "value" extra with RESULT_OK, while the back button finishes without
 * setting a result.
 */
package com.galdarix.shuizhidao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.adapter.CharacterAdapter;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.vo.CharacterEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择性格/外貌/爱好界面
 */

public class UserCharacterActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Request codes for the screens that edit each profile field; only CHARACTER and APPEARANCE
     * get their own list here, and any other tag, including NAMEEDIT, JOB or a missing extra (0),
     * gets the hobby list.
     */
    public final static int CHARACTER = 101;
    public final static int APPEARANCE = 102;
    public final static int HOBBY = 103;
    public final static int NAMEEDIT = 104;
    public final static int JOB = 105;
    private ImageView blackBtn;
    private TextView saveButton,mTitle;
    private int tag;
    private GridView mGradList;
    /**
     * Name of the selected item: it starts as the caller's "value" extra and is replaced by each
     * grid click, so saving with no click returns the original value unchanged.
     */
    private String value;
    private CharacterAdapter mAdapter;
    private List<CharacterEntity> characterlist,appearancelist,hobbylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character);
    }

    @Override
    protected void initView() {
        blackBtn = (ImageView) findViewById(R.id.leftbtn);
        mGradList = (GridView) findViewById(R.id.character_list);
        mTitle = (TextView) findViewById(R.id.titletv);
        saveButton = (TextView) findViewById(R.id.righttv);
    }

    /**
     * Uses the views found in initView, so it must run after it, and it relies on getData filling
     * the lists before any of them is read.
     */
    @Override
    protected void initData() {
        blackBtn.setVisibility(View.VISIBLE);
        saveButton.setText("保存");
        mTitle.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setTextColor(getResources().getColor(R.color.save_button_color));

        Intent intent=getIntent();
        tag = intent.getIntExtra("tag", 0);
        // If the extra is absent this is null, and equals(null) is false for every item, so
        // nothing starts out selected.
        value = intent.getStringExtra("value");
        getData();
        if (tag == CHARACTER){
            for (CharacterEntity bean : characterlist) {
                if (bean.getName().equals(value)) bean.setSelect(true);
            }
            mAdapter = new CharacterAdapter(characterlist,this);
            mTitle.setText("性格");
        }else if (tag == APPEARANCE){
            for (CharacterEntity bean : appearancelist) {
                if (bean.getName().equals(value)) bean.setSelect(true);
            }
            mAdapter = new CharacterAdapter(appearancelist,this);
            mTitle.setText("外貌");
        }
        else {
            for (CharacterEntity bean : hobbylist) {
                if (bean.getName().equals(value)) bean.setSelect(true);
            }
            mAdapter = new CharacterAdapter(hobbylist,this);
            mTitle.setText("爱好");
        }
        mGradList.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        blackBtn.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        mGradList.setOnItemClickListener(this);
    }

    /**
     * Rebuilds all three lists on each call, each item starting unselected with a first argument
     * of 0; the list order is the grid order, so onItemClick's position indexes straight into the
     * list.
     */
    public void getData(){
        characterlist = new ArrayList<>();
        characterlist.add(new CharacterEntity(0,"女汉子",false));
        characterlist.add(new CharacterEntity(0,"软妹子",false));
        characterlist.add(new CharacterEntity(0,"孩子气",false));
        characterlist.add(new CharacterEntity(0,"大条",false));
        characterlist.add(new CharacterEntity(0,"傻大胆",false));
        characterlist.add(new CharacterEntity(0,"暴脾气",false));
        characterlist.add(new CharacterEntity(0,"温柔似水",false));
        characterlist.add(new CharacterEntity(0,"小清新",false));
        characterlist.add(new CharacterEntity(0,"文艺青年",false));
        characterlist.add(new CharacterEntity(0,"御姐",false));

        appearancelist = new ArrayList<>();
        appearancelist.add(new CharacterEntity(0,"大长腿",false));
        appearancelist.add(new CharacterEntity(0,"大眼妹",false));
        appearancelist.add(new CharacterEntity(0,"天然呆",false));
        appearancelist.add(new CharacterEntity(0,"婴儿肥",false));
        appearancelist.add(new CharacterEntity(0,"白富美",false));
        appearancelist.add(new CharacterEntity(0,"长睫毛",false));
        appearancelist.add(new CharacterEntity(0,"萌萌哒",false));
        appearancelist.add(new CharacterEntity(0,"长发飘飘",false));
        appearancelist.add(new CharacterEntity(0,"小蛮腰",false));
        appearancelist.add(new CharacterEntity(0,"娇小玲珑",false));
        appearancelist.add(new CharacterEntity(0,"齿若编贝",false));

        hobbylist = new ArrayList<>();
        hobbylist.add(new CharacterEntity(0,"游泳",false));
        hobbylist.add(new CharacterEntity(0,"逛街",false));
        hobbylist.add(new CharacterEntity(0,"旅行",false));
        hobbylist.add(new CharacterEntity(0,"看电影",false));
        hobbylist.add(new CharacterEntity(0,"听音乐",false));
        hobbylist.add(new CharacterEntity(0,"k歌",false));
        hobbylist.add(new CharacterEntity(0,"聚会",false));
        hobbylist.add(new CharacterEntity(0,"运动",false));
        hobbylist.add(new CharacterEntity(0,"美食",false));
        hobbylist.add(new CharacterEntity(0,"摄影",false));
        hobbylist.add(new CharacterEntity(0,"自拍",false));
        hobbylist.add(new CharacterEntity(0,"宅",false));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leftbtn:
                finish();
                break;
            // Save: returns whatever value holds, which may be null if the caller passed none and
            // no item was clicked.
            case R.id.righttv:
                Intent intent = new Intent();
                intent.putExtra("value",value);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picks the same list as initData by the same tag rules, so the grid position matches the
        // list index.
        List<CharacterEntity> list = new ArrayList<>();
        if (tag == CHARACTER){
            list = characterlist;
        }else if (tag == APPEARANCE){
            list = appearancelist;
        }
        else {
            list = hobbylist;
        }
        value = list.get(position).getName();
        // Keeps exactly one item selected. For example, clicking position 2 selects item 2 and
        // clears the item marked by the old value; notifyDataSetChanged then redraws the grid from
        // these flags.
        for (int i = 0; i < list.size(); i++) {
            if (i==position){
                 list.get(i).setSelect(true);
            }else {
                list.get(i).setSelect(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
