package com.melnonix.ib.model;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 待打包的挖矿合约交易
 */
@Data
public class PendingTransaction implements Serializable {
    private Long id;

    private String txHash;

    /**
     * 发现交易时的区块高度
     */
    private Long height;

    private Long nonce;

    private Long gasPrice;

    /**
     * 发送方地址
     */
    private String miner;

    /**
     * 合约方法名
     */
    private String methodId;

    private Date gmtCreate;

    private static final long serialVersionUID = 1L;
}
