/*
 * Builds one profit snapshot for the current wallet's token address and stores it, and it pages
 * through stored snapshots newest first. saveProfitHistory gathers the unharvested quotes, today's
 * close records and today's self-mining records. It sums their fees as consumption, sums the quote
 * rewards as output, and values that output at the inverted nToken average price. From these
 * totals it derives cost per unit and profit.
 */
package com.melnonix.ib.service.serviceImpl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.melnonix.ib.dao.PriceMonitorDao;
import com.melnonix.ib.dao.ProfitHistoryDao;
import com.melnonix.ib.helper.WalletHelper;
import com.melnonix.ib.model.CloseRecord;
import com.melnonix.ib.model.ProfitHistory;
import com.melnonix.ib.model.ProfitHistoryExample;
import com.melnonix.ib.model.QuoteRecord;
import com.melnonix.ib.model.SelfRecord;
import com.melnonix.ib.service.CloseRecordService;
import com.melnonix.ib.service.ProfitHistoryService;
import com.melnonix.ib.service.QuoteRecordService;
import com.melnonix.ib.service.SelfRecordService;
import com.melnonix.ib.state.Erc20State;

import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ProfitHistoryServiceImpl implements ProfitHistoryService {

	private static final Logger log = LoggerFactory.getLogger(ProfitHistoryServiceImpl.class);

	@Autowired
	private Erc20State erc20State;

	@Autowired
	private ProfitHistoryDao profitHistoryDao;

	@Autowired
	private QuoteRecordService quoteRecordService;

	@Autowired
	private CloseRecordService closeRecordService;

	@Autowired
	private SelfRecordService selfRecordService;

	@Autowired
	private PriceMonitorDao priceMonitorDao;

	@Override
	public PageInfo<ProfitHistory> list(int pageNum, int pageSize) {

		// PageHelper applies paging and ordering to the next query on this thread, so the
		// selectByExample call must follow immediately.
		PageHelper.startPage(pageNum, pageSize).setOrderBy("gmt_create desc");
		List<ProfitHistory> list = profitHistoryDao.selectByExample(new ProfitHistoryExample());
		PageInfo<ProfitHistory> pageInfo = new PageInfo<>(list);
		return pageInfo;
	}

	@Override
	public void saveProfitHistory() {

		ProfitHistory profitHistory = new ProfitHistory();
		BigDecimal consume = BigDecimal.ZERO;
		BigDecimal output = BigDecimal.ZERO;
		BigDecimal cost = BigDecimal.ZERO;

		// 发布报价的币种
		profitHistory.setAddress(erc20State.token.getAddress());

		// 当前报价商在链上的地址
		String miner = WalletHelper.getWallet().getCredentials().getAddress();

		// 获取当前没收获的报价记录
		List<QuoteRecord> tokenQuoteList = quoteRecordService.listTokenQuote(miner);

		// 获取当天已收获的报价记录
		List<CloseRecord> closeRecordList = closeRecordService.listTodayData(miner);

		// 获取当天的自挖记录
		List<SelfRecord> selfRecordList = selfRecordService.listTodayData(miner);

		// 获取nToken的平均价格
		BigDecimal nTokenAveragePrice = priceMonitorDao.getNTokenAveragePrice(erc20State.nToken.getAddress());

		// 如果nTokenAveragePrice为null，使用nToken当前的价格
		if (nTokenAveragePrice == null) {
			// If the monitor table yields no average, the nToken's current price is used instead.
			// Either value must be non-zero for the inversion that follows, which turns for
			// example 0.5 into 2, truncated to the nToken's decimals.
			nTokenAveragePrice = erc20State.nToken.getEthErc20Price();
		}

		// 平均价格需要取反（此处做处理，供数据库存储以及计算） //保留N的精度
		BigDecimal averagePrice = BigDecimal.ONE.divide(nTokenAveragePrice, erc20State.nToken.getDecimals().intValue(),
				BigDecimal.ROUND_DOWN);

		// Each unharvested quote adds both its mining fee and its transaction fee to consumption,
		// while the close and self records below add only transaction fees. A null list adds
		// nothing.
		if (tokenQuoteList != null) {
			for (QuoteRecord quoteRecord : tokenQuoteList) {

				consume = consume.add(quoteRecord.getMiningFee()).add(quoteRecord.getTransactionFee());
				// The reward share is rewardsPerBlock × (blockDiff / sameSize), e.g. 10 × (6 / 4)
				// = 15, the ratio kept to the nToken's decimals.
				output = output.add(quoteRecord.getRewardsPerBlock()
						.multiply(BigDecimal.valueOf(quoteRecord.getBlockDiff())
								.divide(BigDecimal.valueOf(quoteRecord.getSameSize()),
										erc20State.nToken.getDecimals().intValue(), BigDecimal.ROUND_DOWN)));

			}
		}

		if (closeRecordList != null) {

			for (CloseRecord closeRecord : closeRecordList) {
				consume = consume.add(closeRecord.getTransactionFee());
			}
		}

		if (selfRecordList != null) {

			for (SelfRecord selfRecord : selfRecordList) {
				consume = consume.add(selfRecord.getTransactionFee());
			}
		}

		// 成本计算（除数大于0）
		if (output.compareTo(BigDecimal.ZERO) == 1) {
			// This is the cost per unit of output, rounded up to 10 places: consume 3 and output
			// 15 give 0.2000000000. With zero output, cost stays zero instead of dividing by zero.
			cost = consume.divide(output, 10, BigDecimal.ROUND_UP);
		}

		// 利润等于总数量乘以平均价格后，减去新增的总消耗
		BigDecimal profit = output.multiply(averagePrice).subtract(consume);

		// Profit is output × averagePrice − consume. For example, output 15, averagePrice 2 and
		// consume 3 give 27, and profit turns negative when fees exceed the valued output.
		profitHistory.setConsume(consume);
		profitHistory.setOutput(output);
		profitHistory.setCost(cost);
		profitHistory.setProfit(profit);
		profitHistory.setAveragePrice(averagePrice);

		// The selective insert writes only the fields set above, and columns left null take their
		// database defaults.
		profitHistoryDao.insertSelective(profitHistory);
	}

}
