package org.eclipse.jet.compiled;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jet.JET2Template;
import org.eclipse.jet.JET2TemplateLoader;
import org.eclipse.jet.JET2TemplateLoaderExtension;

/**
 * Maps each logical template path to the class that implements it. Paths not in this map are
 * passed to the delegate loader, if one is set.
 */
public class _jet_transformation implements JET2TemplateLoader,
		JET2TemplateLoaderExtension {

	/**
	 * Holds one path-to-class pair and creates templates from it. Each call to newTemplate builds
	 * a fresh instance, so getTemplate never hands out a shared template.
	 */
	private static final class TemplateFactoryMethod {

		private final String templatePath;

		private final String templateClass;

		/**
		 * Create a JET2 Template factory instance
		 * 
		 * @param templatePath
		 *            the logical path for the template
		 * @param templateClass
		 *            the class that implements the template
		 */
		public TemplateFactoryMethod(String templatePath, String templateClass) {
			this.templatePath = templatePath;
			this.templateClass = templateClass;
		}

		/**
		 * @return the fully qualified name of the template class
		 */
		public String getTemplateClass() {
			return templateClass;
		}

		/**
		 * @return the logical path for the template (the key in the global
		 *         {@link #pathToFactoryMap template map})
		 */
		public String getTemplatePath() {
			return templatePath;
		}

		/**
		 * Create a new template instance for the given path
		 */
		public JET2Template newTemplate() {
			// Stays null if the class cannot be found, instantiated or accessed, so the caller
			// gets null just as for an unknown path.
			JET2Template template = null;
			try {
				template = (JET2Template) Class.forName(templateClass)
						.newInstance();
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			} catch (ClassNotFoundException e) {
			}
			return template;
		}
	};

	private Map pathToFactoryMap = null;

	private JET2TemplateLoader delegate = null;

	
	
	/**
	 * Return an instance of the template for the given path.
	 * 
	 * @param templatePath
	 *            String naming the path to use
	 * 
	 * @return an {@link JET2Template} instance for the given path or
	 *         <code>null</code> if no template is associated with that path.
	 * 
	 */
	public JET2Template getTemplate(String templatePath) {
		// The map is built on the first lookup, not in the constructor.
		if (pathToFactoryMap == null) {
			initPathToFactoryMap();
		}
		TemplateFactoryMethod factory = (TemplateFactoryMethod) pathToFactoryMap
				.get(templatePath);
		// Checks the local map first, then the delegate, then returns null. A path found here
		// never reaches the delegate, even when its class fails to load and newTemplate returns
		// null.
		return factory == null ? delegate == null ? null : delegate
				.getTemplate(templatePath) : factory.newTemplate();
	}

	/**
	 * Add a template to factory map
	 * 
	 * @param templatePath
	 *            String logical path of template
	 * @param templateClass
	 *            String fully qualified name of template class
	 */
	private void addTemplate(String templatePath, String templateClass) {
		// Registering the same path again replaces the earlier entry.
		pathToFactoryMap.put(templatePath, new TemplateFactoryMethod(
				templatePath, templateClass));
	}

	/**
	 * Initialize the map from template path to template factory.
	 */
	private void initPathToFactoryMap() {
		// Capacity 22 is rounded up to 32 buckets, giving a resize threshold of 24 at the default
		// 0.75 load factor. The 22 entries below therefore fit without a rehash.
		pathToFactoryMap = new HashMap(22);

		addTemplate("templates/dump.jet",
				"org.eclipse.jet.compiled._jet_dump");

		addTemplate("templates/jbixml.jet",
				"org.eclipse.jet.compiled._jet_jbixml");

		addTemplate("templates/lwsu.jet",
				"org.eclipse.jet.compiled._jet_lwsu");

		addTemplate("templates/main.jet",
				"org.eclipse.jet.compiled._jet_main");

		addTemplate("templates/servicebindings/JBI-CXF-BC.jet",
				"org.eclipse.jet.compiled._jet_JBICXFBC");

		addTemplate("templates/servicebindings/JBI-JDBCPollerBindingComponent.jet",
				"org.eclipse.jet.compiled._jet_JBIJDBCPollerBindingComponent");

		addTemplate("templates/servicebindings/JBI-Lightweight.jet",
				"org.eclipse.jet.compiled._jet_JBILightweight");

		addTemplate("templates/servicebindings/JBI-StandardDroolsValidator.jet",
				"org.eclipse.jet.compiled._jet_JBIStandardDroolsValidator");

		addTemplate("templates/servicebindings/JBI-StandardEIP-MessageFilter.jet",
				"org.eclipse.jet.compiled._jet_JBIStandardEIPMessageFilter");

		addTemplate("templates/servicebindings/JBI-StandardEIP-Pipeline.jet",
				"org.eclipse.jet.compiled._jet_JBIStandardEIPPipeline");

		addTemplate("templates/servicebindings/JBI-StandardEIP-RecipientList.jet",
				"org.eclipse.jet.compiled._jet_JBIStandardEIPRecipientList");

		addTemplate("templates/servicebindings/JBI-StandardEIP-RecipientListAggregator.jet",
				"org.eclipse.jet.compiled._jet_JBIStandardEIPRecipientListAggregator");

		addTemplate("templates/servicebindings/JBI-StandardEIP-SplitterAggregator.jet",
				"org.eclipse.jet.compiled._jet_JBIStandardEIPSplitterAggregator");

		addTemplate("templates/servicebindings/JBI-StandardEIP-XPathSplitter.jet",
				"org.eclipse.jet.compiled._jet_JBIStandardEIPXPathSplitter");

		addTemplate("templates/servicebindings/JBI-StandardFile.jet",
				"org.eclipse.jet.compiled._jet_JBIStandardFile");

		addTemplate("templates/servicebindings/JBI-StandardHTTP.jet",
				"org.eclipse.jet.compiled._jet_JBIStandardHTTP");

		addTemplate("templates/servicebindings/JBI-StandardJMS.jet",
				"org.eclipse.jet.compiled._jet_JBIStandardJMS");

		addTemplate("templates/servicebindings/JBI-StandardRouter.jet",
				"org.eclipse.jet.compiled._jet_JBIStandardRouter");

		addTemplate("templates/servicebindings/JBI-StandardTCP.jet",
				"org.eclipse.jet.compiled._jet_JBIStandardTCP");

		addTemplate("templates/servicebindings/RoutingRules.jet",
				"org.eclipse.jet.compiled._jet_RoutingRules");

		addTemplate("templates/servicebindings/cxf-bc-bus.jet",
				"org.eclipse.jet.compiled._jet_cxfbcbus");

		addTemplate("templates/stdsu.jet",
				"org.eclipse.jet.compiled._jet_stdsu");

	}

	/**
	 * Set the delegate template loader
	 * 
	 * @param loader
	 *            {@link JET2TemplateLoader} to use as parent ( or
	 *            <code>null</code> if none)
	 */
	public void setDelegateLoader(JET2TemplateLoader loader) {
		this.delegate = loader;
	}

	/**
	 * Returns the parent delegate class loader.
	 * 
	 * @return the delegate {@link JET2TemplateLoader} parent loader (or
	 *         <code>null</code> if none)
	 */
	public JET2TemplateLoader getDelegateLoader() {
		return delegate;
	}

}
