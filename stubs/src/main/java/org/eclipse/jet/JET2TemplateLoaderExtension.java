// Stand-in for the JET runtime's JET2TemplateLoaderExtension (org.eclipse.jet): a loader with a delegate.
package org.eclipse.jet;

public interface JET2TemplateLoaderExtension {

	void setDelegateLoader(JET2TemplateLoader loader);

	JET2TemplateLoader getDelegateLoader();
}
