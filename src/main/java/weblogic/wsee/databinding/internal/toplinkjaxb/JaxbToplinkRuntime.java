/*
 * Binds Java values to and from XML through an EclipseLink JAXB context. config turns the binding
 * info set into TypeMappingInfo entries, replaces each entry's type with its context type, and
 * builds the context plus one shared marshaller pool and one unmarshaller pool from it. config
 * must run before xmlBindingHandler or typeValidator, because handlers copy the pools, mappings
 * and class loader as they stand when they are created. Each serialize or deserialize call borrows
 * a pooled instance and attaches a per-call attachment handler; in finally it clears that handler
 * and returns the instance. JAXB failures are logged and rethrown as WebServiceException.
 */
package weblogic.wsee.databinding.internal.toplinkjaxb;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.ws.WebServiceException;

import org.eclipse.persistence.jaxb.JAXBMarshaller;
import org.eclipse.persistence.jaxb.JAXBUnmarshaller;
import org.eclipse.persistence.jaxb.TypeMappingInfo;

import weblogic.wsee.databinding.XmlBindingHandler;
import weblogic.wsee.databinding.XsRuntime;
import weblogic.wsee.databinding.spi.TypeValidator;
import weblogic.wsee.databinding.spi.WrapperHandler;
import weblogic.wsee.databinding.spi.XmlTypeBindingInfo;
import weblogic.wsee.databinding.spi.XsRuntimeExConfig;
import weblogic.wsee.databinding.spi.mapping.ParameterMapping;
import weblogic.wsee.databinding.spi.mapping.ParameterWrapper;
import weblogic.wsee.databinding.spi.util.JaxbAttachmentMarshaller;
import weblogic.wsee.databinding.spi.util.JaxbAttachmentUnmarshaller;
import weblogic.wsee.databinding.spi.util.XsRuntimeBase;
import weblogic.wsee.message.Attachments;

public class JaxbToplinkRuntime extends XsRuntimeBase {

    private static Logger log = new Logger();

    private static final boolean TYPE_MODE = true;
    private static final boolean TYPE_INFO = true;

    /**
     * Null until config runs; both pools and the validator's schema result are built from it.
     */
    protected JAXBContext jaxbContext;

    protected MarshallerPool mpool;
    protected UnmarshallerPool upool;

    /**
     * Keyed by binding info and replaced as a whole by config. xmlBindingHandler looks entries up
     * through the binding info's equals and hashCode, so a lookup only hits for infos equal to
     * those given to config.
     */
    protected Map<XmlTypeBindingInfo, TypeMappingInfo> refs = new HashMap<XmlTypeBindingInfo, TypeMappingInfo>();
    protected ClassLoader classLoader;

    /**
     * Per-type handler that holds no marshaller of its own; each call borrows one from the shared
     * pools for the length of that call.
     */
    static class JaxbToplinkXmlBindingHandler<T> implements XmlBindingHandler<T> {

        private Type javaType;
        private TypeMappingInfo typeMapping; // ref
        private Class<T> javaClass;
        private QName xmlTag;
        private MarshallerPool mpool;
        private UnmarshallerPool upool;
        /**
         * True for parameterized types and type variables, and serialize then passes the value
         * bare instead of wrapping it in a JAXBElement. A generic array type has already become a
         * Class before this test, so it yields false.
         */
        private boolean isType;

        public JaxbToplinkXmlBindingHandler(Type type, QName xml, TypeMappingInfo ref, MarshallerPool mp, UnmarshallerPool up, ClassLoader cl) {

            javaType = type;
            // A generic array is reduced to its array class first, e.g. List<String>[] becomes the
            // List[] class, so javaType is a plain Class from here on.
            if (type instanceof GenericArrayType) {

                javaType = JaxbToplinkTool.typeToClass(javaType, cl);
            }
            // Erases the type for getJavaType and error messages, e.g. Map<String,Integer> gives
            // Map and a type variable gives its first bound.
            javaClass = (Class<T>)JaxbToplinkTool.typeToClass(javaType, cl);
            isType = (javaType instanceof ParameterizedType) || (javaType instanceof TypeVariable);

            xmlTag = xml;
            typeMapping = ref;
            mpool = mp;
            upool = up;
        }

        /**
         * Ignores the parent runtime and init parameters; everything the handler needs comes
         * through the constructor.
         */
        public void setParent(XsRuntime p, Map<String, Object> initParams) {

            // do nothing
        }

