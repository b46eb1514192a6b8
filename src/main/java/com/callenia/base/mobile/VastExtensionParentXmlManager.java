/*
 * Wraps a DOM node that contains Extension elements. For each matching child node it builds one
 * VastExtensionXmlManager, in the order XmlUtils returns them.
 */
package com.callenia.base.mobile;

import com.callenia.base.common.Preconditions;
import com.callenia.base.mobile.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class VastExtensionParentXmlManager {
    private static final String EXTENSION = "Extension";

    private final Node mVastExtensionParentNode;

    /**
     * The node must not be null. It is kept and read again on every call to
     * getVastExtensionXmlManagers.
     */
    VastExtensionParentXmlManager(final Node vastExtensionParentNode) {
        Preconditions.checkNotNull(vastExtensionParentNode);
        mVastExtensionParentNode = vastExtensionParentNode;
    }

    List<VastExtensionXmlManager> getVastExtensionXmlManagers() {

        List<VastExtensionXmlManager> vastExtensionXmlManagers = new ArrayList<>();

        List<Node> extensionNodes = XmlUtils.getMatchingChildNodes(
                mVastExtensionParentNode, EXTENSION);
        // When XmlUtils finds no match and returns null, the caller gets an empty list rather than
        // null.
        if (extensionNodes == null) {
            return vastExtensionXmlManagers;
        }

        // Each call creates new manager objects, so repeated calls return distinct lists with
        // distinct wrappers.
        for (Node node : extensionNodes) {
            VastExtensionXmlManager vastExtensionXmlManager = new VastExtensionXmlManager(node);
            vastExtensionXmlManagers.add(vastExtensionXmlManager);
        }
        return vastExtensionXmlManagers;
    }
}
