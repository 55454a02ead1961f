package com.melnonix.ib.helper;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.http.HttpService;
import org.web3j.utils.Async;

/**
 * 以太坊节点连接, 节点地址来自配置 eth.node-url
 */
@Component
public class Web3jHelper {

    /**
     * 订阅的轮询间隔(毫秒)
     */
    private static final long POLLING_INTERVAL = 1000;

    private static Web3j web3j;

    public Web3jHelper(@Value("${eth.node-url}") String nodeUrl) {
        web3j = Web3j.build(new HttpService(nodeUrl), POLLING_INTERVAL, Async.defaultExecutorService());
    }

    public static Web3j getWeb3j() {
        return web3j;
    }
}
