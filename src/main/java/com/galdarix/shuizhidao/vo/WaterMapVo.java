package com.galdarix.shuizhidao.vo;

import java.util.List;

/**
 * Water quality of a region with the solutions and products recommended for it.
 */
public class WaterMapVo {

    private Region region;
    private List<ProgrammeVo> solutions;
    private List<ProductVo> recommends;

    public Region getRegion() {
        return region;
    }

    public List<ProgrammeVo> getSolutions() {
        return solutions;
    }

    public List<ProductVo> getRecommends() {
        return recommends;
    }

    /**
     * The readings as text; tds is a number, possibly with a decimal part.
     */
    public static class Region {

        private String tds;
        private String hardness;
        private String ph;
        private String chlorine;

        public String getTds() {
            return tds;
        }

        public String getHardness() {
            return hardness;
        }

        public String getPh() {
            return ph;
        }

        public String getChlorine() {
            return chlorine;
        }
    }
}
