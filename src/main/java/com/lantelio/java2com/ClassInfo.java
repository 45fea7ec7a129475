package com.lantelio.java2com;

import com.lantelio.jintegra.Dispatch;
import com.lantelio.jintegra.Uuid;

import java.awt.TextField;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The analysis of one Java class or interface for the type library: the COM names of the class and
 * its members (renames from the names table, "" leaves an item out), the IDL types of the members,
 * the IDs kept in the ID cache, the event source interfaces (listener add/remove pairs) and the
 * fields of struct classes; and the IDL, header and wrapper code written from it.
 */
class ClassInfo {

	/** Set by the windows' dump option: each analysis is printed. */
	static boolean debug;
	/** With the dump, members are shown by their Java signatures rather than their names. */
	static boolean defaultStyle;
	/** Set when a wrapper could not be made as the class asks (a warning was given). */
	static boolean wrappersIncomplete;
	/** The package shared by all the analysed classes, "" when they do not share one. */
	static String packagePrefix = "";

	/**
	 * Keys are a class's toString ("class a.B"), a member's full signature, or a bare member name
	 * for all classes. The value "" leaves that item out.
	 */
	private static Hashtable nameMappings = new Hashtable();
	/**
	 * Class name -> { IID, CLSID, record GUID }.
	 */
	private static Hashtable uuidCache = new Hashtable();

	/** The Java types with a fixed IDL type. */
	private static final Object[] BASE_TYPES = {
		Void.TYPE, "void", Boolean.TYPE, "VARIANT_BOOL", Byte.TYPE, "unsigned char", Character.TYPE, "short",
		Short.TYPE, "short", Integer.TYPE, "long", Long.TYPE, "__int64", Float.TYPE, "float", Double.TYPE, "double",
		String.class, "BSTR", Date.class, "DATE", Object.class, "VARIANT", Boolean.class, "VARIANT",
		Byte.class, "VARIANT", Character.class, "VARIANT", Short.class, "VARIANT", Integer.class, "VARIANT",
		Long.class, "VARIANT", Float.class, "VARIANT", Double.class, "VARIANT", Number.class, "VARIANT"
	};

	/** The analysed class. */
	Class wrappedClass;
	private String libraryName;
	/** The interface IID, the coclass CLSID and the struct's record GUID. */
	private String[] ids;
	private Vector methods = new Vector();
	private Vector fields = new Vector();
	/** The methods, then the fields; the DISPID of each is its place here plus one. */
	private Vector members = new Vector();
	/** Member -> COM name; members left out have none. */
	private Hashtable memberNames = new Hashtable();
	/** The listener interfaces of the add/remove pairs. */
	private Vector sourceInterfaces = new Vector();

	/**
	 * The given table is used as it is, not copied, so saveNameMappings writes into it. Null gives
	 * an empty table.
	 */
	static void setNameMappings(Hashtable mappings) {
		nameMappings = mappings == null ? new Hashtable() : mappings;
	}

	static void setUuidCache(Hashtable cache) {
		uuidCache = cache == null ? new Hashtable() : cache;
	}

	/** The ID cache: class name -> its three IDs, including those made in this run. */
	static Hashtable getUuidCache() {
		return uuidCache;
	}

	/**
	 * Queues a class for analysis unless it is queued or analysed already, or left out by the names table.
	 * Proxies made by com2java stand for COM objects already and are not analysed.
	 */
	static void queueClassForAnalysis(Class c) {
		// The "" check uses the class's toString, for example "class a.B", as in the names table.
		if (Main.classesToAnalyze.contains(c) || Main.classesAnalyzed.containsKey(c) || "".equals(nameMappings.get(c.toString()))) {
			return;
		}
		if (Dispatch.class.isAssignableFrom(c)) {
			report(null, Messages.translate(Messages.WAS_GENERATED_BY_COM2JAVA, c.getName()));
			return;
		}
		Main.classesToAnalyze.addElement(c);
	}

	/** The registry form of an ID. */
	static String formatUuid(Object uuid) {
		// A value whose text is ab-12 gives {AB-12}.
		return "{" + (uuid + "").toUpperCase() + "}";
	}

