/*
 * Topics a StateChangeEvent can be built with: test run, Leitner data.
 */
package app.exam;

public enum ModelTopic {
	TESTRUN, LEITNERDATA
}
