/*
 * Maps a TDS reading to one fixed Chinese message about the quality of the tap water.
 */
package com.galdarix.shuizhidao.util;

/**
 * 水质地图数值处理
 */

public class WaterMapUtils {

    public static String getWaterMessage(int tdsValue){
        String tdsString = "";
        // The bands cover every int: above 600, 300–600, 100–299, 60–99, and below 60, negatives
        // included; 600 gets the scale message and 601 the poor-taste one.
        if (tdsValue > 600){
            tdsString = "您小区水质口感较差，不适合长期饮用，就算热水器、电水壶也经不起这样折腾啊！";
        }else if (tdsValue >= 300 && tdsValue <= 600){
            tdsString = "您小区水质结水垢严重，热水器、电水壶记得定期清理和保养哦！";
        }else if (tdsValue >= 100 && tdsValue < 300){
            tdsString = "您小区水质还不错，属正常的自来水，记得水要烧开了才能喝！";
        }else if (tdsValue >= 60 && tdsValue < 100){
            tdsString = "您小区水质出类拔萃，喝的是山泉水吧？呵呵，偷着乐吧！";
        }else{
            tdsString = "您小区水质已经达到纯水级别，我只想说节约用水啊！";
        }
        return tdsString;
    }
}
