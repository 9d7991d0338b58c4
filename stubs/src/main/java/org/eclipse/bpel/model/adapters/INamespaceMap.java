// Stand-in for the BPEL model's INamespaceMap (org.eclipse.bpel.model.adapters): prefix to namespace.
package org.eclipse.bpel.model.adapters;

import java.util.Map;

public interface INamespaceMap<K, V> extends Map<K, V> {
}
