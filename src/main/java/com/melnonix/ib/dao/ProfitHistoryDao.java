/*
 * MyBatis mapper for ProfitHistory rows. It offers only criteria-based and primary-key reads and
 * writes, and each write reports how many rows it touched.
 */
package com.melnonix.ib.dao;

import com.melnonix.ib.model.ProfitHistory;
import com.melnonix.ib.model.ProfitHistoryExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ProfitHistoryDao {
    long countByExample(ProfitHistoryExample example);

    /**
     * The Example's criteria alone decide which rows are removed. The returned count shows how
     * many went, and zero means none matched.
     */
    int deleteByExample(ProfitHistoryExample example);

    int deleteByPrimaryKey(Long id);

    int insert(ProfitHistory record);

    int insertSelective(ProfitHistory record);

    List<ProfitHistory> selectByExample(ProfitHistoryExample example);

    ProfitHistory selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") ProfitHistory record, @Param("example") ProfitHistoryExample example);

    int updateByExample(@Param("record") ProfitHistory record, @Param("example") ProfitHistoryExample example);

    int updateByPrimaryKeySelective(ProfitHistory record);

    int updateByPrimaryKey(ProfitHistory record);
}
