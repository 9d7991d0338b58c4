/*
 * Describes a property whose value is a nested bean. The class name and the child maps are set
 * through setters after construction and stay null until then. _jet_JBILightweight writes the
 * children inside the bean by the same rules as top-level maps.
 */
package org.obrinix.im.out.jbi.smx.utils;

import java.util.List;

/**
 * A nested bean of beanClassName whose own properties are the children maps.
 */
public class BeanPropertyMap extends SimplePropertyMap {
	private String beanClassName;
	private List<IPropertyMap> childrenProperties;

	public BeanPropertyMap(String imModelName, String runtimeName, boolean required) {
		super(imModelName, runtimeName, required);
	}

	public String getBeanClassName() {
		return beanClassName;
	}

	public void setBeanClassName(String beanClassName) {
		this.beanClassName = beanClassName;
	}

	public List<IPropertyMap> getChildrenProperties() {
		return childrenProperties;
	}

	public void setChildrenProperties(List<IPropertyMap> childrenProperties) {
		this.childrenProperties = childrenProperties;
	}
}
