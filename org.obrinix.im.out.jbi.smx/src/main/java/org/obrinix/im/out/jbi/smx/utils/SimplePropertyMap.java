package org.obrinix.im.out.jbi.smx.utils;

/**
 * One bean property: the step's property im-model-name (or a constant) written as runtime-name, as a
 * value or as a reference.
 */
public class SimplePropertyMap implements IPropertyMap {
	private final String imModelName;
	private final String runtimeName;
	private boolean required;
	private IDecorator decorator;
	private String condition;
	private boolean flagRef;
	private boolean flagConst;
	private String constValue;

	public SimplePropertyMap(String imModelName, String runtimeName, boolean required) {
		this.imModelName = imModelName;
		this.runtimeName = runtimeName;
		this.required = required;
	}

	public String getImModelName() {
		return imModelName;
	}

	public String getRuntimeName() {
		return runtimeName;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public IDecorator getDecorator() {
		return decorator;
	}

	public void setDecorator(IDecorator decorator) {
		this.decorator = decorator;
	}

	/** The step property that must be true for this map to apply; null when it always applies. */
	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public boolean isFlagRef() {
		return flagRef;
	}

	public void setFlagRef(boolean flagRef) {
		this.flagRef = flagRef;
	}

	public boolean isFlagConst() {
		return flagConst;
	}

	public void setFlagConst(boolean flagConst) {
		this.flagConst = flagConst;
	}

	public String getConstValue() {
		return constValue;
	}

	public void setConstValue(String constValue) {
		this.constValue = constValue;
	}
}
