/*
 * Declares the plug-in's message keys and formats the matching text. Each key is the shared
 * MESSAGE_PREFIX followed by a number. Its annotation supplies the text, the level, and for SEVERE
 * messages a cause and an action. Each public method passes its arguments to getString in
 * placeholder order and returns the formatted string, which callers either log or put into an
 * exception.
 */
package weblogic.wsee.databinding.internal.toplinkjaxb;

import org.glassfish.logging.annotation.LogMessageInfo;

import weblogic.wsee.databinding.internal.BasePluginLogger;

/**
 * The messages of the plug-in, from the bundle of BasePluginLogger.
 */
public class ToplinkJaxbPluginLogger extends BasePluginLogger {
    /**
     * {0} is the number of types the context is created for.
     */
    @LogMessageInfo(message = "Creating the JAXB context for {0} types", level = "FINE")
    private static final String CREATE_CONTEXT_INFO = MESSAGE_PREFIX + "10001";

    /**
     * Used when a class named in the configuration cannot be loaded; {0} is that name.
     */
    @LogMessageInfo(message = "Unknown class name: {0}", level = "SEVERE",
        cause = "The class is not on the class path of the application.",
        action = "Check the class name and the class path.")
    private static final String UNKNOWN_CLASS_NAME = MESSAGE_PREFIX + "10002";

    /**
     * Has no placeholders; its method takes no arguments.
     */
    @LogMessageInfo(message = "Failed to initialize the EclipseLink JAXB runtime", level = "SEVERE",
        cause = "The JAXB context could not be created for the bound types.",
        action = "Check the bound types and the OXM mappings.")
    private static final String RUNTIME_INITIALIZATION_ERROR = MESSAGE_PREFIX + "10003";

    /**
     * Used for an OXM file with a relative path when the XML schema mapping has a null system id
     * to resolve it against.
     */
    @LogMessageInfo(message = "An OXM file with a relative path needs the system id of the XML schema mapping", level = "SEVERE",
        cause = "The XML schema mapping has no system id to resolve the path against.",
        action = "Give the OXM file an absolute path.")
    private static final String MISSING_SYSTEM_ID = MESSAGE_PREFIX + "10004";

    /**
     * {0} is the path that could not be opened.
     */
    @LogMessageInfo(message = "Failed to open the OXM file {0}", level = "SEVERE",
        cause = "The file is missing or cannot be read.",
        action = "Check the path of the OXM file.")
    private static final String ERR_OPEN_EXT_JAXB_FILE = MESSAGE_PREFIX + "10005";

    @LogMessageInfo(message = "Generic array type mapped to {0}", level = "FINE")
    private static final String REMAP_ARRAY_TYPE = MESSAGE_PREFIX + "10006";

    /**
     * The four placeholders are, in order, the element name, the Java type, the scope and the
     * annotation.
     */
    @LogMessageInfo(message = "Unmarshalling element {0} as {1}, {2} scope, annotation {3}", level = "FINE")
    private static final String DESERIALIZE_OBJECT_TM = MESSAGE_PREFIX + "10007";

    @LogMessageInfo(message = "Unmarshalled {0}", level = "FINE")
    private static final String UNMARSHAL_SUCCEEDED = MESSAGE_PREFIX + "10008";

    /**
     * {0} is the element name and {1} the Java class it was to be read as.
     */
    @LogMessageInfo(message = "Failed to unmarshal element {0} as {1}", level = "SEVERE",
        cause = "The XML does not match the bound type.",
        action = "Check the XML against the schema of the type.")
    private static final String UNMARSHAL_FAILED_ERROR = MESSAGE_PREFIX + "10009";

    @LogMessageInfo(message = "Failed to set the fragment property of the marshaller", level = "SEVERE",
        cause = "The marshaller does not support the property.",
        action = "Check the EclipseLink version.")
    private static final String SET_FRAGMENT_HINT_ERROR = MESSAGE_PREFIX + "10010";

    /**
     * The placeholders appear out of order in the text. {4} and {5} stand for the value and its
     * class, the last two arguments of serializeObjectTM, while {0} to {3} match those of the
     * unmarshalling message.
     */
    @LogMessageInfo(message = "Marshalling {4} of {5} as element {0} of {1}, {2} scope, annotation {3}", level = "FINE")
    private static final String SERIALIZE_OBJECT_TM = MESSAGE_PREFIX + "10011";

    @LogMessageInfo(message = "Marshalled", level = "FINE")
    private static final String MARSHAL_SUCCEEDED = MESSAGE_PREFIX + "10012";

