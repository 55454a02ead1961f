package com.melnonix.ib.helper;

import com.melnonix.ib.config.NestProperties;
import com.melnonix.ib.constant.Constant;
import com.melnonix.ib.model.Wallet;
import com.melnonix.ib.state.Erc20State;
import com.melnonix.ib.utils.EthClient;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.web3j.crypto.Credentials;
import org.web3j.protocol.core.DefaultBlockParameterName;

/**
 * 矿工钱包, 私钥来自配置 eth.private-key
 */
@Component
public class WalletHelper {

    private static final Logger log = LoggerFactory.getLogger(WalletHelper.class);

    /**
     * 每张报价单的 ETH 数量
     */
    private static final BigInteger POST_ETH_NUM = BigInteger.valueOf(30);

    /**
     * 每张报价单质押的 NEST 数量
     */
    private static final BigInteger POST_NEST_NUM = BigInteger.valueOf(100000);

    private static Credentials credentials;

    @Autowired
    private EthClient ethClient;

    @Autowired
    private Erc20State erc20State;

    @Autowired
    private NestProperties nestProperties;

    @Value("${nest.token-address}")
    private String nestAddress;

    public WalletHelper(@Value("${eth.private-key:}") String privateKey) {
        credentials = privateKey.isEmpty() ? null : Credentials.create(privateKey);
    }

    /**
     * 未配置私钥时返回 null
     */
    public static Wallet getWallet() {
        return credentials == null ? null : new Wallet(credentials);
    }

    /**
     * 从链上读取 ETH, token, nToken 余额(withNest 时还有 NEST)到 wallet.total, 节点读取失败时返回 false
     */
    public boolean updateBalance(Wallet wallet, boolean withNest) {
        String owner = wallet.getCredentials().getAddress();
        Wallet.Asset total = wallet.getTotal();
        try {
            total.setEthAmount(Web3jHelper.getWeb3j().ethGetBalance(owner, DefaultBlockParameterName.LATEST).send().getBalance());
            total.setTokenAmount(ethClient.callUint(erc20State.token.getAddress(), "balanceOf", owner));
            total.setnTokenAmount(ethClient.callUint(erc20State.nToken.getAddress(), "balanceOf", owner));
            if (withNest) {
                total.setNestAmount(ethClient.callUint(nestAddress, "balanceOf", owner));
            }
            return true;
        } catch (Exception e) {
            log.warn("update balance fail: {}", e.toString());
            return false;
        }
    }

    /**
     * 一次 post2 报价(token 与 nToken 各一张报价单)锁定的资产, 写入 wallet.offerNeed
     */
    public void setNeedAccount(Wallet wallet) {
        Wallet.Asset need = wallet.getOfferNeed();
        BigDecimal ethNum = new BigDecimal(POST_ETH_NUM);
        need.setEthAmount(ethNum.multiply(BigDecimal.valueOf(2)).add(nestProperties.getMiningFee()).multiply(Constant.UNIT_DEC18).toBigInteger());
        need.setTokenAmount(ethNum.multiply(erc20State.token.getEthErc20Price()).multiply(erc20State.token.getDecPowTen()).toBigInteger());
        need.setnTokenAmount(ethNum.multiply(erc20State.nToken.getEthErc20Price()).multiply(erc20State.nToken.getDecPowTen()).toBigInteger());
        need.setNestAmount(new BigDecimal(POST_NEST_NUM.multiply(BigInteger.TWO)).multiply(Constant.UNIT_DEC18).toBigInteger());
    }
}
