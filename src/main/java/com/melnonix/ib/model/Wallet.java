package com.melnonix.ib.model;

import com.melnonix.ib.constant.Constant;
import lombok.Data;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.web3j.crypto.Credentials;

/**
 * 矿工钱包: 账户, 链上余额与一次报价所需资产
 */
@Data
public class Wallet {

    private Credentials credentials;

    private Asset total = new Asset();

    private Asset offerNeed = new Asset();

    public Wallet(Credentials credentials) {
        this.credentials = credentials;
    }

    @Data
    public static class Asset {
        private BigInteger ethAmount;
        private BigInteger tokenAmount;
        private BigInteger nTokenAmount;
        private BigInteger nestAmount;

        public BigInteger getnTokenAmount() {
            return nTokenAmount;
        }

        public void setnTokenAmount(BigInteger nTokenAmount) {
            this.nTokenAmount = nTokenAmount;
        }

        public BigDecimal getEthAmountUnit() {
            return new BigDecimal(ethAmount).divide(Constant.UNIT_DEC18);
        }

        public BigDecimal getTokenAmountUnit(BigDecimal decPowTen) {
            return new BigDecimal(tokenAmount).divide(decPowTen);
        }

        public BigDecimal getNtokenAmountUnit(BigDecimal decPowTen) {
            return new BigDecimal(nTokenAmount).divide(decPowTen);
        }

        /**
         * 余额未读到时返回 true; withNToken 为 true 时 nToken 也须读到
         */
        public boolean isNull(boolean withNToken) {
            return ethAmount == null || tokenAmount == null || (withNToken && nTokenAmount == null);
        }
    }
}
