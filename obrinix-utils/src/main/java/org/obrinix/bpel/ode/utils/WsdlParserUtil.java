/*
 * Resolves WSDL port types, services and ports for the partner links of a BPEL process by querying
 * the process file and its imported WSDL files as dom4j documents. The constructor parses the
 * process file and each WSDL import once and caches them. Every later query runs XPath over the
 * cached documents with a fixed prefix map. A partner link's partnerLinkType leads to a role's
 * portType. The portType's prefix is then resolved by scanning the text of the process's Artifacts
 * WSDL file, and the service and port are looked up after that. A static helper separately
 * rewrites a WSDL file's text, adding namespace declarations to its definitions start tag and
 * dropping its closing tag.
 */
package org.obrinix.bpel.ode.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.dom4j.xpath.DefaultXPath;
import org.eclipse.bpel.model.Import;
import org.eclipse.bpel.model.PartnerLink;
import org.eclipse.bpel.model.PartnerLinks;
import org.eclipse.bpel.model.adapters.INamespaceMap;
import org.eclipse.bpel.model.partnerlinktype.Role;
import org.eclipse.bpel.model.util.BPELUtils;
import org.obrinix.bpel.ode.log.ObrinixLogger;

public class WsdlParserUtil {
    /**
     * The model object supplies the process name, its imports and, in getWsdlWsInvoked, the
     * partner links to walk.
     */
    private org.eclipse.bpel.model.Process process = null;
    /**
     * Path of the process file; getNamespaceFromArtifacts derives the Artifacts WSDL path from it
     * by replacing its .bpel ending.
     */
    private String bpelLocation = null;
    /**
     * Set only after the process file and every WSDL import have parsed; all partner link XPath
     * queries run against it.
     */
    private Document bpelDocument = null;
    /**
     * Keyed by the joined path of absPathBpel and import location, so two imports with the same
     * location share one entry and the later parse replaces the earlier. HashMap iteration order
     * is unspecified, so when several documents match a query, which one is found first is not
     * predictable.
     */
    private HashMap<String, Document> wsdlDocumentMap = new HashMap<String, Document>();
    /**
     * Prefixes used only inside this class's XPath expressions; they are independent of the
     * prefixes the parsed files themselves declare.
     */
    private HashMap<String, String> namespaces = new HashMap<String, String>();
    /**
     * Prefix map of the process model, used to turn the prefix of a partnerLinkType value into its
     * namespace URI.
     */
    private INamespaceMap<String, String> namespacesBpel = null;
    
    /**
     * Throws on any parse failure, so a built instance holds every WSDL import. Imports of any
     * other type, such as XML Schema, are skipped.
     */
    public WsdlParserUtil(String absPathBpel, org.eclipse.bpel.model.Process process) throws Exception {
        this.process = process;
        // The BPEL file must be named after the process and sit directly in absPathBpel.
        this.bpelLocation = absPathBpel + File.separator + process.getName() + ".bpel";
        Document document = null;
        SAXReader reader = new SAXReader();

        
        initNamespaces();
        initNamespacesBpel( process);
        
        try{
            // Read bpel document
            document = reader.read( new File(this.bpelLocation));
            // Get wsdl locations (Imports)
            String location = "";
            Document wsdlDocument = null;
            for (Import processImport : process.getImports()){
                if (processImport.getImportType().equals("http://schemas.xmlsoap.org/wsdl/")){
                    // Import locations are taken as relative to absPathBpel: with absPathBpel /p
                    // and location a/b.wsdl, the key is /p/a/b.wsdl where / is the separator.
                    location = absPathBpel + File.separator + processImport.getLocation();
                    wsdlDocument = reader.read( new File(location));
                    // Store in a list wsdl Document
                    wsdlDocumentMap.put(location, wsdlDocument);
                }
            }
            this.bpelDocument = document;
        } catch ( DocumentException de ) {
            // Only a DocumentException is logged here before being rethrown; any other exception
            // leaves the constructor without logging.
            ObrinixLogger.error("WsdlParserUtil-dbg2", de);
            throw de;
        }
    }
    
    private void initNamespaces() {
        // To add new namespaces, they must be added in the namespaces map.
        namespaces.put("bpws", "http://docs.oasis-open.org/wsbpel/2.0/process/executable");
        namespaces.put("wsdl","http://schemas.xmlsoap.org/wsdl/");
        namespaces.put("plnk","http://docs.oasis-open.org/wsbpel/2.0/plnktype");
    }
    private void initNamespacesBpel(org.eclipse.bpel.model.Process process) {
        this.namespacesBpel = BPELUtils.getNamespaceMap(process);
    }
    
