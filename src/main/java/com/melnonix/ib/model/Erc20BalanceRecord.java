package com.melnonix.ib.model;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * ERC20 币余额记录
 */
@Data
public class Erc20BalanceRecord implements Serializable {
    private Long id;

    /**
     * ERC20 代币合约地址
     */
    private String address;

    /**
     * 矿工地址
     */
    private String minerAddress;

    /**
     * 余额(最小单位)
     */
    private BigDecimal accountBalance;

    private Date gmtCreate;

    private static final long serialVersionUID = 1L;
}
