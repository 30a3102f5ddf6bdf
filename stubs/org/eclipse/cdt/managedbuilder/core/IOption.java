package org.eclipse.cdt.managedbuilder.core;

/**
 * Stands in for CDT's toolchain option.
 */
public interface IOption {
	Object getValue();
}
