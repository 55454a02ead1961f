/*
 * MyBatis mapper for Erc20BalanceRecord rows, with only the generic criteria-based and primary-key
 * operations. Reads return model objects, and writes return the affected-row count that MyBatis
 * reports.
 */
package com.melnonix.ib.dao;

import com.melnonix.ib.model.Erc20BalanceRecord;
import com.melnonix.ib.model.Erc20BalanceRecordExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface Erc20BalanceRecordDao {
    long countByExample(Erc20BalanceRecordExample example);

    int deleteByExample(Erc20BalanceRecordExample example);

    int deleteByPrimaryKey(Long id);

    int insert(Erc20BalanceRecord record);

    int insertSelective(Erc20BalanceRecord record);

    List<Erc20BalanceRecord> selectByExample(Erc20BalanceRecordExample example);

    Erc20BalanceRecord selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") Erc20BalanceRecord record, @Param("example") Erc20BalanceRecordExample example);

    int updateByExample(@Param("record") Erc20BalanceRecord record, @Param("example") Erc20BalanceRecordExample example);

    int updateByPrimaryKeySelective(Erc20BalanceRecord record);

    int updateByPrimaryKey(Erc20BalanceRecord record);
}
