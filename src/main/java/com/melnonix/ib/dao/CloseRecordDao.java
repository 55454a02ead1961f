/*
 * MyBatis mapper for CloseRecord rows. The Example object carries the criteria for count, select,
 * update and delete, while the primary-key methods address one row by its Long id.
 */
package com.melnonix.ib.dao;

import com.melnonix.ib.model.CloseRecord;
import com.melnonix.ib.model.CloseRecordExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CloseRecordDao {
    long countByExample(CloseRecordExample example);

    int deleteByExample(CloseRecordExample example);

    int deleteByPrimaryKey(Long id);

    int insert(CloseRecord record);

    int insertSelective(CloseRecord record);

    List<CloseRecord> selectByExample(CloseRecordExample example);

    CloseRecord selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") CloseRecord record, @Param("example") CloseRecordExample example);

    int updateByExample(@Param("record") CloseRecord record, @Param("example") CloseRecordExample example);

    int updateByPrimaryKeySelective(CloseRecord record);

    int updateByPrimaryKey(CloseRecord record);

    List<CloseRecord> listTodayData(String ethAddress);
}
