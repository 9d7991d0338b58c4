package org.obrinix.im.out.jbi.smx.utils;

import java.util.List;

/**
 * A list property whose entries are beans of valueBeanClass with the given bean properties.
 */
public class ListPropertyMap extends SimplePropertyMap {
	private String valueBeanClass;
	private List<SimplePropertyMap> beanMappingProperty;

	public ListPropertyMap(String imModelName, String runtimeName, boolean required) {
		super(imModelName, runtimeName, required);
	}

	public void setValueBeanClass(String valueBeanClass) {
		this.valueBeanClass = valueBeanClass;
	}

	public void setBeanMappingProperty(List<SimplePropertyMap> beanMappingProperty) {
		this.beanMappingProperty = beanMappingProperty;
	}
}
