/*
 * Generates XML Schema from Java types through an EclipseLink JAXB context and reduces reflective
 * Types to loadable Classes. generateXmlSchema builds mappings the same way as the runtime's
 * config: it creates them, replaces each type with its context type, and creates the context. It
 * then lets the context write every schema document through the caller's output and returns a
 * JaxbToplinkSchemaResult over that context and those mappings. The global-element map built along
 * the way feeds only debug logging. typeToClass recurses through type variables, parameterized
 * types and generic arrays down to a Class, while value-type and Java generation just return null.
 */
package weblogic.wsee.databinding.internal.toplinkjaxb;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.SchemaOutputResolver;
import javax.xml.namespace.QName;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.WebServiceException;

import org.eclipse.persistence.jaxb.JAXBContext;
import org.eclipse.persistence.jaxb.TypeMappingInfo;

import weblogic.wsee.databinding.GenerationStatus;
import weblogic.wsee.databinding.SchemaInfo;
import weblogic.wsee.databinding.XsdToJavaInfo;
import weblogic.wsee.databinding.spi.JavaToXsdExInfo;
import weblogic.wsee.databinding.spi.SchemaGenResult;
import weblogic.wsee.databinding.spi.TypeValidator;
import weblogic.wsee.databinding.spi.ValueTypeGenResult;
import weblogic.wsee.databinding.spi.XmlTypeBindingInfo;
import weblogic.wsee.databinding.spi.XsdToJavaExInfo;
import weblogic.wsee.databinding.spi.util.Helper;
import weblogic.wsee.databinding.spi.util.XsToolBase;

public class JaxbToplinkTool extends XsToolBase {

    private static Logger log = new Logger();

    /**
     * Replaced by each generateXmlSchema call and handed to the schema result that call returns.
     */
    protected Map<XmlTypeBindingInfo, TypeMappingInfo> refs = new HashMap<XmlTypeBindingInfo, TypeMappingInfo>();

    public SchemaGenResult generateXmlSchema(JavaToXsdExInfo info) {

        // The HashSet collapses equal binding infos, so each distinct info yields one mapping.
        Set<XmlTypeBindingInfo<Type>> set = new HashSet<XmlTypeBindingInfo<Type>>(); 
        for(XmlTypeBindingInfo<?> o : info.getTypeBindingInfoSet()) {
            set.add(o.typed(Type.class));
        }
        
        try {
            Map<QName, Type> mappings = null;
            for (XmlTypeBindingInfo<Type> bindingInfo : set) {

                Type t = bindingInfo.getJavaType();
                // Generic arrays are logged as their array class, e.g. T[] with T extends Number
                // appears as Number[].
                if (t instanceof GenericArrayType) {

                    t = typeToClass(t, info.getClassLoader());
                    if (log.isDebugEnabled()) {
                        log.debug(ToplinkJaxbPluginLogger.remapArrayType(t));
                    }
                }

                // Created on the first iteration, so it stays null only for an empty set, which
                // the debug block reports as zero mappings.
                if (mappings == null) {
                    mappings = new HashMap<QName, Type>();
                }
                // Only global elements are listed, and a later info with the same name overwrites
                // the earlier one.
                if (bindingInfo.isGlobalElement()) {
                    mappings.put(bindingInfo.getName(), t);
                }
            }

            if (log.isDebugEnabled()) {

                if (mappings != null) {
                    log.debug(ToplinkJaxbPluginLogger.createGlobalTypeMappings(Integer.valueOf(mappings.size())));
                    for (Map.Entry<QName, Type> entry : mappings.entrySet()) {

                        log.debugNoFormat(entry.getKey()+": "+entry.getValue());
                    }
                } else {

                    log.debug(ToplinkJaxbPluginLogger.createGlobalTypeMappings(Integer.valueOf(0)));
                }
            }

            refs = JaxbToplinkPlugin.createTypeMappings(set, info.getClassLoader());
            // setType changes the mapping objects held in refs, so the returned result sees the
            // context types.
            for (TypeMappingInfo tm : refs.values()) {

                tm.setType(JaxbToplinkPlugin.getContextType(tm.getType(), info.getClassLoader()));
            }

            TypeMappingInfo[] tmi = refs.values().toArray(new TypeMappingInfo[refs.size()]);
            JAXBContext toplinkContext =
                    JaxbToplinkPlugin.createContext(tmi, info.getXmlSchemaMapping(), info
                        .getSchemaNamespace(), info.getClassLoader());

            Map<String, String> schemaMap = new HashMap<String, String>();

            SchemaOutputResolver resolver = new SchemaOutputResolver() {

                // The context calls this for each schema document it writes; the document goes to
                // a writer that the caller's output opens under the suggested file name.
                public Result createOutput(String ns, String name) throws IOException {

                    Writer w = info.getOutput().createOutput(name);
                    String tns = ns;
                    if (tns == null) {
                        tns = "";
                    }

                    schemaMap.put(name, tns);

                    StreamResult sr = new StreamResult(w);
                    // The system id is the name by which other generated schemas refer to this
                    // file in their imports.
                    sr.setSystemId(name);
                    return sr;
                }
            };

            toplinkContext.generateSchema(resolver);

            return new JaxbToplinkSchemaResult(toplinkContext, refs);
        } catch (Exception e) {
            e.printStackTrace();
            String msg = ToplinkJaxbPluginLogger.schemaGenerationError();
            log.error(msg + e);
            throw new WebServiceException(msg, e);
        }
    }

