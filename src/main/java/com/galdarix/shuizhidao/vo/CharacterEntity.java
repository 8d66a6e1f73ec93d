package com.galdarix.shuizhidao.vo;

/**
 * One option of the character, appearance or hobby lists, and whether it is picked.
 */
public class CharacterEntity {

    private int id;
    private String name;
    private boolean select;

    public CharacterEntity(int id, String name, boolean select) {
        this.id = id;
        this.name = name;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
