package com.melnonix.ib.state;

import lombok.Data;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 报价币种 token 与 nToken 的信息, 来自配置 erc20.token / erc20.ntoken
 */
@Component
public class Erc20State {

    public final Erc20 token;

    public final Erc20 nToken;

    public Erc20State(Environment env) {
        token = new Erc20(env, "erc20.token.");
        nToken = new Erc20(env, "erc20.ntoken.");
    }

    @Data
    public static class Erc20 {
        private String address;
        private String symbol;
        private BigInteger decimals;
        private BigDecimal decPowTen;
        /**
         * 1 ETH 可兑换的整币数量
         */
        private BigDecimal ethErc20Price;

        Erc20(Environment env, String prefix) {
            address = env.getRequiredProperty(prefix + "address");
            symbol = env.getRequiredProperty(prefix + "symbol");
            decimals = env.getRequiredProperty(prefix + "decimals", BigInteger.class);
            decPowTen = BigDecimal.TEN.pow(decimals.intValue());
            ethErc20Price = env.getRequiredProperty(prefix + "eth-erc20-price", BigDecimal.class);
        }
    }
}
