/*
 * Declares hedge buy and sell order placement, a readiness check and API credential updates, each
 * reporting its result as a boolean.
 */
package com.melnonix.ib.service;

import java.math.BigDecimal;

/**
 * 对冲相关操作
 *
 */
public interface HedgeService {

    boolean makeBuyOrder(String symbol, BigDecimal leastAmount,String url);

    boolean makeSellOrder(String symbol, BigDecimal leastAmount,String url);

    boolean isReady();

    /**
     * @param apiKey
     * @param passPhrase
     * @return
     */
    boolean updateApi(String apiKey, String passPhrase) throws Exception;
}
