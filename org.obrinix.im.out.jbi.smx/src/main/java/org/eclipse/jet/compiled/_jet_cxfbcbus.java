/*
 * Writes a Spring beans XML document that sets up Apache CXF HTTP transport TLS for one step of a
 * process. The step's binding name and its IsTransformerPipeline property choose a role. A
 * consumer gets an http:destination and a Jetty engine factory on the port taken from the step's
 * Uri, with TLS server parameters. A provider gets an http:conduit with TLS client parameters. Key
 * and trust manager blocks are written in either role when the step names a KeyStore or
 * TrustStore, and the closing tags are chosen by the same role test so the elements nest.
 */
package org.eclipse.jet.compiled;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jet.JET2Context;
import org.eclipse.jet.JET2Template;
import org.eclipse.jet.JET2Writer;
import org.eclipse.stp.im.Step;
import org.obrinix.im.out.jbi.smx.utils.JBIJetUtils;
import org.obrinix.utils.ObrinixUtils;

public class _jet_cxfbcbus implements JET2Template {

  	private static final String NL = System.getProperty("line.separator");
  	
	public void generate(final JET2Context context, final JET2Writer __out) {
		JET2Writer out = __out;

		// Both values come from the shared JET context, so the caller must set "process" and
		// "step" before this template runs.
		org.eclipse.stp.im.Process process = (org.eclipse.stp.im.Process)context.getVariable("process");
		Step step = (Step)context.getVariable("step");
		
		String binding_name = JBIJetUtils.getRightStepBinding(step).getName();
		
		String keyStore = JBIJetUtils.getOptionalPropertyValue(step, "KeyStore", null);
		
		String trustStore = JBIJetUtils.getOptionalPropertyValue(step, "TrustStore", null);
		
		String keyStorePass = null;
		
		String keyStoreType = null;
		
		String trustStorePass = null;
		
		String trustStoreType = null;
		
		
		// Password and type are fetched only when a key store is named; otherwise they stay null,
		// and the keyManagers block below uses the same null test, so those nulls are never
		// written. The type falls back to JKS.
		if(keyStore != null){
			keyStorePass = JBIJetUtils.getRequiredPropertyValue(step, "KeyStorePassword");
			keyStoreType = JBIJetUtils.getOptionalPropertyValue(step, "KeyStoreType", "JKS");
		}
		
		
		// Same pattern for the trust store: password and type are read only when TrustStore is
		// set, and the type defaults to JKS.
		if(trustStore != null){
			trustStorePass = JBIJetUtils.getRequiredPropertyValue(step, "TrustStorePassword");
			trustStoreType = JBIJetUtils.getOptionalPropertyValue(step, "TrustStoreType", "JKS");
		}
		
	
		
		
		String locationURI = JBIJetUtils.getRequiredPropertyValue(step, "Uri");
		
		// The starting 80 is replaced on every successful parse, and a malformed Uri is rethrown
		// unchecked, so 80 is never emitted. Example: a Uri with explicit port 8443 yields 8443,
		// while an https Uri without a port gets -1 from getPort and falls back to the scheme
		// default 443.
		int port = 80;
		
		try {
		    URL uri = new URL(locationURI);
		    port = uri.getPort() == -1 ? uri.getDefaultPort() : uri.getPort();
		}catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		
		String isPipelineTransformer = JBIJetUtils.getOptionalPropertyValue(step, "IsTransformerPipeline", "false");
		
		// Boolean.valueOf is true only for "true" in any letter case; any other text, such as
		// "yes", leaves the flag false.
		boolean flagTransformerPipeline = Boolean.valueOf(isPipelineTransformer);
		
		// Consumer is the default role; it becomes provider for the CXF output binding component
		// (name compared ignoring case) or when the step is marked as a transformer pipeline.
		String role = "consumer";
		
		if(binding_name.equalsIgnoreCase("JBI-CXF-OutputBindingComponent") || flagTransformerPipeline){
			role = "provider";
			
		}
		
    
	  

		
	

out.write("<beans xmlns=\"http://www.springframework.org/schema/beans\"");
out.write(NL);
out.write("  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
out.write(NL);
out.write("  xmlns:sec=\"http://cxf.apache.org/configuration/security\"");
out.write(NL);
out.write("  xmlns:http=\"http://cxf.apache.org/transports/http/configuration\"");
out.write(NL);
out.write("  xmlns:httpj=\"http://cxf.apache.org/transports/http-jetty/configuration\"");
out.write(NL);
out.write("  xmlns:jaxws=\"http://java.sun.com/xml/ns/jaxws\"");
out.write(NL);
out.write("  xsi:schemaLocation=\"");
out.write(NL);
out.write("  \t\t   http://cxf.apache.org/configuration/security");
out.write(NL);
out.write("  \t\t      http://cxf.apache.org/schemas/configuration/security.xsd");
out.write(NL);
out.write("           http://cxf.apache.org/transports/http/configuration");
out.write(NL);
out.write("              http://cxf.apache.org/schemas/configuration/http-conf.xsd");
out.write(NL);
out.write("\t\t    http://cxf.apache.org/transports/http-jetty/configuration");
out.write(NL);
out.write("              http://cxf.apache.org/schemas/configuration/http-jetty.xsd");
out.write(NL);
out.write("           http://www.springframework.org/schema/beans");
out.write(NL);
out.write("              http://www.springframework.org/schema/beans/spring-beans-2.0.xsd\">");
out.write(NL);
out.write(NL);
// The destination is closed at once and is named by the process namespace in braces followed by
// the step's local name. The engine factory, the engine and its tlsServerParameters stay open for
// the manager blocks.
if(role.equalsIgnoreCase("consumer")){



out.write("\t\t");
out.write(NL);
out.write("\t\t<http:destination name=\"{");
out.write(ObrinixUtils.getNameSpaceForProcess(process));
out.write("}");
out.write(ObrinixUtils.getStepLocalNamePart(process, step));
out.write(".http-destination\">   ");
out.write(NL);
out.write("  \t\t</http:destination>");
out.write(NL);
out.write("\t\t");
out.write(NL);
out.write("\t\t<httpj:engine-factory bus=\"cxf\">");
out.write(NL);
out.write("\t \t\t<httpj:engine port=\"");
out.write(port);
out.write("\">");
out.write(NL);
out.write("\t     \t\t<httpj:tlsServerParameters>");
out.write(NL);

}else {
	// The conduit name follows the same {namespace}localName pattern. Its tlsClientParameters,
	// fixed to the SSL protocol, stay open for the manager blocks.
	out.write("\t\t\t<http:conduit name=\"{");
	out.write(ObrinixUtils.getNameSpaceForProcess(process));
	out.write("}");
	out.write(ObrinixUtils.getStepLocalNamePart(process, step));
	out.write(".http-conduit\">");
	out.write(NL);
	out.write("\t\t\t\t<http:tlsClientParameters secureSocketProtocol=\"SSL\">");
	out.write(NL);
}
out.write("\t  ");
out.write(NL);
out.write("\t ");
out.write(NL);
out.write("\t   ");
out.write(NL);
// Written inside whichever TLS parameters element is open; keyStorePass serves as both the key
// password and the store password.
if(keyStore != null){
out.write("\t\t\t ");
out.write(NL);
out.write("\t\t\t <sec:keyManagers keyPassword=\"");
out.write(keyStorePass);
out.write("\">");
out.write(NL);
out.write("\t           <sec:keyStore type=\"");
out.write(keyStoreType);
out.write("\" password=\"");
out.write(keyStorePass);
out.write("\"");
out.write(NL);
out.write("\t                resource=\"");
out.write(keyStore);
out.write("\"/>");
out.write(NL);
out.write("\t      \t </sec:keyManagers>");
out.write(NL);
out.write("\t      ");
out.write(NL);
}
out.write(NL);
if(trustStore != null){
out.write("     ");
out.write(NL);
out.write("\t      \t<sec:trustManagers>");
out.write(NL);
out.write("\t          <sec:keyStore type=\"");
out.write(trustStoreType);
out.write("\" password=\"");
out.write(trustStorePass);
out.write("\"");
out.write(NL);
out.write("\t               resource=\"");
out.write(trustStore);
out.write("\"/>");
out.write(NL);
out.write("\t      \t</sec:trustManagers>");
out.write(NL);
out.write("\t      ");
out.write(NL);
}
// Closing tags must mirror the opening branch, so the role is tested again with the same
// comparison; changing only one of the two tests would give unbalanced XML.
if(role.equalsIgnoreCase("consumer")){
out.write("\t   \t\t\t\t</httpj:tlsServerParameters>");
out.write(NL);
out.write("\t   \t\t\t</httpj:engine>");
out.write(NL);
out.write("\t   \t\t</httpj:engine-factory>");
out.write(NL);

} else {
	out.write("\t\t\t\t</http:tlsClientParameters>");
	out.write(NL);
	out.write("\t\t\t</http:conduit> ");
	out.write(NL);
}



out.write("\t ");
out.write(NL);
out.write(NL);
out.write("</beans>");

				}
}
