/*
 * Example host: does the vSphere Web Client's part and no more. It loads the plug-in's
 * bundle-context.xml, hands it the host's two services (a resolver registry, and a user session
 * holding the vCenter server's GUID and session cookie from the settings vc.serverGuid and
 * vc.sessionCookie), then runs typed commands, from its arguments or one a line from standard input:
 *
 *   call METHOD [JSON-ARG ...]                calls that OpenstackService method, prints the result
 *   query TYPE [URI ...] [PROPERTY,...] [max=N] [offset=N]
 *                                             asks the data adapter of @type TYPE, prints the result
 *
 * Arguments are JSON; where the parameter is a String, text that is not a JSON string or null is
 * taken as it is.
 */
package host;

import com.vmware.openstack.vcplugin.uiservice.OpenstackService;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.ResourceSpec;
import com.vmware.vise.data.query.CompositeConstraint;
import com.vmware.vise.data.query.DataProviderAdapter;
import com.vmware.vise.data.query.ObjectIdentityConstraint;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RequestSpec;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.ResultSpec;
import com.vmware.vise.data.query.type;
import com.vmware.vise.data.uri.ResourceTypeResolver;
import com.vmware.vise.data.uri.ResourceTypeResolverRegistry;
import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSession;
import com.vmware.vise.usersession.UserSessionService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * One instance owns one plug-in context from construction to close. Every command run in between
 * reads beans from that same context, so the plug-in's singletons stay the same objects from one
 * command to the next.
 */
public class ExampleHost {

   /**
    * Shared by parsing and printing: read turns command arguments into parameter values with it,
    * and run and error turn results into indented, multi-line JSON with it.
    */
   private static final ObjectMapper MAPPER = new ObjectMapper()
         .configure(SerializationConfig.Feature.INDENT_OUTPUT, true);

   private final ClassPathXmlApplicationContext context;

   /**
    * Builds the host's parent context first and the plug-in's context on top of it, so beans in
    * bundle-context.xml can refer to the two host beans. A plug-in bean that fails to build makes
    * this constructor throw.
    */
   public ExampleHost(String serverGuid, String sessionCookie) {
      GenericApplicationContext host = new GenericApplicationContext();
      // The registry bean is this map's put method, so every registration is stored here under its
      // first argument, and a second registration for the same key replaces the first.
      Map<String, ResourceTypeResolver> resolvers = new HashMap<String, ResourceTypeResolver>();
      // The cast gives the method reference its functional target type. registerSingleton adds the
      // object as it is, without running any bean lifecycle on it.
      host.getBeanFactory().registerSingleton("resourceTypeResolverRegistry",
            (ResourceTypeResolverRegistry) resolvers::put);
      UserSession session = new UserSession();
      ServerInfo vcenter = new ServerInfo();
      vcenter.serviceGuid = serverGuid;
      vcenter.sessionCookie = sessionCookie;
      session.serversInfo = new ServerInfo[] { vcenter };
      // The service hands back the same session object on every call, so every caller sees the one
      // server built above.
      host.getBeanFactory().registerSingleton("userSessionService", (UserSessionService) () -> session);
      // This must come before the child is created, because the child refreshes in its constructor
      // and looks up host beans then. Spring refuses lookups on a context that has not been
      // refreshed.
      host.refresh();
      // Loads the plug-in's XML from the classpath with the host as parent, so any name the XML
      // cannot resolve itself falls through to the two host beans.
      context = new ClassPathXmlApplicationContext(
            new String[] { "META-INF/spring/bundle-context.xml" }, host);
   }

   /** The plug-in's wired context. */
   public ApplicationContext context() {
      return context;
   }

   public void close() {
      // Destroys the plug-in's singletons. The host context is not closed here.
      context.close();
   }