	ClassInfo(Class c, String libName) {
		wrappedClass = c;
		libraryName = libName;
		String pkg = c.getPackageName().intern();
		// Both sides are interned or literals, so == compares the text. The first class sets the
		// prefix, and any class from another package clears it for good.
		packagePrefix = Main.classesAnalyzed.isEmpty() || pkg == packagePrefix ? pkg : "";

		// IDs are reused by class name, so regenerating the library keeps the same IIDs and
		// CLSIDs; new ones are made only for unseen classes.
		ids = (String[]) uuidCache.get(c.getName());
		if (ids == null) {
			ids = new String[] { new Uuid() + "", new Uuid() + "", new Uuid() + "" };
			uuidCache.put(c.getName(), ids);
		}

		Method[] allMethods = c.getMethods();
		for (int i = 0; i < allMethods.length; i++) {
			// Object's methods and compiler-generated synthetic methods get no COM member.
			if (allMethods[i].getDeclaringClass() != Object.class && !allMethods[i].isSynthetic()) {
				methods.addElement(allMethods[i]);
			}
		}
		// overloads: the one with the fewest parameters keeps the plain name
		Collections.sort(methods, new Comparator() {
			public int compare(Object a, Object b) {
				Method m1 = (Method) a, m2 = (Method) b;
				int by = m1.getName().compareTo(m2.getName());
				if (by == 0) by = m1.getParameterCount() - m2.getParameterCount();
				// The full signature breaks ties, so the order, and with it every DISPID, is the
				// same on each run.
				return by != 0 ? by : m1.toString().compareTo(m2.toString());
			}
		});
		fields.addAll(Arrays.asList(c.getFields()));
		Collections.sort(fields, new Comparator() {
			public int compare(Object a, Object b) {
				return ((Field) a).getName().compareTo(((Field) b).getName());
			}
		});
		// Methods come first, so adding a method shifts the DISPIDs of all fields.
		members.addAll(methods);
		members.addAll(fields);

		Hashtable used = new Hashtable();
		for (Enumeration e = members.elements(); e.hasMoreElements();) {
			Member m = (Member) e.nextElement();
			// Lookup order: the full signature entry, then the global name entry, then the Java
			// name. With no entry, foo(int) and foo(int, int) become foo and foo_2.
			String name = (String) nameMappings.get(m.toString());
			if (name == null) name = (String) nameMappings.get(m.getName());
			if (name == null) {
				name = m.getName();
				for (int n = 2; used.containsKey(name); n++) name = m.getName() + "_" + n;
			}
			// A left-out member gets no name, and its types are not queued.
			if (name.length() > 0) {
				memberNames.put(m, name);
				used.put(name, name);
				if (m instanceof Method) addReferencedTypes((Method) m);
				else addReferencedType(((Field) m).getType());
			}
		}

		for (Enumeration e = methods.elements(); e.hasMoreElements();) {
			Method add = (Method) e.nextElement();
			Class[] params = add.getParameterTypes();
			// Only a public addXListener(XListener) with a matching public removeXListener makes X
			// an event source. A left-out add method does not.
			if (params.length == 1 && params[0].isInterface() && add.getName().equals("add" + params[0].getSimpleName()) && memberNames.containsKey(add)) {
				try {
					c.getMethod("remove" + params[0].getSimpleName(), params);
					sourceInterfaces.addElement(params[0]);
					queueClassForAnalysis(params[0]);
				}
				catch (NoSuchMethodException ex) {
				}
			}
		}

		if (debug) {
			System.out.println(libName + "." + getIdlClassName() + " = " + c.getName());
			for (Enumeration e = members.elements(); e.hasMoreElements();) {
				Member m = (Member) e.nextElement();
				System.out.println("\t" + (defaultStyle ? m.toString() : m.getName()) + " = " + (memberNames.containsKey(m) ? memberNames.get(m) : ""));
			}
		}
	}

	private void addReferencedTypes(Method m) {
		addReferencedType(m.getReturnType());
		Class[] params = m.getParameterTypes();
		for (int i = 0; i < params.length; i++) {
			addReferencedType(params[i]);
		}
	}

	/** Queues a type that members use; types of the Java runtime and those with a fixed IDL type are not analysed. */
	private static void addReferencedType(Class t) {
		while (t.isArray()) t = t.getComponentType();
		// A null or platform class loader means a Java runtime type, which gets no wrapper.
		if (t.isPrimitive() || baseType(t) != null || t.getClassLoader() == null || t.getClassLoader() == ClassLoader.getPlatformClassLoader()
				|| Main.classesToAnalyze.contains(t) || Main.classesAnalyzed.containsKey(t)) {
			return;
		}
		if (debug) System.out.println(Messages.translate(Messages.ADDING_TYPE, t.getName()));
		queueClassForAnalysis(t);
	}

	private static String baseType(Class t) {
		for (int i = 0; i < BASE_TYPES.length; i += 2) {
			if (BASE_TYPES[i] == t) return (String) BASE_TYPES[i + 1];
		}
		return null;
	}

