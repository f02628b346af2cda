/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.xwork;

/** HTTP methods an action may answer. */
public enum HttpMethod { GET, POST }
