package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

/**
 * Stands in for CDT's C project element.
 */
public interface ICProject {
	IProject getProject();

	default String getElementName() {
		return getProject().getName();
	}
}
