package org.eclipse.cdt.managedbuilder.core;

/**
 * Stands in for CDT's toolchain of a build configuration.
 */
public interface IToolChain {
	String getBaseId();

	IOption getOptionBySuperClassId(String id);
}
