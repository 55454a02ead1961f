/*
 * MyBatis mapper for SelfRecord rows. It adds a per-address list query to the generic
 * criteria-based and primary-key operations.
 */
package com.melnonix.ib.dao;

import com.melnonix.ib.model.SelfRecord;
import com.melnonix.ib.model.SelfRecordExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SelfRecordDao {
    long countByExample(SelfRecordExample example);

    int deleteByExample(SelfRecordExample example);

    int deleteByPrimaryKey(Long id);

    int insert(SelfRecord record);

    int insertSelective(SelfRecord record);

    List<SelfRecord> selectByExample(SelfRecordExample example);

    SelfRecord selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") SelfRecord record, @Param("example") SelfRecordExample example);

    int updateByExample(@Param("record") SelfRecord record, @Param("example") SelfRecordExample example);

    int updateByPrimaryKeySelective(SelfRecord record);

    int updateByPrimaryKey(SelfRecord record);

    List<SelfRecord> listTodayData(String ethAddress);
}
