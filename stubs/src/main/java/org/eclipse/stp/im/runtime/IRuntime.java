// Stand-in for the STP intermediate model's runtime (org.eclipse.stp.im.runtime): a runtime that a plug-in
// contributes in its plugin.xml.
package org.eclipse.stp.im.runtime;

public interface IRuntime {

	/** The text of the runtime-specific document. */
	String getRuntimeSpecific();

	String getNsprefix();

	String getNsuri();
}
