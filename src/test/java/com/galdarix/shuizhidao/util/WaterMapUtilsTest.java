package com.galdarix.shuizhidao.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The TDS advice bands' edges: each value falls in the band its comment gives. */
public class WaterMapUtilsTest {

	@Test
	public void eachTdsValueGetsItsBandsAdvice() {
		int[][] bands = { { 601, 2000 }, { 300, 600 }, { 100, 299 }, { 60, 99 }, { -5, 59 } };
		String[] words = { "口感较差", "结水垢", "还不错", "出类拔萃", "纯水级别" };
		for (int i = 0; i < bands.length; i++) {
			for (int tds : bands[i]) {
				assertTrue(tds + " gets " + words[i], WaterMapUtils.getWaterMessage(tds).contains(words[i]));
			}
		}
	}
}