        public T deserialize(XMLStreamReader xml, Attachments att) {

            JAXBUnmarshaller unmarshaller = null;
            try {
                unmarshaller = upool.allocate();
                // The pooled unmarshaller is shared between calls, so this message's attachments
                // are set on it for this call only.
                unmarshaller.setAttachmentUnmarshaller(new JaxbAttachmentUnmarshaller(att));

                if (log.isDebugEnabled()) {
                    Annotation[] annotations = typeMapping.getAnnotations();
                    log.debug(ToplinkJaxbPluginLogger.deserializeObjectTM(typeMapping.getXmlTagName(),
                        typeMapping.getType(), typeMapping.getElementScope(),
                        ((annotations != null && annotations.length > 0) ? annotations[0] : "none")));
                }
                // The cast relies on the unmarshaller returning a JAXBElement when it reads
                // against a TypeMappingInfo; only the element's value goes back to the caller.
                JAXBElement<T> elt = (JAXBElement<T>)unmarshaller.unmarshal(xml, typeMapping);

                if (log.isDebugEnabled()) {
                    log.debug(ToplinkJaxbPluginLogger.unmarshalSucceeded(elt.getValue()));
                }
                return elt.getValue();
            } catch (JAXBException e) {
                String msg = ToplinkJaxbPluginLogger.unmarshalFailedError(xmlTag, javaClass);
                log.error(msg, e);
                throw new WebServiceException(msg, e);
            } finally {
                // Runs on success and on failure. Clearing the attachment unmarshaller before
                // replace keeps this message's attachments from reaching the next borrower. The
                // null check covers the case where allocate itself throws.
                if (unmarshaller != null) {
                    unmarshaller.setAttachmentUnmarshaller(null);
                    upool.replace(unmarshaller);
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see weblogic.wsee.databinding.XmlBindingHandler#getJavaType()
         */
        public Class<T> getJavaType() {

            return javaClass;
        }

        /*
         * (non-Javadoc)
         * 
         * @see weblogic.wsee.databinding.XmlBindingHandler#getXmlTag()
         */
        public QName getXmlTag() {

            return xmlTag;
        }

        public void serialize(T v, XMLStreamWriter w, Attachments att) {

            JAXBMarshaller marshaller = null;
            try {
                marshaller = mpool.allocate();
                // As in deserialize, the attachments belong to this call only and are cleared in
                // finally.
                marshaller.setAttachmentMarshaller(new JaxbAttachmentMarshaller(att));

                // set hint so JAXB 2 does not emit a document start
                try {
                    marshaller.setProperty(JAXBMarshaller.JAXB_FRAGMENT, true);
                } catch (PropertyException e) {

                    // A rejected fragment hint aborts the call; finally still returns the
                    // marshaller to the pool.
                    String errMsg = ToplinkJaxbPluginLogger.setFragmentHintError();
                    log.error(errMsg, e);
                    throw new WebServiceException(errMsg, e);
                }

                if (log.isDebugEnabled()) {

                    Annotation[] annotations = typeMapping.getAnnotations();
                    log.debug(ToplinkJaxbPluginLogger.serializeObjectTM(typeMapping.getXmlTagName(),
                        typeMapping.getType(), typeMapping.getElementScope(),
                        ((annotations != null && annotations.length > 0) ? annotations[0] : "none"), v, (v != null ? v.getClass() : null)));
                }
                // generic types are marshalled directly, other values are wrapped in a JAXBElement
                if (!isType) {
                    // The element name and declared type come from the mapping, not from xmlTag or
                    // javaClass, so the written tag is the mapping's tag name.
                    JAXBElement<T> elt = new JAXBElement<T>(typeMapping.getXmlTagName(), (Class) typeMapping
                        .getType(), v);

                    marshaller.marshal(elt, w, typeMapping);
                } else {

                    marshaller.marshal(v, w, typeMapping);
                }

                if (log.isDebugEnabled()) {

                    log.debug(ToplinkJaxbPluginLogger.marshalSucceeded());
                }
            } catch (JAXBException e) {

                // Unlike deserialize, the error text carries the unerased javaType and the value
                // being written.
                String fmsg = ToplinkJaxbPluginLogger.marshalFailedError(xmlTag, javaType, v);
                log.error(fmsg, e);
                throw new WebServiceException(fmsg, e);
            } finally {

                // Same cleanup as deserialize: detach the attachment marshaller, then give the
                // instance back.
                if (marshaller != null) {
                    marshaller.setAttachmentMarshaller(null);
                    mpool.replace(marshaller);
                }
            }
        }
    }

    /**
     * A second call builds a new context and new pools, while handlers made earlier keep the old
     * ones.
     */
    public void config(XsRuntimeExConfig info) {

        try {
            refs = JaxbToplinkPlugin.createTypeMappings(info.getTypeBindingInfoSet(), info
                .getClassLoader());

            // replace each mapping's type with the type used for the context
            TypeMappingInfo[] tmi = refs.values().toArray(new TypeMappingInfo[0]);
            // The array holds the same TypeMappingInfo objects as refs, so setType here also
            // updates the map values that handlers and the schema result read later.
            for (TypeMappingInfo tm : tmi) {

                tm.setType(JaxbToplinkPlugin.getContextType(tm.getType(), info.getClassLoader()));

                if (log.isDebugEnabled()) {

                    log.debug(tm.getXmlTagName() + ", " + tm.getType() + ", " + tm.getElementScope());
                    if (tm.getAnnotations() != null) {

                        for (int i = 0; i < tm.getAnnotations().length; i++) {

                            log.debug(tm.getAnnotations()[i].toString());
                        }
                    }
                }
            }

            // The context is created from the updated mappings, so it must be built after the type
            // swap above.
            jaxbContext = JaxbToplinkPlugin.createContext(tmi, info.getXmlSchemaMapping(),
                info.getSchemaNamespace(), info.getClassLoader());
            // Stored so that handlers resolve generic array types with the same loader that built
            // the context.
            classLoader = info.getClassLoader();

            // Both pools hand out instances created from this one context.
            mpool = new MarshallerPool(jaxbContext);
            upool = new UnmarshallerPool(jaxbContext);
        } catch (JAXBException e) {

            String msg = ToplinkJaxbPluginLogger.runtimeInitializationError();
            log.error(msg, e);
            throw new WebServiceException(msg, e);
        } catch (IOException e) {

            String msg = ToplinkJaxbPluginLogger.runtimeInitializationError();
            log.error(msg, e);
            throw new WebServiceException(msg, e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see weblogic.wsee.databinding.spi.XsRuntime#xmlBindingHandler(weblogic.wsee.databinding.spi.XmlTypeBindingInfo)
     */
    public <T> XmlBindingHandler<T> xmlBindingHandler(XmlTypeBindingInfo<Type> info) {

        // Type, name and mapping are read on every call, so each call returns a fresh handler that
        // shares the runtime's pools.
        Type type = info.getJavaType();
        QName xml = info.getName();
        TypeMappingInfo ref = refs.get(info);
        return new JaxbToplinkXmlBindingHandler<T>(type, xml, ref, mpool, upool, classLoader);
    }

    public WrapperHandler wrapperHandler(ParameterWrapper model, ParameterMapping returnValue, List<ParameterMapping> params) {

        // The wrapper handler is built from the arguments alone and uses none of this runtime's
        // state.
        return new JaxbToplinkWrapperHandler(model, returnValue, params);
    }

    /**
     * newInstance creates each marshaller from the context. The cast requires an EclipseLink
     * context, and a JAXBException is rethrown unchecked as WebServiceException.
     */
    protected static class MarshallerPool extends ObjectPool<JAXBMarshaller> {

        private JAXBContext ctx;

        public MarshallerPool(JAXBContext ctx) {

            this.ctx = ctx;
        }

        protected JAXBMarshaller newInstance() {

            try {
                return (JAXBMarshaller)ctx.createMarshaller();
            } catch (JAXBException e) {

                throw new WebServiceException(e.getMessage(), e);
            }
        }
    }

    /**
     * Unmarshaller counterpart of MarshallerPool, built the same way from the same context.
     */
    protected static class UnmarshallerPool extends ObjectPool<JAXBUnmarshaller> {
        private JAXBContext ctx;

        public UnmarshallerPool(JAXBContext ctx) {
            this.ctx = ctx;
        }

        protected JAXBUnmarshaller newInstance() {
            try {
                return (JAXBUnmarshaller)ctx.createUnmarshaller();
            } catch (JAXBException e) {
                throw new WebServiceException(e.getMessage(), e);
            }
        }
    }

    /* (non-Javadoc)
     * @see weblogic.wsee.databinding.spi.XsRuntime#typeValidator()
     */
    public TypeValidator typeValidator() {

        // The schema result is built when the validator is created, so config must already have
        // set jaxbContext and refs, and the cast needs an EclipseLink context. Every global type
        // is accepted.
        return new TypeValidator() {

            JaxbToplinkSchemaResult res =
                    new JaxbToplinkSchemaResult((org.eclipse.persistence.jaxb.JAXBContext)jaxbContext, refs);

            public boolean supportedGlobalType(XmlTypeBindingInfo vt) {

                return true;
            }
        };
    }
}
