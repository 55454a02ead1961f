package com.melnonix.ib.model;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * ETH 余额记录
 */
@Data
public class EthBalanceRecord implements Serializable {
    private Long id;

    /**
     * 矿工地址
     */
    private String minerAddress;

    /**
     * 余额(wei)
     */
    private BigDecimal accountBalance;

    private Date gmtCreate;

    private static final long serialVersionUID = 1L;
}
