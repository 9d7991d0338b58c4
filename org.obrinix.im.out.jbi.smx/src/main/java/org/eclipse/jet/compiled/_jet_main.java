/*
 * Drives workspace output for every process in the intermediate model that is deployable for the
 * configured runtime. For each such process it sets context variables, then uses nested workspace
 * folder and file tags to build an assembly folder holding META-INF/jbi.xml. Inside that folder it
 * adds one subfolder per service unit with either xbean.xml or servicemix.xml. Templates run by
 * the file tags read what was placed in the context, so each setVariable must come before the tag
 * that uses it. Context variables persist across passes and are overwritten for each process and
 * each unit.
 */
package org.eclipse.jet.compiled;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jet.JET2Context;
import org.eclipse.jet.JET2Template;
import org.eclipse.jet.JET2Writer;
import org.eclipse.jet.taglib.RuntimeTagElement;
import org.eclipse.jet.taglib.TagInfo;
import org.eclipse.stp.im.Step;
import org.eclipse.stp.im.StpIntermediateModel;
import org.obrinix.im.out.jbi.smx.utils.JBIJetUtils;
import org.obrinix.utils.ObrinixUtils;

public class _jet_main implements JET2Template
{
   // static tag information
   private static final String _jetns_ws = "org.eclipse.jet.workspaceTags";

   private static final String NL = System.getProperty("line.separator");

   private static final TagInfo _td_ws_folder_61_2 = new TagInfo("ws:folder",
         61, 2, new String[]
         { "path" }, new String[]
         { "{$org.eclipse.jet.resource.project.name}/{$saName}" });

   private static final TagInfo _td_ws_folder_62_3 = new TagInfo("ws:folder",
         62, 3, new String[]
         { "path" }, new String[]
         { "META-INF" });

   private static final TagInfo _td_ws_file_63_7 = new TagInfo("ws:file", 63,
         7, new String[]
         { "template", "path" }, new String[]
         { "templates/jbixml.jet", "jbi.xml" });

   private static final TagInfo _td_ws_folder_72_4 = new TagInfo("ws:folder",
         72, 4, new String[]
         { "path" }, new String[]
         { "{$suNameForProcess}" });

   private static final TagInfo _td_ws_file_75_5 = new TagInfo("ws:file", 75,
         5, new String[]
         { "template", "path" }, new String[]
         { "templates/stdsu.jet", "xbean.xml" });

   private static final TagInfo _td_ws_file_79_5 = new TagInfo("ws:file", 79,
         5, new String[]
         { "template", "path" }, new String[]
         { "templates/lwsu.jet", "servicemix.xml" });

