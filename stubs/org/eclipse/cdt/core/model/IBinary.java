package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;

/**
 * Stands in for CDT's binary element: a program file of a C project.
 */
public interface IBinary {
	IResource getResource();

	default String getElementName() {
		return getResource().getName();
	}

	default ICProject getCProject() {
		return () -> getResource().getProject();
	}
}
