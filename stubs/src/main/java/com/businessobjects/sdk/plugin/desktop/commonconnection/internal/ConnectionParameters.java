/*
 * Stand-in for the platform's connection parameters over SI_CONNECTION_PARAMETERS: an array bag
 * whose items are bags holding the parameter's SI_NAME and SI_VALUE.
 */
package com.businessobjects.sdk.plugin.desktop.commonconnection.internal;

import com.businessobjects.sdk.plugin.desktop.commonconnection.IConnectionParameter;
import com.businessobjects.sdk.plugin.desktop.commonconnection.IConnectionParameters;
import com.crystaldecisions.celib.properties.PropertyArrayHelper;
import com.crystaldecisions.celib.properties.PropertyBag;
import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.internal.ISDKElement;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;

import java.util.Iterator;

public class ConnectionParameters implements IConnectionParameters {
    private final PropertyBag parameters;

    public ConnectionParameters(PropertyBag parameters) {
        this.parameters = parameters;
    }

    public Iterator<IConnectionParameter> iterator() {
        final Iterator<PropertyBag> items = new PropertyArrayHelper<PropertyBag>(parameters, PropertyIDs.SI_TOTAL).iterator();
        return new Iterator<IConnectionParameter>() {
            public boolean hasNext() {
                return items.hasNext();
            }

            public IConnectionParameter next() {
                return new Parameter(items.next());
            }
        };
    }

    private static final class Parameter implements IConnectionParameter, ISDKElement {
        private final PropertyBag properties;

        Parameter(PropertyBag properties) {
            this.properties = properties;
        }

        public String getName() {
            return properties.getString(PropertyIDs.SI_NAME);
        }

        public void copy(IProperties target) {
            target.putAll(properties.copyAll());
        }
    }
}