    /**
     * The role must be the partner link's myRole; getPortTypeByPartnerRole runs the same lookup
     * against partnerRole instead.
     */
    public String getPortTypeByMyRole(String partnerLink, String role){
        return getPortTypeByRole(partnerLink, role, true);
    }
    
    public String getPortTypeByPartnerRole(String partnerLink, String role){
        return getPortTypeByRole(partnerLink, role, false);
    }
    
    /**
     * The partnerLinkType attribute must hold a prefixed name: lns:OrderPLT gives prefix lns,
     * resolved through namespacesBpel, and local name OrderPLT. Without a colon, indexOf returns
     * -1 and substring(0, -1) throws. If no partner link matches, the selected node is null and
     * valueOf throws a NullPointerException.
     */
    private String getPortTypeByRole(String partnerLink, String role, boolean providerRole) {
        // Return type -> portTypeName ( targetNamespace of WSDL could be needed )
        // 1- Get name of plnkType and targetNamespace
        Node plnkWithSpecificRole = getPlnkWithSpecificRole(partnerLink, role, providerRole);
        String partnerLinkType = plnkWithSpecificRole.valueOf( "@partnerLinkType" );
        int indexSeparator = partnerLinkType.indexOf(":");
        String prefix = partnerLinkType.substring(0,indexSeparator);
        String targetNamespace = this.namespacesBpel.get(prefix);
        partnerLinkType = partnerLinkType.substring(indexSeparator+1);
        
        return getPortType(targetNamespace, partnerLinkType, role);
    }
    
    /**
     * Both the partner link name and the role attribute must match; returns the first matching
     * partnerLink element, or null when none matches.
     */
    private Node getPlnkWithSpecificRole(String partnerLink, String role, boolean providerRole) {
        XPath xPathExpression = null;
        if (providerRole) {
            // Obtain the partnerLink that has role as myRole 
            xPathExpression= new DefaultXPath( "/bpws:process/bpws:partnerLinks/bpws:partnerLink[@name='" + partnerLink + "' and @myRole='" + role + "']");
        } else {
            xPathExpression= new DefaultXPath( "/bpws:process/bpws:partnerLinks/bpws:partnerLink[@name='" + partnerLink + "' and @partnerRole='" + role + "']");
        }
        // Without this map the bpws prefix in the expression would be unbound.
        xPathExpression.setNamespaceURIs(this.namespaces);
        Node plnkWithSpecificRole = xPathExpression.selectSingleNode( this.bpelDocument );
        return plnkWithSpecificRole;
    }
    

    /**
     * Public, so callers may pass a namespace, a partnerLinkType name and a role directly. The
     * first document, in map iteration order, whose definitions element has that targetNamespace
     * and contains the role wins. Its portType attribute is returned as written, usually prefixed,
     * such as tns:OrderPT.
     */
    public String getPortType(String targetNamespace, String plnkName, String roleName) {
        // Return portTypeName
        Set<String> wsdlLocationSet = this.wsdlDocumentMap.keySet();
        Iterator<String> it = wsdlLocationSet.iterator();
        Document document = null;
        String wsdlLocation = null;
        // One expression is built once and reused for every cached document.
        XPath xpRole =  new DefaultXPath("/wsdl:definitions[@targetNamespace='" + targetNamespace + "']" +
                "/plnk:partnerLinkType[@name='" + plnkName + "']" +
                "/plnk:role[@name='" + roleName + "']" );
        xpRole.setNamespaceURIs(this.namespaces);
        
        // Search wsdl in which is role
        while ( it.hasNext() ){
            wsdlLocation = it.next();
            document = wsdlDocumentMap.get(wsdlLocation);
            Node roleNode = xpRole.selectSingleNode(document);
            if ( roleNode != null){
                // Get portTypeName and prefix of targetNamespace
                return roleNode.valueOf("@portType");
            }
        }
        // No document holds the role: a message goes to standard output and callers get null.
        System.out.println("WsdlParserUtil::getPortType: doesn't exist role node.");
        return null;
    }
    
    /**
     * Returns null when the portType or the service cannot be found. Unlike the partnerLinkType
     * prefix, the portType prefix is resolved against the Artifacts WSDL text, not the process
     * namespace map.
     */
    public WSBindingInfo getWSBindingInfo(String partnerLinkName, String role) {
        // 1- Extract portType ( of the partnerRole from partnerlink )
        String portType = getPortTypeByPartnerRole(partnerLinkName, role);
        if ( portType == null){
            return null;
        }
        // 2- Extract prefix from portType.
        int indexSeparator = portType.indexOf(":");
        // As in getPortTypeByRole, the portType must be prefixed or substring throws.
        String prefix = portType.substring(0,indexSeparator);
        // 3- Get from artifacts wsdl of this prefix. This prefix knows the namespace.
        String targetNamespace = getNamespaceFromArtifacts(prefix);
        // 4- Extract name 
        portType = portType.substring(indexSeparator+1);
        
        // 5- Get service and port ( iterate over wsdl and search for portType ).
        String[] serviceAndPort = getServiceAndPort(targetNamespace, portType);
        if ( serviceAndPort == null){
            return null;
        }
        
        // Element 0 of the array is the service name and element 1 the port name.
        return new WSBindingInfo(targetNamespace, serviceAndPort[0], serviceAndPort[1]);
    }
    
