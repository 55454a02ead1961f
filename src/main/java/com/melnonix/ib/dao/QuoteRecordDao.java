/*
 * MyBatis mapper for QuoteRecord rows. It adds a lookup by address and miner and an in-place
 * height update keyed by address, miner and nonce to the generic operations.
 */
package com.melnonix.ib.dao;

import com.melnonix.ib.model.QuoteRecord;
import com.melnonix.ib.model.QuoteRecordExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface QuoteRecordDao {
    long countByExample(QuoteRecordExample example);

    int deleteByExample(QuoteRecordExample example);

    int deleteByPrimaryKey(Long id);

    int insert(QuoteRecord record);

    int insertSelective(QuoteRecord record);

    List<QuoteRecord> selectByExample(QuoteRecordExample example);

    QuoteRecord selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") QuoteRecord record, @Param("example") QuoteRecordExample example);

    int updateByExample(@Param("record") QuoteRecord record, @Param("example") QuoteRecordExample example);

    int updateByPrimaryKeySelective(QuoteRecord record);

    int updateByPrimaryKey(QuoteRecord record);

    List<QuoteRecord> listTokenQuote(@Param("address") String address, @Param("miner") String miner);

    /**
     * Declared void, so the affected-row count is discarded. Callers cannot tell whether any row
     * matched the address, miner and nonce.
     */
    void updateQuoteHeight(@Param("address") String address, @Param("miner") String miner, @Param("nonce") Long nonce,
            @Param("quoteHeight") Long quoteHeight);
}
