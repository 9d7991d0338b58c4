/*
 * Writes one HTTP endpoint element for a step. From the step's binding name and properties it
 * picks the role, the message exchange pattern, the SOAP attributes, an optional WSDL resource and
 * optional SSL parameters. generate reads the "process", "step", "suNameSpacePrefix" and
 * project-name variables from the JET2Context. When a WSDL file is used, it also stores two
 * file-name variables in the context and then runs the workspace copyFile tag. The tag's
 * attributes refer to those variables, so the setVariable calls must come before the tag runs.
 */
package org.eclipse.jet.compiled;

import org.eclipse.jet.JET2Context;
import org.eclipse.jet.JET2Template;
import org.eclipse.jet.JET2Writer;
import org.eclipse.jet.taglib.RuntimeTagElement;
import org.eclipse.jet.taglib.TagInfo;
import org.eclipse.stp.im.Step;
import org.obrinix.im.out.jbi.smx.utils.JBIJetUtils;
import org.obrinix.utils.ObrinixUtils;

public class _jet_JBIStandardHTTP implements JET2Template {

    /**
     * Namespace of the workspace tag library that the copyFile tag is created from.
     */
    private static final String _jetns_ws = "org.eclipse.jet.workspaceTags"; //$NON-NLS-1$
    
    private static final String NL = System.getProperty("line.separator");
/**
 * The src and target attributes are placeholders resolved from the context. They use the project
 * name plus the "relativeFileNameToProject" and "relativeFileNameToServiceUnit" variables set just
 * before the tag runs.
 */
private static final TagInfo copyFileTagInfo = new TagInfo("ws:copyFile", //$NON-NLS-1$
		140, 2, new String[] { "src", "srcContext", "target" }, new String[] { "{$org.eclipse.jet.resource.project.name}/{$relativeFileNameToProject}", "workspace", "{$relativeFileNameToServiceUnit}" });
    
