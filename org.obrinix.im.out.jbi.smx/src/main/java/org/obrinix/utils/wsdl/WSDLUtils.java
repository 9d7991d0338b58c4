/*
 * Uses the javax.wsdl factory to read a definition with its imported documents loaded, merge those
 * imports into the importing definition, rebuild the definition around one port type, SOAP binding
 * and service, and write it out. getJBICompliantDefinition works only on what the definition holds
 * itself, so imported messages and schemas are renamed or kept only after flatDefinition has
 * merged them. bindNamespace is shared by both steps, so a namespace is declared once under a
 * prefix that is still free.
 */
package org.obrinix.utils.wsdl;

import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.OperationType;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import com.ibm.wsdl.extensions.soap.SOAPConstants;

/**
 * Reads, flattens and writes WSDL 1.1 definitions, and makes one JBI-compliant: one port type, one SOAP
 * binding and one service with one port, all in the process's namespace.
 */
@SuppressWarnings("unchecked")
public class WSDLUtils {

	public static final String IN_ONLY_STYLE = "IN_ONLY_STYLE";

	public static Definition readWSDLDefinition(URI wsdl) throws WSDLException {
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
		// Turning verbose off stops the reader's progress output, and importDocuments makes it
		// load imported documents so Import.getDefinition is filled in for flatDefinition.
		reader.setFeature("javax.wsdl.verbose", false);
		reader.setFeature("javax.wsdl.importDocuments", true);
		return reader.readWSDL(wsdl.toString());
	}

	// Moves what the imported definitions hold (namespaces, types, messages, port types, bindings,
	// services) into def and drops the imports.
	public static Definition flatDefinition(Definition def) {
		// The loops walk copies of the import map's values and lists, because removeImport changes
		// the collections being iterated.
		for (List<Import> imports : new ArrayList<List<Import>>(((Map<String, List<Import>>) def.getImports()).values())) {
			for (Import anImport : new ArrayList<Import>(imports)) {
				Definition imported = anImport.getDefinition();
				def.removeImport(anImport);
				// An import whose document was not loaded is removed without merging anything.
				if (imported == null)
					continue;
				// Imports are flattened depth first, so nested imports are merged into imported
				// before its content moves into def.
				flatDefinition(imported);
				for (Map.Entry<String, String> ns : ((Map<String, String>) imported.getNamespaces()).entrySet())
					bindNamespace(def, ns.getKey(), ns.getValue());
				if (imported.getTypes() != null) {
					if (def.getTypes() == null)
						def.setTypes(def.createTypes());
					// Schemas are appended, so def keeps its own schemas followed by each imported
					// one.
					for (ExtensibilityElement schema : (List<ExtensibilityElement>) imported.getTypes().getExtensibilityElements())
						def.getTypes().addExtensibilityElement(schema);
				}
				for (Message message : (Collection<Message>) imported.getMessages().values())
					def.addMessage(message);
				for (PortType portType : (Collection<PortType>) imported.getPortTypes().values())
					def.addPortType(portType);
				for (Binding binding : (Collection<Binding>) imported.getBindings().values())
					def.addBinding(binding);
				for (Service service : (Collection<Service>) imported.getServices().values())
					def.addService(service);
			}
		}
		return def;
	}

