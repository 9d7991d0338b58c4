/*
 * Writes one sm:activationSpec for the step in the context, then copies the binding's resource
 * files into the service unit. The component is a bean of the class that JBIJetUtils chooses for
 * the step's binding. The componentName and endpoint are the step's local name part and the
 * service is its name in the process; destinationService is written only when the step has an
 * outgoing transition. The bean's body is written by writePropertyMaps, which walks the binding's
 * property maps recursively and turns each into a property, a constructor-arg or a nested bean.
 */
package org.eclipse.jet.compiled;

import java.util.List;

import org.eclipse.jet.JET2Context;
import org.eclipse.jet.JET2Template;
import org.eclipse.jet.JET2Writer;
import org.eclipse.jet.taglib.RuntimeTagElement;
import org.eclipse.jet.taglib.TagInfo;
import org.eclipse.stp.im.ServiceBinding;
import org.eclipse.stp.im.Step;
import org.obrinix.im.out.jbi.smx.utils.BeanPropertyMap;
import org.obrinix.im.out.jbi.smx.utils.ConstructorArgPropertyMap;
import org.obrinix.im.out.jbi.smx.utils.CopyResource;
import org.obrinix.im.out.jbi.smx.utils.IPropertyMap;
import org.obrinix.im.out.jbi.smx.utils.JBIJetUtils;
import org.obrinix.im.out.jbi.smx.utils.ListPropertyMap;
import org.obrinix.im.out.jbi.smx.utils.SimplePropertyMap;
import org.obrinix.utils.ObrinixUtils;

/**
 * Writes one activation spec of the lightweight container for the step held in the context variable
 * "step": a component bean of the binding's class with the properties its property maps name, then
 * copies the binding's resources into the service unit.
 */
public class _jet_JBILightweight implements JET2Template {

	private static final String _jetns_ws = "org.eclipse.jet.workspaceTags";

	private static final String NL = System.getProperty("line.separator");

	/**
	 * The ws:copyFile tag takes its source and target from the context variables
	 * relativeFileNameToProject and relativeFileNameToServiceUnit, which the loop sets before each
	 * copy.
	 */
	private static final TagInfo copyFileTagInfo = new TagInfo("ws:copyFile", 60, 2,
			new String[] { "src", "srcContext", "target" }, new String[] {
					"{$org.eclipse.jet.resource.project.name}/{$relativeFileNameToProject}", "workspace",
					"{$relativeFileNameToServiceUnit}" });

	public void generate(JET2Context context, JET2Writer __out) {
		JET2Writer out = __out;

		org.eclipse.stp.im.Process aProcess = (org.eclipse.stp.im.Process) context.getVariable("process");
		Step aStep = (Step) context.getVariable("step");
		ServiceBinding binding = JBIJetUtils.getRightStepBinding(aStep);
		Step destinationStep = null;
		// Only the first outgoing transition counts.
		if (!aStep.getSourceTransitions().isEmpty()) {
			destinationStep = aStep.getSourceTransitions().get(0).getTarget();
		}

		out.write("				<sm:activationSpec componentName=\"");
		out.write(ObrinixUtils.getStepLocalNamePart(aProcess, aStep));
		out.write("\"");
		out.write(NL);
		out.write("					service=\"");
		out.write(ObrinixUtils.getStepNameInProcess(aProcess, aStep));
		out.write("\"");
		out.write(NL);
		out.write("					endpoint=\"");
		out.write(ObrinixUtils.getStepLocalNamePart(aProcess, aStep));
		out.write("\"");
		// Without a destination the attribute is left out and the closing > follows endpoint on
		// the same line.
		if (destinationStep != null) {
			out.write(NL);
			out.write("					destinationService=\"");
			out.write(ObrinixUtils.getStepNameInProcess(aProcess, destinationStep));
			out.write("\"");
		}
		out.write(">");
		out.write(NL);
		out.write("					<sm:component>");
		out.write(NL);
		out.write("						<bean class=\"");
		out.write(JBIJetUtils.getLightweightClassForServiceBinding(binding, aStep));
		out.write("\">");
		out.write(NL);
		// The top-level maps are written one indent level deeper than the bean tag.
		writePropertyMaps(out, aStep, JBIJetUtils.getCodeGeneratorPropertyMap(binding), "							");
		out.write("						</bean>");
		out.write(NL);
		out.write("					</sm:component>");
		out.write(NL);
		out.write("				</sm:activationSpec>");
		out.write(NL);

		// Each resource is the project file named by the step's identifying property; a step that
		// names none has nothing to copy.
		for (CopyResource resource : JBIJetUtils.getCodeGeneratorCopyResources(binding)) {
			String file = JBIJetUtils.getOptionalPropertyValue(aStep, resource.getIdentifyingProperty(), null);
			if (file == null)
				continue;
			// Set anew for each resource, since the tag reads these variables on every run.
			context.setVariable("relativeFileNameToProject", file);
			context.setVariable("relativeFileNameToServiceUnit", JBIJetUtils.getRelativeFileName(file));
			RuntimeTagElement copyFileTag = context.getTagFactory().createRuntimeTag(_jetns_ws, "copyFile",
					"ws:copyFile", copyFileTagInfo);
			copyFileTag.setRuntimeParent(null);
			copyFileTag.setTagInfo(copyFileTagInfo);
			copyFileTag.doStart(context, out);
			copyFileTag.doEnd();
		}
	}

