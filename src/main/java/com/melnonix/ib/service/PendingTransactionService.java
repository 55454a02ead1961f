/*
 * Declares saving pending web3j transactions, refreshing block numbers and looking up quote
 * heights by sender and nonce.
 */
package com.melnonix.ib.service;

import java.math.BigInteger;

import org.web3j.protocol.core.methods.response.Transaction;

public interface PendingTransactionService {

    void savePendingTx(Transaction transaction);

    void updateBlockNumber();

    Long getQuoteHeight(String from, BigInteger nonce);
}