	/** The IDL type of a Java type; a class with no wrapper is passed as IDispatch. */
	private static String idlType(Class t) {
		if (t.isArray()) {
			while (t.isArray()) t = t.getComponentType();
			// Nesting is flattened: int[][] gives SAFEARRAY(long).
			return "SAFEARRAY(" + idlType(t) + ")";
		}
		String base = baseType(t);
		if (base != null) return base;
		// Only classes analysed before this call are known; others fall back to IDispatch*.
		ClassInfo info = (ClassInfo) Main.classesAnalyzed.get(t);
		if (info != null) {
			return (Main.structClasses.contains(t) ? info.getIdlClassName() : info.getIdlInterfaceName()) + "*";
		}
		// Runtime types pass as IDispatch* without a warning.
		if (t.getClassLoader() != null && t.getClassLoader() != ClassLoader.getPlatformClassLoader()) {
			warn(null, Messages.translate(Messages.CANNOT_FIND_WRAPPER_FOR, t.getName()));
		}
		return "IDispatch*";
	}

	private static void report(TextField status, String message) {
		if (status != null) {
			status.setText(message);
		}
		else {
			System.out.println(message);
		}
	}

	private static void warn(TextField status, String message) {
		wrappersIncomplete = true;
		report(status, message);
	}

	/** The public methods, inherited ones included but not Object's; left-out ones too. */
	Vector getMethods() {
		return methods;
	}

	/** The public fields; left-out ones too. */
	Vector getFields() {
		return fields;
	}

	boolean isInterface() {
		return wrappedClass.isInterface();
	}

	/** The coclass name (the interface name for an interface): the class's entry in the names table, or its simple name. */
	String getIdlClassName() {
		Object name = nameMappings.get(wrappedClass.toString());
		return name != null ? (String) name : wrappedClass.getSimpleName();
	}

	/** The name of the dispatch interface. */
	String getIdlInterfaceName() {
		// Class Foo gives IFoo; an interface keeps its own name.
		return isInterface() ? getIdlClassName() : "I" + getIdlClassName();
	}

	Object getIid() {
		return ids[0];
	}

	private boolean isStruct() {
		return Main.structClasses.contains(wrappedClass);
	}

	private static boolean isConstant(Field f) {
		int mod = f.getModifiers();
		Class t = f.getType();
		// char counts as integral; float and double cannot be IDL constants.
		return Modifier.isStatic(mod) && Modifier.isFinal(mod) && (t == String.class || t == Boolean.TYPE || (t.isPrimitive() && t != Float.TYPE && t != Double.TYPE));
	}

	/** Puts the names of the class and its members into the names table, where it has none for them. */
	void saveNameMappings() {
		// Existing entries win, so renames made by the user are kept.
		if (!nameMappings.containsKey(wrappedClass.toString())) {
			nameMappings.put(wrappedClass.toString(), getIdlClassName());
		}
		for (Enumeration e = memberNames.keys(); e.hasMoreElements();) {
			Object m = e.nextElement();
			if (!nameMappings.containsKey(m.toString())) {
				nameMappings.put(m.toString(), memberNames.get(m));
			}
		}
	}

	/** The forward declaration of the interface. */
	void printHeader(PrintStream out) {
		if (!isStruct()) {
			out.println("\tinterface " + getIdlInterfaceName() + ";");
		}
	}

	/** The constants: the static final fields of integral, boolean and String types. */
	void printConstants(PrintStream out) {
		if (isStruct()) return;
		for (Enumeration e = fields.elements(); e.hasMoreElements();) {
			Field f = (Field) e.nextElement();
			if (!isConstant(f) || !memberNames.containsKey(f)) continue;
			Object value;
			try {
				// Reading a static field runs the class's static initialiser if it has not run
				// yet.
				value = f.get(null);
			}
			catch (IllegalAccessException ex) {
				continue;
			}
			// He said "hi" is written as "He said \"hi\"".
			if (value instanceof String) value = "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			else if (value instanceof Boolean) value = (Boolean) value ? "-1" : "0";
			else if (value instanceof Character) value = Integer.valueOf((Character) value);
			out.println("\tconst " + idlType(f.getType()) + " " + getIdlClassName() + "_" + memberNames.get(f) + " = " + value + ";");
		}
	}

