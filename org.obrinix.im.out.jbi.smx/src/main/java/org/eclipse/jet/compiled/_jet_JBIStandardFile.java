/*
 * Writes one file endpoint element of a service-unit configuration for a step, choosing a poller
 * or a sender element from the step's binding name. generate reads the "process", "step" and
 * "suNameSpacePrefix" variables from the JET2Context. It then works out the endpoint type and the
 * marshaler from the step's binding and optional properties, and writes the XML text to the
 * JET2Writer in one pass. Required properties are fetched only at the moment their attribute is
 * written, so the element is emitted piece by piece in document order.
 */
package org.eclipse.jet.compiled;

import org.eclipse.jet.JET2Context;
import org.eclipse.jet.JET2Template;
import org.eclipse.jet.JET2Writer;
import org.eclipse.stp.im.Step;
import org.obrinix.im.out.jbi.smx.utils.JBIJetUtils;
import org.obrinix.utils.ObrinixUtils;

public class _jet_JBIStandardFile implements JET2Template {

    /**
     * Output line endings follow the platform running the generator, so the same step yields
     * different line breaks on different systems.
     */
    private static final String NL = System.getProperty("line.separator");
    
    /**
     * The "step" variable must hold a Step, because it is cast directly and dereferenced at once.
     * The "process" variable is cast to the process type and passed to every name lookup.
     */
    public void generate(JET2Context context, JET2Writer __out)
    {
    JET2Writer out = __out;
    org.eclipse.stp.im.Process aProcess = (org.eclipse.stp.im.Process)context.getVariable("process");
	Step aStep = (Step)context.getVariable("step");
	// Only the target of the first outgoing transition is used as the destination. A step with no
	// outgoing transitions leaves it null.
	Step destinationStep = null;
	if (! (aStep.getSourceTransitions().isEmpty())){
		destinationStep =  aStep.getSourceTransitions().get(0).getTarget();
	 }
	 String bindingName = JBIJetUtils.getRightStepBinding(aStep).getName();
	 // Any binding name other than the file output binding, compared ignoring case, leaves the
	 // type at "poller". Only "JBI-FileOutputBindingComponent" selects "sender".
	 String endpointType = "poller";
	 if (bindingName.equalsIgnoreCase("JBI-FileInputBindingComponent")){
	 	endpointType = "poller";
	 }
	 else if (bindingName.equalsIgnoreCase("JBI-FileOutputBindingComponent")){
	 	endpointType = "sender";
	 }
	 
	 // Only the property value "BinaryFileMarshaller", in any case, switches the marshaler element
	 // name. For example, "binaryfilemarshaller" gives "binaryFileMarshaler", while a missing
	 // property or any other value keeps "defaultFileMarshaler".
	 String marshallerValue = "defaultFileMarshaler";
	 String marshallerPropertyValue = JBIJetUtils.getOptionalPropertyValue(aStep,"Marshaller","DefaultFileMarshaller");  
	 if(marshallerPropertyValue.equalsIgnoreCase("BinaryFileMarshaller")){
		 marshallerValue = "binaryFileMarshaler";
	 }
	 // Read for both branches, but written only when the binary marshaler was chosen. It defaults
	 // to "text/plain".
	 String binaryContentType = JBIJetUtils.getOptionalPropertyValue(aStep,"binaryContentType","text/plain");
	 
	 // The poller branch writes the service and endpoint of this step, and targetService is named
	 // from the destination step. InputDirectory, FlagDeletePolledFile and PollingPeriod are
	 // required and are copied into the attributes as returned.
	 if (endpointType.equalsIgnoreCase("poller")){
	    /* poller */
	    out.write("\t\t<");
	    out.write((Object)context.getVariable("suNameSpacePrefix"));
	    out.write(":");
	    out.write(endpointType);
	    out.write(NL 
	        + "\t\t\tservice=\"");
	    out.write(ObrinixUtils.getStepNameInProcess(aProcess, aStep));
	    
	    out.write("\"");
	    out.write(NL 
	        + "\t\t\tendpoint=\"");
	    out.write(ObrinixUtils.getStepLocalNamePart(aProcess, aStep));
	    out.write("\"");
	    out.write(NL 
	        + "\t\t\ttargetService=\"");
	    out.write(ObrinixUtils.getStepNameInProcess(aProcess, destinationStep));
	    out.write("\"");
	    out.write(NL 
	        + "\t\t\tfile=\"");
	    out.write(JBIJetUtils.getRequiredPropertyValue(aStep,"InputDirectory"));
	    out.write("\"");
	    out.write(NL 
	        + "\t\t\tdeleteFile=\"");
	    out.write(JBIJetUtils.getRequiredPropertyValue(aStep,"FlagDeletePolledFile"));
	    out.write("\"");
	    out.write(NL 
	        + "\t\t\tperiod=\"");
	    out.write(JBIJetUtils.getRequiredPropertyValue(aStep,"PollingPeriod"));
	    out.write("\"");
	    out.write(NL 
	        + "\t\t >");
	    out.write(NL 
	        + "\t\t\t<file:marshaler>");
	    out.write(NL 
	        + "\t\t\t\t<sm:");
	    out.write(marshallerValue);
	    out.write(">");
	    out.write(NL);
	    // The contentType child appears only inside the binary marshaler element. The default
	    // marshaler element is written with no children.
	    if (marshallerValue.equalsIgnoreCase("binaryFileMarshaler")){
	       out.write("\t\t\t\t\t\t<sm:contentType>");
	       out.write(binaryContentType);
	       out.write("</sm:contentType>");
	       out.write(NL); 
	    }
	    out.write("\t\t\t\t</sm:");
	    out.write(marshallerValue);
	    out.write(">");
	    out.write(NL 
	        + "\t\t\t</file:marshaler>\t\t");
	    out.write(NL 
	        + "\t\t");
	    out.write(NL 
	        + "\t\t</");
	    out.write((Object)context.getVariable("suNameSpacePrefix"));
	    out.write(":");
	    out.write(endpointType);
	    out.write(">");
	    out.write(NL +"");
	 }else{
	    /* sender */		 
	    out.write("\t\t<");
	    out.write((Object)context.getVariable("suNameSpacePrefix"));
	    out.write(":");
	    out.write(endpointType);
	    out.write(NL 
	        + "\t\t\tservice=\"");
	    out.write(ObrinixUtils.getStepNameInProcess(aProcess, aStep));
	    out.write("\"");
	    out.write(NL 
	        + "\t\t\tendpoint=\"");
	    out.write(ObrinixUtils.getStepLocalNamePart(aProcess, aStep));
	    out.write("\"");
	    out.write(NL 
	        + "\t\t\tdirectory=\"");
	    out.write(JBIJetUtils.getRequiredPropertyValue(aStep,"OutputDirectory"));
	    out.write("\"");
	    out.write(NL 
	        + "\t\t\tappend=\"");
	    out.write(JBIJetUtils.getRequiredPropertyValue(aStep,"AppendContent"));
	    out.write("\"\t\t\t");
	    out.write(NL 
	        + "\t\t >");
	    out.write(NL);
	    // The default marshaler is written as a nested file:marshaler element. The binary one is
	    // written as a marshaler property holding a LenientBinaryFileMarshaler bean with the
	    // content type.
	    if (marshallerValue.equalsIgnoreCase("defaultFileMarshaler")){
		    out.write("\t\t \t<file:marshaler>");
		    out.write(NL 
		        + "\t\t\t\t<sm:");
		    out.write(marshallerValue);
		    out.write(">");
		    out.write(NL 
		        + "\t\t\t\t</sm:");
		    out.write(marshallerValue);
		    out.write(">");
		    out.write(NL 
		        + "\t\t\t</file:marshaler>\t");
		    out.write(NL);		    
	    }else if(marshallerValue.equalsIgnoreCase("binaryFileMarshaler")){
	    out.write("\t\t \t");
	    out.write(NL 
	        + "\t\t \t <property name=\"marshaler\">");
	    out.write(NL 
	        + "      \t\t\t\t<bean class=\"org.apache.servicemix.components.util.LenientBinaryFileMarshaler\">");
	    out.write(NL 
	        + "      \t\t\t\t\t<property name=\"contentType\" value=\"");
	    out.write(binaryContentType);
	    out.write("\" />");
	    out.write(NL 
	        + "      \t\t\t\t</bean>");
	    out.write(NL 
	        + "   \t\t\t </property>");
	    out.write(NL);	    	
	    }
	    out.write("\t\t\t\t");
	    out.write(NL 
	        + "\t\t");
	    out.write(NL 
	        + "\t\t</");
	    out.write((Object)context.getVariable("suNameSpacePrefix"));
	    out.write(":");
	    out.write(endpointType);
	    out.write(">");
	    out.write(NL +"");        
	 }
    }
}
