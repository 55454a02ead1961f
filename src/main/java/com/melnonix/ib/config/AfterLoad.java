/*
 * At application startup, registers two web3j subscriptions. The first records pending
 * transactions sent to one fixed contract address, skipping one fixed sender. The second, on each
 * new block, reads the block before it and passes every transaction sent to the configured mining
 * address to the quote-record and taken-record services. Every per-transaction job runs through
 * handle, which logs and absorbs its failure.
 */
package com.melnonix.ib.config;

import com.melnonix.ib.helper.Web3jHelper;
import com.melnonix.ib.service.PendingTransactionService;
import com.melnonix.ib.service.QuoteRecordService;
import com.melnonix.ib.service.TakenRecordService;

import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;
import org.web3j.protocol.core.DefaultBlockParameter;
import org.web3j.protocol.core.methods.response.EthBlock;
import org.web3j.protocol.core.methods.response.Transaction;

/**
 * 初始化监听 待处理交易
 */
@Component
public class AfterLoad implements CommandLineRunner {
    private final static Logger log = LoggerFactory.getLogger(AfterLoad.class);
    @Autowired
    private PendingTransactionService pendingTransactionService;
    @Autowired
    private QuoteRecordService quoteRecordService;
    @Autowired
    private TakenRecordService takenRecordService;
    @Autowired
    private NestProperties nestProperties;
    @Override
    public void run(String... strings) throws Exception {
        log.info("Start subscribing to pending transaction data!!!");
        pendingTransactionService.updateBlockNumber();
        Web3jHelper.getWeb3j().pendingTransactionFlowable().subscribe(transaction ->{
            // getTo is null for contract-creation transactions, so it is checked before comparing.
            if(transaction.getTo()!=null && transaction.getTo().equalsIgnoreCase("0x03dF236EaCfCEf4457Ff7d6B88E8f00823014bcd") && !transaction.getFrom().equalsIgnoreCase("0xe4f3cb0859a231b29a4f279d05c4a63c6a5872e3")){
                System.out.println("--------------------------------------" + transaction.getHash() +"-"+transaction.getBlockNumberRaw()+"-"+transaction.getTo()+ "--------------------------------------");
                handle(transaction, () -> pendingTransactionService.savePendingTx(transaction));
            }
        });
        // 区块打包后, 在下一个区块出现时处理其中发往挖矿合约的交易(报价区块已不是最新区块, 预计挖矿量从合约读取)
        Web3jHelper.getWeb3j().blockFlowable(false).subscribe(b -> {
            try {
                // Block 101 arriving causes block 100 to be read, which by then is no longer the
                // latest.
                BigInteger number = b.getBlock().getNumber().subtract(BigInteger.ONE);
                // Passing true returns full transaction objects rather than hashes, which the cast
                // below relies on.
                EthBlock.Block block = Web3jHelper.getWeb3j().ethGetBlockByNumber(DefaultBlockParameter.valueOf(number), true).send().getBlock();
                for (EthBlock.TransactionResult result : block.getTransactions()) {
                    Transaction tx = (Transaction) result.get();
                    // Calling equalsIgnoreCase on the property keeps a null tx.getTo() from
                    // throwing; it simply fails to match.
                    if (nestProperties.getCurrentMiningAddress().equalsIgnoreCase(tx.getTo())) {
                        // Quote and taken handling are wrapped separately, so a failure in one
                        // still lets the other run.
                        handle(tx, () -> quoteRecordService.dealQuoteRecord(tx));
                        handle(tx, () -> takenRecordService.dealTakenRecord(tx));
                    }
                }
            } catch (Exception e) {
                // Catching here keeps a failed block read or RPC call from escaping the subscriber
                // callback.
                log.error("read block before {} fail", b.getBlock().getNumber(), e);
            }
        });
        // Both subscriptions deliver asynchronously, so this only means they were registered.
        log.info("Subscribing to pending transaction success!!!");
    }

    /**
     * Logs the hash with the exception and swallows it, so one bad transaction does not stop the
     * loop over a block.
     */
    private void handle(Transaction tx, Runnable job) {
        try {
            job.run();
        } catch (Exception e) {
            log.error("deal transaction {} fail", tx.getHash(), e);
        }
    }
}