    /**
     * Keeps only classes that are neither Collections nor Maps; every element of the set must be a
     * Class, or the cast throws ClassCastException.
     */
    private List<Class<?>> jaxbValueTypes(Set<Object> set) {

        ArrayList<Class<?>> list = new ArrayList<Class<?>>();
        for (Object o : set) {
            Class<?> valueType = (Class<?>)o;
            if (!Collection.class.isAssignableFrom(valueType) && !Map.class.isAssignableFrom(valueType)) {
                list.add(valueType);
            }
        }

        return list;
    }

    /*
     * (non-Javadoc)
     * 
     * @see weblogic.wsee.databinding.spi.XsTool#generateValueTypes(weblogic.wsee.databinding.spi.XsdToJavaExInfo)
     */
    public ValueTypeGenResult generateValueTypes(XsdToJavaExInfo info) {

        // No value types are generated from schema; callers get null.
        return null;
    }

    /**
     * Generation of Java artifacts from XML Schema is not supported by this tool.
     * 
     * @param xsd
     *        schema XsdToJavaInfo input
     * @return always null
     */
    public GenerationStatus generateJava(XsdToJavaInfo xsd) {

        return null;
    }

    /**
     * Reduces a reflective Type to a Class by recursion. Only Class, TypeVariable,
     * ParameterizedType and GenericArrayType are handled; any other kind, such as a WildcardType,
     * is logged and thrown as WebServiceException.
     */
    public static final Class<?> typeToClass(Type type, ClassLoader cl) {

        if (type instanceof Class<?>) {

            return (Class<?>)type;
        }

        if (type instanceof TypeVariable<?>) {

            // E.g. <T extends Number & Comparable<T>> gives Number, and an unbounded T gives
            // Object, its implicit bound.
            TypeVariable<?> tv = (TypeVariable<?>)type;

            // a type variable is treated as its first bound
            return typeToClass(tv.getBounds()[0], cl);
        }

        if (type instanceof ParameterizedType) {

            // The type arguments are dropped, e.g. List<String> gives List.
            return typeToClass(((ParameterizedType)type).getRawType(), cl);
        }

        if (type instanceof GenericArrayType) {

            // The array class is found by name: the component is reduced first, then the JVM
            // binary name of its array type is built and loaded.
            Type t = ((GenericArrayType)type).getGenericComponentType();
            Class<?> componentClass = typeToClass(t, cl);

            String className;

            if (componentClass.isPrimitive()) {

                // Each of the eight primitives maps to its descriptor letter, e.g. int gives "[I";
                // any other primitive, such as void, fails in the else branch.
                char typeChar = 0;

                if (componentClass.equals(Boolean.TYPE))
                    typeChar = 'Z';
                else if (componentClass.equals(Byte.TYPE))
                    typeChar = 'B';
                else if (componentClass.equals(Character.TYPE))
                    typeChar = 'C';
                else if (componentClass.equals(Double.TYPE))
                    typeChar = 'D';
                else if (componentClass.equals(Float.TYPE))
                    typeChar = 'F';
                else if (componentClass.equals(Integer.TYPE))
                    typeChar = 'I';
                else if (componentClass.equals(Long.TYPE))
                    typeChar = 'J';
                else if (componentClass.equals(Short.TYPE))
                    typeChar = 'S';
                else {

                    // Cannot happen.
                    String msg = ToplinkJaxbPluginLogger.unknownPrimitive(typeChar);
                    log.error(msg);
                    throw new WebServiceException(msg);
                }

                className = "[" + typeChar;
            } else if (componentClass.isArray()) {

                // An array component already has a binary name, e.g. T[][] with T extends Number
                // has component name [Ljava.lang.Number; and so gives [[Ljava.lang.Number;.
                className = "[" + componentClass.getName();
            } else {

                // Any other class uses the object form, e.g. List gives [Ljava.util.List;.
                className = "[L" + componentClass.getName() + ';';
            }

            try {

                // Loaded through the given class loader; a miss is rethrown as WebServiceException
                // without the original cause.
                return Helper.classForName(className, cl);
            } catch (ClassNotFoundException e) {

                String uc = ToplinkJaxbPluginLogger.unknownClassName(className);
                log.error(uc);
                throw new WebServiceException(uc);
            }
        }

        String ut = ToplinkJaxbPluginLogger.unexpectedType(type);
        log.error(ut);
        throw new WebServiceException(ut);
    }

    public TypeValidator typeValidator(Set<SchemaInfo> schemaInfo) {

        // Accepts every global type regardless of the schema infos passed in.
        return new TypeValidator() {

            public boolean supportedGlobalType(XmlTypeBindingInfo vt) {

                return true;
            }
        };
    }
}
