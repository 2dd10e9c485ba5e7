package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.types.DisplayNameNode;
import net.luckperms.api.node.types.SuffixNode;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.query.QueryOptionsRegistry;

import org.bukkit.Bukkit;
import org.bukkit.Server;

/**
 * Stand-in for LuckPerms: proxies of its real API answer the plug-in's calls in memory; default
 * methods run as written. Every user inherits the default group, whose suffixes the host sets.
 */
public final class LuckPermsStandIn {
    /** Runs the work on users off the server's thread, as LuckPerms does. */
    private static final ForkJoinPool WORK = new ForkJoinPool(1);

    public final Map<Integer, String> defaultSuffixes = new TreeMap<>();
    private final Map<UUID, User> users = new LinkedHashMap<>();

    /** Installs LuckPerms on the server as plug-in and service, and as LuckPermsProvider.get(). */
    public static LuckPermsStandIn install(Server server) throws Exception {
        LuckPermsStandIn standIn = new LuckPermsStandIn();
        UserManager userManager = proxy(UserManager.class, Map.of(
          "loadUser", (p, m, a) -> standIn.load((UUID) a[0]),
          "saveUser", (p, m, a) -> save((User) a[0])));
        NodeBuilderRegistry builders = proxy(NodeBuilderRegistry.class, Map.of(
          "forSuffix", (p, m, a) -> builder(SuffixNode.Builder.class, SuffixNode.class),
          "forDisplayName", (p, m, a) -> builder(DisplayNameNode.Builder.class, DisplayNameNode.class)));
        QueryOptions nonContextual = proxy(QueryOptions.class, Map.of());
        QueryOptionsRegistry queryOptions = proxy(QueryOptionsRegistry.class,
          Map.of("defaultNonContextualOptions", (p, m, a) -> nonContextual));
        LuckPerms luckPerms = proxy(LuckPerms.class, Map.of(
          "getUserManager", (p, m, a) -> userManager,
          "getNodeBuilderRegistry", (p, m, a) -> builders,
          "getQueryOptionsRegistry", (p, m, a) -> queryOptions));

        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, luckPerms);
        server.install("LuckPerms", LuckPerms.class, luckPerms);
        return standIn;
    }

    /** Waits until the work on users queued so far, saves included, is done. */
    public static void await() {
        WORK.awaitQuiescence(1, TimeUnit.MINUTES);
    }

    private static <T> T proxy(Class<T> type, Map<String, InvocationHandler> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) ->
          m.isDefault() ? InvocationHandler.invokeDefault(p, m, a) : answers.get(m.getName()).invoke(p, m, a)));
    }

    /** A node builder whose build() gives a node of the type with the values set so far. */
    private static Object builder(Class<?> type, Class<? extends Node> nodeType) {
        Map<String, Object> values = new TreeMap<>();
        InvocationHandler set = (p, m, a) -> {
            values.put(m.getName(), a[0]);
            return p;
        };
        return proxy(type, Map.of("suffix", set, "priority", set, "displayName", set, "build", (p, m, a) -> {
            Map<String, Object> node = new TreeMap<>(values);
            return proxy(nodeType, Map.of(
              "getPriority", (q, n, b) -> node.get("priority"),
              "getMetaValue", (q, n, b) -> node.get("suffix"),
              "toString", (q, n, b) -> node.toString()));
        }));
    }

    /** The user, made on first use under the name of the online player with the UUID. */
    private CompletableFuture<User> load(UUID id) {
        User user = users.computeIfAbsent(id, key -> newUser(Bukkit.getOnlinePlayers().stream()
          .filter(player -> player.getUniqueId().equals(id)).findFirst().orElseThrow().getName()));
        CompletableFuture<User> loaded = new CompletableFuture<>() {
            @Override
            public ForkJoinPool defaultExecutor() {
                return WORK;
            }
        };
        loaded.complete(user);
        return loaded;
    }

    @SuppressWarnings("unchecked")
    private User newUser(String username) {
        // Keyed by their text, so that a node added twice is held once.
        Map<String, Node> nodes = new LinkedHashMap<>();
        NodeMap data = proxy(NodeMap.class, Map.of(
          "add", (p, m, a) -> nodes.putIfAbsent(a[0].toString(), (Node) a[0]) == null ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_ALREADY_HAS,
          "clear", (p, m, a) -> nodes.values().removeIf((Predicate<Node>) a[0]),
          "toCollection", (p, m, a) -> nodes.values()));
        // The default group's suffixes, then the user's own over them.
        CachedMetaData metaData = proxy(CachedMetaData.class, Map.of("getSuffixes", (p, m, a) -> {
            TreeMap<Integer, String> suffixes = new TreeMap<>(defaultSuffixes);
            nodes.values().forEach(node -> {
                if (node instanceof SuffixNode suffix) {
                    suffixes.put(suffix.getPriority(), suffix.getMetaValue());
                }
            });
            return suffixes;
        }));
        CachedDataManager cachedData = proxy(CachedDataManager.class, Map.of("getMetaData", (p, m, a) -> metaData));
        return proxy(User.class, Map.of(
          "getUsername", (p, m, a) -> username,
          "data", (p, m, a) -> data,
          "getCachedData", (p, m, a) -> cachedData));
    }

    /** Prints the nodes a save stores. */
    private static CompletableFuture<Void> save(User user) {
        System.out.println("LuckPerms saved " + user.getUsername() + ": " + user.data().toCollection());
        return CompletableFuture.completedFuture(null);
    }
}
