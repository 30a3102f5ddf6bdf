package org.eclipse.cdt.dsf.concurrent;

/**
 * Stands in for DSF's annotation of a method not to call in the session's executor.
 */
public @interface ThreadSafeAndProhibitedFromDsfExecutor {
	String value();
}