   public static void main(String[] args) throws Exception {
      // Sets only the root logger's level, from log.level, or WARNING when that is unset.
      // Level.parse throws on a name it does not know, before any context is built.
      Logger.getLogger("").setLevel(Level.parse(System.getProperty("log.level", "WARNING")));
      ExampleHost host = new ExampleHost(
            System.getProperty("vc.serverGuid", "11111111-2222-3333-4444-555555555555"),
            System.getProperty("vc.sessionCookie", "vc-session-example"));
      // With arguments, the shell's split is taken as one command and run once; without them,
      // commands come from standard input.
      if (args.length > 0) {
         System.out.println(host.run(Arrays.asList(args)));
      } else {
         BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
         for (String line = in.readLine(); line != null; line = in.readLine()) {
            // Blank lines and lines whose first non-blank character is # are skipped. Each other
            // line is split and run, and its result is printed even after earlier lines failed,
            // because run turns failures into JSON.
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
               System.out.println(host.run(split(line)));
            }
         }
      }
      host.close();
   }

   /** Runs one command and answers its result, or the error, as JSON. */
   public String run(List<String> command) throws Exception {
      // Example: [call, m, 5] calls m with the single argument 5, and [query, T, max=2] asks the
      // adapter of type T.
      try {
         if (command.size() >= 2 && command.get(0).equals("call")) {
            return MAPPER.writeValueAsString(call(command.get(1), command.subList(2, command.size())));
         }
         if (command.size() >= 2 && command.get(0).equals("query")) {
            return MAPPER.writeValueAsString(query(command.get(1), command.subList(2, command.size())));
         }
         // Anything else, including a lone call or query with no name after it, gets the usage
         // text as an error.
         return error("usage: call METHOD [JSON-ARG ...] | query TYPE [URI ...] [PROPERTY,...] [max=N] [offset=N]");
      } catch (InvocationTargetException e) {
         return error(String.valueOf(e.getCause()));
      } catch (Exception e) {
         // Covers bad arguments, an unknown method, a missing adapter and failures while writing
         // the result.
         return error(String.valueOf(e));
      }
   }

   /**
    * Picks the first public OpenstackService method with this name and this many parameters.
    * getMethods returns them in no set order, so between two overloads with the same count either
    * may be picked.
    */
   private Object call(String name, List<String> args) throws Exception {
      for (Method method : OpenstackService.class.getMethods()) {
         if (method.getName().equals(name) && method.getParameterTypes().length == args.size()) {
            Object[] values = new Object[args.size()];
            for (int i = 0; i < values.length; i++) {
               // Conversion uses the erased parameter class, so for a List parameter Jackson
               // builds a list of maps rather than a list of the element type.
               values[i] = read(args.get(i), method.getParameterTypes()[i]);
            }
            // The service bean is found by type, which throws when there is none or more than one.
            // A void method yields null, which prints as null.
            return method.invoke(context.getBean(OpenstackService.class), values);
         }
      }
      throw new NoSuchMethodException("OpenstackService." + name + " with " + args.size() + " arguments");
   }

   private static Object read(String arg, Class<?> type) throws Exception {
      // Bare text is kept as it is for a String, so hello stays hello, while "hello" is parsed as
      // JSON and null gives null. From standard input split strips quotes, so '"a b"' arrives as
      // "a b" and is parsed to a b.
      if (type == String.class && !arg.startsWith("\"") && !arg.equals("null")) {
         return arg;
      }
      // Any other type, and quoted strings, go through Jackson. Text that does not parse for the
      // type, such as abc for an int, throws here.
      return MAPPER.readValue(arg, type);
   }

   private Object query(String typeName, List<String> args) throws Exception {
      DataProviderAdapter adapter = null;
      // Every DataProviderAdapter bean's class must carry @type, or getAnnotation returns null and
      // this throws. If two adapters share a value, the last one seen is used.
      for (DataProviderAdapter candidate : context.getBeansOfType(DataProviderAdapter.class).values()) {
         if (candidate.getClass().getAnnotation(type.class).value().equals(typeName)) {
            adapter = candidate;
         }
      }
      if (adapter == null) {
         throw new IllegalArgumentException("No data adapter of type " + typeName);
      }
      // Property names start empty, so with no property argument none are asked for. The result
      // spec keeps its defaults unless max= or offset= is given.
      List<Constraint> constraints = new ArrayList<Constraint>();
      QuerySpec qs = new QuerySpec();
      qs.name = typeName;
      qs.resultSpec = new ResultSpec();
      qs.resourceSpec = new ResourceSpec();
      qs.resourceSpec.propertySpecs = new PropertySpec[] { new PropertySpec() };
      qs.resourceSpec.propertySpecs[0].propertyNames = new String[0];
      // Arguments are tested in this order: max=, offset=, then anything with a colon is a URI,
      // and the rest is a property list. Example: urn:a:1 name,size max=10 gives one identity
      // constraint, two properties and at most 10 results.
      for (String arg : args) {
         if (arg.startsWith("max=")) {
            // Integer.valueOf throws on max=ten, and run reports it.
            qs.resultSpec.maxResultCount = Integer.valueOf(arg.substring(4));
         } else if (arg.startsWith("offset=")) {
            qs.resultSpec.offset = Integer.valueOf(arg.substring(7));
         } else if (arg.contains(":")) {
            ObjectIdentityConstraint oic = new ObjectIdentityConstraint();
            oic.target = new URI(arg);
            oic.targetType = typeName;
            constraints.add(oic);
         } else {
            // A later property list replaces an earlier one rather than adding to it.
            qs.resourceSpec.propertySpecs[0].propertyNames = arg.split(",");
         }
      }
      // With no URI given, a bare Constraint on the type stands for every object of it.
      if (constraints.isEmpty()) {
         Constraint all = new Constraint();
         all.targetType = typeName;
         constraints.add(all);
      }
      // A single constraint is used directly. Several constraints are nested, in argument order,
      // in one CompositeConstraint of the same type.
      if (constraints.size() == 1) {
         qs.resourceSpec.constraint = constraints.get(0);
      } else {
         CompositeConstraint cc = new CompositeConstraint();
         cc.targetType = typeName;
         cc.nestedConstraints = constraints.toArray(new Constraint[0]);
         qs.resourceSpec.constraint = cc;
      }
      RequestSpec request = new RequestSpec();
      request.querySpec = new QuerySpec[] { qs };
      List<Object> sets = new ArrayList<Object>();
      // The adapter's response must carry a non-null resultSet array, or this loop throws.
      for (ResultSet rs : adapter.getData(request).resultSet) {
         sets.add(print(rs));
      }
      return sets;
   }

   /**
    * Copies a ResultSet into ordered maps, so the JSON lists queryName, totalMatchedObjectCount,
    * error and items in that order. The error and items keys appear only when set, and only the
    * error's message is kept.
    */
   private static Map<String, Object> print(ResultSet rs) {
      Map<String, Object> set = new LinkedHashMap<String, Object>();
      set.put("queryName", rs.queryName);
      set.put("totalMatchedObjectCount", rs.totalMatchedObjectCount);
      if (rs.error != null) {
         set.put("error", rs.error.getMessage());
      }
      if (rs.items != null) {
         List<Object> items = new ArrayList<Object>();
         for (ResultItem item : rs.items) {
            Map<String, Object> properties = new LinkedHashMap<String, Object>();
            // An item without properties prints an empty map, and a repeated property name keeps
            // its last value.
            for (PropertyValue pv : item.properties != null ? item.properties : new PropertyValue[0]) {
               properties.put(pv.propertyName, pv.value);
            }
            Map<String, Object> printed = new LinkedHashMap<String, Object>();
            printed.put("resourceObject", String.valueOf(item.resourceObject));
            printed.put("properties", properties);
            items.add(printed);
         }
         set.put("items", items);
      }
      return set;
   }

   private static String error(String message) throws Exception {
      return MAPPER.writeValueAsString(java.util.Collections.singletonMap("error", message));
   }

   /** Splits a line at white space; single or double quotes keep a part whole. */
   private static List<String> split(String line) {
      List<String> parts = new ArrayList<String>();
      // part is null between words. An opening quote creates it even when nothing follows, so ''
      // gives one empty argument.
      StringBuilder part = null;
      char quote = 0;
      for (char c : line.toCharArray()) {
         // Inside quotes every character but the matching quote is kept, including white space and
         // the other quote sign. There is no escape character, and an unclosed quote keeps the
         // rest of the line.
         if (quote != 0) {
            if (c == quote) {
               quote = 0;
            } else {
               part.append(c);
            }
         } else if (c == '\'' || c == '"') {
            // Quotes can join text, so ab"c d" becomes the single part abc d.
            quote = c;
            part = part == null ? new StringBuilder() : part;
         } else if (Character.isWhitespace(c)) {
            // A run of white space ends at most one part, so several spaces yield no empty parts.
            if (part != null) {
               parts.add(part.toString());
               part = null;
            }
         } else {
            part = part == null ? new StringBuilder() : part;
            part.append(c);
         }
      }
      if (part != null) {
         parts.add(part.toString());
      }
      return parts;
   }
}
