package org.eclipse.cdt.dsf.concurrent;

/**
 * Stands in for DSF's annotation of a thread safe class.
 */
public @interface ThreadSafe {
}
