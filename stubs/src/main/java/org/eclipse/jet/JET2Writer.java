// Stand-in for the JET runtime's JET2Writer (org.eclipse.jet): collects what a template writes.
package org.eclipse.jet;

public class JET2Writer {
	private final StringBuilder content = new StringBuilder();

	public void write(String text) {
		content.append(text);
	}

	public void write(Object value) {
		content.append(value);
	}

	@Override
	public String toString() {
		return content.toString();
	}
}
