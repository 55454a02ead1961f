package com.melnonix.ib.model;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 闭盘(收回报价单)记录
 */
@Data
public class CloseRecord implements Serializable {
    private Long id;

    /**
     * 交易 hash
     */
    private String txHash;

    /**
     * 区块高度
     */
    private Long height;

    /**
     * 矿工地址
     */
    private String miner;

    /**
     * 交易费用(ETH)
     */
    private BigDecimal transactionFee;

    private Date gmtCreate;

    private Date gmtModified;

    private static final long serialVersionUID = 1L;
}
