/*
 * Data model for ad placement rules, filled from the strategy service and the JSON cache in
 * AdStrategyConfig. One bean per book type holds an ordered list of strategies. Each strategy has
 * an ad type, an exposure quota and stages that give a position code and a frequency.
 */
package com.lanrera.zxbook.reader.ad;

import com.lanrera.android.ad.base.config.PositionCode;

import java.util.List;

public class AdStrategyBean {

    public enum BookType {
        localBook,
        onlineBook
    }

    public BookType bookType;

    public enum FrequencyUnit {
        chapter,
        page,
        time
    }

    public enum AdType {
        informationFlow,
        window
    }

    public static class Strategy {
        public List<Stage> stageList;
        public AdType type;
        /**
         * Quota for hasExposed. AdStrategyConfig treats a strategy as used up once hasExposed
         * reaches it, unless it is the last in the list.
         */
        public int expose;
        public int hasExposed;

        public static class Stage {
            public PositionCode positionCode;
            public FrequencyUnit frequencyUnit;
            public int frequencyValue;
            public boolean index;
            public long strategyId; //所属策略的 id
            public int stageIndex; //阶段下标（从0开始）
            public int totalExposed; //总广告曝光次数
            public int hasExposed;//当前unit曝光次数

            @Override
            public String toString() {
                // Only the placement fields are printed; the id and counter fields are left out.
                return "Stage{" +
                        "positionCode=" + positionCode +
                        ", frequencyUnit=" + frequencyUnit +
                        ", frequencyValue=" + frequencyValue +
                        ", index=" + index +
                        '}';
            }
        }
    }

    public long id;
    public List<Strategy> strategyList;
}
