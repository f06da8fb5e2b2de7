/*
 * Stand-in for the platform's contribution registry: parses a plug-in's definition and records
 * its session providers and managed services. A later registration for the same element, type,
 * scheme and connection mode replaces the earlier one.
 */
package com.businessobjects.dsl.framework.session;

import com.businessobjects.dsl.commons.platform.PlatformContribution;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class SessionContribution {
    public static final String SESSION_PROVIDER = "managedSessionProvider";
    public static final String SERVICE = "managedService";

    /** One registered session provider or service. */
    public static final class Registration {
        public final String element;
        public final String name;
        public final String type;
        public final String className;
        public final String scheme;
        public final String connectionMode;

        Registration(String element, String name, String type, String className, String scheme, String connectionMode) {
            this.element = element;
            this.name = name;
            this.type = type;
            this.className = className;
            this.scheme = scheme;
            this.connectionMode = connectionMode;
        }
    }

    private static final Map<List<String>, Registration> REGISTRY = new LinkedHashMap<>();

    private SessionContribution() {
    }

    public static synchronized void addContribution(PlatformContribution contribution) {
        final Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(contribution.getContributionDefinition()))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable contribution definition", e);
        }
        for (String element : Arrays.asList(SESSION_PROVIDER, SERVICE)) {
            final NodeList nodes = root.getElementsByTagName(element);
            for (int i = 0; i < nodes.getLength(); i++) {
                final Element node = (Element) nodes.item(i);
                final Registration registration = new Registration(element, node.getAttribute("name"),
                        node.getAttribute("type"), node.getAttribute(SERVICE.equals(element) ? "serviceClass" : "class"),
                        node.getAttribute("scheme"), node.getAttribute("connectionMode"));
                REGISTRY.put(Arrays.asList(element, registration.type, registration.scheme, registration.connectionMode),
                        registration);
            }
        }
    }

    public static synchronized List<Registration> getRegistrations() {
        return new ArrayList<>(REGISTRY.values());
    }

    /** The registration of the element for the type on the scheme and connection mode, or null. */
    static synchronized Registration find(String element, String type, String scheme, String connectionMode) {
        return REGISTRY.get(Arrays.asList(element, type, scheme, connectionMode));
    }
}