   public void generate(final JET2Context context,
         final JET2Writer __out)
   {
      JET2Writer out = __out;

      out.write("				");
      out.write(NL);
      out.write(NL);

      System.out.println(" Entering in main.jet");
      
      // Configuration setup and model preprocessing run once, before any process is inspected.
      JBIJetUtils.initJbiConfiguration();
      
      // The context source is cast to an EMF Resource whose first root object must be the
      // intermediate model; an empty contents list makes get(0) throw.
      Resource res = (Resource) context.getSource();

      StpIntermediateModel stpModel = (StpIntermediateModel) res.getContents()
            .get(0);

      JBIJetUtils.jbiIntermediateModelPreprocessor(stpModel);

      List<org.eclipse.stp.im.Process> processesList = stpModel
            .getProcessCollection().getProcesses();

      for (org.eclipse.stp.im.Process process : processesList)
      {
         // Starting the generation only if the process is deployable within the
         // selected runtime
         if (!ObrinixUtils.isProcessDeployableForRuntime(process, JBIJetUtils
               .getRuntimeId()))
            continue;

         context.setVariable("process", process);
         context.setVariable("processVersion", JBIJetUtils
               .getVersionAsStringForProcess(process));

         // Example: a process named Orders whose version string is 1.0 gets saName
         // Orders_v_1.0-sa, and the outer folder tag resolves {$saName} to this value.
         context
               .setVariable("saName", process.getName() + "_v_"
                     + JBIJetUtils.getVersionAsStringForProcess(process) + "-sa");

         // Getting the Service Units for the Process
         Map<String, List<Step>> processServiceUnitsMap = JBIJetUtils
               .getServiceUnitListForProcessModels(process);

         // Each key is a service unit name mapped to its steps; the whole map goes into the
         // context so the unit templates can fetch their own steps by su.
         Set<String> sus = processServiceUnitsMap.keySet();
         context.setVariable("processServiceUnitsMap", processServiceUnitsMap);

         // Creates the SA directory with the process name and version
         JBIJetUtils.addFolder((String) context.getVariable("saName"));

         out.write("	");
         out.write(NL);

         // The outer folder path resolves to the project name followed by saName. Its body runs
         // while okToProcessBody allows, and handleBodyContent at the end of each pass hands the
         // written body back to the tag.
         RuntimeTagElement _jettag_ws_folder_61_2 = context.getTagFactory()
               .createRuntimeTag("org.eclipse.jet.workspaceTags", "folder",
                     "ws:folder", _td_ws_folder_61_2);
         _jettag_ws_folder_61_2.setRuntimeParent(null);
         _jettag_ws_folder_61_2.setTagInfo(_td_ws_folder_61_2);
         _jettag_ws_folder_61_2.doStart(context, out);
         while (_jettag_ws_folder_61_2.okToProcessBody())
         {
            // Making the outer tag the parent nests META-INF inside the assembly folder. Its body
            // writes jbi.xml from the jbixml template.
            RuntimeTagElement _jettag_ws_folder_62_3 = context.getTagFactory()
                  .createRuntimeTag("org.eclipse.jet.workspaceTags", "folder",
                        "ws:folder", _td_ws_folder_62_3);
            _jettag_ws_folder_62_3.setRuntimeParent(_jettag_ws_folder_61_2);
            _jettag_ws_folder_62_3.setTagInfo(_td_ws_folder_62_3);
            _jettag_ws_folder_62_3.doStart(context, out);
            while (_jettag_ws_folder_62_3.okToProcessBody())
            {
               out.write("   			");
               RuntimeTagElement _jettag_ws_file_63_7 = context.getTagFactory()
                     .createRuntimeTag("org.eclipse.jet.workspaceTags", "file",
                           "ws:file", _td_ws_file_63_7);
               _jettag_ws_file_63_7.setRuntimeParent(_jettag_ws_folder_62_3);
               _jettag_ws_file_63_7.setTagInfo(_td_ws_file_63_7);
               _jettag_ws_file_63_7.doStart(context, out);

               _jettag_ws_file_63_7.doEnd();
               out.write(NL);
               _jettag_ws_folder_62_3.handleBodyContent(out);
            }
            _jettag_ws_folder_62_3.doEnd();
            // Unit folders are opened after META-INF is closed and are parented to the assembly
            // folder, not to META-INF.
            String suNameForProcess = null;
            for (String su : sus)
            {
               // Example: for the Orders process above and a unit whose brief name is http-su,
               // suNameForProcess is Orders_v_1.0-http-su. It and su must be set before the folder
               // tag starts, since its path is {$suNameForProcess} and the unit templates read su.
               suNameForProcess = process.getName() + "_v_"
                     + JBIJetUtils.getVersionAsStringForProcess(process) + "-"
                     + JBIJetUtils.getServiceUnitBriefName(su);
               context.setVariable("suNameForProcess", suNameForProcess);

               context.setVariable("su", su);

               RuntimeTagElement _jettag_ws_folder_72_4 = context
                     .getTagFactory().createRuntimeTag(
                           "org.eclipse.jet.workspaceTags", "folder",
                           "ws:folder", _td_ws_folder_72_4);
               _jettag_ws_folder_72_4.setRuntimeParent(_jettag_ws_folder_61_2);
               _jettag_ws_folder_72_4.setTagInfo(_td_ws_folder_72_4);
               _jettag_ws_folder_72_4.doStart(context, out);
               while (_jettag_ws_folder_72_4.okToProcessBody())
               {
                  // isStandard picks the unit descriptor: xbean.xml from the stdsu template,
                  // otherwise servicemix.xml from the lwsu template, so exactly one is written per
                  // unit.
                  if (JBIJetUtils.isStandard(su))
                  {

                     out.write("				");
                     RuntimeTagElement _jettag_ws_file_75_5 = context
                           .getTagFactory().createRuntimeTag(
                                 "org.eclipse.jet.workspaceTags", "file",
                                 "ws:file", _td_ws_file_75_5);
                     _jettag_ws_file_75_5
                           .setRuntimeParent(_jettag_ws_folder_72_4);
                     _jettag_ws_file_75_5.setTagInfo(_td_ws_file_75_5);
                     _jettag_ws_file_75_5.doStart(context, out);

                     _jettag_ws_file_75_5.doEnd();
                     out.write(NL);
                  }
                  else
                  {
                     out.write("				");
                     RuntimeTagElement _jettag_ws_file_79_5 = context
                           .getTagFactory().createRuntimeTag(
                                 "org.eclipse.jet.workspaceTags", "file",
                                 "ws:file", _td_ws_file_79_5);
                     _jettag_ws_file_79_5
                           .setRuntimeParent(_jettag_ws_folder_72_4);
                     _jettag_ws_file_79_5.setTagInfo(_td_ws_file_79_5);
                     _jettag_ws_file_79_5.doStart(context, out);

                     _jettag_ws_file_79_5.doEnd();
                     out.write(NL);
                  }
                  _jettag_ws_folder_72_4.handleBodyContent(out);
               }
               _jettag_ws_folder_72_4.doEnd();
            }
            _jettag_ws_folder_61_2.handleBodyContent(out);
         }
         // Closes this process's assembly folder before the next pass overwrites the context
         // variables.
         _jettag_ws_folder_61_2.doEnd();

      }
      out.write(NL);
      out.write(NL);
   }
}
