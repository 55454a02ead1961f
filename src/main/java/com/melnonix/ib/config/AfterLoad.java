package com.melnonix.ib.config;

import com.melnonix.ib.helper.Web3jHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;
import org.web3j.protocol.core.methods.response.Transaction;

/**
 * 初始化监听 待处理交易
 */
@Component
public class AfterLoad implements CommandLineRunner {
    private final static Logger log = LoggerFactory.getLogger(AfterLoad.class);
    @Override
    public void run(String... strings) throws Exception {
        log.info("Start subscribing to pending transaction data!!!");
        Web3jHelper.getWeb3j().pendingTransactionFlowable().subscribe(s ->{
            Transaction transaction = (Transaction)s;
            if(transaction.getTo()!=null && transaction.getTo().equalsIgnoreCase("0x03dF236EaCfCEf4457Ff7d6B88E8f00823014bcd") && !transaction.getFrom().equalsIgnoreCase("0xe4f3cb0859a231b29a4f279d05c4a63c6a5872e3")){
                System.out.println("--------------------------------------" + transaction.getHash() +"-"+transaction.getBlockNumber()+"-"+transaction.getTo()+ "--------------------------------------");
            }
        });
        log.info("Subscribing to pending transaction success!!!");
    }
}
