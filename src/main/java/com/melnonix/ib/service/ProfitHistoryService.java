/*
 * Declares paged reading of profit history and saving a new profit history entry.
 */
package com.melnonix.ib.service;

import com.github.pagehelper.PageInfo;
import com.melnonix.ib.model.ProfitHistory;

/**
 * @Description: 利润历史 service
 */
public interface ProfitHistoryService {


    //分页查询利润历史
    PageInfo<ProfitHistory> list(int pageNum, int pageSize);

    void saveProfitHistory();
}