	/** The dual interface with the methods and field properties, and for a class its coclass with the event sources. */
	void writeIdlDefinition(PrintStream out) {
		if (isStruct()) return;
		out.println("\t[");
		out.println("\t\tuuid(" + ids[0] + "),");
		out.println("\t\tdual,");
		out.println("\t\toleautomation");
		out.println("\t]");
		out.println("\tinterface " + getIdlInterfaceName() + " : IDispatch {");
		for (int i = 0; i < members.size(); i++) {
			Object m = members.elementAt(i);
			String name = (String) memberNames.get(m);
			// Left-out members keep their place, so the DISPIDs of the others do not shift.
			if (name == null) continue;
			if (m instanceof Method) {
				Method method = (Method) m;
				StringBuffer params = new StringBuffer();
				Class[] types = method.getParameterTypes();
				for (int p = 0; p < types.length; p++) {
					params.append(p > 0 ? ", " : "").append("[in] ").append(idlType(types[p])).append(" p").append(p);
				}
				if (method.getReturnType() != Void.TYPE) {
					params.append(types.length > 0 ? ", " : "").append("[out, retval] ").append(idlType(method.getReturnType())).append("* result");
				}
				// int add(int, int) first in the list gives "[id(1)] HRESULT add([in] long p0,
				// [in] long p1, [out, retval] long* result);".
				out.println("\t\t[id(" + (i + 1) + ")] HRESULT " + name + "(" + params + ");");
			}
			else {
				Field f = (Field) m;
				// Constants skip the interface but still use up their DISPID.
				if (isConstant(f)) continue;
				String type = idlType(f.getType());
				out.println("\t\t[id(" + (i + 1) + "), propget] HRESULT " + name + "([out, retval] " + type + "* value);");
				// Get and put share one DISPID; final fields are read-only.
				if (!Modifier.isFinal(f.getModifiers())) {
					out.println("\t\t[id(" + (i + 1) + "), propput] HRESULT " + name + "([in] " + type + " value);");
				}
			}
		}
		out.println("\t};");
		out.println("");
		if (isInterface()) return;
		out.println("\t[");
		out.println("\t\tuuid(" + ids[1] + ")");
		out.println("\t]");
		out.println("\tcoclass " + getIdlClassName() + " {");
		out.println("\t\t[default] interface " + getIdlInterfaceName() + ";");
		boolean first = true;
		for (Enumeration e = sourceInterfaces.elements(); e.hasMoreElements();) {
			ClassInfo source = (ClassInfo) Main.classesAnalyzed.get(e.nextElement());
			if (source != null) {
				// The first analysed source is the default one; sources that were not analysed are
				// omitted.
				out.println("\t\t[" + (first ? "default, " : "") + "source] interface " + source.getIdlInterfaceName() + ";");
				first = false;
			}
		}
		out.println("\t};");
		out.println("");
	}

	/**
	 * For a struct class: its struct with its record GUID into the IDL, and its field accessors,
	 * with the record's type library and GUID, into the header.
	 */
	void writeFieldAccessors(PrintStream header, PrintStream idl, String typelibUuid) {
		String name = getIdlClassName();
		String javaName = wrappedClass.getCanonicalName();
		idl.println("\ttypedef [uuid(" + ids[2] + ")] struct " + name + " {");
		// The record holds the library ID, the record GUID and the Java binary name (with '$' for
		// nested classes).
		header.println("\tstatic final String[] " + name + "_RECORD = { \"" + typelibUuid + "\", \"" + ids[2] + "\", \"" + wrappedClass.getName() + "\" };");
		for (Enumeration e = fields.elements(); e.hasMoreElements();) {
			Field f = (Field) e.nextElement();
			String field = (String) memberNames.get(f);
			// Static and left-out fields are not part of the struct.
			if (field == null || Modifier.isStatic(f.getModifiers())) continue;
			String type = f.getType().getCanonicalName();
			idl.println("\t\t" + idlType(f.getType()) + " " + field + ";");
			// Field x of struct Point gives get_Point_x and, unless final, set_Point_x.
			header.println("\tpublic static " + type + " get_" + name + "_" + field + "(" + javaName + " s) { return s." + f.getName() + "; }");
			if (!Modifier.isFinal(f.getModifiers())) {
				header.println("\tpublic static void set_" + name + "_" + field + "(" + javaName + " s, " + type + " v) { s." + f.getName() + " = v; }");
			}
		}
		idl.println("\t} " + name + ";");
		idl.println("");
	}

	/** Whether an analysed class has this interface as an event source. */
	private boolean isSourceInterface() {
		for (Enumeration e = Main.classesAnalyzed.elements(); e.hasMoreElements();) {
			if (((ClassInfo) e.nextElement()).sourceInterfaces.contains(wrappedClass)) return true;
		}
		return false;
	}

