/*
 * MyBatis mapper for the ManualTakeRecord model defined below. Its Example criteria drive the bulk
 * operations, and the Long id addresses single rows.
 */
package com.melnonix.ib.dao;

import com.melnonix.ib.model.ManualTakeRecord;
import com.melnonix.ib.model.ManualTakeRecordExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ManualTakeRecordDao {
    long countByExample(ManualTakeRecordExample example);

    int deleteByExample(ManualTakeRecordExample example);

    int deleteByPrimaryKey(Long id);

    int insert(ManualTakeRecord record);

    int insertSelective(ManualTakeRecord record);

    /**
     * An Example with no criteria selects every row. A match of nothing yields an empty list.
     */
    List<ManualTakeRecord> selectByExample(ManualTakeRecordExample example);

    ManualTakeRecord selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") ManualTakeRecord record, @Param("example") ManualTakeRecordExample example);

    int updateByExample(@Param("record") ManualTakeRecord record, @Param("example") ManualTakeRecordExample example);

    int updateByPrimaryKeySelective(ManualTakeRecord record);

    int updateByPrimaryKey(ManualTakeRecord record);
}
