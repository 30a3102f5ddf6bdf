/*
 * Only resolveValue here; CDT's interface declares more methods.
 */
package org.eclipse.cdt.core.cdtvariables;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * Stands in for CDT's build variable manager.
 */
public interface ICdtVariableManager {
	String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, ICConfigurationDescription cfg) throws CoreException;
}