	/**
	 * Writes the wrapper of an event source interface: the class "&lt;interface&gt;Proxy", a Dispatch on the
	 * COM object that receives the events, which passes each event on by its COM name. Warns of the sources
	 * that have no wrapper and of listener methods outside the event standard.
	 */
	void writeWrapperFiles(TextField status, String dir) {
		// This runs for every class, before the check below, so missing sources are always
		// reported.
		for (Enumeration e = sourceInterfaces.elements(); e.hasMoreElements();) {
			Class source = (Class) e.nextElement();
			if (!Main.classesAnalyzed.containsKey(source)) {
				warn(status, Messages.translate(Messages.CANNOT_FIND_WRAPPER_FOR_SOURCE_INTERFACE, source.getName()));
			}
		}
		// Only an interface that some analysed class uses as an event source gets a proxy.
		if (!isSourceInterface()) return;

		report(status, Messages.translate(Messages.CREATING_WRAPPER_FOR, wrappedClass.getName()));
		if (!Modifier.isPublic(wrappedClass.getModifiers())) {
			warn(status, Messages.translate(Messages.GENERATED_WRAPPERS_WILL_NOT_COMPILE, wrappedClass.getName()));
		}
		String proxy = wrappedClass.getSimpleName() + "Proxy";
		// The file goes straight into dir, with no package folders, and replaces any existing
		// file. An IOException becomes a warning.
		try (PrintStream out = new PrintStream(new FileOutputStream(new File(dir, proxy + ".java")))) {
			if (wrappedClass.getPackageName().length() > 0) {
				out.println("package " + wrappedClass.getPackageName() + ";");
				out.println("");
			}
			out.println("public class " + proxy + " extends com.lantelio.jintegra.Dispatch implements " + wrappedClass.getCanonicalName() + " {");
			out.println("");
			out.println("\tpublic static final String IID = \"" + ids[0] + "\";");
			out.println("");
			out.println("\tpublic " + proxy + "(Object obj) throws java.io.IOException {");
			out.println("\t\tsuper(obj, IID);");
			out.println("\t}");
			for (Enumeration e = methods.elements(); e.hasMoreElements();) {
				Method m = (Method) e.nextElement();
				Class[] types = m.getParameterTypes();
				// Nonconforming methods are warned about but still written.
				if (m.getReturnType() != Void.TYPE || m.getExceptionTypes().length > 0) {
					warn(status, Messages.translate(Messages.METHOD_DECL_NOT_CONFIRMED_TO_EVENT_STANDARD, m));
				}
				if (types.length != 1 || !EventObject.class.isAssignableFrom(types[0])) {
					warn(status, Messages.translate(Messages.METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC, m));
				}
				StringBuffer params = new StringBuffer();
				StringBuffer args = new StringBuffer();
				for (int p = 0; p < types.length; p++) {
					params.append(p > 0 ? ", " : "").append(types[p].getCanonicalName()).append(" p").append(p);
					args.append(p > 0 ? ", " : "").append("p").append(p);
				}
				Class result = m.getReturnType();
				out.println("");
				out.println("\tpublic " + result.getCanonicalName() + " " + m.getName() + "(" + params + ") {");
				String name = (String) memberNames.get(m);
				if (name != null) {
					// a left-out event is not passed on
					out.println("\t\ttry {");
					// Arguments are boxed into Object[]. The generated method declares no checked
					// exceptions, so failures are wrapped in RuntimeException.
					out.println("\t\t\t" + (result == Void.TYPE ? "" : "Object r = ") + "invokeMethodByName(\"" + name + "\", new Object[] { " + args + " });");
					if (result != Void.TYPE) out.println("\t\t\treturn " + castResult(result) + ";");
					out.println("\t\t}");
					out.println("\t\tcatch (Exception e) {");
					out.println("\t\t\tthrow new RuntimeException(e);");
					out.println("\t\t}");
				}
				else if (result != Void.TYPE) {
					// A left-out event returns the type's default, for example "(int) 0" for int.
					out.println("\t\treturn " + (result.isPrimitive() ? (result == Boolean.TYPE ? "false" : "(" + result + ") 0") : "null") + ";");
				}
				out.println("\t}");
			}
			out.println("}");
		}
		catch (IOException e) {
			warn(status, Messages.translate(Messages.UNEXPECTED_EXCEPTION_TEXT, e));
		}
	}

	private static String castResult(Class t) {
		if (!t.isPrimitive()) return "(" + t.getCanonicalName() + ") r";
		if (t == Boolean.TYPE) return "((Boolean) r).booleanValue()";
		if (t == Character.TYPE) return "((Character) r).charValue()";
		// long gives ((Number) r).longValue(), so any boxed number converts.
		return "((Number) r)." + t + "Value()";
	}
}
