// Stand-in for the JET runtime's TagInfo (org.eclipse.jet.taglib): a tag's name, position and attributes.
package org.eclipse.jet.taglib;

public class TagInfo {
	private final String tagName;
	private final String[] names;
	private final String[] values;

	public TagInfo(String tagName, int line, int column, String[] names, String[] values) {
		this.tagName = tagName;
		this.names = names;
		this.values = values;
	}

	public String getTagName() {
		return tagName;
	}

	public String getAttribute(String name) {
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(name))
				return values[i];
		return null;
	}
}
