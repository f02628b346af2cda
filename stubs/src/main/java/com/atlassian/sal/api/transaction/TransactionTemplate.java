/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.sal.api.transaction;

/** Runs work in a transaction; the plug-in calls none of its members. */
public interface TransactionTemplate {
}