    private String getNamespaceFromArtifacts(String prefix) {
        // Derives the artifacts path by replacing .bpel with Artifacts.wsdl, so /p/Order.bpel
        // becomes /p/OrderArtifacts.wsdl. The file is scanned as text, not parsed. Only
        // declarations whose prefix and double-quoted value sit on one line are found. Returns
        // null when the file is missing, unreadable or lacks the prefix.
        String wsdlArtifact = this.bpelLocation.replace(".bpel", "Artifacts.wsdl");
        
        String line;
        BufferedReader input = null;
        
        try {
            input = new BufferedReader( new FileReader( new File(wsdlArtifact)));
            line = null;
            int indexFound;
            int indexStartDoubleQuots;
            int indexEndDoubleQuots;
            String namespaceReturn;
                
            while (( line = input.readLine()) != null){
                // This is a plain substring test, so the first line that contains xmlns:<prefix>=
                // anywhere wins. The value is whatever sits between the next two double quotes,
                // e.g. xmlns:tns="urn:a" gives urn:a.
                if (line.indexOf("xmlns:" + prefix + "=") != -1){
                    indexFound = line.indexOf("xmlns:" + prefix + "=");
                    indexStartDoubleQuots = line.indexOf("\"", indexFound);
                    indexEndDoubleQuots = line.indexOf("\"", indexStartDoubleQuots + 1);
                    namespaceReturn = line.substring(indexStartDoubleQuots + 1, indexEndDoubleQuots);
                    return namespaceReturn;
                }
            }
        } catch (FileNotFoundException ex) {
            // IO errors are printed, not thrown; the method then falls through to return null.
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally{
            // The reader is closed whether the scan returned early, failed or ran to the end.
            try {
                if (input != null){
                    input.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Finds the first cached document, in map iteration order, whose definitions element has the
     * given targetNamespace and declares the portType. The service and port are then the first
     * wsdl:service and first wsdl:port in that same document.
     */
    private String[] getServiceAndPort(String targetNamespace, String portType) {
        String[] serviceAndPort = new String[2];
        Set<String> wsdlLocationSet = this.wsdlDocumentMap.keySet();
        Iterator<String> it = wsdlLocationSet.iterator();
        Document document = null;
        String wsdlLocation = null;
        XPath xpPortType = new DefaultXPath("/wsdl:definitions[@targetNamespace='" + targetNamespace + "']" + 
                            "/wsdl:portType[@name='" + portType + "']" ); 
        xpPortType.setNamespaceURIs(this.namespaces);
            while ( it.hasNext() ){
                wsdlLocation = it.next();
                document = wsdlDocumentMap.get(wsdlLocation);
                Node portTypeNode = xpPortType.selectSingleNode(document);
                if ( portTypeNode != null){
                    XPath xpTmp = new DefaultXPath( "/wsdl:definitions/wsdl:service" );
                    xpTmp.setNamespaceURIs(this.namespaces);
                    serviceAndPort[0] = xpTmp.selectSingleNode(document).valueOf("@name");
                    xpTmp =  new DefaultXPath( "/wsdl:definitions/wsdl:service/wsdl:port" );
                    xpTmp.setNamespaceURIs(this.namespaces);
                    serviceAndPort[1] = xpTmp.selectSingleNode(document).valueOf("@name");
                    return serviceAndPort;
                }
            }
        return null;
    }
    
    /**
     * Returns the WSDL text with three namespace declarations, for the wsdl, soap and smix
     * prefixes, added to the definitions start tag and the closing definitions tag removed. Errors
     * are only printed, so an unreadable file yields an empty or partial string.
     */
    public static String getPartialWsdlWrappedContent(String wsdlLocation){
        StringBuffer contents = new StringBuffer();
        File wsdlFile = new File(wsdlLocation); 
        BufferedReader input =  null;
        try {
            input =  new BufferedReader( new FileReader( wsdlFile ));
            String line = null; //not declared within while loop
            boolean foundDefinition = false;
            int indexDefClose;
            String lineBeforeDefClose;
            String lineAfterDefClose;
            /*
            * readLine is a bit quirky:
            * it returns the content of a line MINUS the newline.
            * it returns null only for the END of the stream.
            * it returns an empty String if two newlines appear in a row.
            */
            while (( line = input.readLine()) != null){
                // Lines before the definitions tag, such as an XML declaration, are copied
                // unchanged with a platform line separator.
                if (line.indexOf("<definitions") != -1){
                    foundDefinition = true;
                }
                // From the definitions line on, the first line containing > is treated as the end
                // of the start tag, so the tag may span several lines. The first > on that line is
                // used: <definitions name="A"> splits into <definitions name="A" and an empty
                // remainder.
                if ( !foundDefinition || ( indexDefClose = line.indexOf(">")) == -1){
                    contents.append(line);
                    contents.append(System.getProperty("line.separator"));
                } else {
                    lineBeforeDefClose = line.substring(0, indexDefClose);
                    lineAfterDefClose = line.substring(indexDefClose + 1);
                    contents.append(lineBeforeDefClose);
                    contents.append(System.getProperty("line.separator"));
                    // The declarations go just before the closing >, each on its own line; the
                    // last is followed directly by > and the rest of the original line.
                    contents.append("xmlns:"+"wsdl"+"=\""+"http://schemas.xmlsoap.org/wsdl/"+"\"");
                    contents.append(System.getProperty("line.separator"));
                    contents.append("xmlns:"+"soap"+"=\""+"http://schemas.xmlsoap.org/wsdl/soap/"+"\"");
                    contents.append(System.getProperty("line.separator"));
                    contents.append("xmlns:"+"smix"+"=\""+"http://servicemix.org/wsdl/jbi/"+"\"");
                    contents.append(">");
                    contents.append(lineAfterDefClose);
                    // The break hands the remaining lines to the second loop.
                    break;
                }
                
            }
            // If no definitions tag was found, the first loop consumed the whole file and this
            // loop reads nothing.
            while (( line = input.readLine()) != null){
                if (line.indexOf("</definitions") == -1){
                    contents.append(line);
                    contents.append(System.getProperty("line.separator"));
                } else {
                    // Text before </definitions is kept without a line separator. The tag and
                    // anything after it on that line are dropped, and later lines are still
                    // copied.
                    contents.append(line.substring(0, line.indexOf("</definitions")));
                }
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (input != null){
                    input.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return contents.toString();
    }

    /**
     * Only partner links with a partnerRole that an imported WSDL defines are considered. A location is added once for each
     * partner link whose portType it defines, so it can appear more than once.
     */
    public ArrayList<String> getWsdlWsInvoked() {
        // Return wsdl locations ( in wsdlDocumentMap ) of WS invoked in the process.
        ArrayList<String> wsdlListReturn = new ArrayList<String>();
        // Iterates the model's partner links, but each portType is still found through the parsed
        // process document and then resolved through the Artifacts WSDL, as in getWSBindingInfo.
        PartnerLinks partnerLinks = process.getPartnerLinks();
        
        for (PartnerLink partnerLink : partnerLinks.getChildren()) {
            // Check if role is as partner role
            Role partnerRole = partnerLink.getPartnerRole();
            String plnkName = partnerLink.getName();
            if (partnerRole != null){
                String portType = getPortTypeByPartnerRole(plnkName, partnerRole.getName());
                if ( portType == null){
                    // A partner role whose portType no imported WSDL defines is skipped rather
                    // than failing the whole list.
                    continue;
                }
                int indexSeparator = portType.indexOf(":");
                // Same prefix handling as getWSBindingInfo: an unprefixed portType makes substring
                // throw here.
                String prefixPortType = portType.substring(0,indexSeparator);
                String targetNamespace = getNamespaceFromArtifacts(prefixPortType);
                portType = portType.substring(indexSeparator+1);
                
                Set<String> wsdlLocationSet = this.wsdlDocumentMap.keySet();
                Iterator<String> it = wsdlLocationSet.iterator();
                Document document = null;
                String wsdlLocation = null;
                XPath xpPortType = new DefaultXPath("/wsdl:definitions[@targetNamespace='" + targetNamespace + "']" + 
                                    "/wsdl:portType[@name='" + portType + "']" ); 
                xpPortType.setNamespaceURIs(namespaces);
                    // Unlike getServiceAndPort, this loop does not stop at the first match, so
                    // every document declaring the portType is listed.
                    while ( it.hasNext() ){
                        wsdlLocation = it.next();
                        document = wsdlDocumentMap.get(wsdlLocation);
                        Node portTypeNode = xpPortType.selectSingleNode(document);
                        if ( portTypeNode != null){
                            wsdlListReturn.add(wsdlLocation);
                        }
                    }  
            }
        }
        return wsdlListReturn;
    }
}