    /**
     * {2}, the value, is the third argument, after the element name and the Java type.
     */
    @LogMessageInfo(message = "Failed to marshal {2} as element {0} of {1}", level = "SEVERE",
        cause = "The value does not match the bound type.",
        action = "Check the value and the bound type.")
    private static final String MARSHAL_FAILED_ERROR = MESSAGE_PREFIX + "10013";

    @LogMessageInfo(message = "Creating {0} global type mappings", level = "FINE")
    private static final String CREATE_GLOBAL_TYPE_MAPPINGS = MESSAGE_PREFIX + "10014";

    @LogMessageInfo(message = "Failed to generate the XML schema", level = "SEVERE",
        cause = "The JAXB context could not be created or could not write the schema.",
        action = "Check the bound types and the OXM mappings.")
    private static final String SCHEMA_GENERATION_ERROR = MESSAGE_PREFIX + "10015";

    /**
     * {0} is the type character of the unknown primitive component.
     */
    @LogMessageInfo(message = "Unknown primitive type {0}", level = "SEVERE",
        cause = "The component type of a generic array is an unknown primitive.",
        action = "Use another component type.")
    private static final String UNKNOWN_PRIMITIVE = MESSAGE_PREFIX + "10016";

    @LogMessageInfo(message = "Unexpected type {0}: it has no class", level = "SEVERE",
        cause = "The type is neither a class, a generic array, a type variable nor a parameterized type.",
        action = "Use another type.")
    private static final String UNEXPECTED_TYPE = MESSAGE_PREFIX + "10017";

    /**
     * {0} is the version string found, which EclipselinkVersionChecker rejects when it does not
     * start with "2.".
     */
    @LogMessageInfo(message = "EclipseLink {0} is not supported: the plug-in needs the javax-based 2.x line", level = "SEVERE",
        cause = "Another EclipseLink is on the class path.",
        action = "Put EclipseLink 2.7 on the class path.")
    private static final String INCOMPATIBLE_ECLIPSELINK = MESSAGE_PREFIX + "10018";

    /**
     * Every method returns text rather than logging it; the level in the annotation applies only
     * where the caller logs the text.
     */
    public static String createContextInfo(Object count) {
        return getString(CREATE_CONTEXT_INFO, count);
    }

    public static String unknownClassName(Object className) {
        return getString(UNKNOWN_CLASS_NAME, className);
    }

    public static String runtimeInitializationError() {
        return getString(RUNTIME_INITIALIZATION_ERROR);
    }

    public static String missingSystemId() {
        return getString(MISSING_SYSTEM_ID);
    }

    public static String errOpenExtJAXBFile(Object filePath) {
        return getString(ERR_OPEN_EXT_JAXB_FILE, filePath);
    }

    public static String remapArrayType(Object type) {
        return getString(REMAP_ARRAY_TYPE, type);
    }

    public static String deserializeObjectTM(Object xmlTag, Object type, Object scope, Object annotation) {
        return getString(DESERIALIZE_OBJECT_TM, xmlTag, type, scope, annotation);
    }

    public static String unmarshalSucceeded(Object value) {
        return getString(UNMARSHAL_SUCCEEDED, value);
    }

    public static String unmarshalFailedError(Object xmlTag, Object javaClass) {
        return getString(UNMARSHAL_FAILED_ERROR, xmlTag, javaClass);
    }

    public static String setFragmentHintError() {
        return getString(SET_FRAGMENT_HINT_ERROR);
    }

    /**
     * The argument order is the placeholder numbering, not the order in which placeholders appear
     * in the message, so the value and its class come last.
     */
    public static String serializeObjectTM(Object xmlTag, Object type, Object scope, Object annotation, Object value, Object valueClass) {
        return getString(SERIALIZE_OBJECT_TM, xmlTag, type, scope, annotation, value, valueClass);
    }

    public static String marshalSucceeded() {
        return getString(MARSHAL_SUCCEEDED);
    }

    /**
     * Takes three arguments, filling {0}, {1} and {2} in that order.
     */
    public static String marshalFailedError(Object xmlTag, Object javaType, Object value) {
        return getString(MARSHAL_FAILED_ERROR, xmlTag, javaType, value);
    }

    public static String createGlobalTypeMappings(Object count) {
        return getString(CREATE_GLOBAL_TYPE_MAPPINGS, count);
    }

    public static String schemaGenerationError() {
        return getString(SCHEMA_GENERATION_ERROR);
    }

    public static String unknownPrimitive(Object typeChar) {
        return getString(UNKNOWN_PRIMITIVE, typeChar);
    }

    public static String unexpectedType(Object type) {
        return getString(UNEXPECTED_TYPE, type);
    }

    /**
     * Called by EclipselinkVersionChecker, which throws an IllegalStateException with this text.
     */
    public static String incompatibleEclipselink(Object version) {
        return getString(INCOMPATIBLE_ECLIPSELINK, version);
    }
}