	// The first port type's operations become the port type portTypeName (inputs only in IN_ONLY_STYLE),
	// with a SOAP binding and the service serviceName whose one port listens at locationURI.
	public static Definition getJBICompliantDefinition(Definition def, String nsPrefix, String namespace,
			String portTypeName, String serviceName, String locationURI, String style) throws WSDLException {
		// An empty port type map is reported as INVALID_WSDL before def is changed in any way.
		if (def.getPortTypes().isEmpty())
			throw new WSDLException(WSDLException.INVALID_WSDL, "The WSDL defines no port type");
		// With several port types, only the first one the map returns supplies operations; all of
		// them are removed below.
		PortType source = (PortType) def.getPortTypes().values().iterator().next();
		def.setTargetNamespace(namespace);
		bindNamespace(def, nsPrefix, namespace);
		bindNamespace(def, "soap", SOAPConstants.NS_URI_SOAP);
		// The registry is needed to create the SOAP binding, operation, body and address
		// extensions below.
		if (def.getExtensionRegistry() == null)
			def.setExtensionRegistry(WSDLFactory.newInstance().newPopulatedExtensionRegistry());
		ExtensionRegistry registry = def.getExtensionRegistry();

		// messages are declared in the definition's namespace
		for (Message message : new ArrayList<Message>(def.getMessages().values())) {
			def.removeMessage(message.getQName());
			message.setQName(new QName(namespace, message.getQName().getLocalPart()));
			def.addMessage(message);
		}
		// source keeps its operations after removal, and they are moved to the new port type
		// below.
		for (QName name : new ArrayList<QName>(def.getPortTypes().keySet()))
			def.removePortType(name);
		for (QName name : new ArrayList<QName>(def.getBindings().keySet()))
			def.removeBinding(name);
		for (QName name : new ArrayList<QName>(def.getServices().keySet()))
			def.removeService(name);

		PortType portType = def.createPortType();
		portType.setQName(new QName(namespace, portTypeName));
		portType.setUndefined(false);
		Binding binding = def.createBinding();
		binding.setQName(new QName(namespace, portTypeName + "Binding"));
		binding.setPortType(portType);
		binding.setUndefined(false);
		// The binding is document style over HTTP, and every body made by literalBody uses literal
		// encoding.
		SOAPBinding soapBinding = (SOAPBinding) registry.createExtension(Binding.class, SOAPConstants.Q_ELEM_SOAP_BINDING);
		soapBinding.setStyle("document");
		soapBinding.setTransportURI("http://schemas.xmlsoap.org/soap/http");
		binding.addExtensibilityElement(soapBinding);

		for (Operation operation : (List<Operation>) source.getOperations()) {
			// In IN_ONLY_STYLE the source operation objects are changed in place: output and
			// faults are dropped and the operation becomes ONE_WAY, so the output check below adds
			// no binding output. Any other style value leaves the operations unchanged.
			if (IN_ONLY_STYLE.equals(style)) {
				operation.setOutput(null);
				operation.getFaults().clear();
				operation.setStyle(OperationType.ONE_WAY);
			}
			portType.addOperation(operation);

			BindingOperation bindingOperation = def.createBindingOperation();
			bindingOperation.setName(operation.getName());
			bindingOperation.setOperation(operation);
			SOAPOperation soapOperation = (SOAPOperation) registry.createExtension(BindingOperation.class,
					SOAPConstants.Q_ELEM_SOAP_OPERATION);
			// The SOAP action is always the empty string.
			soapOperation.setSoapActionURI("");
			bindingOperation.addExtensibilityElement(soapOperation);
			BindingInput input = def.createBindingInput();
			input.addExtensibilityElement(literalBody(registry, BindingInput.class));
			bindingOperation.setBindingInput(input);
			if (operation.getOutput() != null) {
				BindingOutput output = def.createBindingOutput();
				output.addExtensibilityElement(literalBody(registry, BindingOutput.class));
				bindingOperation.setBindingOutput(output);
			}
			binding.addBindingOperation(bindingOperation);
		}

		Port port = def.createPort();
		// The port takes the port type's name; for example, portTypeName "OrderIn" gives port
		// OrderIn, binding OrderInBinding and port type {namespace}OrderIn.
		port.setName(portTypeName);
		port.setBinding(binding);
		SOAPAddress address = (SOAPAddress) registry.createExtension(Port.class, SOAPConstants.Q_ELEM_SOAP_ADDRESS);
		address.setLocationURI(locationURI);
		port.addExtensibilityElement(address);
		Service service = def.createService();
		service.setQName(new QName(namespace, serviceName));
		service.addPort(port);

		// The new elements are added only after every old port type, binding and service has been
		// removed, so none of them is removed by mistake.
		def.addPortType(portType);
		def.addBinding(binding);
		def.addService(service);
		return def;
	}

	public static void writeWSDL(Definition def, Writer writer) throws WSDLException {
		WSDLFactory.newInstance().newWSDLWriter().writeWSDL(def, writer);
	}

	/**
	 * parentType tells the registry which parent the body is created for, BindingInput or
	 * BindingOutput.
	 */
	private static SOAPBody literalBody(ExtensionRegistry registry, Class<?> parentType) throws WSDLException {
		SOAPBody body = (SOAPBody) registry.createExtension(parentType, SOAPConstants.Q_ELEM_SOAP_BODY);
		body.setUse("literal");
		return body;
	}

	// Declares uri under prefix, or under prefix with a number when prefix is taken, unless it has one.
	private static void bindNamespace(Definition def, String prefix, String uri) {
		// A uri that is already declared keeps its existing prefix, and nothing is added.
		if (def.getPrefix(uri) != null)
			return;
		// A null or empty prefix falls back to "ns".
		String base = prefix == null || prefix.length() == 0 ? "ns" : prefix;
		String free = base;
		// If the prefix is taken by another uri, numbered forms are tried in turn; for example,
		// "p" taken gives "p1", then "p2", until one is free.
		for (int i = 1; def.getNamespace(free) != null; i++)
			free = base + i;
		def.addNamespace(free, uri);
	}
}