    public void generate(JET2Context context, JET2Writer __out)
    {
    JET2Writer out = __out;
    
    org.eclipse.stp.im.Process aProcess = (org.eclipse.stp.im.Process)context.getVariable("process");
	Step aStep = (Step)context.getVariable("step");
	Step destinationStep = null;
	if (! (aStep.getSourceTransitions().isEmpty())){
		destinationStep =  aStep.getSourceTransitions().get(0).getTarget();
	 }
	 // The role starts as consumer. Only the HTTP output binding makes it provider here.
	 String role = "consumer";
	 String bindingName = JBIJetUtils.getRightStepBinding(aStep).getName();		
	 if (bindingName.equalsIgnoreCase("JBI-HTTPOutputBindingComponent")){
	 	role = "provider";
	 }
	 String isPipelineTransformer = JBIJetUtils.getOptionalPropertyValue(aStep, "IsTransformerPipeline","false");
	 String mep = null;
	 // The exchange pattern is in-only only for the HTTP input binding. Every other binding name,
	 // including the output binding, gets in-out.
	 if (bindingName.equalsIgnoreCase("JBI-HTTPInputBindingComponent")){
	 	mep = JBIJetUtils.MEP_IN_ONLY;
	 }else{
	 	mep = JBIJetUtils.MEP_IN_OUT;
	 }
	 // Boolean.valueOf is true only for "true" ignoring case, so a value such as "yes" leaves the
	 // role unchanged. When the flag is true, the provider role applies even to the input binding.
	 boolean flagTransformerPipeline = Boolean.valueOf(isPipelineTransformer).booleanValue();
	 if (flagTransformerPipeline){
		role = "provider";
	}
	String locationURI = JBIJetUtils.getRequiredPropertyValue(aStep,"Uri");
	// The soapVersion and soapAction attributes are always written, using these defaults when the
	// properties are absent.
	String soap = JBIJetUtils.getOptionalPropertyValue(aStep,"FlagIsSoap","true");
	String soapVersion = JBIJetUtils.getOptionalPropertyValue(aStep,"SoapVersion","");
	String soapAction = JBIJetUtils.getOptionalPropertyValue(aStep,"SoapAction","");
	
	// A null default marks that no WsdlFile property is set, which triggers the lookup by naming
	// convention below.
	String wsdlFile = JBIJetUtils.getOptionalPropertyValue(aStep,"WsdlFile",null);
	 
	
	String isSslEnabledString =JBIJetUtils.getOptionalPropertyValue(aStep, "FlagIsSsl","false"); 
	Boolean isSslEnabled = Boolean.valueOf(isSslEnabledString);
	
	 // Falls back to a file under WsdlFiles named after the step's local name, so a local name
	 // "Order" gives "WsdlFiles/Order.wsdl". If the project has no such file, the name is reset to
	 // null. In that case no wsdlResource attribute is written and no copy is made.
	 if (wsdlFile == null){
    	String projectName = (String)context.getVariable("org.eclipse.jet.resource.project.name");
		wsdlFile ="WsdlFiles/"+ObrinixUtils.getStepLocalNamePart(aProcess, aStep)+".wsdl";			
		boolean existWsdlFile = JBIJetUtils.existFileInProject(projectName, wsdlFile);			 	
		if (!existWsdlFile){
			System.out.println(" wsdlFile ["+ wsdlFile + "] do not exist ");
			wsdlFile = null;
		}    	
	
	 }
	 /* print endpoint */
	 out.write("\t\t<");
	 out.write((Object)context.getVariable("suNameSpacePrefix"));
	 out.write(":endpoint");
	 out.write(NL 
	     + "\t\t\t\t\tdefaultMep=\"");
	 out.write(mep);
	 out.write("\"");
	 out.write(NL);
	 // A provider names this step as its service. A consumer names the destination step, which is
	 // null when the step has no outgoing transition.
	 if ("provider".equals(role)){
	 out.write("\t\t\tservice=\"");
	 out.write(ObrinixUtils.getStepNameInProcess(aProcess, aStep));
	 out.write("\"");
	 out.write(NL);
	 }else{
	 out.write("\t\t\tservice=\"");
	 out.write(ObrinixUtils.getStepNameInProcess(aProcess, destinationStep));
	 out.write("\"");
	 out.write(NL);			 
	 }
	 out.write("\t\t\t\t\tendpoint=\"");
	 out.write(ObrinixUtils.getStepLocalNamePart(aProcess, aStep));
	 out.write("\"");
	 out.write(NL 
	     + "\t\t\t\t\trole=\"");
	 out.write(role);
	 out.write("\"");
	 out.write(NL 
	     + "\t\t\t\t\tlocationURI=\"");
	 out.write(locationURI);
	 out.write("\"");
	 out.write(NL 
	     + "\t\t\t\t\tsoap=\"");
	 out.write(soap);
	 out.write("\"");
	 out.write(NL 
	     + "\t\t\t\t\tsoapVersion=\"");
	 out.write(soapVersion);
	 out.write("\"");
	 out.write(NL 
	     + "\t\t\t\t\tsoapAction=\"");
	 out.write(soapAction);
	 out.write("\"");
	 out.write(NL);
	 
	 if (wsdlFile != null){
		 // The classpath name uses the same relative name that becomes the copy target below. The
		 // resource therefore points at the copied file.
		 String wsdlresourceString = "classpath:"+JBIJetUtils.getRelativeFileName(wsdlFile);
	     out.write("\t\t\t\t\t   wsdlResource=\"");
	     out.write(wsdlresourceString);
	     out.write("\"");
	     out.write(NL 
	         + "\t\t\t\t\t   ");
	     out.write(NL 
	         + "\t\t\t\t\t>");
	     out.write(NL);	 
	 }else{
	     out.write("\t\t\t\t\t>");
	     out.write(NL);
	 }	 
	/* include ssl/tls if must be used */
	 if (isSslEnabled.booleanValue() == true){	
		 String keyStoreR = "classpath:"+JBIJetUtils.getRequiredPropertyValue(aStep,"KeyStore");
		 String keyStorePass = JBIJetUtils.getRequiredPropertyValue(aStep,"KeyStorePassword");
		 String keyStoreType = JBIJetUtils.getOptionalPropertyValue(aStep,"KeyStoreType","JKS");
		 String trustStoreR = "classpath:"+JBIJetUtils.getRequiredPropertyValue(aStep,"TrustStore");
		 String trustStorePass = JBIJetUtils.getRequiredPropertyValue(aStep,"TrustStorePassword");
		 String trustStoreType = JBIJetUtils.getOptionalPropertyValue(aStep,"TrustStoreType","JKS");
		 
		 out.write("\t\t\t\t\t\t<http:ssl>");
		 out.write(NL 
		     + "    \t\t\t\t\t\t<http:sslParameters ");
		 out.write(NL 
		     + "    \t\t\t\t\t\t\t  keyStore=\"");
		 out.write(keyStoreR);
		 out.write("\"");
		 out.write(NL 
		     + "    \t\t\t\t\t\t\t  keyStorePassword=\"");
		 out.write(keyStorePass);
		 out.write("\"");
		 out.write(NL 
		     + "    \t\t\t\t\t\t\t  keyStoreType=\"");
		 out.write(keyStoreType);
		 out.write("\"");
		 out.write(NL);
		 
		 if (trustStoreR  != null){
		 out.write("    \t\t\t\t\t\t\t trustStore=\"");
		 out.write(trustStoreR);
		 out.write("\"");
		 out.write(NL 
		     + "    \t\t\t\t\t\t\t trustStoreType=\"");
		 out.write(trustStoreType);
		 out.write("\"");
		 out.write(NL);
		 }
		 
		 if (trustStorePass  != null){
		 out.write("    \t\t\t\t\t\t\t trustStorePassword=\"");
		 out.write(trustStorePass);
		 out.write("\"");
		 out.write(NL);
		 }
		 
		 // Client authentication attributes are written only for the consumer role, and each
		 // defaults to "false".
		 if (role.equalsIgnoreCase("consumer")){
		 out.write("    \t\t\t\t\t\t\t\t");
		 out.write("wantClientAuth=\"");
		 out.write(JBIJetUtils.getOptionalPropertyValue(aStep,"FlagWantClientAuthentication","false"));
		 out.write("\"");
		 out.write(NL 
		     + "    \t\t\t\t\t\t\t\t");
		 out.write("needClientAuth=\"");
		 out.write(JBIJetUtils.getOptionalPropertyValue(aStep,"FlagNeedClientAuthentication","false"));
		 out.write("\" ");
		 out.write(NL);		 
		 }

		 out.write("    \t\t\t\t\t\t/>");
		 out.write(NL 
		     + "  \t\t\t\t\t\t</http:ssl>");
		 out.write(NL);
	 }
	 out.write("\t\t\t\t\t");
	 out.write(NL 
	     + "\t\t\t\t</");
	 out.write((Object)context.getVariable("suNameSpacePrefix"));
	 out.write(":endpoint>");
	 out.write(NL);
	 out.write("\t");
	 out.write(NL);
	 
	 // The copy runs after the endpoint element is closed. Any text the tag writes goes to the
	 // same writer, after the element.
	 if (wsdlFile != null){
		
		    context.setVariable("relativeFileNameToProject", wsdlFile);	    
		    context.setVariable("relativeFileNameToServiceUnit", JBIJetUtils.getRelativeFileName(wsdlFile));	    
		    out.write("\t");
		    // The tag is created with no parent and then driven through doStart followed by doEnd,
		    // in the order a JET tag needs.
		    RuntimeTagElement copyFileTag = context.getTagFactory().createRuntimeTag(_jetns_ws, "copyFile", "ws:copyFile", copyFileTagInfo); //$NON-NLS-1$ //$NON-NLS-2$
		    copyFileTag.setRuntimeParent(null);
		    copyFileTag.setTagInfo(copyFileTagInfo);
		    copyFileTag.doStart(context, out);
		    copyFileTag.doEnd();
		    out.write(NL);

		 
	 }
	 
    }
}
