/*
 * Declares storage and lookup of quote records: turning a web3j transaction into a record, insert
 * and update, and queries by index with token address, by id, by a list of ids, by miner and by
 * token with a size. It also records a quote height keyed by address, sender and nonce, gives the
 * latest estimate, and reports whether a miner has quotes held.
 */
package com.melnonix.ib.service;

import com.melnonix.ib.model.QuoteRecord;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import org.web3j.protocol.core.methods.response.Transaction;

/**
 * @Description: 报价记录service
 */
public interface QuoteRecordService {


    /**
     *
     * 保存报价
     * 更新状态和币兑换eth,usdt价格
     *
     * @param transaction
     */
    void dealQuoteRecord(Transaction transaction);

    void insert(QuoteRecord quoteRecord);

    void update(QuoteRecord quoteRecord);

    //根据index + 代币合约地址查询报价单
    QuoteRecord getQuote(BigInteger index, String address);


    List<QuoteRecord> getListByIds(List<Long> ids);


    /**
     *  根据主键获取报价单
     * @param id
     * @return
     */
    QuoteRecord selectById(Long id);


    /**
     * 查询离当前时间最近的报价资料
     * @param methodId
     * @param ids
     * @return
     */
    QuoteRecord getClosestQuote(String methodId, List<Long> ids);

    List<QuoteRecord> listTokenQuote(String miner);


    List<QuoteRecord> getListBySize(String tokenAddress, int size);

    void updateQuoteHeight(String address, String from, BigInteger nonce, Long height);

    /**
     * 获取最近报价单的挂单价格
     * @return
     */
    BigDecimal getLatestEstimate();

    /**
     * 判断是不是自己的单子
     */
    boolean contains(String miner);
}
