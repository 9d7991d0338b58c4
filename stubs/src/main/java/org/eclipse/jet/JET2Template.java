// Stand-in for the JET runtime's JET2Template (org.eclipse.jet): a compiled template.
package org.eclipse.jet;

public interface JET2Template {

	void generate(JET2Context context, JET2Writer out);
}
