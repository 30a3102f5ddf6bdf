package org.eclipse.cdt.dsf.debug.service;

/**
 * Stands in for DSF's factory of debug services.
 */
public interface IDsfDebugServicesFactory {
}
