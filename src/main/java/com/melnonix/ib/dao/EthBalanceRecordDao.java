/*
 * MyBatis mapper for EthBalanceRecord rows. Every method is a generic criteria-based or
 * primary-key operation, so it has no address- or date-specific query of its own.
 */
package com.melnonix.ib.dao;

import com.melnonix.ib.model.EthBalanceRecord;
import com.melnonix.ib.model.EthBalanceRecordExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface EthBalanceRecordDao {
    long countByExample(EthBalanceRecordExample example);

    int deleteByExample(EthBalanceRecordExample example);

    int deleteByPrimaryKey(Long id);

    int insert(EthBalanceRecord record);

    int insertSelective(EthBalanceRecord record);

    List<EthBalanceRecord> selectByExample(EthBalanceRecordExample example);

    /**
     * Returns null when no row has the given id, so callers must check before using the result.
     */
    EthBalanceRecord selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") EthBalanceRecord record, @Param("example") EthBalanceRecordExample example);

    int updateByExample(@Param("record") EthBalanceRecord record, @Param("example") EthBalanceRecordExample example);

    int updateByPrimaryKeySelective(EthBalanceRecord record);

    int updateByPrimaryKey(EthBalanceRecord record);
}
