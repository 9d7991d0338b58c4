/*
 * Generates a Drools rule file that routes a router step's messages to the targets of its outgoing
 * transitions. generate writes a fixed header declaring the package, the Exchange import and the
 * jbi global. It then writes one rule for each outgoing transition of the context's step. Each
 * rule matches an active exchange with a non-null in message, tests the transition's condition and
 * calls jbi.route with the target's service name. A step with no outgoing transitions yields a
 * file with only the header.
 */
package org.eclipse.jet.compiled;

import java.util.List;

import org.eclipse.jet.JET2Context;
import org.eclipse.jet.JET2Template;
import org.eclipse.jet.JET2Writer;
import org.eclipse.stp.im.Condition;
import org.eclipse.stp.im.ExpressionCondition;
import org.eclipse.stp.im.PropertyCondition;
import org.eclipse.stp.im.Step;
import org.eclipse.stp.im.Transition;
import org.eclipse.stp.im.TransitionUnderCondition;
import org.obrinix.utils.ObrinixUtils;

public class _jet_RoutingRules implements JET2Template {

    public _jet_RoutingRules() {
        super();
    }

    private static final String NL = System.getProperty("line.separator");

    public void generate(JET2Context context, JET2Writer jetOut) {

        JET2Writer out = jetOut;

        // rule file header
        out.write(NL);
        out.write("package org.apache.servicemix.drools");
        out.write(NL);
        out.write(NL);
        out.write("import org.apache.servicemix.drools.model.Exchange;");
        out.write(NL);
        out.write(NL);
        out.write("global org.apache.servicemix.drools.model.JbiHelper jbi;");
        out.write(NL);
        out.write(NL);

        // jbi specific variables
        int numberRule = 0;
        org.eclipse.stp.im.Process aProcess;
        Step sourceStep;
        aProcess = (org.eclipse.stp.im.Process) context.getVariable("process");
        sourceStep = (Step) context.getVariable("step");
        List<Transition> transitions = sourceStep.getSourceTransitions();
        Step destinationStep = null;
        Condition condition = null;
        // A transition without a condition aborts generation with a RuntimeException, and any
        // rules already written for earlier transitions stay in out.
        for (Transition t : transitions) {
            if (!(t instanceof TransitionUnderCondition)) {
                throw new RuntimeException(" Transition outcoming from router must be conditioned");
            }
            destinationStep = t.getTarget();
            condition = ((TransitionUnderCondition) t).getCondition();
            out.write("rule \"RuleNum");
            // The counter is incremented before it is written, so rules are named RuleNum1,
            // RuleNum2 and so on, in transition order.
            numberRule++;
            out.write(numberRule);
            out.write("\"");
            out.write(NL);
            out.write("\twhen");
            out.write(NL);
            out.write("\t\tme : Exchange( status == Exchange.ACTIVE, in : in != null )");
            out.write(NL);

            if (condition instanceof ExpressionCondition) {
                String xPathExpression = ((ExpressionCondition) condition).getExpression();
                out.write("\t\teval( in.xpath(\"");
                // Backslashes are doubled before quotes are escaped, so the backslashes added for
                // quotes are not doubled again; e.g. a"b becomes a\"b and a\b becomes a\\b inside
                // the rule's string literal.
                out.write(xPathExpression.replace("\\", "\\\\").replace("\"", "\\\""));
                out.write("\") )");
                out.write(NL);

            } else {
                // Condition 'Property' case
                String propName = ((PropertyCondition) condition).getPropertyName();
                String propValue = ((PropertyCondition) condition).getPropertyValue();
                String operator = ((PropertyCondition) condition).getOperator();
                // Any condition that is not an ExpressionCondition is cast to PropertyCondition.
                // For "=" the literal value is the receiver of equals, so a missing property
                // compares as false. Name and value go into the string literals unescaped.
                if (operator.equals("=")) {
                    out.write("\t\t\teval( \"");
                    out.write(propValue);
                    out.write("\".equals(in.getProperty(\"");
                    out.write(propName);
                    out.write("\")) )");
                    out.write(NL);
                } else if (operator.equals("!=") || operator.equals("<>")) {
                    // The operators != and <> give the same rule, which requires the property to
                    // exist. Any other operator writes no eval line, so the rule matches every
                    // active exchange that has an in message.
                    out.write("\t\t\teval( in.getProperty(\"");
                    out.write(propName);
                    out.write("\") != null &&");
                    out.write(NL);
                    out.write("\t\t\t\t!\"");
                    out.write(propValue);
                    out.write("\".equals(in.getProperty(\"");
                    out.write(propName);
                    out.write("\")) )");
                    out.write(NL);
                }

            }

            out.write("\tthen");
            out.write(NL);
            // E.g. a namespace urn:p and a target local name B give service:urn:p:B.
            String routingDestination = "service:" + ObrinixUtils.getNameSpaceForProcess(aProcess) + ":"
                    + ObrinixUtils.getStepLocalNamePart(aProcess, destinationStep);

            out.write("\t\t  jbi.route(\"");
            out.write(routingDestination);
            out.write("\");");
            out.write(NL);
            out.write("\tend");
            out.write(NL);

        }

        out.write(NL);
        out.write(NL);
        out.write(NL);
        out.write(NL);

    }
}
