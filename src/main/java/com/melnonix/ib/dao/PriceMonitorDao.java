/*
 * MyBatis mapper for PriceMonitor rows. Besides the generic criteria and primary-key operations,
 * it adds one aggregate query that returns a price for a coin symbol.
 */
package com.melnonix.ib.dao;

import com.melnonix.ib.model.PriceMonitor;
import com.melnonix.ib.model.PriceMonitorExample;

import java.math.BigDecimal;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PriceMonitorDao {
    long countByExample(PriceMonitorExample example);

    int deleteByExample(PriceMonitorExample example);

    int deleteByPrimaryKey(Long id);

    int insert(PriceMonitor record);

    int insertSelective(PriceMonitor record);

    List<PriceMonitor> selectByExample(PriceMonitorExample example);

    PriceMonitor selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") PriceMonitor record, @Param("example") PriceMonitorExample example);

    int updateByExample(@Param("record") PriceMonitor record, @Param("example") PriceMonitorExample example);

    int updateByPrimaryKeySelective(PriceMonitor record);

    int updateByPrimaryKey(PriceMonitor record);

    BigDecimal getNTokenAveragePrice(String coinSymbol);
}
