package weblogic.wsee.databinding.spi.util;

import javax.xml.bind.annotation.XmlType;

import weblogic.wsee.databinding.spi.XmlTypeBindingInfo;

/**
 * Checks on the Java types of bindings.
 */
public class JavaTypeValidator {
    /**
     * @return true when the binding's Java class has an @XmlType with the name ""
     */
    public static boolean isAnonymousType(XmlTypeBindingInfo vt) {
        // Parameterized types, generic arrays and type variables are not a Class, so they never
        // count as anonymous.
        if (!(vt.getJavaType() instanceof Class))
            return false;
        XmlType xt = ((Class<?>) vt.getJavaType()).getAnnotation(XmlType.class);
        return xt != null && xt.name().length() == 0;
    }
}
