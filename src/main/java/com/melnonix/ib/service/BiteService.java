package com.melnonix.ib.service;

import com.melnonix.ib.constant.TakeRange;
import com.melnonix.ib.model.Wallet;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * @Description: 做单 service
 */
public interface BiteService {


    /**
     *
     * 系统开启想行自动做单
     *
     * @param wallet
     * @param takeRange
     */
    void bite(Wallet wallet, TakeRange takeRange, String message);





    boolean updatePrice();


    void closePriceSheets(Wallet wallet);


    /**
     * 手动做单
     * @param isSell
     * @param isOpen
     * @param isRansomOnStart
     * @param splitThreshold
     * @throws Exception
     */
    void manualTake(boolean isSell, boolean isOpen, boolean isRansomOnStart, BigDecimal splitThreshold, Byte tokenType) throws Exception;



    /**
     * 做其他币种报价单
     * @param isBuy
     * @param isOpen
     * @param splitThreshold
     * @return
     */
    boolean takeOther(boolean isBuy, boolean isOpen, BigDecimal splitThreshold, BigInteger balance);


    /**
     *
     * 期初赎回
     *
     * @param wallet
     */
    void ransom(Wallet wallet);

    /**
     * 验证其他价格
     *
     */
    void ransomVerify(Wallet wallet);
}