	/**
	 * Writes each applicable map of the list at the given indent, recursing into nested beans with
	 * two more tabs. For each map: list maps are skipped, and a false condition skips the map. A
	 * bean map becomes a nested bean. For any other map, a value is taken from a constant or from
	 * a required or optional step property, skipped when null, decorated if a decorator is set,
	 * and written as a constructor-arg or a property.
	 */
	private void writePropertyMaps(JET2Writer out, Step aStep, List<IPropertyMap> maps, String indent) {
		for (IPropertyMap map : maps) {
			// Map and list properties need many entries that one step's properties do not hold.
			if (map instanceof ListPropertyMap)
				continue;
			// The cast requires every map to be a SimplePropertyMap or a subclass; any other
			// IPropertyMap implementation would throw ClassCastException here.
			SimplePropertyMap simpleMap = (SimplePropertyMap) map;
			// A condition names a step property: the map applies only when it is true.
			if (simpleMap.getCondition() != null
					&& !Boolean.valueOf(JBIJetUtils.getOptionalPropertyValue(aStep, simpleMap.getCondition(), "false")))
				continue;

			// A bean map looks up no value of its own; its children decide their own values at an
			// indent two tabs deeper.
			if (map instanceof BeanPropertyMap) {
				out.write(indent);
				out.write("<property name=\"");
				out.write(map.getRuntimeName());
				out.write("\">");
				out.write(NL);
				out.write(indent);
				out.write("	<bean class=\"");
				out.write(((BeanPropertyMap) map).getBeanClassName());
				out.write("\">");
				out.write(NL);
				writePropertyMaps(out, aStep, ((BeanPropertyMap) map).getChildrenProperties(), indent + "		");
				out.write(indent);
				out.write("	</bean>");
				out.write(NL);
				out.write(indent);
				out.write("</property>");
				out.write(NL);
				continue;
			}

			String value = null;
			// A constant takes precedence over the step; otherwise the step property named by
			// getImModelName is fetched, strictly or optionally as the map requires.
			if (simpleMap.isFlagConst()) {
				value = simpleMap.getConstValue();
			} else if (map.isRequired()) {
				value = JBIJetUtils.getRequiredPropertyValue(aStep, map.getImModelName());
			} else {
				value = JBIJetUtils.getOptionalPropertyValue(aStep, map.getImModelName(), null);
			}
			// An absent optional value writes nothing.
			if (value == null)
				continue;
			// Decoration comes after the null check, so a decorator never receives null.
			if (simpleMap.getDecorator() != null)
				value = simpleMap.getDecorator().decorate(value);

			out.write(indent);
			// A constructor argument has no name attribute, so constructor-arg lines follow the
			// order of the maps.
			if (map instanceof ConstructorArgPropertyMap) {
				out.write("<constructor-arg ");
			} else {
				out.write("<property name=\"");
				out.write(map.getRuntimeName());
				out.write("\" ");
			}
			// Example: a ref map with runtime name dataSource and value ds writes <property
			// name="dataSource" ref="ds"/>; without the ref flag it writes value="ds".
			out.write(simpleMap.isFlagRef() ? "ref=\"" : "value=\"");
			out.write(value);
			out.write("\"/>");
			out.write(NL);
		}
	}
}
