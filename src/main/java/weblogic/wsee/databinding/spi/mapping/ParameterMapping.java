/*
 * Wraps one element binding that stands for a part of a wrapper element; the binding is fixed at
 * construction.
 */
package weblogic.wsee.databinding.spi.mapping;

import java.lang.reflect.Type;

import weblogic.wsee.databinding.spi.XmlTypeBindingInfo;

/**
 * One part of a wrapper element: its child element.
 */
public class ParameterMapping {
    private XmlTypeBindingInfo<Type> m_typeBindingInfo;

    public ParameterMapping(XmlTypeBindingInfo<Type> typeBindingInfo) {
        m_typeBindingInfo = typeBindingInfo;
    }

    public XmlTypeBindingInfo<Type> getTypeBindingInfo() {
        return m_typeBindingInfo;
    }
}
