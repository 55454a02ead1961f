/*
 * Watches transactions and saves those calling five contract selectors as pending rows, labelling
 * each with a method name and the most recently polled block height. A scheduled task refreshes
 * that height in the shared VerifyState every few seconds, and savePendingTx reads it when it
 * saves. Before inserting, savePendingTx asks getQuoteHeight whether the same sender and nonce
 * were already stored. Only on that first sighting does it push the height to the quote records,
 * so a resent transaction with the same nonce keeps the earliest height.
 */
package com.melnonix.ib.service.serviceImpl;

import com.melnonix.ib.dao.PendingTransactionDao;
import com.melnonix.ib.model.PendingTransaction;
import com.melnonix.ib.model.PendingTransactionExample;
import com.melnonix.ib.service.PendingTransactionService;
import com.melnonix.ib.service.QuoteRecordService;
import com.melnonix.ib.state.Erc20State;
import com.melnonix.ib.state.VerifyState;
import com.melnonix.ib.utils.EthClient;

import java.math.BigInteger;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.web3j.protocol.core.methods.response.Transaction;

@Service
@Transactional
public class PendingTransactionServiceImpl implements PendingTransactionService {

	private static final Logger log = LoggerFactory.getLogger(PendingTransactionServiceImpl.class);

	@Autowired
	private PendingTransactionDao pendingTransactionDao;

	@Autowired
	private EthClient ethClient;

	@Autowired
	private VerifyState verifyState;

	@Autowired
	private Erc20State erc20State;

	@Autowired
	private QuoteRecordService quoteRecordService;

	@Override
	public void savePendingTx(Transaction tx) {

		// Takes the first ten characters of the input: the 0x prefix plus the four-byte selector.
		// An input shorter than that makes substring throw.
		String methodId = tx.getInput().substring(0, 10);
		if ((methodId.equalsIgnoreCase("0x8e1e280c") || methodId.equalsIgnoreCase("0x71e420ce")
				|| methodId.equalsIgnoreCase("0xe49280cb") || methodId.equalsIgnoreCase("0xce5beaa5")
				|| methodId.equalsIgnoreCase("0xe866a234"))) {

			// 将交易保存到数据库
			PendingTransaction pendingTransaction = new PendingTransaction();
			pendingTransaction.setTxHash(tx.getHash());
			// This height is the block number last polled by updateBlockNumber, not the block that
			// contains this transaction, so it can trail by up to one polling interval.
			pendingTransaction.setHeight(verifyState.getCurrentBlockNumber().longValue());
			pendingTransaction.setNonce(tx.getNonce().longValue());
			pendingTransaction.setGasPrice(tx.getGasPrice().longValue());
			pendingTransaction.setMiner(tx.getFrom());

			// The empty default never reaches the record, because the outer check admits only the
			// five selectors this chain maps.
			String method = "";
			if (methodId.equalsIgnoreCase("0x8e1e280c")) {
				method = "post2";
			} else if (methodId.equalsIgnoreCase("0x71e420ce")) {
				method = "closeList2";
			} else if (methodId.equalsIgnoreCase("0xe49280cb")) {
				method = "closeList";
			} else if (methodId.equalsIgnoreCase("0xce5beaa5")) {
				method = "takeEth";
			} else if (methodId.equalsIgnoreCase("0xe866a234")) {
				method = "takeToken";
			}

			pendingTransaction.setMethodId(method);

			// This lookup must come before the insert below. Once this transaction is stored, the
			// query would find it and never return 0, so the quote height would never be set.
			Long quoteHeight = getQuoteHeight(tx.getFrom(), tx.getNonce());
			if (quoteHeight.equals(0L)) {

				quoteRecordService.updateQuoteHeight(erc20State.token.getAddress(), tx.getFrom(), tx.getNonce(),pendingTransaction.getHeight());
			}
			pendingTransactionDao.insertSelective(pendingTransaction);

			log.info("Save pendingTransaction,hash:{},from={},blockNumber={}", tx.getHash(), tx.getFrom(),pendingTransaction.getHeight());

		}

	}

	// 更新区块高度
	@Override
	@Scheduled(fixedDelay = 3000)
	public void updateBlockNumber() {

		// 获取当前查询出来的区块高度
		BigInteger nowBlockNumber = ethClient.ethBlockNumber();
		// fixedDelay starts the next poll 3000 ms after this one finishes, so a slow node call
		// stretches the interval rather than overlapping runs.
		verifyState.setCurrentBlockNumber(nowBlockNumber);
	}

	@Override
	public Long getQuoteHeight(String from, BigInteger nonce) {

		PendingTransactionExample example = new PendingTransactionExample();
		example.or().andMinerEqualTo(from).andNonceEqualTo(nonce.longValue());
		// Ascending height order with limit 1 returns the earliest height recorded for this sender
		// and nonce. The 0 returned for no rows is what savePendingTx treats as a first sighting.
		example.setOrderByClause("height");
		example.setLimit(1);
		List<PendingTransaction> list = pendingTransactionDao.selectByExample(example);
		if (list.isEmpty()) {
			return 0L;
		}
		return list.get(0).getHeight();
	}
}
