package app.bank;

/**
 * What a bank says of itself and of its test.
 */
public class BankMetaData {
	String bankid, name, serverurl, bankpublickey, testname;
	int majorversion, minorversion, testseconds;
	double passpercent;

	public String getBankid() {
		return bankid;
	}

	public String getName() {
		return name;
	}

	public int getMajorversion() {
		return majorversion;
	}

	public int getMinorversion() {
		return minorversion;
	}

	public String getServerurl() {
		return serverurl;
	}

	/**
	 * Base64 of an X.509 RSA key; empty when results are not submitted.
	 */
	public String getBankpublickey() {
		return bankpublickey;
	}

	public String getTestname() {
		return testname;
	}

	public int getTestseconds() {
		return testseconds;
	}

	public double getPasspercent() {
		return passpercent;
	}
}
