// Stand-in for the JET runtime's JET2TemplateLoader (org.eclipse.jet): finds a compiled template by its path.
package org.eclipse.jet;

public interface JET2TemplateLoader {

	JET2Template getTemplate(String templatePath);
}
