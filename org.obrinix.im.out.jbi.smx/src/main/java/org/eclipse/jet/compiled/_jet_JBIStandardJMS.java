/*
 * Writes one JMS endpoint element for a step. From the step's binding name and properties it picks
 * the role, the message exchange pattern, the SOAP attributes, the JNDI connection settings and
 * the destination attributes. generate reads "process", "step" and "suNameSpacePrefix" from the
 * JET2Context and writes the element to the JET2Writer in a single pass. Consumer endpoints also
 * name the target service and endpoint of the step reached by the first outgoing transition.
 */
package org.eclipse.jet.compiled;

import org.eclipse.jet.JET2Context;
import org.eclipse.jet.JET2Template;
import org.eclipse.jet.JET2Writer;
import org.eclipse.stp.im.Step;
import org.obrinix.im.out.jbi.smx.utils.JBIJetUtils;
import org.obrinix.utils.ObrinixUtils;

public class _jet_JBIStandardJMS implements JET2Template {

    private static final String NL = System.getProperty("line.separator");
public void generate(JET2Context context, JET2Writer __out)
    {
    JET2Writer out = __out;
    org.eclipse.stp.im.Process aProcess = (org.eclipse.stp.im.Process)context.getVariable("process");
	Step aStep = (Step)context.getVariable("step");
	Step destinationStep = null;
	if (! (aStep.getSourceTransitions().isEmpty())){
		destinationStep =  aStep.getSourceTransitions().get(0).getTarget();
	 }
	 // Only the JMS output binding, compared ignoring case, sets the provider role here.
	 String role = "consumer";
	 String bindingName = JBIJetUtils.getRightStepBinding(aStep).getName();		
	 if (bindingName.equalsIgnoreCase("JBI-JMSOutputBindingComponent")){
	 	role = "provider";
	 }
	 
	 String isPipelineTransformer = JBIJetUtils.getOptionalPropertyValue(aStep, "IsTransformerPipeline","false");
	 
	 // Unlike the HTTP endpoint, in-only is the default here. Only
	 // "JBI-JMSInputOutputBindingComponent" switches to in-out.
	 String mep = null;
	 	mep = JBIJetUtils.MEP_IN_ONLY;
	 if (bindingName.equalsIgnoreCase("JBI-JMSInputOutputBindingComponent")){
		 	mep = JBIJetUtils.MEP_IN_OUT;
	 }
	 // Forcing the provider role also drops the targetService, targetEndpoint and
	 // useMsgIdInResponse attributes, since those are written only for consumers.
	 boolean flagTransformerPipeline = Boolean.valueOf(isPipelineTransformer).booleanValue();
	 if (flagTransformerPipeline){
		role = "provider";
	 }
    
	 // The SOAP attributes are written only when FlagIsSoap parses as true. The version then
	 // defaults to "1.2".
	 String soap = JBIJetUtils.getOptionalPropertyValue(aStep, "FlagIsSoap","false");
	 String soapVersion = JBIJetUtils.getOptionalPropertyValue(aStep, "SoapVersion","1.2");
	 boolean flagIsSoap = Boolean.valueOf(soap).booleanValue();
	 
	 // Both flags are required, but any value other than "true", ignoring case, counts as false.
	 String useJndiContextFromJbiContainer = JBIJetUtils.getRequiredPropertyValue(aStep, "UseJndiContextFromJbiContainer");
	 boolean flagUseJndiContextFromJbiContainer = Boolean.valueOf(useJndiContextFromJbiContainer).booleanValue();
	 String useJndiDetination = JBIJetUtils.getRequiredPropertyValue(aStep, "FlagUseJndiDestination"); 
	 boolean flagUseJndiDetination = Boolean.valueOf(useJndiDetination).booleanValue();

	 out.write("\t\t<");
	 out.write((Object)context.getVariable("suNameSpacePrefix"));
	 out.write(":endpoint");
	 out.write(NL 
	     + "\t\t\t\t\tdefaultMep=\"");
	 out.write(mep);
	 out.write("\"");
	 out.write(NL 
	     + "\t\t\t\t\tservice=\"");
	 out.write(ObrinixUtils.getStepNameInProcess(aProcess, aStep));
	 out.write("\"");
	 out.write(NL 
	     + "\t\t\t\t\tendpoint=\"");
	 out.write(ObrinixUtils.getStepLocalNamePart(aProcess, aStep));
	 out.write("\"");
	 out.write(NL 
	     + "\t\t\t\t\t");
	 out.write(NL);
	 // A consumer names both the service and the endpoint of the destination step as its target.
	 if ("consumer".equals(role)){
	 out.write("\t\t\t\t\ttargetService=\"");
	 out.write(ObrinixUtils.getStepNameInProcess(aProcess, destinationStep));
	 out.write("\"");
	 out.write(NL);
	 out.write("\t\t\t\t\ttargetEndpoint=\"");
	 out.write(ObrinixUtils.getStepLocalNamePart(aProcess, destinationStep));
	 out.write("\"");
	 out.write(NL);		 
	 }	
	 out.write("\t\t\t\t\t");out.write(NL 
	     + "\t\t\t\t\trole=\"");
	 out.write(role);
	 out.write("\"");
	 out.write(NL);	
	 if (flagIsSoap){
	 out.write("\t\t\t\t\tsoap=\"");
	 out.write(soap);
	 out.write("\"");
	 out.write(NL 
	     + "\t\t\t\t\tsoapVersion=\"");
	 out.write(soapVersion);
	 out.write("\"");
	 out.write(NL);
	 }
	 
	 out.write("\t\tjndiConnectionFactoryName=\"");
	 out.write(JBIJetUtils.getRequiredPropertyValue(aStep, "JmsConnectionFactoryName"));
	 out.write("\"");
	 out.write(NL);
	 // The context factory and provider URL are required and written only when the endpoint does
	 // not use the JNDI context of the JBI container.
	 if (!flagUseJndiContextFromJbiContainer){
	 out.write("\t\t\tinitialContextFactory=\"");
	 out.write(JBIJetUtils.getRequiredPropertyValue(aStep, "InitialContextFactory"));
	 out.write("\"");
	 out.write(NL 
	     + "\t\t\tjndiProviderURL=\"");
	 out.write(JBIJetUtils.getRequiredPropertyValue(aStep, "JndiProviderUrl"));
	 out.write("\"");
	 out.write(NL);
	 }
	 // A JNDI destination name replaces the provider destination name and destination style.
	 // Exactly one of the two sets is written.
	 if (flagUseJndiDetination){
	 out.write("\t\t\tjndiDestinationName=\"");
	 out.write(JBIJetUtils.getRequiredPropertyValue(aStep, "JndiDestinationName"));
	 out.write("\"");
	 out.write(NL);
	 }else{
	 out.write("\t\t\tjmsProviderDestinationName=\"");
	 out.write(JBIJetUtils.getRequiredPropertyValue(aStep, "JmsProviderDestinationName"));
	 out.write("\"");
	 out.write(NL);
	 out.write("  \t\t\tdestinationStyle=\"");
	 out.write(JBIJetUtils.getRequiredPropertyValue(aStep, "JmsDestinationType"));
	 out.write("\"");
	 out.write(NL);
	 }
	 // The consumer and provider roles are exclusive, so at most one of these two optional flags
	 // is written. Each flag is written only when its property parses as true.
	 if ("consumer".equals(role)){
		 boolean isUseMsgIdInResponse =Boolean.valueOf(JBIJetUtils.getOptionalPropertyValue(aStep, "UseJmsMessageId","false")).booleanValue();
		 if (isUseMsgIdInResponse){
		 out.write("\t\t\t\tuseMsgIdInResponse=\"true\"");
		 out.write(NL);
		 }
	 }
	 if ("provider".equals(role)){
		 boolean isNeedJavaIdentifiers =Boolean.valueOf(JBIJetUtils.getOptionalPropertyValue(aStep, "NeedJavaIdentifiers","false")).booleanValue();
		 if (isNeedJavaIdentifiers){
		 out.write("\t\t\t\tneedJavaIdentifiers=\"true\"");
		 out.write(NL);
		 }	 
	 }
	 // The start tag is closed and the element ended straight away, so the JMS endpoint never has
	 // child elements.
	 out.write(">\t\t\t\t");
	 out.write(NL 
	     + "\t</");
	 out.write((Object)context.getVariable("suNameSpacePrefix"));
	 out.write(":endpoint>");
	 out.write(NL);
	 out.write("\t");
	 out.write(NL);

    }
}
