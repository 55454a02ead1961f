CREATE TABLE IF NOT EXISTS quote_record (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  address VARCHAR(42),
  tx_hash VARCHAR(66),
  height BIGINT,
  quote_height BIGINT,
  `index` INT,
  miner VARCHAR(42),
  nonce BIGINT,
  price DECIMAL(65,18),
  num INT,
  level INT,
  mining_fee DECIMAL(65,18),
  transaction_fee DECIMAL(65,18),
  rewards_per_block DECIMAL(65,18),
  block_diff BIGINT,
  same_size INT,
  guaranteed_block_interval INT,
  gmt_create DATETIME DEFAULT CURRENT_TIMESTAMP,
  gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS taken_record (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  bite_type TINYINT,
  verify_type TINYINT,
  taken_price_id BIGINT,
  quote_price_id BIGINT,
  taken_num INT,
  remain_take_num INT,
  ransom_state TINYINT DEFAULT 0,
  verify_state TINYINT DEFAULT 0,
  gmt_create DATETIME DEFAULT CURRENT_TIMESTAMP,
  gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS ransom_record (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  bite_type TINYINT,
  verify_type TINYINT,
  quote_price_id BIGINT,
  taken_price_id BIGINT,
  taken_record_id BIGINT,
  ransom_take_num INT,
  gmt_create DATETIME DEFAULT CURRENT_TIMESTAMP,
  gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS manual_take_record (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  bite_type TINYINT,
  verify_type TINYINT,
  quote_tx_hash VARCHAR(66),
  quote_price_id BIGINT,
  quote_take_num INT,
  taken_price_id BIGINT,
  take_state TINYINT DEFAULT 0,
  operation_type TINYINT,
  gmt_create DATETIME DEFAULT CURRENT_TIMESTAMP,
  gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS close_record (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  tx_hash VARCHAR(66),
  height BIGINT,
  miner VARCHAR(42),
  transaction_fee DECIMAL(65,18),
  gmt_create DATETIME DEFAULT CURRENT_TIMESTAMP,
  gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS self_record (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  tx_hash VARCHAR(66),
  height BIGINT,
  miner VARCHAR(42),
  transaction_fee DECIMAL(65,18),
  gmt_create DATETIME DEFAULT CURRENT_TIMESTAMP,
  gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS eth_balance_record (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  miner_address VARCHAR(42),
  account_balance DECIMAL(65,0),
  gmt_create DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS erc20_balance_record (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  address VARCHAR(42),
  miner_address VARCHAR(42),
  account_balance DECIMAL(65,0),
  gmt_create DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS profit_history (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  address VARCHAR(42),
  consume DECIMAL(65,18),
  output DECIMAL(65,18),
  cost DECIMAL(65,18),
  profit DECIMAL(65,18),
  average_price DECIMAL(65,18),
  gmt_create DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3)
);

CREATE TABLE IF NOT EXISTS price_monitor (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  coin_symbol VARCHAR(42),
  price DECIMAL(65,18),
  gmt_create DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS pending_transaction (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  tx_hash VARCHAR(66),
  height BIGINT,
  nonce BIGINT,
  gas_price BIGINT,
  miner VARCHAR(42),
  method_id VARCHAR(20),
  gmt_create DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS system_configuration (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  is_open TINYINT DEFAULT 0,
  gmt_create DATETIME DEFAULT CURRENT_TIMESTAMP,
  gmt_modified DATETIME
);

INSERT IGNORE INTO system_configuration (id, is_open) VALUES (1, 0);
