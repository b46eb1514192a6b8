/*
 * Selects the active ad strategy for a book and the stage that serves a requested position, and
 * counts exposures against that strategy. The strategy set comes from AdStrategyConfig, keyed by
 * whether the book is a LocalBook. getStage and recordExposure walk the strategy list the same
 * way: they stop at the first strategy whose hasExposed is still below expose, or else at the last
 * one. recordExposure increments hasExposed on those shared strategy objects, so a later getStage
 * moves on once a strategy is used up. reset persists the store.
 */
package com.lanrera.zxbook.reader.ad;

import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.local.LocalBook;

import java.util.List;

/**
 * 获取策略数据，并根据广告位处理策略
 */
public class AdStrategyManager {

    private AdStrategyConfig strategyStore;

    AdStrategyManager() {
        strategyStore = new AdStrategyConfig();
    }

    private AdStrategyBean.BookType getBookType(Book2 book) {
        return (book instanceof LocalBook) ? AdStrategyBean.BookType.localBook : AdStrategyBean.BookType.onlineBook;
    }

    public AdStrategyBean.Strategy.Stage getStage(Book2 book, List<PositionCode> types) {
        AdStrategyBean bookStrategy = strategyStore.getBookStrategy(getBookType(book));
        if (bookStrategy == null) {
            return null;
        }

        List<AdStrategyBean.Strategy> strategies = bookStrategy.strategyList;
        if (strategies == null || strategies.size() <= 0) {
            return null;
        }

        AdStrategyBean.Strategy strategy = null;
        List<AdStrategyBean.Strategy.Stage> stages = null;
        int strategyIndex = 0;

        for (strategyIndex = 0; strategyIndex < strategies.size();
             ++strategyIndex) {
            strategy = strategies.get(strategyIndex);
            // With expose limits 3 and 5 and hasExposed 3 and 1, index 0 is used up and index 1 is
            // chosen. The last strategy is taken whenever every earlier one is used up, even if it
            // is itself used up.
            if (strategy.hasExposed < strategy.expose || strategyIndex == strategies.size() - 1) {
                stages = strategy.stageList;
                break;
            }
        }

        if (stages != null && !stages.isEmpty()) {
            for (int i = 0; i < stages.size(); i++) {
                AdStrategyBean.Strategy.Stage stage = stages.get(i);
                // The first stage in list order whose positionCode matches any requested type
                // wins, so stage order decides between several requested types.
                for (PositionCode type : types) {
                    if (type == stage.positionCode) {
                        // Copies the strategy's counters and the strategy set id onto the returned
                        // stage, as they stand at this call.
                        stage.stageIndex = strategyIndex;
                        stage.hasExposed = strategy.hasExposed;
                        stage.totalExposed = strategy.expose;
                        stage.strategyId = bookStrategy.id;
                        return stage;
                    }
                }
            }
        }
        return null;
    }

    public void recordExposure(Book2 book) {
        AdStrategyBean bookStrategy = strategyStore.getBookStrategy(getBookType(book));
        if (bookStrategy == null) {
            return;
        }
        List<AdStrategyBean.Strategy> strategies = bookStrategy.strategyList;
        AdStrategyBean.Strategy strategy = null;

        if (strategies != null && strategies.size() > 0) {
            for (int index = 0; index < strategies.size(); index++) {
                strategy = strategies.get(index);
                if (strategy.hasExposed < strategy.expose || index == strategies.size() - 1) {
                    break;
                }
            }
        }

        if (strategy != null) {
            // Only the strategy that getStage would pick is counted, so both methods stay in step.
            strategy.hasExposed++;
        }
    }

    public void reset() {
        strategyStore.persist();
    }

}
