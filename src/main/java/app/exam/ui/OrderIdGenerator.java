package app.exam.ui;

import app.bank.BankMetaData;

import java.util.UUID;

/**
 * Names one result submission. It is no purchase or licence key, and nothing checks it.
 */
public class OrderIdGenerator {
	public static String generate(BankMetaData bmd) {
		return bmd.getBankid() + "-" + UUID.randomUUID();
	}
}
